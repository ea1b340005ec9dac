/*
 * Builds the game's title screen and holds the screen-relative layout helpers the rest of the game
 * uses. onCreate calls Initializer, which measures the screen, sets the theme color tables and
 * loads all JSON game data into the static Resources holder. It then starts the foreground
 * CallService and an animated intro whose callback shows a privacy-consent dialog and four menu
 * buttons. Almost every size is a fraction of Width, so Width must be set before any set* helper
 * runs. Once consent is given, SDKInit registers the reward-ad listener, and its reward branch
 * reads advID to decide what to grant.
 */
package com.peltalor.xianmenlu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.tapsdk.bootstrap.account.TDSUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends AppCompatActivity {
    /**
     * Width and Height are screen pixels set in Initializer; Widthdp and Heightdp come from getDp;
     * time holds seconds since the epoch, from either getTime or fetchServerTime.
     */
    int Width, Height, Widthdp, Heightdp, time;
    Typeface font;
    TTAdNative.RewardVideoAdListener rewardVideoAdListener;
    /**
     * Read only when an ad reward arrives: values 0 to 7 pick a grant in onRewardArrived, and any
     * other value grants nothing but is still counted by addAdv.
     */
    int advID;
    /**
     * Indexes color1, color2 and color3, which each have eight entries, so the usable range is 0
     * to 7.
     */
    int theme;
    /**
     * color1 is the background and inner fill, color2 the outline and text, and color3 the button
     * face; all three are indexed by theme.
     */
    int[] color1, color2, color3, qualityColor;
    TeamUI teamUI;
    ItemList maxItemList;
    ItemUI itemUI;
    LinearLayout modSet;
    itemDialog itemDialog;
    BattleView battleView;
    RoutineUI routineUI;
    cGridLayout gridLayout;
    RoleUI roleUI;
    LinearLayout RoleList;

    /**
     * Posts the work to the UI thread and sends any exception to the debug dialog rather than
     * letting it crash the app; background threads such as the intro callback and the network
     * callbacks use this to touch views.
     */
    void UIrun(Runnable runnable) {
        runOnUiThread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Resources.makeDebugDialog(e);
            }
        });
    }

    /**
     * Outline and text both return color2, so dialog borders always match the text color of the
     * same theme.
     */
    int getoutsideColor() {
        return color2[theme];
    }

    int getinsideColor() {
        return color1[theme];
    }

    int getTextColor() {
        return color2[theme];
    }

    int[][] getEffectList() {
        return new int[][]{{0, 1, 2, 18}, {4, 5, 6, 7}, {8, 9, 10, 11}};
    }

    /**
     * Scans the running processes for this package's name. It returns true only when that process
     * has background importance, and false when no entry matches.
     */
    public static boolean isRunBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * Set by the lifecycle callbacks registered in onCreate: true when any activity of the app
     * starts and false when any activity stops.
     */
    boolean isRunForeground;
    public boolean isRunForeground() {
        return isRunForeground;
    }

    /**
     * Stacks two rounded rectangles and insets the inner one, so the outer color shows as a thin
     * border; with Width 1080 the corner radius is 54 px and the border is 5 px (1080 × 0.005 =
     * 5.4, truncated).
     */
    LayerDrawable getDialogDrawable() {
        Drawable[] layers = new Drawable[2];
        layers[0] = new GradientDrawable();
        ((GradientDrawable) layers[0]).setColor(getoutsideColor());
        ((GradientDrawable) layers[0]).setCornerRadius(Width * 0.05f);
        layers[1] = new GradientDrawable();
        ((GradientDrawable) layers[1]).setColor(getinsideColor());
        ((GradientDrawable) layers[1]).setCornerRadius(Width * 0.05f);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int move = (int) (Width * 0.005f);
        layerDrawable.setLayerInset(1, move, move, move, move);
        return layerDrawable;
    }

    /**
     * Same two-layer border as the dialog drawable, but square and thinner: 1080 × 0.003 = 3.24,
     * so the border is 3 px.
     */
    LayerDrawable getButtonDrawable() {
        Drawable[] layers = new Drawable[2];
        layers[0] = new ColorDrawable(color2[theme]);
        layers[1] = new ColorDrawable(color3[theme]);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int move = (int) (Width * 0.003f);
        layerDrawable.setLayerInset(1, move, move, move, move);
        return layerDrawable;
    }

    /**
     * Width, height and left margin scale with Width, but the top margin scales with Height. With
     * a 1080×2340 screen, y = 0.1 gives a top margin of 234 px. The view must already be inside a
     * FrameLayout, because its layout params are cast and would be null before addView, which is
     * why every caller adds the view first.
     */
    void setFraw(View v, double w, double h, double x, double y) {
        FrameLayout.LayoutParams arg = (FrameLayout.LayoutParams) v.getLayoutParams();
        arg.height = (int) (Width * h);
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Height * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Every value scales with Width, so shapes keep their proportions on any aspect ratio; top =
     * 0.05 on a 1080-wide screen is 54 px no matter the height.
     */
    void setFral(View v, double w, double h, double x, double y) {
        FrameLayout.LayoutParams arg = (FrameLayout.LayoutParams) v.getLayoutParams();
        arg.height = (int) (Width * h);
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * GridLayout version of the width-scaled placement; the view must already be a child of a
     * GridLayout for the cast to succeed.
     */
    void setG(View v, double w, double h, double x, double y) {
        GridLayout.LayoutParams arg = (GridLayout.LayoutParams) v.getLayoutParams();
        arg.height = (int) (Width * h);
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Leaves the height as it was, so a wrap_content height set elsewhere is kept.
     */
    void setFral(View v, double w, double x, double y) {
        FrameLayout.LayoutParams arg = (FrameLayout.LayoutParams) v.getLayoutParams();
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * LinearLayout version in which only the top margin follows Height; the view must already sit
     * in a LinearLayout.
     */
    void setLw(View v, double w, double h, double x, double y) {
        LinearLayout.LayoutParams arg = (LinearLayout.LayoutParams) v.getLayoutParams();
        arg.height = (int) (Width * h);
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Height * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Width-scaled placement inside a LinearLayout; the menu code uses it for dialog rows so
     * spacing does not change with screen height.
     */
    void setLwithWidth(View v, double w, double h, double x, double y) {
        LinearLayout.LayoutParams arg = (LinearLayout.LayoutParams) v.getLayoutParams();
        arg.height = (int) (Width * h);
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    void setLwithWidth(View v, double w, double x, double y) {
        LinearLayout.LayoutParams arg = (LinearLayout.LayoutParams) v.getLayoutParams();
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Moves the view by margins only; its width and height stay as they were.
     */
    void setLwithWidth(View v, double x, double y) {
        LinearLayout.LayoutParams arg = (LinearLayout.LayoutParams) v.getLayoutParams();
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Margins only, with the top margin taken from Height as in setLw.
     */
    void setLw(View v, double x, double y) {
        LinearLayout.LayoutParams arg = (LinearLayout.LayoutParams) v.getLayoutParams();
        arg.topMargin = (int) (Height * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Same arithmetic as the five-argument setLwithWidth.
     */
    void setLl(View v, double w, double h, double x, double y) {
        LinearLayout.LayoutParams arg = (LinearLayout.LayoutParams) v.getLayoutParams();
        arg.height = (int) (Width * h);
        arg.width = (int) (Width * w);
        arg.topMargin = (int) (Width * y);
        arg.leftMargin = (int) (Width * x);
        v.setLayoutParams(arg);
    }

    /**
     * Blocking network call, so it has to run off the main thread, where Android rejects network
     * access. The whole body is read into memory and parsed as an int into time. The dialog is
     * dismissed after both a 200 and a non-200 reply, but an exception from a timeout or a bad
     * parse skips the dismissal and shows the debug dialog instead.
     */
    private void fetchServerTime(Dialog dialog) {
        try {
            URL url = new URL("http://203.0.113.1/time.php?");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 only at end of stream; each chunk of up to 1024 bytes is copied
                // using the count actually read.
                while (-1 != (len = is.read(buffer))) {
                    byteArrayOutputStream.write(buffer, 0, len);
                    byteArrayOutputStream.flush();
                }
                // The body must be digits only; a trailing newline or any other text makes
                // parseInt throw, which falls through to the catch.
                time = Integer.parseInt(byteArrayOutputStream.toString());
            } else {
                UIrun(() -> Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show());
            }
            UIrun(dialog::dismiss);
        } catch (Exception e) {
            Resources.makeDebugDialog(e);
        }
    }

    /**
     * Uses the device clock in whole seconds, the same unit as the server value that
     * fetchServerTime stores.
     */
    void getTime() {
        time = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * With a mod active, saves go under files/Mod/<mod path>/save, so each mod keeps separate
     * saves and a separate consent marker.
     */
    String getPath() {
        if (Resources.modIni == null) {
            return getFilesDir().toString() + "/save";
        }
        return getFilesDir() + "/Mod/" + Resources.modIni.path + "/save";
    }

    /**
     * Always the base save folder, whatever mod is active; the cloud-save upload and download use
     * only this folder.
     */
    String getSavePath() {
        return getFilesDir().toString() + "/save";
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
     * separator keeps a sibling such as "save2" from matching "save". A name like "../x" resolves
     * to files/x, which does not start with "files/save/", so it is rejected.
     */
    private static boolean isInFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Every JSON table is loaded first, because the padding below changes the loaded dan and
     * equipment levels and the split calls read them. With a mod, each fine, more and success
     * array shorter than the mod's quality-color count is widened and zero-filled. For example, 6
     * entries against 8 colors become 8 entries whose last two are 0. Longer arrays are left as
     * they are. Without a mod the split length stays at 12.
     */
    void loadResources() {
        Resources.loadLevelJson(this);
        Resources.loadEffectJson(this);
        Resources.loadTalentJson(this);
        Resources.loadRoutineJson(this);
        Resources.loadSkillJson(this);
        Resources.loadItemJson(this);
        Resources.loadExploreJson(this);
        Resources.loadRoleJson(this);
        Resources.loadBattleJson(this);
        Resources.loadDanGroupJson(this);
        Resources.loadEquipmentGroupJson(this);
        Resources.loadDanLevelJson(this);
        Resources.loadEquipmentLevelJson(this);
        Resources.loadDanMapJson(this);
        Resources.loadEquipmentMapJson(this);
        Resources.loadEffectModJson(this);
        Resources.loadDropListJson(this);
        Resources.loadStoryJson(this);
        Resources.loadTaskJson(this);
        Resources.loadMapJson(this);
        Resources.loadMapBattleJson(this);
        Resources.loadDnrJson(this);
        Resources.loadTurnTable(this);
        Resources.loadCompanyJson(this);
        Resources.getWord(this);
        int len = 12;
        if (Resources.modIni != null) {
            int[] arrayColor = Resources.modIni.itemQualityColor;
            len = arrayColor.length;
            for (danLevel danLevel : Resources.danLevels) {
                if (danLevel.fine.length < arrayColor.length) {
                    int[] fine = new int[arrayColor.length];
                    System.arraycopy(danLevel.fine, 0, fine, 0, danLevel.fine.length);
                    danLevel.fine = fine;
                }
                if (danLevel.more.length < arrayColor.length) {
                    int[] more = new int[arrayColor.length];
                    System.arraycopy(danLevel.more, 0, more, 0, danLevel.more.length);
                    danLevel.more = more;
                }
                if (danLevel.success.length < arrayColor.length) {
                    int[] success = new int[arrayColor.length];
                    System.arraycopy(danLevel.success, 0, success, 0, danLevel.success.length);
                    danLevel.success = success;
                }
            }
            for (equipmentLevel equipmentLevel : Resources.equipmentLevels) {
                if (equipmentLevel.fine.length < arrayColor.length) {
                    int[] fine = new int[arrayColor.length];
                    System.arraycopy(equipmentLevel.fine, 0, fine, 0, equipmentLevel.fine.length);
                    equipmentLevel.fine = fine;
                }
                if (equipmentLevel.success.length < arrayColor.length) {
                    int[] success = new int[arrayColor.length];
                    System.arraycopy(equipmentLevel.success, 0, success, 0, equipmentLevel.success.length);
                    equipmentLevel.success = success;
                }
            }
        }
        Resources.splitDanMap(len);
        Resources.splitEquipmentMap(len);
        Resources.splitRoutine();
    }

    /**
     * Text size steps by 1 sp between min and max, so the text takes the largest whole-sp size
     * that fits the view.
     */
    TextView getAutoTextView(int min, int max) {
        TextView textView = new TextView(getBaseContext());
        textView.setAutoSizeTextTypeUniformWithConfiguration(min, max, 1, TypedValue.COMPLEX_UNIT_SP);
        return textView;
    }

    /**
     * For example, 2340 / 1080 ≈ 2.17; the cast to double avoids integer division, which would
     * give 2.
     */
    double getHeightToWidth() {
        return Height / (double) Width;
    }

    TextView getAutoTextView() {
        TextView textView = new TextView(getBaseContext());
        textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        return textView;
    }

    /**
     * A dp value is pixels divided by density; 1080 px at density 2.75 gives 392 dp, truncated.
     */
    void getDp() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;      // 屏幕密度
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        Widthdp = (int) (screenWidth / density);
        Heightdp = (int) (screenHeight / density);
    }

    int getWidth(double ratio) {
        return (int) (ratio * Width);
    }

    /**
     * Resets the configuration to defaults on every resource lookup. That sets the font scale back
     * to 1, so the system font-size setting cannot stretch the sp-based auto-size text past the
     * layout's fractions.
     */
    @Override
    public android.content.res.Resources getResources() {
        android.content.res.Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Resources.self is set before loading because the loaders and later dialogs reach the
     * activity through it. Only an IOException from the loaders is caught here; any other
     * exception escapes to onCreate.
     */
    private void Initializer() {
        getDp();
        Resources.self = this;
        VerifyDevice.verify();
        Resources.loadTheme();
        // Column i of color1, color2 and color3 forms theme i; theme 0 is white text on black, and
        // the others use black text on lighter backgrounds.
        color1 = new int[]{Color.BLACK, Color.WHITE, 0xFFC8E6C9, 0xFFFFCDD2, 0xFFE1BEE7, 0xFFBBDEFB, 0xFFFFECB3, Color.BLUE};
        color2 = new int[]{Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
        color3 = new int[]{0xFF250000, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
        qualityColor = new int[]{Color.WHITE, Color.GREEN, 0xFF87CEEB, 0xFFFF6699, 0xFFFF9900, Color.RED};
        myArray.random = new Random();
        Resources.gson = new Gson();
        try {
            Resources.loadAchievement();
            loadResources();
        } catch (IOException e) {
            Resources.makeDebugDialog(e);
        }
        Effect.List = getEffectList();
        Talent.addList = new int[]{25, 30, 35, 40, 50};
        // supportRequestWindowFeature must come before setContentView, because Android throws if a
        // window feature is requested after content is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Width and Height are read only after the content view is set; every set* helper and
        // drawable built later depends on them.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        Height = dm.heightPixels;
        font = Typeface.createFromAsset(this.getAssets(), "fonts/typeface.ttf");
        Resources.Width = Width;
        Resources.abilityTexts = new Spanned[5];
        // Five aptitude labels, each wrapped in colored markup by Resources.getColor and parsed
        // once into Spanned text with legacy HTML mode (flag 0), so the labels are not parsed
        // again later.
        String[] abilityList = new String[]{"资质：" + Resources.getColor("废材", "#616161"), "资质：" + Resources.getColor("平庸", "#00FF00"), "资质：" + Resources.getColor("优秀", "#87CEEB"), "资质：" + Resources.getColor("杰出", "#FF6699"), "资质：" + Resources.getColor("天骄", "#FF9900")};
        for (int i = 0; i < 5; i++)
            Resources.abilityTexts[i] = Html.fromHtml(abilityList[i], 0);
        Resources.levelText = new String[]{"黄阶下品", "黄阶中品", "黄阶上品", "玄阶下品", "玄阶中品", "玄阶上品", "地阶下品", "地阶中品", "地阶上品", "天阶下品", "天阶中品", "天阶上品"};
        // Stored in a static field, so every RoleShowView shares this one drawable.
        RoleShowView.layerDrawable = Resources.getItemDrawable(this, 0.004);
        getTime();
    }

    /**
     * Rebuilds the mod bar under the menu. It does nothing before onCreate creates modSet, and it
     * shows nothing when no mod key is set. The switch button clears the mod state, restores the
     * default quality texts and colors, and reloads all data, so the dan and equipment maps are
     * split again with the default length of 12.
     */
    public void update() {
        if (modSet != null) {
            modSet.removeAllViews();
            if (Resources.modKey != null) {
                TextView t = getAutoTextView();
                modSet.addView(t);
                setLwithWidth(t, 0.24, 0.06, 0.06, 0.01);
                t.setTextColor(getTextColor());
                t.setText(Resources.modKey);
                t = getAutoTextView();
                modSet.addView(t);
                setLwithWidth(t, 0.24, 0.06, 0.0, 0.01);
                t.setBackground(Resources.getTAGDrawable(this, 0.015, 0.004));
                t.setText("切换原版");
                t.setGravity(Gravity.CENTER);
                t.setTextColor(getTextColor());
                t.setOnTouchListener(new OnItemTouch());
                t.setOnClickListener(v -> {
                    Resources.modIni = null;
                    Resources.modKey = null;
                    Resources.itemQualityText = Resources.getQualityText();
                    Resources.routineQualityText = Resources.getQualityText();
                    Resources.itemQualityColor = Resources.getQualityColor();
                    Resources.routineQualityColor = Resources.getQualityColor();
                    loadResources();
                    modSet.removeAllViews();
                });
            }
        }
    }

    /**
     * The service is stopped first, while its static instance is still set. Killing the process
     * then also discards all static state held in Resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止服务
        CallService.stop();
        android.os.Process.killProcess(android.os.Process.myPid());   //获取PID
        System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
    }

    /**
     * Tap initialization runs only when isTap is set. The ad SDK is then initialized and started,
     * and a start failure shows the SDK's own message as a toast.
     */
    public void SDKInit() {
        if (Resources.isTap)
            Resources.TapInit();
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .debug(false)
                .useMediation(true)
                .build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        // Kept in rewardVideoAdListener; a cached ad is shown at once and gets a reward listener
        // that applies the grant chosen by advID.
        rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // 按 advID 发放对应的广告奖励
                        new saveDialog(Resources.self, () -> {
                            switch (MainActivity.this.advID) {
                                case 0:
                                    // The money grows by 10000 per ad already watched and is
                                    // capped at 2,000,000. With getAdvTime() = 4 the player gets
                                    // 50000, and from 199 upward the cap applies.
                                    Resources.playerSave.addMoney(Math.min((Resources.achievement.getAdvTime() + 1) * 10000, 2000000), Resources.self, 1);
                                    Resources.achievement.setAv--;
                                    break;
                                case 1:
                                    Resources.achievement.addRoleCheat = true;
                                    break;
                                case 2:
                                    Resources.achievement.getItemCheat = true;
                                    break;
                                case 3:
                                    Resources.achievement.getMoneyCheat = true;
                                    break;
                                case 4: {
                                    // Draws 1 to 6 new level-0 roles into slots 0..count-1 and
                                    // clears the rest, so mRoles needs at least six slots. For
                                    // example, count = 2 fills slots 0 and 1 and nulls slots 2 to
                                    // 5.
                                    int count = myArray.random.nextInt(6) + 1;
                                    for (int i = 0; i < count; i++)
                                        Resources.playerSave.mRoles[i] = new Role(0, Resources.self);
                                    for (; count < 6; count++)
                                        Resources.playerSave.mRoles[count] = null;
                                    Resources.playerSave.joinTime = 7200;
                                    Resources.achievement.HotelAv--;
                                    break;
                                }
                                case 5:
                                    // The counter decremented is the one for the player's current
                                    // turn level, so that level must be a valid index into
                                    // advTurns.
                                    Resources.achievement.advTurns[Resources.playerSave.getTurnLevel()]--;
                                    Resources.turnOn = true;
                                    break;
                                case 6:
                                    Resources.achievement.editorAdv = true;
                                    break;
                                case 7:
                                    Resources.achievement.give--;
                                    // Every coin item is added once before the list is replaced;
                                    // replacing first would grant the new items instead.
                                    for (saveItem item : Resources.playerSave.coinItems)
                                        Resources.playerSave.addItem(item, MainActivity.this, 1);
                                    Resources.playerSave.replaceCoinItem();
                                    break;
                                default:
                                    break;
                            }
                            // Counted for every advID, including values with no case.
                            Resources.achievement.addAdv();
                        }).onClick(null);
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }
                });
                // Shown as soon as the video is cached, so caching is what triggers playback.
                ad.showRewardVideoAd(MainActivity.this);
            }

            @Override
            public void onRewardVideoCached() {
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializer has to run first: the layout below reads color1[theme] and Width, and the
        // service start needs nothing from it.
        Initializer();
        CallService.start(getBaseContext());
        try {
            // Registered on the Application, so these callbacks fire for every activity in the
            // app, not only this one.
            this.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    isRunForeground = true;
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    isRunForeground = false;
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
            ConstraintLayout main = findViewById(R.id.main);
            main.setBackgroundColor(color1[theme]);
            FrameLayout frame = new FrameLayout(getBaseContext());
            main.addView(frame);
            LinearLayout game = new LinearLayout(getBaseContext());
            frame.addView(game);
            // The tilt gives the intro text a slanted look; it only rotates the drawing and does
            // not move its layout bounds.
            game.setRotationX(-12);
            game.setRotationY(-12);
            // On a 1080×2340 screen this box is 691 px wide, 162 px tall, 194 px from the left and
            // 234 px from the top.
            setFraw(game, 0.64, 0.15, 0.18, 0.1);
            modSet = new LinearLayout(getBaseContext());
            modSet.setBaselineAligned(false);
            frame.addView(modSet);
            setFraw(modSet, 0.6, 0.12, 0.2, 0.36);
            // The finish callback posts every view change through UIrun and calls Thread.sleep, so
            // it is written to run off the main thread.
            TextSlow intro = new TextSlow(this, game, "没有图的 ", () -> {
                UIrun(() -> {
                    Animation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(1000);
                    StrokeTextView gameName = new StrokeTextView(this, 10);
                    frame.addView(gameName);
                    setFraw(gameName, 0.45, 0.15, 0.275, 0.24);
                    gameName.setTextColor(color2[theme]);
                    gameName.setGravity(Gravity.CENTER);
                    gameName.setoutTextColor(Color.RED);
                    gameName.setText("帮派养成");
                    gameName.setAnimation(animation);
                });
                try {
                    // The policy text is fetched before the one-second pause; if this throws, the
                    // catch at the end decides which error dialog to show.
                    String yszc = Resources.yszc();
                    Thread.sleep(1000);
                    UIrun(() -> {
                        // The marker is a directory named yszc under getPath(), so consent is
                        // tracked separately for each mod path. mkdir creates only the last level,
                        // so if the save folder is missing the marker is not made and the dialog
                        // appears again next launch.
                        File agreedMarker = new File(getPath() + "/yszc");
                        if (!agreedMarker.exists()) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle("隐私政策");
                            dialog.setMessage(yszc);
                            dialog.setNegativeButton(Html.fromHtml(Resources.getColor("同意", "#0000FF"), 0), (dialog1, which) -> {
                                dialog1.dismiss();
                                if (Resources.isTap)
                                    Resources.makeToastDialog(this, 0.6, 0.8, "提示", Html.fromHtml("部分机型在使用tapPlay游戏时窗口会出现错位的问题，导致" + Resources.getColor("无法存档", "#FF0000") + "，这种情况请下载APK文件到本机运行。", 0));
                                SDKInit();
                                agreedMarker.mkdir();
                            });
                            // Refusing ends the process at once; the SDKs are initialized only on
                            // the accept path.
                            dialog.setNeutralButton(Html.fromHtml(Resources.getColor("拒绝", "#0000FF"), 0), (dialog1, which) -> System.exit(0));
                            dialog.create();
                            Dialog dialog2 = dialog.show();
                            // Cancel by back press and by touch outside are both turned off, so
                            // one of the two buttons has to be chosen.
                            dialog2.setCancelable(false);
                            dialog2.setCanceledOnTouchOutside(false);
                        } else {
                            SDKInit();
                        }
                        String[] buttonText = new String[]{"开始游戏", "云存档", "创意工坊", "加入Q群"};
                        // The handlers line up with buttonText by index. The switch below uses
                        // entries 1 and 3 and builds new getSaveDataList and ModEditor objects on
                        // every click instead of using entries 0 and 2.
                        View.OnClickListener[] onClick = new View.OnClickListener[]{new getSaveDataList(this), v -> {
                            Runnable next = () -> {
                                try {
                                    // Shared between the status reply and the two buttons. Both
                                    // start at 0, so download and upload do nothing until the
                                    // status reply reports a positive count.
                                    final AtomicInteger down = new AtomicInteger();
                                    final AtomicInteger up = new AtomicInteger();
                                    ShowMenu menu = new ShowMenu(this);
                                    menu.show();
                                    menu.title.setText("云存档");
                                    menu.setDialogSizewithWidth(0.6, 0.8);
                                    TextView authenticStatus = getAutoTextView();
                                    menu.window.addView(authenticStatus);
                                    setLwithWidth(authenticStatus, 0.6, 0.12, 0.0, 0.2);
                                    authenticStatus.setTextColor(getTextColor());
                                    authenticStatus.setGravity(Gravity.CENTER);
                                    // The user key is "tap" plus the current user's object id;
                                    // with no signed-in user this throws and the catch below shows
                                    // the debug dialog.
                                    login statusRequest = new login("http://203.0.113.1/saveTime.php?", new String[]{"user"}, new String[]{"tap" + TDSUser.currentUser().getObjectId()}, "正在获取存档数据...");
                                    statusRequest.setRun(() -> {
                                        // The reply is '&'-separated; "status&3&2" shows the
                                        // status line and sets down to 3 and up to 2.
                                        String[] message = statusRequest.result.split("&");
                                        // A reply without the two counts is shown as it is, and the counts stay 0.
                                        if (message.length < 3) {
                                            authenticStatus.setText(message[0]);
                                            return;
                                        }
                                        authenticStatus.setText(message[0] + "\n当日下载次数：" + message[1] + "\n当日上传次数：" + message[2]);
                                        down.set(Integer.parseInt(message[1]));
                                        up.set(Integer.parseInt(message[2]));
                                    });
                                    statusRequest.start();
                                    TextView download = menu.getBarTextView("下载存档", 0.4, 0.08, 0.1, 0.2);
                                    download.setOnTouchListener(new OnItemTouch());
                                    download.setOnClickListener(w -> {
                                        selectDialog s = Resources.makeSelectDialog(this, "提示", Html.fromHtml("确定下载存档吗，这会覆盖所有的存档记录？", 0));
                                        s.setOnClickWithButton(view -> {
                                            s.dialog.dismiss();
                                            // Tested against the displayed status text, so it
                                            // depends on the server's message starting with that
                                            // exact phrase.
                                            if (authenticStatus.getText().toString().startsWith("无存档记录"))
                                                Toast.makeText(this, "没有存档记录", Toast.LENGTH_SHORT).show();
                                            else
                                                if (down.get() > 0) {//存档下载相关
                                                    login request = new login("http://203.0.113.1/xiazai.php?", new String[]{"user"}, new String[]{"tap" + TDSUser.currentUser().getObjectId()}, "正在载入存档...");
                                                    request.setRun(() -> {
                                                        // The reply is a JSON array of [file name, content]
                                                        // pairs. Null pairs are skipped, and a pair is
                                                        // written only when its resolved path stays inside
                                                        // the base save folder.
                                                        String[][] json = Resources.gson.fromJson(request.result, String[][].class);
                                                        for (String[] strings : json) {
                                                            if (strings != null) {
                                                                try {
                                                                    File target = new File(getSavePath() + "/" + strings[0]);
                                                                    if (isInFolder(new File(getSavePath()), target))
                                                                        Resources.SaveData(getSavePath() + "/" + strings[0], strings[1]);
                                                                } catch (IOException e) {
                                                                    Resources.makeDebugDialog(e);
                                                                }
                                                            }
                                                        }
                                                        try {
                                                            // Achievements are reloaded after the files are
                                                            // written so that in-memory data matches the
                                                            // downloaded save; a failure is rethrown as an
                                                            // unchecked exception inside the callback.
                                                            Resources.loadAchievement();
                                                        } catch (IOException e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                        UIrun(() -> {
                                                            menu.dialog.dismiss();
                                                            Toast.makeText(this, "存档载入成功", Toast.LENGTH_SHORT).show();
                                                        });
                                                    });
                                                    request.start();
                                                }
                                        });
                                    });
                                    TextView upload = menu.getBarTextView("上传存档", 0.4, 0.08, 0.1, 0.02);
                                    upload.setOnTouchListener(new OnItemTouch());
                                    upload.setOnClickListener(w -> {
                                        if (up.get() > 0) {
                                            // Reading every save file can take a while, so it runs
                                            // on its own thread, and only the UI parts go back
                                            // through UIrun.
                                            new Thread(() -> {
                                                File file = new File(getSavePath());
                                                // The array is sized by every entry in the folder
                                                // but filled only with files, so each subdirectory
                                                // leaves a null at the end; the download side skips
                                                // those nulls.
                                                String[][] data = new String[Objects.requireNonNull(file.listFiles()).length][];
                                                int i = 0;
                                                for (File f : Objects.requireNonNull(file.listFiles())) {
                                                    if (f.isFile()) {
                                                        data[i++] = new String[]{f.getName(), Resources.getSaveString(f.getPath())};
                                                    }
                                                }
                                                login request = new login("http://203.0.113.1/shangchuan.php?", new String[]{"user", "data"}, new String[]{"tap" + TDSUser.currentUser().getObjectId(), Resources.gson.toJson(data)}, "正在上传数据...");
                                                request.setRun(() -> {
                                                    // The reply "400" is treated as success; any other
                                                    // reply is shown as is in an error dialog.
                                                    if (Objects.equals(request.result, "400"))
                                                        UIrun(() -> {
                                                            menu.dialog.dismiss();
                                                            Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
                                                        });
                                                    else
                                                        UIrun(() -> Resources.makeToastDialog(this, 0.4, 0.6, "异常", request.result));
                                                });
                                                request.start();
                                            }).start();
                                        }
                                    });
                                } catch (Exception e) {
                                    Resources.makeDebugDialog(e);
                                }
                            };
                            // When chengnian is false, the login runs first and gets next as the
                            // step to run afterwards; otherwise the cloud menu opens at once.
                            if (!Resources.chengnian) {
                                Resources.login(next);
                            } else {
                                next.run();
                            }
                        }, new ModEditor(this), v -> {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?_wv=1027&k=EXAMPLE_GROUP_KEY&authKey=YOUR_AUTH_KEY&noverify=0&group_code=000000000"));
                            try {
                                // Opening the group link depends on an installed app that handles
                                // it; if none does, startActivity throws and a toast reports it.
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(this, "未找到QQ软件", Toast.LENGTH_SHORT).show();
                            }
                        }};
                        // One drawable object is set on all four buttons.
                        LayerDrawable back = getButtonDrawable();
                        for (int i = 0; i < buttonText.length; i++) {
                            String text = buttonText[i];
                            TextView button = getAutoTextView();
                            frame.addView(button);
                            // The top margin is a fraction of Height: i = 0..3 gives 0.42, 0.50,
                            // 0.58 and 0.66. The button height is 0.12 × Width, so on tall screens
                            // the buttons do not overlap.
                            setFraw(button, 0.6, 0.12, 0.2, 0.5 + (i - 1) * 0.08);
                            button.setBackground(back);
                            button.setTextColor(getTextColor());
                            button.setGravity(Gravity.CENTER);
                            button.setText(text);
                            button.setOnTouchListener(new ButtonOnTouch(this));
                            button.setOnClickListener(v -> {
                                // The handler is chosen by the button's visible text, so every
                                // case label must match its buttonText entry exactly.
                                switch (((TextView) v).getText().toString()) {
                                    case "开始游戏":
                                        new getSaveDataList(this).onClick(v);
                                        break;
                                    case "云存档":
                                        onClick[1].onClick(v);
                                        break;
                                    case "创意工坊":
                                        new ModEditor(this).onClick(v);
                                        break;
                                    case "加入Q群":
                                        onClick[3].onClick(v);
                                        break;
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // With a signed-in user any failure shows the debug dialog; without one, the
                    // message instead tells the player to start the game and log in first.
                    if (TDSUser.currentUser() != null && TDSUser.currentUser().getObjectId() != null) {
                        Resources.makeDebugDialog(e);
                    } else {
                        Resources.makeToastDialog(this, 0.4, 0.6, "提示", "请先点击开始游戏，弹出登陆成功后可使用云存档功能");
                    }
                }
            });
            intro.start();
        } catch (Exception e) {
            Resources.makeDebugDialog(e);
        }
    }

    /**
     * The reply must be a plain integer version code; a newer server version only shows the update
     * prompt, and otherwise a toast says the app is up to date.
     */
    private void checkVersion(int curVersion, login request) {
        if (curVersion < Integer.parseInt(request.result)) {
            Resources.makeSelectDialog(this, "更新提示", Html.fromHtml("当前已有最新版本，是否前往TapTap进行更新？", 0));
        } else {
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always 1000, whatever the game state.
     */
    int getSpeed() {
        return 1000;
    }

    /**
     * 前台服务
     */
    public static class CallService extends Service {
        /**
         * Set in onCreate and cleared in stop, so the static stop() can reach the running service
         * without binding to it.
         */
        private static CallService instance;
        private static final int NOTIFICATION_ID = 1001;

        @Override
        public void onCreate() {
            super.onCreate();
            instance = this;
            // Promotes the service at once; Android requires startForeground shortly after
            // startForegroundService, or it stops the app.
            startForeground(NOTIFICATION_ID, createForegroundNotification());
        }

        @Override
        public void onDestroy() {
            // Clears the static activity reference so nothing reaches the activity through
            // Resources after the service ends.
            Resources.self = null;
            super.onDestroy();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Binding returns a plain Binder that exposes no methods; the service is used only
            // through start and stop.
            return new Binder();
        }

        /**
         * Does nothing if the service is already running. It is started only on API 28 and up; on
         * older versions nothing is started.
         */
        public static void start(Context context) {
            if (isServiceRunning(context, CallService.class.getName())) {
                return;
            }
            Intent intent = new Intent(context, CallService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.startForegroundService(intent);
            }
        }

        /**
         * Uses the same API gate as start and is a no-op when no instance has been recorded, so
         * calling it twice is harmless.
         */
        public static void stop() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (instance != null) {
                    instance.stopForeground(true);
                    instance.stopSelf();
                    instance = null;
                }
            }
        }

        /**
         * Creating a channel that already exists changes nothing, so repeated service starts reuse
         * the same channel id. The vibration pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms
         * and vibrates 1000 ms again.
         */
        private Notification createForegroundNotification() {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ONE_ID = "notification_channel_id_01";
            String CHANNEL_ONE_NAME = "TRTC Foreground Service Notification";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            if(null!=notificationManager){
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this,CHANNEL_ONE_ID);
            mNotificationBuilder.setSmallIcon(R.drawable.bpyc);
            mNotificationBuilder.setContentTitle(getString(R.string.app_name));
            mNotificationBuilder.setContentText(getString(R.string.app_name));

            mNotificationBuilder.setWhen(System.currentTimeMillis());
            return mNotificationBuilder.build();
        }

        /**
         * Compares full class names against every running service. On newer Android versions this
         * list holds only the calling app's own services, which is enough for checking
         * CallService.
         */
        public static boolean isServiceRunning(Context context, String className) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServiceInfos == null || runningServiceInfos.size() == 0) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if (className.equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
