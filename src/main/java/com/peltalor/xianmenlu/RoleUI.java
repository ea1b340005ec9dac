/*
 * Builds and refreshes a scrolling detail panel for one Role inside a dialog. The constructor
 * creates every view once, places each at width-relative left/top offsets through self.setFral or
 * self.setLwithWidth, dismisses the dialog of any RoleUI the activity already holds, and then
 * registers itself as self.roleUI. update() must run after the constructor: it fills every text
 * from the role's current values, replaces click handlers, and clears and rebuilds the talent,
 * routine and equipment rows. updateStateTextView() handles the state row, where it can recall the
 * role from battle or open a live view of its fight.
 */
package com.peltalor.xianmenlu;

import static com.peltalor.xianmenlu.Function.StringConnect;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * A FrameLayout whose children are positioned by absolute offsets given as fractions of screen
 * width, rather than by a layout flow.
 */
public class RoleUI extends FrameLayout {
    /**
     * width is the panel width as a fraction of screen width. tw is the side of one square tile:
     * ((width - 0.05) / 5) - 0.01, so a width of 1.0 gives tw = 0.18.
     */
    double width, tw;
    TextView nameTextView, sexTextView, abilityTextView, showAbilityTextView, editNameView, levelTextView, showExpTextView, typeTextView, stateTextView, trackTextView, leaveTextView, leaveView,
            lookTextView, AItextView, relationView,
            fightText, sleepTextView, spTextView, maxHpTextview, maxMpTextView, attackTextView, defenceTextView, criticalTextView,
            deCriticalTextview, dodgeTextView, hit_rateTextView, crit_danmageText, decCrit_danmageText, add_danmageText, dec_danmageText,
            make_dan_SpeedText, make_dan_LevelText, make_dan_SuccessText, make_dan_MoreText,
            make_qi_SpeedText, make_qi_LevelText, make_qi_SuccessText, make_qi_MoreText,
            moneyTextView, shangTextView, shiTextView, talentbar;
    /**
     * Holds one TextView per role effect, created in the constructor; update() fills it by the
     * same index, so its size is fixed when the panel is built.
     */
    ArrayList<TextView> effectTextList;
    /**
     * When true, update() adds a long-press handler to each talent tile that re-picks that talent
     * from its own tier.
     */
    boolean setTalent;
    LinearLayout showRoutineView, equipmentListView, showTalentsView;
    ItemList ItemListView;
    Role role;
    /**
     * The owning activity, used for sizing, colours, text view creation, dialogs and posting back
     * to the UI thread.
     */
    MainActivity self;
    TextView routinebar;

    /**
     * Labels for the build template, indexed directly by role.type in setTypeTextView, so
     * role.type must be 0 to 4.
     */
    static String type[] = {"通用流", "普攻流", "技能流", "炼丹流", "炼器流"};

