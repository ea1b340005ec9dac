/*
 * Builds the home screen of a loaded save inside R.id.main and opens each feature in a ShowMenu or
 * JavaDialog, reading and changing Resources.playerSave directly. update starts the background
 * loops once, then rebuilds the whole screen; it runs again after a city switch. Screens refreshed
 * from elsewhere register their views on the activity (RoleList, teamUI, maxItemList, gridLayout)
 * or on this object (taskLayout, moneyText, memberText, recruitText), and clear them when
 * dismissed. Loops over shared save lists hold that list's own lock.
 */
package com.peltalor.xianmenlu;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The home screen of a loaded save and the launchers of the game's screens. */
public class HomePage {
    public static boolean isRun;
    public static HomePage I;
    public static TaskThread taskThread;
    public static TaskThread findBagThread;
    public static BattleRunnable battleRunnable;
    static AIRunnable aiRunnable;
    /** Gang level names and member caps, by PlayerSave.level (0..5). */
    public static String[] text = {"不入流", "三流帮派", "二流帮派", "一流帮派", "顶尖帮派", "天下第一帮"};
    /**
     * The member cap for a level, so level 2 allows 100 members.
     */
    public static int[] max = {20, 40, 100, 200, 400, 800};
    public TextView moneyText;
    TextView memberText, recruitText;
    LinearLayout taskLayout;
    final MainActivity self;

    public HomePage(MainActivity self) {
        this.self = self;
    }

    /** Starts the game loop, the battle loop and both workers once per process; later calls re-point them at the current activity. */
    static synchronized void startLoops(MainActivity self) {
        // aiRunnable also serves as the started flag. The lock keeps two callers from starting two
        // sets of threads.
        if (aiRunnable != null) {
            aiRunnable.self = self;
            battleRunnable.self = self;
            return;
        }
        taskThread = new TaskThread("taskThread");
        findBagThread = new TaskThread("findBagThread");
        battleRunnable = new BattleRunnable(self);
        aiRunnable = new AIRunnable(self);
        Thread ai = new Thread(aiRunnable, "AIRunnable"), battle = new Thread(battleRunnable, "BattleRunnable");
        // Daemon threads don't keep the process alive.
        ai.setDaemon(true);
        battle.setDaemon(true);
        taskThread.start();
        findBagThread.start();
        battle.start();
        ai.start();
    }

    static int memberCount() {
        int n = 0;
        // Counts company 1 roles under the roles list's lock.
        synchronized (Resources.playerSave.roles) {
            for (Role r : Resources.playerSave.roles)
                if (r.company == 1) n++;
        }
        return n;
    }

