/*
 * Holds one player's saved game state and the operations that change it: companies with their
 * money and item stacks, cities with their market lists, roles, prestige and id counters. Item
 * changes go through addItem and costItem, which lock a company's item list, merge stackable items
 * by id and strength, and post a refresh of the activity's open item list to the UI thread. Money
 * changes go through addMoney or addNotMoney, which lock on mRoles and refuse any change that
 * would leave a balance below zero. Company index 1 is the only one whose money is shown on the
 * home page and counted for achievements.
 */
package com.peltalor.xianmenlu;

import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import java.util.ArrayList;

public class PlayerSave {
    /**
     * cd is the index into cities that getCity reads, so it must stay within the cities list.
     */
    int cd = 1,sort = 1;
    int level,time;
    boolean hasAge;
    int shopTime,roleTime,taskTime;
    int joinTime,turnTime,joinLevel,turnLevel;
    int teamUid,roleUid;
    int PrestigeCoin,prestige,updateRoleNum;
    String name;
    /**
     * PrestigeText has one more entry than Prestige has thresholds, so every result of
     * getPrestigeLevel, from 0 to 4, indexes it, and index 4 is the top level.
     */
    static String[] PrestigeText = {"默默无闻","初出茅庐","小有名气","家喻户晓","名动天下"};
    static int[] Prestige = {100,500,2500,12500};
    /**
     * Returns the index of the first threshold that prestige is still below. Example: prestige 600
     * is not below 100 or 500 but is below 2500, so the result is 2; at 12500 or more the result
     * is 4.
     */
    public int getPrestigeLevel(){
        for (int i = 0;i < Prestige.length;i++){
            if (prestige < Prestige[i]){
                return i;
            }
        }
        return Prestige.length;
    }
    /**
     * Maps level to a row of the turn table's itemList: 2 or less gives 0, 3 gives 1, and anything
     * higher gives 2.
     */
    public byte getTurnLevel(){
        if (level <= 2 ){
            return 0;
        }else if (level == 3){
            return 1;
        }else {
            return 2;
        }
    }
    public City getCity(){
        return cities.get(cd);
    }

    /**
     * index is expected to come from getPrestigeLevel. Below the top level it shows progress
     * against that level's threshold, e.g. prestige 600 at index 2 shows (600/2500); at index 4 it
     * shows the full-level tag. The colour comes from AbilityHtmlTextColor[index].
     */
    public Spanned getPrestigeText(int index){
        return Html.fromHtml(new StringBuilder().append("声望等级：").append(Resources.getColor(PrestigeText[index] + (index < Prestige.length ? "("+ prestige + "/" +Prestige[index] + ")" : "[已满级]"),Resources.AbilityHtmlTextColor[index])).toString(),Html.FROM_HTML_MODE_LEGACY);
    }


    /**
     * Post-increment hands out the current value and then advances it; both uid getters
     * synchronize on this object, so concurrent callers never receive the same id.
     */
    public synchronized int getRoleUid() {
        return roleUid++;
    }

    public synchronized int getTeamUid() {
        return teamUid++;
    }

    /**
     * Per-city state: two Hotel objects, the city's market lists and fifteen slots each for
     * crafting pills and equipment. The constructor copies id, level, name and company from a Map.
     */
    static class City{
        final Hotel hotel = new Hotel();
        final Hotel studies = new Hotel();
        /**
         * These int arrays are filled with the values of Hotel.cost[1..4] at construction, so
         * changing them later leaves Hotel.cost untouched.
         */
        final int[] price = {Hotel.cost[1],Hotel.cost[2],Hotel.cost[3],Hotel.cost[4]};
        final int[] studyPrice = {Hotel.cost[1],Hotel.cost[2],Hotel.cost[3],Hotel.cost[4]};
        final ArrayList<saleItem> gcItems = new ArrayList<>();
        final ArrayList<saleItem> saleItems = new ArrayList<>();
        final ArrayList<saleItem> buyItems = new ArrayList<>();
        final ArrayList<fromTeam> teamArrayList = new ArrayList<>();
        final saleLog buyLog = new saleLog();
        final MakeDan[] makeDans = new MakeDan[15],makeEquipments = new MakeDan[15];
        String name;
        int level;
        int id,companyId;
        City(Map map){
            id = map.id;
            level = map.level;
            name = map.key;
            companyId = map.company;
        }
    }

