/*
 * If no game or slot key is set, the click stops after the Runnable. Any exception, from the
 * Runnable or from the save, goes to the debug dialog instead of the toast.
 */
package com.peltalor.xianmenlu;

import android.view.View;
import android.widget.Toast;

/**
 * Saves the open game (slot getSaveDataList.saveKey; SaveData also writes the backup and map file),
 * after running the optional Runnable (an ad reward), then says 保存成功.
 */
public class saveDialog implements View.OnClickListener {
    MainActivity self;
    Runnable runnable;

    public saveDialog(MainActivity self) {
        this(self, null);
    }

    public saveDialog(MainActivity self, Runnable runnable) {
        this.self = self;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        try {
            // The Runnable runs before the checks, so it runs even when nothing gets saved.
            if (runnable != null)
                runnable.run();
            if (Resources.playerSave == null || getSaveDataList.saveKey == null)
                return;
            Resources.SaveData(getSaveDataList.saveKey);
            self.UIrun(() -> Toast.makeText(self, "保存成功", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            Resources.makeDebugDialog(e);
        }
    }
}