    public void update() {
        PlayerSave ps = Resources.playerSave;
        // An out-of-range city index goes back to the first city before getCity is used.
        if (ps.cd >= ps.cities.size()) ps.cd = 0;
        I = this;
        startLoops(self);
        isRun = true;
        ConstraintLayout main = self.findViewById(R.id.main);
        // The whole main layout is dropped and rebuilt, so a second call refreshes every line.
        main.removeAllViews();
        FrameLayout frame = new FrameLayout(self.getBaseContext());
        main.addView(frame, new ConstraintLayout.LayoutParams(self.Width, self.Height));
        ScrollView sv = new ScrollView(self.getBaseContext());
        frame.addView(sv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout root = new LinearLayout(self.getBaseContext());
        root.setOrientation(LinearLayout.VERTICAL);
        sv.addView(root);
        TextView t = line(root, "帮派：" + ps.name, 0.96, 0.1, null);
        t.setGravity(Gravity.CENTER);
        t.setBackground(Resources.getTAGDrawable(self, 0.015, 0.004));
        line(root, Html.fromHtml("等级：" + Resources.getColor(text[ps.level], Resources.AbilityHtmlTextColor[ps.level]), 0), 0.96, 0.06, null);
        memberText = line(root, "", 0.96, 0.06, null);
        updateMembers();
        line(root, ps.getPrestigeText(ps.getPrestigeLevel()), 0.96, 0.06, null);
        line(root, Html.fromHtml("城市：" + ps.getCity().name + "&nbsp;" + Resources.getColor("[切换]", "#00FF00"), 0), 0.96, 0.06, v -> cities());
        // The money line shows the gang company at index 1.
        moneyText = line(root, Html.fromHtml("金钱：" + Resources.getLongMoneyText(ps.companies.get(1).money), 0), 0.96, 0.06, null);
        GridLayout grid = new GridLayout(self.getBaseContext());
        grid.setColumnCount(4);
        root.addView(grid);
        self.setLwithWidth(grid, 0.96, 0.02, 0.02);
        String[] names = {"成员", "招募", "探索", "仓库", "集市", "商店", "转盘", "帮派升级", "丹房", "器房", "客栈", "任务", "保存", "编辑器", "领取资金"};
        // Actions pair with names by index, so both arrays must stay in the same order.
        View.OnClickListener[] acts = {v -> members(), v -> recruits(), v -> explore(), v -> warehouse(), v -> market(),
                v -> new ShopDialog(self).show(), v -> turntable(), this::level, v -> rooms(true), v -> rooms(false),
                v -> hotel(), v -> tasks(), v -> new saveDialog(self).onClick(null), v -> editor(), v -> adMoney()};
        for (int i = 0; i < names.length; i++) {
            // The last entry, 领取资金, is left out while setAv is 0 or less.
            if (i == names.length - 1 && Resources.achievement.setAv <= 0) break;
            TextView b = self.getAutoTextView();
            grid.addView(b);
            self.setG(b, 0.22, 0.1, 0.015, 0.015);
            b.setBackground(self.getButtonDrawable());
            b.setTextColor(self.getTextColor());
            b.setGravity(Gravity.CENTER);
            b.setText(names[i]);
            b.setOnTouchListener(new ButtonOnTouch(self));
            View.OnClickListener action = acts[i];
            // An exception from any screen is caught and shown in a debug dialog.
            b.setOnClickListener(v -> {
                try {
                    action.onClick(v);
                } catch (Exception e) {
                    Resources.makeDebugDialog(e);
                }
            });
        }
    }

    /** The member count on the home page and in the open 招募 dialog. */
    void updateMembers() {
        // 15 members at level 1 show 15/40. Both labels are null-checked because either screen may
        // not be open.
        String n = memberCount() + "/" + max[Resources.playerSave.level];
        if (memberText != null)
            memberText.setText("人数：" + n);
        if (recruitText != null)
            recruitText.setText("成员：" + n);
    }

    // ---- small view helpers ----
    TextView line(LinearLayout p, CharSequence s, double w, double h, View.OnClickListener c) {
        TextView t = self.getAutoTextView();
        p.addView(t);
        self.setLwithWidth(t, w, h, 0.02, 0.01);
        t.setTextColor(self.getTextColor());
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setText(s);
        // Only clickable lines get touch feedback.
        if (c != null) {
            t.setOnTouchListener(new OnItemTouch());
            t.setOnClickListener(c);
        }
        return t;
    }

    TextView button(LinearLayout p, String s, double w, View.OnClickListener c) {
        TextView t = line(p, s, w, 0.06, c);
        t.setGravity(Gravity.CENTER);
        t.setBackground(Resources.getTAGDrawable(self, 0.015, 0.003));
        return t;
    }

    LinearLayout hbox(LinearLayout p) {
        LinearLayout l = new LinearLayout(self.getBaseContext());
        l.setBaselineAligned(false);
        p.addView(l);
        self.setLwithWidth(l, 0, 0.005);
        return l;
    }

    ShowMenu menu(String title, double w, double h) {
        ShowMenu m = new ShowMenu(self);
        m.show();
        m.title.setText(title);
        m.setDialogSizewithWidth(w, h);
        return m;
    }

    LinearLayout scroll(ShowMenu m, double w, double h) {
        ScrollView sv = new ScrollView(self.getBaseContext());
        m.window.addView(sv);
        self.setLwithWidth(sv, w, h, 0.01, 0.01);
        LinearLayout l = new LinearLayout(self.getBaseContext());
        l.setOrientation(LinearLayout.VERTICAL);
        sv.addView(l);
        return l;
    }

    void onDismiss(ShowMenu m, Runnable r) {
        // A dialog keeps one dismiss listener, so this one also resets isShow before running the
        // cleanup.
        m.dialog.setOnDismissListener(d -> {
            m.isShow = false;
            r.run();
        });
    }

    void toast(String s) {
        Toast.makeText(self, s, Toast.LENGTH_SHORT).show();
    }

    String roleText(Role r) {
        return r.name + "　" + Resources.getLevelData(r.getLevel()).key + "　" + r.getStateText();
    }

    /** Idle gang members in the current city. */
    ArrayList<Role> idle() {
        ArrayList<Role> l = new ArrayList<>();
        synchronized (Resources.playerSave.roles) {
            // Idle means in the gang, state 0 and in the current city cd.
            for (Role r : Resources.playerSave.roles)
                if (r.company == 1 && r.state == 0 && r.city == Resources.playerSave.cd) l.add(r);
        }
        return l;
    }

    void pickRole(String title, Consumer<Role> done) {
        ArrayList<Role> roles = idle();
        if (roles.isEmpty()) {
            toast("当前城市没有空闲成员");
            return;
        }
        ShowMenu m = menu(title, 0.7, 1.0);
        LinearLayout l = scroll(m, 0.66, 0.8);
        for (Role r : roles)
            button(l, roleText(r), 0.62, v -> {
                m.dialog.dismiss();
                done.accept(r);
            });
    }

    /** Rewarded ad like the Editor's: confirm, then request it while the allowance lasts. */
    void ad(int id, String message, BooleanSupplier allowed, Runnable after) {
        selectDialog d = Resources.makeSelectDialog(self, "提示", Html.fromHtml(message, 0));
        d.setOnClickWithButton(v -> {
            if (VerifyDevice.isSuccess) return;
            d.dialog.dismiss();
            // The allowance is checked when confirmed, not when the dialog opened, so a spent
            // allowance only shows a toast.
            if (!allowed.getAsBoolean()) {
                toast("广告已推送完毕");
                return;
            }
            // after mostly closes the calling menu before the ad loads.
            if (after != null) after.run();
            // The ids used in this class are 0 for funds, 4 for a recruit refresh, 5 for the
            // turntable, 6 for the editor and 7 for gifts.
            self.advID = id;
            AdSlot slot = new AdSlot.Builder().setCodeId("AD_CODE_ID_PLACEHOLDER").setOrientation(1).build();
            TTAdSdk.getAdManager().createAdNative(self).loadRewardVideoAd(slot, self.rewardVideoAdListener);
        });
    }

    // ---- city ----
    void cities() {
        ShowMenu m = menu("切换城市", 0.6, 0.8);
        LinearLayout l = scroll(m, 0.56, 0.6);
        for (int i = 0; i < Resources.playerSave.cities.size(); i++) {
            int k = i;
            PlayerSave.City c = Resources.playerSave.cities.get(i);
            button(l, c.name + (k == Resources.playerSave.cd ? "（当前）" : ""), 0.52, v -> {
                m.dialog.dismiss();
                // Switching sets cd and rebuilds the home page for the new city.
                Resources.playerSave.cd = k;
                update();
            });
        }
    }

    // ---- 成员 ----
    void members() {
        ShowMenu m = menu("成员", 0.8, 1.3);
        LinearLayout l = scroll(m, 0.78, 1.1);
        // The list is exposed as self.RoleList only while this dialog is open.
        self.RoleList = l;
        onDismiss(m, () -> self.RoleList = null);
        // Members are copied under the lock, and the views are built outside it.
        ArrayList<Role> list = new ArrayList<>();
        synchronized (Resources.playerSave.roles) {
            for (Role r : Resources.playerSave.roles)
                if (r.company == 1) list.add(r);
        }
        for (Role r : list)
            new RoleShowView(self, r, l, null);
    }

    // ---- 招募 ----
    void recruits() {
        PlayerSave ps = Resources.playerSave;
        ShowMenu m = menu("招募", 0.7, 1.1);
        line(m.window, "刷新时间：" + Resources.getTimeText(ps.joinTime), 0.66, 0.06, null);
        recruitText = line(m.window, "", 0.66, 0.06, null);
        updateMembers();
        LinearLayout l = scroll(m, 0.66, 0.6);
        boolean any = false;
        for (int i = 0; i < ps.mRoles.length; i++) {
            Role r = ps.mRoles[i];
            // A null slot is a candidate who was already recruited.
            if (r == null) continue;
            any = true;
            int k = i;
            TextView row = button(l, "", 0.62, null);
            row.setText(TextUtils.concat(r.name + "　" + Resources.getLevelData(r.getLevel()).key + "　", r.getAbilityText()));
            row.setOnTouchListener(new OnItemTouch());
            row.setOnClickListener(v -> recruit(k, r, row));
        }
        if (!any) line(l, "暂无可招募的人", 0.62, 0.06, null);
        // The refresh button appears only while HotelAv is above 0. It closes this menu when the
        // ad is requested.
        if (Resources.achievement.HotelAv > 0)
            button(m.window, "刷新招募（广告）", 0.4, v -> ad(4, "观看一次广告可立即刷新招募名单，是否继续？",
                () -> Resources.achievement.HotelAv > 0, () -> m.dialog.dismiss()));
    }

    void recruit(int index, Role r, View row) {
        JavaDialog jd = new JavaDialog(self);
        jd.show();
        jd.setDialogSizewithWidth(0.8, 1.4);
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(self.getDialogDrawable());
        ScrollView sv = new ScrollView(self.getBaseContext());
        sv.setVerticalScrollBarEnabled(false);
        layout.addView(sv);
        self.setLwithWidth(sv, 0.8, 1.25, 0, 0);
        RoleUI roleUI = new RoleUI(self, r, 0.8, jd.dialog);
        sv.addView(roleUI);
        // Attributes are computed before RoleUI displays them.
        r.getAttribute(self);
        roleUI.update();
        LinearLayout bottom = hbox(layout);
        button(bottom, "招募", 0.2, v -> {
            PlayerSave ps = Resources.playerSave;
            // With 40 members at level 1 the cap of 40 is reached and recruiting is refused.
            if (memberCount() >= max[ps.level]) {
                toast("成员已达上限，请提升帮派等级");
                return;
            }
            synchronized (ps.roles) {
                // The slot is checked again under the lock. If the candidate list changed while
                // the dialog was open, the shown role is gone and can't be recruited twice.
                if (ps.mRoles[index] != r) {
                    toast("该人已离开");
                    return;
                }
                ps.mRoles[index] = null;
                r.company = 1;
                r.city = ps.cd;
                ps.roles.add(r);
            }
            jd.dialog.dismiss();
            // The row is hidden instead of rebuilding the list.
            row.setVisibility(View.GONE);
            updateMembers();
            toast("招募成功");
        });
        button(bottom, "关闭", 0.2, v -> jd.dialog.dismiss());
        jd.dialog.setContentView(layout);
        // On close, isShow and self.roleUI are both reset.
        jd.dialog.setOnDismissListener(d -> {
            jd.isShow = false;
            self.roleUI = null;
        });
    }

    // ---- 探索 ----
    void explore() {
        ShowMenu m = menu("探索", 1.0, 1.4);
        LinearLayout bar = hbox(m.window);
        button(bar, "创建队伍", 0.3, v -> createTeam());
        button(bar, "加入队伍", 0.3, v -> joinTeam());
        ScrollView sv = new ScrollView(self.getBaseContext());
        m.window.addView(sv);
        self.setLwithWidth(sv, 0.98, 1.15, 0.01, 0.01);
        FrameLayout frame = new FrameLayout(self.getBaseContext());
        sv.addView(frame);
        // TeamUI queues its row building on taskThread; holding the worker's lock keeps that work
        // waiting until self.teamUI is set.
        synchronized (taskThread) {
            self.teamUI = new TeamUI(self, 0.96, frame);
        }
        onDismiss(m, () -> self.teamUI = null);
    }

    int[] exploreIds() {
        int[] ids = Resources.getMapExplore(Resources.playerSave.cd);
        // A city with no explore list falls back to every map in the data.
        if (ids == null || ids.length == 0) {
            explore[] all = Resources.getExploreJson();
            ids = new int[all.length];
            for (int i = 0; i < all.length; i++) ids[i] = all[i].id;
        }
        return ids;
    }

    void createTeam() {
        ShowMenu m = menu("选择地图", 0.8, 1.1);
        LinearLayout l = scroll(m, 0.76, 0.9);
        for (int id : exploreIds()) {
            explore e = Resources.getExploreData(id);
            if (e == null) continue;
            TextView row = button(l, "", 0.72, v -> pickRole("选择成员", r -> {
                // The role's level must lie within the map's range, inclusive.
                if (r.getLevel() < e.levelMin || r.getLevel() > e.levelMax) {
                    toast("该成员等级不符合要求");
                    return;
                }
                // The role may have become busy since the list was built.
                if (r.state != 0) {
                    toast("该成员正忙");
                    return;
                }
                m.dialog.dismiss();
                fromTeam team = new fromTeam(r, e.id, self);
                // The team goes under the lock of its own city's list, chosen by team.city.
                ArrayList<fromTeam> teams = Resources.playerSave.cities.get(team.city).teamArrayList;
                synchronized (teams) {
                    teams.add(team);
                }
                toast("队伍创建成功");
            }));
            row.setText(Html.fromHtml(e.name + "　" + Resources.getLevelHtmlText(e.levelMin) + "~" + Resources.getLevelHtmlText(e.levelMax) + "　人数：" + e.roleNumber, 0));
        }
    }

    void joinTeam() {
        ArrayList<fromTeam> teams = new ArrayList<>();
        ArrayList<fromTeam> all = Resources.playerSave.getCity().teamArrayList;
        synchronized (all) {
            // Only teams still forming, outside tasks and with free places are offered.
            for (fromTeam t : all)
                if (t != null && t.state == fromTeam.state_make_team && !t.inTask && t.roleList.size() < t.getNumber()) teams.add(t);
        }
        if (teams.isEmpty()) {
            toast("没有正在组队的队伍");
            return;
        }
        ShowMenu m = menu("加入队伍", 0.8, 1.1);
        LinearLayout l = scroll(m, 0.76, 0.9);
        for (fromTeam t : teams)
            button(l, t.getName() + "　" + t.roleList.size() + "/" + t.getNumber(), 0.72, v -> pickRole("选择成员", r -> {
                // isJoin checks the level; join can still refuse for other reasons.
                if (!t.isJoin(r)) {
                    toast("该成员等级不符合要求");
                    return;
                }
                if (!t.join(r, self)) {
                    toast("无法加入该队伍");
                    return;
                }
                m.dialog.dismiss();
                TeamUI ui = self.teamUI;
                // Rows of the open explore view that show this team are refreshed in place.
                if (ui != null)
                    for (int i = 0; i < ui.getChildCount(); i++)
                        if (ui.getChild(i).TeamData == t) ui.getChild(i).update();
                toast("加入成功");
            }));
    }

    // ---- 仓库 ----
    void warehouse() {
        ShowMenu m = menu("仓库", 0.8, 1.3);
        ItemList list = new ItemList(self, Resources.playerSave.companies.get(1).items, null, 5);
        String[] labels = {"全部", "装备", "功法", "丹药", "附魔", "材料", "其他"};
        // 全部 shows everything; other labels map to type i − 1, so 功法 at index 2 filters type 1.
        myRadioGroup g = new myRadioGroup(self, labels, s -> {
            for (int i = 0; i < labels.length; i++)
                if (labels[i].equals(s)) {
                    if (i == 0) list.update();
                    else list.update(i - 1);
                }
        });
        m.window.addView(g);
        self.setLwithWidth(g, 0.76, 0.065, 0.02, 0.01);
        ScrollView sc = new ScrollView(self.getBaseContext());
        m.window.addView(sc);
        self.setLwithWidth(sc, 0.76, 1.05, 0.02, 0.01);
        list.Width = self.getWidth(0.76);
        list.OnCreate();
        sc.addView(list);
        list.onChildSizeChanged();
        // Exposed as self.maxItemList only while the menu is open.
        self.maxItemList = list;
        onDismiss(m, () -> self.maxItemList = null);
    }

    // ---- 集市 ----
    void market() {
        ShowMenu m = menu("集市", 1.0, 1.4);
        // A one-element array lets the lambdas change the mode.
        boolean[] buy = {false};
        cGridLayout grid = new cGridLayout(self.getBaseContext());
        grid.setColumnCount(3);
        myRadioGroup g = new myRadioGroup(self, new String[]{"出售", "求购"}, s -> {
            buy[0] = s.equals("求购");
            fillMarket(grid, buy[0]);
        });
        m.window.addView(g);
        self.setLwithWidth(g, 0.6, 0.065, 0.02, 0.01);
        LinearLayout bar = hbox(m.window);
        button(bar, "一键出售", 0.22, v -> new FastSaleDialog(self).onClick(v));
        button(bar, "回收设置", 0.22, v -> recycle());
        button(bar, "发布求购", 0.22, v -> {
            if (buy[0]) postRequest();
            else toast("请先切换到求购");
        });
        button(bar, "刷新", 0.16, v -> fillMarket(grid, buy[0]));
        ScrollView sv = new ScrollView(self.getBaseContext());
        m.window.addView(sv);
        self.setLwithWidth(sv, 0.98, 1.1, 0.01, 0.01);
        sv.addView(grid);
        self.gridLayout = grid;
        onDismiss(m, () -> self.gridLayout = null);
        // Selecting the first tab fills the grid once on open.
        g.getChildAt(0).callOnClick();
    }

    void fillMarket(cGridLayout grid, boolean buy) {
        grid.removeAllViews();
        PlayerSave.City c = Resources.playerSave.getCity();
        if (buy) {
            synchronized (c.buyItems) {
                // Request tiles open QiuGouUI. Sale and recycle tiles open BuyItemUI, which makes
                // tile mark them as sales.
                for (saleItem s : c.buyItems) tile(grid, s, new QiuGouUI(self, null, s.item, true));
            }
        } else {
            synchronized (c.saleItems) {
                for (saleItem s : c.saleItems) tile(grid, s, new BuyItemUI(self, null, s));
            }
            synchronized (c.gcItems) {
                for (saleItem s : c.gcItems) tile(grid, s, new BuyItemUI(self, null, s));
            }
        }
    }

    void tile(cGridLayout grid, saleItem s, View.OnClickListener c) {
        // Tiles are squares 30% of the screen width, so 324 px on a 1080 px screen.
        int w = (int) (self.Width * 0.3), margin = (int) (self.Width * 0.015);
        BuyItemView v = new BuyItemView(self.getBaseContext(), s, self.getDialogDrawable());
        v.sale = c instanceof BuyItemUI;
        grid.addView(v);
        GridLayout.LayoutParams p = (GridLayout.LayoutParams) v.getLayoutParams();
        p.width = w;
        p.height = w;
        p.leftMargin = margin;
        p.topMargin = margin;
        v.setLayoutParams(p);
        v.setOnTouchListener(new OnItemTouch());
        v.setOnClickListener(c);
    }

    /** PlayerSave.gc switches: a recycled listing of a switched-on type and quality is bought in when it expires. */
    void recycle() {
        ShowMenu m = menu("回收设置", 0.8, 1.2);
        line(m.window, "*开启后，到期的回收物品将由帮派按回收价收购", 0.78, 0.08, null);
        // Only qualities that are both named and stored are shown. gc is indexed by type, then
        // quality.
        int q = Math.min(Resources.itemQualityText.length, Resources.playerSave.gc[0].length);
        for (int x = 0; x < ItemUI.typeText.length; x++) {
            m.getBarTextView(ItemUI.typeText[x], 0.2, 0.06, 0.02, 0.01);
            GridLayout layout = new GridLayout(self.getBaseContext());
            layout.setColumnCount(4);
            m.window.addView(layout);
            for (int y = 0; y < q; y++) {
                GCTextView gc = new GCTextView(self.getBaseContext(), Resources.itemQualityText[y]);
                layout.addView(gc);
                self.setG(gc, 0.19, 0.05, 0.009, 0.01);
                int fx = x, fy = y;
                gc.setCheck(Resources.playerSave.gc[x][y]);
                gc.setOnClickListener(v -> {
                    // The tick flips first, then the save copies its new state.
                    gc.setCheck(!gc.isCheck);
                    Resources.playerSave.gc[fx][fy] = gc.isCheck;
                });
            }
        }
        m.getTextViewDemo(0.01, 0.02);
    }

    /** Any item of the data can be asked for; QiuGouUI (inGrid false) posts it into self.gridLayout. */
    void postRequest() {
        ShowMenu m = menu("发布求购", 0.7, 1.1);
        LinearLayout l = scroll(m, 0.66, 0.9);
        for (Item it : Resources.getItemJson()) {
            // Each row's listener posts a request for a fresh saveItem of that id.
            TextView row = button(l, it.name + "　" + ItemUI.typeText[it.type], 0.62, new QiuGouUI(self, null, new saveItem(it.id), false));
            row.setTextColor(Resources.getItemTextColor(it.quality));
        }
    }

    // ---- 转盘 ----
    void turntable() {
        PlayerSave ps = Resources.playerSave;
        // The turn level picks the cost, the item pool and the ad allowance.
        int row = ps.getTurnLevel();
        int cost = Resources.getTurnTable().cost[row];
        ShowMenu m = menu("转盘", 0.8, 1.3);
        line(m.window, "刷新时间：" + Resources.getTimeText(ps.turnTime), 0.76, 0.06, null);
        Item costItem = Resources.getItemData(cost);
        line(m.window, Html.fromHtml("兑换需求：" + Resources.getColor(costItem.name, Resources.getQualityTextColor(costItem.quality)) + "　持有：" + ps.getItemNum(cost, 1), 0), 0.76, 0.06, null);
        GridLayout grid = new GridLayout(self.getBaseContext());
        grid.setColumnCount(3);
        m.window.addView(grid);
        self.setLwithWidth(grid, 0.76, 0.02, 0.01);
        ArrayList<saveItem> items = new ArrayList<>();
        for (saveItem it : ps.TurnDataList[row]) {
            if (it == null) continue;
            items.add(it);
            TextView t = self.getAutoTextView();
            grid.addView(t);
            self.setG(t, 0.23, 0.08, 0.01, 0.01);
            t.setBackground(Resources.getTAGDrawable(self, 0.015, 0.003));
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Resources.getItemTextColor(it.getQuality()));
            t.setText(it.getName() + "*" + it.getNumber());
            t.setOnTouchListener(new OnItemTouch());
            t.setOnClickListener(new TurnItemUI(self, null, it, cost));
        }
        if (items.isEmpty()) line(m.window, "暂无物品", 0.76, 0.06, null);
        // turnOn allows one spin and is cleared when used. Without it, the button requests an ad
        // while that level's allowance lasts.
        if (Resources.turnOn || Resources.achievement.advTurns[ps.getTurnLevel()] > 0)
            button(m.window, Resources.turnOn ? "转动转盘" : "转动转盘（广告）", 0.3, v -> {
            if (Resources.turnOn) {
                Resources.turnOn = false;
                m.dialog.dismiss();
                if (items.isEmpty()) return;
                // One pool entry is picked uniformly at random and added to the gang; the pool
                // itself is not changed.
                saveItem it = items.get(myArray.random.nextInt(items.size()));
                ps.addItem(it.getId(), it.getStrength(), it.getNumber(), self, 1);
                toast("获得：" + it.getName() + "*" + it.getNumber());
            } else
                ad(5, "观看一次广告可转动一次转盘，是否继续？", () -> Resources.achievement.advTurns[ps.getTurnLevel()] > 0, () -> m.dialog.dismiss());
        });
        m.getBarTextView("馈赠", 0.2, 0.06, 0.02, 0.01);
        if (ps.coinItems != null)
            for (saveItem it : ps.coinItems)
                if (it != null) {
                    TextView t = button(m.window, it.getName() + "*" + it.getNumber(), 0.5, new ItemUI(self, null, it));
                    t.setTextColor(Resources.getItemTextColor(it.getQuality()));
                }
        // Gifts are claimed by ad while give is above 0 and there is a gift list.
        if (Resources.achievement.give > 0)
            button(m.window, "领取馈赠（广告）", 0.4, v -> ad(7, "观看一次广告可领取全部馈赠物品，是否继续？",
                () -> Resources.achievement.give > 0 && ps.coinItems != null, () -> m.dialog.dismiss()));
        m.getTextViewDemo(0.01, 0.02);
    }

