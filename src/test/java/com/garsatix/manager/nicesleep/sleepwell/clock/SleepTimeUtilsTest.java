package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    /** J5: the stored countdown before bedtime and past it, within and beyond 16 hours. */
    @Test
    public void sleepCountdownFollowsTheSixteenHourRule() {
        TestClock.pinLocalTime(12, 40, 30);
        assertCountdown(14, 30, "1hours", "49 minutes to bedtime");
        assertCountdown(12, 10, "0hours", "30 minutes pass bedtime");
        // An earlier hour puts the target on tomorrow, 21 hours away: counted from today's instead.
        assertCountdown(10, 15, "2hours", "25 minutes pass bedtime");

        // At 01:00 a 22:00 bedtime is still today but 16 hours or more away: stored as past.
        TestClock.pinLocalTime(1, 0, 30);
        assertCountdown(22, 0, "20hours", "59 minutes pass bedtime");
    }

    private void assertCountdown(int hour, int minute, String hours, String minutes) {
        SleepTimeUtils.saveSleepCountdown(app, hour, minute, 0);
        assertEquals(hours, SleepTimeUtils.getString2(app, "notify_hour", null));
        assertEquals(minutes, SleepTimeUtils.getString2(app, "notify_minute", null));
    }
}