    /**
     * Picks 3 to 5 slots. For each slot a roll from 0 to 100 selects the first turn-table entry
     * whose probability it reaches, then a roll from 0 to 10000 selects the first drop of that
     * entry whose probability it reaches. A slot stays null when no entry or no drop matches its
     * roll.
     */
    public void replaceCoinItem(){
        coinItems = new saveItem[myArray.random.nextInt(3) + 3];
        for (int i = 0;i < coinItems.length;i++){
            int roll = myArray.random.nextInt(101);
            for (TurnTable.ItList entry :Resources.getTurnTable().itemList[this.getTurnLevel()]){
                if (roll >= entry.probability){
                    int dropRoll = myArray.random.nextInt(10001);
                    for (DropList d : Resources.dropLists[entry.id]){
                        if (dropRoll >= d.probability){
                            coinItems[i] = new saveItem(d.id,d.level,d.number);
                            break;
                        }
                    }
                  // Leaves after the first entry the roll reached, whether or not one of its drops
                  // matched.
                  break;
                }
            }

        }
    }
    saveItem[] coinItems;

    /**
     * Returns the first stack with this id in company com, at any strength. When none exists it
     * returns a fresh item with strength and count 0 that is not added to the list, so callers
     * never get null.
     */
    public saveItem getItemWithIndex(int id,int com){
        for (saveItem it : companies.get(com).items) {
            if (it.getId() == id){
                return it;
            }
        }
        return new saveItem(id,0,0);
    }

