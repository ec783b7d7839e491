/*
 * Checks NotifyService's static formatters against fixed millisecond inputs and against dates
 * placed relative to now. The duration checks need no clock. The relative-date checks pin local
 * time through TestClock, and restoreClock runs after every test, even a failed one. Expected
 * strings are built from unit characters and from SimpleDateFormat output in the default time
 * zone.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** J22: NotifyService's date and duration formatting. */
public class FormattingTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    @Test
    public void clockAndDurations() {
        // 65000 ms is 1 min 5 s, shown as two padded fields.
        assertEquals("01:05", NotifyService.formatClock(65000));
        // One day plus 3665000 ms shows as 01:01:05, so whole days are left out of the clock form.
        assertEquals("01:01:05", NotifyService.formatClock(DAY + 3665000));
        // 3725000 ms is 1 h 2 min 5 s; each field is padded to two digits and followed by its unit
        // character.
        assertEquals("01\u65f602\u520605\u79d2", NotifyService.formatDurationFull(3725000, true, 0));
        // With false, only the largest nonzero field is kept.
        assertEquals("01\u65f6", NotifyService.formatDurationWithUnits(3725000, false));
        // Leading zero fields are dropped, leaving only seconds for 5000 ms.
        assertEquals("05\u79d2", NotifyService.formatDuration(5000));
        // A minimum unit count of 3 brings back two 00 fields ahead of the seconds.
        assertEquals("00\u65f600\u520605\u79d2", NotifyService.formatDurationMinUnit(5000, 3));
        // 360 days comes out as 1 in the top field with five 00 fields after it, and the top field
        // is not padded.
        assertEquals("1\u5e7400\u670800\u592900\u65f600\u520600\u79d2", NotifyService.formatDuration(360 * DAY));
    }

    @Test
    public void timeSpanFromNow() {
        // This is 90.5 minutes ago. With false only the hour count 1 appears; with true the 30
        // minutes join it, and the leftover 30 seconds never show.
        Date past = new Date(System.currentTimeMillis() - 90 * MINUTE - 30000);
        assertEquals("1\u65f6\u524d", NotifyService.formatTimeSpanFromNow(past, false));
        assertEquals("1\u65f630\u5206\u524d", NotifyService.formatTimeSpanFromNow(past, true));
        // Two days ahead gives the day count with a trailing suffix different from the one in the
        // past cases.
        Date future = new Date(System.currentTimeMillis() + 2 * DAY + 30000);
        assertEquals("2\u5929\u540e", NotifyService.formatTimeSpanFromNow(future, true));
        // Thirty seconds ahead is less than any whole unit, so only the suffix remains.
        assertEquals("\u540e", NotifyService.formatTimeSpanFromNow(new Date(System.currentTimeMillis() + 30000), true));
    }

    @Test
    public void relativeDateBands() {
        // Pinned at 00:10:00 local time, so every offset below, up to 23 hours, stays on the same
        // day.
        TestClock.pinLocalTime(0, 10, 0);
        long now = System.currentTimeMillis();
        // Later today the day count is 0: the hour band of the date, then its clock.
        String[] bands = {"\u51cc\u6668 ", "\u65e9\u4e0a ", "\u4e0a\u5348 ", "\u4e2d\u5348 ", "\u4e0b\u5348 ",
                "\u508d\u665a ", "\u665a\u4e0a "};
        // These offsets give 04:10, 06:10, 11:10, 13:10, 18:10, 19:10 and 23:10: one sample per
        // band, in day order.
        int[] hours = {4, 6, 11, 13, 18, 19, 23};
        for (int i = 0; i < bands.length; i++) {
            Date date = new Date(now + hours[i] * HOUR);
            assertEquals(bands[i] + clock(date), NotifyService.formatRelativeDateWithWeeks(date, true));
        }
        // Earlier today is today too.
        Date earlierToday = new Date(now - 5 * MINUTE);
        // 00:05 today falls in the first band as well.
        assertEquals(bands[0] + clock(earlierToday), NotifyService.formatRelativeDate(earlierToday));
        // 20 hours back is 04:10 the day before, and 30 hours back is 18:10 two days before; each
        // gets its own prefix, followed by the clock.
        Date yesterday = new Date(now - 20 * HOUR);
        assertEquals("\u6628\u5929 " + clock(yesterday), NotifyService.formatRelativeDate(yesterday));
        Date dayBefore = new Date(now - 30 * HOUR);
        assertEquals("\u524d\u5929 " + clock(dayBefore), NotifyService.formatRelativeDate(dayBefore));
        // Both 10 and 14 days back give a week count of 2, so a partial week counts as a whole
        // one.
        assertEquals("2\u5468\u524d", NotifyService.formatRelativeDate(new Date(now - 10 * DAY)));
        assertEquals("2\u5468\u524d", NotifyService.formatRelativeDate(new Date(now - 14 * DAY)));
        Date older = new Date(now - 40 * DAY);
        String expected = new SimpleDateFormat("MM\u6708dd\u65e5 ").format(older) + clock(older);
        // 40 days back is past the week form, so it gets month, day and clock.
        assertEquals(expected, NotifyService.formatRelativeDate(older));
        Date tenDays = new Date(now - 10 * DAY);
        assertEquals(new SimpleDateFormat("MM\u6708dd\u65e5 ").format(tenDays) + clock(tenDays),
                NotifyService.formatRelativeDateWithWeeks(tenDays, false));

        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), NotifyService.getTodayDate());
    }

    private static String clock(Date date) {
        // 24-hour HH:mm in the default zone, the clock part of the expected strings.
        return new SimpleDateFormat("HH:mm").format(date);
    }
}
