/*
 * Drives MainActivity with local time pinned at 12:40:30 before each test and released after it.
 * Bedtime is stored through SleepTimeUtils under the hour and minute keys. tick() broadcasts
 * ACTION_TIME_TICK and idles the main looper, after which the screen shows recomputed hour and
 * minute texts and the past-bedtime hint. Other tests cover stored texts shown at setup, the
 * settings button, the two-press back exit and the three MyApplication ad loaders.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.time.to.sleep.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pinNoon() {
        // The seconds are nonzero, and the countdowns below show whole minutes with those 30 s
        // dropped.
        TestClock.pinLocalTime(12, 40, 30);
    }

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    /** J3: the texts, the foreground service and the hint, refreshed on each tick. */
    @Test
    public void mainScreenShowsTheCountdownAndFollowsTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hour = activity.findViewById(R.id.main_hour);
        TextView minute = activity.findViewById(R.id.main_mimute);
        View why = activity.findViewById(R.id.main_why);
        // Before any tick the screen shows zero hours and zero minutes, and the hint is invisible
        // rather than gone.
        assertEquals("0 hours", hour.getText().toString());
        assertEquals("0 minutes to bedtime", minute.getText().toString());
        assertEquals(View.INVISIBLE, why.getVisibility());

        // Setup asked for NotifyService; the test builds it from that same intent and starts it,
        // with flags 0 and start id 1, to read its foreground notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("Sleep reminder is on", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A tick after bedtime shows the hint, one before bedtime hides it again.
        SleepTimeUtils.saveInt(app, "hour", 10);
        SleepTimeUtils.saveInt(app, "minute", 15);
        tick();
        assertEquals("2hours", hour.getText().toString());
        assertEquals("25 minutes pass bedtime", minute.getText().toString());
        assertEquals(View.VISIBLE, why.getVisibility());
        assertEquals(activity.getString(R.string.mian_notify2), ((TextView) why).getText().toString());

        // Bedtime 14:30 is 1 h 49 min 30 s ahead, so 49 minutes remain and the hint hides again.
        SleepTimeUtils.saveInt(app, "hour", 14);
        SleepTimeUtils.saveInt(app, "minute", 30);
        tick();
        assertEquals("49 minutes to bedtime", minute.getText().toString());
        assertEquals(View.INVISIBLE, why.getVisibility());
    }

    @Test
    public void storedPastBedtimeTextShowsTheHintOnResume() {
        // Only stored texts are given and no tick is sent; setup shows them, and with the
        // past-bedtime minute text the hint is visible.
        SleepTimeUtils.saveString(app, "notify_hour", "3hours");
        SleepTimeUtils.saveString(app, "notify_minute", "5 minutes pass bedtime");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("3hours", ((TextView) activity.findViewById(R.id.main_hour)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_why).getVisibility());
    }

    @Test
    public void settingsButtonOpensSettingsAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike the start button on the begin screen, this hand-off finishes MainActivity.
        activity.findViewById(R.id.main_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackPressFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press leaves the activity running; the second, sent right after, finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** J26: each loader of MyApplication fills its slot through the ad SDK. */
    @Test
    public void adLoadersReachTheirContainers() {
        // The slots are bare FrameLayouts outside any activity, so only the loaders' own work
        // fills them.
        FrameLayout banner = new FrameLayout(app);
        FrameLayout nativeSlot = new FrameLayout(app);
        MyApplication.loadBannerAd(banner, app);
        MyApplication.loadNativeAd(nativeSlot, app);
        MyApplication.loadInterstitialAd(app);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals("Ad", ((TextView) nativeSlot.getChildAt(0)).getText().toString());
        // The interstitial has no container, so its showing is checked through a log line,
        // captured by ShadowLog, that names MyApplication.INTERSTITIAL_AD_ID.
        assertTrue(ShadowLog.getLogsForTag("whatissdk").stream()
                .anyMatch(log -> log.msg.equals("interstitial " + MyApplication.INTERSTITIAL_AD_ID + " shown")));
    }

    private void tick() {
        // Sent on the application; idling the main looper delivers it to the registered receivers
        // before the assertions run.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
