/*
 * Turns the base item dialog into an exchange offer. After ItemUI builds the dialog, a line
 * showing the required cost item is inserted, and the first button trades one cost item for one
 * copy of the shown item.
 */
package com.peltalor.xianmenlu;

import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TurnItemUI extends ItemUI
{
	
	int costId;
	public TurnItemUI(MainActivity self, Role role, saveItem item, int costItemID)
	{
		super( self,  role,  item);
		this.costId=costItemID;
	}
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		TextView textView=self.getAutoTextView();
		// Inserted just before the window's last two children.
		window.addView(textView, window.getChildCount() - 2);
		self.setLwithWidth(textView, 0.6, 0.05, 0.02, 0.0);
		textView.setTextColor(self.getTextColor());
		Item fromItem=Resources.getItemData(costId);
		textView.setText(Html.fromHtml("兑换需求：" + Resources.getColor(fromItem.name, Resources.getQualityTextColor(fromItem.quality)) + "*1", 0));
		bt1.setText("兑换");
		bt1.setOnClickListener((v)->{
				dialog.dismiss();
				// The item is granted only when costItem reports success.
				if (Resources.playerSave.costItem(costId, 0, self, false, 1, 1))
				{
					Resources.playerSave.addItem(item.getId(), item.getStrength(), 1, self, 1);
					Toast.makeText(self, "兑换成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(self, "兑换所需物品不足", Toast.LENGTH_SHORT).show();
				}
			});
	}
	
}
