/*
 * Drives the settings screen as a user would. The screen is opened by clicking the settings entry
 * on a real MainActivity; then its dialogs, switches, popup and back handling are clicked. Each
 * test checks the stored preferences, started services and displayed texts. Local time is pinned
 * at 12:40:30, which is what an unset bedtime displays. Opening settings also empties the service
 * starts queued by the main screen, so a later null from getNextStartedService means the settings
 * action itself started nothing. The controller is kept so pause and stop can be driven for values
 * that are saved only when the screen stops.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.time.to.sleep.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The main screen is kept so tests can see what its listener changed after a settings dialog
     * closes.
     */
    private MainActivity main;
    /**
     * Lets tests drive pause and stop, which some settings need before they are saved.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void pinNoon() {
        TestClock.pinLocalTime(12, 40, 30);
    }

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    /** Opens settings from the main screen, as the user does. */
    private void openSettings() {
        // Opening settings through the main screen's click gives SettingActivity the real starting
        // intent, with the main screen's callback in place.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_setting).performClick();
        // The settings screen is built from the exact intent the main screen started.
        controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        // Empties the started-service queue, since the main screen starts a service of its own
        // during setup.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the main screen's own service start
        }
    }

    private String text(int id) {
        // Reads a TextView's text on the settings screen as a plain string.
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Drains the main looper so dialog dismissals and any work they post finish before the
        // checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J6: an unset bedtime (61) shows the current time; stored values are shown. */
    @Test
    public void settingsShowStoredValues() {
        openSettings();
        // With nothing stored, the bedtime row falls back to the pinned clock, 12:40.
        assertEquals("Bedtime is 12:40", text(R.id.set_bedtime_tv));
        // With reminders off, the plain interval row is the one present.
        assertNotNull(settings.findViewById(R.id.set_notify_interval_normal_tv));
        // Each ad container holds exactly one child view once setup has run.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.set_ad_banner)).getChildCount());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.set_ad_native)).getChildCount());

        // Values written before a second settings screen is opened are read back during its setup.
        SleepTimeUtils.saveInt(app, "hour", 22);
        SleepTimeUtils.saveInt(app, "minute", 5);
        SleepTimeUtils.saveBoolean(app, "is_notify", true);
        SleepTimeUtils.saveHour(app, "interver_time", 30);
        SleepTimeUtils.saveMinute(app, "reminder", 3);
        openSettings();
        assertEquals("Bedtime is 22:05", text(R.id.set_bedtime_tv));
        // The 30 stored through saveHour is shown as minutes.
        assertEquals("30 minutes", text(R.id.set_notify_interval_tv));
        assertEquals("3 times", text(R.id.set_notify_reminder_tv));
        // With reminders on, the notify row uses the selected background.
        assertEquals(R.drawable.set_notify_select_bg,
                shadowOf(settings.findViewById(R.id.set_notify_fl).getBackground()).getCreatedFromResId());
    }

    /** J7: OK stores the picked bedtime, restarts the service and tells the main screen. */
    @Test
    public void bedtimeDialogStoresThePickedTime() {
        openSettings();
        // Stored leftovers that the new bedtime must reset or replace.
        SleepTimeUtils.saveMinute(app, "notify_count", 2);
        SleepTimeUtils.saveString(app, "notify_minute", "5 minutes pass bedtime");

        settings.findViewById(R.id.set_bedtime).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = dialog.findViewById(R.id.set_dialog_tp);
        // The picker runs in 24-hour mode, so 23 is set directly with no AM/PM.
        assertTrue(picker.is24HourView());
        picker.setHour(23);
        picker.setMinute(10);
        dialog.findViewById(R.id.set_dialog_positive).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(23, SleepTimeUtils.getSavedTime(app, "hour"));
        assertEquals(10, SleepTimeUtils.getSavedTime(app, "minute"));
        // A changed bedtime resets the day's count to 0 and starts NotifyService again.
        assertEquals(0, SleepTimeUtils.getSavedInt(app, "notify_count"));
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Bedtime is 23:10", text(R.id.set_bedtime_tv));
        // The main screen's listener ran on close, then the countdown was saved.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_why).getVisibility());
        // 23:10 minus 12:40:30 is 29.5 minutes, saved as 29 after the main screen's listener ran.
        assertEquals("29 minutes to bedtime", SleepTimeUtils.getSavedString(app, "notify_minute", null));

        // OK on an unchanged bedtime keeps the day's count.
        SleepTimeUtils.saveMinute(app, "notify_count", 2);
        // Pressing OK again with the picker untouched keeps 23:10, so the count of 2 set just
        // before it survives.
        settings.findViewById(R.id.set_bedtime).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_dialog_positive).performClick();
        idle();
        assertEquals(2, SleepTimeUtils.getSavedInt(app, "notify_count"));
    }

    /** Cancel drops the picked time; settings restored alone after a restart have no listener. */
    @Test
    public void bedtimeCancelClosesWithoutStoring() {
        openSettings();
        // Clearing the callback stands for a settings screen with no main screen behind it; cancel
        // must work without the listener.
        SettingActivity.setCallback(null);
        settings.findViewById(R.id.set_bedtime).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) dialog.findViewById(R.id.set_dialog_tp)).setHour(23);
        dialog.findViewById(R.id.set_dialog_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancel leaves the label at the pinned time and the stored hour at its unset value 61,
        // and starts no service.
        assertEquals("Bedtime is 12:40", text(R.id.set_bedtime_tv));
        assertEquals(61, SleepTimeUtils.getSavedTime(app, "hour"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** J8: the reminder switch swaps the options and starts the service; the sound switch flips. */
    @Test
    public void switchesFlipTheirSettings() {
        openSettings();
        // Switching reminders on replaces the plain sound row with the sound switch and starts
        // NotifyService.
        settings.findViewById(R.id.set_notify_start).performClick();
        assertTrue(SleepTimeUtils.getSavedBoolean(app, "is_notify"));
        assertNotNull(settings.findViewById(R.id.set_notify_sound));
        assertNull(settings.findViewById(R.id.set_notify_sound_normal_fl));
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Each click on the sound switch toggles is_sound.
        settings.findViewById(R.id.set_notify_sound).performClick();
        assertTrue(SleepTimeUtils.getSavedBoolean(app, "is_sound"));
        settings.findViewById(R.id.set_notify_sound).performClick();
        assertFalse(SleepTimeUtils.getSavedBoolean(app, "is_sound"));

        // Switching reminders off brings back the plain sound row and starts nothing.
        settings.findViewById(R.id.set_notify_start).performClick();
        assertFalse(SleepTimeUtils.getSavedBoolean(app, "is_notify"));
        assertNotNull(settings.findViewById(R.id.set_notify_sound_normal_fl));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** J9: a typed number is stored on OK; an empty entry or a cancel keeps the stored one. */
    @Test
    public void intervalDialogStoresANumberOnly() {
        SleepTimeUtils.saveBoolean(app, "is_notify", true);
        SleepTimeUtils.saveHour(app, "interver_time", 30);
        openSettings();
        // Cancelling without typing leaves the shown 30 minutes.
        enterInterval(null, R.id.set_dialog_interval_cancel);
        assertEquals("30 minutes", text(R.id.set_notify_interval_tv));

        // A typed 45 is stored on OK and shown at once.
        enterInterval("45", R.id.set_dialog_interval_positive);
        assertEquals(45, SleepTimeUtils.getSavedMinute(app, "interver_time"));
        assertEquals("45 minutes", text(R.id.set_notify_interval_tv));

        // An empty entry on OK is ignored, not parsed, so 45 stays stored.
        enterInterval("", R.id.set_dialog_interval_positive);
        assertEquals(45, SleepTimeUtils.getSavedMinute(app, "interver_time"));

        // A typed 50 that is then cancelled neither shows nor reaches storage, even after the
        // screen pauses and stops.
        enterInterval("50", R.id.set_dialog_interval_cancel);
        assertEquals("45 minutes", text(R.id.set_notify_interval_tv));
        controller.pause().stop();
        assertEquals(45, SleepTimeUtils.getSavedMinute(app, "interver_time"));
    }

    /** Opens the interval dialog, types unless typed is null, and presses the button. */
    private void enterInterval(String typed, int button) {
        settings.findViewById(R.id.set_notify_interval).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Typing is skipped for null so a button can be pressed on the untouched field.
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.set_dialog_interval_et)).setText(typed);
        }
        dialog.findViewById(button).performClick();
        idle();
        // Either button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** J10: the popup's choice shows at once and is stored when the screen stops. */
    @Test
    public void reminderCountIsChosenAndStoredOnStop() {
        SleepTimeUtils.saveBoolean(app, "is_notify", true);
        openSettings();
        settings.findViewById(R.id.set_notify_reminder).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The third option stands for 5 reminders; the label updates at once while the stored
        // count still reads 1.
        popup.getContentView().findViewById(R.id.reminder_3).performClick();
        assertFalse(popup.isShowing());
        assertEquals("5 times", text(R.id.set_notify_reminder_tv));
        assertEquals(1, SleepTimeUtils.getSavedInt(app, "reminder"));
        // Stopping the screen is what writes the chosen 5.
        controller.pause().stop();
        assertEquals(5, SleepTimeUtils.getSavedInt(app, "reminder"));
    }

    /** J11: the privacy row opens the policy page; its back icon closes it. */
    @Test
    public void privacyRowOpensThePolicy() {
        openSettings();
        // The privacy row starts PrivacyActivity, whose AppWebView loads the policy page.
        settings.findViewById(R.id.set_prolicy).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        AppWebView web = privacy.findViewById(R.id.webviews);
        assertEquals("https://privacy.example/policy", shadowOf(web).getLastLoadedUrl());
        // The back icon finishes the privacy screen.
        privacy.findViewById(R.id.image_privacy_back).performClick();
        assertTrue(privacy.isFinishing());
    }

    /** J12: the back row finishes; the back key asks first. */
    @Test
    public void leavingSettings() {
        openSettings();
        // The back key shows a BackDialogFragment instead of finishing; its cancel button closes
        // the dialog and the screen stays open.
        settings.onBackPressed();
        idle();
        BackDialogFragment dialog = (BackDialogFragment) settings.getFragmentManager().findFragmentByTag("BackDialogFragment");
        dialog.getView().findViewById(R.id.txt_cancel).performClick();
        idle();
        assertFalse(settings.isFinishing());

        // Asking again and choosing back finishes the screen.
        settings.onBackPressed();
        idle();
        dialog = (BackDialogFragment) settings.getFragmentManager().findFragmentByTag("BackDialogFragment");
        dialog.getView().findViewById(R.id.txt_back).performClick();
        assertTrue(settings.isFinishing());

        // On a fresh settings screen the back row finishes it directly, with no dialog.
        openSettings();
        settings.findViewById(R.id.setting_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
