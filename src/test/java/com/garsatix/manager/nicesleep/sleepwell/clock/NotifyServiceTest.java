/*
 * Drives the reminder service with simulated clock-tick and time-change broadcasts, then checks
 * what it stores, reports and starts. Each test pins local time at 12:40:30. Each test also stores
 * a 12:00 bedtime with reminders on, a limit of 2 and a 60-minute interval, and registers a
 * callback that keeps the last status string. A posted reminder appears as a started-service
 * intent whose "i" extra is the reminder number. Passing that intent back through onStartCommand
 * shows the foreground notification text for that number. The pinned clock is restored after every
 * test so later classes see real time.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    /**
     * The one application object through which all preference writes and started-service checks
     * go.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotifyService service;
    /**
     * Holds the last status string the service reported through the callback, and stays null until
     * some tick reports.
     */
    private String updatedValue;

    @Before
    public void startServiceAtNoonWithBedtimePassed() {
        // 12:40 local time, bedtime 12:00: the first reminder is due now, the second only once
        // the interval of 60 minutes is shortened below 40.
        TestClock.pinLocalTime(12, 40, 30);
        SleepTimeUtils.saveInt(app, "hour", 12);
        SleepTimeUtils.saveInt(app, "minute", 0);
        SleepTimeUtils.saveBoolean(app, "is_notify", true);
        SleepTimeUtils.saveMinute(app, "reminder", 2);
        // The interval is 60 minutes, but only 40 have passed since the 12:00 bedtime, so a second
        // reminder is not yet due.
        SleepTimeUtils.saveHour(app, "interver_time", 60);
        // Each report overwrites the previous one, so assertions see only the latest status.
        NotifyService.setCallback((key, value) -> updatedValue = value);
        // Only onCreate runs here, so no start command is sent yet; reminder intents started later
        // are passed back by hand through onStartCommand.
        service = Robolectric.buildService(NotifyService.class).create().get();
    }

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    /** J4: a tick past bedtime posts the first reminder and counts it. */
    @Test
    public void tickAfterBedtimePostsTheFirstReminder() {
        tick();
        // 12:40:30 is 40.5 minutes past 12:00, and the status reports whole minutes, so 40.
        assertEquals("40 minutes pass bedtime", updatedValue);
        assertEquals(1, SleepTimeUtils.getSavedInt(app, "notify_count"));
        // The reminder is posted by starting the service again, with the reminder number as a
        // string in extra "i".
        Intent posted = shadowOf(app).getNextStartedService();
        assertEquals("1", posted.getStringExtra("i"));
        // Delivering the posted intent makes the service show that reminder as its foreground
        // notification.
        service.onStartCommand(posted, 0, 2);
        Notification reminder = shadowOf(service).getLastForegroundNotification();
        assertEquals("It is bedtime, go to sleep", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nextReminderWaitsForTheIntervalAndStopsAtTheCount() {
        tick();
        // The first reminder's intent is taken off the queue, so the next check only sees what the
        // second tick starts.
        shadowOf(app).getNextStartedService();
        tick();
        // Same minute and 40 elapsed against a 60-minute interval: nothing is started.
        assertNull(shadowOf(app).getNextStartedService());

        // Shortening the interval to 20 makes the 40 elapsed minutes enough for the second
        // reminder.
        SleepTimeUtils.saveHour(app, "interver_time", 20);
        tick();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals("2", second.getStringExtra("i"));
        service.onStartCommand(second, 0, 3);
        // The second reminder carries a different text from the first.
        assertEquals("Your bedtime has passed, time to go to sleep", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        tick();
        // Two reminders have been posted and the limit is 2, so this tick posts nothing and the
        // count stays at 2.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, SleepTimeUtils.getSavedInt(app, "notify_count"));
    }

    @Test
    public void noReminderWithRemindersOffOrBeforeBedtime() {
        SleepTimeUtils.saveBoolean(app, "is_notify", false);
        // With reminders switched off, a tick posts nothing.
        tick();
        assertNull(shadowOf(app).getNextStartedService());

        SleepTimeUtils.saveBoolean(app, "is_notify", true);
        // A 13:00 bedtime is still ahead at 12:40:30; 19.5 minutes remain, and the report drops
        // the half minute to give 19.
        SleepTimeUtils.saveInt(app, "hour", 13);
        tick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("19 minutes to bedtime", updatedValue);
    }

    /** A service restarted by the system ticks before any screen has set the callback. */
    @Test
    public void tickWithoutAScreenStillReminds() {
        // With no callback set, the service must not fail on the null and must still store the
        // status under "notify_minute" and count the reminder.
        NotifyService.setCallback(null);
        tick();
        assertEquals("40 minutes pass bedtime", SleepTimeUtils.getSavedString(app, "notify_minute", ""));
        assertEquals(1, SleepTimeUtils.getSavedInt(app, "notify_count"));
    }

    @Test
    public void countRestartsOnANewDate() {
        // A stored date that is not today, with the count already at the limit of 2, so a reminder
        // is only possible if the count is reset.
        SleepTimeUtils.saveString(app, "date", "2000-01-01");
        SleepTimeUtils.saveMinute(app, "notify_count", 2);
        // A time-change broadcast runs the same check as a tick; the count is reset and the first
        // reminder brings it from 0 to 1.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", shadowOf(app).getNextStartedService().getStringExtra("i"));
        // Afterwards the stored date equals today's.
        assertEquals(NotifyService.getTodayDate(), SleepTimeUtils.getSavedString(app, "date", ""));
        assertEquals(1, SleepTimeUtils.getSavedInt(app, "notify_count"));
    }

    private void tick() {
        // The broadcast is followed by draining the main looper, so the receiver has run before
        // the caller asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
