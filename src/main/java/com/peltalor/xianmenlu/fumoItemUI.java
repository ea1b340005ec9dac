/*
 * Adapts the item dialog for an enchantment held in a slot of fumoItem: one button upgrades it,
 * one removes it and one closes the dialog. Costs come from the player save when role is null, and
 * from the role otherwise, as {item id, strength, count} triples. An upgrade first shows the
 * costs, then recomputes them on confirmation. It deducts them one by one, refunding on the first
 * failure, then raises the strength in both the slot and the item and reopens the dialog. Removal
 * clears the matching slot, returns the item to its owner's inventory and refreshes any open view
 * that shows the change.
 */
package com.peltalor.xianmenlu;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class fumoItemUI extends ItemUI
{

	public fumoItemUI(MainActivity self, Role role, saveItem item)
	{
		super(self, role, item);
		
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		bt1.setText("升级");
		bt1.setOnClickListener((v)->{
				ArrayList<int[]> costs;
				if(role==null){
					costs=Resources.playerSave.getFumoCostList(item.getId(),item.getStrength(),1);
				}else{
					costs=role.getFumoCostList(item.getId(),item.getStrength());
				}
				if(costs!=null){
					StringBuilder message=new StringBuilder("本次升级操作需消耗：");
					for(int[] i:costs){
						// Each cost shows as its item name with level i[1] + 1 in quality colour,
						// followed by * and the count.
						message.append(Resources.getColor(Resources.getItemData(i[0]).name+"lv"+(i[1]+1),Resources.getQualityTextColor(Resources.getItemData(i[0]).quality))).append("*").append(i[2]).append(",");
					}
					message.append("是否继续操作?");
					selectDialog confirm=new selectDialog(self,0.4,0.6);
					confirm.setTitle("提示");
					confirm.setMassage(Html.fromHtml(message.toString(),0));
					confirm.setOnClickWithButton((v1)->{
							// Recomputed at confirmation, so the deduction uses the costs current
							// at that moment rather than those shown in the prompt.
							ArrayList<int[]> currentCosts;
							if(role==null){
								currentCosts=Resources.playerSave.getFumoCostList(item.getId(),item.getStrength(),1);
							}else{
								currentCosts=role.getFumoCostList(item.getId(),item.getStrength());
							}
							if(currentCosts!=null){
								// Deducts in list order. A failure at index fu refunds entries fu
								// - 1 down to 0 and returns before the slot or strength changes.
								for(int fu=0;fu<currentCosts.size();fu++){
									if(role==null){
										if(!Resources.playerSave.costItem(currentCosts.get(fu)[0],currentCosts.get(fu)[1],self,true,currentCosts.get(fu)[2],1)){
											// 退还此前已扣除的物品
											if(fu>0){
												int i=fu-1;
												while(i>=0){
													if(role==null){
														Resources.playerSave.addItem(currentCosts.get(i)[0],currentCosts.get(i)[1],currentCosts.get(i)[2],self,1);
													}else{
														role.addItem(currentCosts.get(i)[0],currentCosts.get(i)[1],currentCosts.get(i)[2],self);
													}
													i--;
												}
											}
											confirm.dialog.dismiss();
											toastDialog notice=new toastDialog(self,0.4,0.5);
											notice.setTitle("提示");
											notice.setMassage("物品数量不足");
											notice.show();
											return;
										}
									}else{
										if(!role.costItem(currentCosts.get(fu)[0],currentCosts.get(fu)[1],self,true,currentCosts.get(fu)[2]))
										{
											// 退还此前已扣除的物品
											if(fu>0){
												int i=fu-1;
												while(i>=0){
													if(role==null){
														Resources.playerSave.addItem(currentCosts.get(i)[0],currentCosts.get(i)[1],currentCosts.get(i)[2],self,1);
													}else{
														role.addItem(currentCosts.get(i)[0],currentCosts.get(i)[1],currentCosts.get(i)[2],self);
													}
													i--;
												}
											}
											confirm.dialog.dismiss();
											toastDialog notice=new toastDialog(self,0.4,0.5);
											notice.setTitle("提示");
											notice.setMassage("物品数量不足");
											notice.show();
											return;
										}}
								}
								// The slot is matched on the old strength, so this must run before
								// item.setStrength. A slot {id, 2} becomes {id, 3}, and the item's
								// strength goes from 2 to 3.
								for(int[] slot:fumoItem.getfumo()){
									if(slot!=null){
										if(slot[0]==item.getId()&&slot[1]==item.getStrength()){
											slot[1]++;
											break;
										}
									}
								}
								item.setStrength(item.getStrength()+1);
								if(role!=null){
									// Attributes are recomputed so the role reflects the stronger
									// enchantment.
									role.getAttribute(self);
								}
								if(fumoItem!=null){
									if(self.itemUI!=null){
										if(self.itemUI.item==fumoItem){
											self.itemUI.updatefumo();
										}
									}
								}
								confirm.dialog.dismiss();
								isShow=false;
								// 重新打开前保留旧窗口，随后关闭
								Dialog oldDialog=dialog;
								this.onClick(view);
								oldDialog.dismiss();
								Toast.makeText(self,"升级成功",Toast.LENGTH_SHORT).show();
							}else{
								confirm.dialog.dismiss();
								toastDialog notice=new toastDialog(self,0.4,0.5);
								notice.setTitle("提示");
								notice.setMassage("物品数量不足");
								notice.show();
							}
						});
					confirm.show();
				}else{
					toastDialog notice=new toastDialog(self,0.4,0.5);
					notice.setTitle("提示");
					notice.setMassage("物品数量不足");
					notice.show();
				}
			});
		bt2.setText("卸除");
		bt2.setOnTouchListener(new ButtonOnTouch(self));
		bt2.setOnClickListener((v)->{
				dialog.dismiss();
				// Finds the slot holding this item's id and current strength, empties it, and
				// hands the item back to the role or to the player save.
				for(int i=0;i<fumoItem.getfumo().length;i++){
					if(fumoItem.getfumo()[i]!=null){
						if(fumoItem.getfumo()[i][0]==item.getId()&&fumoItem.getfumo()[i][1]==item.getStrength()){
							fumoItem.getfumo()[i]=null;
							if(role!=null){
								role.addItem(item,self);
								role.getAttribute(self);
								if(self.itemDialog!=null){
									if(self.itemDialog.itemList.items==role.getItemList()){
										self.itemDialog.itemList.update(self.itemDialog.itemList.updataType);
									}
								}
							}else{
								Resources.playerSave.addItem(item,self,1);
								if(self.itemDialog!=null){
									// Refreshes the open list only when it shows the player save's
									// inventory at companies.get(1).
									if(self.itemDialog.itemList.items==Resources.playerSave.companies.get(1).items){
										self.itemDialog.itemList.update(self.itemDialog.itemList.updataType);
									}
								}
							}
							if(self.itemUI!=null){
								self.itemUI.updatefumo();
							}
							Toast.makeText(self,"卸除成功",Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// Reached only when no slot matched the item.
				toastDialog notice=new toastDialog(self,0.4,0.5);
				notice.setTitle("提示");
				notice.setMassage("物品不存在");
				notice.show();
			});
		bt3.setText("关闭");
		bt3.setOnTouchListener(new ButtonOnTouch(self));
		bt3.setOnClickListener((v)->{
				dialog.dismiss();
			});
	}

}
