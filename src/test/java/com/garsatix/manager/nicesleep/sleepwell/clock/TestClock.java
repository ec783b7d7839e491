/*
 * pinLocalTime and restore share one static saved zone, so each pin needs a restore afterwards.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Pins the default time zone so that the local time is the given time of day now, keeping
 * time-of-day tests away from midnight. restore() puts the zone back.
 */
final class TestClock {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static TimeZone original;

    static void pinLocalTime(int hour, int minute, int second) {
        // Only the first pin saves the zone, so a second pin in the same test still restores the
        // real one.
        if (original == null) {
            original = TimeZone.getDefault();
        }
        long sinceMidnightUtc = System.currentTimeMillis() % DAY;
        long wanted = ((hour * 60L + minute) * 60L + second) * 1000L;
        // Wraps the needed shift into -12 h to +12 h: at 02:00 UTC, wanting 22:00 gives +20 h,
        // which wraps to -4 h.
        long offset = Math.floorMod(wanted - sinceMidnightUtc + DAY / 2, DAY) - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Pinned"));
    }

    static void restore() {
        if (original != null) {
            TimeZone.setDefault(original);
            original = null;
        }
    }
}
