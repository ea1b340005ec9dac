/*
 * Holds the game's data tables, parsed with Gson from the data folder, where a loaded mod's copy
 * replaces the asset. It also keeps the id-indexed lookup tables, writes save files with backups,
 * and provides shared helpers for HTML text, money and time, drawables and dialogs. Each loader
 * parses one file through load, which shows any failure in a debug dialog and returns null, so the
 * previous table stays in place. The split methods group by item or routine quality, so they must
 * run after the item, routine and level tables are loaded. The save, the map save and the activity
 * are static fields shared by the game loop and the UI, and SaveData serializes them under the
 * roles lock.
 */
package com.peltalor.xianmenlu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tapsdk.bootstrap.account.TDSUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.atomic.AtomicBoolean;

/** Game data tables, save I/O and shared text/drawable/dialog helpers. */
public class Resources {
    /**
     * The running activity, used by the dialog, theme and save-path helpers. loadTheme and
     * makeDebugDialog do nothing while it is null.
     */
    static MainActivity self;
    static Gson gson = new Gson();
    static int Width;
    static ModIni modIni;
    static String modKey;
    /**
     * Each call of getQualityText builds a fresh array, so the item table and the routine table
     * can be replaced or edited independently.
     */
    static String[] itemQualityText = getQualityText(), routineQualityText = getQualityText();
    static int[] itemQualityColor = getQualityColor(), routineQualityColor = getQualityColor();
    static danLevel[] danLevels;
    static equipmentLevel[] equipmentLevels;
    static Spanned[] abilityTexts;
    static String[] levelText;
    // This build signs in through the TapTap user and has no adult verification step.
    static boolean isTap = true;
    static boolean chengnian = false;
    static boolean turnOn;
    static PlayerSave playerSave;
    static Achievement achievement = new Achievement();
    static MapSave mapSave;
    static String[] words = new String[0];
    static Company[] companies = new Company[0];
    /**
     * These hold the same six colours, once as HTML strings and once as ARGB ints. Keep the two
     * arrays in step when changing either.
     */
    static String[] AbilityHtmlTextColor = {"#616161", "#00FF00", "#87CEEB", "#FF6699", "#FF9900", "#FF0000"};
    static int[] AbilityTextColor = {0xFF616161, 0xFF00FF00, 0xFF87CEEB, 0xFFFF6699, 0xFFFF9900, 0xFFFF0000};
    static Item[] items = new Item[0];
    static Routine[] routines = new Routine[0];
    static DropList[][] dropLists = new DropList[0][];
    static final Object color = new Object();
    /**
     * For each effect slot, the role level at which that effect starts to count. Role.getAttribute
     * compares level >= effectLevel[i]. effectMod.json can replace this table.
     */
    static int[] effectLevel = {0, 4, 8, 12};

    // The remaining tables of the data folder.
    static Level[] levels = new Level[0];
    static Skill[] skills = new Skill[0];
    static explore[] explores = new explore[0];
    static danGroup[] danGroups = new danGroup[0];
    static equipmentGroup[] equipmentGroups = new equipmentGroup[0];
    static Recipe[] danMaps = new Recipe[0], equipmentMaps = new Recipe[0];
    /**
     * These stay null until splitDanMap, splitEquipmentMap and splitRoutine fill them. Each array
     * is indexed by quality.
     */
    static ArrayList<Recipe>[] danMap, equipmentMap;
    static ArrayList<Routine>[] routineGroup;
    static Story[] stories = new Story[0];
    static Task[] tasks = new Task[0];
    static Map[] maps = new Map[0];
    static int[][] mapExplore = new int[0][];
    static TurnTable turnTable;
    static RoleName roleName;
    static String[] battleText = new String[0], dnr = new String[0];
    /**
     * These tables are indexed by id and built by byId; missing ids leave null holes. The lookup
     * methods bounds-check them and return null for unknown ids.
     */
    private static Item[] itemById = new Item[0];
    private static Routine[] routineById = new Routine[0];
    private static Talent[] talentById = new Talent[0];
    private static Effect[] effectById = new Effect[0];
    private static Skill[] skillById = new Skill[0];
    private static explore[] exploreById = new explore[0];

