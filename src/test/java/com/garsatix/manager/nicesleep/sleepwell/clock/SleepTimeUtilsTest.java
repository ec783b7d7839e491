/*
 * Robolectric tests of SleepTimeUtils over the test application: the bedtime countdown it stores
 * under a pinned local time, the preference getters' defaults and round trips, the resource and
 * asset readers, and the random helpers. Only the countdown test moves the clock. TestClock
 * changes the JVM-wide default time zone, so restoreClock runs after every test to keep that
 * change from reaching the next one.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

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
        // At 12:40:30 a 14:30 bedtime is 1 h 49 min 30 s ahead; the stored text keeps 1 hour and
        // 49 minutes, dropping the seconds rather than rounding up.
        assertCountdown(14, 30, "1hours", "49 minutes to bedtime");
        // 12:10 is already 30 min 30 s behind, and tomorrow's would be more than 16 hours off, so
        // today's counts: 30 minutes past.
        assertCountdown(12, 10, "0hours", "30 minutes pass bedtime");
        // An earlier hour puts the target on tomorrow, 21 hours away: counted from today's instead.
        assertCountdown(10, 15, "2hours", "25 minutes pass bedtime");

        // At 01:00 a 22:00 bedtime is still today but 16 hours or more away: yesterday's was missed.
        TestClock.pinLocalTime(1, 0, 30);
        // 22:00 today is 20 h 59 min 30 s after 01:00:30, so yesterday's, 3 h 0 min 30 s back, is
        // used and stored as 3 hours and 0 minutes.
        assertCountdown(22, 0, "3hours", "0 minutes pass bedtime");
    }

    /**
     * Reads back the two strings saveSleepCountdown wrote; a key it failed to write gives the null
     * default and fails the comparison.
     */
    private void assertCountdown(int hour, int minute, String hours, String minutes) {
        SleepTimeUtils.saveSleepCountdown(app, hour, minute, 0);
        assertEquals(hours, SleepTimeUtils.getSavedString(app, "notify_hour", null));
        assertEquals(minutes, SleepTimeUtils.getSavedString(app, "notify_minute", null));
    }

    /** J15: the "time" file's defaults and round trips. */
    @Test
    public void timePreferencesKeepTheirDefaults() {
        // Key k was never saved, so each getter falls back to its own default; the string getter
        // returns the one passed in.
        assertEquals(22, SleepTimeUtils.getSavedHour(app, "k"));
        assertEquals(15, SleepTimeUtils.getSavedMinute(app, "k"));
        assertEquals(1, SleepTimeUtils.getSavedInt(app, "k"));
        assertEquals(61, SleepTimeUtils.getSavedTime(app, "k"));
        assertFalse(SleepTimeUtils.getSavedBoolean(app, "k"));
        assertEquals("none", SleepTimeUtils.getSavedString(app, "k", "none"));

        SleepTimeUtils.saveHour(app, "k", 7);
        // saveHour and getSavedTime share the entry for k: the hour written reads back as the
        // time.
        assertEquals(7, SleepTimeUtils.getSavedTime(app, "k"));
        SleepTimeUtils.saveBoolean(app, "b", true);
        assertTrue(SleepTimeUtils.getSavedBoolean(app, "b"));
        SleepTimeUtils.saveString(app, "s", "text");
        assertEquals("text", SleepTimeUtils.getSavedString(app, "s", null));
    }

    /** J16: resource and asset readers drop line breaks; a missing or empty name gives null. */
    @Test
    public void readersJoinLinesAndReportMissingFiles() {
        List<String> lines = SleepTimeUtils.readRawLines(android.R.raw.loaderror);
        assertTrue(lines.size() > 1);
        // The joined lines must equal the whole-text read, so readRawText keeps no newline
        // characters.
        assertEquals(String.join("", lines), SleepTimeUtils.readRawText(android.R.raw.loaderror));
        assertEquals(app.getString(android.R.string.ok), SleepTimeUtils.getResString(android.R.string.ok));

        assertNull(SleepTimeUtils.readAssetText(""));
        assertNull(SleepTimeUtils.readAssetLines(null));
        assertNull(SleepTimeUtils.readAssetText("missing.txt"));
        assertNull(SleepTimeUtils.readAssetLines("missing.txt"));
    }

    /** J17: ranges, character sets and the argument checks. */
    @Test
    public void randomHelpersStayInTheirRanges() {
        // Many draws make an out-of-range value likely to show: 0 to 3 inclusive, below 3, and -2
        // to 2 inclusive.
        for (int i = 0; i < 200; i++) {
            int inclusive = SleepTimeUtils.randomIntInclusive(3);
            assertTrue(inclusive >= 0 && inclusive <= 3);
            assertTrue(SleepTimeUtils.randomInt(3) < 3);
            int ranged = SleepTimeUtils.randomIntInRange(-2, 2);
            assertTrue(ranged >= -2 && ranged <= 2);
        }
        assertEquals(5, SleepTimeUtils.randomIntInRange(5, 5));
        assertThrows(IllegalArgumentException.class, () -> SleepTimeUtils.randomIntInRange(5, 4));

        assertTrue(SleepTimeUtils.randomDigits(30).matches("[0-9]{30}"));
        assertTrue(SleepTimeUtils.randomLowercase(30).matches("[a-z]{30}"));
        assertTrue(SleepTimeUtils.randomUppercase(30).matches("[A-Z]{30}"));
        assertTrue(SleepTimeUtils.randomLetters(30).matches("[a-zA-Z]{30}"));
        assertTrue(SleepTimeUtils.randomAlphanumeric(30).matches("[0-9a-zA-Z]{30}"));
        // Length 0 gives an empty string; a negative length or an empty character set is rejected,
        // and a null source throws NullPointerException.
        assertEquals("", SleepTimeUtils.randomStringFrom("abc", 0));
        assertThrows(IllegalArgumentException.class, () -> SleepTimeUtils.randomStringFrom("abc", -1));
        assertThrows(IllegalArgumentException.class, () -> SleepTimeUtils.randomStringFromChars(new char[0], 1));
        assertThrows(NullPointerException.class, () -> SleepTimeUtils.randomStringFrom(null, 1));
    }
}
