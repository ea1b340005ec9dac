package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.Toast;

public class AddItemUI extends ItemUI {

	public AddItemUI(com.peltalor.xianmenlu.MainActivity m, Role role, saveItem it) {
		super(m, role, it);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The seek bar (max 999) is created once, placed before the window's last two children and
		// reused on later opens.
		if(it == null){
			it = new ItemSeekBarView(self, 999);
			window.addView(it, window.getChildCount() - 2);
		}
		self.setLwithWidth(it, 0.61, 0.06, 0.02, 0.01);
		bt1.setText("确定");
		bt1.setOnClickListener((e)->{
			dialog.dismiss();
			// Adds the chosen count with this item's id and strength to company 1.
			Resources.playerSave.addItem(item.getId(), item.getStrength(), it.getNum(), self, 1);
			Toast.makeText(self, "已获得物品", Toast.LENGTH_SHORT).show();
		});
		
	}
}