    /**
     * Names indexed by attribute code. Slot 19 and slots 25 to 36 stay null, and getAttrText shows
     * "属性" plus the code for them.
     */
    static final String[] attrName = new String[38];

    static {
        String[] n = {"生命", "法力", "攻击", "防御", "速度", "暴击率", "抗暴率", "闪避", "命中", "暴击伤害", "暴伤减免",
                "伤害加成", "伤害减免", "炼丹效率", "炼丹成功率", "额外出丹", "炼器效率", "炼器成功率", "极品率"};
        System.arraycopy(n, 0, attrName, 0, n.length);
        attrName[20] = "修为";
        attrName[21] = "精力";
        attrName[22] = "恢复生命";
        attrName[23] = "恢复法力";
        attrName[24] = "修炼速度";
        attrName[37] = "习得功法";
    }

    /** Skill of skill.json: type 0 damage, 1 heal self, 2 buff self (code/value/round). */
    static class Skill {
        /**
         * Field defaults such as damage 100 and count 1 apply when skill.json omits the field,
         * because Gson builds instances through the no-arg constructor.
         */
        int id, mp, damage = 100, count = 1, type, code = -1, value, round;
        String name, info;
    }

    /** Pill or gear recipe: product item id, {itemId, count} costs, time in ticks, exp, sleep per batch. */
    static class Recipe {
        /**
         * As with Skill, these defaults hold for fields missing from the JSON.
         */
        int id, time = 60, exp = 10, sleep = 10, number = 1;
        int[][] cost = new int[0][];
    }

    static class RoleName {
        String[] surname, male, female, animal;
    }

    /**
     * Wrapper that matches the shape of effectMod.json; only its effectLevel array is used.
     */
    private static class EffectMod {
        int[] effectLevel;
    }

    // ---------- reading ----------

    /** A data file: the mod's copy (files/Mod/<path>/data/<name>, or <path>/<name>) when a mod is loaded and has it, else the asset. */
    static String readData(Context c, String name) throws IOException {
        if (modIni != null && modIni.path != null) {
            File dir = new File(c.getFilesDir(), "Mod/" + modIni.path);
            for (File f : new File[]{new File(dir, "data/" + name), new File(dir, name)})
                if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = c.getAssets().open("data/" + name)) {
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 8 KiB reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int len;
            while ((len = in.read(b)) != -1) out.write(b, 0, len);
            return out.toString("UTF-8");
        }
    }

    /**
     * Any exception, whether from a missing file or malformed JSON, goes to the debug dialog and
     * gives null. The calling loaders keep their old table on null.
     */
    static <T> T load(Context c, String name, Class<T> cls) {
        try {
            if (gson == null) gson = new Gson();
            return gson.fromJson(readData(c, name), cls);
        } catch (Exception e) {
            makeDebugDialog(e);
            return null;
        }
    }

    public static void loadLevelJson(MainActivity self) {
        Level[] l = load(self, "level.json", Level[].class);
        if (l != null) levels = l;
    }

    public static void loadEffectJson(MainActivity self) {
        Effect[] l = load(self, "effect.json", Effect[].class);
        if (l == null) return;
        // Only the id table is kept for effects; no effect list is stored.
        effectById = byId(l, e -> e.id);
    }

    @SuppressWarnings("unchecked")
    public static void loadTalentJson(MainActivity self) {
        Talent[] l = load(self, "talent.json", Talent[].class);
        if (l == null) return;
        talentById = byId(l, t -> t.id);
        // Five lists of talent ids, one per talent level from 1 to 5, which Role.OnCreateTalent
        // draws from. Talents whose level falls outside 1 to 5 can still be looked up by id but
        // are never rolled.
        ArrayList<Integer>[] split = new ArrayList[5];
        for (int i = 0; i < split.length; i++) split[i] = new ArrayList<>();
        for (Talent t : l)
            if (t.level >= 1 && t.level <= 5) split[t.level - 1].add(t.id);
        Talent.splitTalent = split;
    }