    // ---- 帮派升级 ----
    void level(View v) {
        // Level 5 is the last entry of text and max.
        if (Resources.playerSave.level >= 5) toast("帮派已达最高等级");
        else new LevelDialog(self).onClick(v);
    }

    // ---- 丹房 / 器房 ----
    void rooms(boolean dan) {
        ShowMenu m = menu(dan ? "丹房" : "器房", 0.8, 1.2);
        LinearLayout l = scroll(m, 0.78, 1.0);
        PlayerSave.City c = Resources.playerSave.getCity();
        MakeDan[] rooms = dan ? c.makeDans : c.makeEquipments;
        int[] ids;
        // keys is indexed by group id and names room i.
        String[] keys = new String[rooms.length];
        if (dan) {
            danGroup[] gs = Resources.getDanGroupJson();
            ids = new int[gs.length];
            for (int i = 0; i < gs.length; i++) {
                ids[i] = gs[i].id;
                keys[gs[i].id] = gs[i].key;
            }
        } else {
            equipmentGroup[] gs = Resources.getEquipmentGroupJson();
            ids = new int[gs.length];
            for (int i = 0; i < gs.length; i++) {
                ids[i] = gs[i].id;
                keys[gs[i].id] = gs[i].key;
            }
        }
        boolean any = false;
        for (int i = 0; i < rooms.length; i++) {
            MakeDan r = rooms[i];
            if (r == null || r.max <= 0) continue;
            any = true;
            int no = i;
            LinearLayout h = hbox(l);
            line(h, (keys[i] == null ? "房间" + i : keys[i]) + "　使用：" + r.min + "/" + r.max, 0.4, 0.06, null);
            button(h, "升级", 0.14, v -> {
                // The upgrade targets are the indexes of every group whose id differs from this
                // room's number, so ids {0, 1, 2} with room 1 give {0, 2}.
                int n = 0;
                for (int id : ids) if (id != no) n++;
                if (n == 0) {
                    toast("没有可升级的类型");
                    return;
                }
                int[] targets = new int[n];
                n = 0;
                for (int k = 0; k < ids.length; k++) if (ids[k] != no) targets[n++] = k;
                m.dialog.dismiss();
                if (dan) new CostSelectDialog(self).onCreateDan(targets, no, null);
                else new CostSelectDialog(self).onCreateEquipment(targets, no, null);
            });
            button(h, "派遣", 0.14, v -> pickRole("派遣成员", role -> {
                // A false result leaves the role and the menu as they are.
                if (dan ? role.startMakeDan(no, self) : role.startMakeEquipment(no, self)) {
                    m.dialog.dismiss();
                    toast("派遣成功");
                } else toast("派遣失败：房间已满或材料不足");
            }));
        }
        if (!any) line(l, "暂无房间", 0.6, 0.06, null);
    }

