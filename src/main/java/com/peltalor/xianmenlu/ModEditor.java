package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// 创意工坊: lists the mods under files/Mod/ (a folder each, with its mod.ini) and loads the chosen one.
public class ModEditor implements View.OnClickListener {
    private final MainActivity self;

    public ModEditor(MainActivity self) {
        this.self = self;
    }

    @Override
    public void onClick(View v) {
        File[] folders = new File(self.getFilesDir(), "Mod").listFiles(f -> new File(f, ModIni.FILE).isFile());
        ArrayList<ModIni> mods = new ArrayList<>();
        if (folders != null) {
            Arrays.sort(folders);
            for (File f : folders) {
                try {
                    mods.add(ModIni.load(f));
                } catch (Exception ignored) {
                    // a folder with a broken ini is not listed
                }
            }
        }
        if (mods.isEmpty()) {
            Toast.makeText(self, "没有找到模组", Toast.LENGTH_SHORT).show();
            return;
        }
        ShowMenu menu = new ShowMenu(self);
        menu.show();
        menu.title.setText("创意工坊");
        menu.setDialogSizewithWidth(0.6, 0.8);
        for (ModIni ini : mods) {
            TextView t = menu.getBarTextView(ini.name, 0.4, 0.08, 0.1, 0.02);
            t.setOnTouchListener(new OnItemTouch());
            t.setOnClickListener(view -> {
                menu.dialog.dismiss();
                choose(ini);
            });
        }
    }

    private void choose(ModIni ini) {
        try {
            set(ini);
            self.loadResources();
            new File(self.getPath()).mkdirs();
            Toast.makeText(self, "已载入模组：" + ini.name, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            set(null);
            self.loadResources();
            Resources.makeToastDialog(self, 0.4, 0.6, "模组载入失败", String.valueOf(e));
        }
        self.update();
    }

    private static void set(ModIni ini) {
        Resources.modIni = ini;
        Resources.modKey = ini == null ? null : ini.name;
        Resources.itemQualityText = ini == null ? Resources.getQualityText() : ini.itemQualityText;
        Resources.routineQualityText = ini == null ? Resources.getQualityText() : ini.routineQualityText;
        Resources.itemQualityColor = ini == null ? Resources.getQualityColor() : ini.itemQualityColor;
        Resources.routineQualityColor = ini == null ? Resources.getQualityColor() : ini.routineQualityColor;
    }
}
