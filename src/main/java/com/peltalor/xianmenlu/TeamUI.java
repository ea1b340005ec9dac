/*
 * Builds a vertical list of exploration-team cards for the player's current city. The constructor
 * queues a task on HomePage.taskThread. That task reads the city's team list under its lock, adds
 * each card's height to Height and posts the creation of a TeamChild to the UI thread through
 * self.UIrun. Each TeamChild lays out its members as name tiles, five per row. In dispatchDraw it
 * draws the map name, description, level range and state text over the tiles. For a team in
 * battle, a click offers to open a full-screen BattleView. All cards share the outer paint, the
 * drawables and the w and h sizing fields.
 */
package com.peltalor.xianmenlu;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TeamUI extends LinearLayout {
	double Width;
	double Height;
	TextPaint textPaint;
	float PaintSize;
	float x;
	LayerDrawable layerDrawable;
	LayerDrawable layerDrawable1;
	LayerDrawable layerDrawable2;
	/**
	 * w and h are written by every TeamChild constructor, so update() on any card uses the values
	 * from the most recently built card.
	 */
	double w, h;
	double size;
	MainActivity self;
	/**
	 * Casts without a check, so every child of this layout must be a TeamChild; an out-of-range
	 * index gives null from getChildAt, which the cast passes through.
	 */
	public TeamChild getChild(int index){
		return (TeamChild) getChildAt(index);
	}
	class TeamChild extends FrameLayout
	{
		fromTeam TeamData;
		TeamUI teamUI;
		float nameWidth;
		double childSize;
		public TeamChild(double whith, double height, TeamUI teamUI, fromTeam teamData)
		{
			super(TeamUI.this.self.getBaseContext());
			this.TeamData = teamData;
			this.teamUI = teamUI;
			TeamUI.this.w = whith;
			TeamUI.this.h = height;
			this.teamUI.addView(this);
			self.setLwithWidth(this, w - 0.02, h, 0.0, 0.01);
			this.setOnTouchListener(new OnItemTouch());
			this.setOnClickListener((v) -> {
					// Only a team in state_in_battle reacts to a click; a click in any other state
					// does nothing.
					if (teamData.state == fromTeam.state_in_battle)
					{
						selectDialog dialog= new selectDialog(self, 0.4, 0.6);
						dialog.setTitle("提示");
						dialog.setMassage("是否追踪该队伍的战斗情况？");
						dialog.setOnClickWithButton((view)->{
							dialog.dialog.dismiss();
							// A viewer opens only when the team has a battle record and
							// self.battleView is unset, so this path never opens a second viewer
							// while one is showing.
							if (teamData.battleFile != null && self.battleView == null)
							{
								JavaDialog dialogs=new JavaDialog(TeamUI.this.self);
								dialogs.show();
								self.battleView = new BattleView(self, teamData.battleFile, dialogs);
								dialogs.dialog.setContentView(self.battleView);
								dialogs.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(self.getinsideColor()));
								dialogs.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								dialogs.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
								// Dismissing stops the view's run flag and clears self.battleView,
								// which lets the next click open a new viewer.
								dialogs.dialog.setOnDismissListener(dismissed -> {
										self.battleView.isRun = false;
										self.battleView = null;
										dialogs.isShow = false;
									});
								dialogs.dialog.setOwnerActivity(self);
							}
						});
					}

				});
			this.update();
		}

		public void update()
		{
			// Clearing first matters because addChild places each tile by getChildCount(); without
			// it, rebuilt tiles would be laid out after the old ones.
			this.removeAllViews();
			// Five tiles per row with 0.01 gaps: with w = 0.96, childSize = 0.93 * 0.2 - 0.01 =
			// 0.176.
			childSize = (w - 0.03) * 0.2 - 0.01;
			nameWidth = (float) (childSize * 0.6f * self.Width);
			{
				synchronized (TeamData.roleList)
				{
					for (int i = 0; i < TeamData.roleList.size(); i++)
					{
						Role role = TeamData.roleList.get(i).getRole();
						if (role != null)
						{
							this.addChild(role);
						}
						else
						{
							// Members whose role can no longer be found are removed here; i--
							// keeps the index on the element that shifted into slot i.
							TeamData.roleList.remove(i);
							i--;
						}
					}
				}
			}
			if (TeamData.getNumber() > 5)
			{
				this.setBackground(layerDrawable1);
			}
			else
			{
				this.setBackground(layerDrawable2);
			}

		}
		public void addChild(Role role)
		{
			// num is the new tile's index, so row = num / 5 and column = num - row * 5. The
			// seventh tile (num 6) with childSize 0.176 lands at row 1, column 1: left 0.196, top
			// 0.396. The 0.21 top offset mirrors the 0.2 added to card height in
			// addChild(fromTeam).
			int num=this.getChildCount();
			int heng=num / 5;
			double setL=0.01 + (num - heng * 5) * (childSize + 0.01);
			double setT=0.21 + heng * (childSize + 0.01);

			// Font is nameWidth split by the name length, but never by less than 3. A null name uses 2.
			// For example, a 5-character name gets nameWidth / 5.
			float fontsize=(nameWidth / (role.name == null ?2: 3 > role.name.length() ?3: role.name.length()));
			TextView addViewUI=new TextView(self.getBaseContext());
			addViewUI.setGravity(Gravity.CENTER);
			addViewUI.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			addViewUI.setTextColor(Resources.AbilityTextColor[role.getabilitylevel()]);
			this.addView(addViewUI);
			
			self.setFral(addViewUI, childSize, childSize, setL, setT);
			
			addViewUI.setBackground(layerDrawable);
			addViewUI.setText(role.name);
			addViewUI.setOnTouchListener(new OnItemTouch());
			addViewUI.setOnClickListener(new RoleDialog(self,role));
		}
		

		@Override
		public void dispatchDraw(Canvas canvas)
		{
			// Children draw first, so the text below is painted on top of the tiles.
			super.dispatchDraw(canvas);
			float textsize=PaintSize + self.Width * 0.005f;
			float textY=x + PaintSize;
			// The label is three characters long, so the team name starts three PaintSize widths
			// to the right.
			canvas.drawText("地图：", 0, 3, x, textY, textPaint);
			textPaint.setColor(Resources.getlevelTextColor(Resources.getExploreData(TeamData.id).levelMin));
			canvas.drawText(TeamData.getName(), 0, TeamData.getName().length(), x + PaintSize * 3, textY, textPaint);
			// textPaint is shared by all cards, so each colour change is undone before the next
			// plain text and again at the end.
			textPaint.setColor(self.getTextColor());
			String info=TeamData.getInfo();
			textY = x + (0.005f + textsize) * 2;
			int start=0;
			// Wraps the description every 31 characters: a 70-character text draws 0–31, 31–62 and
			// 62–70 on three lines, each textsize lower.
			while (start < info.length())
			{
				canvas.drawText(info, start, start + 31 > info.length() ?info.length(): start + 31, x, textY, textPaint);
				start += 31;
				textY += textsize;
			}
			String maxlevel=Resources.getLevelData(Resources.getExploreData(TeamData.id).levelMax).key;
			String minlevel=Resources.getLevelData(Resources.getExploreData(TeamData.id).levelMin).key;
			int colorMax=Resources.getlevelTextColor(Resources.getExploreData(TeamData.id).levelMax);
			int colorMin=Resources.getlevelTextColor(Resources.getExploreData(TeamData.id).levelMin);
			// The min level starts after the five-character label, the tilde after the min key,
			// and the max key one character later.
			canvas.drawText("推荐等级：", x, textY, textPaint);
			textPaint.setColor(colorMin);
			canvas.drawText(minlevel, x + PaintSize *5, textY, textPaint);
			textPaint.setColor(self.getTextColor());
			canvas.drawText("~", x + PaintSize *(minlevel.length()+5), textY, textPaint);
			textPaint.setColor(colorMax);
			canvas.drawText(maxlevel, x + PaintSize *(minlevel.length()+6), textY, textPaint);
			textPaint.setColor(TeamData.getStateTextColor());
			// State text starts at half the width returned by self.getWidth(Width), shifted by the
			// margin x.
			float stateX=self.getWidth(Width) * 0.5f + x;
			canvas.drawText(TeamData.getStateText(), stateX, textY, textPaint);
			textPaint.setColor(self.getTextColor());
		}
	}

	public void addChild(fromTeam team){
		// Card height is Width / 5 per row of up to five members, plus 0.2. With Width 1.0 and
		// seven members, rows = (7 - 1) / 5 + 1 = 2, so height = 0.6.
		int heng=(team.getNumber() - 1) / 5;
		double height=Width / 5 * (heng + 1) + 0.2;
		new TeamChild(0.96, height, this, team);
	}

	public TeamUI(MainActivity context, double whith, FrameLayout frame)
	{
		super(context.getBaseContext());
		this.Width = whith;
		textPaint = new TextPaint();
		this.self = context;
		// Text size is 3% of the activity's Width; x, at 1%, is both the left margin and the first
		// baseline offset.
		PaintSize = self.Width * 0.03f;
		x = self.Width * 0.01f;
		textPaint.setTextSize(PaintSize);
		textPaint.setColor(self.getTextColor());
		layerDrawable = Resources.getItemDrawable(self,0.003);
		layerDrawable1 = Resources.getItemDrawable(self,0.004);
		layerDrawable2 = Resources.getItemDrawable(self,0.004);
		setOrientation(LinearLayout.VERTICAL);
		frame.addView(this);
		self.setFral(this, whith, 0.02, 0.01);
		// The team list is read on the task thread under its own lock. Only view creation is
		// posted to the UI thread, and it is skipped while self.teamUI is null.
		HomePage.taskThread.runnables.add(()-> {
				PlayerSave.City fromCity=Resources.playerSave.getCity();
				synchronized (fromCity.teamArrayList)
				{
					for (fromTeam team : fromCity.teamArrayList)
					{
						int heng=(team.getNumber() - 1) / 5;
						double height=Width / 5 * (heng + 1) + 0.2;
						Height += height;
						if (self.teamUI != null)
						{
							self.UIrun(()->{
									new TeamChild(0.96, height, this, team);
								});
						}
					}
				}
			});

	}

}