    // ---- 客栈 ----
    void hotel() {
        ShowMenu m = menu("客栈", 0.8, 1.2);
        LinearLayout l = scroll(m, 0.78, 1.0);
        PlayerSave.City c = Resources.playerSave.getCity();
        houses(m, l, "客房", c.hotel, Hotel.name, c.price);
        houses(m, l, "闭关室", c.studies, Hotel.studyName, c.studyPrice);
    }

    void houses(ShowMenu m, LinearLayout l, String title, Hotel hotel, String[] names, int[] price) {
        line(l, title, 0.3, 0.06, null).setGravity(Gravity.CENTER);
        for (int i = 0; i < hotel.houses.length; i++) {
            Hotel.House h = hotel.houses[i];
            // House i uses names[i + 1], capped at the last name. With 3 names, house 0 uses
            // names[1] and every later house uses names[2]. The cost tier is capped the same way.
            String name = names[Math.min(i + 1, names.length - 1)];
            int tier = Math.min(i, Hotel.costMoney.length - 1);
            LinearLayout box = hbox(l);
            line(box, Html.fromHtml(name + "　" + h.min + "/" + h.max + "　价格：" + Resources.getMoneyText(price[Math.min(i, price.length - 1)]), 0), 0.56, 0.06, null);
            button(box, "扩建", 0.14, v -> {
                CostItemDialog d = new CostItemDialog(self);
                d.onCreate(Hotel.costItem[tier], Hotel.costMoney[tier], "扩建" + name + "：房间数" + h.max + "->" + (h.max + 1));
                d.t1.setOnClickListener(v1 -> {
                    // Money is taken first. If the items can't be paid, addNotMoney is called with
                    // the same amount before the toast.
                    if (!Resources.playerSave.addMoney(-Hotel.costMoney[tier], self, 1)) {
                        toast("金钱不足");
                        return;
                    }
                    if (!Resources.playerSave.costItemList(Hotel.costItem[tier], 1)) {
                        Resources.playerSave.addNotMoney(Hotel.costMoney[tier], self, 1);
                        toast("物品数量不足");
                        return;
                    }
                    h.OnCreate();
                    d.dialog.dismiss();
                    m.dialog.dismiss();
                    toast("扩建成功");
                });
            });
        }
    }

