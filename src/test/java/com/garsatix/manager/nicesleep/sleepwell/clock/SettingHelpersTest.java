/*
 * Exercises SettingActivity's static helpers inside the running application. Most of them take no
 * Context, so they reach the application on their own. The tests therefore set state through the
 * application's shadows and system services, then read it back through the helpers. Screen sizes
 * come from Robolectric qualifiers, so changing the qualifiers partway through a test changes what
 * the same helper returns. Preferences go to the private "config" file, and one test reads that
 * file directly to confirm where writes land.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.util.Collections;
import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

/** SettingActivity's static helpers inside the running app (J15, J18-J21). */
@RunWith(RobolectricTestRunner.class)
public class SettingHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** J15: the "config" getters' defaults, writes and removal. */
    @Test
    public void configPreferences() {
        // An absent key gives null for strings and 0 or false for the primitive getters; the
        // overloads with a default argument return that default instead.
        assertNull(SettingActivity.getPref("k"));
        assertEquals("d", SettingActivity.getPref("k", "d"));
        assertFalse(SettingActivity.getPrefBool("k"));
        assertEquals(0, SettingActivity.getPrefInt("k"));
        assertEquals(0L, SettingActivity.getPrefLong("k"));

        SettingActivity.putPref("k", "v");
        SettingActivity.putPrefInt("i", 4);
        SettingActivity.putPrefLong("l", 5L);
        SettingActivity.putPrefBool("b", true);
        assertEquals("v", SettingActivity.getPref("k"));
        assertEquals(4, SettingActivity.getPrefInt("i", 0));
        assertEquals(5L, SettingActivity.getPrefLong("l", 0L));
        assertTrue(SettingActivity.getPrefBool("b", false));
        // Writes land in the private "config" preferences file, which can be read directly through
        // the application.
        assertEquals("v", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("k", null));

        SettingActivity.removePref("k");
        // After removal the key reads as absent again.
        assertNull(SettingActivity.getPref("k"));
    }

    /** J18: services by class, the keyguard and the orientation. */
    @Test
    public void servicesAndDeviceState() {
        // startServiceOf starts a service from its class; the shadow only records the start, so
        // the service is not yet reported as running.
        SettingActivity.startServiceOf(NotifyService.class);
        assertEquals(NotifyService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertFalse(SettingActivity.isServiceRunning(NotifyService.class));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotifyService.class);
        // isServiceRunning reads the activity manager's running-service list, seeded here with one
        // entry for NotifyService, and matches it by class.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(SettingActivity.isServiceRunning(NotifyService.class));
        // stopServiceOf reports true for the service that is now listed.
        assertTrue(SettingActivity.stopServiceOf(NotifyService.class));

        assertFalse(SettingActivity.isKeyguardLocked());
        // isKeyguardLocked follows the keyguard manager's restricted-input flag.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertTrue(SettingActivity.isKeyguardLocked());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The helper applies the requested orientation to the activity it is given.
        SettingActivity.setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /** J19: sizes, sides, orientation, rotation, status bar and screen captures. */
    @Test
    public void screenMetricsAndCapture() {
        // 360dp by 640dp at xhdpi, twice the baseline density, gives 720 by 1280 pixels; every
        // size helper reports that in portrait.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        DisplayMetrics metrics = SettingActivity.getDisplayMetrics();
        assertEquals(720, metrics.widthPixels);
        assertEquals(720, SettingActivity.getScreenWidth());
        assertEquals(1280, SettingActivity.getScreenHeight());
        // The shorter and longer side equal width and height here because the screen is in
        // portrait.
        assertEquals(720, SettingActivity.getShorterSide());
        assertEquals(1280, SettingActivity.getLongerSide());
        assertTrue(SettingActivity.isPortrait());
        assertFalse(SettingActivity.isLandscape());
        // Only a positive status-bar height is required, not an exact value.
        assertTrue(SettingActivity.getStatusBarHeight() > 0);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The full capture spans the whole 720 by 1280 display, and the visible-area capture keeps
        // the full width.
        Bitmap screen = SettingActivity.captureScreen(activity);
        assertEquals(720, screen.getWidth());
        assertEquals(1280, screen.getHeight());
        assertEquals(720, SettingActivity.captureVisibleScreen(activity).getWidth());
        // getScreenLocation returns {x, y}, matching the separate X and Y helpers for the same
        // view.
        int[] location = SettingActivity.getScreenLocation(activity.getWindow().getDecorView());
        assertArrayEquals(new int[]{SettingActivity.getScreenX(activity.getWindow().getDecorView()),
                SettingActivity.getScreenY(activity.getWindow().getDecorView())}, location);

        // Adding the land qualifier swaps the dimensions: width becomes 1280 while the shorter
        // side stays 720.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(SettingActivity.isLandscape());
        assertEquals(1280, SettingActivity.getScreenWidth());
        assertEquals(720, SettingActivity.getShorterSide());
        // Rotation is reported in degrees, so ROTATION_270 maps to 270.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, SettingActivity.getRotationDegrees());
    }

    /** J20: each validator with a match and a miss; the regex helpers with and without a match. */
    @Test
    public void validatorsAndRegexHelpers() {
        // An address whose domain has no dot-separated suffix is rejected.
        assertTrue(SettingActivity.isEmail("user.name@example.com"));
        assertFalse(SettingActivity.isEmail("user@example"));
        // Eleven digits starting with 1 match; the same length starting with 2 does not.
        assertTrue(SettingActivity.isPhone("13812345678"));
        assertFalse(SettingActivity.isPhone("23812345678"));
        // Each octet must lie in 0 to 255: 255 passes, 256 fails.
        assertTrue(SettingActivity.isIpAddress("192.168.0.255"));
        assertFalse(SettingActivity.isIpAddress("256.1.1.1"));
        // Both escaped samples match, while a name in Latin letters does not.
        assertTrue(SettingActivity.isChineseName("\u738b\u5c0f\u660e"));
        assertTrue(SettingActivity.isChineseName("\u9f9a\u5c0f\u9f99"));
        assertFalse(SettingActivity.isChineseName("Wang"));
        // The 18-character number with a trailing X passes; changing its month from 12 to 13 makes
        // it fail.
        assertTrue(SettingActivity.isIdCard("11010519491231002X"));
        assertFalse(SettingActivity.isIdCard("11010519491331002X"));
        // The scheme is matched without regard to case, so HTTPS passes; mailto is not an accepted
        // scheme.
        assertTrue(SettingActivity.isUrl("HTTPS://example.com/path?q=1"));
        assertFalse(SettingActivity.isUrl("mailto://example"));

        // matchGroup returns the requested group of the first match, or null when nothing matches.
        assertEquals("22", SettingActivity.matchGroup("at 22:30", "(\\d+):(\\d+)", 1));
        assertNull(SettingActivity.matchGroup("never", "(\\d+)", 1));
        // matchGroups returns groups in the order of the index array, so {2, 1} gives minutes
        // before hours; no match, or a null index array, gives null.
        assertArrayEquals(new String[]{"30", "22"}, SettingActivity.matchGroups("at 22:30", "(\\d+):(\\d+)", new int[]{2, 1}));
        assertNull(SettingActivity.matchGroups("never", "(\\d+)", new int[]{1}));
        assertNull(SettingActivity.matchGroups("22", "(\\d+)", null));
        // findMatcher returns a matcher already positioned on the first match, so find() moves on
        // to the next one; it returns null when there is no match.
        Matcher matcher = SettingActivity.findMatcher("1 and 2", "\\d");
        assertEquals("1", matcher.group());
        assertTrue(matcher.find());
        assertEquals("2", matcher.group());
        assertNull(SettingActivity.findMatcher("none", "\\d"));
    }

    /** J21: without a readable build.prop the ROM is Other. */
    @Test
    public void romWithoutBuildPropIsOther() {
        // Other carries a version code of -1.
        assertEquals(SettingActivity.OsType.Other, SettingActivity.getOsType());
        assertEquals(-1, SettingActivity.getOsType().getVersionCode());
    }
}