    /** The entries indexed by their id (ids need not be contiguous). */
    @SuppressWarnings("unchecked")
    static <T> T[] byId(T[] l, java.util.function.ToIntFunction<T> id) {
        int maxId = 0;
        for (T t : l) maxId = Math.max(maxId, id.applyAsInt(t));
        // Array.newInstance gives the array its runtime component type, for example Item[] rather
        // than Object[]. Without it, the cast to T[] would fail where the result is assigned.
        T[] table = (T[]) java.lang.reflect.Array.newInstance(l.getClass().getComponentType(), maxId + 1);
        for (T t : l) table[id.applyAsInt(t)] = t;
        return table;
    }

    public static void loadRoutineJson(MainActivity self) {
        Routine[] l = load(self, "routine.json", Routine[].class);
        if (l == null) return;
        routines = l;
        routineById = byId(l, r -> r.id);
    }

    public static void loadSkillJson(MainActivity self) {
        Skill[] l = load(self, "skill.json", Skill[].class);
        if (l == null) return;
        skills = l;
        skillById = byId(l, s -> s.id);
    }

    public static void loadItemJson(MainActivity self) {
        Item[] l = load(self, "item.json", Item[].class);
        if (l == null) return;
        items = l;
        itemById = byId(l, i -> i.id);
    }

    public static void loadExploreJson(MainActivity self) {
        explore[] l = load(self, "explore.json", explore[].class);
        if (l == null) return;
        explores = l;
        exploreById = byId(l, e -> e.id);
    }

    public static void loadRoleJson(MainActivity self) {
        RoleName r = load(self, "role.json", RoleName.class);
        if (r != null) roleName = r;
    }

    public static void loadBattleJson(MainActivity self) {
        String[] l = load(self, "battle.json", String[].class);
        if (l != null) battleText = l;
    }

    public static void loadDanGroupJson(MainActivity self) {
        danGroup[] l = load(self, "danGroup.json", danGroup[].class);
        if (l != null) danGroups = l;
    }

    public static void loadEquipmentGroupJson(MainActivity self) {
        equipmentGroup[] l = load(self, "equipmentGroup.json", equipmentGroup[].class);
        if (l != null) equipmentGroups = l;
    }

    public static void loadDanLevelJson(MainActivity self) {
        danLevel[] l = load(self, "danLevel.json", danLevel[].class);
        if (l != null) danLevels = l;
    }

    public static void loadEquipmentLevelJson(MainActivity self) {
        equipmentLevel[] l = load(self, "equipmentLevel.json", equipmentLevel[].class);
        if (l != null) equipmentLevels = l;
    }

    public static void loadDanMapJson(MainActivity self) {
        Recipe[] l = load(self, "danMap.json", Recipe[].class);
        if (l != null) danMaps = l;
    }

    public static void loadEquipmentMapJson(MainActivity self) {
        Recipe[] l = load(self, "equipmentMap.json", Recipe[].class);
        if (l != null) equipmentMaps = l;
    }

    public static void loadEffectModJson(MainActivity self) {
        EffectMod l = load(self, "effectMod.json", EffectMod.class);
        if (l != null && l.effectLevel != null) effectLevel = l.effectLevel;
    }

    public static void loadDropListJson(MainActivity self) {
        // One list of drops per row; the JSON must be an array of arrays.
        DropList[][] l = load(self, "dropList.json", DropList[][].class);
        if (l != null) dropLists = l;
    }

    public static void loadStoryJson(MainActivity self) {
        Story[] l = load(self, "story.json", Story[].class);
        if (l != null) stories = l;
    }

    public static void loadTaskJson(MainActivity self) {
        Task[] l = load(self, "task.json", Task[].class);
        if (l != null) tasks = l;
    }

    public static void loadMapJson(MainActivity self) {
        Map[] l = load(self, "map.json", Map[].class);
        if (l != null) maps = l;
    }

    public static void loadMapBattleJson(MainActivity self) {
        // mapBattle.json holds, for each city index, the explore ids offered there; getMapExplore
        // reads it.
        int[][] l = load(self, "mapBattle.json", int[][].class);
        if (l != null) mapExplore = l;
    }