    // ---- 任务 ----
    void tasks() {
        ShowMenu m = menu("任务", 0.8, 1.2);
        line(m.window, "刷新时间：" + Resources.getTimeText(Resources.playerSave.taskTime), 0.76, 0.06, null);
        taskLayout = scroll(m, 0.78, 1.0);
        onDismiss(m, () -> taskLayout = null);
        updateTask();
    }

    public void updateTask() {
        LinearLayout l = taskLayout;
        // Does nothing while the task menu is closed, so it can be called at any time.
        if (l == null) return;
        l.removeAllViews();
        Task[] ts = Resources.getTaskJson();
        boolean any = false;
        for (SaveTask st : Resources.playerSave.saveTasks) {
            // Slots beyond the task data are skipped.
            if (st == null || st.id >= ts.length) continue;
            any = true;
            Task t = ts[st.id];
            explore e = Resources.getExploreData(t.explore);
            StringBuilder s = new StringBuilder(t.name).append(st.isStart ? Resources.getColor("[进行中]", "#FF0000") : Resources.getColor("[接取]", "#00FF00"))
                    .append("<br>地图：").append(e == null ? "" : e.name).append("　奖励：").append(Resources.getMoneyText(t.money));
            if (t.exp > 0) s.append("　经验").append(t.exp);
            if (t.prestige > 0) s.append("　声望").append(t.prestige);
            if (t.items != null)
                for (int[] it : t.items) s.append("　").append(Resources.getItemData(it[0]).name).append("*").append(it[1]);
            TextView row = button(l, "", 0.74, v -> {
                // A slot replaced since the list was drawn is reported as no longer valid.
                if (st.isStart) toast("任务进行中");
                else if (Resources.playerSave.saveTasks[st.id] != st) toast("任务已失效");
                else acceptTask(st, e);
            });
            self.setLwithWidth(row, 0.74, 0.12, 0.02, 0.01);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setText(Html.fromHtml(s.toString(), 0));
        }
        if (!any) line(l, "暂无任务", 0.6, 0.06, null);
    }

