/*
 * Shows a dialog of seven switches for one role's automatic behaviours. Each row pairs a status
 * label with a button, and pressing the button flips the role's flag and then updates that row's
 * colour, status word and button caption in place. The row's display is never read back from the
 * role, so it only stays in step because onClick builds each row from the flag's current value.
 */
package com.peltalor.xianmenlu;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AISetDialog extends JavaDialog implements View.OnClickListener{
	Role role;
	public AISetDialog(MainActivity self, Role role) {
		super(self);
		this.role = role;
	}
	
	/**
	 * Builds one row. The callback flips the flag, and the row then toggles its own text and
	 * colour on the assumption that they started matching the flag.
	 */
	void getAITextView(LinearLayout parent, int color, String text, String buttonText, Runnable runnable){
		LinearLayout layout = new LinearLayout(self.getBaseContext());
		layout.setBaselineAligned(false);
		parent.addView(layout);
		self.setLwithWidth(layout, 0.56, 0.06, 0.01, 0.02);
		
		TextView textView = self.getAutoTextView();
		layout.addView(textView);
		self.setLwithWidth(textView, 0.36, 0.06, 0.01, 0);
		textView.setTextColor(color);
		textView.setText(text);
		
		TextView tab = self.getAutoTextView();
		layout.addView(tab);
		self.setLwithWidth(tab, 0.14, 0.05, 0.04, 0.005);
		tab.setBackground(Resources.getTAGDrawable(self, 0.008, 0.003));
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(self.getTextColor());
		tab.setText(buttonText);
		
		tab.setOnClickListener((v)->{
			runnable.run();
			setColor(textView);
			String current = textView.getText().toString();
			// replace() changes every occurrence, which works because none of the label prefixes
			// contain 已 or 未; only the bracketed status word flips.
			if(current.contains("已")){
				textView.setText(current.replace("已", "未"));
			}else {
				textView.setText(current.replace("未", "已"));
			}
			
			if(tab.getText().toString().equals("开启")){
				tab.setText("关闭");
			}else{
				tab.setText("开启");
			}
		});
	}
	
	String getText(String text, boolean b){
		return text + (b?"[已开启]":"[未开启]");
	}
	
	void setColor(TextView textView){
		// Alternates between the same red and grey that getColor returns, so red always means the
		// switch is on.
		if(textView.getCurrentTextColor() == 0xFFFF0000){
			textView.setTextColor(0xFFC6C5C6);
		}else {
			textView.setTextColor(0xFFFF0000);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.show();
		super.setDialogSizewithWidth(0.6, 0.8);
		dialog.getWindow().setBackgroundDrawable(self.getDialogDrawable());
		
		LinearLayout mainLay = new LinearLayout(self.getBaseContext());
		mainLay.setBaselineAligned(false);
		dialog.setContentView(mainLay);
		mainLay.setOrientation(LinearLayout.VERTICAL);
		
		TextView textView = self.getAutoTextView();
		mainLay.addView(textView);
		textView.setTextColor(self.getTextColor());
		textView.setGravity(Gravity.CENTER);
		textView.setBackground(Resources.getTAGDrawable(self, 0.015, 0.004));
		textView.setText("AI设置");
		self.setLwithWidth(textView, 0.6, 0.12, 0, 0);
		
		// Each row's colour, status text and button caption are all taken from the flag's current
		// value, which the click handler relies on.
		getAITextView(mainLay, getColor(role.BAI), getText("自动战斗：", role.BAI), role.BAI ? "关闭" : "开启", ()->{
			role.BAI = !role.BAI;
		});
		
		getAITextView(mainLay, getColor(role.zAI), getText("自动装备：",role.zAI), role.zAI ? "关闭":"开启", ()->{
			role.zAI = !role.zAI;
		});
		
		getAITextView(mainLay, getColor(role.lAI), getText("功法学习：",role.lAI), role.lAI ? "关闭" : "开启", ()->{
			role.lAI = !role.lAI;
		});
		
		getAITextView(mainLay, getColor(role.mAI), getText("物品交易：", role.mAI), role.mAI ? "关闭" : "开启", ()->{
			role.mAI = !role.mAI;
		});
		
		getAITextView(mainLay, getColor(role.dAI), getText("自动炼丹：", role.dAI), role.dAI ? "关闭":"开启", ()->{
			role.dAI = !role.dAI;
		});
		
		getAITextView(mainLay, getColor(role.qAI), getText("自动炼器：", role.qAI), role.qAI ? "关闭":"开启", ()->{
			role.qAI = !role.qAI;
		});
		
		getAITextView(mainLay, getColor(role.XAI), getText("闭关修炼：", role.XAI), role.XAI ? "关闭" : "开启", ()->{
			role.XAI = !role.XAI;
		});
	}
	
	int getColor(boolean b){
		return b ? 0xFFFF0000:0xFFC6C5C6;
	}
}