    public static void loadDnrJson(MainActivity self) {
        String[] l = load(self, "dnr.json", String[].class);
        if (l != null) dnr = l;
    }

    public static void loadTurnTable(MainActivity self) {
        TurnTable t = load(self, "turnTable.json", TurnTable.class);
        if (t != null) turnTable = t;
    }

    public static void loadCompanyJson(MainActivity self) {
        Company[] l = load(self, "company.json", Company[].class);
        if (l != null) companies = l;
    }

    public static void getWord(MainActivity self) {
        String[] l = load(self, "word.json", String[].class);
        if (l != null) words = l;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Recipe>[] split(Recipe[] list, int len) {
        ArrayList<Recipe>[] out = new ArrayList[len];
        for (int i = 0; i < len; i++) out[i] = new ArrayList<>();
        for (Recipe r : list) {
            Item it = getItemData(r.id);
            if (it != null && it.quality >= 0 && it.quality < len) out[it.quality].add(r);
        }
        return out;
    }

    /** Groups the pill recipes by the quality of their product (len qualities). */
    public static void splitDanMap(int len) {
        danMap = split(danMaps, len);
    }

    public static void splitEquipmentMap(int len) {
        equipmentMap = split(equipmentMaps, len);
    }

    /** Groups routines by quality and fills every level's routine and equipment lists. */
    @SuppressWarnings("unchecked")
    public static void splitRoutine() {
        // The number of groups is at least the number of quality labels and grows to the highest
        // routine quality plus one. With 12 labels and a routine of quality 13, there are 14
        // groups. Routines with negative quality are left out.
        int count = itemQualityText.length;
        for (Routine r : routines) count = Math.max(count, r.quality + 1);
        ArrayList<Routine>[] g = new ArrayList[count];
        for (int i = 0; i < count; i++) g[i] = new ArrayList<>();
        for (Routine r : routines) if (r.quality >= 0) g[r.quality].add(r);
        routineGroup = g;
        for (Level l : levels) {
            // The lists are cleared before being refilled, so calling this again after a reload
            // does not duplicate entries.
            l.routines.clear();
            l.equipments.clear();
            l.splitRoutine();
            l.splitEquipment();
        }
    }

    public static void loadTheme() {
        if (self == null) return;
        // A stored theme outside 0 to 7 falls back to 0.
        int t = self.getSharedPreferences("set", Context.MODE_PRIVATE).getInt("theme", 0);
        self.theme = t >= 0 && t < 8 ? t : 0;
    }

    static String achievementPath() {
        return self.getSavePath() + "/achievement";
    }

    /**
     * If the file is missing or its JSON is bad, play starts with a fresh Achievement. An
     * IOException from reading the file is not caught and reaches the caller.
     */
    public static void loadAchievement() throws IOException {
        Achievement a = null;
        File f = new File(achievementPath());
        if (f.isFile()) {
            try {
                a = gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Achievement.class);
            } catch (RuntimeException e) {
                Log.w("Resources", "achievement file unreadable, starting anew", e);
            }
        }
        if (a == null) a = new Achievement();
        // advTurns is padded to three entries with 3, keeping existing values; for example [5]
        // becomes [5, 3, 3].
        if (a.advTurns == null || a.advTurns.length < 3) {
            int[] t = {3, 3, 3};
            if (a.advTurns != null) System.arraycopy(a.advTurns, 0, t, 0, a.advTurns.length);
            a.advTurns = t;
        }
        // The path tells Achievement.write where to save. A file is written at once only when none
        // existed.
        a.path = f.getPath();
        achievement = a;
        if (!f.isFile()) a.write();
    }

    // ---------- lookups ----------

    public static String[] getQualityText() {
        return new String[]{"黄阶下品", "黄阶中品", "黄阶上品", "玄阶下品", "玄阶中品", "玄阶上品", "地阶下品", "地阶中品", "地阶上品", "天阶下品", "天阶中品", "天阶上品"};
    }