    /** Choose up to roleNumber idle members, then the task's battle starts at once (fromTeam's task constructor). */
    void acceptTask(SaveTask st, explore e) {
        ArrayList<Role> roles = idle();
        if (roles.isEmpty()) {
            toast("当前城市没有空闲成员");
            return;
        }
        ArrayList<Role> chosen = new ArrayList<>();
        ShowMenu m = menu("选择出战成员（最多" + e.roleNumber + "人）", 0.7, 1.1);
        LinearLayout l = scroll(m, 0.66, 0.8);
        for (Role r : roles) {
            TextView row = button(l, roleText(r), 0.62, null);
            row.setOnTouchListener(new OnItemTouch());
            row.setOnClickListener(v -> {
                // A tap toggles the role. Removing restores the colour, and adding is refused once
                // roleNumber are chosen.
                if (chosen.remove(r)) row.setTextColor(self.getTextColor());
                else if (chosen.size() < e.roleNumber) {
                    chosen.add(r);
                    row.setTextColor(Color.GREEN);
                } else toast("人数已满");
            });
        }
        button(m.window, "出发", 0.2, v -> {
            if (chosen.isEmpty()) {
                toast("请选择成员");
                return;
            }
            // Checked again at departure, since the task may have started or been replaced while
            // choosing.
            if (st.isStart || Resources.playerSave.saveTasks[st.id] != st) {
                m.dialog.dismiss();
                return;
            }
            ArrayList<fromTeam.RoleInTeam> adds = new ArrayList<>();
            for (Role r : chosen) {
                // If any chosen role is busy by now, the whole departure is called off and the
                // menu stays open.
                if (r.state != 0) {
                    toast("该成员正忙");
                    return;
                }
            }
            for (Role r : chosen)
                adds.add(new fromTeam.RoleInTeam(r));
            m.dialog.dismiss();
            // The task constructor is used, and the team's city is set to the current one.
            fromTeam team = new fromTeam(e, adds, st.id);
            team.city = Resources.playerSave.cd;
            st.team = team;
            // Marking the task started makes its row show 进行中 and refuse a second accept.
            st.isStart = true;
            ArrayList<fromTeam> teams = Resources.playerSave.getCity().teamArrayList;
            synchronized (teams) {
                teams.add(team);
            }
            updateTask();
            toast("任务开始");
        });
    }

    // ---- 编辑器 / 领取资金 ----
    void editor() {
        // The editor opens directly for a cheat save or once it has been unlocked.
        if (Resources.playerSave.isCheat || Resources.achievement.editorAdv)
            new Editor().Show();
        else
            ad(6, "观看一次广告可开启内置编辑器，是否继续？<br>*注：开启内置编辑器将无法获得任何成就", () -> Resources.achievement.HotelAv > 0, null);
    }

    void adMoney() {
        // The offer is (ads watched + 1) × 10000, capped at 2000000, so after 4 ads it is 50000.
        ad(0, "观看一次广告可获得" + Resources.getMoneyText(Math.min((Resources.achievement.getAdvTime() + 1) * 10000L, 2000000L)) + "，是否继续？",
                () -> Resources.achievement.setAv > 0, null);
    }
}
