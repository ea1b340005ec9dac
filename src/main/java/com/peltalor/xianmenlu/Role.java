/*
 * Each tick the game loop calls DoingSomeThing, which runs the current activity stored in state.
 * Idle roles make their own choices through the AI flags: using pills, equipping, learning,
 * crafting, joining teams or studying. setState always releases the old room or workshop through
 * leave before takeRoom claims a new one, so the city's occupancy counters stay balanced. Crafting
 * reserves a workshop, pays materials, stores a MakeDanData countdown and ends in finishMake.
 * Market methods move items and money between roles, cities and the save. The bag list is guarded
 * by synchronized(items), and transient links are rebuilt after loading through getWife,
 * getChildren, onCreateBuff and OnCreateSkillBox.
 */
package com.peltalor.xianmenlu;

import android.text.Html;

import java.util.ArrayList;
import java.util.Random;

/**
 * A person of the world: the gang's members, recruits, map roles and generated battle roles.
 * Attributes live in b[] by the attribute codes of the data (0 生命 … 18 极品率, 24 修炼速度) and are
 * rebuilt by getAttribute from level, aptitude, talents, routines, equipment, effects and pills.
 */
public class Role {
    /**
     * Indexed by state. Slot 5 has no name, so getStateText shows its fallback for it.
     */
    static final String[] STATE = {"空闲中", "组队中", "战斗中", "炼丹中", "炼器中", null, "帮战中", "休息中", "闭关中"};
    static final int ROUTINES = 6, PARTS = 4;
    /**
     * Hid is the room held in state 7 or 8 (-1 for none), and wife is the spouse's id (-1 for
     * none). useDan must be 0 before another exp pill can be taken.
     */
    int id, state, Hid = -1, city, useDan, tAI, gAI, company, sex, wife = -1, type;
    /**
     * AI switches: mAI trading, BAI teams, zAI equipping, lAI learning from books, dAI pill
     * making, qAI gear making, XAI studying.
     */
    boolean mAI, BAI, zAI, lAI, dAI, qAI, XAI, look;
    String name;
    int[] a = new int[6];//aptitude 0..100: 根骨 悟性 身法 体魄 神识 机缘
    int[] ed = new int[20];//lasting pill bonuses by attribute code
    int[] sb = new int[5];//skill box of the last battle setup
    int[] b = new int[50];//attributes by code
    /**
     * Transient fields are not saved. After a load they are rebuilt by getWife, getChildren,
     * onCreateBuff and OnCreateSkillBox.
     */
    transient Role wifeRole;
    transient battleBuff[] buff = new battleBuff[20];
    transient ArrayList<Object> useList = new ArrayList<>(), buffs = new ArrayList<>();
    transient ArrayList<Role> childRoles = new ArrayList<>();
    MakeDanData makeDanData, makeEquipment;
    /**
     * sleep (精力) is kept between 0 and 1000 by addSleep.
     */
    int level, exp, fail, sleep = 1000, hp, mp, danLevel, danExp, equipmentLevel, equipmentExp;
    long money;
    int[] talent = new int[0], effect = new int[0], children = new int[0];
    RoleRoutine[] routine = new RoleRoutine[ROUTINES];
    saveItem[] equipment = new saveItem[PARTS];
    ArrayList<saveItem> items = new ArrayList<>();
    /**
     * Idle ticks left before the next AI decision.
     */
    transient int aiWait;

    /** kind 0: recruit (hotel list, ad reward, editor); 1: the gang leader of a new save. */
    public Role(int kind, MainActivity self) {
        id = newId();
        OnCreate(kind, self);
        // Recruits and the editor's roles are made for the player's gang (company 1, city 1).
        if (kind == 0) {
            company = 1;
            city = 1;
        }
    }

    /** A role of the given level: map roles of a new save and roles made for a battle. */
    public Role(MainActivity self, int level) {
        id = newId();
        Random r = myArray.random;
        OnCreate(2, self);
        // The level is clamped to the loaded levels before the level data is read.
        this.level = Math.max(0, Math.min(level, Resources.maxLevel()));
        Level l = Resources.getLevelData(this.level);
        if (l != null) {
            // Gives 0, 1 or 2 attempts. A pick already learned is skipped, and a learned routine
            // starts at a random level from 1 to the routine's listed level.
            for (int i = r.nextInt(3); i > 0 && !l.routines.isEmpty(); i--) {
                RoleRoutine rr = l.routines.get(r.nextInt(l.routines.size()));
                if (isLearn(rr.id))
                    putRoutine(new RoleRoutine(rr.id, 1 + r.nextInt(Math.max(1, rr.level))));
            }
            for (int p = 0; p < PARTS; p++) {
                ArrayList<Item> list = new ArrayList<>();
                for (Item it : l.equipments)
                    if (it.part == p && it.level <= this.level)
                        list.add(it);
                // Each part gets a piece with a 50% chance, chosen among the level's gear of that
                // part that the role can wear.
                if (!list.isEmpty() && r.nextBoolean())
                    equipment[p] = new saveItem(list.get(r.nextInt(list.size())).id, 0, 1);
            }
            // Money ranges from 0 up to the level's money value, inclusive.
            money = r.nextInt(l.money + 1);
        }
        // Map and battle roles equip gear, learn routines and trade on their own.
        zAI = lAI = mAI = true;
        getAttribute(self);
        hp = getMaxHp();
        mp = getMaxMp();
    }

    static int newId() {
        // Gives -2 while no save is loaded, otherwise the next uid from the save.
        return Resources.playerSave == null ? -2 : Resources.playerSave.getRoleUid();
    }

    /** Rerolls sex, aptitude, talents, effects and the start of a role (kind as in the constructors, 2 = map role). */
    public void OnCreate(int kind, MainActivity self) {
        Random r = myArray.random;
        sex = r.nextInt(2);
        // A name already set is kept when rerolling.
        if (name == null)
            name = Resources.randomName(sex);
        for (int i = 0; i < a.length; i++)
            a[i] = kind == 1 ? 30 + r.nextInt(71) : r.nextInt(81) + r.nextInt(21);
        // Talents are rolled after aptitude because getabilitylevel reads a[].
        OnCreateTalent();
        // The preset is cloned so that later changes do not alter Effect.List.
        effect = Effect.List == null || Effect.List.length == 0 ? new int[0] : Effect.List[r.nextInt(Effect.List.length)].clone();
        level = exp = fail = danLevel = danExp = equipmentLevel = equipmentExp = 0;
        type = 0;
        sleep = 1000;
        money = kind == 1 ? 1000 : r.nextInt(500);
        ed = new int[20];
        routine = new RoleRoutine[ROUTINES];
        equipment = new saveItem[PARTS];
        items = new ArrayList<>();
        ArrayList<Routine>[] g = Resources.routineGroup;
        // A starter routine of quality 0 is always given to the leader, to recruits half the time,
        // and never to map roles.
        if (kind != 2 && g != null && g.length > 0 && g[0] != null && !g[0].isEmpty() && (kind == 1 || r.nextBoolean()))
            routine[0] = new RoleRoutine(g[0].get(r.nextInt(g[0].size())).id, 1);
        getAttribute(self);
        hp = getMaxHp();
        mp = getMaxMp();
    }

