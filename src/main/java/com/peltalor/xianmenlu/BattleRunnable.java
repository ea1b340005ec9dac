/*
 * Advances every city's teams on a 100 ms loop, with team timers counted in milliseconds. A team
 * in state 0 waits to fill, state 1 counts down 5000 ms, and state 2 steps its battle until it
 * ends, when it is removed from the list. A single queued Runnable is run after each tick.
 */
package com.peltalor.xianmenlu;

import java.util.ArrayList;

public class BattleRunnable implements Runnable{
	MainActivity self;
	/**
	 * volatile so that a task set from another thread is seen by this loop.
	 */
	volatile Runnable runnable;
	
	BattleRunnable(MainActivity self){
		this.self = self;
	}
	
	@Override
	public void run() {
		try {
			while(true){
				Thread.sleep(100);
				if(HomePage.isRun){
					for(PlayerSave.City city:Resources.playerSave.cities){
						ArrayList<fromTeam> array = city.teamArrayList;
						int id = 0;
						while(id < array.size()){
							fromTeam team = array.get(id);
							if(team == null){
								id++;
								continue;
							}
							switch(team.state){
								case 0:{
									team.time-=100;
									// A gathering team moves on when full or out of time; an
									// ordinary team is padded with random roles in [levelMin,
									// levelMax], e.g. 5 and 8 give nextInt(4) + 5, so 5 to 8.
									if(team.roleList.size() == team.getNumber() || team.time <= 0){
										int roleNumber = Resources.getExploreData(team.id).roleNumber;
										// fill the team with generated roles up to the required number
										if(!team.isSelf && !team.inTask && team.roleList.size() < roleNumber){
											for(int i = roleNumber - team.roleList.size(); i > 0; i--){
												team.join(new Role(self, myArray.random.nextInt(Resources.getExploreData(team.id).levelMax - Resources.getExploreData(team.id).levelMin + 1) + Resources.getExploreData(team.id).levelMin),self);
											}
										}
										team.time = 5000;
										team.setState(1, self);
									}
								}break;
								case 1:{
									synchronized (team.roleList) {
										team.time-=100;
										if(team.time <= 0){
											team.time = 0;
											team.setState(2, self);
											team.start(self);
										}
									}
								}break;
								case 2:{
									if(team.battleFile != null){
										if(team.battleFile.time > 0){
											team.battleFile.time-=100;
										}else if(!team.battleFile.isRun){
											// Init returning true ends the battle at once and
											// drops the team; false marks it running so BattleRun
											// takes over on later ticks.
											if(!team.battleFile.Init(self)){
												team.battleFile.isRun = true;
											}else{
												// id-- then remove(id + 1) removes the current team,
												// and the id++ below brings the scan back to the
												// same index, where the next team now sits.
												id--;
												array.remove(id+1);
											}
										}else {
											if(team.battleFile.BattleRun(100,self)){
												id--;
												array.remove(id+1);
											}
										}
									}else{
										id--;
										array.remove(id+1);
									}
								}break;
							}
							id++;
						}
					}
				}
				// Runs once on this thread even while paused. It is cleared before it runs, so one set
				// meanwhile is kept for the next tick.
				Runnable r = runnable;
				if(r != null){
					runnable = null;
					r.run();
				}
			}
		}catch (Exception e){
			Resources.makeDebugDialog(Resources.self, e);
		}
	}

}