    public static int[] getQualityColor() {
        return new int[]{0xFF9E9E9E, 0xFF8BC34A, 0xFF4CAF50, 0xFF29B6F6, 0xFF1E88E5, 0xFF3949AB, 0xFFAB47BC, 0xFF8E24AA, 0xFFFF6699, 0xFFFF9800, 0xFFF4511E, 0xFFE53935};
    }

    public static Item getItemData(int id) {
        // This bounds-checked lookup is also used by the recipe split and crafting code; it
        // returns null for unknown ids.
        return id >= 0 && id < itemById.length ? itemById[id] : null;
    }

    public static Item[] getItemJson() {
        return items;
    }

    static Routine getRoutineData(int id) {
        return id >= 0 && id < routineById.length ? routineById[id] : null;
    }

    static Skill getSkillData(int id) {
        return id >= 0 && id < skillById.length ? skillById[id] : null;
    }

    static int maxLevel() {
        // Gives -1 when no levels are loaded.
        return levels.length - 1;
    }

    static explore[] getExploreJson() {
        return explores;
    }

    static int[] getMapExplore(int city) {
        // An unknown city gives an empty array, so callers' loops just do nothing.
        return city >= 0 && city < mapExplore.length ? mapExplore[city] : new int[0];
    }

    static Recipe getDanRecipe(int itemId) {
        // Linear scan that returns the first recipe whose product id matches; the same applies to
        // getEquipmentRecipe.
        for (Recipe r : danMaps) if (r.id == itemId) return r;
        return null;
    }

    static Recipe getEquipmentRecipe(int itemId) {
        for (Recipe r : equipmentMaps) if (r.id == itemId) return r;
        return null;
    }

    /** A random name for the sex (0 男, 1 女, else 动物). */
    static String randomName(int sex) {
        RoleName n = roleName;
        if (n == null) return "无名";
        if (sex != 0 && sex != 1) return n.animal[myArray.random.nextInt(n.animal.length)];
        String[] g = sex == 0 ? n.male : n.female;
        return n.surname[myArray.random.nextInt(n.surname.length)] + g[myArray.random.nextInt(g.length)];
    }

    /** Text of one attribute row, its value multiplied by scale, e.g. "攻击+5" or "暴击率+3%". */
    static String getAttrText(double[] row, double scale) {
        // A row is {code, value} and, for code 37, also a routine id in row[2]. For example, {5,
        // 1.5} with scale 2 gives v = 3.0, which prints as "暴击率+3%", while {2, 2.5} with scale 1
        // gives "攻击+2.5".
        int code = (int) row[0];
        if (code == 37) {
            Routine r = getRoutineData((int) row[2]);
            return "习得功法：" + (r == null ? "?" : r.name);
        }
        String n = code >= 0 && code < attrName.length && attrName[code] != null ? attrName[code] : "属性" + code;
        double v = row[1] * scale;
        String s = v == (long) v ? String.valueOf((long) v) : String.format("%.1f", v);
        // Codes 5 to 18 and 24 are percentages. A negative value gets its minus sign from the
        // number itself.
        boolean pct = (code >= 5 && code <= 18) || code == 24;
        return n + (v >= 0 ? "+" : "") + s + (pct ? "%" : "");
    }

    public static TurnTable getTurnTable() {
        return turnTable;
    }

    public static DropList[][] getDropLists() {
        return dropLists;
    }

    public static equipmentGroup[] getEquipmentGroupJson() {
        return equipmentGroups;
    }

    public static danGroup[] getDanGroupJson() {
        return danGroups;
    }

    public static Task[] getTaskJson() {
        return tasks;
    }

    public static explore getExploreData(int id) {
        return id >= 0 && id < exploreById.length ? exploreById[id] : null;
    }

    /** The level's data; numbers past either end give the first or last level. */
    public static Level getLevelData(int lv) {
        if (levels.length == 0) return null;
        // Out-of-range numbers are clamped. With 10 levels, -3 gives level 0 and 15 gives level 9.
        return levels[Math.max(0, Math.min(lv, levels.length - 1))];
    }

    public static Talent getTalentData(int id) {
        return id >= 0 && id < talentById.length ? talentById[id] : null;
    }

    public static Effect getEffectData(int id) {
        return id >= 0 && id < effectById.length ? effectById[id] : null;
    }