    /** Rolls the talents: more of them (Talent.addList by aptitude grade) and higher ones for better aptitude. */
    public void OnCreateTalent() {
        Random r = myArray.random;
        int g = getabilitylevel();
        // Every role gets one talent, plus up to three more, each with probability add%; add is 25
        // when addList does not cover the grade.
        int add = Talent.addList != null && g < Talent.addList.length ? Talent.addList[g] : 25, n = 1;
        while (n < 4 && r.nextInt(100) < add)
            n++;
        ArrayList<Integer> got = new ArrayList<>();
        ArrayList<Integer>[] split = Talent.splitTalent;
        for (int i = 0; i < n && split != null; i++) {
            // The aptitude grade adds 5 per step. For example, at grade 4 a roll of 70 becomes 90
            // and targets level 4.
            int roll = r.nextInt(100) + g * 5;
            // If every talent of the target level is taken or none exists, lower levels are tried;
            // the role can end up with fewer than n talents.
            for (int lv = roll < 50 ? 1 : roll < 75 ? 2 : roll < 90 ? 3 : roll < 98 ? 4 : 5; lv >= 1; lv--) {
                ArrayList<Integer> free = new ArrayList<>();
                if (lv <= split.length && split[lv - 1] != null)
                    for (Integer t : split[lv - 1])
                        if (!got.contains(t))
                            free.add(t);
                if (!free.isEmpty()) {
                    got.add(free.get(r.nextInt(free.size())));
                    break;
                }
            }
        }
        talent = new int[got.size()];
        for (int i = 0; i < talent.length; i++)
            talent[i] = got.get(i);
    }

    // ---------- attributes ----------

    static void addRows(double[] v, double[][] rows, double scale) {
        if (rows == null)
            return;
        for (double[] r : rows) {
            int c = (int) r[0];
            if (c >= 0 && c < 19 || c == 24)
                v[c] += r[1] * scale;
        }
    }

    double apt(int i) {
        // Aptitude 0 halves a base value, and 100 multiplies it by 1.5. For example, 70 gives 1.2.
        return 0.5 + a[i] / 100.0;
    }

    /**
     * The level's base values are scaled by aptitude: HP by a[3], MP by a[4], attack and defence
     * by a[0], speed by a[2]. Talents, routines, equipment, gated effects and pill bonuses in ed
     * are then added. For example, MaxHp 1000 with a[3] = 70 gives 1200.
     */
    public void getAttribute(MainActivity self) {
        double[] v = new double[50];
        Level l = Resources.getLevelData(level);
        if (l != null) {
            v[0] = l.MaxHp * apt(3);
            v[1] = l.MaxMp * apt(4);
            v[2] = l.attack * apt(0);
            v[3] = l.defence * apt(0);
            v[4] = l.speed * apt(2);
            v[5] = l.critical;
            v[7] = l.dodge;
            v[8] = l.hit_rate;
        }
        for (int t : talent) {
            Talent d = Resources.getTalentData(t);
            if (d != null)
                addRows(v, d.attribute, 1);
        }
        for (RoleRoutine rr : routine)
            if (rr != null)
                addRows(v, rr.getAttribute(), 1);
        for (saveItem e : equipment)
            if (e != null)
                addRows(v, e.getAttribute(), 1);
        int[] el = Resources.effectLevel;
        for (int i = 0; i < effect.length; i++) {
            Effect e = Resources.getEffectData(effect[i]);
            // With effectLevel {0, 4, 8, 12}, a level-5 role counts effects 0 and 1. Effect rows
            // are multiplied by grade + 1, so a grade-2 role gets them three times over.
            if (e != null && (el == null || i >= el.length || level >= el[i]))
                addRows(v, e.attribute, getabilitylevel() + 1);
        }
        for (int i = 0; i < ed.length && i < v.length; i++)
            v[i] += ed[i];
        // The new array keeps at least 50 slots and the old length if that was larger. Values are
        // rounded to the nearest int.
        int[] n = new int[Math.max(50, b == null ? 0 : b.length)];
        for (int i = 0; i < v.length; i++)
            n[i] = (int) Math.round(v[i]);
        b = n;
        // Current HP and MP are capped in case the maximum dropped.
        hp = Math.min(hp, getMaxHp());
        mp = Math.min(mp, getMaxMp());
        if (self != null && self.roleUI != null && self.roleUI.role == this)
            self.UIrun(self.roleUI::update);
    }

    /**
     * Never below 1, even when the summed value is 0 or negative.
     */
    public int getMaxHp() { return Math.max(1, b[0]); }
    public int getMaxMp() { return Math.max(1, b[1]); }
    public int getAttack() { return b[2]; }
    public int getDefence() { return b[3]; }
    public int getSpeed() { return Math.max(0, b[4]); }
    public int getCritical() { return b[5]; }
    public int getDeCritical() { return b[6]; }
    public int getDodge() { return b[7]; }
    public int getHit_rate() { return b[8]; }
    public int getCrit_damage() { return b[9]; }
    public int getCrit_defence() { return b[10]; }
    public int getAdd_damage() { return b[11]; }
    public int getDec_damage() { return b[12]; }
    public int getMake_dan_speed() { return b[13]; }
    public int getMake_dan_success() { return b[14]; }
    public int getMake_dan_more() { return b[15]; }
    public int getMake_equipment_speed() { return b[16]; }
    public int getMake_equipment_success() { return b[17]; }
    public int getMake_equipment_more() { return b[18]; }
    public int getMake_dan_level() { return danLevel; }
    public int getMake_dan_exp() { return danExp; }
    public int getMake_equipment_level() { return equipmentLevel; }
    public int getMake_equipment_exp() { return equipmentExp; }

