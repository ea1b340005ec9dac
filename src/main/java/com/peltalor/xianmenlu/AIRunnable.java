/*
 * Runs the once-per-second background simulation for the save held in Resources.playerSave, doing
 * nothing while HomePage.isRun is false. Each tick advances every role (experience, routines,
 * sleep, idle AI jobs), then the recruit, task, shop and turntable countdowns, each of which
 * refills its data when it reaches zero. UI changes go through self.UIrun, and slower jobs such as
 * bag searches, purchases and market settlement are queued on HomePage.findBagThread rather than
 * run here. Any exception ends the loop for good and shows a debug dialog.
 */
package com.peltalor.xianmenlu;

import java.util.ArrayList;

public class AIRunnable implements Runnable{
	final static ArrayList<Role>  extendsRoles = new ArrayList<>();
	/**
	 * Ticks since the last occupancy recount; static, so all instances share it.
	 */
	static int time;
	MainActivity self;
	static Role man;
	static Role woman;
	
	AIRunnable(MainActivity self){
		this.self = self;
	}
	
	@Override
	public void run() {
		try {
			while(true){
				// Each countdown below counts these one-second ticks, so 7200 is about two hours
				// and 28800 about eight.
				Thread.sleep(1000);
				if(HomePage.isRun){
					// every 30 ticks, recount how many roles occupy each hotel and study room
					if(time < 30){
						time++;
					}else {
						time = 0;
						// Counts are zeroed first so each recount rebuilds them from the current
						// roles only.
						Hotel.studyMax = false;
						Hotel.isMax = false;
						for(PlayerSave.City city:Resources.playerSave.cities){
							for(Hotel.House h:city.hotel.houses){
								h.min = 0;
							}
							for(Hotel.House h:city.studies.houses){
								h.min = 0;
							}
						}
						
						for(Role r:Resources.playerSave.roles){
							// State 7 counts toward a hotel room and state 8 toward a study room;
							// an Hid of -1 means the role holds no room and is skipped.
							if(r.state == 7 && r.Hid != -1){
								Resources.playerSave.cities.get(r.city).hotel.houses[r.Hid].min++;
							}else if(r.state == 8 && r.Hid != -1){
								Resources.playerSave.cities.get(r.city).studies.houses[r.Hid].min++;
							}
						}
					}
					
					// Holding the list's lock keeps other code that locks it from changing the
					// list during this pass.
					synchronized (Resources.playerSave.roles) {
						for(int i = 0; i < Resources.playerSave.roles.size(); i++){
							Role r = Resources.playerSave.roles.get(i);
							r.addExp(self);
							if(r.useDan > 0){
								r.useDan--;
							}
							
							if(r.state == 0){
								if(r.getSleep() < 100){
									// A rested role (state 0) whose sleep falls below 100 moves to
									// state 7, which the recount above treats as a hotel occupant.
									r.setState(7, self);
								}
							}
							int add = r.getStudyRoutinespeed();
							
							for(RoleRoutine rr:r.getRoutine()){
								// Slots are read in order and the first null ends the scan, so any
								// routine after an empty slot gets no experience.
								if(rr == null)break;
								boolean levelUp = rr.addExp(add);
								RoutineUI rui = self.routineUI;
								// On a level-up the role's attributes are recomputed; if this
								// routine's dialog is open it is closed with its dismiss listener
								// cleared first and then rebuilt through onClick(null), otherwise
								// only its experience text is refreshed.
								if(levelUp){
									r.getAttribute(self);
									if(rui != null && rui.roleRoutine == rr){
										self.UIrun(new Runnable() {
											
											@Override
											public void run() {
												rui.dialog.setOnDismissListener((e)->{});
												rui.isShow = false;
												rui.dialog.dismiss();
												rui.onClick(null);
											}
										});
									}
								}else if(rui != null && rui.roleRoutine == rr){
									self.UIrun(new Runnable() {
										
										@Override
										public void run() {
											rui.expTextView.setText(rui.getExpText(add));
										}
									});
								}
							}
							
							r.DoingSomeThing(self);
							// When tAI reaches 0 on an idle role (state 0 or 7) it is reset to 180
							// and a bag search is queued, so one role queues at most one search
							// every 181 ticks.
							if(r.tAI > 0){
								r.tAI--;
							}else if(r.state == 0 || r.state == 7){
								r.tAI = 180;
								HomePage.findBagThread.runnables.add(()->{r.findBag(self);});
							}
							
							if(r.gAI > 0){
								r.gAI--;
							}else if(r.state == 0 || r.state == 7){
								r.gAI = 300;
								// tAI above 175 means a bag search was queued within the last few
								// ticks (including this one, where tAI was just set to 180); the
								// purchase is then skipped and gAI retried after 100 ticks instead
								// of 300.
								if(r.tAI > 175){
									r.gAI = 100;
								}else if(r.mAI){
									HomePage.findBagThread.runnables.add(()->{r.buyItemAI(self);});
								}
							}
						}
					}
					
					Resources.achievement.addTime();
					Resources.achievement.update();
					
					if(Resources.playerSave.joinTime > 0){
						Resources.playerSave.joinTime--;
					}else {
						Resources.playerSave.joinTime = 7200;
						// n is 1 to 6: slots 0 to n-1 get new candidate roles and the rest are
						// cleared, e.g. n = 3 fills slots 0-2 and nulls 3-5.
						int n = myArray.random.nextInt(6) + 1;
						int i = 0;
						for(; i < n; i++){
							Resources.playerSave.mRoles[i] = new Role(0, self);
						}
						while(i < 6){
							Resources.playerSave.mRoles[i] = null;
							i++;
						}
					}
					// expired sale items move to the recycle list; expired recycled items are settled
					HomePage.findBagThread.runnables.add(()->{
						for(PlayerSave.City c:Resources.playerSave.cities){
							synchronized (c.saleItems) {
								int[] i = {0};
								while(i[0] < c.saleItems.size()){
									saleItem m = c.saleItems.get(i[0]);
									m.t--;
									if(m.t <= 0){
										// An expired listing is halved in price and given 3600
										// more ticks before it moves; remove(i[0]--) followed by
										// i[0]++ leaves the index on the element that shifted
										// down, so none is skipped.
										m.p = m.p / 2;
										m.t = 3600;
										c.gcItems.add(c.saleItems.remove(i[0]--));
									}
									i[0]++;
								}
							}
							synchronized (c.gcItems) {
								int[] i = {0};
								while(i[0] < c.gcItems.size()){
									saleItem m = c.gcItems.get(i[0]);
									m.t--;
									if(m.t <= 0){
										c.gcItems.remove(i[0]--);
										// When the gc flag for this item's type and quality is
										// false, the seller is paid outright; a seller id of -1
										// pays the player's company (the role's city company, or 1
										// when the item has no role).
										if(!Resources.playerSave.gc[m.item.getType()][m.item.getQuality()]){
											if(m.id == -1){
												Resources.playerSave.addMoney((long)m.p * m.item.getNumber(), self, m.getRole() == null ? 1:m.getRole().getCityCompanyId());
											}else{
												Role seller = m.getRole();
												if(seller != null){
													seller.addMoney(m.p * m.item.getNumber(), self);
												}
											}
										}else{
											// When the flag is set, the player first pays the
											// price; only if that call returns true is the seller
											// paid and the item added to the player. The (long)
											// cast widens before multiplying.
											if(Resources.playerSave.addMoney(-(long)m.p * m.item.getNumber(), self, m.getRole() == null ? 1:m.getRole().getCityCompanyId())){
												if(m.id == -1){
													Resources.playerSave.addMoney((long)m.p * m.item.getNumber(), self, m.getRole() == null ? 1:m.getRole().getCityCompanyId());
												}else{
													Role seller = m.getRole();
													if(seller != null){
														seller.addMoney(m.p * m.item.getNumber(), self);
													}
												}
												Resources.playerSave.addItem(m.item, self, m.getRole() == null ? 1:m.getRole().getCityCompanyId());
											}
										}
									}
									i[0]++;
								}
							}
						}
					});
					
					// Every 1801 ticks each empty task slot whose level range covers the player's
					// level is filled with that task's probability; saveTasks is indexed the same
					// as the task list.
					if(Resources.playerSave.taskTime <= 0){
						Task[] tasks = Resources.getTaskJson();
						for(int i = 0; i < tasks.length; i++){
							if(Resources.playerSave.saveTasks[i] != null)continue;
							if(Resources.playerSave.level < tasks[i].lv[0] || Resources.playerSave.level > tasks[i].lv[1])continue;
							if(Function.Probability(tasks[i].probability)){
								Resources.playerSave.saveTasks[i] = new SaveTask();
								Resources.playerSave.saveTasks[i].id = i;
							}
						}
						self.UIrun(()->{
							HomePage.I.updateTask();
						});
						Resources.playerSave.taskTime = 1800;
					}else{
						Resources.playerSave.taskTime--;
					}
					
					if(Resources.playerSave.shopTime <= 0){
						int level = Resources.playerSave.getPrestigeLevel();
						synchronized (Resources.playerSave.shopItem) {
							Resources.playerSave.shopItem.clear();
							Item[] items = Resources.getItemJson();
							for(Item item:items){
								if(item.type == 4){
									// Type-4 items whose quality / 3 is below max(1, level) are
									// stocked at a quantity scaled by 1 + 0.2 × (level − quality /
									// 3); e.g. level 3 and quality 3 give 1.4, so 14 units, or 7
									// for a cType 1 item with 5 roles.
									if(Math.max(1, level) > item.quality / 3){
										Resources.playerSave.shopItem.add(new saveItem(item.id, 0, item.cType == 1 ? (int)(Resources.playerSave.roles.size()*(1 + (level - item.quality / 3) * 0.2)): (int)(10 * (1 + (level - item.quality / 3) * 0.2))));
									}
								}
							}
						}
						Resources.playerSave.shopTime = 7200;
						// The static dialog is read once into a local so the null check and the
						// later UI call use the same object.
						ShopDialog shopDialog = ShopDialog.shopDialog;
						if(shopDialog != null){
							self.UIrun(shopDialog::update);
						}
					}else {
						Resources.playerSave.shopTime--;
						ShopDialog shopDialog = ShopDialog.shopDialog;
						if(shopDialog != null)
							self.UIrun(()->{
								shopDialog.textView.setText("刷新时间：" + Resources.getTimeText(Resources.playerSave.shopTime));
							});
					}
					
					// The turntable countdown only advances while Resources.turnOn is false.
					if(!Resources.turnOn){
						if(Resources.playerSave.turnTime > 0){
							Resources.playerSave.turnTime--;
						}else{
							// reroll the turntable contents
							saveItem[][] turnData = Resources.playerSave.TurnDataList;
							TurnTable turnTable = Resources.getTurnTable();
							DropList[][] itemList = Resources.getDropLists();
							int id = 0;
							for(saveItem[] levelItems:turnData){
								TurnTable.ItList[] itLists = turnTable.itemList[id++];
								for(int i = 0; i < levelItems.length; i++){
									// p (0-100) selects the first entry whose threshold is at most
									// p, then r (0-10000) selects the first drop in that entry's
									// list likewise; if no drop matches, the slot keeps its
									// previous item.
									int p = myArray.random.nextInt(101);
									for(TurnTable.ItList entry:itLists){
										if(p >= entry.probability){
											DropList[] dropLists = itemList[entry.id];
											int r = myArray.random.nextInt(10001);
											for(DropList drop:dropLists){
												if(r >= drop.probability){
													levelItems[i] = new saveItem(drop.id, drop.level, drop.number);
													break;
												}
											}
											break;
										}
									}
								}
							}
							
							Resources.playerSave.replaceCoinItem();
							Resources.playerSave.turnTime = 28800;
						}
					}
				}
			}
		}catch(Exception e){
			// Any exception ends the loop for good; ticking stops until the thread is started
			// again.
			Resources.makeDebugDialog(Resources.self, e);
		}
	}
}
