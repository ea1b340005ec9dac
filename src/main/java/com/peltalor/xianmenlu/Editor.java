/*
 * Builds a small popup with three tappable entries that grant roles, items or money, and it marks
 * the player as a cheater each time it is shown. Each entry's click behaviour depends on a
 * persistent flag in Resources.achievement. When the flag is set, the entry works directly.
 * Otherwise the first tap offers a reward video, requests the ad through the activity's shared
 * listener, and then swaps the entry's own click listener so that later taps in this popup act as
 * unlocked. All prompts come from Resources.makeSelectDialog, and the role and money grants write
 * straight into Resources.playerSave.
 */
package com.peltalor.xianmenlu;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class Editor extends PopupWindow {

    public void Show() {
        // Set on every call before anything else, so merely opening the menu flags the save
        // whether or not an entry is used.
        Achievement.isCheat = true;
        MainActivity self = Resources.self;
        // Both dimensions derive from screen width; on a 1000-pixel-wide screen the popup is 240
        // wide by 220 high.
        setHeight((int) (self.Width * 0.22));
        setWidth((int) (self.Width * 0.24));
        LinearLayout root = new LinearLayout(self.getBaseContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Array order fixes the index the switch below keys on: 0 adds roles, 1 opens
        // AddItemDialog, 2 grants money.
        String[] texts = {"\u89D2\u8272\u6DFB\u52A0", "\u7269\u54C1\u6DFB\u52A0", "\u91D1\u94B1\u83B7\u53D6"};
        for (int i = 0; i < texts.length; i++) {
            TextView textView = self.getAutoTextView();
            root.addView(textView);
            self.setLwithWidth(textView, 0.24, 0.06, 0, 0.01);
            textView.setBackground(Resources.getTAGDrawable(self, 0.015, 0.003));
            textView.setTextColor(self.getTextColor());
            textView.setGravity(Gravity.CENTER);
            textView.setText(texts[i]);
            textView.setOnTouchListener(new OnItemTouch());
            // Cases are matched by index, so reordering texts without moving the cases would
            // attach the wrong behaviour to a label.
            switch (i) {
                case 2: {
                    // Read once while the popup is built; a flag that changes while it is open
                    // only takes effect the next time Show runs.
                    if (Resources.achievement.getMoneyCheat) {
                        textView.setOnClickListener(v -> {
                            selectDialog dialog = Resources.makeSelectDialog(self, "\u63D0\u793A", Html.fromHtml("\u662F\u5426\u9700\u8981\u83B7\u5F97" + Resources.getMoneyText(10000000L) + "?", Html.FROM_HTML_MODE_LEGACY));
                            dialog.setOnClickWithButton(v1 -> {
                                dialog.dialog.dismiss();
                                // Grants a fixed 10,000,000; the third addMoney argument is passed
                                // as 1 in every grant and charge in these files.
                                Resources.playerSave.addMoney(10000000L, self, 1);
                            });
                        });
                    } else {
                        textView.setOnClickListener(v -> {
                            selectDialog dialog = Resources.makeSelectDialog(self, "\u63D0\u793A", Html.fromHtml("使用该功能需要播放一次广告，播放完成后该功能将永久开启，是否继续？", Html.FROM_HTML_MODE_LEGACY));
                            dialog.setOnClickWithButton(v1 -> {
                                // When VerifyDevice.isSuccess is true, the confirm does nothing
                                // and the prompt stays open.
                                if (!VerifyDevice.isSuccess) {
                                    // HotelAv must be positive for an ad to be requested;
                                    // otherwise only a toast is shown.
                                    if (Resources.achievement.HotelAv > 0) {
                                        AdSlot adSlot1 = new AdSlot.Builder()
                                                .setCodeId("AD_CODE_ID_PLACEHOLDER").setOrientation(1).build();
                                        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(self);
                                        // Each entry stores its own code here before the load
                                        // (roles 1, items 2, money 3), then hands the load to the
                                        // activity's shared rewardVideoAdListener.
                                        self.advID = 3;
                                        adNativeLoader.loadRewardVideoAd(adSlot1, self.rewardVideoAdListener);
                                        // The listener is replaced as soon as the load is
                                        // requested, not when the video finishes, and
                                        // getMoneyCheat is not set here, so this unlock lasts only
                                        // until the popup is rebuilt.
                                        textView.setOnClickListener(v2 -> {
                                            selectDialog dialog3 = Resources.makeSelectDialog(self, "\u63D0\u793A", Html.fromHtml("\u662F\u5426\u9700\u8981\u83B7\u5F97" + Resources.getMoneyText(10000000L) + "?", Html.FROM_HTML_MODE_LEGACY));
                                            dialog3.setOnClickWithButton(v3 -> {
                                                dialog3.dialog.dismiss();
                                                Resources.playerSave.addMoney(10000000L, self, 1);
                                            });
                                        });
                                    } else {
                                        Toast.makeText(self, "广告已推送完毕", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        });
                    }
                    break;
                }
                case 0: {
                    // The role entry once unlocked: each tap asks, then adds a role with full aptitude.
                    View.OnClickListener addRole = v -> {
                        selectDialog dialog = Resources.makeSelectDialog(self, "\u63D0\u793A", Html.fromHtml("\u662F\u5426\u968F\u673A\u62DB\u52DF\u4E00\u4F4D\u5168\u6EE1\u8D44\u8D28\u7684\u6210\u5458？", Html.FROM_HTML_MODE_LEGACY));
                        dialog.setOnClickWithButton(v1 -> {
                            dialog.dialog.dismiss();
                            // The array a is overwritten before OnCreateTalent and getAttribute,
                            // so both run on the six values of 100.
                            Role role = new Role(0, self);
                            role.a = new int[]{100, 100, 100, 100, 100, 100};
                            role.OnCreateTalent();
                            role.getAttribute(self);
                            Resources.playerSave.roles.add(role);
                            // The member list is refreshed first; a RoleShowView is built only
                            // when the role list view exists, and its result is discarded, so the
                            // constructor is called for its side effects.
                            HomePage.I.updateMembers();
                            if (self.RoleList != null) {
                                new RoleShowView(self, role, self.RoleList, null);
                            }
                            Toast.makeText(self, "\u6DFB\u52A0\u6210\u529F", Toast.LENGTH_SHORT).show();
                        });
                    };
                    if (Resources.achievement.addRoleCheat) {
                        textView.setOnClickListener(addRole);
                    } else {
                        textView.setOnClickListener(v -> {
                            selectDialog dialog = Resources.makeSelectDialog(self, "\u63D0\u793A", Html.fromHtml("\u4F7F\u7528\u8BE5\u529F\u80FD\u9700\u8981\u64AD\u653E\u4E00\u6B21\u5E7F\u544A\uFF0C\u64AD\u653E\u5B8C\u6210\u540E\u8BE5\u529F\u80FD\u5C06\u6C38\u4E45\u5F00\u542F\uFF0C\u662F\u5426\u7EE7\u7EED\uFF1f", Html.FROM_HTML_MODE_LEGACY));
                            dialog.setOnClickWithButton(v1 -> {
                                if (!VerifyDevice.isSuccess) {
                                    if (Resources.achievement.HotelAv > 0) {
                                        AdSlot adSlot = new AdSlot.Builder()
                                                .setCodeId("AD_CODE_ID_PLACEHOLDER").setOrientation(1).build();
                                        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(self);
                                        // The role entry's code for the shared reward listener.
                                        self.advID = 1;
                                        adNativeLoader.loadRewardVideoAd(adSlot, self.rewardVideoAdListener);
                                        // Swapped right after the load request, as in the money
                                        // entry, so the next tap here goes through addRole.
                                        textView.setOnClickListener(v2 -> {
                                            // Like the unlocked branch, each tap asks before it
                                            // adds a role; it also dismisses the earlier prompt.
                                            dialog.dialog.dismiss();
                                            addRole.onClick(v2);
                                        });
                                    } else {
                                        Toast.makeText(self, "广告已推送完毕", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        });
                    }
                    break;
                }
                case 1: {
                    if (Resources.achievement.getItemCheat) {
                        // AddItemDialog is itself the click listener; one instance is made per
                        // Show.
                        textView.setOnClickListener(new AddItemDialog(self));
                    } else {
                        textView.setOnClickListener(v -> {
                            selectDialog dialog = Resources.makeSelectDialog(self, "\u63D0\u793A", Html.fromHtml("使用该功能需要播放一次广告，播放完成后该功能将永久开启，是否继续？", Html.FROM_HTML_MODE_LEGACY));
                            dialog.setOnClickWithButton(v1 -> {
                                if (!VerifyDevice.isSuccess) {
                                    if (Resources.achievement.HotelAv > 0) {
                                        AdSlot adSlot1 = new AdSlot.Builder()
                                                .setCodeId("AD_CODE_ID_PLACEHOLDER").setOrientation(1).build();
                                        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(self);
                                        self.advID = 2;
                                        adNativeLoader.loadRewardVideoAd(adSlot1, self.rewardVideoAdListener);
                                        // This branch swaps in AddItemDialog and then dismisses
                                        // the prompt itself.
                                        textView.setOnClickListener(new AddItemDialog(self));
                                        dialog.dialog.dismiss();
                                    } else {
                                        Toast.makeText(self, "广告已推送完毕", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        });
                    }
                    break;
                }
            }
        }
        setContentView(root);
        setOutsideTouchable(true);
        // A non-null background lets the popup receive outside touches, so setOutsideTouchable can
        // dismiss it on older Android releases.
        setBackgroundDrawable(new ColorDrawable());
        // NO_GRAVITY makes the offsets absolute from the top-left, placing the popup at 75% of
        // screen width and 78% of screen height.
        showAtLocation((View) self.findViewById(R.id.main), Gravity.NO_GRAVITY, (int) (self.Width * 0.75), (int) (self.Height * 0.78));
    }

}
