/*
 * Holds one exploration team: the explore entry id, state, timer and member list. Most map facts
 * are read back from Resources.getExploreData(id). Three constructors launch a battle at once:
 * they set state_in_battle, drop members without a loaded Role and build a BattleFile. The
 * Role-based constructor instead forms a one-member team, still in state_make_team, that other
 * roles can join. State changes and joins ask the shown TeamUI, if any, to rebuild the card whose
 * roleList is this same list.
 */
package com.peltalor.xianmenlu;

import android.graphics.Color;

import java.util.ArrayList;

public class fromTeam
{
	
	int id;
	int uid;//队伍id
	int time;//剩余探险时长
	int state;//队伍状态
	int city;
	ArrayList<RoleInTeam> roleList;//队伍人员
	boolean inTask;//是否因为完成任务而创建
	int tid;//如果因为任务的话则为任务id
	public boolean isSelf;//是否是创建过的队伍
	/**
	 * owner is transient, so serialization keeps only id. getRole scans Resources.playerSave.roles
	 * to restore owner and caches the match; it returns null when no role has that id.
	 */
	static class RoleInTeam{
		public int id;
		private transient Role owner;
		RoleInTeam(Role role){
			this.id=role.id;
			owner=role;
		}
		public Role getRole(){
			if(owner==null){
				for(Role role:Resources.playerSave.roles){
					if(role.id==id){
						owner=role;
						return owner;
					}
				}
			}
			return owner;
		}
	}
	public String getName(){
		return Resources.getExploreData(id).name;
	}
	public String getInfo(){
		return Resources.getExploreData(id).info;
	}
	public int getNumber(){
		return Resources.getExploreData(id).roleNumber;
	}
	public int getProbability(){
		return Resources.getExploreData(id).probability;
	}
	public int getCost(){
		return Resources.getExploreData(id).cost;
	}
	public boolean isBoss(){
		return Resources.getExploreData(id).isBoss;
	}
	/**
	 * Inclusive range: with levelMin 3 and levelMax 5, roles at levels 3, 4 and 5 can join.
	 */
	public boolean isJoin(Role role){
		return role.getLevel()>=Resources.getExploreData(id).levelMin&&role.getLevel()<=Resources.getExploreData(id).levelMax;
	}
	
	public fromTeam(explore data, ArrayList<RoleInTeam> adds)
	{
		uid=Resources.playerSave.getTeamUid();
		this.id = data.id;
		this.roleList = adds;
		isSelf = true;
		setState(state_in_battle,Resources.self);
		start(Resources.self);
	}
	public fromTeam(explore data, ArrayList<Role> adds,boolean isTeamBattle)
	{
		uid=Resources.playerSave.getTeamUid();
		this.id = data.id;
		roleList = new ArrayList<>();
		for(Role role:adds){
			roleList.add(new RoleInTeam(role));
		}
		setState(state_in_battle,Resources.self);
		start(Resources.self,isTeamBattle);
	}
	public fromTeam(explore data, ArrayList<RoleInTeam> adds,int tid)
	{
		uid=Resources.playerSave.getTeamUid();
		this.id = data.id;
		this.roleList = adds;
		this.inTask = true;
		this.tid=tid;
		setState(state_in_battle,Resources.self);
		start(Resources.self);
	}
	/**
	 * state keeps its default 0, which is state_make_team, so join() accepts more members. A card
	 * is added only for the city currently shown.
	 */
	public fromTeam(Role role, int id, MainActivity self)
	{
		this.id = id;
		uid=Resources.playerSave.getTeamUid();
		city = role.city;
		roleList = new ArrayList<>();
		roleList.add(new RoleInTeam(role));
		role.setState(1,self);
		TeamUI teamUI=self.teamUI;
		if (teamUI != null&&city==Resources.playerSave.getCity().id)
		{
			self.UIrun(()->teamUI.addChild(this));
		}
		// The timer scales with the map's member count: five members give 30000.
		time = Resources.getExploreData(id).roleNumber * 6000;
	}
	public explore.Data[][] getDataList(int exploreId)
	{

		return Resources.getExploreData(exploreId).data;
	}
	public void start(MainActivity self)
	{
		// Checks the cached owner field, not getRole(), so an entry whose role was never resolved
		// is removed; i-- keeps the index on the next element.
		for (int i=0;i < roleList.size();i++)
		{
			if (roleList.get(i).owner != null)
			{
				roleList.get(i).owner.onCreateBuff();
				roleList.get(i).owner.OnCreateSkillBox(null);
			}
			else
			{
				roleList.remove(i);
				i--;
			}
		}
		battleFile = new BattleFile(this, self);
	}
	public void start(MainActivity self,boolean isTeamBattle)
	{
		for (int i=0;i < roleList.size();i++)
		{
			if (roleList.get(i).owner != null)
			{
				roleList.get(i).owner.onCreateBuff();
				roleList.get(i).owner.OnCreateSkillBox(null);
			}
			else
			{
				roleList.remove(i);
				i--;
			}
		}
		battleFile = new BattleFile(this, self,isTeamBattle);
	}
	BattleFile battleFile;
	static final int state_make_team=0,state_already=1,state_in_battle=2;

	public int getStateTextColor()
	{
		switch (state)
		{
			case state_make_team:
				return Color.GREEN;
			case state_already:
				return Color.YELLOW;
			case state_in_battle:
				return Color.RED;
			default:
				return Color.WHITE;
		}
	}
	public String getStateText()
	{
		switch (state)
		{
			case state_make_team:return "正在组队中...";
			case state_already:return "正在准备中...";
			case state_in_battle: return "地图探索中...";
			default:return "错误状态";
		}
	}
	public void setRoleState(int roleState,MainActivity self)
	{
		for (RoleInTeam r:roleList)
		{
			if (r != null)
			{
				r.getRole().setState(roleState, self);
			}
		}
	}
	public void setState(int state,MainActivity self)
	{
		this.state = state;
		TeamUI teamUI=self.teamUI;
		if (teamUI != null) self.UIrun(() -> refreshTeamChild(teamUI));
	}
	/**
	 * Matches the card by list identity, not by contents, and refreshes only the first match.
	 */
	private void refreshTeamChild(TeamUI teamUI){
		for(int i=0;i<teamUI.getChildCount();i++){
			TeamUI.TeamChild child=teamUI.getChild(i);
			if(child!=null&&child.TeamData!=null){
				ArrayList<RoleInTeam> roleInTeams=child.TeamData.roleList;
				if(this.roleList==roleInTeams){
					child.update();
					break;
				}
			}
		}
	}
	public boolean join(Role role,MainActivity self)
	{
		// Joins only while the team is forming and not full, and only if the role's state is 0.
		// With roleNumber 3 and two members, one more role is accepted and set to state 1.
		if (roleList.size() < Resources.getExploreData(id).roleNumber && role.state == 0 && state == state_make_team)
		{
			roleList.add(new RoleInTeam(role));
			role.setState(1,self);
			TeamUI teamUI=self.teamUI;
			if (teamUI != null) self.UIrun(() -> refreshTeamChild(teamUI));
			return true;
		}
		return false;
	}

}
