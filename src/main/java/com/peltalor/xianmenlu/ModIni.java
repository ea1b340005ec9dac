package com.peltalor.xianmenlu;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// A mod's descriptor, read from files/Mod/<folder>/mod.ini (JSON). Its data files lie in files/Mod/<path>/.
public class ModIni {
    static final String FILE = "mod.ini";
    public String name;
    public String path;
    public String[] itemQualityText, routineQualityText;
    public int[] itemQualityColor, routineQualityColor;
    public boolean cheat;
    public boolean hasAge;

    static ModIni load(File folder) throws IOException {
        JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(new File(folder, FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        ModIni ini = new ModIni();
        ini.name = o.has("name") ? o.get("name").getAsString() : folder.getName();
        ini.path = o.has("path") ? o.get("path").getAsString() : folder.getName();
        File root = folder.getParentFile().getCanonicalFile();
        File dir = new File(root, ini.path).getCanonicalFile();
        if (!dir.isDirectory() || !root.equals(dir.getParentFile()))
            throw new IOException("path 不在 Mod 文件夹内：" + ini.path);
        ini.path = dir.getName();
        ini.itemQualityText = texts(o.get("itemQualityText"), Resources.getQualityText());
        ini.routineQualityText = texts(o.get("routineQualityText"), ini.itemQualityText);
        ini.itemQualityColor = colors(o.get("itemQualityColor"), Resources.getQualityColor());
        ini.routineQualityColor = colors(o.get("routineQualityColor"), ini.itemQualityColor);
        if (ini.itemQualityText.length != ini.itemQualityColor.length)
            throw new IOException("itemQualityText 与 itemQualityColor 数量不同");
        ini.cheat = o.has("cheat") && o.get("cheat").getAsBoolean();
        ini.hasAge = o.has("hasAge") && o.get("hasAge").getAsBoolean();
        return ini;
    }

    private static String[] texts(JsonElement e, String[] def) {
        if (e == null) return def;
        JsonArray a = e.getAsJsonArray();
        String[] r = new String[a.size()];
        for (int i = 0; i < r.length; i++) r[i] = a.get(i).getAsString();
        return r;
    }

    // A colour is "#RRGGBB" / "#AARRGGBB" or a number.
    private static int[] colors(JsonElement e, int[] def) {
        if (e == null) return def;
        JsonArray a = e.getAsJsonArray();
        int[] r = new int[a.size()];
        for (int i = 0; i < r.length; i++) {
            JsonElement c = a.get(i);
            r[i] = c.getAsJsonPrimitive().isNumber() ? (int) c.getAsLong() : Color.parseColor(c.getAsString());
        }
        return r;
    }
}
