/*
 * Reuses the item detail dialog as a grant screen: a quantity picker (1-999) is created on the
 * first click and reused, and confirming adds that many of the item to the player under company 1.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.Toast;

public class AddItemUI extends ItemUI {

	public AddItemUI(MainActivity self, Role role, saveItem item) {
		super(self, role, item);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(picker == null){
			picker = new ItemSeekBarView(self, 999);
			window.addView(picker, window.getChildCount() - 2);
		}
		self.setLwithWidth(picker, 0.61, 0.06, 0.02, 0.01);
		bt1.setText("确定");
		bt1.setOnClickListener((view)->{
			dialog.dismiss();
			Resources.playerSave.addItem(item.getId(), item.getStrength(), picker.getNum(), self, 1);
			Toast.makeText(self, "已获得物品", Toast.LENGTH_SHORT).show();
		});
		
	}
}