    /**
     * Counts the roles of company 1 whose level is at least the given level.
     */
    public int getMoreNum(int level){
        int count = 0;
        for (Role r:roles){
            if (r.getLevel() >= level && r.company == 1){
                count++;
            }
        }
        return count;
    }
    /**
     * True as soon as any role has a wifeRole set while its sex and wife fields are both 0.
     */
    boolean isSetWife(){
        for (Role r : roles){
            if (r.wifeRole != null && r.sex == 0 && r.wife == 0){
                return true;
            }
        }
        return false;
    }
    /**
     * money starts at 100. The items list also serves as the lock for every item operation on this
     * company.
     */
    static class Company{
        String name;
        int level;
        long money = 100;
        final ArrayList<saveItem> items = new ArrayList<>();
        LearnRoutine[][] learnRoutines = new LearnRoutine[4][24];
    }
    final ArrayList<saveItem> shopItem = new ArrayList<>();
    final ArrayList<City> cities = new ArrayList<>();
    final ArrayList<Company> companies = new ArrayList<>();
    final boolean[][] gc = new boolean[6][20];
    final saveItem[][] TurnDataList = new saveItem[3][15];
    final int[] lucks = new int[3];
    int luck;
    final int[] price = {Hotel.cost[1],Hotel.cost[2],Hotel.cost[3],Hotel.cost[4]};
    final int[] otherPrice = {Hotel.otherCost[1],Hotel.otherCost[2],Hotel.otherCost[3],Hotel.otherCost[4]};
    /**
     * Besides holding six roles, this array is the lock shared by addMoney and addNotMoney, so
     * money changes to every company happen one at a time.
     */
    final Role[] mRoles = new Role[6];
    final ArrayList<PostTask> postTasks = new ArrayList<>();
    int[][] learnLevels = {{0,3},{4,7},{8,11},{12,15}};
    boolean isCheat = false;
    /**
     * its is indexed by item id: each positive count is added at the given strength, and zero or
     * negative entries are skipped.
     */
    public void addItemWithList(int[] its,int strength,int com){
        for (int i = 0;i < its.length;i++){
            if (its[i] > 0){
                addItem(i,strength,its[i],Resources.self,com);
            }
        }
    }
    /**
     * Returns how many whole batches of number the first stack with this id holds, ignoring
     * strength. Example: 7 held and number 3 gives 2.
     */
    public int hasItem(int id,int number,int com){
        synchronized (companies.get(com).items){
            for (saveItem it : companies.get(com).items) {
                if (it.getId() == id){
                    return it.getNumber() / number;
                }
            }
        }

        return 0;
    }
    /**
     * Count of the first stack with this id at any strength, or 0 when there is none.
     */
    public int getItemNum(int id,int com){
        synchronized (companies.get(com).items) {
            for (saveItem it : companies.get(com).items) {
                if (it.getId() == id) {
                    return it.getNumber();
                }
            }
        }
        return 0;
    }
    /**
     * Each row of list is {id, units per batch}. The result is the smallest of the role's sleep
     * divided by sl and the batch count of every row. Example: sleep 50 and sl 10 give 5, and a
     * row needing 3 with 7 held gives 2, so the result is 2.
     */
    public int getMakeNum(Role role,int[][] list,int sl,int com){
        int l = role.getSleep() / sl;
        for (int[] a : list){
            l = Math.min(l,hasItem(a[0],a[1],com));
        }
        return l;
    }
    public int getMakeNum(int[][] list,int com){
        // 999 caps the result, so an empty list yields 999.
        int l = 999;
        for (int[] a : list){
            l = Math.min(l,hasItem(a[0],a[1],com));
        }
        return l;
    }
    /**
     * Takes each {id, count} row at strength 0 in order. On the first failure, the rows already
     * taken are added back in reverse order so the company ends up holding what it had before, and
     * false is returned.
     */
    public boolean costItemList(int[][] list,int com){
        for (int i = 0;i < list.length;i++){
            if (!costItem(list[i][0],0,Resources.self,false,list[i][1],com)){
                for (int l = i -1;l >= 0;l--){
                    addItem(list[l][0],0,list[l][1],Resources.self,com);
                }
                return false;
            }
        }
        return true;
    }
    /**
     * Same as the two-argument version, but with every row's count multiplied by number, e.g. row
     * {id, 2} with number 3 takes 6.
     */
    public boolean costItemList(int[][] list,int number,int com){
        for (int i = 0;i < list.length;i++){
            if (!costItem(list[i][0],0,Resources.self,false,list[i][1] * number,com)){
                for (int l = i -1;l >= 0;l--){
                    addItem(list[l][0],0,list[l][1] * number,Resources.self,com);
                }
                return false;
            }
        }
        return true;
    }
    /**
     * Works like addMoney but does not record gains for achievements. Example: money 100 and num
     * -150 fails because 100 is less than 150, while num -100 leaves exactly 0.
     */
    public boolean addNotMoney(long num,MainActivity mainActivity,int com){
        synchronized (mRoles){
            //如果操作结果会导致资金负，就操作失败
            if (companies.get(com).money >= -num){
                companies.get(com).money += num;
                // The lambda reads the balance when it runs on the UI thread, so it shows the
                // latest value rather than the one set here.
                if (HomePage.I != null && com == 1){
                    mainActivity.UIrun(() -> HomePage.I.moneyText.setText(Html.fromHtml("金钱：" + Resources.getLongMoneyText(companies.get(com).money),Html.FROM_HTML_MODE_LEGACY)));
                }
                return true;
            }else {
                return false;
            }
        }
    }
    /**
     * Positive amounts for company 1 are also passed to achievement.addMoney; refusals leave the
     * balance and the achievement counter unchanged.
     */
    public boolean addMoney(long num,MainActivity mainActivity,int com){
        synchronized (mRoles){
            //如果操作结果会导致资金负，就操作失败
            if (companies.get(com).money >= -num){
                companies.get(com).money += num;
                if (num > 0 && com == 1){
                    Resources.achievement.addMoney(num);
                }
                if (HomePage.I != null && com == 1){
                    mainActivity.UIrun(() -> HomePage.I.moneyText.setText(Html.fromHtml("金钱：" + Resources.getLongMoneyText(companies.get(com).money),Html.FROM_HTML_MODE_LEGACY)));
                }
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Items whose type is 0 never stack: each unit becomes its own saveItem with count 1. Other
     * types merge into the stack with the same id and strength, or start a new one. Each path
     * posts a refresh of maxItemList, calling plain update when updataType is -1.
     */
    public void addItem(int id,int strength,int number,MainActivity activity,int com){
        if (Resources.getItemData(id).type == 0) {
            for (int k = 0;k < number;k++){
                companies.get(com).items.add(new saveItem(id,strength,1));
            }
            if (activity != null && activity.maxItemList != null){
                // The list is captured in a local so the posted lambda refreshes the list that was
                // open at the time of the call.
                ItemList i = activity.maxItemList;
                activity.UIrun(() -> {
                    if (i.updataType == -1){
                        i.update();
                    }else {
                        i.update(i.updataType);
                    }
                });
            }
            return;
        }
        synchronized (companies.get(com).items){
            for (saveItem it : companies.get(com).items) {
                if (it.getId() == id && it.getStrength() == strength){
                    it.addNumber(number);
                    if (activity != null && activity.maxItemList != null){
                        ItemList i = activity.maxItemList;
                        activity.UIrun(() -> {
                            if (i.updataType == -1){
                                i.update();
                            }else {
                                i.update(i.updataType);
                            }
                        });
                    }
                    return;
                }
            }
            // Added under the same lock as the search, so two adds of a new item make one stack.
            companies.get(com).items.add(new saveItem(id,strength,number));
        }
        if (activity != null && activity.maxItemList != null){
            ItemList i = activity.maxItemList;
            activity.UIrun(() -> {
                if (i.updataType == -1){
                    i.update();
                }else {
                    i.update(i.updataType);
                }
            });
        }


    }
    /**
     * Type 0 items and unmatched items are stored as the given object itself; on a match only its
     * count is added, and the object is discarded. activity must not be null on the stacking path,
     * and the type 0 path posts no refresh.
     */
    public void addItem(saveItem it,MainActivity activity,int com){
        if (it.getType() == 0) {
            companies.get(com).items.add(it);
            return;
        }

        synchronized (companies.get(com).items){
            for (saveItem stack : companies.get(com).items) {
                if (stack.getId() == it.getId() && stack.getStrength() == it.getStrength()){
                    stack.addNumber(it.getNumber());
                    if (activity.maxItemList != null){
                        ItemList i = activity.maxItemList;
                        activity.UIrun(() -> {
                            if (i.updataType == -1){
                                i.update();
                            }else {
                                i.update(i.updataType);
                            }
                        });
                    }
                    return;
                }
            }
            companies.get(com).items.add(it);
        }
        if (activity.maxItemList != null){
            ItemList i = activity.maxItemList;
            activity.UIrun(() -> {
                if (i.updataType == -1){
                    i.update();
                }else {
                    i.update(i.updataType);
                }
            });
        }


    }
    /**
     * Checks role.isUse first, then takes one unit either from the role or from company com. The
     * item is added as equipment, under the role.a lock, only when that unit was taken, and the
     * return value reports whether it was.
     */
    public synchronized boolean equipMentWithRole(Role role,saveItem it,MainActivity activity,boolean fromRole,boolean isDialog,int com){
        if (!role.isUse(it,activity,isDialog)){
            return false;
        }
        // fromRole selects whether the item is taken from the role's own holdings or from the company
        // inventory.
        boolean can = fromRole ? role.costItem(it,activity,isDialog,1) : costItem(it,activity,isDialog,1,com);
        if (can){
            synchronized (role.a){
                role.addEquip(it,activity);
            }
            if (isDialog){
                Toast.makeText(activity,"装备成功",Toast.LENGTH_SHORT).show();
            }

        }
        return can;
    }
    /**
     * Scans the item's attribute rows whose first value is 37, with d[2] as the routine id. It
     * returns after the first row that isLearn accepts, whether or not isUse then allows learning;
     * a refused row shows a dialog and the scan goes on.
     */
    public synchronized void learnRoutine(Role role,saveItem it,MainActivity activity,boolean isDialog){
        for (double[] d : it.getAttribute()){
            if ((int) d[0] == 37){
                if (role.isLearn((int) d[2])){
                    if (role.isUse(it,activity,isDialog)){
                        role.LearnRoutine((int) d[2],activity);
                        if (isDialog){
                            toastDialog dialog = new toastDialog(activity,0.4,0.5);
                            dialog.setTitle("提示");
                            dialog.setMassage("学习成功");
                            dialog.show();
                        }
                    }
                    return;
                }else if (isDialog){
                    toastDialog dialog = new toastDialog(activity,0.4,0.5);
                    dialog.setTitle("提示");
                    dialog.setMassage("相同类型名字的功法不可重复学习");
                    dialog.show();
                }
            }
        }
    }
    /**
     * The cost starts at 2 of the given strength. Any shortfall is tripled and sought at the next lower
     * strength. Example: 1 held at strength s leaves 1, so 3 are needed at s-1. Returns {id, strength,
     * count} rows, or null if strength 0 still falls short.
     */
    public ArrayList<int[]> getFumoCostList(int id,int strength,int com){
        int n = 2;
        ArrayList<int[]> items = new ArrayList<>();
        for (int i = strength;i >= 0;i--){
            // The lock is taken anew for each strength, so the list may change between levels; the
            // result is only a plan, and nothing is removed here.
            synchronized (companies.get(com).items){
                for (saveItem it : companies.get(com).items) {
                    if (it.getId() == id && it.getStrength() == i){
                        // Only the first stack at this strength is used, because the break ends
                        // the scan of this level.
                        int less = Math.min(n,it.getNumber());
                        items.add(new int[]{id,i,less});
                        n-=less;
                        if (n == 0){
                            return items;
                        }
                        break;
                    }
                }
            }
            // The shortfall is tripled even when no stack exists at this level, e.g. nothing at
            // strength s means 6 are sought at s-1.
            n*=3;
        }
        return null;
    }
    /**
     * Looks for marID among this save's roles, then among the map save's role lists. If neither
     * holds it, the role with the highest getFight is chosen and its id is stored in marID. The
     * comparison is strict and starts from 0, so ties keep the earlier role, and null is returned
     * when no role has a positive fight.
     */
    Role getMarstRole(){
        synchronized (roles){
            for (Role role : roles) {
                if (role.id == marID){
                    return role;
                }
            }
            int fight = 0;
            Role strongest = null;
            for (ArrayList<Role> roleArrayList : Resources.getMapSave().roleLists) {
                if (roleArrayList != null){
                    for (Role roleDate : roleArrayList){
                        if (roleDate.id == marID){
                            return roleDate;
                        }
                    }
                }
            }
            for (Role role : roles) {
                if (role.getFight() > fight) {
                    fight = role.getFight();
                    strongest = role;
                }
            }
            if (strongest != null){
                marID = strongest.id;
            }
            return strongest;
        }
    }
    /**
     * Linear search by id under the roles lock; returns null when no role matches.
     */
    Role getRole(int id){
        synchronized (roles){
            for (Role role : roles) {
                if (role.id == id){
                    return role;
                }
            }
            return null;
        }
    }
    /**
     * When the stack's count equals number, the object is removed, and success depends on whether
     * it was in the list; otherwise the result of addNumber(-number) decides. itemDialog is
     * refreshed only when it shows this same list object. activity must not be null.
     */
    public boolean costItem(saveItem it,MainActivity activity, boolean isDialog, int number,int com){
        synchronized (companies.get(com).items){
            if (it.getNumber() == number ? companies.get(com).items.remove(it) : it.addNumber(-number)){
                if (activity.itemDialog != null && activity.itemDialog.itemList.items == companies.get(com).items){
                    activity.UIrun(() -> activity.itemDialog.itemList.update(activity.itemDialog.itemList.updataType));
                }
                if (activity.maxItemList != null){
                    ItemList i = activity.maxItemList;
                    activity.UIrun(() -> {
                        if (i.updataType == -1){
                            i.update();
                        }else {
                            i.update(i.updataType);
                        }
                    });
                }
                return true;
            }else {
                if (isDialog){
                    toastDialog dialog = new toastDialog(activity,0.4,0.5);
                    dialog.setTitle("提示");
                    dialog.setMassage("该物品不存在");
                    dialog.show();
                }

                return false;
            }
        }
    }
    /**
     * Only the first stack matching both id and strength is tried, under the same rules as the
     * other overload. When no stack matches, it returns false without showing a dialog.
     */
    public boolean costItem(int id,int strength, MainActivity activity, boolean isDialog, int number,int com){
        synchronized (companies.get(com).items){
            int index = 0;
            while (index < companies.get(com).items.size()){
                saveItem it = companies.get(com).items.get(index);
                if (it.getId() == id && it.getStrength() == strength){
                    if (it.getNumber() == number ? companies.get(com).items.remove(it) : it.addNumber(-number)){
                        if (activity.itemDialog != null && activity.itemDialog.itemList.items == companies.get(com).items){
                            activity.UIrun(() -> activity.itemDialog.itemList.update(activity.itemDialog.itemList.updataType));
                        }
                        if (activity.maxItemList != null){
                            ItemList i = activity.maxItemList;
                            activity.UIrun(() -> {
                                if (i.updataType == -1){
                                    i.update();
                                }else {
                                    i.update(i.updataType);
                                }
                            });
                        }
                        return true;
                    }else {
                        if (isDialog){
                            toastDialog dialog = new toastDialog(activity,0.4,0.5);
                            dialog.setTitle("提示");
                            dialog.setMassage("该物品不存在");
                            dialog.show();
                        }

                        return false;
                    }
                }
                index++;
            }
            return false;
        }
    }
    final ArrayList<Role> roles = new ArrayList<>();
    SaveTask[] saveTasks = new SaveTask[100];
    boolean[] typeSet = {true,true,true,true,true};
    /**
     * Id of the role that getMarstRole returns; getMarstRole rewrites it when the stored id is not
     * found.
     */
    int marID;

    PlayerSave(){
    }
}
