/*
 * Runs one exploration fight as parallel arrays indexed like roles: the first n entries are the
 * team and the rest are enemies. The constructor puts the team roles into the fighting state and
 * logs the start. After the delay, Init keeps only the roles still in that state, adds enemies
 * from the map data, and fills hp, mp, ex, at and out. BattleRun is then called again and again
 * with elapsed milliseconds; each fighter fills its gauge and calls act, which picks a skill and
 * targets and calls hit. finish settles the result once, paying winners, freeing the team and
 * ending a linked task.
 */
package com.peltalor.xianmenlu;

import java.util.ArrayList;

/**
 * The fight of one team (fromTeam.battleFile), saved with it. roles[0..n) are the team,
 * roles[n..) the map's enemies; hp, mp, at (action gauge) and ex (an enemy's own skill, -1 none) run
 * beside roles. time is the exploring delay before Init.
 */
public class BattleFile {
    int time;
    /**
     * BattleView shows 战斗中 while this is true and 探索中 otherwise.
     */
    boolean isRun;
    ArrayList<Role> roles = new ArrayList<>();
    /**
     * eid is the explore map id, taken from the team at construction. elapsed counts fight
     * milliseconds toward MAX_TIME.
     */
    int n, eid, elapsed, result;//result: 0 running, 1 won, 2 lost
    int[] hp = new int[0], mp = new int[0], at = new int[0], ex = new int[0];
    boolean[] out = new boolean[0];//a team role recalled during the fight
    boolean isTeamBattle;
    int st = 2;//the team roles' state while fighting: 2, or 6 for a gang battle
    ArrayList<String> log = new ArrayList<>();
    /**
     * Not saved; getFromTeam sets it again after a load.
     */
    transient fromTeam team;
    /**
     * A fighter gains 100 + speed gauge points per millisecond, so speed 0 fills GAUGE in 250 ms
     * and speed 150 fills it in 100 ms. MAX_TIME ends a fight after five minutes as a loss, and
     * LOG caps the kept log lines.
     */
    static final int MAX_TIME = 300000, LOG = 8, GAUGE = 25000;//speed 0 acts every 250 ms

    public BattleFile(fromTeam team, MainActivity self) {
        this(team, self, false);
    }

    public BattleFile(fromTeam team, MainActivity self, boolean isTeamBattle) {
        this.team = team;
        this.isTeamBattle = isTeamBattle;
        st = isTeamBattle ? 6 : 2;
        eid = team.id;
        time = 3000;
        for (fromTeam.RoleInTeam r : team.roleList) {
            Role role = r.getRole();
            // Team entries whose role can't be found are left out, so n counts only resolved
            // roles.
            if (role != null) {
                roles.add(role);
                role.setState(st, self);
            }
        }
        n = roles.size();
        addLog("队伍进入" + getName() + "探索……");
    }

    public String getName() {
        explore e = Resources.getExploreData(eid);
        return e == null ? "" : e.name;
    }

