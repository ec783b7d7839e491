/*
 * A settings screen for a bedtime reminder. It loads the stored bedtime, the notification and
 * sound switches, the interval and the reminder choice through SleepTimeUtils, then shows them in
 * one of two swappable sub-layouts. Rows, dialog buttons and popup choices all call the same
 * onClick switch, which updates the fields, stores settings and starts NotifyService; dismiss
 * listeners then copy the fields back into the labels. onCreate must inflate both sub-layouts
 * before findViews runs, and findViews must run before loadSettings. The class also carries static
 * helpers built on MyApplication.getAppContext: a soft-cached SharedPreferences accessor, service
 * checks, display metrics, screen capture, regex validators, and a ROM detector that reads
 * build.prop once when the class is initialised.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.time.to.sleep.tool.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for clicks on its own rows and on the buttons inside the dialogs and the popup it
 * builds, so onClick dispatches purely on view id.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout bedtimeLayout;
    private TextView bedtimeText;
    private RelativeLayout notifyStartLayout;
    private FrameLayout notifyFrame;
    private ImageView notifyIcon;
    private LinearLayout backLayout;

    private TimePicker timePicker;
    private RelativeLayout notifySoundLayout;
    private FrameLayout notifySoundFrame;
    private ImageView notifySoundIcon;
    private TextView positiveText;
    private TextView cancelText;
    /**
     * Rebuilt on every bedtime click; the cancel and positive buttons inside it reach it only
     * through this field, which is set before those buttons can be tapped.
     */
    private AlertDialog timeDialog;

    private boolean notifyEnabled;
    private boolean soundEnabled;
    /**
     * The bedtime under edit, in 24-hour form. The picker listener overwrites both fields live, a
     * cancel restores the values shown when the dialog opened, and only the positive button writes
     * them under the keys hour and minute.
     */
    private int hour;
    private int minute;
    private LinearLayout intervalLayout;
    private AlertDialog intervalDialog;
    private TextView intervalCancelText;
    private TextView intervalPositiveText;
    private EditText intervalEdit;
    private LinearLayout reminderLayout;
    private PopupWindow reminderPopup;
    private TextView reminder3Text;
    private TextView reminder2Text;
    private TextView reminder1Text;
    private TextView reminderText;
    /**
     * Static, so one listener is shared by every instance of this screen and outlives each of
     * them; setCallback replaces it and nothing in this class clears it.
     */
    private static SettingChangeListener callback;
    /**
     * Raw text from the interval field, or null when no entry is pending. The text watcher fills
     * it, a cancel or a failed parse clears it, and both the dismiss listener and onStop read it.
     */
    private String intervalText;
    private LinearLayout adBannerLayout;
    /**
     * Track width used by the last switch animation; the thumb rests at half of it when on, so 120
     * px puts it at 60 px.
     */
    private int measuredWidth;
    private LinearLayout adNativeLayout;
    /**
     * Interval shown on both sub-layouts; after loading it changes only when the positive button
     * parses an entry.
     */
    private int interval;
    /**
     * The popup sets 1, 3 or 5; before any choice it holds the loaded value, and onStop writes it
     * under the key reminder.
     */
    private int reminderValue;
    private FrameLayout selectContainer;
    /**
     * Both sub-layouts are inflated once with no parent and kept for the activity's life, so
     * updateNotifyState can move either in and out of selectContainer.
     */
    private View normalLayoutView;
    private View selectLayoutView;
    private FrameLayout normalNotifyFrame;
    private ImageView normalNotifyIcon;
    private TextView intervalTv;
    private TextView normalIntervalText;
    private TextView normalReminderText;
    /**
     * Kept so showExitDialog can tell whether a confirmation is already on screen.
     */
    private BackDialogFragment exitDialog;
    private LinearLayout policyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Both layouts must exist before findViews, which looks up many fields inside them rather
        // than in the content view.
        selectLayoutView = LayoutInflater.from(this).inflate(R.layout.setting_select_layout, null);
        normalLayoutView = LayoutInflater.from(this).inflate(R.layout.setting_normal_layout, null);
        // Order matters: loadSettings ends in refreshViews, which writes to views that findViews
        // sets, and listeners are bound only once the state they toggle is loaded.
        findViews();
        loadSettings();
        bindClickListeners();
        // The three ad calls hand this activity and the two ad containers found above to
        // MyApplication.
        MyApplication.loadInterstitialAd(this);
        MyApplication.loadBannerAd(adBannerLayout, this);
        MyApplication.loadNativeAd(adNativeLayout, this);
    }

    /**
     * Reads the stored bedtime, switches, interval and reminder into the fields, substitutes the
     * current time for an unset bedtime, then paints the views from those fields.
     */
    private void loadSettings() {
        hour = SleepTimeUtils.getSavedTime(this, "hour");
        minute = SleepTimeUtils.getSavedTime(this, "minute");

        // 61 marks a bedtime that has not been set yet
        if (hour == 61 || minute == 61) {
            // The hour of day, as the 24-hour picker shows it.
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Both parts are replaced together even when only one was unset, so the label never
            // pairs a stored hour with the current minute.
            minute = Calendar.getInstance().get(Calendar.MINUTE);
        }

        notifyEnabled = SleepTimeUtils.getSavedBoolean(this, "is_notify");
        soundEnabled = SleepTimeUtils.getSavedBoolean(this, "is_sound");
        // The key interver_time is spelled the same way here, at the interval positive button and
        // in onStop; changing it in one place alone would separate reads from writes.
        interval = SleepTimeUtils.getSavedMinute(this, "interver_time");
        Log.e("tag", "interval::" + interval);
        reminderValue = SleepTimeUtils.getSavedInt(this, "reminder");
        refreshViews();
    }

    /**
     * For hour 7 and minute 5 the label reads the set_time string followed by " 07:05";
     * updateNotifyState then picks the sub-layout.
     */
    private void refreshViews() {
        bedtimeText.setText(getResources().getString(R.string.set_time) + " " + formatTime(hour, minute));
        // animateSwitchOn with its 1 ms animation only places the thumb for the loaded state; it
        // toggles nothing and stores nothing.
        animateSwitchOn(notifyFrame, notifyIcon, notifyEnabled);
        updateNotifyState(notifyEnabled, soundEnabled);
    }

    /**
     * Attaches selectLayoutView when notifications are on and normalLayoutView when off, writes
     * the interval and reminder labels into whichever is attached, and sets that layout's sound
     * switch to isSound.
     */
    private void updateNotifyState(boolean isNotify, boolean isSound) {
        if (isNotify) {
            // A view can have only one parent, so the container is emptied before a kept layout is
            // added; adding a layout that is still attached would throw IllegalStateException.
            selectContainer.removeAllViews();
            selectContainer.addView(selectLayoutView);
            // For interval 30 the label reads "30 " plus the set_notify_interval_tv string; the
            // reminder label below is built the same way.
            intervalTv.setText(interval + " " + getResources().getString(R.string.set_notify_interval_tv));
            reminderText.setText(reminderValue + " " + getResources().getString(R.string.set_notify_reminder_tv));
            animateSwitchOn(notifySoundFrame, notifySoundIcon, isSound);
        } else {
            selectContainer.removeAllViews();
            selectContainer.addView(normalLayoutView);
            normalIntervalText.setText(interval + " " + getResources().getString(R.string.set_notify_interval_tv));
            normalReminderText.setText(reminderValue + " " + getResources().getString(R.string.set_notify_reminder_tv));
            animateSwitchOn(normalNotifyFrame, normalNotifyIcon, isSound);
        }
    }

    /**
     * The interval, reminder and sound rows live in selectLayoutView; their listeners stay bound
     * while it is detached, but the rows are only on screen, and so tappable, while notifications
     * are on.
     */
    private void bindClickListeners() {
        intervalLayout.setOnClickListener(this);
        bedtimeLayout.setOnClickListener(this);
        notifyStartLayout.setOnClickListener(this);
        notifySoundLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        reminderLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);
    }

    /**
     * The top rows come from the content view; the other fields come from the two detached
     * sub-layouts, so each reference stays valid while its layout is off screen.
     */
    private void findViews() {
        policyLayout = findViewById(R.id.set_prolicy);
        adBannerLayout = findViewById(R.id.set_ad_banner);
        adNativeLayout = findViewById(R.id.set_ad_native);
        backLayout = findViewById(R.id.setting_back);
        bedtimeLayout = findViewById(R.id.set_bedtime);
        bedtimeText = findViewById(R.id.set_bedtime_tv);
        notifyStartLayout = findViewById(R.id.set_notify_start);
        notifyFrame = findViewById(R.id.set_notify_fl);
        notifyIcon = findViewById(R.id.set_solude_ic);
        selectContainer = findViewById(R.id.set_is_select_fl);
        notifySoundLayout = selectLayoutView.findViewById(R.id.set_notify_sound);
        notifySoundFrame = selectLayoutView.findViewById(R.id.set_notify_sound_fl);
        notifySoundIcon = selectLayoutView.findViewById(R.id.set_notify_sound_ic);
        intervalLayout = selectLayoutView.findViewById(R.id.set_notify_interval);
        intervalTv = selectLayoutView.findViewById(R.id.set_notify_interval_tv);
        reminderLayout = selectLayoutView.findViewById(R.id.set_notify_reminder);
        reminderText = selectLayoutView.findViewById(R.id.set_notify_reminder_tv);

        normalNotifyFrame = normalLayoutView.findViewById(R.id.set_notify_sound_normal_fl);
        normalNotifyIcon = normalLayoutView.findViewById(R.id.set_notify_sound_normal_ic);
        normalIntervalText = normalLayoutView.findViewById(R.id.set_notify_interval_normal_tv);
        normalReminderText = normalLayoutView.findViewById(R.id.set_notify_reminder_normal_tv);
    }

    @Override
    public void onClick(View v) {
        // Ids from the content view, both sub-layouts, both dialogs and the reminder popup all
        // land here, so each id must stay unique across those layouts.
        switch (v.getId()) {
            // The three popup choices map to 1, 3 and 5. Dismissing the popup fires its dismiss
            // listener, which relabels the row from reminderValue; nothing is stored until onStop.
            case R.id.reminder_1:
                reminderValue = 1;
                reminderPopup.dismiss();
                break;
            case R.id.reminder_2:
                reminderValue = 3;
                reminderPopup.dismiss();
                break;
            case R.id.reminder_3:
                reminderValue = 5;
                reminderPopup.dismiss();
                break;
            // Builds a fresh time dialog on each click and wires its buttons back to this method.
            // The picker is not preset from the fields, so hour and minute change only when the
            // user moves it.
            case R.id.set_bedtime:
                View dialogLayout = LayoutInflater.from(this).inflate(R.layout.chose_sleep_layout, null);
                timePicker = dialogLayout.findViewById(R.id.set_dialog_tp);
                cancelText = dialogLayout.findViewById(R.id.set_dialog_cancel);
                cancelText.setOnClickListener(this);
                positiveText = dialogLayout.findViewById(R.id.set_dialog_positive);
                positiveText.setOnClickListener(this);
                timePicker.setIs24HourView(true);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setView(dialogLayout);
                timeDialog = dialogBuilder.create();
                // Outside taps are ignored, so the dialog closes only by its two buttons or the
                // back key.
                timeDialog.setCanceledOnTouchOutside(false);
                timeDialog.show();
                // A cancel, by the cancel button or the back key, puts back the bedtime shown
                // before the picker changed the fields.
                final int shownHour = hour;
                final int shownMinute = minute;
                timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SettingActivity.this.hour = shownHour;
                        SettingActivity.this.minute = shownMinute;
                    }
                });
                // Writes the chosen time into the fields on every change, before any confirmation;
                // only the cancel listener undoes these writes.
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        SettingActivity.this.hour = hourOfDay;
                        SettingActivity.this.minute = minute;
                        Log.e("tag", "hour:" + hour + ":minute:" + minute);
                    }
                });
                // Dialog.cancel also dismisses, and the cancel callback is delivered first, so
                // this runs after either button and after the back key, holding the restored time
                // in the cancel case. It therefore relabels, notifies the listener and calls
                // saveSleepCountdown on every close, confirmed or not.
                timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bedtimeText.setText("Bedtime is " + formatTime(hour, minute));
                        Log.e("tag", "设置时间:" + hour + ":" + minute);
                        // callback is static; settings that the system restored alone after a
                        // restart have none.
                        if (callback != null) {
                            callback.onResult("");
                        }
                        SleepTimeUtils.saveSleepCountdown(SettingActivity.this, hour, minute, 0);
                        MyApplication.loadInterstitialAd(SettingActivity.this);
                    }
                });
                break;
            case R.id.set_dialog_cancel:
                Log.e("tag", "点击取消");
                // cancel rather than dismiss, so the cancel listener restores the old time before
                // the dismiss listener reads it.
                timeDialog.cancel();
                break;
            case R.id.set_dialog_interval_cancel:
                // Cancelling fires the cancel listener, which nulls intervalText, so the dismiss
                // listener shows the stored interval and onStop's parse writes nothing.
                intervalDialog.cancel();
                break;
            case R.id.set_dialog_interval_positive:
                // An empty or non-numeric entry throws NumberFormatException, so the stored
                // interval stays as it was and the entry is dropped.
                try {
                    // An entry of 45 stores 45. A number beyond the int range throws
                    // NumberFormatException just like text, so it is dropped as well.
                    interval = Integer.valueOf(intervalText);
                    SleepTimeUtils.saveHour(this, "interver_time", interval);
                } catch (Exception e) {
                    intervalText = null;
                }
                // dismiss, not cancel, so a parsed intervalText survives into the dismiss listener
                // and into onStop.
                intervalDialog.dismiss();
                break;
            // Confirms the bedtime: resets notify_count when the time changed, stores hour and
            // minute, sets notifys to -1, starts NotifyService and closes the dialog, whose
            // dismiss listener does the rest.
            case R.id.set_dialog_positive:
                Log.e("tag", "点击确定");
                // Compared against the stored values before they are overwritten. Confirming an
                // unchanged time keeps notify_count; a changed one sets it to 0. On first use the
                // stored 61 never equals a picker value, so the count is always reset then.
                if (hour != SleepTimeUtils.getSavedTime(this, "hour") ||
                        minute != SleepTimeUtils.getSavedTime(this, "minute")) {
                    SleepTimeUtils.saveMinute(this, "notify_count", 0);
                }
                SleepTimeUtils.saveInt(this, "hour", hour);
                SleepTimeUtils.saveInt(this, "minute", minute);
                Intent startIntentOfReset = new Intent(this, NotifyService.class);
                // notifys is set to -1 before the service starts, the same step the notification
                // switch takes.
                SleepTimeUtils.saveMinute(this, "notifys", -1);
                // From API 26 a service started this way must go through startForegroundService
                // and then call startForeground itself within a few seconds; older versions use
                // plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(startIntentOfReset);
                    Log.d("tag", "准备开启前台服务");
                } else {
                    startService(startIntentOfReset);
                    Log.d("tag", "准备开启服务");
                }
                // Closing last means the dismiss listener sees the hour and minute just stored.
                timeDialog.dismiss();
                break;
            // Builds a fresh interval dialog. Typed text reaches intervalText only through the
            // text watcher, and only the positive button stores it.
            case R.id.set_notify_interval:
                View intervalView = LayoutInflater.from(this).inflate(R.layout.input_interval_layout, null);
                intervalCancelText = intervalView.findViewById(R.id.set_dialog_interval_cancel);
                intervalCancelText.setOnClickListener(this);
                intervalPositiveText = intervalView.findViewById(R.id.set_dialog_interval_positive);
                intervalPositiveText.setOnClickListener(this);
                intervalEdit = intervalView.findViewById(R.id.set_dialog_interval_et);
                AlertDialog.Builder intervalDialogBuilder = new AlertDialog.Builder(this);
                intervalDialogBuilder.setView(intervalView);
                intervalDialog = intervalDialogBuilder.create();

                intervalDialog.show();
                // A cancel, by the cancel button or the back key, drops the typed entry.
                intervalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        intervalText = null;
                    }
                });
                // Shows the raw text rather than the parsed number, so an entry of 045 that was
                // stored as 45 is labelled 045 until the screen reloads.
                intervalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // When no entry stands, the label shows the stored interval.
                        if (intervalText == null) {
                            intervalText = String.valueOf(interval);
                        }
                        intervalTv.setText(intervalText + " " + getResources().getString(R.string.set_notify_interval_tv));
                    }
                });
                // Only afterTextChanged does work: it copies the whole field into intervalText on
                // every edit, so clearing the field leaves an empty string, which the positive
                // button's parse rejects.
                intervalEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        intervalText = s.toString();
                    }
                });
                break;
            // Builds a fresh popup on each click and wires its three choices back to this method.
            case R.id.set_notify_reminder:
                View reminder = LayoutInflater.from(this).inflate(R.layout.chose_reminde_layout, null);
                reminder1Text = reminder.findViewById(R.id.reminder_1);
                reminder1Text.setOnClickListener(this);
                reminder2Text = reminder.findViewById(R.id.reminder_2);
                reminder2Text.setOnClickListener(this);
                reminder3Text = reminder.findViewById(R.id.reminder_3);
                reminder3Text.setOnClickListener(this);

                reminderPopup = new PopupWindow(reminder, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                reminderPopup.setContentView(reminder);
                reminderPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.notifyReminder)));
                reminderPopup.setAnimationStyle(R.style.PopuWindowAnimal);
                // Focusable plus outside-touchable lets a tap outside or the back key close the
                // popup; that still runs the dismiss listener, which relabels with the unchanged
                // reminderValue.
                reminderPopup.setOutsideTouchable(true);
                reminderPopup.setFocusable(true);
                reminderPopup.setTouchable(true);
                // Placed at the bottom of the window holding reminderLayout with a horizontal
                // offset of -160 raw pixels, not dp, so the shift differs between screen
                // densities.
                reminderPopup.showAtLocation(reminderLayout, Gravity.BOTTOM, -160, 0);
                reminderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        reminderText.setText(reminderValue + " " +
                                getResources().getString(R.string.set_notify_reminder_tv));
                    }
                });
                break;
            // animateSwitchOff gets the state before the flip and animates away from it over 100
            // ms; the flag is then inverted and stored under is_sound.
            case R.id.set_notify_sound:
                animateSwitchOff(notifySoundFrame, notifySoundIcon, soundEnabled);
                soundEnabled = !soundEnabled;
                SleepTimeUtils.saveBoolean(this, "is_sound", soundEnabled);
                MyApplication.loadInterstitialAd(this);
                break;
            // Same toggle as the sound row, followed by a swap of the sub-layout. Turning on sets
            // notifys to -1 and starts NotifyService; turning off only stores the flag and stops
            // no service.
            case R.id.set_notify_start:
                animateSwitchOff(notifyFrame, notifyIcon, notifyEnabled);
                notifyEnabled = !notifyEnabled;
                SleepTimeUtils.saveBoolean(this, "is_notify", notifyEnabled);
                updateNotifyState(notifyEnabled, soundEnabled);
                if (notifyEnabled) {
                    Intent startIntent = new Intent(this, NotifyService.class);
                    SleepTimeUtils.saveMinute(this, "notifys", -1);
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(startIntent);
                        Log.d("tag", "准备开启前台服务");
                    } else {
                        startService(startIntent);
                        Log.d("tag", "准备开启服务");
                    }
                }
                MyApplication.loadInterstitialAd(this);
                break;
            case R.id.set_prolicy:
                Intent prolicyIntent = new Intent(this, PrivacyActivity.class);
                startActivity(prolicyIntent);
                break;
            case R.id.setting_back:
                // Finishes at once, without the confirmation that the back key shows.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Zero-pads each part to two digits: 7 and 5 give "07:05", while 21 and 30 give "21:30".
     */
    private String formatTime(int hourOfDay, int minute) {
        String newHour = hourOfDay + "";
        String newMinute = minute + "";
        if (hourOfDay < 10) {
            newHour = "0" + hourOfDay;
        }
        if (minute < 10) {
            newMinute = "0" + minute;
        }
        return newHour + ":" + newMinute;
    }

    /**
     * Sets a switch to a known state: on paints the selected background and slides the thumb from
     * 0 to half the track, off does the reverse, both over 1 ms so the move is effectively a jump.
     * The width is read from notifySoundFrame whichever frame is passed.
     */
    private void animateSwitchOn(FrameLayout frame, View thumb, boolean isOn) {
        measuredWidth = notifySoundFrame.getMeasuredWidth();
        // Before the first layout pass, as during onCreate, the measured width is 0, so the
        // slidWith dimension stands in; a 120 px value puts the on thumb at 60 px.
        if (measuredWidth == 0) {
            measuredWidth = (int) getResources().getDimension(R.dimen.slidWith);
        }
        Log.e("tag", "measuredWidth:" + measuredWidth);
        if (isOn) {
            frame.setBackgroundResource(R.drawable.set_notify_select_bg);
            animateTranslationX(thumb, 0, measuredWidth / 2, 1);
        } else {
            frame.setBackgroundResource(R.drawable.set_notify_normal_bg);
            animateTranslationX(thumb, measuredWidth / 2, 0, 1);
        }
    }

    /**
     * Animates a switch away from isOn, the state before the toggle: on goes to the off background
     * with the thumb sliding from half the track to 0 over 100 ms, off goes the opposite way.
     * Callers flip their flag after this call.
     */
    private void animateSwitchOff(FrameLayout frame, View thumb, boolean isOn) {
        measuredWidth = notifySoundFrame.getMeasuredWidth();
        if (measuredWidth == 0) {
            measuredWidth = (int) getResources().getDimension(R.dimen.slidWith);
        }
        Log.e("tag", "measuredWidth:" + measuredWidth);
        if (isOn) {
            frame.setBackgroundResource(R.drawable.set_notify_normal_bg);
            animateTranslationX(thumb, measuredWidth / 2, 0, 100);
        } else {
            frame.setBackgroundResource(R.drawable.set_notify_select_bg);
            animateTranslationX(thumb, 0, measuredWidth / 2, 100);
        }
    }

    /**
     * ObjectAnimator drives the view's translationX property by name, reaching setTranslationX by
     * reflection; durations are in milliseconds.
     */
    private void animateTranslationX(View view, float from, float to, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Runs whenever the screen leaves view, not only on exit. It rewrites the interval from
     * intervalText; when that is null, empty or not a number, Integer.valueOf throws and the empty
     * catch skips the write. The reminder choice is written every time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            SleepTimeUtils.saveHour(this, "interver_time", Integer.valueOf(intervalText));
        } catch (Exception e) {

        }
        SleepTimeUtils.saveMinute(this, "reminder", reminderValue);
    }

    /**
     * Replaces the single static listener; passing null turns the bedtime callback off, since the
     * dismiss listener checks for null.
     */
    public static void setCallback(SettingChangeListener callBackListener) {
        callback = callBackListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The back key asks for confirmation instead of finishing.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // Returns early so repeated back presses do not stack a second dialog on the first.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }

        // Both buttons load an interstitial through MyApplication; only the back choice finishes
        // the activity.
        exitDialog = BackDialogFragment.newInstance(null);
        exitDialog.setClickListener(new BackDialogFragment.ClickListener() {
            @Override
            public void onBackClicked(View v) {
                MyApplication.loadInterstitialAd(SettingActivity.this);
                finish();
            }

            @Override
            public void onCancelClicked(View v) {
                MyApplication.loadInterstitialAd(SettingActivity.this);
            }
        })
        .showInTransaction(getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Implemented by whoever registers through setCallback; onResult receives an empty string each
     * time the bedtime dialog closes.
     */
    public interface SettingChangeListener {
        void onResult(String result);
    }

    /**
     * A soft reference lets the collector reclaim the preferences object under memory pressure;
     * getPrefs refetches it on demand. Context.getSharedPreferences returns one cached instance
     * per file name, so a refetch yields the same object.
     */
    private static SoftReference<SharedPreferences> prefsCache = new SoftReference<>(null);


    /**
     * Returns the private preferences file named config from MyApplication's context, refilling
     * the soft cache whenever it has been cleared.
     */
    public static SharedPreferences getPrefs() {
        SharedPreferences preferences = prefsCache.get();
        if (preferences == null) {
            preferences = MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            prefsCache = new SoftReference<>(preferences);
        }
        return preferences;
    }

    /**
     * A missing key gives null here; the two-argument overload lets the caller choose the default.
     */
    public static String getPref(String key) {
        return getPrefs().getString(key, null);
    }

    public static String getPref(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putPref(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value, but a process death before the write can lose it.
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Missing boolean keys read as false, and missing int and long keys read as 0 in the overloads
     * below.
     */
    public static boolean getPrefBool(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static boolean getPrefBool(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putPrefBool(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static int getPrefInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putPrefInt(String key, int value) {
        // Each setter commits its own edit, so setting several keys this way schedules one
        // background write per call.
        getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * A key stored as another type, such as an int, throws ClassCastException here instead of
     * being converted.
     */
    public static long getPrefLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    public static long getPrefLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putPrefLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * Removing a key that does not exist changes nothing.
     */
    public static void removePref(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * When the preference <tt>key</tt> exists.
     *
     * @param key the preference key.
     * @return <tt>true</tt> when <tt>key</tt> exists or <tt>false</tt> otherwise.
     */
    public boolean hasPref(String key) {
        // True for a key stored with any type, so it tells a stored false or 0 apart from a
        // missing key, which the getters would also read as false or 0.
        return getPrefs().contains(key);
    }

    /*
     * ==============================================================================================
     * Service
     * ==============================================================================================
     */

    /**
     * When the service is running.
     *
     * @param clazz The class of the service to check whether running.
     * @return <tt>true</tt> when the service is running, otherwise <tt>false</tt>.
     */
    public static boolean isServiceRunning(Class<? extends Service> clazz) {
        // Lists at most 1000 running services and compares each class name with the full name of
        // clazz. From API 26 getRunningServices reports only the caller's own services, so there
        // the answer covers only this app's services.
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) MyApplication.getAppContext().getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
        String serviceName = clazz.getName();
        for (ActivityManager.RunningServiceInfo service : serviceList) {
            // TextUtils.equals treats two nulls as equal and a single null as different.
            if (TextUtils.equals(serviceName, service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start the service of the specified class with the application's context.
     *
     * @param clazz The class of the service to be started.
     */
    public static void startServiceOf(Class<?> clazz) {
        // Starts clazz through MyApplication's context rather than a caller's activity, so callers
        // need no activity of their own.
        Context context = MyApplication.getAppContext();
        context.startService(new Intent(context, clazz));
    }

    /**
     * Stop the service of the specified class with the application's context.
     *
     * @param clazz The class of the service to be stopped.
     */
    public static boolean stopServiceOf(Class<?> clazz) {
        Context context = MyApplication.getAppContext();
        // Returns what stopService reports: true if a running service was told to stop, false if
        // none was running.
        return context.stopService(new Intent(context, clazz));
    }

    /*
     * ==============================================================================================
     * Screen Metrics
     * ==============================================================================================
     */

    /**
     * Gets the current display metrics.
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Fills a new DisplayMetrics from the default display; without a window manager the
        // metrics keep their zero defaults.
        Context context = MyApplication.getAppContext();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Gets the width in pixels of the display in it's current orientation.
     */
    public static int getScreenWidth() {
        Context context = MyApplication.getAppContext();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        // Follows the current orientation: a 1080 x 1920 display gives 1080 in portrait and 1920
        // in landscape, and getScreenHeight gives the other side.
        return metrics.widthPixels;
    }

    /**
     * Gets the height in pixels of the display in it's current orientation.
     */
    public static int getScreenHeight() {
        Context context = MyApplication.getAppContext();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Get the shorter side of the display
     */
    public static int getShorterSide() {
        // Independent of orientation: 1080 x 1920 gives 1080 here and 1920 from getLongerSide in
        // either orientation.
        DisplayMetrics displayMetrics = MyApplication.getAppContext().getResources().getDisplayMetrics();
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Get the longer side of the display
     */
    public static int getLongerSide() {
        DisplayMetrics displayMetrics = MyApplication.getAppContext().getResources().getDisplayMetrics();
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * This and isPortrait both read the configuration's orientation, so both return false when it
     * is undefined.
     */
    public static boolean isLandscape() {
        return MyApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return MyApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Converts the display's rotation constant to degrees, so ROTATION_90 gives 90; a missing
     * window manager or an unknown value gives 0.
     */
    public static int getRotationDegrees() {
        WindowManager wm = (WindowManager) MyApplication.getAppContext().getSystemService(WINDOW_SERVICE);
        int rotation = (wm != null) ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public static int getStatusBarHeight() {
        Resources resources = MyApplication.getAppContext().getResources();
        // Looks up the platform's status_bar_height dimension by name in the android package at
        // run time and returns its size in pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /*
     * ==============================================================================================
     * Screen Capture
     * ==============================================================================================
     */

    /**
     * Capture the screen of the activity.
     *
     * @param activity The activity to capture its screen.
     * @return The bitmap of capture screen.
     */
    public static Bitmap captureScreen(Activity activity) {
        // Copies the decor view's drawing cache, cropped to the display size from getScreenWidth
        // and getScreenHeight, into a new bitmap and then frees the cache. createBitmap throws
        // IllegalArgumentException if that crop exceeds the cached bitmap.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenBitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0,
                getScreenWidth(), getScreenHeight());
        view.destroyDrawingCache();
        return screenBitmap;
    }

    /**
     * Capture the visible screen of the activity.
     *
     * @param activity The activity to capture its visible screen.
     * @return The bitmap of capture visible screen.
     */
    public static Bitmap captureVisibleScreen(Activity activity) {
        // Same capture, starting below the top of the visible frame: with frame.top at 72 and a
        // 1920 px display the result is 1920 - 72 = 1848 px tall, taken from y = 72.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenBitmap = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Bitmap bitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight,
                getScreenWidth(), getScreenHeight() - statusBarHeight);
        view.destroyDrawingCache();
        return bitmap;
    }

    /*
     * ==============================================================================================
     * View Manager
     * ==============================================================================================
     */

    /**
     * Checks the device is locked.
     *
     * @return <tt>true</tt> when the device is locked, otherwise <tt>false</tt>.
     */
    public static boolean isKeyguardLocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager) MyApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing and restricting input.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public static void setOrientation(Activity activity, int orientation) {
        // Takes the ActivityInfo SCREEN_ORIENTATION constants and forwards them to the activity.
        activity.setRequestedOrientation(orientation);
    }

    /*
     * ==============================================================================================
     * View
     * ==============================================================================================
     */

    /**
     * Gets the x, y coordinate in the Window for the specified view.
     */
    @Deprecated
    public static int[] getScreenLocation(View v) {
        // Fills a two-element array as [x, y] in screen coordinates; getScreenX and getScreenY
        // each make a fresh call and take one element.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location;
    }

    /**
     * Gets the x coordinate in the Window for the specified view.
     */
    @Deprecated
    public static int getScreenX(View v) {
        return getScreenLocation(v)[0];
    }

    /**
     * Gets the y coordinate in the Window for the specified view.
     */
    @Deprecated
    public static int getScreenY(View v) {
        return getScreenLocation(v)[1];
    }

    /**
     * Four dot-separated groups, each 0 to 255 with no leading zero; a group of 256, or one
     * written as 01, makes the whole string fail.
     */
    public final static String IP_REGEX = "^((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))$";

    /**
     * A 1 followed by exactly ten digits, eleven in all, with no spaces, dashes or prefix.
     */
    public static final String PHONE_REGEX = "^1\\d{10}$";

    public static final String EMAIL_REGEX = "^(www\\.)?\\w+(\\.\\w+)*@\\w+(\\.\\w+)+$";

    public static final String CHINESE_NAME_REGEX = "^[\u4e00-\u9fa5]+$";

    /**
     * Two shapes: 15 digits, or 17 digits plus a final digit or X. Both start with a nonzero digit
     * and carry a month field of 01 to 12 and a two-digit day field up to 31 at fixed offsets; the
     * 18-character form puts a four-digit year before the month.
     */
    public static final String ID_CARD_REGEX = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";

    /**
     * Scheme http, https or ftp in any letter case, then a host of word characters, dots and
     * hyphens that ends in a dot plus 2 to 4 word characters, then an optional path or a query. A
     * host with no dot fails.
     */
    public static final String URL_REGEX = "^(([hH][tT]{2}[pP][sS]?)|([fF][tT][pP]))://[\\w.-]+\\.\\w{2,4}((/.*)?|(\\?.+))$";

    public static final String CHINESE_REGEX = "^[\\u4e00-\\u9fa5]+$";

    public static boolean isEmail(String content) {
        // String.matches requires the whole string to match, and a null content throws
        // NullPointerException; the validators below behave the same way.
        return content.matches(EMAIL_REGEX);
    }

    public static boolean isPhone(String content) {
        return content.matches(PHONE_REGEX);
    }

    public static boolean isIpAddress(String content) {
        return content.matches(IP_REGEX);
    }

    public static boolean isChineseName(String content) {
        return content.matches(CHINESE_NAME_REGEX);
    }

    public static boolean isIdCard(String content) {
        return content.matches(ID_CARD_REGEX);
    }

    public static boolean isUrl(String content) {
        return content.matches(URL_REGEX);
    }

    /*
     * ==============================================================================================
     * Regex 表达式匹配
     * ==============================================================================================
     */

    /**
     * 匹配第一个符合条件的group[group]
     *
     * @param content 源字符串
     * @param regex   正则表达式
     * @param group   组
     * @return 匹配结果
     */
    public static String matchGroup(String content, String regex, int group) {
        // Returns the chosen group of the first match anywhere in content, which is null when that
        // group took no part in the match; a group number beyond the pattern's count throws
        // IndexOutOfBoundsException. No match at all gives null.
        Matcher matcher = Pattern.compile(regex).matcher(content);
        if (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }

    /**
     * 匹配第一个符合条件的index组
     *
     * @param content 源字符串
     * @param regex   正则表达式
     * @param groups  指定组合
     */
    public static String[] matchGroups(String content, String regex, int[] groups) {
        // A null groups array gives null before any matching; an empty one gives an empty array
        // when content matches and null when it does not.
        if (groups == null) {
            return null;
        }

        Matcher matcher = Pattern.compile(regex).matcher(content);

        if (matcher.find()) {
            String[] result = new String[groups.length];
            for (int i = 0; i < groups.length; i++) {
                result[i] = matcher.group(groups[i]);
            }
            return result;
        }

        return null;
    }

    /**
     * 匹配正则表达式
     *
     * @return Matcher
     */
    public static Matcher findMatcher(String content, String regex) {
        // Returns the matcher already positioned on the first match, so group calls work at once
        // and find moves on to later matches; the pattern is compiled anew on each call.
        Matcher matcher = Pattern.compile(regex).matcher(content);
        if (matcher.find()) {
            return matcher;
        }
        return null;
    }

    /**
     * Each constant carries a version name and code that detectOsType fills for the detected ROM.
     * Enum constants are process-wide singletons, so every caller of getOsType sees the same
     * values.
     */
    public enum OsType {
        MIUI,
        Flyme,
        EMUI,
        ColorOS,
        FuntouchOS,
        SmartisanOS,
        EUI,
        Sense,
        AmigoOS,
        _360OS,
        NubiaUI,
        H2OS,
        YunOS,
        YuLong,
        SamSung,
        Sony,
        Lenovo,
        LG,
        Google,
        Other;
        private String versionName;
        /**
         * -1 means no version code was parsed; versionName stays null until a name is parsed.
         */
        private int versionCode = -1;

        /**
         * Package-private, so only code in this package can change these shared values.
         */
        void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }


        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    /**
     * Property keys are tested for presence in build.prop; the name and brand-id constants are
     * compared against property values.
     */
    private static final String PROP_HW_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String PROP_HW_SYSTEM_VERSION = "ro.confg.hw_systemversion";
    private static final String PROP_FLYME_PUBLISHED = "ro.flyme.published";
    private static final String PROP_MEIZU_SETUP_FLYME = "ro.meizu.setupwizard.flyme";
    private static final String FLYME_NAME = "Flyme";
    private static final String PROP_OPPO_THEME_VERSION = "ro.oppo.theme.version";
    private static final String PROP_OPPO_VERSION = "ro.oppo.version";
    private static final String PROP_ROM_DIFFERENT_VERSION = "ro.rom.different.version";
    private static final String OPPO_NAME = "OPPO";
    private static final String BRAND_OPPO_ID = "android-oppo";
    private static final String PROP_VIVO_BOARD_VERSION = "ro.vivo.board.version";
    private static final String PROP_VIVO_OS_NAME = "ro.vivo.os.name";
    private static final String PROP_VIVO_OS_VERSION = "ro.vivo.os.version";
    private static final String PROP_VIVO_OS_DISPLAY_ID = "ro.vivo.os.build.display.id";
    private static final String PROP_VIVO_ROM_VERSION = "ro.vivo.rom.version";
    private static final String BRAND_VIVO_ID = "android-vivo";
    private static final String SAMSUNG_NAME = "samsung";
    private static final String BRAND_SAMSUNG_ID = "android-samsung";
    private static final String PROP_SONY_IRREMOTE_PROTOCOL = "ro.sony.irremote.protocol_type";
    private static final String PROP_SONY_FOTA_DATA = "ro.sony.fota.encrypteddata";
    private static final String BRAND_SONY_ID = "android-sonyericsson";
    private static final String PROP_LETV_RELEASE_VERSION = "ro.letv.release.version";
    private static final String PROP_LETV_RELEASE_DATE = "ro.letv.release.version_date";
    private static final String PROP_LETV_NAME = "ro.product.letv_name";
    private static final String PROP_LETV_MODEL = "ro.product.letv_model";
    private static final String PROP_GIONEE_ROM_VERSION = "ro.gn.gnromvernumber";
    private static final String PROP_BUILD_DISPLAY_ID = "ro.build.display.id";
    private static final String PROP_BASE_OS = "ro.build.version.base_os";
    private static final String PROP_CLIENT_ID_BASE = "ro.com.google.clientidbase";
    private static final String PROP_BUILD_INCREMENTAL = "ro.build.version.incremental";
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String PROP_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String BRAND_XIAOMI_ID = "android-xiaomi";
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    private static final String PROP_AMIGO_UI_SUPPORT = "ro.gn.amigo.systemui.support";
    private static final String AMIGO_NAME = "amigo";
    private static final String BRAND_GIONEE_ID = "android-gionee";
    private static final String PROP_YULONG_RELEASE = "ro.yulong.version.release";
    private static final String PROP_YULONG_TAG = "ro.yulong.version.tag";
    private static final String BRAND_COOLPAD_ID = "android-coolpad";
    private static final String PROP_HTC_BUILD_STAGE = "htc.build.stage";
    private static final String PROP_HTC_BLUETOOTH_SAP = "ro.htc.bluetooth.sap";
    private static final String BRAND_HTC_ID = "android-htc-rev";
    private static final String PROP_LG_SW_VERSION = "ro.lge.swversion";
    private static final String PROP_LG_SW_VERSION_SHORT = "ro.lge.swversion_short";
    private static final String PROP_LG_FACTORY_VERSION = "ro.lge.factoryversion";
    private static final String PROP_LENOVO_DEVICE = "ro.lenovo.device";
    private static final String PROP_LENOVO_PLATFORM = "ro.lenovo.platform";
    private static final String PROP_LENOVO_ADB = "ro.lenovo.adb";
    private static final String BRAND_LENOVO_ID = "android-lenovo";

    /**
     * Computed once when the class is initialised, which any use of the class triggers, including
     * creating the activity; for the activity that file read runs on the main thread.
     */
    private static final OsType osType = detectOsType();

    /**
     * Returns the cached result; its version fields were set during that single detection.
     */
    public static OsType getOsType() {
        return osType;
    }

    // Identifies the vendor ROM from the system build.prop
    private static OsType detectOsType() {
        // Starts as Other, which is the result when build.prop cannot be read or no branch
        // matches.
        OsType os = OsType.Other;

        FileInputStream in = null;
        try {
            Properties properties = new Properties();
            // Environment.getRootDirectory is the system partition, so this reads the build.prop
            // file there as a properties file.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            in = new FileInputStream(file);
            // The branches below are tested in order and the first present marker key wins, so a
            // file holding keys of two families is classified by the earlier branch.
            properties.load(in);

            if (properties.containsKey(PROP_MIUI_VERSION_NAME) || properties.containsKey(PROP_MIUI_VERSION_CODE)) {
                os = OsType.MIUI;
                if (properties.containsKey(PROP_MIUI_VERSION_NAME)) {
                    String miuiName = properties.getProperty(PROP_MIUI_VERSION_NAME);
                    // The name must be a V or v followed only by digits; V12 splits on the letter
                    // into an empty string and 12, so the code becomes 12.
                    if (!TextUtils.isEmpty(miuiName) && miuiName.matches("[Vv]\\d+")) {
                        try {
                            os.setVersionCode(Integer.parseInt(miuiName.split("[Vv]")[1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (properties.containsKey(PROP_BUILD_INCREMENTAL)) {
                    String miuiVersionName = properties.getProperty(PROP_BUILD_INCREMENTAL);
                    // The incremental build string becomes the version name only when it is digits
                    // and dots alone: 12.0.3 is kept, while a value with letters is skipped.
                    if (!TextUtils.isEmpty(miuiVersionName) && miuiVersionName.matches("[\\d.]+")) {
                        os.setVersionName(miuiVersionName);
                    }
                }
            } else if (properties.containsKey(PROP_EMUI_VERSION)
                    || properties.containsKey(PROP_HW_EMUI_API_LEVEL)
                    || properties.containsKey(PROP_HW_SYSTEM_VERSION)) {
                os = OsType.EMUI;
                if (properties.containsKey(PROP_EMUI_VERSION)) {
                    String emuiName = properties.getProperty(PROP_EMUI_VERSION);
                    // Group 1 is the dotted number after the marker text, so 9.1.0 gives name
                    // 9.1.0 and code 9, the part before the first dot.
                    Pattern pattern = Pattern.compile("EmotionUI_([\\d.]+)");
                    Matcher matcher = pattern.matcher(emuiName);
                    if (!TextUtils.isEmpty(emuiName) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            os.setVersionName(versionName);
                            // The name is set before the code is parsed, so a parse failure leaves
                            // a name with code -1.
                            os.setVersionCode(Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(PROP_MEIZU_SETUP_FLYME) || properties.containsKey(PROP_FLYME_PUBLISHED)) {
                os = OsType.Flyme;
                if (properties.containsKey(PROP_BUILD_DISPLAY_ID)) {
                    String flymeName = properties.getProperty(PROP_BUILD_DISPLAY_ID);
                    // Captures the first run of digits and dots after the marker and any
                    // non-digits, so a display id with 8.0.1 after the marker gives name 8.0.1 and
                    // code 8.
                    Pattern pattern = Pattern.compile("Flyme[^\\d]*([\\d.]+)[^\\d]*");
                    Matcher matcher = pattern.matcher(flymeName);
                    if (!TextUtils.isEmpty(flymeName) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            os.setVersionName(versionName);
                            // If the capture is only dots, split returns an empty array and
                            // indexing it throws; the catch prints the trace, the name stays and
                            // the code keeps -1.
                            os.setVersionCode(Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(PROP_OPPO_THEME_VERSION) || properties.containsKey(PROP_OPPO_VERSION)
                    || properties.containsKey(PROP_ROM_DIFFERENT_VERSION)) {
                os = OsType.ColorOS;
                if (properties.containsKey(PROP_ROM_DIFFERENT_VERSION)) {
                    String colorosName = properties.getProperty(PROP_ROM_DIFFERENT_VERSION);
                    final Pattern pattern = Pattern.compile("ColorOS([\\d.]+)");
                    final Matcher matcher = pattern.matcher(colorosName);
                    // The matcher is built before the emptiness test; an empty value simply finds
                    // nothing, so no version is set.
                    if (!TextUtils.isEmpty(colorosName) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            os.setVersionName(versionName);
                            os.setVersionCode(Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(PROP_VIVO_OS_NAME) || properties.containsKey(PROP_VIVO_OS_VERSION)
                    || properties.containsKey(PROP_VIVO_OS_DISPLAY_ID)) {
                os = OsType.FuntouchOS;
                if (properties.containsKey(PROP_VIVO_OS_VERSION)) {
                    String vivoName = properties.getProperty(PROP_VIVO_OS_VERSION);
                    // Accepted only when the whole value is digits and dots; 3.0 gives code 3, and
                    // a bare 4 gives code 4 because split then returns the whole string.
                    if (!TextUtils.isEmpty(vivoName) && vivoName.matches("[\\d.]+")) {
                        try {
                            os.setVersionName(vivoName);
                            os.setVersionCode(Integer.parseInt(vivoName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(PROP_LETV_RELEASE_VERSION) || properties.containsKey(PROP_LETV_NAME)
                    || properties.containsKey(PROP_LETV_MODEL)) {
                os = OsType.EUI;
                if (properties.containsKey(PROP_LETV_RELEASE_VERSION)) {
                    String letvName = properties.getProperty(PROP_LETV_RELEASE_VERSION);
                    // Captures the first digit-and-dot run anywhere in the value, so 5.9.020S
                    // gives name 5.9.020 and code 5.
                    final Pattern pattern = Pattern.compile("([\\d.]+)[^\\d]*");
                    final Matcher matcher = pattern.matcher(letvName);
                    if (!TextUtils.isEmpty(letvName) && matcher.find()) {
                        try {
                            String name = matcher.group(1);
                            os.setVersionName(name);
                            os.setVersionCode(Integer.parseInt(name.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(PROP_GIONEE_ROM_VERSION)
                    || properties.containsKey(PROP_AMIGO_UI_SUPPORT)) {
                os = OsType.AmigoOS;
                if (properties.containsKey(PROP_BUILD_DISPLAY_ID)) {
                    String amigoName = properties.getProperty(PROP_BUILD_DISPLAY_ID);
                    // The marker must be followed directly by digits, and matching is
                    // case-sensitive, so an uppercase marker finds nothing and no version is set.
                    Pattern pattern = Pattern.compile("amigo([\\d.]+)[a-zA-Z]*");
                    Matcher matcher = pattern.matcher(amigoName);
                    if (!TextUtils.isEmpty(amigoName) && matcher.find()) {
                        try {
                            String name = matcher.group(1);
                            os.setVersionName(name);
                            os.setVersionCode(Integer.parseInt(name.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(PROP_SONY_IRREMOTE_PROTOCOL)
                    || properties.containsKey(PROP_SONY_FOTA_DATA))
                os = OsType.Sony;
            else if (properties.containsKey(PROP_YULONG_RELEASE) || properties.containsKey(PROP_YULONG_TAG))
                os = OsType.YuLong;
            else if (properties.containsKey(PROP_HTC_BUILD_STAGE) || properties.containsKey(PROP_HTC_BLUETOOTH_SAP))
                os = OsType.Sense;
            else if (properties.containsKey(PROP_LG_SW_VERSION) || properties.containsKey(PROP_LG_SW_VERSION_SHORT)
                    || properties.containsKey(PROP_LG_FACTORY_VERSION))
                os = OsType.LG;
            else if (properties.containsKey(PROP_LENOVO_DEVICE) || properties.containsKey(PROP_LENOVO_PLATFORM)
                    || properties.containsKey(PROP_LENOVO_ADB))
                os = OsType.Lenovo;
            else if (properties.containsKey(PROP_BUILD_DISPLAY_ID)) {
                // Reached only when none of the dedicated marker keys above exist; the five
                // families tested just before this are identified by keys alone and get no
                // version. If the display id names neither family, the result stays Other, and the
                // base_os and client-id checks are not tried, because this chain stops at the
                // first present key.
                String display = properties.getProperty(PROP_BUILD_DISPLAY_ID);
                if (!TextUtils.isEmpty(display) && display.contains(FLYME_NAME)) {
                    os = OsType.Flyme;
                } else if (!TextUtils.isEmpty(display) && display.contains(AMIGO_NAME)) {
                    os = OsType.AmigoOS;
                }
            } else if (properties.containsKey(PROP_BASE_OS)) {
                // Checked only when there is no display id; both tests are case-sensitive
                // substring searches for the name constants.
                String baseOs = properties.getProperty(PROP_BASE_OS);
                if (!TextUtils.isEmpty(baseOs) && baseOs.contains(OPPO_NAME)) {
                    os = OsType.ColorOS;
                } else if (!TextUtils.isEmpty(baseOs) && baseOs.contains(SAMSUNG_NAME)) {
                    os = OsType.SamSung;
                }
            } else if (properties.containsKey(PROP_CLIENT_ID_BASE)) {
                String baseId = properties.getProperty(PROP_CLIENT_ID_BASE);
                // A switch on a String compares with equals; the value is not null because its key
                // was present. An unlisted client id leaves Other, since there is no default case.
                switch (baseId) {
                    case BRAND_XIAOMI_ID:
                        os = OsType.MIUI;
                        break;
                    case BRAND_VIVO_ID:
                        os = OsType.FuntouchOS;
                        break;
                    case BRAND_OPPO_ID:
                        os = OsType.ColorOS;
                        break;
                    case BRAND_SAMSUNG_ID:
                        os = OsType.SamSung;
                        break;
                    case BRAND_SONY_ID:
                        os = OsType.Sony;
                        break;
                    case BRAND_COOLPAD_ID:
                        os = OsType.YuLong;
                        break;
                    case BRAND_HTC_ID:
                        os = OsType.Sense;
                        break;
                    case BRAND_LENOVO_ID:
                        os = OsType.Lenovo;
                        break;
                    case BRAND_GIONEE_ID:
                        os = OsType.AmigoOS;
                        break;
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is only logged, and Other is returned.
            e.printStackTrace();
        } finally {
            // Closes the stream whether or not loading succeeded; in stays null when the file
            // could not be opened, so then there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return os;
    }

}