    public static Map getMapData(int id) {
        for (Map m : maps) if (m.id == id) return m;
        return null;
    }

    public static Map[] getMapJson() {
        return maps;
    }

    public static Story getStoryData(int id) {
        for (Story s : stories) if (s.id == id) return s;
        return null;
    }

    /** The map save of the current slot: loaded from its mapsave file, or new when there is none. */
    public static MapSave getMapSave() {
        // The map save is read on the first call and then cached in mapSave until the field is
        // replaced.
        MapSave m = mapSave;
        if (m != null) return m;
        mapSave = m = readMapSave(getSaveDataList.saveKey);
        return m;
    }

    /** The map save beside the slot file, or a new one when the file is missing or unreadable. */
    private static MapSave readMapSave(String key) {
        MapSave m = null;
        if (key != null) {
            // The map file sits beside the slot file, with "savedata" in the path replaced by
            // "mapsave".
            File f = new File(key.replace("savedata", "mapsave"));
            if (f.isFile()) {
                try {
                    m = gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), MapSave.class);
                } catch (Exception e) {
                    Log.w("Resources", "map save unreadable, rebuilt", e);
                }
            }
        }
        // A new map save is sized by the current player level, or 1 when no save is loaded. Null
        // role lists are replaced by empty ones, so callers can iterate without null checks.
        if (m == null || m.roleLists == null) m = new MapSave(playerSave == null ? 1 : playerSave.level);
        for (int i = 0; i < m.roleLists.length; i++) if (m.roleLists[i] == null) m.roleLists[i] = new ArrayList<>();
        // SaveData compares this path with the slot path to decide whether the cached map save
        // belongs to that slot.
        m.path = key;
        return m;
    }

    // ---------- save I/O ----------

    /** Parses a save file; null when it is missing, empty or unreadable. */
    public static PlayerSave getPlayerSave(String path) {
        try {
            if (path == null) return null;
            File f = new File(path);
            if (!f.isFile() || f.length() == 0) return null;
            return gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), PlayerSave.class);
        } catch (Exception e) {
            Log.w("Resources", "save unreadable: " + path, e);
            return null;
        }
    }

    private static String toJson(Object o) {
        // Gives up to 21 attempts, 5 ms apart, before the ConcurrentModificationException is
        // rethrown. An interrupt only shortens the wait.
        for (int i = 0; ; i++) {
            try {
                return gson.toJson(o);
            } catch (ConcurrentModificationException e) {
                // The game loop changed a list while it was written; try again.
                if (i >= 20) throw e;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * The text goes to path.tmp and is then moved over the target, so a failure midway leaves the
     * previous file whole. Missing parent directories are created first.
     */
    private static void write(String path, String text) throws IOException {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        File tmp = new File(path + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes the current save to the slot, its backups and the map file (mapsaveN). */
    public static void SaveData(String path) throws IOException {
        if (playerSave == null) throw new IOException("no save loaded");
        // A zero time on the activity leaves the saved time unchanged.
        if (self != null && self.time != 0) playerSave.time = self.time;
        String text;
        String map;
        // Serializing while holding the roles list lock keeps code that also locks on it from
        // changing the roles mid-write. Other lists rely on toJson's retry.
        synchronized (playerSave.roles) {
            text = toJson(playerSave);
            // A new save (or another slot) gets the map save that belongs to this path.
            MapSave m = mapSave != null && path.equals(mapSave.path) ? mapSave : readMapSave(path);
            map = toJson(m);
        }
        // The slot file is written before the backups and the map file.
        write(path, text);
        // Backups: …/backUp/savedataN is what hasBackUp/getFilePath look for, …/backUp/backUpdataN what the
        // loader's retry reads.
        write(path.replace("save/", "backUp/"), text);
        // Every "save" in the path is replaced. For example, …/save/savedata1 becomes
        // …/backUp/backUpdata1, while the line above gives …/backUp/savedata1.
        write(path.replace("save", "backUp"), text);
        // For example, …/save/savedata1 gives …/save/mapsave1.
        write(path.replace("savedata", "mapsave"), map);
    }

    public static void SaveData(String path, String data) throws IOException {
        // Writes the text as given, with null written as an empty file; getPlayerSave treats an
        // empty file as no save.
        write(path, data == null ? "" : data);
    }

    /** Puts the slot file back in order from the save that was recovered from the backup. */
    public static void SaveNull(String path) throws IOException {
        // Does nothing while no save is loaded.
        if (playerSave == null) return;
        write(path, toJson(playerSave));
    }

    public static String getSaveString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            makeDebugDialog(e);
            return null;
        }
    }

    // ---------- texts ----------

    public static String getColor(String text, String color) {
        // The text is inserted without escaping, so any markup it carries is kept.
        return "<font color=" + color + ">" + text + "</font>";
    }

    /** Short money text: 9999, 1.23万, 4.56亿. */
    public static String getMoneyText(long m) {
        // The sign is kept because m, not its absolute value, is divided. For example, 123456
        // gives 12.3456, then "12.35万", while 150000000 gives "1.5亿" and 20000 gives "2万".
        long a = Math.abs(m);
        if (a < 10000) return String.valueOf(m);
        if (a < 100000000L) return trim(m / 10000.0) + "万";
        return trim(m / 100000000.0) + "亿";
    }

    private static String trim(double v) {
        // Rounds to two decimals, then strips trailing zeros and a bare point, so "2.00" becomes
        // "2" and "1.50" becomes "1.5".
        String s = String.format("%.2f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    public static String getLongMoneyText(long m) {
        // Shows the full number in orange, followed by the short form in brackets from 10000
        // upward.
        return getColor(String.valueOf(m), "#FF9900") + (Math.abs(m) >= 10000 ? "(" + getMoneyText(m) + ")" : "");
    }

    /** Ticks (seconds) as h:mm:ss. */
    public static String getTimeText(int t) {
        t = Math.max(0, t);
        // Negative input shows as 0:00:00. For example, 3725 gives "1:02:05".
        return String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
    }

    public static String getLevelHtmlText(int lv) {
        Level l = getLevelData(lv);
        if (l == null) return String.valueOf(lv);
        return getColor(l.key, Function.toColorString((int) l.color));
    }

    private static int quality(int q, int len) {
        // Clamps a quality to the table. With 12 colours, 15 gives 11 and -1 gives 0.
        return Math.max(0, Math.min(q, len - 1));
    }

    public static String getQualityTextColor(int q) {
        return Function.toColorString(getItemTextColor(q));
    }

    public static int getItemTextColor(int q) {
        // Falls back to the default palette when the table is null or empty.
        int[] c = itemQualityColor != null && itemQualityColor.length > 0 ? itemQualityColor : getQualityColor();
        return c[quality(q, c.length)];
    }

    public static int getlevelTextColor(int lv) {
        Level l = getLevelData(lv);
        return l == null ? Color.WHITE : (int) l.color;
    }

    public static int mColor() {
        return self.color3[self.theme];
    }

    // ---------- drawables ----------

    public static LayerDrawable getItemDrawable(MainActivity self, double w) {
        GradientDrawable out = new GradientDrawable();
        out.setColor(self.getTextColor());
        out.setCornerRadius(self.Width * 0.01f);
        GradientDrawable in = new GradientDrawable();
        in.setColor(self.getinsideColor());
        in.setCornerRadius(self.Width * 0.01f);
        LayerDrawable d = new LayerDrawable(new Drawable[]{out, in});
        int move = Math.max(1, (int) (self.Width * w));
        d.setLayerInset(1, move, move, move, move);
        return d;
    }

    /** Tag background: corner radius r and border w (fractions of Width), fill the theme's button colour. */
    public static Drawable getTAGDrawable(MainActivity self, double r, double w) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(self.color3[self.theme]);
        d.setCornerRadius((float) (self.Width * r));
        d.setStroke(Math.max(1, (int) (self.Width * w)), self.getTextColor());
        return d;
    }

    public static Drawable getTAGDrawable(MainActivity self, float r, float w, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(self.Width * r);
        // Unlike the other overload, the fill is the given colour and the border uses a fixed
        // colour rather than the theme's text colour.
        d.setStroke(Math.max(1, (int) (self.Width * w)), 0xFF3E2723);
        return d;
    }

    // ---------- dialogs ----------

    private static boolean onUi() {
        // True only on the main (UI) thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void makeDebugDialog(Throwable e) {
        makeDebugDialog(self, e);
    }

    /** Shows the exception text on the UI thread; callable from any thread. */
    public static void makeDebugDialog(MainActivity a, Throwable e) {
        // The stack trace is always printed, but the dialog is skipped without an activity. The
        // text is captured before posting, so the UI task holds only a string.
        e.printStackTrace();
        if (a == null) return;
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        a.runOnUiThread(() -> {
            try {
                new AlertDialog.Builder(a).setTitle("错误").setMessage(text).setPositiveButton("确定", null).show();
            } catch (Exception ex) {
                // A failing dialog, for example on a finishing activity, is only printed.
                ex.printStackTrace();
            }
        });
    }

    public static void makeToastDialog(MainActivity a, double w, double h, String title, String message) {
        // Runs at once on the UI thread, otherwise through the activity's UIrun. The Spanned
        // overload below does the same.
        Runnable r = () -> {
            toastDialog d = new toastDialog(a, w, h);
            d.setTitle(title);
            d.setMassage(message);
            d.show();
        };
        if (onUi()) r.run();
        else a.UIrun(r);
    }

    public static void makeToastDialog(MainActivity a, double w, double h, String title, Spanned message) {
        Runnable r = () -> {
            toastDialog d = new toastDialog(a, w, h);
            d.setTitle(title);
            d.setMassage(message);
            d.show();
        };
        if (onUi()) r.run();
        else a.UIrun(r);
    }

    /** Builds and shows a confirm dialog; the caller attaches the confirm action. */
    public static selectDialog makeSelectDialog(MainActivity a, String title, Spanned message) {
        // This does not switch threads, so callers must already be on the UI thread, as
        // makeLixianDialong is.
        selectDialog d = new selectDialog(a, 0.5, 0.6);
        d.setTitle(title);
        d.setMassage(message);
        d.show();
        return d;
    }

    /** Offline dialog: tells how long the player was away, then runs the loader once it is closed. */
    public static void makeLixianDialong(int minutes, Runnable next) {
        MainActivity a = self;
        // The flag makes next run exactly once, even if dismiss is reported more than once.
        AtomicBoolean done = new AtomicBoolean();
        Runnable go = () -> {
            if (!done.getAndSet(true)) next.run();
        };
        a.UIrun(() -> {
            selectDialog d = makeSelectDialog(a, "离线", Html.fromHtml("欢迎回来，你已离线" + getColor(minutes + "分钟", "#FF9900")
                    + (minutes >= 480 ? "（最多计480分钟）" : "") + "。<br>点击确定继续载入存档。", Html.FROM_HTML_MODE_LEGACY));
            // Touching outside is disabled, but any dismiss, from the button or otherwise,
            // continues loading.
            d.dialog.setCanceledOnTouchOutside(false);
            d.setOnClickWithButton(v -> d.dialog.dismiss());
            d.dialog.setOnDismissListener(x -> go.run());
        });
    }

    /** Signs in the device's user, then runs next on the UI thread. */
    public static void login(Runnable next) {
        MainActivity a = self;
        // Sign-in, the toast and next all run on the UI thread, in that order.
        Runnable r = () -> {
            TDSUser.logIn(a);
            Toast.makeText(a, "登录成功", Toast.LENGTH_SHORT).show();
            next.run();
        };
        if (onUi()) r.run();
        else a.UIrun(r);
    }

    /** Sign-in needs no start-up work; logIn does all of it. */
    public static void TapInit() {
    }

    public static String yszc() {
        try {
            // Reads the text from the data folder (a mod's copy first) and falls back to the
            // built-in sentence when it cannot be read.
            return readData(self, "yszc.txt");
        } catch (Exception e) {
            return "本游戏的存档保存在本机；仅当你使用云存档上传时，存档文件才会发送到云存档服务器。";
        }
    }
}
