/*
 * Shows a three-slot save picker and runs the load, delete and create actions for each slot.
 * onClick builds the picker and calls loadSavewithIndex once per slot with a path ending
 * "savedata0" to "savedata2" under self.getPath(). A slot with a main or backup file offers load
 * and delete; an empty slot offers a creation form. Loading runs on worker threads: it reads
 * Resources.playerSave, falls back to backup files, takes capped offline time off the save, and
 * brings older save data up to the current shape before the home page opens on the UI thread.
 * Creating builds a PlayerSave from Resources company and map data and writes it to the slot. Both
 * paths share static state in Resources and saveKey, and each, when it succeeds, starts a thread
 * that adds one to self.time every second.
 */
package com.peltalor.xianmenlu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.icu.text.SimpleDateFormat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One instance serves one picker dialog, jd. Its load guard isClick belongs to the instance, while
 * saveKey is static and shared by all instances.
 */
public class getSaveDataList implements View.OnClickListener {
    /**
     * Activity that supplies sizes, colours, the save folder, the UI-thread runner and the time
     * counter used throughout.
     */
    MainActivity self;
    /**
     * Dialog wrapper that shows the slot picker and, after a create tap, the creation form; the
     * load, delete and create paths all dismiss its dialog.
     */
    JavaDialog jd;
    /**
     * Loading notice for the patch step of a load; it is created in one UIrun call and dismissed
     * in a later one.
     */
    Dialog dialog;
    /**
     * The JavaDialog made here is reused for both the picker and the creation form.
     */
    getSaveDataList(MainActivity m){
        self = m;
        jd = new JavaDialog(m);
    }
    /**
     * Returns true when the file exists; otherwise returns whether its copy under "backUp/"
     * exists. The path is mapped by replacing "save/", so ".../save/savedata0" becomes
     * ".../backUp/savedata0". The backup folder is created on each call, even when the main file
     * exists, and a path with no parent throws from requireNonNull.
     */
    public boolean hasBackUp(File file){
        File f = new File(file.getPath().replace("save/","backUp/"));
        if(!Objects.requireNonNull(f.getParentFile()).exists()){
            f.getParentFile().mkdirs();
        }
        if(!file.exists()){
            return f.exists();
        }
        return true;
    }
    /**
     * Tests whether a slot holds data in the main or the backup place, creating the main folder
     * first. Any exception, such as a path with no parent, gives false, so the slot is shown as
     * empty.
     */
    public boolean fileIsExists(String file){
        try{
            File f=new File(file);
            if(!Objects.requireNonNull(f.getParentFile()).exists()){
                f.getParentFile().mkdirs();
            }
            return hasBackUp(f);
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Decides whether the picked save may be loaded. With a mod active (Resources.modIni set),
     * saveKey must contain the mod's path; with no mod, every save passes. saveKey has to be set
     * before this is called.
     */
    public boolean jin(){
        if(Resources.modIni!=null){
            return saveKey.contains(Resources.modIni.path);
        }
        return true;
    }
    /**
     * Returns the path unchanged when that file exists, otherwise the path with "save/" swapped
     * for "backUp/", without checking that this backup exists. An exception gives null.
     */
    public static String getFilePath(String file){
        try {
            if(!new File(file).exists()){
                file = file.replace("save/", "backUp/");
            }
            return file;
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Formats a file's last-modified time as "yyyy-MM-dd HH:mm:ss" in the default time zone. For a
     * missing file lastModified returns 0, so epoch zero is formatted.
     */
    String getUpdataTime(String path){
        File file = new File(path);
        long time = file.lastModified();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }
    /**
     * Path of the save most recently picked or created. jin() reads it, and being static it
     * outlives any one picker.
     */
    static String saveKey;
    /**
     * Fills the frame for slot i. A slot with a main or backup file gets a load label and a delete
     * label; any other slot gets one create label. Every listener captures file, so each acts only
     * on its own slot.
     */
    void loadSavewithIndex(String file, FrameLayout layout,int i){
        // Read only when the slot holds data, so i must then be 0 to 2.
        String[] strings={"存档一<点击载入>","存档二<点击载入>","存档三<点击载入>"};
        if(fileIsExists(file)){
            TextView name = self.getAutoTextView();
            layout.addView(name);
            self.setFral(name,0.76,0.2,0,0);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(self.getTextColor());
            name.setText(strings[i]);
            TextView deleteText = self.getAutoTextView();
            layout.addView(deleteText);
            self.setFral(deleteText,0.76,0.1,0,0.21);
            deleteText.setGravity(Gravity.CENTER);
            deleteText.setTextColor(self.getTextColor());
            deleteText.setText("[点击删除存档]");
            name.setOnTouchListener(new ButtonOnTouch(self));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before jin(), which checks this path against the active mod.
                    saveKey = file;
                    // While isClick is set (from the tap on, until a load finds no save), later
                    // taps start no second load.
                    if(jin()&&!isClick){
                    isClick=true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // getFilePath reads the main file, or the first backup path when the
                            // main file is gone.
                            Resources.playerSave = Resources.getPlayerSave(getFilePath(file));
                            Resources.mapSave=null;
                            Resources.getMapSave();
                            // A missing or roleless save falls back to the second backup name.
                            // Since replace swaps every "save", ".../save/savedata0" becomes
                            // ".../backUp/backUpdata0". If that copy loads, SaveNull is called
                            // with the main path.
                            if(Resources.playerSave==null||Resources.playerSave.roles.size()==0){
                                Resources.playerSave=Resources.getPlayerSave(getFilePath(file.replace("save","backUp")));
                                if(Resources.playerSave!=null){
                                    try {
                                        Resources.SaveNull(file);
                                    } catch (IOException e) {
                                        Resources.makeDebugDialog(e);
                                    }
                                }
                            }
                            if(Resources.playerSave==null){
                                // The slot can be tapped again.
                                isClick=false;
                                self.UIrun(()->Resources.makeToastDialog(self,0.4,0.6,"提示","存档数据为空"));
                                return;
                            }
                            // The achievement cheat flag follows the loaded save.
                            Achievement.isCheat = Resources.playerSave.isCheat;
                            // Offline minutes. self.time rises by one each second in the clock
                            // threads below, so the gap since the save's stored time is divided by
                            // 60 and capped at 480. A gap of 3000 seconds gives 50; a gap of 40000
                            // gives 666, which is capped to 480.
                            int time = Math.min(480,(self.time-Resources.playerSave.time)/60);
                            // The offline minutes come off joinTime as seconds, floored at zero.
                            // With joinTime 2000 and time 50 this is 2000 - 3000, so joinTime
                            // becomes 0.
                            Resources.playerSave.joinTime=Math.max(0,Resources.playerSave.joinTime-time*60);
                            // Finishes the load. It is either run straight away or handed to
                            // makeLixianDialong, depending on the offline minutes.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Closes the picker, then patches the save on a new thread
                                    // while a loading notice is up.
                                    jd.dialog.dismiss();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            self.UIrun(new Runnable() {
                                                @SuppressLint("SetTextI18n")
                                                @Override
                                                public void run() {
                                                    // The notice has no cancel path, so the player
                                                    // cannot leave it until the dismiss call after
                                                    // patching.
                                                    dialog = new AlertDialog.Builder(self).show();
                                                    dialog.setCanceledOnTouchOutside(false);
                                                    dialog.setCancelable(false);//只能通过程序关闭窗口
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                                                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                                                    params.width = self.getWidth(0.6);
                                                    params.height = self.getWidth(0.1);
                                                    dialog.getWindow().setAttributes(params);
                                                    TextView tv = new TextView(self.getBaseContext());
                                                    tv.setTextColor(self.getTextColor());
                                                    tv.setGravity(Gravity.CENTER);
                                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.getWidth(0.06));
                                                    tv.setText("正在加载中...");
                                                    dialog.setContentView(tv);
                                                }
                                            });
                                            try {
                                                // The steps below bring an older save up to the
                                                // current shape. Missing arrays and lists get
                                                // defaults, short arrays are widened with their old
                                                // entries kept, and links between roles, teams and
                                                // cities are rebuilt. An exception stops patching at
                                                // that step and shows a debug dialog, but the home
                                                // page still opens afterwards.
                                                if(Resources.playerSave.saveTasks==null){
                                                    Resources.playerSave.saveTasks = new SaveTask[100];
                                                }
                                                // getFrom is called only for tasks that are started.
                                                for(SaveTask task:Resources.playerSave.saveTasks){
                                                    if(task!=null){
                                                        if(task.isStart){
                                                            task.getFrom();
                                                        }
                                                    }
                                                }
                                                // Each empty production slot of a city gets a
                                                // MakeDan, and slot 0 gets max 1. min is zeroed on
                                                // every slot because it is recounted from role
                                                // states further down. The same two loops run again
                                                // after the sale items; by then no slot is null, so
                                                // they only zero min again.
                                                for(PlayerSave.City city:Resources.playerSave.cities){
                                                    for(int i=0;i<city.makeDans.length;i++){
                                                        if(city.makeDans[i]==null){
                                                            city.makeDans[i]=new MakeDan();
                                                            if(i==0){
                                                                city.makeDans[i].max=1;
                                                            }
                                                        }
                                                        city.makeDans[i].min=0;
                                                    }
                                                    for(int i=0;i<city.makeEquipments.length;i++){
                                                        if(city.makeEquipments[i]==null){
                                                            city.makeEquipments[i]=new MakeDan();
                                                            if(i==0){
                                                                city.makeEquipments[i].max=1;
                                                            }
                                                        }
                                                        city.makeEquipments[i].min=0;
                                                    }
                                                    for(saleItem item:city.saleItems){
                                                        item.getRole();
                                                    }
                                                    for(saleItem item:city.gcItems){
                                                        item.getRole();
                                                    }
                                                    for(int i=0;i<city.makeDans.length;i++){
                                                        if(city.makeDans[i]==null){
                                                            city.makeDans[i]=new MakeDan();
                                                            if(i==0){
                                                                city.makeDans[i].max=1;
                                                            }
                                                        }
                                                        city.makeDans[i].min=0;
                                                    }
                                                    for(int i=0;i<city.makeEquipments.length;i++){
                                                        if(city.makeEquipments[i]==null){
                                                            city.makeEquipments[i]=new MakeDan();
                                                            if(i==0){
                                                                city.makeEquipments[i].max=1;
                                                            }
                                                        }
                                                        city.makeEquipments[i].min=0;
                                                    }
                                                }
                                                // Per-role defaults: buff 20, ed 20 and sb 5
                                                // entries. b is widened to 50 with its old values
                                                // kept in front, so a 30-entry b keeps entries 0 to
                                                // 29 and gets zeros in 30 to 49.
                                                for(Role role: Resources.playerSave.roles){
                                                    if(role.useList==null){
                                                        role.useList=new ArrayList<>();
                                                    }
                                                    if(role.buff==null){
                                                        role.buff = new battleBuff[20];
                                                    }
                                                    if(role.ed==null){
                                                        role.ed = new int[20];
                                                    }
                                                    if(role.sb==null){
                                                        role.sb = new int[5];
                                                    }
                                                    if(role.b.length < 50){
                                                        int[] b = new int[50];
                                                        System.arraycopy(role.b,0,b,0,role.b.length);
                                                        role.b = b;
                                                    }
                                                    if(role.buffs==null){
                                                        role.buffs=new ArrayList<>();
                                                    }
                                                    // A role in state 1 or 2 must be listed in some team
                                                    // of some city. If no RoleInTeam has its id,
                                                    // setState puts it back to state 0. break leaves
                                                    // only the innermost loop, but found stays true.
                                                    if(role.state==1||role.state==2){
                                                        boolean found = false;
                                                        for(PlayerSave.City city:Resources.playerSave.cities){
                                                            for(fromTeam team:city.teamArrayList){
                                                                for(fromTeam.RoleInTeam roleInTeam:team.roleList){
                                                                    if(roleInTeam.id==role.id){
                                                                        found = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if(!found){
                                                            role.setState(0,self);
                                                        }
                                                    }
                                                    // Attributes are computed last for each role, once
                                                    // its arrays and state are fixed.
                                                    role.getAttribute(self);
                                                }
                                                // Recounts min as the number of workers on each
                                                // slot. A role in state 3 with makeDanData adds one
                                                // to makeDans[useId] of cities.get(role.city), and a
                                                // role in state 4 with makeEquipment does the same
                                                // for makeEquipments. Two state-3 roles in city 1
                                                // with useId 2 give cities.get(1).makeDans[2].min =
                                                // 2. Job data of a role in any other state is
                                                // dropped, and a role with makeDanData is never
                                                // checked for makeEquipment.
                                                for(Role role: Resources.playerSave.roles) {
                                                    if (role.makeDanData != null) {
                                                        if (role.state == 3) {
                                                            Resources.playerSave.cities.get(role.city).makeDans[role.makeDanData.useId].min += 1;
                                                        } else {
                                                            role.makeDanData = null;
                                                        }
                                                    } else if (role.makeEquipment != null) {
                                                        if (role.state == 4) {
                                                            Resources.playerSave.cities.get(role.city).makeEquipments[role.makeEquipment.useId].min += 1;
                                                        } else {
                                                            role.makeEquipment = null;
                                                        }
                                                    }
                                                    // getWife and getChildren run for every player role
                                                    // here and for every role in the non-null lists of
                                                    // mapSave.roleLists below.
                                                    role.getWife();
                                                    role.getChildren();
                                                }
                                                for(ArrayList<Role> roleArrayList: Resources.mapSave.roleLists){
                                                    if(roleArrayList==null){
                                                        continue;
                                                    }
                                                    for(Role role:roleArrayList){
                                                        role.getWife();
                                                        role.getChildren();
                                                    }
                                                }
                                                // When isSetWife is true, every player and map role
                                                // is cleared to wife -1 with no wifeRole, after the
                                                // getWife calls above.
                                                if(Resources.playerSave.isSetWife()){
                                                    for(Role role: Resources.playerSave.roles){
                                                        role.wife = -1;
                                                        role.wifeRole = null;
                                                    }
                                                    for(ArrayList<Role> roleArrayList: Resources.mapSave.roleLists) {
                                                        if(roleArrayList==null){
                                                            continue;
                                                        }
                                                        for (Role role : roleArrayList) {
                                                            role.wife = -1;
                                                            role.wifeRole = null;
                                                        }
                                                    }
                                                }
                                                // For each team, the battle file is bound back to
                                                // its team, battle roles get a buff array, and
                                                // entries whose role cannot be found are removed.
                                                for(PlayerSave.City city:Resources.playerSave.cities){
                                                    for(fromTeam team:city.teamArrayList){
                                                        if(team.battleFile!=null){
                                                            team.battleFile.getFromTeam(team);
                                                        }
                                                        if(team.battleFile!=null){
                                                            for(Role role:team.battleFile.roles){
                                                                if(role.buff==null){
                                                                    role.buff = new battleBuff[20];
                                                                }
                                                            }
                                                        }
                                                        for(int i=0;i<team.roleList.size();i++) {
                                                            if(team.roleList.get(i).getRole()==null){
                                                                team.roleList.remove(i);
                                                                // i-- makes the loop recheck the index just vacated:
                                                                // removing index 2 of 5 moves the old index 3 to 2,
                                                                // which the next pass checks.
                                                                i--;
                                                            }else if(team.roleList.get(i).getRole().buff ==null){
                                                                team.roleList.get(i).getRole().buff = new battleBuff[20];
                                                            }
                                                        }
                                                    }
                                                }
                                                // A hotel with fewer than four houses is rebuilt
                                                // with its houses 0 to 2 kept and a new house at 3.
                                                // This needs at least three houses; a shorter array
                                                // throws here and ends patching through the catch
                                                // below.
                                                for(PlayerSave.City city: Resources.playerSave.cities){
                                                    if(city.hotel.houses.length<4){
                                                        Hotel.House houses[] = new Hotel.House[4];
                                                        houses[0] = city.hotel.houses[0];
                                                        houses[1] = city.hotel.houses[1];
                                                        houses[2] = city.hotel.houses[2];
                                                        houses[3] = new Hotel.House();
                                                        city.hotel.houses = houses;
                                                    }
                                                }
                                                // Each learnRoutines row of each company is made 24
                                                // long. A null row becomes an empty row, and a
                                                // shorter row is copied to the front of a new
                                                // 24-entry row.
                                                for(PlayerSave.Company company:Resources.playerSave.companies) {
                                                    for (int i = 0; i < company.learnRoutines.length; i++) {
                                                        if (company.learnRoutines[i] == null) {
                                                            company.learnRoutines[i] = new LearnRoutine[24];
                                                        } else if (company.learnRoutines[i].length < 24) {
                                                            LearnRoutine learn[] = new LearnRoutine[24];
                                                            System.arraycopy(company.learnRoutines[i],0,learn,0,company.learnRoutines[i].length);
                                                            company.learnRoutines[i] = learn;
                                                        }
                                                    }
                                                }
                                            }catch (Exception e){
                                                Resources.makeDebugDialog(e);
                                            }
                                            // Back on the UI thread, also after a patching error:
                                            // closes the loading notice, sets hasAge when the mod
                                            // asks for it, and opens the home page.
                                            self.UIrun(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        dialog.dismiss();
                                                        if(Resources.modIni!=null&&Resources.modIni.hasAge){
                                                            Resources.playerSave.hasAge = true;
                                                        }
                                                        new HomePage(self).update();
                                                    }catch(Exception e){
                                                        Resources.makeDebugDialog(e);
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            };
                            // Clock thread: self.time rises by one each second until the sleep is
                            // interrupted or throws. A new one starts every time a load gets this
                            // far.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (true){
                                        try {
                                            Thread.sleep(1000);
                                            self.time++;
                                        } catch (Exception e) {
                                            Resources.makeDebugDialog(e);
                                            break;
                                        }
                                    }
                                }
                            }).start();
                            // More than 10 offline minutes are handed to makeLixianDialong with
                            // the finishing runnable. Otherwise the runnable runs at once on this
                            // worker thread.
                            if(time>10){
                                Resources.makeLixianDialong(time,runnable);
                            }else {
                                runnable.run();
                            }
                        }
                    }).start();
                    }
                }
            });
            deleteText.setOnTouchListener(new ButtonOnTouch(self));
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation first; only its button closes both dialogs and deletes
                    // the slot's files.
                    selectDialog dialog = new selectDialog(self,0.4,0.6);
                    dialog.setTitle("提示");
                    dialog.setMassage("确定要删除这个存档吗?");
                    dialog.setOnClickWithButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dialog.dismiss();
                            jd.dialog.dismiss();
                            // This deletes the main file, its map file and both backups, e.g.
                            // ".../save/savedata1", ".../save/mapsave1", ".../backUp/savedata1" and
                            // ".../backUp/backUpdata1", so the slot is empty again.
                            new File(file).delete();
                            new File(file.replace("savedata","mapsave")).delete();
                            new File(file.replace("save/","backUp/")).delete();
                            new File(file.replace("save","backUp")).delete();
                            Toast.makeText(self,"删除成功",Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.show();
                }
            });
        }else{
            // Empty slot: a tap swaps the picker for the creation form.
            TextView addSave = self.getAutoTextView();
            layout.addView(addSave);
            self.setFraw(addSave,0.76,0.31,0,0);
            addSave.setTextColor(self.getTextColor());
            addSave.setGravity(Gravity.CENTER);
            addSave.setText("点击创建新存档");
            addSave.setOnTouchListener(new ButtonOnTouch(self));
            addSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // jd is reused for the form. The picker is dismissed, Resources.playerSave
                    // becomes a new PlayerSave, and isShow is reset before show().
                    jd.dialog.dismiss();
                    Resources.playerSave = new PlayerSave();
                    jd.isShow=false;
                    jd.show();
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the two name
                    // fields in this dialog.
                    jd.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    jd.setDialogSizewithWidth(0.8,1.64);
                    LinearLayout layout = new LinearLayout(self.getBaseContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setBackground(self.getDialogDrawable());
                    TextView textView = self.getAutoTextView();
                    layout.addView(textView);
                    self.setLw(textView,0.8,0.15,0,0);
                    textView.setBackgroundColor(0xFF250000);
                    textView.setTextColor(Color.WHITE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("创建存档");
                    LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
                    linearLayout1.setBaselineAligned(false);
                    layout.addView(linearLayout1);
                    self.setLw(linearLayout1,0.76,0.06,0.02,0.01);

                    TextView companyLabel = self.getAutoTextView();
                    linearLayout1.addView(companyLabel);
                    self.setLw(companyLabel,0.2,0.06,0,0);
                    companyLabel.setTextColor(self.getTextColor());
                    companyLabel.setText("帮派：");
                    EditText companyNameInput = new EditText(self.getBaseContext());
                    linearLayout1.addView(companyNameInput);
                    companyNameInput.setHint("请输入帮派名字");
                    companyNameInput.setPadding(self.getWidth(0.01),0,self.getWidth(0.01),0);
                    companyNameInput.setHintTextColor(self.getTextColor());
                    companyNameInput.setBackground(self.getDialogDrawable());
                    companyNameInput.setTextColor(self.getTextColor());

                    LinearLayout linearLayout2 = new LinearLayout(self.getBaseContext());
                    linearLayout2.setBaselineAligned(false);
                    layout.addView(linearLayout2);
                    self.setLw(linearLayout2,0.76,0.06,0.02,0.01);

                    TextView leaderLabel = self.getAutoTextView();
                    linearLayout2.addView(leaderLabel);
                    self.setLw(leaderLabel,0.2,0.06,0,0);
                    leaderLabel.setTextColor(self.getTextColor());
                    leaderLabel.setText("帮主：");
                    EditText leaderNameInput = new EditText(self.getBaseContext());
                    linearLayout2.addView(leaderNameInput);
                    leaderNameInput.setHint("请输入帮主名字");
                    leaderNameInput.setPadding(self.getWidth(0.01),0,self.getWidth(0.01),0);
                    leaderNameInput.setHintTextColor(self.getTextColor());
                    leaderNameInput.setBackground(self.getDialogDrawable());
                    leaderNameInput.setTextColor(self.getTextColor());
                    // The leader is a role of company 1 in city 1, shown in a RoleUI with
                    // setTalent on. Its name starts empty and follows the leader field as it is
                    // typed.
                    Role role = new Role(1, self);
                    role.company = 1;
                    role.city = 1;
                    RoleUI u = new RoleUI(self,role,0.8,jd.dialog);
                    u.setTalent = true;
                    ScrollView sv = new ScrollView(self.getBaseContext());
                    sv.setVerticalScrollBarEnabled(false);
                    sv.addView(u);
                    role.name="";
                    role.getAttribute(self);
                    layout.addView(sv);
                    self.setLwithWidth(sv,0.8,1.2,0,0);
                    leaderNameInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Keeps the shown name and the role's name in step with each edit.
                            u.nameTextView.setText(Function.StringConnect("姓名:",editable.toString()));
                            u.role.name = editable.toString();
                        }
                    });
                    LinearLayout linearLayout3 = new LinearLayout(self.getBaseContext());
                    layout.addView(linearLayout3);
                    TextView resetButton = self.getAutoTextView();
                    linearLayout3.addView(resetButton);
                    self.setLwithWidth(resetButton,0.2,0.08,0.03,0.03);
                    resetButton.setTextColor(self.getTextColor());
                    resetButton.setText("重置属性");
                    resetButton.setOnTouchListener(new ButtonOnTouch(self));
                    resetButton.setOnClickListener(view1 -> {
                        // Rerolls the leader with OnCreate(1), then refreshes its attributes and
                        // the RoleUI.
                        role.OnCreate(1,self);
                        role.getAttribute(self);
                        u.update();
                    });
                    TextView enterButton = self.getAutoTextView();
                    linearLayout3.addView(enterButton);
                    self.setLwithWidth(enterButton,0.2,0.08,0.34,0.03);
                    enterButton.setTextColor(self.getTextColor());
                    enterButton.setText("进入游戏");
                    enterButton.setOnTouchListener(new ButtonOnTouch(self));
                    // Checks run in this order: a word from Resources.words in either name, then
                    // an empty company name, then an empty leader name. Each failure shows a toast
                    // and leaves the form open.
                    enterButton.setOnClickListener(view1 -> {
                        try {
                            String companyName = companyNameInput.getText().toString();//帮派名字
                            String person = leaderNameInput.getText().toString();//帮主名字
                            for(String s:Resources.words){
                                if(companyName.contains(s)){
                                    Toast.makeText(self,"内容敏感", Toast.LENGTH_SHORT).show();
                                    return;
                                }else if(person.contains(s)){
                                    Toast.makeText(self,"内容敏感", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if(companyNameInput.getText().toString().length()==0){
                                Toast.makeText(self,"请输入帮派名称", Toast.LENGTH_SHORT).show();
                                return;
                            }else if(leaderNameInput.getText().toString().length()==0){
                                Toast.makeText(self,"请输入帮主名称", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // From here the save is built and written to file, and play begins.
                            jd.dialog.dismiss();
                            // Index 0 is a blank company. Each entry of Resources.companies is
                            // then added at index companyId, starting from 1, so index and companyId match. For
                            // example, three entries fill indexes 1 to 3.
                            Resources.playerSave.companies.add(new PlayerSave.Company());
                            int companyId=1;//玩家帮派id为1
                            for(Company company: Resources.companies){
                                PlayerSave.Company company1 = new PlayerSave.Company();
                                company1.level = company.level;
                                company1.money = company.money;
                                Resources.playerSave.companies.add(company1);
                                // Each entry of m.crole is a count of roles to create, and its
                                // index is passed to Role. These roles get companyId. Roles
                                // from m.other get company 0.
                                for(int mapId:company.city){//此处添加各地图的人
                                    // If m.crole is {2, 0, 1}, two Roles are made with index 0 and
                                    // one with index 2, all with this companyId.
                                    Map m = Resources.getMapData(mapId);
                                    for(int crole = 0;crole < m.crole.length;crole++){
                                        for(int i2=0;i2 < m.crole[crole];i2++){
                                            Role r = new Role(self,crole);
                                            r.city = m.id;
                                            r.company = companyId;
                                            Resources.playerSave.roles.add(r);
                                        }
                                    }
                                    for(int other = 0;other < m.other.length;other++) {
                                        for (int i2 = 0; i2 < m.other[other]; i2++) {
                                            Role r = new Role(self, other);
                                            r.city = m.id;
                                            r.company = 0;
                                            Resources.playerSave.roles.add(r);
                                        }
                                    }
                                }
                                companyId++;
                            }
                            // One City per entry of getMapJson, in that order. The recount below
                            // looks cities up by role.city.
                            for(Map map: Resources.getMapJson()) {//此处添加城市
                                PlayerSave.City city = new PlayerSave.City(map);
                                Resources.playerSave.cities.add(city);
                            }
                            // The save name and company 1's name both take the company field. time
                            // records self.time, which a later load uses for the offline gap. The
                            // leader is added after all generated roles.
                            Resources.playerSave.name=companyNameInput.getText().toString();
                            Resources.playerSave.companies.get(1).name=companyNameInput.getText().toString();
                            Resources.playerSave.time=self.time;
                            role.name=leaderNameInput.getText().toString();
                            Resources.playerSave.roles.add(role);
                            // Same slot setup and worker recount as in the load path, run here
                            // over the roles just created.
                            for(PlayerSave.City city: Resources.playerSave.cities){
                                for(int i=0;i<city.makeDans.length;i++){
                                    if(city.makeDans[i]==null){
                                        city.makeDans[i]=new MakeDan();
                                        if(i==0){
                                            city.makeDans[i].max=1;
                                        }
                                    }
                                    city.makeDans[i].min=0;
                                }
                                for(int i=0;i<city.makeEquipments.length;i++){
                                    if(city.makeEquipments[i]==null){
                                        city.makeEquipments[i]=new MakeDan();
                                        if(i==0){
                                            city.makeEquipments[i].max=1;
                                        }
                                    }
                                    city.makeEquipments[i].min=0;
                                }
                                for(saleItem item:city.saleItems){
                                    item.getRole();
                                }
                                for(saleItem item:city.gcItems){
                                    item.getRole();
                                }
                                for(int i=0;i<city.makeDans.length;i++){
                                    if(city.makeDans[i]==null){
                                        city.makeDans[i]=new MakeDan();
                                        if(i==0){
                                            city.makeDans[i].max=1;
                                        }
                                    }
                                    city.makeDans[i].min=0;
                                }
                                for(int i=0;i<city.makeEquipments.length;i++){
                                    if(city.makeEquipments[i]==null){
                                        city.makeEquipments[i]=new MakeDan();
                                        if(i==0){
                                            city.makeEquipments[i].max=1;
                                        }
                                    }
                                    city.makeEquipments[i].min=0;
                                }
                            }
                            for(Role role1: Resources.playerSave.roles) {
                                if (role1.makeDanData != null) {
                                    if (role1.state == 3) {
                                        Resources.playerSave.cities.get(role1.city).makeDans[role1.makeDanData.useId].min += 1;
                                    } else {
                                        role1.makeDanData = null;
                                    }
                                } else if (role1.makeEquipment != null) {
                                    if (role1.state == 4) {
                                        Resources.playerSave.cities.get(role1.city).makeEquipments[role1.makeEquipment.useId].min += 1;
                                    } else {
                                        role1.makeEquipment = null;
                                    }
                                }
                            }
                            // An IOException from writing becomes a RuntimeException. The outer
                            // catch shows it in a debug dialog, and nothing after this line runs,
                            // so saveKey stays unchanged.
                            try {
                                Resources.SaveData(file);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            // saveKey now names the written slot. mapSave is cleared before
                            // getMapSave, then the home page and story 0 are shown.
                            saveKey = file;
                            Resources.mapSave = null;
                            Resources.getMapSave();
                            new HomePage(self).update();
                            new StoryDialog(self).onCreate(Resources.getStoryData(0));
                            // With no mod, or a mod that allows cheat, the editor is offered in a
                            // dialog that only its buttons can close. Accepting sets isCheat,
                            // saves through saveDialog and opens the Editor.
                            if(Resources.modIni==null||Resources.modIni.cheat) {
                                selectDialog dialog = Resources.makeSelectDialog(self, "提示", Html.fromHtml("是否开启内置编辑器？<br>*注：开启内置编辑器将无法获得任何成就", Html.FROM_HTML_MODE_LEGACY));
                                dialog.dialog.setCanceledOnTouchOutside(false);
                                dialog.dialog.setCancelable(false);
                                dialog.setOnClickWithButton(view2 -> {
                                    dialog.dialog.dismiss();
                                    Resources.playerSave.isCheat=true;
                                    new saveDialog(self).onClick(null);
                                    new Editor().Show();
                                });
                            }
                            // Clock thread as in the load path, started only after a successful
                            // create.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (true){
                                        try {
                                            Thread.sleep(1000);
                                            self.time++;
                                        } catch (Exception e) {
                                            Resources.makeDebugDialog(e);
                                            break;
                                        }
                                    }
                                }
                            }).start();
                        }catch (Exception e){
                            Resources.makeDebugDialog(e);
                        }
                    });
                    jd.dialog.setContentView(layout);
                    // Closing the form in any way resets isShow and clears self.roleUI.
                    jd.dialog.setOnDismissListener(dialogInterface -> {
                        jd.isShow = false;
                        self.roleUI=null;
                    });
                }
            });
        }
    }
    /**
     * This is set by the first load tap and blocks any later load from this instance, until that
     * load finds no save.
     */
    volatile boolean isClick=false;
    /**
     * Opens the picker only when self.time is non-zero. At zero it calls self.getTime() instead
     * and opens nothing.
     */
    @Override
    public void onClick(View view) {
        if (self.time != 0) {
            // Builds the picker: a title bar, then three slot frames stacked vertically in a
            // LinearLayout.
            Runnable runnable = () -> {
                Dialog dialog = jd.show();
                jd.setDialogSizewithWidth(0.8, 1.2);
                FrameLayout layout = new FrameLayout(self.getBaseContext());
                layout.setBackground(self.getDialogDrawable());
                FrameLayout frameLayout = new FrameLayout(self.getBaseContext());
                layout.addView(frameLayout);
                frameLayout.setBackgroundColor(Resources.mColor());
                self.setFraw(frameLayout, 0.8, 0.2, 0, 0);
                TextView name = self.getAutoTextView();
                frameLayout.addView(name);
                self.setFraw(name, 0.4, 0.12, 0.2, 0.02);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(self.getTextColor());
                name.setText("存档选择");
                LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(linearLayout);
                self.setFral(linearLayout,0.76,0.96,0.02,0.22);
                // Slot index i picks both the file suffix and the label that loadSavewithIndex
                // shows.
                for(int i=0;i<3;i++){
                    FrameLayout frameLayout1 = new FrameLayout(self.getBaseContext());
                    linearLayout.addView(frameLayout1);
                    self.setLl(frameLayout1,0.76,0.31,0,0.01);
                    frameLayout1.setBackground(self.getButtonDrawable());
                    loadSavewithIndex(self.getPath()+"/savedata"+i,frameLayout1,i);
                }
                dialog.setContentView(layout);
            };
            // When Resources.chengnian is false, the picker opens only through Resources.login,
            // and only if Resources.isTap is true; otherwise the tap does nothing.
            if (!Resources.chengnian) {
                if (Resources.isTap) {
                    Resources.login(runnable);
                }
            } else {
                runnable.run();
            }
        } else {
            self.getTime();
        }
    }
}