    public int getMake_dan_maxExp() {
        danLevel[] d = Resources.danLevels;
        // Gives 0 past the end of the table; finishMake's level loop stops at the table's end
        // anyway.
        return d == null || danLevel >= d.length ? 0 : d[danLevel].exp;
    }

    public int getMake_equipment_maxExp() {
        equipmentLevel[] d = Resources.equipmentLevels;
        return d == null || equipmentLevel >= d.length ? 0 : d[equipmentLevel].exp;
    }

    public int getFight() {
        // Computed in long so that large attributes cannot overflow before the clamp to 0 and
        // Integer.MAX_VALUE.
        long f = b[0] / 10 + b[1] / 20 + 2L * b[2] + 2L * b[3] + b[4] + 3L * (b[5] + b[6] + b[7] + b[8] + b[11] + b[12]) + b[9] + b[10];
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, f));
    }

    /** Aptitude grade 0..4 (废材 … 天骄) from the mean of the six values. */
    public int getabilitylevel() {
        // The integer mean decides the grade. For example, all six at 60 gives 2, and a mean of 29
        // gives 0.
        int s = 0;
        for (int v : a)
            s += v;
        s /= Math.max(1, a.length);
        return s < 30 ? 0 : s < 50 ? 1 : s < 70 ? 2 : s < 90 ? 3 : 4;
    }

    public int[] getAbility() { return a; }

    public CharSequence getAbilityText() {
        return Resources.abilityTexts == null ? "资质" : Resources.abilityTexts[getabilitylevel()];
    }

    public CharSequence getLevelText() {
        return Html.fromHtml("境界：" + Resources.getLevelHtmlText(level), 0);
    }

    public CharSequence getExpText() {
        Level l = Resources.getLevelData(level);
        return level >= Resources.maxLevel() || l == null ? "修为：已至巅峰" : "修为：" + exp + "/" + l.exp;
    }

    public CharSequence getMaxHpText() { return "生命：" + hp + "/" + getMaxHp(); }
    public CharSequence getMaxMpText() { return "法力：" + mp + "/" + getMaxMp(); }
    public int getLevel() { return level; }
    public long getMoney() { return money; }
    public int getSleep() { return sleep; }
    public int[] getTalent() { return talent; }
    public int[] getEffect() { return effect; }
    public RoleRoutine[] getRoutine() { return routine; }
    public saveItem[] getEquipment() { return equipment; }
    public ArrayList<saveItem> getItemList() { return items; }
    public ArrayList<Role> getChildRoles() { return childRoles == null ? new ArrayList<>() : childRoles; }

    public int getTalentLevel(int i) {
        // Unknown talents count as level 1, and others are clamped to 1 to 5.
        Talent t = Resources.getTalentData(talent[i]);
        return t == null ? 1 : Math.max(1, Math.min(5, t.level));
    }

    public CharSequence getTalentKey(int i) {
        Talent t = Resources.getTalentData(talent[i]);
        return t == null ? "?" : t.name;
    }

    public String getTalentInfo(int i) {
        Talent t = Resources.getTalentData(talent[i]);
        return t == null ? "" : t.info;
    }

    public boolean hasTalent(int id) {
        for (int t : talent)
            if (t == id)
                return true;
        return false;
    }

    public String getStateText() {
        return state >= 0 && state < STATE.length && STATE[state] != null ? STATE[state] : "未知状态";
    }

    /** Side of a fight: 0 for the save's own roles, 1 for roles made only for a battle or not yet taken in. */
    public int getTeam() {
        PlayerSave s = Resources.playerSave;
        // Any role while no save is loaded counts as side 0.
        return s == null || s.roles.contains(this) ? 0 : 1;
    }

    public int getCityCompanyId() {
        PlayerSave.City c = city();
        // When the city is known, its owning company is used, otherwise the role's own company.
        return c == null ? company : c.companyId;
    }

    PlayerSave.City city() {
        PlayerSave s = Resources.playerSave;
        return s != null && city >= 0 && city < s.cities.size() ? s.cities.get(city) : null;
    }

    // ---------- money, exp, state ----------

    public synchronized void addMoney(int n, MainActivity self) {
        // Synchronized so that ticks and market trades from other threads do not lose updates. The
        // money label refreshes only when this role is shown.
        money += n;
        RoleUI u = self == null ? null : self.roleUI;
        if (u != null && u.role == this)
            self.UIrun(() -> u.moneyTextView.setText(Html.fromHtml("财富：" + Resources.getMoneyText(money), 0)));
    }

    void addSleep(int n) {
        sleep = Math.max(0, Math.min(1000, sleep + n));
    }

    int getExpSpeed() {
        // Computed as 1 + 悟性/50, multiplied by Hid + 2 while studying, then scaled by (100 +
        // 修炼速度)%. For example, a[1] = 60 gives 2, room 1 makes it 6, and b[24] = 50 gives 9.
        int s = 1 + a[1] / 50;
        if (state == 8)
            s *= Hid + 2;
        return s * (100 + b[24]) / 100;
    }

    public void addExp(MainActivity self) {
        addExp(getExpSpeed(), self);
    }

    /** Exp toward the next level; a full bar tries the breakthrough (Level.probability, +addProbability per failure, +机缘/10). */
    public void addExp(int num, MainActivity self) {
        // At the top level, the exp is not added at all.
        int max = Resources.maxLevel();
        if (num <= 0 || level >= max)
            return;
        exp += num;
        boolean up = false;
        Level l;
        while (level < max && (l = Resources.getLevelData(level)) != null && exp >= l.exp) {
            // The chance is probability + fail × addProbability + 机缘/10. For example, 60 + 2×10 +
            // 55/10 = 85, so a roll below 85 breaks through. Several levels can pass in one call.
            if (myArray.random.nextInt(100) < l.probability + fail * l.addProbability + a[5] / 10) {
                exp -= l.exp;
                level++;
                fail = 0;
                up = true;
            } else {
                fail++;
                // A failure costs a fifth of the bar and stops the loop. The exp left may still
                // fill the bar, so the next call tries again.
                exp -= l.exp / 5;
                break;
            }
        }
        // HP and MP are refilled only when at least one level was gained.
        if (up) {
            getAttribute(self);
            hp = getMaxHp();
            mp = getMaxMp();
            refresh(self);
        }
    }

    public int getStudyRoutinespeed() {
        // Like getExpSpeed, but with 悟性/25 as the base.
        int s = 1 + a[1] / 25;
        if (state == 8)
            s *= Hid + 2;
        return s * (100 + b[24]) / 100;
    }

    void refresh(MainActivity self) {
        RoleUI u = self == null ? null : self.roleUI;
        if (u != null && u.role == this)
            self.UIrun(u::update);
    }

    /**
     * Sets the activity; leaving a room or a job frees it. 7 (rest) and 8 (study) take the best free
     * room it can pay (study rooms are free in its own gang's city); a rest without a room is slower.
     */
    public synchronized void setState(int s, MainActivity self) {
        // The old room or workshop is released before the new state is set, so its counter is
        // never left counting this role.
        leave();
        state = s;
        if (s == 7 || s == 8)
            takeRoom(s == 8, self);
        RoleUI u = self == null ? null : self.roleUI;
        if (u != null && u.role == this)
            self.UIrun(u::updateStateTextView);
    }

    void leave() {
        PlayerSave.City c = city();
        if (c != null) {
            if ((state == 7 || state == 8) && Hid >= 0 && Hid < c.hotel.houses.length)
                (state == 7 ? c.hotel : c.studies).houses[Hid].add(-1);
            if (state == 3 && makeDanData != null)
                c.makeDans[makeDanData.useId].add(-1);
            if (state == 4 && makeEquipment != null)
                c.makeEquipments[makeEquipment.useId].add(-1);
        }
        Hid = -1;
        // Crafting data is dropped only when leaving that craft, so the other job's data survives.
        if (state == 3)
            makeDanData = null;
        if (state == 4)
            makeEquipment = null;
    }

    void takeRoom(boolean study, MainActivity self) {
        PlayerSave.City c = city();
        if (c == null)
            return;
        // A static flag that records every room as full short-cuts the search.
        if (study ? Hotel.studyMax : Hotel.isMax)
            return;
        Hotel h = study ? c.studies : c.hotel;
        int[] price = study ? c.studyPrice : c.price;
        boolean full = true;
        // The search starts from the highest index, the best room. A room costs nothing past the
        // end of the price list, or for study in its own gang's city.
        for (int i = h.houses.length - 1; i >= 0; i--) {
            int p = i >= price.length || study && company == c.companyId ? 0 : price[i];
            // full stays true only if every room visited was at capacity. Rooms skipped for lack
            // of money leave full false, so the global flag is not set.
            full &= h.houses[i].min >= h.houses[i].max;
            // add(1) reserves a place and fails when the room is at its max. The price is paid to
            // the gang that owns the city.
            if (money >= p && h.houses[i].add(1)) {
                money -= p;
                if (p > 0 && self != null)
                    Resources.playerSave.addMoney(p, self, getCityCompanyId());
                Hid = i;
                return;
            }
        }
        if (full && study)
            Hotel.studyMax = true;
        else if (full)
            Hotel.isMax = true;
    }

    // ---------- ticking ----------

    /** One tick of the current activity; an idle role acts on its AI flags. */
    public void DoingSomeThing(MainActivity self) {
        switch (state) {
            case 0:
                idle(self);
                break;
            case 1:
            case 2:
            case 6:
                // Teams, battles and gang wars cost 1 精力 per tick.
                addSleep(-1);
                break;
            case 3:
            case 4: {
                MakeDanData d = state == 3 ? makeDanData : makeEquipment;
                if (d == null)
                    setState(0, self);
                else if (--d.time <= 0) {
                    finishMake(state == 3, d, self);
                    setState(0, self);
                }
                break;
            }
            case 7:
                // In a room, 精力 rises by (Hid's addSleep + 1) × 3 per tick, for example 15 with
                // addSleep 4, and by 2 without a room. HP and MP are refilled every tick.
                addSleep(Hid >= 0 && Hid < Hotel.addSleep.length ? (Hotel.addSleep[Hid] + 1) * 3 : 2);
                hp = getMaxHp();
                mp = getMaxMp();
                if (sleep >= 1000)
                    setState(0, self);
                break;
            case 8:
                addExp(getExpSpeed(), self);
                addSleep(-2);
                // Below 100 精力, the role goes to rest, which tries to take a hotel room.
                if (sleep < 100)
                    setState(7, self);
                break;
        }
    }

    void idle(MainActivity self) {
        if (aiWait > 0) {
            aiWait--;
            return;
        }
        // Decisions are throttled to one every 5 to 14 ticks.
        aiWait = 5 + myArray.random.nextInt(10);
        usePills(self);
        if (zAI)
            equipBest(self);
        if (lAI)
            learnFromBag(self);
        // A job needs at least 300 精力 and a known city; pills, gear and books are handled before
        // this check.
        if (sleep < 300 || city() == null)
            return;
        int k = type == 3 ? 0 : type == 4 ? 1 : myArray.random.nextInt(4);//炼丹流 / 炼器流 try their craft first
        // The four options are tried in turn from k, and the first that starts a job ends the
        // call.
        for (int i = 0; i < 4; i++) {
            switch ((k + i) % 4) {
                case 0:
                    if (dAI && startMake(true, -1, self))
                        return;
                    break;
                case 1:
                    if (qAI && startMake(false, -1, self))
                        return;
                    break;
                case 2:
                    if (BAI && joinTeam(self))
                        return;
                    break;
                default:
                    if (XAI && !Hotel.studyMax && level < Resources.maxLevel() && sleep >= 500) {
                        setState(8, self);
                        // With no study room obtained, the role goes back to idle and the next
                        // option is tried.
                        if (Hid >= 0)
                            return;
                        setState(0, self);
                    }
            }
        }
    }

    /** Joins a forming team of its city that fits its level, else forms one for a fitting map of the city. */
    boolean joinTeam(MainActivity self) {
        // Requires a known city; idle checks city() before calling this.
        PlayerSave.City c = city();
        synchronized (c.teamArrayList) {
            for (fromTeam t : c.teamArrayList)
                if (t.state == fromTeam.state_make_team && t.isJoin(this) && t.join(this, self))
                    return true;
        }
        ArrayList<Integer> ok = new ArrayList<>();
        for (int e : Resources.getMapExplore(city)) {
            explore d = Resources.getExploreData(e);
            if (d != null && level >= d.levelMin && level <= d.levelMax)
                ok.add(e);
        }
        if (ok.isEmpty())
            return false;
        fromTeam t = new fromTeam(this, ok.get(myArray.random.nextInt(ok.size())), self);
        synchronized (c.teamArrayList) {
            c.teamArrayList.add(t);
        }
        return true;
    }

    /** Uses a pill from the bag when tired (精力) or, with no pill effect pending, one that gives exp. */
    void usePills(MainActivity self) {
        for (saveItem it : bagCopy()) {
            if (it.getType() != 2)
                continue;
            for (double[] r : it.getAttribute()) {
                int c = (int) r[0];
                // Code 21 (精力) is used when 精力 is under 300, and code 20 (exp) when no exp pill is
                // pending. use applies the pill, and costItem then removes one unit.
                if ((c == 21 && sleep < 300 || c == 20 && useDan == 0) && use(it, self, false)) {
                    costItem(it, self, false, 1);
                    return;
                }
            }
        }
    }

    int equipScore(saveItem it) {
        // An empty slot scores -1, so any gear beats an empty part.
        return it == null ? -1 : it.getEquipmentPrice();
    }

    void equipBest(MainActivity self) {
        for (saveItem it : bagCopy()) {
            Item d = it.data();
            if (d != null && d.type == 0 && d.part >= 0 && d.part < PARTS && equipScore(it) > equipScore(equipment[d.part])
                    && isUse(it, self, false) && costItem(it, self, false, 1)) {
                addEquip(it, self);
                return;
            }
        }
    }

    void learnFromBag(MainActivity self) {
        for (saveItem it : bagCopy()) {
            if (it.getType() != 1)
                continue;
            for (double[] r : it.getAttribute())
                if ((int) r[0] == 37 && isLearn((int) r[2]) && isUse(it, self, false) && costItem(it, self, false, 1)) {
                    LearnRoutine((int) r[2], self);
                    return;
                }
        }
    }

    // ---------- crafting ----------

    /** The player sends this idle member to a free pill room of type useId; false changes nothing. */
    public boolean startMakeDan(int useId, MainActivity self) {
        return startMake(true, useId, self);
    }

    public boolean startMakeEquipment(int useId, MainActivity self) {
        return startMake(false, useId, self);
    }

    int groupBonus(boolean dan, int useId, int what) {
        // what selects speed, success, fine, more low or more high (0 to 4). The workshop index u
        // is matched against the group id, and an unknown group gives 0.
        if (dan) {
            danGroup[] g = Resources.getDanGroupJson();
            if (g != null)
                for (danGroup d : g)
                    if (d.id == useId)
                        return new int[]{d.speed, d.success, d.fine, d.more_down, d.more_up}[what];
        } else {
            equipmentGroup[] g = Resources.getEquipmentGroupJson();
            if (g != null)
                for (equipmentGroup d : g)
                    if (d.id == useId)
                        return new int[]{d.speed, d.success, d.fine, d.more_kong_down, d.more_kong_up}[what];
        }
        return 0;
    }

    int[] rates(boolean dan, int which) {
        if (dan) {
            danLevel[] d = Resources.danLevels;
            if (d == null || d.length == 0)
                return new int[0];
            danLevel l = d[Math.min(danLevel, d.length - 1)];
            // which 0 is success, 1 fine and 2 more. Gear has no "more" table, so any which of 1
            // or more gives the fine rates. The role's level is clamped to the last row.
            return which == 0 ? l.success : which == 1 ? l.fine : l.more;
        }
        equipmentLevel[] d = Resources.equipmentLevels;
        if (d == null || d.length == 0)
            return new int[0];
        equipmentLevel l = d[Math.min(equipmentLevel, d.length - 1)];
        return which == 0 ? l.success : l.fine;
    }

    static int at(int[] v, int i) {
        return i >= 0 && i < v.length ? v[i] : 0;
    }

    /**
     * Takes a free room (useId, or -1 for the best free one), the best recipe it makes well enough
     * whose materials are in its bag or its gang's warehouse, and starts the job (state 3 / 4).
     */
    boolean startMake(boolean dan, int useId, MainActivity self) {
        PlayerSave.City c = city();
        ArrayList<Resources.Recipe>[] map = dan ? Resources.danMap : Resources.equipmentMap;
        if (c == null || map == null || state != 0)
            return false;
        MakeDan[] rooms = dan ? c.makeDans : c.makeEquipments;
        int[] success = rates(dan, 0);
        int bonus = dan ? getMake_dan_success() : getMake_equipment_success();
        // Workshops are tried from the highest index, each reserved with add(1) and released again
        // if no recipe fits.
        for (int u = rooms.length - 1; u >= 0; u--) {
            if (useId != -1 && u != useId || rooms[u] == null || !rooms[u].add(1))
                continue;
            for (int q = Math.min(success.length, map.length) - 1; q >= 0; q--) {
                // Qualities run from best to worst. Above quality 0, the success rate plus bonuses
                // must reach 50; quality 0 needs only a positive rate.
                if (success[q] <= 0 || map[q] == null || q > 0 && success[q] + bonus + groupBonus(dan, u, 1) < 50)
                    continue;
                ArrayList<Resources.Recipe> list = new ArrayList<>(map[q]);
                java.util.Collections.shuffle(list, myArray.random);
                for (Resources.Recipe r : list) {
                    // At most 5 batches, limited by 精力. For example, 800 精力 with sleep 10 gives
                    // 80, capped at 5. Materials in the bag take precedence over the gang
                    // warehouse.
                    int n = Math.min(5, sleep / Math.max(1, r.sleep));
                    int inBag = bagBatches(r.cost);
                    boolean bag = inBag >= 1;
                    PlayerSave s = Resources.playerSave;
                    boolean gang = company > 0 && company < s.companies.size();
                    n = Math.min(n, bag ? inBag : gang ? s.getMakeNum(r.cost, company) : 0);
                    if (n < 1 || !(bag ? costBag(r.cost, n, self) : s.costItemList(r.cost, n, company)))
                        continue;
                    addSleep(-r.sleep * n);
                    int speed = 100 + (dan ? getMake_dan_speed() : getMake_equipment_speed()) + groupBonus(dan, u, 0);
                    // Ticks are r.time × n × 100 / speed, with speed at least 10. For example, 60
                    // × 5 × 100 / 150 = 200, and the result is at least 1.
                    MakeDanData d = new MakeDanData(u, r.id, n, Math.max(1, r.time * n * 100 / Math.max(10, speed)));
                    // Locking on the role makes the job data and the new state appear together.
                    // setState locks the same object again, which Java's reentrant locks allow.
                    synchronized (this) {
                        if (dan)
                            makeDanData = d;
                        else
                            makeEquipment = d;
                        setState(dan ? 3 : 4, self);
                    }
                    return true;
                }
            }
            rooms[u].add(-1);
        }
        return false;
    }

    int bagBatches(int[][] cost) {
        // Only strength-0 stacks count, and the result is the fewest batches over all cost rows.
        // For example, cost {{5,3},{9,2}} with 10 of item 5 and 3 of item 9 gives min(3, 1) = 1.
        // An empty cost gives 0.
        int n = Integer.MAX_VALUE;
        for (int[] c : cost) {
            int has = 0;
            synchronized (items) {
                for (saveItem it : items)
                    if (it.getId() == c[0] && it.getStrength() == 0)
                        has += it.getNumber();
            }
            n = Math.min(n, has / Math.max(1, c[1]));
        }
        return n == Integer.MAX_VALUE ? 0 : n;
    }

    boolean costBag(int[][] cost, int n, MainActivity self) {
        for (int i = 0; i < cost.length; i++)
            if (!costItem(cost[i][0], 0, self, false, cost[i][1] * n)) {
                // Rows already paid are given back before the failure is reported.
                for (int k = i - 1; k >= 0; k--)
                    addItem(cost[k][0], 0, cost[k][1] * n, self);
                return false;
            }
        return true;
    }

    /** Rolls each batch: success, then 极品 (strength 1) and extra pills / extra gear slots; gives making exp. */
    void finishMake(boolean dan, MakeDanData d, MainActivity self) {
        Item it = Resources.getItemData(d.id);
        Resources.Recipe r = dan ? Resources.getDanRecipe(d.id) : Resources.getEquipmentRecipe(d.id);
        // With no item or recipe data, the job ends without products or exp.
        if (it == null || r == null)
            return;
        Random rnd = myArray.random;
        int q = it.quality;
        int succ = at(rates(dan, 0), q) + (dan ? getMake_dan_success() : getMake_equipment_success()) + groupBonus(dan, d.useId, 1);
        int fine = at(rates(dan, 1), q) + groupBonus(dan, d.useId, 2) + (dan ? 0 : getMake_equipment_more());
        int lo = groupBonus(dan, d.useId, 3), hi = Math.max(lo, groupBonus(dan, d.useId, 4));
        int got = 0;
        for (int i = 0; i < d.number; i++) {
            if (rnd.nextInt(100) >= succ)
                continue;
            // A batch that succeeds becomes 极品 (strength 1) with fine% chance.
            int s = rnd.nextInt(100) < fine ? 1 : 0;
            if (dan) {
                int more = at(rates(true, 2), q) + getMake_dan_more() + lo + rnd.nextInt(hi - lo + 1);
                // Gives more% on top of r.number, with the fraction as a chance. For example,
                // number 2 and more 30 gives 2 plus 1 with 60% chance.
                int n = r.number + r.number * more / 100 + (rnd.nextInt(100) < r.number * more % 100 ? 1 : 0);
                addItem(d.id, s, n, self);
                got += n;
            } else {
                for (int k = 0; k < r.number; k++) {
                    saveItem e = new saveItem(d.id, s, 1);
                    // Each piece gets a random lo..hi added to a[2].
                    e.a[2] += lo + rnd.nextInt(hi - lo + 1);
                    addItem(e, self);
                    got++;
                }
            }
        }
        // Exp is r.exp per batch, halved when nothing came out.
        int gainedExp = r.exp * d.number / (got > 0 ? 1 : 2);
        if (dan) {
            danExp += gainedExp;
            // Several making levels can be gained at once; the loop stops at the table's last
            // level.
            while (danLevel + 1 < Resources.danLevels.length && danExp >= getMake_dan_maxExp()) {
                danExp -= getMake_dan_maxExp();
                danLevel++;
            }
        } else {
            equipmentExp += gainedExp;
            while (equipmentLevel + 1 < Resources.equipmentLevels.length && equipmentExp >= getMake_equipment_maxExp()) {
                equipmentExp -= getMake_equipment_maxExp();
                equipmentLevel++;
            }
        }
        refresh(self);
    }

    // ---------- market ----------

    /** Would it use the item: better gear to wear, a routine to learn, a pill it lacks, materials while it crafts. */
    boolean wants(saveItem it) {
        Item d = it.data();
        // An item above the role's level is never wanted.
        if (d == null || d.level > level)
            return false;
        switch (d.type) {
            case 0:
                return zAI && d.part >= 0 && d.part < PARTS && equipScore(it) > equipScore(equipment[d.part]);
            case 1:
                for (double[] r : it.getAttribute())
                    if ((int) r[0] == 37 && isLearn((int) r[2]))
                        return lAI && freeRoutine() >= 0;
                return false;
            case 2:
                // A pill is wanted only while none of that id and strength is held; materials are
                // wanted while a craft AI is on, up to 20.
                return count(it.getId(), it.getStrength()) == 0;
            case 4:
                return (dAI || qAI) && count(it.getId(), 0) < 20;
            default:
                return false;
        }
    }

    /**
     * Fills the city's buy requests with what it holds (the gang gets the item, the role the money
     * held for it) and, with 物品交易 (mAI) on, puts up for sale what it does not need.
     */
    public void findBag(MainActivity self) {
        PlayerSave.City c = city();
        if (c == null)
            return;
        synchronized (c.buyItems) {
            for (int i = 0; i < c.buyItems.size(); i++) {
                saleItem request = c.buyItems.get(i);
                // Gear is sold one piece per request, other items up to the requested number.
                int n = Math.min(count(request.item.getId(), request.item.getStrength()), request.item.getType() == 0 ? 1 : request.item.getNumber());
                if (n > 0 && costItem(request.item.getId(), request.item.getStrength(), self, false, n)) {
                    // The index steps back after a removal so that the next request is not
                    // skipped.
                    if (n == request.item.getNumber())
                        c.buyItems.remove(i--);
                    else
                        request.item.addNumber(-n);
                    request.t -= n;
                    addMoney(request.p * n, self);
                    Resources.playerSave.addItem(request.item.getId(), request.item.getStrength(), n, self, 1);
                }
            }
        }
        int listed = 0;
        // At most three stacks are listed per call, at twice the item price. Wanted items, pills,
        // materials needed for crafting and gear above its level are kept.
        for (saveItem it : mAI ? bagCopy() : new ArrayList<saveItem>()) {
            if (listed >= 3)
                break;
            if (wants(it) || it.getType() == 2 || it.getType() == 4 && (dAI || qAI) || it.getType() == 0 && it.data() != null && it.data().level > level)
                continue;
            if (costItem(it, self, false, it.getNumber())) {
                synchronized (c.saleItems) {
                    c.saleItems.add(new saleItem(it.getPrice() * 2, 7200, id, it, this));
                }
                listed++;
            }
        }
    }

    /** With its own money, buys one listing of its city that it wants (trading, mAI). */
    public void buyItemAI(MainActivity self) {
        PlayerSave.City c = city();
        if (c == null)
            return;
        saleItem got = null;
        saveItem item = null;
        long cost = 0;
        synchronized (c.saleItems) {
            for (saleItem s : c.saleItems) {
                // Skips its own listings.
                if (s.id == id || s.item == null || !wants(s.item))
                    continue;
                // Buys at most 10 units, or one piece of gear. A partial buy splits the listing,
                // and a buy of the whole amount removes it.
                int n = s.item.getType() == 0 ? 1 : Math.min(s.item.getNumber(), 10);
                cost = (long) s.p * n;
                if (n <= 0 || cost > money)
                    continue;
                if (n == s.item.getNumber()) {
                    c.saleItems.remove(s);
                    item = s.item;
                } else if (s.item.addNumber(-n))
                    item = new saveItem(s.item.getId(), s.item.getStrength(), n);
                else
                    continue;
                got = s;
                break;
            }
        }
        if (got == null)
            return;
        // Money moves after the lock is released. A seller id of -1 pays the save, and other ids
        // pay the seller role.
        addMoney((int) -cost, self);
        if (got.id == -1)
            Resources.playerSave.addMoney(cost, self, 1);
        else {
            Role r = got.getRole();
            if (r != null)
                r.addMoney((int) cost, self);
        }
        addItem(item, self);
    }

    // ---------- items ----------

    ArrayList<saveItem> bagCopy() {
        // The copy lets callers cost items while looping without a
        // ConcurrentModificationException.
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    int count(int id, int strength) {
        int n = 0;
        synchronized (items) {
            for (saveItem it : items)
                if (it.getId() == id && it.getStrength() == strength)
                    n += it.getNumber();
        }
        return n;
    }

    /** Refreshes an open list that shows this bag. */
    void changed(MainActivity self) {
        if (self == null)
            return;
        itemDialog d = self.itemDialog;
        // Only lists that show this exact bag are refreshed.
        if (d != null && d.itemList != null && d.itemList.items == items)
            self.UIrun(() -> d.itemList.update(d.itemList.updataType));
        RoleUI u = self.roleUI;
        if (u != null && u.role == this && u.ItemListView != null && u.ItemListView.items == items)
            self.UIrun(() -> {
                if (u.ItemListView.updataType == -1)
                    u.ItemListView.update();
                else
                    u.ItemListView.update(u.ItemListView.updataType);
            });
    }

    /** Equipment never stacks; other items merge with a stack of the same id and strength. */
    public void addItem(int id, int strength, int n, MainActivity self) {
        Item d = Resources.getItemData(id);
        // Unknown ids and non-positive counts are ignored.
        if (d == null || n <= 0)
            return;
        // Gear gets one stack per piece.
        if (d.type == 0) {
            synchronized (items) {
                for (int k = 0; k < n; k++)
                    items.add(new saveItem(id, strength, 1));
            }
            changed(self);
        } else
            addItem(new saveItem(id, strength, n), self);
    }

    public void addItem(saveItem it, MainActivity self) {
        synchronized (items) {
            boolean merged = false;
            if (it.getType() != 0)
                for (saveItem e : items)
                    if (e.getId() == it.getId() && e.getStrength() == it.getStrength()) {
                        // Merges into the first stack with the same id and strength. If addNumber
                        // refuses, the item is added as its own stack.
                        merged = e.addNumber(it.getNumber());
                        break;
                    }
            if (!merged)
                items.add(it);
        }
        changed(self);
    }

    /** Only the first stack with this id and strength is tried, as in PlayerSave. */
    public boolean costItem(int id, int strength, MainActivity self, boolean isDialog, int n) {
        saveItem found = null;
        synchronized (items) {
            for (saveItem it : items)
                if (it.getId() == id && it.getStrength() == strength) {
                    found = it;
                    break;
                }
        }
        return found != null && costItem(found, self, isDialog, n);
    }

    public boolean costItem(saveItem it, MainActivity self, boolean isDialog, int n) {
        boolean ok;
        synchronized (items) {
            // When n equals the stack count, the whole stack is removed; otherwise addNumber(-n)
            // decides the outcome.
            ok = items.contains(it) && (it.getNumber() == n ? items.remove(it) : it.addNumber(-n));
        }
        if (ok)
            changed(self);
        else if (isDialog)
            tell(self, "该物品不存在");
        return ok;
    }

    /** Same rule as PlayerSave.getFumoCostList over the role's own items. */
    public ArrayList<int[]> getFumoCostList(int id, int strength) {
        // Asks for 2 of the given strength, and each step down needs three times what is still
        // missing. For example, at strength 2 with one piece of s2, 3 of s1 are asked; if none of
        // s1 is held, 9 of s0. Only the first stack of each strength is used, and null means there
        // is not enough.
        int n = 2;
        ArrayList<int[]> list = new ArrayList<>();
        for (int i = strength; i >= 0; i--) {
            synchronized (items) {
                for (saveItem it : items)
                    if (it.getId() == id && it.getStrength() == i) {
                        int less = Math.min(n, it.getNumber());
                        list.add(new int[]{id, i, less});
                        n -= less;
                        if (n == 0)
                            return list;
                        break;
                    }
            }
            n *= 3;
        }
        return null;
    }

    void tell(MainActivity self, String s) {
        if (self == null)
            return;
        self.UIrun(() -> {
            toastDialog t = new toastDialog(self, 0.4, 0.5);
            t.setTitle("提示");
            t.setMassage(s);
            t.show();
        });
    }

    int sp(saveItem it) {
        // Capacity cost is 10 + 15 × quality, so quality 3 costs 55; an empty slot costs 0.
        return it == null ? 0 : 10 + 15 * it.getQuality();
    }

    public int getMaxSp() {
        Level l = Resources.getLevelData(level);
        return l == null ? 100 : l.MaxSp;
    }

    public int getCostSp() {
        int s = 0;
        for (saveItem e : equipment)
            s += sp(e);
        return s;
    }

    public CharSequence getCostSpText() {
        return "容量：" + getCostSp() + "/" + getMaxSp();
    }

    int freeRoutine() {
        for (int i = 0; i < routine.length; i++)
            if (routine[i] == null)
                return i;
        return -1;
    }

    /** Level, equipment capacity or a free routine slot, by item type; isDialog tells why not. */
    public boolean isUse(saveItem it, MainActivity self, boolean isDialog) {
        Item d = it == null ? null : it.data();
        String why = null;
        if (d == null)
            why = "物品不存在";
        else if (level < d.level)
            why = "等级不足";
        else if (d.type == 0) {
            if (d.part < 0 || d.part >= PARTS)
                why = "该物品无法装备";
            else if (getCostSp() - sp(equipment[d.part]) + sp(it) > getMaxSp())
                why = "装备容量不足";
        } else if (d.type == 1) {
            if (freeRoutine() < 0)
                why = "功法栏已满";
        } else if (d.type != 2)
            why = "该物品无法使用";
        if (why != null && isDialog)
            tell(self, why);
        return why == null;
    }

    /** Wears the item in its part; what was worn there goes back to the bag. */
    public void addEquip(saveItem it, MainActivity self) {
        Item d = it.data();
        if (d == null || d.part < 0 || d.part >= PARTS)
            return;
        saveItem old = equipment[d.part];
        equipment[d.part] = it;
        if (old != null)
            addItem(old, self);
        getAttribute(self);
        refresh(self);
    }

    public void removeEquip(saveItem it, MainActivity self) {
        for (int i = 0; i < equipment.length; i++)
            if (equipment[i] == it) {
                equipment[i] = null;
                addItem(it, self);
                getAttribute(self);
                refresh(self);
                return;
            }
    }

    /** Applies one unit of a pill; the caller takes the unit away. */
    public boolean useItem(saveItem it, MainActivity self) {
        return use(it, self, true);
    }

    boolean use(saveItem it, MainActivity self, boolean isDialog) {
        Item d = it == null ? null : it.data();
        // Only type 2 at or below the role's level can be used, and an exp pill is refused while
        // useDan is above 0.
        String why = d == null || d.type != 2 ? "该物品无法使用" : level < d.level ? "等级不足" : null;
        double[][] rows = why == null ? it.getAttribute() : new double[0][];
        for (double[] r : rows)
            if ((int) r[0] == 20 && useDan > 0)
                why = "药力尚未化开，请" + useDan + "秒后再服用";
        if (why != null) {
            if (isDialog)
                tell(self, why);
            return false;
        }
        for (double[] r : rows) {
            int c = (int) r[0], v = (int) r[1];
            if (c == 20) {
                addExp(v, self);
                // Taking an exp pill sets useDan to 60. Rows 21 to 23 restore 精力, HP and MP, and
                // other codes below 20 add lasting bonuses to ed.
                useDan = 60;
            } else if (c == 21)
                addSleep(v);
            else if (c == 22)
                hp = Math.min(getMaxHp(), hp + v);
            else if (c == 23)
                mp = Math.min(getMaxMp(), mp + v);
            else if (c >= 0 && c < ed.length)
                ed[c] += v;
        }
        getAttribute(self);
        refresh(self);
        return true;
    }

    // ---------- routines ----------

    /** False when a routine with this id or name is already learned. */
    public boolean isLearn(int rid) {
        // Unknown routine ids also give false. The name check stops two routines with the same
        // name but different ids from both being learned.
        Routine r = Resources.getRoutineData(rid);
        if (r == null)
            return false;
        for (RoleRoutine rr : routine)
            if (rr != null && (rr.id == rid || rr.data() != null && r.name != null && r.name.equals(rr.data().name)))
                return false;
        return true;
    }

    void putRoutine(RoleRoutine rr) {
        int i = freeRoutine();
        // When no routine slot is free, the routine is dropped silently.
        if (i >= 0)
            routine[i] = rr;
    }

    public void LearnRoutine(int rid, MainActivity self) {
        if (!isLearn(rid))
            return;
        putRoutine(new RoleRoutine(rid, 1));
        getAttribute(self);
        refresh(self);
    }

    // ---------- relations ----------

    static Role find(int id) {
        // The save's roles are searched first, then the map's role lists.
        PlayerSave s = Resources.playerSave;
        if (s != null)
            for (Role r : s.roles)
                if (r.id == id)
                    return r;
        MapSave m = Resources.mapSave;
        if (m != null && m.roleLists != null)
            for (ArrayList<Role> l : m.roleLists)
                if (l != null)
                    for (Role r : l)
                        if (r.id == id)
                            return r;
        return null;
    }

    /** Re-links the spouse (wife = its id, -1 none) after a load. */
    public void getWife() {
        wifeRole = wife < 0 ? null : find(wife);
    }

    public void getChildren() {
        // Ids that are no longer found are skipped.
        childRoles = new ArrayList<>();
        if (children != null)
            for (int c : children) {
                Role r = find(c);
                if (r != null)
                    childRoles.add(r);
            }
    }

    // ---------- battle ----------

    public void setHp(int v, MainActivity self) {
        hp = Math.max(0, Math.min(v, getMaxHp()));
    }

    public void setMp(int v, MainActivity self) {
        mp = Math.max(0, Math.min(v, getMaxMp()));
    }

    /** Clears the battle buffs. */
    public void onCreateBuff() {
        buff = new battleBuff[20];
        buffs = new ArrayList<>();
    }

    /** Fills useList (and the skill box sb) with the skills of its routines in order; 普攻流 uses none. */
    public void OnCreateSkillBox(Object o) {
        // Scanning stops at the first empty routine slot, and each skill is counted once. All
        // skills go to useList, but only the first five go to sb; type 1 gets none.
        ArrayList<Object> l = new ArrayList<>();
        sb = new int[5];
        if (type != 1)
            for (RoleRoutine rr : routine) {
                if (rr == null)
                    break;
                Routine r = rr.data();
                if (r != null && r.skill > 0 && !l.contains(r.skill)) {
                    if (l.size() < sb.length)
                        sb[l.size()] = r.skill;
                    l.add(r.skill);
                }
            }
        useList = l;
    }

    public ArrayList<Integer> getSkills() {
        // Returns only the Integer entries of useList, in order.
        ArrayList<Integer> s = new ArrayList<>();
        if (useList != null)
            for (Object o : useList)
                if (o instanceof Integer)
                    s.add((Integer) o);
        return s;
    }
}