    /** Sets up the fight; true only when there is nothing to fight (the roles are then freed). */
    public boolean Init(MainActivity self) {
        explore data = Resources.getExploreData(eid);
        ArrayList<Role> all = new ArrayList<>();
        ArrayList<Integer> skills = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // A role whose state changed after the constructor was recalled while exploring and is
            // dropped, and n shrinks to the team that remains.
            if (roles.get(i).state == st) {//not recalled while exploring
                all.add(roles.get(i));
                skills.add(-1);
            }
        }
        n = all.size();
        if (data != null) {
            // With null map data no enemies are added, so c equals n and the fight below is
            // settled as a loss.
            makeEnemies(data, self, all, skills);
        }
        int c = all.size();
        int[] h = new int[c], m = new int[c], e = new int[c];
        for (int i = 0; i < c; i++) {
            Role r = all.get(i);
            // Enemies and reloaded roles may lack buffs, so 20 empty slots are made.
            if (r.buff == null) {
                r.buff = new battleBuff[20];
            }
            // HP is at least 1, so every fighter starts alive. Both pools start full and are
            // copied to the role.
            h[i] = Math.max(1, r.getMaxHp());
            m[i] = Math.max(0, r.getMaxMp());
            e[i] = skills.get(i);
            r.setHp(h[i], self);
            r.setMp(m[i], self);
        }
        hp = h;
        mp = m;
        ex = e;
        at = new int[c];
        out = new boolean[c];
        roles = all;
        // If no team is left, or there are no enemies (null data, or a picked group whose counts
        // are all zero), the fight is lost at once and the caller gets true.
        if (n == 0 || c == n) {
            finish(false, self);
            return true;
        }
        addLog("遭遇" + (c - n) + "名敌人，战斗开始！");
        return false;
    }

    /** One enemy group of explore.data picked at random; without data, roleNumber roles within the map's levels. */
    void makeEnemies(explore data, MainActivity self, ArrayList<Role> all, ArrayList<Integer> skills) {
        if (data.data != null && data.data.length > 0) {
            // One group of the map's groups is picked uniformly at random.
            explore.Data[] group = data.data[myArray.random.nextInt(data.data.length)];
            if (group != null) {
                for (explore.Data d : group) {
                    for (int k = 0; k < d.number; k++) {
                        Role e = enemy(self, d.level);
                        if (d.name != null) {
                            // Several of one kind are numbered: name A with number 3 gives A1, A2
                            // and A3. A single one keeps the plain name.
                            e.name = d.number > 1 ? d.name + (k + 1) : d.name;
                        }
                        all.add(e);
                        skills.add(d.skill);
                    }
                }
                // A non-null group ends here; a null group falls through to the level-range
                // enemies.
                return;
            }
        }
        for (int i = Math.max(1, data.roleNumber); i > 0; i--) {
            // Levels are drawn uniformly from levelMin to levelMax inclusive, so 5..7 gives
            // nextInt(3) + 5. At least one enemy is made even when roleNumber is 0 or less.
            all.add(enemy(self, myArray.random.nextInt(data.levelMax - data.levelMin + 1) + data.levelMin));
            skills.add(-1);
        }
    }

    Role enemy(MainActivity self, int level) {
        Role e = new Role(self, level);
        // New enemies get their buffs and skill box before they fight.
        e.onCreateBuff();
        e.OnCreateSkillBox(null);
        return e;
    }

    boolean alive(int i) {
        // Enemies are alive while HP is above 0; team members must also not be marked out.
        return hp[i] > 0 && (i >= n || !out[i]);
    }

    boolean sideAlive(boolean left) {
        // left scans the team range 0..n; otherwise the enemy range n..size is scanned.
        for (int i = left ? 0 : n; i < (left ? n : roles.size()); i++) {
            if (alive(i)) {
                return true;
            }
        }
        return false;
    }

    /** Advances the fight by ms; true when it has ended (the team can be removed). */
    public boolean BattleRun(int ms, MainActivity self) {
        // Once settled, every further call returns true at once and changes nothing.
        if (result != 0) {
            return true;
        }
        elapsed += ms;
        // A team role whose state changed during the fight is marked out, so it stops acting and
        // being targeted. This class never clears the flag.
        for (int i = 0; i < n; i++) {
            if (roles.get(i).state != st) {
                out[i] = true;
            }
        }
        for (int i = 0; i < roles.size(); i++) {
            if (!alive(i)) {
                continue;
            }
            Role r = roles.get(i);
            // Buff code 4 adds to speed. The floor of 10 points per millisecond means even the
            // slowest fighter acts every 2.5 s.
            at[i] += ms * Math.max(10, 100 + r.getSpeed() + battleBuff.sum(r.buff, 4));
            if (at[i] >= GAUGE) {
                // Only one action per call, even when ms fills the gauge more than once; the
                // surplus carries over to the next call.
                at[i] -= GAUGE;
                act(i, self);
                // The end is checked after every action, so the first side wiped out settles the
                // fight in the same call and later fighters don't act.
                boolean teamAlive = sideAlive(true), enemyAlive = sideAlive(false);
                if (!teamAlive || !enemyAlive) {
                    finish(teamAlive, self);
                    return true;
                }
            }
        }
        if (elapsed >= MAX_TIME) {
            addLog("久战不下，队伍撤退了。");
            finish(false, self);
            return true;
        }
        return false;
    }

    void act(int i, MainActivity self) {
        Role r = roles.get(i);
        int maxHp = Math.max(1, r.getMaxHp()), maxMp = Math.max(0, r.getMaxMp());
        // Buff codes 0 and 1 give a per-action HP and MP change. They are summed before
        // battleBuff.tick runs, so they reflect the buffs as they stood when the action began.
        int dh = battleBuff.sum(r.buff, 0), dm = battleBuff.sum(r.buff, 1);
        battleBuff.tick(r.buff);
        if (dh != 0) {
            // Healing can't pass max HP. If damage over time brings HP to 0, the defeat line is
            // logged and the turn ends without acting.
            setHp(i, Math.min(maxHp, hp[i] + dh), self);
            if (hp[i] <= 0) {
                addLog(fmt(6, r.name));
                return;
            }
        }
        if (dm != 0) {
            setMp(i, Math.min(maxMp, mp[i] + dm), self);
        }
        Resources.Skill s = skill(i);
        // With no usable skill the fighter strikes at 100% power, then regains a tenth of max MP
        // by integer division, so a pool of 75 gets 7.
        if (s == null) {
            int t = target(i, null);
            if (t >= 0) {
                hit(i, t, 100, null, self);
            }
            setMp(i, Math.min(maxMp, mp[i] + maxMp / 10), self);
            return;
        }
        // The cost is paid first; skill() already checked that MP covers it.
        setMp(i, mp[i] - s.mp, self);
        if (s.type == 1) {
            // Type 1 heals attack × damage / 100, computed in long and at least 1, then capped at
            // max HP. For example, attack 80 with damage 150 heals 120.
            int heal = (int) Math.max(1, (long) attack(r) * s.damage / 100);
            setHp(i, Math.min(maxHp, hp[i] + heal), self);
            addLog(fmt(4, r.name, s.name, heal));
        } else if (s.type == 2) {
            battleBuff.add(r.buff, s.code, s.value, s.round);
            addLog(fmt(5, r.name, s.name) + "，" + battleBuff.text(s.code, s.value) + "，持续" + s.round + "回合");
        } else {
            // Any other type hits up to count distinct enemies, at least 1, each picked at random
            // from those not yet hit. It stops early when none are left.
            ArrayList<Integer> done = new ArrayList<>();
            for (int k = Math.max(1, s.count); k > 0; k--) {
                int t = target(i, done);
                if (t < 0) {
                    break;
                }
                done.add(t);
                hit(i, t, s.damage, s, self);
            }
        }
    }

    /** The first of the fighter's skills (its own, then the role's) with a cost it can pay, or null. */
    Resources.Skill skill(int i) {
        Role r = roles.get(i);
        ArrayList<Integer> list = new ArrayList<>();
        // The enemy's own skill from the explore data is tried first. The length check covers ex
        // being shorter than roles.
        if (ex.length > i && ex[i] >= 0) {
            list.add(ex[i]);
        }
        ArrayList<Integer> own = r.getSkills();
        if (own != null) {
            list.addAll(own);
        }
        for (int id : list) {
            // Ids of 0 or below count as no skill.
            Resources.Skill s = id > 0 ? Resources.getSkillData(id) : null;
            // A skill is usable only when its MP cost is affordable. A buff skill also needs a
            // code of 0 or more and no active buff matching its code and value. A heal is chosen
            // only below half max HP, e.g. under 50 of 100.
            if (s != null && s.mp <= mp[i] && (s.type != 2 || s.code >= 0 && battleBuff.find(r.buff, s.code, s.value) == null)
                    && (s.type != 1 || hp[i] < r.getMaxHp() / 2)) {
                return s;
            }
        }
        return null;
    }

    int attack(Role r) {
        // Buff code 2 adds to attack; the result is never negative.
        return Math.max(0, r.getAttack() + battleBuff.sum(r.buff, 2));
    }

    /** One blow: hit_rate lowers the target's dodge; crit chance is critical − deCritical; attack − defence with the damage bonuses. */
    void hit(int i, int t, int power, Resources.Skill s, MainActivity self) {
        Role r = roles.get(i), o = roles.get(t);
        // Dodge is the target's dodge plus code 7, minus the attacker's hit rate and code 8,
        // capped at 75. For example, 30 dodge against 10 hit rate gives 20, so a draw below 20
        // misses.
        int dodge = Math.min(75, o.getDodge() + battleBuff.sum(o.buff, 7) - r.getHit_rate() - battleBuff.sum(r.buff, 8));
        if (dodge > 0 && myArray.random.nextInt(100) < dodge) {
            addLog(fmt(2, o.name, r.name));
            return;
        }
        long atk = (long) attack(r) * power / 100;
        long def = Math.max(0, o.getDefence() + battleBuff.sum(o.buff, 3));
        // Damage is at least a third of the attack: atk 90 deals 30 against defence 100, and 50
        // against defence 40.
        long dmg = Math.max(Math.max(1, atk / 3), atk - def);
        int crit = r.getCritical() + battleBuff.sum(r.buff, 5) - o.getDeCritical() - battleBuff.sum(o.buff, 6);
        boolean isCrit = crit > 0 && myArray.random.nextInt(100) < crit;
        if (isCrit) {
            // The crit multiplier is 150% plus crit damage and code 9, minus the target's crit
            // defence and code 10, but never below 100%. For example, +20 and −10 give 160%,
            // turning 50 into 80.
            dmg = dmg * Math.max(100, 150 + r.getCrit_damage() + battleBuff.sum(r.buff, 9) - o.getCrit_defence() - battleBuff.sum(o.buff, 10)) / 100;
        }
        // add_damage and code 11 raise the damage percent. The target's dec_damage and code 12
        // then cut it by at most 80%, so 80 with +25% is 100, and −30% leaves 70.
        dmg = dmg * Math.max(0, 100 + r.getAdd_damage() + battleBuff.sum(r.buff, 11)) / 100;
        dmg = dmg * (100 - Math.min(80, Math.max(0, o.getDec_damage() + battleBuff.sum(o.buff, 12)))) / 100;
        // The clamp to 1..Integer.MAX_VALUE/2 keeps hp − dmg within int range when it is cast in
        // the next line.
        dmg = Math.max(1, Math.min(dmg, Integer.MAX_VALUE / 2));
        setHp(t, (int) (hp[t] - dmg), self);
        if (s != null) {
            addLog(fmt(3, r.name, s.name, o.name, dmg) + (isCrit ? "（暴击）" : ""));
        } else {
            addLog(fmt(isCrit ? 1 : 0, r.name, o.name, dmg));
        }
        if (hp[t] <= 0) {
            addLog(fmt(6, o.name));
        }
    }

    /** A living fighter of the other side not in done, chosen at random; -1 when none. */
    int target(int i, ArrayList<Integer> done) {
        // A team member (i < n) aims at the enemy range, and an enemy aims at the team range.
        int from = i < n ? n : 0, to = i < n ? roles.size() : n, c = 0;
        for (int k = from; k < to; k++) {
            if (alive(k) && (done == null || !done.contains(k))) {
                c++;
            }
        }
        if (c == 0) {
            return -1;
        }
        // The second pass returns the p-th eligible fighter. With eligible indexes 3, 5 and 6 and
        // p = 1, the result is 5.
        int p = myArray.random.nextInt(c);
        for (int k = from; k < to; k++) {
            if (alive(k) && (done == null || !done.contains(k)) && p-- == 0) {
                return k;
            }
        }
        return -1;
    }

    /** Line k of battle.json's texts, filled in. */
    String fmt(int k, Object... a) {
        // In this class, k is 0 for a plain hit, 1 for a critical hit, 2 for a dodge, 3 for a
        // skill hit, 4 for a heal, 5 for a buff and 6 for a defeat.
        return String.format(Resources.battleText[k], a);
    }

    void setHp(int i, int v, MainActivity self) {
        // Values below 0 are stored as 0 and copied to the role, so the view and the saved role
        // agree.
        hp[i] = Math.max(0, v);
        roles.get(i).setHp(hp[i], self);
    }

    void setMp(int i, int v, MainActivity self) {
        mp[i] = Math.max(0, v);
        roles.get(i).setMp(mp[i], self);
    }

    /** The list is replaced, never changed in place, so a save or the view can read it from another thread. */
    void addLog(String s) {
        ArrayList<String> l = new ArrayList<>(log);
        l.add(s);
        // Only the last LOG lines are kept, dropping the oldest first.
        while (l.size() > LOG) {
            l.remove(0);
        }
        log = l;
    }

    ArrayList<String> getLog() {
        return log;
    }

    /** Pays a win, frees the team's roles (state 0, HP and MP back) and ends a task battle. */
    void finish(boolean win, MainActivity self) {
        result = win ? 1 : 2;
        addLog(win ? "战斗胜利！" : "战斗失败……");
        explore data = Resources.getExploreData(eid);
        boolean paid = false;
        for (int i = 0; i < n; i++) {
            Role r = roles.get(i);
            // Roles that were recalled, by state or by the out flag, are neither paid nor reset.
            if (r.state != st || (i < out.length && out[i])) {
                continue;//recalled
            }
            // Only gang members (company 1) are paid. The map's money goes to the gang once, and
            // only if at least one member was paid.
            if (win && data != null && r.company == 1) {
                pay(r, data, self);
                paid = true;
            }
            r.setState(0, self);
            r.setHp(r.getMaxHp(), self);
            r.setMp(r.getMaxMp(), self);
        }
        if (paid && data.money > 0) {
            Resources.playerSave.addMoney(data.money, self, 1);
            addLog("帮派获得" + data.money + "金钱");
        }
        // Only a task team with a valid, filled task slot ends that SaveTask, passing on the
        // result.
        if (team != null && team.inTask && team.tid >= 0 && team.tid < Resources.playerSave.saveTasks.length
                && Resources.playerSave.saveTasks[team.tid] != null) {
            Resources.playerSave.saveTasks[team.tid].finish(win, self);
        }
    }

    /** A winning gang role: the map's exp, and one roll (0..10000, first threshold reached) on its drop list into its bag. */
    void pay(Role r, explore data, MainActivity self) {
        if (data.exp > 0) {
            r.addExp(data.exp, self);
        }
        DropList[][] drops = Resources.getDropLists();
        if (drops != null && data.drop >= 0 && data.drop < drops.length && drops[data.drop] != null) {
            // The roll p runs from 0 to 10000. The first entry whose probability is at most p
            // drops, and the scan stops there. With thresholds 9000 then 5000, p = 9500 takes the
            // first, 6000 the second and 3000 neither. An entry with number 0 or an unknown item
            // still stops the scan without dropping anything.
            int p = myArray.random.nextInt(10001);
            for (DropList d : drops[data.drop]) {
                if (p >= d.probability) {
                    if (d.number > 0 && Resources.getItemData(d.id) != null) {
                        r.addItem(d.id, d.level, d.number, self);
                        addLog(r.name + "获得" + Resources.getItemData(d.id).name + "×" + d.number);
                    }
                    break;
                }
            }
        }
    }

    /** Re-binds after a load: the team's roles are found again by id in the save, like fromTeam does. */
    public void getFromTeam(fromTeam team) {
        this.team = team;
        if (roles == null) {
            roles = new ArrayList<>();
        }
        if (log == null) {
            log = new ArrayList<>();
        }
        // Only the first n team entries are swapped for the live roles of the save, so fight
        // changes reach the save. Enemies stay as loaded.
        for (int i = 0; i < n && i < roles.size(); i++) {
            for (Role r : Resources.playerSave.roles) {
                if (r.id == roles.get(i).id) {
                    roles.set(i, r);
                    break;
                }
            }
        }
        for (Role r : roles) {
            r.OnCreateSkillBox(null);//useList and buff are not saved
            if (r.buff == null) {
                r.buff = new battleBuff[20];
            }
        }
    }
}