    /**
     * Refreshes the state line and its two action links. States 1 and 2 offer recall, and states 2
     * and 6 offer tracking when the role is on team 0. In every other case the link text and
     * listener are cleared, so the reused views keep no stale handler.
     */
    void updateStateTextView() {
        stateTextView.setText(StringConnect("状态：", role.getStateText()));
        if (role.state == 1 || role.state == 2) {
            leaveView.setTextColor(Color.RED);
            leaveView.setText("召回");
            leaveView.setOnClickListener(view -> {
                selectDialog selectDialog = Resources.makeSelectDialog(self, "提示", Html.fromHtml("确定要将该成员从战斗中召回吗？", 0));
                selectDialog.setOnClickWithButton(view1 -> {
                    selectDialog.dialog.dismiss();
                    // The recall is not done here but assigned to
                    // HomePage.battleRunnable.runnable, so the team search and removal happen
                    // whenever that runnable is executed. The toasts are posted back through
                    // self.UIrun.
                    HomePage.battleRunnable.runnable = () -> {
                        for (PlayerSave.City city : Resources.playerSave.cities) {
                            for (fromTeam team : city.teamArrayList) {
                                for (int i = 0; i < team.roleList.size(); i++) {
                                    if (team.roleList.get(i).getRole() == role) {
                                        // The state is checked again under the role's lock because
                                        // it may have changed between the dialog and the runnable
                                        // running. If it is no longer 1 or 2, the current state is
                                        // reported and the search goes on through the remaining
                                        // teams.
                                        synchronized(role) {
                                            if (role.state == 2 || role.state == 1) {
                                                // The entry is removed by index and the method
                                                // returns straight away, so the loop never continues
                                                // over the shortened list.
                                                team.roleList.remove(i);
                                                role.setState(0, self);
                                                // A recalled role comes back with HP and MP restored
                                                // to their maxima.
                                                role.setHp(role.getMaxHp(), self);
                                                role.setMp(role.getMaxMp(), self);
                                                self.UIrun(() -> {
                                                    Toast.makeText(self, "召回成功", Toast.LENGTH_SHORT).show();
                                                });
                                                return;
                                            }
                                            self.UIrun(() -> {
                                                Toast.makeText(self, "该成员正在" + role.getStateText(), Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    };
                });
            });
        } else {
            leaveView.setText(null);
            leaveView.setOnClickListener(null);
        }
        if (role.state == 2 || role.state == 6) {
            // Tracking is offered only for team 0 roles.
            if (role.getTeam() == 0) {
                trackTextView.setText("[追踪]");
                trackTextView.setTextColor(Color.GREEN);
                trackTextView.setOnClickListener(view -> {
                    selectDialog selectDialog = new selectDialog(self, 0.4, 0.6);
                    selectDialog.setTitle("提示");
                    selectDialog.setMassage("是否追踪该成员的战斗情况？");
                    selectDialog.setOnClickWithButton(view1 -> {
                        selectDialog.dialog.dismiss();
                        // A battle view is opened only if none is showing; otherwise the click
                        // just dismisses the prompt.
                        if (self.battleView == null) {
                            for (PlayerSave.City city : Resources.playerSave.cities) {
                                // The team list is locked while it is walked so the search sees a
                                // consistent list.
                                synchronized (city.teamArrayList) {
                                    for (fromTeam team : city.teamArrayList) {
                                        for (fromTeam.RoleInTeam role1 : team.roleList) {
                                            if (role1.getRole() == role) {
                                                JavaDialog dialog = new JavaDialog(self);
                                                dialog.show();
                                                // The view is kept on the activity so this check can
                                                // see it. The dismiss listener stops it and clears
                                                // the field, which allows a later track.
                                                self.battleView = new BattleView(self, team.battleFile, dialog);
                                                dialog.dialog.setContentView(self.battleView);
                                                dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(self.getinsideColor()));
                                                dialog.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                dialog.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                                dialog.dialog.setOnDismissListener(dialog1 -> {
                                                    self.battleView.isRun = false;
                                                    self.battleView = null;
                                                    dialog.isShow = false;
                                                });
                                                dialog.dialog.setOwnerActivity(self);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached only when no team in any city still holds the role, meaning
                            // its fight is gone.
                            toastDialog toastDialog = new toastDialog(self, 0.4, 0.6);
                            toastDialog.setTitle("提示");
                            toastDialog.setMassage("本场战斗已结束！");
                            toastDialog.show();
                        }
                    });
                });
            }
        } else {
            trackTextView.setText(null);
            trackTextView.setOnClickListener(null);
        }
    }

    /**
     * Builds all views at fixed offsets. form is the dialog that hosts this panel, and w is the
     * panel width as a fraction of screen width. Sections further down shift by multiples of
     * width1 because the tile strips above them are tw high.
     */
    RoleUI(MainActivity context, Role role, double w, Dialog form) {
        super(context.getBaseContext());
        // Only one RoleUI is kept per activity: the previous panel's dialog is closed before this
        // one registers itself.
        if (context.roleUI != null)
            context.roleUI.dialog.dismiss();
        dialog = form;
        width = w;
        self = context;
        this.role = role;
        // Two columns: di is a column width and di2 is the left edge of the right column. With
        // width 1.0, di = 0.48 and di2 = 0.52.
        double di = width / 2 - 0.02, di2 = width / 2 + 0.02;
        tw = ((width - 0.05) / 5) - 0.01;
        // width1 is the extra height a tile strip adds beyond 0.14. With tw = 0.18 it is 0.04,
        // which puts the equipment header at 0.86.
        double width1 = tw - 0.14;
        double bei = 0.01;
        double bil = 0.02, bil2;
        nameTextView = getTextViewDemo(di, 0.06, bil, bei);
        sexTextView = getTextViewDemo(di, 0.06, di2, bei);
        bei = 0.07;
        abilityTextView = getTextViewDemo(width / 2 - 0.14, 0.06, bil, bei);
        showAbilityTextView = getTextViewDemo(0.14, 0.06, di2 - 0.14, bei);
        showAbilityTextView.setTextColor(Color.GREEN);
        showAbilityTextView.setText("[查看]");
        showAbilityTextView.setOnClickListener(new AbilityDialog(self, this.role.getAbility()));
        editNameView = getTextViewDemo(0.14, 0.06, di2 - 0.14, 0.01);
        editNameView.setTextColor(Color.GREEN);
        editNameView.setText("更名");
        editNameView.setOnClickListener(view -> {
            ShowMenu showMenu = new ShowMenu(self);
            showMenu.show();
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the rename field inside this dialog bring up the
            // soft keyboard.
            showMenu.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            showMenu.setDialogSizewithWidth(0.6, 0.3);
            LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView textView = new TextView(self.getBaseContext());
            linearLayout.addView(textView);
            self.setLwithWidth(textView, 0.6f, 0.08f, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.04f);
            textView.setTextColor(Color.BLACK);
            textView.setBackground(Resources.getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
            textView.setText("人物改名");
            EditText editText = new EditText(self);
            linearLayout.addView(editText);
            self.setLwithWidth(editText, 0.6f, 0.06f, 0, 0.02f);
            editText.setBackground(null);
            editText.setPadding(0, 0, 0, 0);
            editText.setHint("请输入需要修改的名字");
            LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
            linearLayout.addView(linearLayout1);
            self.setLwithWidth(linearLayout1, 0.6f, 0.08f, 0, 0.06f);

            TextView textView1 = new TextView(self.getBaseContext());
            linearLayout1.addView(textView1);
            self.setLwithWidth(textView1, 0.12f, 0.05f, 0.02f, 0);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.BLACK);
            textView1.setBackground(Resources.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.032f);
            textView1.setText("确定");
            textView1.setOnTouchListener(new ButtonOnTouch(self));
            textView1.setOnClickListener(view1 -> {
                showMenu.dialog.dismiss();
                // Empty input leaves the name unchanged.
                if (editText.getText().toString() != null && !editText.getText().toString().equals(""))
                    role.name = editText.getText().toString();
                invalidate();
            });

            textView1 = new TextView(self.getBaseContext());
            linearLayout1.addView(textView1);
            self.setLwithWidth(textView1, 0.12f, 0.05f, 0.32f, 0);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.BLACK);
            textView1.setBackground(Resources.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.032f);
            textView1.setText("关闭");
            textView1.setOnTouchListener(new ButtonOnTouch(self));
            textView1.setOnClickListener(view1 -> showMenu.dialog.dismiss());

            showMenu.dialog.setContentView(linearLayout);

        });
        levelTextView = getTextViewDemo(di, 0.06, di2, bei);
        bei = 0.13;
        fightText = getTextViewDemo(this.width - 0.04, 0.06, bil, bei);
        sleepTextView = getTextViewDemo(this.width - 0.04, 0.06, di2, bei);
        bei = 0.19;
        showExpTextView = getTextViewDemo(this.width - 0.04, 0.06, bil, bei);
        bil2 = 0.5;
        bei = 0.25;
        typeTextView = getTextViewDemo(bil2, 0.06, bil, bei);
        lookTextView = getTextViewDemo(bil2, 0.06, di2, bei);
        bei = 0.31;
        AItextView = getTextViewDemo(bil2, 0.06, bil, bei);
        relationView = getTextViewDemo(bil2, 0.06, di2, 0.37);
        leaveTextView = getTextViewDemo(bil2, 0.06, di2, bei);
        bei = 0.37;
        stateTextView = getTextViewDemo(this.width - 0.04, 0.06, bil, bei);
        // The track and recall links sit inside the state row. With w = 1.0 they start at 0.30 and
        // 0.42.
        trackTextView = getTextViewDemo(w * 0.15, 0.06, di2 - w * 0.22, bei);
        leaveView = getTextViewDemo(w * 0.15, 0.06, di2 - 0.1 * w, bei);
        bei = 0.44;
        talentbar = getBarTextView("天赋能力", 0.24, 0.06, bil, bei);
        showTalentsView = new LinearLayout(self.getBaseContext());
        showTalentsView.setBaselineAligned(false);
        this.addView(showTalentsView);
        self.setFral(showTalentsView, this.width - 0.04, 0.06, bil, 0.51);
        bei = 0.58;
        routinebar = getBarTextView("功法武技", 0.24, 0.06, bil, bei);
        myHorizontalScrollView horizontalScrollView = new myHorizontalScrollView(self.getBaseContext());
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        this.addView(horizontalScrollView);
        showRoutineView = new LinearLayout(self.getBaseContext());
        showRoutineView.setBaselineAligned(false);
        horizontalScrollView.addView(showRoutineView);
        // The strip is tw + 0.02 high so tw-square tiles with 0.01 margins fit, and it scrolls
        // sideways when the tiles overflow.
        self.setFral(horizontalScrollView, this.width - 0.04, tw + 0.02, bil, 0.65);
        horizontalScrollView.setBackground(Resources.getItemDrawable(self, 0.005));
        bei = width1 + 0.82;
        getBarTextView("神兵宝器", 0.24, 0.06, bil, bei);
        spTextView = getTextViewDemo(di, 0.06, di2, bei);
        myHorizontalScrollView horizontalScrollView1 = new myHorizontalScrollView(self.getBaseContext());
        horizontalScrollView1.setHorizontalScrollBarEnabled(false);
        this.addView(horizontalScrollView1);
        self.setFral(horizontalScrollView1, this.width - 0.04, tw + 0.02, bil, width1 + 0.89);
        horizontalScrollView1.setBackground(Resources.getItemDrawable(self, 0.005));
        equipmentListView = new LinearLayout(self.getBaseContext());
        equipmentListView.setBaselineAligned(false);
        horizontalScrollView1.addView(equipmentListView);
        // width2 covers the extra height of both tile strips, the routines and the equipment.
        double width2 = width1 * 2;
        getBarTextView("命运特技", 0.24, 0.06, bil, width2 + 1.06);
        effectTextList = new ArrayList<>();
        int padding = context.getWidth(0.01);
        // A single background drawable instance is shared by all effect boxes.
        LayerDrawable drawable = Resources.getItemDrawable(self, 0.004);
        // Each effect box is 0.192 high on a 0.2 pitch, so the boxes keep a small gap between
        // them.
        for (int i = 0; i < this.role.getEffect().length; i++) {
            TextView effectText = new TextView(self.getBaseContext());
            addView(effectText);
            self.setFral(effectText, this.width - 0.04, 0.192, bil, i * 0.2 + 1.13 + width2);
            effectText.setTextColor(context.getTextColor());
            effectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.Width * 0.032f);
            effectText.setBackground(drawable);
            effectText.setPadding(padding, padding, padding, padding);
            effectTextList.add(effectText);
        }
        getBarTextView("角色属性", 0.24, 0.06, bil, width2 + 1.77 + 0.16);
        bei = width2 + 1.84 + 0.16;
        maxHpTextview = getTextViewDemo(di, 0.06, bil, bei);
        maxMpTextView = getTextViewDemo(di, 0.06, di2, bei);
        bei = width2 + 1.9 + 0.16;
        attackTextView = getTextViewDemo(di, 0.06, bil, bei);
        defenceTextView = getTextViewDemo(di, 0.06, di2, bei);
        bei = width2 + 1.96 + 0.16;
        criticalTextView = getTextViewDemo(di, 0.06, bil, bei);
        deCriticalTextview = getTextViewDemo(di, 0.06, di2, bei);
        bei = width2 + 2.02 + 0.16;
        dodgeTextView = getTextViewDemo(di, 0.06, bil, bei);
        hit_rateTextView = getTextViewDemo(di, 0.06, di2, bei);
        bei = width2 + 2.08 + 0.16;
        crit_danmageText = getTextViewDemo(di, 0.06, bil, bei);
        decCrit_danmageText = getTextViewDemo(di, 0.06, di2, bei);
        bei = width2 + 2.14 + 0.16;
        add_danmageText = getTextViewDemo(di, 0.06, bil, bei);
        dec_danmageText = getTextViewDemo(di, 0.06, di2, bei);
        getBarTextView("副职属性", 0.24, 0.06, bil, width2 + 2.21 + 0.16);
        double speedTop = width2 + 2.28 + 0.16;
        double successTop = width2 + 2.34 + 0.16;
        double moreTop = width2 + 2.4 + 0.16;
        double levelTop = width2 + 2.46 + 0.16;
        // Alchemy values go in the left column and forging values in the right; the two level rows
        // use a differently configured auto text view.
        make_dan_SpeedText = getTextViewDemo(di, 0.06, bil, speedTop);
        make_dan_SuccessText = getTextViewDemo(di, 0.06, bil, successTop);
        make_dan_MoreText = getTextViewDemo(di, 0.06, bil, moreTop);
        make_dan_LevelText = getTextViewDemo(di, 0.06, bil, levelTop, 6, 12);
        make_qi_SpeedText = getTextViewDemo(di, 0.06, di2, speedTop);
        make_qi_SuccessText = getTextViewDemo(di, 0.06, di2, successTop);
        make_qi_MoreText = getTextViewDemo(di, 0.06, di2, moreTop);
        make_qi_LevelText = getTextViewDemo(di, 0.06, di2, levelTop, 6, 12);
        getBarTextView("储物背包", 0.24, 0.06, bil, width2 + 2.53 + 0.16);
        bei = width2 + 2.6 + 0.16;
        moneyTextView = getTextViewDemo(di, 0.06, bil, bei);
        shangTextView = getTextViewDemo(0.2, 0.06, di2, bei);
        shiTextView = getTextViewDemo(di, 0.06, di2 + 0.22, bei);
        // Each filter label maps to a category code for ItemList.update. The list order of 丹药 and
        // 功法 differs from the codes: 功法 uses 1 and 丹药 uses 2. 全部 calls the version without an
        // argument.
        myRadioGroup radioGroup = new myRadioGroup(self, new String[]{"全部", "装备", "丹药", "功法", "附魔", "材料", "其他"}, s -> {
            switch (s) {
                case "全部":
                    ItemListView.update();
                    break;
                case "装备":
                    ItemListView.update(0);
                    break;
                case "功法":
                    ItemListView.update(1);
                    break;
                case "丹药":
                    ItemListView.update(2);
                    break;
                case "附魔":
                    ItemListView.update(3);
                    break;
                case "材料":
                    ItemListView.update(4);
                    break;
                case "其他":
                    ItemListView.update(5);
                    break;
            }
        });
        this.addView(radioGroup);
        self.setFral(radioGroup, this.width - 0.04, 0.08, bil, width2 + 2.67 + 0.16);
        myScrollView sc = new myScrollView(self.getBaseContext());
        sc.setBackground(Resources.getItemDrawable(self, 0.005));
        sc.setVerticalScrollBarEnabled(false);
        addView(sc);
        self.setFral(sc, this.width - 0.04, this.width - 0.04, bil, width2 + 2.76 + 0.16);
        // The list is bound to the role's items with the role as user. Its pixel width is set
        // before OnCreate, and onChildSizeChanged is called after it joins the scroll view.
        ItemListView = new ItemList(self, this.role.getItemList(), this.role, 6);
        ItemListView.isRoleUse = true;
        ItemListView.Width = self.getWidth((this.width - 0.04));
        ItemListView.OnCreate();
        sc.addView(ItemListView);
        ItemListView.onChildSizeChanged();
        // Registering here lets the next RoleUI close this panel's dialog.
        self.roleUI = this;
    }

    /**
     * Makes a centred section header with a tag background, added and positioned like any other
     * text view.
     */
    TextView getBarTextView(String text, double w, double he, double l, double t) {
        TextView textView = getTextViewDemo(w, he, l, t);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(Resources.getTAGDrawable(self, 0.015, 0.003));
        textView.setText(text);
        return textView;
    }

    /**
     * The dialog hosting this panel; it is dismissed when another RoleUI is built for the same
     * activity.
     */
    transient Dialog dialog;

    /**
     * Creates an auto-sized text view in the theme text colour, adds it to this layout and places
     * it at width w, height h, left l and top t.
     */
    TextView getTextViewDemo(double w, double h, double l, double t) {
        TextView textView = self.getAutoTextView();
        textView.setTextColor(self.getTextColor());
        addView(textView);
        self.setFral(textView, w, h, l, t);
        return textView;
    }

    /**
     * Same as the four-argument version, but passes x and y on to getAutoTextView.
     */
    TextView getTextViewDemo(double w, double h, double l, double t, int x, int y) {
        TextView textView = self.getAutoTextView(x, y);
        textView.setTextColor(self.getTextColor());
        addView(textView);
        self.setFral(textView, w, h, l, t);
        return textView;
    }


    /**
     * Sex 0 and 1 map to the two human labels, and any other value falls through to 动物.
     */
    String getSexText() {
        if (role.sex == 0)
            return "男";
        if (role.sex == 1)
            return "女";
        return "动物";
    }

    void setTypeTextView() {
        // The green 更改 marker is inlined as HTML, and tapping the row opens SetRoleType, which is
        // attached in update().
        typeTextView.setText(Html.fromHtml("模板：" + type[role.type] + "&nbsp;" + Resources.getColor("[更改]", "#00FF00"), 0));
    }

    void setLookTextView() {
        // The colour and the action hint both follow role.look, and tapping flips it in update().
        lookTextView.setTextColor(role.look ? Color.RED : 0xffc6c6c6);
        lookTextView.setText(role.look ? "已关注[点击取消]" : "未关注[点击关注]");
    }

    /**
     * Can be called repeatedly: dynamic rows are cleared with removeAllViews before rebuilding,
     * and every listener is replaced, so nothing stacks up. Effect boxes are reused by index
     * rather than recreated.
     */
    void update() {
        // A new AbilityDialog is attached each time so it reflects the role's current ability.
        showAbilityTextView.setOnClickListener(new AbilityDialog(self, role.getAbility()));
        nameTextView.setText(StringConnect("姓名：", role.name));
        sexTextView.setText(StringConnect("性别：", getSexText()));
        abilityTextView.setText(role.getAbilityText());
        levelTextView.setText(role.getLevelText());
        showExpTextView.setText(role.getExpText());
        showTalentsView.removeAllViews();
        typeTextView.setOnClickListener(new SetRoleType(role));
        setTypeTextView();
        setLookTextView();
        lookTextView.setOnClickListener(view -> {
            role.look = !role.look;
            setLookTextView();
        });
        if (Resources.playerSave != null) {
            // Expulsion is offered only for a team 0 member of company 1 whose id is not
            // playerSave.marID.
            if (role.getTeam() == 0 && role.id != Resources.playerSave.marID && role.company == 1) {
                leaveTextView.setText("[驱逐成员]");
                leaveTextView.setOnClickListener(view -> {
                    selectDialog dialog = Resources.makeSelectDialog(self, "提示", Html.fromHtml("确定要驱逐成员"
                            + Resources.getColor(role.name, Resources.AbilityHtmlTextColor[role.getabilitylevel()]) + "吗？", 0));
                    dialog.setOnClickWithButton(view1 -> {
                        dialog.dialog.dismiss();
                        // Company 0 shows as 散修. The relation line is updated directly and the
                        // home page member list is refreshed if that page exists.
                        role.company = 0;
                        if (HomePage.I != null) HomePage.I.updateMembers();
                        Toast.makeText(self, "驱逐成功", Toast.LENGTH_SHORT).show();
                        relationView.setText(Html.fromHtml("人物势力：散修", 0));
                    });
                });
            } else {
                leaveTextView.setText(null);
                leaveTextView.setOnClickListener(null);
            }
        }
        AItextView.setOnClickListener(new AISetDialog(self, role));
        AItextView.setText(Html.fromHtml("AI设置&nbsp;" + Resources.getColor("[点击设置]", "#00FF00"), 0));
        relationView.setOnClickListener(new relationDialog(self, role));
        // A company of 0 or less shows 散修, 1 shows the save's name, and a higher n shows 敌人
        // followed by n - 1; for example, 3 gives 敌人2.
        String relation = (role.company > 0 ? (role.company == 1 ? Resources.playerSave.name : ("敌人" + (role.company - 1))) : "散修");
        relationView.setText(Html.fromHtml("人物势力：" + relation, 0));
        leaveTextView.setTextColor(Color.RED);
        fightText.setText(StringConnect("战斗力：", String.valueOf(role.getFight())));
        updateStateTextView();
        sleepTextView.setText(StringConnect("精力：", role.getSleep() + "/1000"));
        //天赋
        for (int i = 0; i < role.getTalent().length; i++) {
            // One tw-wide tile per talent slot, coloured by the talent's quality level.
            TextView t = self.getAutoTextView(8, 12);
            showTalentsView.addView(t);
            self.setLw(t, tw, 0.06, 0.01, 0);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(self.qualityColor[role.getTalentLevel(i)]);
            t.setText(role.getTalentKey(i));
            // i is copied into an effectively final local so the lambdas below capture this slot's
            // index.
            int talentIndex = i;
            t.setOnClickListener(view -> {
                toastDialog toastDialog = new toastDialog(self, 0.6, 0.4);
                toastDialog.setTitle("天赋介绍");
                toastDialog.setMassage(role.getTalentInfo(talentIndex));
            });
            // The options come from Talent.splitTalent[level - 1], the same tier as the current
            // talent, excluding talents the role already has. A pick overwrites this slot and
            // recomputes attributes through getAttribute, so the talent level must be at least 1.
            if (setTalent)
                t.setOnLongClickListener(view -> {
                    ShowMenu menu = new ShowMenu(self);
                    menu.show();
                    menu.setDialogSizewithWidth(0.8, 1.2);
                    menu.title.setText("天赋选择");
                    PurItemList list = new PurItemList(self.getBaseContext(), self.Width * 0.15f, self.Width * 0.05f / 6f, 5, menu.window);
                    for (Integer talentId : Talent.splitTalent[role.getTalentLevel(talentIndex) - 1])
                        if (!role.hasTalent(talentId))
                            list.addChild(Resources.getTalentData(talentId).name, self.qualityColor[Resources.getTalentData(talentId).level], () -> {
                                menu.dialog.dismiss();
                                role.getTalent()[talentIndex] = Resources.getTalentData(talentId).id;
                                role.getAttribute(self);
                            });
                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver the click on release.
                    return false;
                });
            // In cheat mode every tier is offered. Because this is set second, it replaces the
            // setTalent handler when both apply.
            if (Resources.playerSave != null && Resources.playerSave.isCheat)
                t.setOnLongClickListener(view -> {
                    ShowMenu menu = new ShowMenu(self);
                    menu.show();
                    menu.setDialogSizewithWidth(0.8, 1.2);
                    menu.title.setText("天赋选择");
                    PurItemList list = new PurItemList(self.getBaseContext(), self.Width * 0.15f, self.Width * 0.05f / 6f, 5, menu.window);
                    for (ArrayList<Integer> group : Talent.splitTalent)
                        for (Integer talentId : group)
                            if (!role.hasTalent(talentId))
                                list.addChild(Resources.getTalentData(talentId).name, self.qualityColor[Resources.getTalentData(talentId).level], new Runnable() {
                                    @Override
                                    public void run() {
                                        menu.dialog.dismiss();
                                        role.getTalent()[talentIndex] = Resources.getTalentData(talentId).id;
                                        role.getAttribute(self);
                                    }
                                });
                    return false;
                });
        }
        //功法
        showRoutineView.removeAllViews();
        // One drawable instance is shared by the routine and equipment tiles.
        LayerDrawable drawable = Resources.getItemDrawable(self, 0.003);
        // One tile per routine slot. A null slot shows 空 and opens a picker, but only for team 0
        // roles.
        for (RoleRoutine routine : role.getRoutine()) {
            TextView t = self.getAutoTextView(10, 16);
            showRoutineView.addView(t);
            self.setLwithWidth(t, tw, tw, 0.01, 0.01);
            t.setGravity(Gravity.CENTER);
            t.setBackground(drawable);
            t.setOnTouchListener(new OnItemTouch());
            if (routine != null) {
                t.setTextColor(routine.getTextColor());
                t.setText(routine.getName());
                t.setOnClickListener(new RoutineUI(self, routine, role));
            } else {
                t.setTextColor(0xff616161);
                t.setText("空");
                if (role.getTeam() == 0)
                    t.setOnClickListener(new itemDialog(self, role, 1, null, false));
            }
        }
        spTextView.setText(role.getCostSpText());
        equipmentListView.removeAllViews();
        // Only filled equipment slots get tiles. After them comes a ➕ tile, but only while
        // getMaxSp exceeds getCostSp.
        for (saveItem equipment : role.getEquipment()) {
            if (equipment != null) {
                TextView t = self.getAutoTextView(10, 16);
                equipmentListView.addView(t);
                self.setLwithWidth(t, tw, tw, 0.01, 0.01);
                t.setGravity(Gravity.CENTER);
                t.setBackground(drawable);
                t.setTextColor(equipment.getTextColor());
                t.setText(equipment.getName());
                t.setOnTouchListener(new OnItemTouch());
                t.setOnClickListener(new ItemUI(self, role, equipment, true, true));
            }
        }
        if (role.getMaxSp() > role.getCostSp()) {
            TextView t = self.getAutoTextView(10, 16);
            equipmentListView.addView(t);
            self.setLwithWidth(t, tw, tw, 0.01, 0.01);
            t.setGravity(Gravity.CENTER);
            t.setBackground(drawable);
            t.setTextColor(self.getTextColor());
            t.setText("➕");
            t.setOnTouchListener(new OnItemTouch());
            // The picker here is opened with 0, unlike the 1 used for empty routine slots, and
            // again only for team 0 roles.
            if (role.getTeam() == 0)
                t.setOnClickListener(new itemDialog(self, role, 0, null, false));
        }
        //命运特技
        {
            // Effect text is built as HTML: the name with its open or closed tag in green or grey,
            // the level that opens it, and its description at the role's ability level, in the
            // same colour.
            int[] effectLevel = Resources.effectLevel;
            for (int i = 0; i < this.role.getEffect().length; i++) {
                String string, color;
                // Effect i opens once the role's level reaches effectLevel[i]. effectLevel needs
                // at least as many entries as the role has effects.
                if (this.role.getLevel() >= effectLevel[i]) {
                    string = "[已开启]";
                    color = "#00FF00";
                } else {
                    color = "#616161";
                    string = "[未开启]";
                }
                effectTextList.get(i).setText(Html.fromHtml("名称：" + Resources.getColor(Resources.getEffectData(this.role.getEffect()[i]).name
                        + string, color) + "<br>介绍：" + Resources.getLevelHtmlText(effectLevel[i]) + "开启," + Resources.getColor(Resources.getEffectData(this.role.getEffect()[i]).getInfo(role.getabilitylevel()), color), 0));
            }
        }
        maxHpTextview.setText(role.getMaxHpText());
        maxMpTextView.setText(role.getMaxMpText());
        attackTextView.setText(StringConnect("攻击：", String.valueOf(role.getAttack())));
        defenceTextView.setText(StringConnect("防御：", String.valueOf(role.getDefence())));
        criticalTextView.setText(StringConnect("暴击率：", role.getCritical() + "%"));
        deCriticalTextview.setText(StringConnect("暴击抗性：", role.getDeCritical() + "%"));
        dodgeTextView.setText(StringConnect("闪避率：", role.getDodge() + "%"));
        hit_rateTextView.setText(StringConnect("无视闪避：", role.getHit_rate() + "%"));
        // Critical damage is shown as a base of 150 plus the bonus, so a bonus of 20 reads 170%.
        // Final damage and both crafting speeds use a base of 100.
        crit_danmageText.setText(StringConnect("暴击伤害：", (role.getCrit_damage() + 150) + "%"));
        decCrit_danmageText.setText(StringConnect("暴伤减免：", role.getCrit_defence() + "%"));
        add_danmageText.setText(StringConnect("最终伤害：", (role.getAdd_damage() + 100) + "%"));
        dec_danmageText.setText(StringConnect("伤害减免：", role.getDec_damage() + "%"));
        make_dan_SpeedText.setText(StringConnect("炼丹效率：", (role.getMake_dan_speed() + 100) + "%"));
        make_qi_SpeedText.setText(StringConnect("炼器效率：", (role.getMake_equipment_speed() + 100) + "%"));
        make_dan_SuccessText.setText(StringConnect("额外丹成率：", role.getMake_dan_success() + "%"));
        make_qi_SuccessText.setText(StringConnect("额外器成率：", role.getMake_equipment_success() + "%"));
        make_dan_MoreText.setText(StringConnect("额外出丹：", role.getMake_dan_more() + "%"));
        // Level 0 leaves this row's text untouched. Higher levels index Resources.danLevels for
        // the rank name and colour.
        if (role.getMake_dan_level() > 0)
            make_dan_LevelText.setText(Html.fromHtml("炼丹等级："
                    + Resources.getColor(Resources.danLevels[role.getMake_dan_level()].name, Function.toColorString((int) Resources.danLevels[role.getMake_dan_level()].color))
                    + "(" + role.getMake_dan_exp() + "/" + role.getMake_dan_maxExp() + ")", 0));
        // Same rule for forging, using Resources.equipmentLevels.
        if (role.getMake_equipment_level() > 0)
            make_qi_LevelText.setText(Html.fromHtml("炼器等级："
                    + Resources.getColor(Resources.equipmentLevels[role.getMake_equipment_level()].name, Function.toColorString((int) Resources.equipmentLevels[role.getMake_equipment_level()].color))
                    + "(" + role.getMake_equipment_exp() + "/" + role.getMake_equipment_maxExp() + ")", 0));
        make_qi_MoreText.setText(StringConnect("极品率：", role.getMake_equipment_more() + "%"));

        moneyTextView.setText(Html.fromHtml("财富：" + Resources.getMoneyText(role.getMoney()), 0));
        shangTextView.setTextColor(Color.GREEN);
        shangTextView.setText("[赏赐]");
        // Rewarding opens the item picker with -1 and true, which are different arguments from the
        // slot pickers above.
        shangTextView.setOnClickListener(new itemDialog(self, role, -1, null, true));
        shiTextView.setTextColor(Color.GREEN);
        shiTextView.setText("[施舍]");
        shiTextView.setOnClickListener(view -> {
            ShowMenu menu = new ShowMenu(self);
            menu.show();
            menu.setDialogSizewithWidth(0.6);
            menu.title.setText("请选择施舍金钱数量");
            // The slider's maximum is the money of companies.get(1), capped at 50,000,000; the cap
            // keeps the long within int range before the cast.
            ItemSeekBarView itemSeekBarView = new ItemSeekBarView(self, (int) Math.min(Resources.playerSave.companies.get(1).money, 50000000L));
            ((mySeekBar) itemSeekBarView.getChildAt(1)).isMoney = true;
            menu.window.addView(itemSeekBarView);
            self.setLwithWidth(itemSeekBarView, 0.56, 0.08, 0.02, 0.02);
            LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
            menu.window.addView(linearLayout);
            TextView textView = self.getAutoTextView();
            linearLayout.addView(textView);
            self.setLwithWidth(textView, 0.2, 0.05, 0.01, 0.02);
            textView.setTextColor(self.getTextColor());
            textView.setText("确定");
            TextView textView1 = self.getAutoTextView();
            linearLayout.addView(textView1);
            self.setLwithWidth(textView1, 0.2, 0.05, 0.18, 0.02);
            textView.setOnTouchListener(new ButtonOnTouch(self));
            textView.setOnClickListener(view1 -> {
                menu.dialog.dismiss();
                // The player's money is deducted first, and the role is paid only when that
                // deduction reports success; otherwise 金钱不足 is shown.
                if (Resources.playerSave.addMoney(-itemSeekBarView.getNum(), self, 1)) {
                    role.addMoney(itemSeekBarView.getNum(), self);
                    Toast.makeText(self, "施舍完成", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(self, "金钱不足", Toast.LENGTH_SHORT).show();
            });
            textView1.setGravity(Gravity.END);
            textView1.setTextColor(self.getTextColor());
            textView1.setText("关闭");
            textView1.setOnTouchListener(new ButtonOnTouch(self));
            textView1.setOnClickListener(view1 -> {
                menu.dialog.dismiss();
            });
            // A small empty view added at the bottom of the menu window.
            textView1 = new TextView(self.getBaseContext());
            menu.window.addView(textView1);
            self.setLwithWidth(textView1, 0.01, 0.01, 0.01, 0.01);
        });
        // Rebinds the list to the role's current items and keeps the last filter, where updataType
        // -1 means all items.
        ItemListView.items = this.role.getItemList();
        if (ItemListView.updataType == -1)
            ItemListView.update();
        else
            ItemListView.update(ItemListView.updataType);
    }
}
