/*
 * Checks two groups of static helpers on PrivacyActivity: stream readers that turn an InputStream
 * into a string, and launcher-shortcut helpers that work by broadcasting install and uninstall
 * intents. Whether a shortcut exists is decided by querying a launcher content provider for the
 * title. With no provider registered the shortcut counts as absent; the nested Launcher provider
 * is registered partway through a test to make "Sleep" count as present. Broadcasts are read from
 * the shadow application's list, so a step that sends nothing shows up as that list's size staying
 * the same.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.time.to.sleep.tool.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrivacyActivity's stream readers (J16) and launcher shortcuts (J23). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readStreamJoinsLinesWithoutSeparators() {
        // Lines end in \n and \r\n; both terminators are dropped and nothing replaces them, and
        // the accented character checks that the bytes are decoded as UTF-8.
        byte[] text = "first\nsecond \u00e9\r\nthird".getBytes(StandardCharsets.UTF_8);
        assertEquals("firstsecond \u00e9third", PrivacyActivity.readStream(new ByteArrayInputStream(text)));
        // An empty stream gives an empty string, not null.
        assertEquals("", PrivacyActivity.readStream(new ByteArrayInputStream(new byte[0])));
        // An unknown charset name makes the reader return null instead of throwing.
        assertNull(PrivacyActivity.readStreamWithCharset(new ByteArrayInputStream(text), "no-such-charset"));
    }

    @Test
    public void shortcutsAreBroadcastToTheLauncher() {
        // No launcher provider is registered yet, so the lookup finds nothing.
        assertFalse(PrivacyActivity.shortcutExists("Sleep"));
        PrivacyActivity.createShortcut("Sleep", R.mipmap.ic_launcher);
        Intent install = lastBroadcast();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Sleep", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true in this lookup shows that the duplicate extra is present and set to
        // false.
        assertFalse(install.getBooleanExtra("duplicate", true));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon resource names the app's own package.
        assertEquals("com.time.to.sleep.tool", icon.packageName);
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens BeginActivity by default.
        assertEquals(BeginActivity.class.getName(), target.getComponent().getClassName());

        // This variant lets the caller choose the target activity, and it adds the launcher
        // category to the target intent.
        PrivacyActivity.createShortcutForActivity("Settings", R.mipmap.ic_launcher, SettingActivity.class);
        Intent forActivity = lastBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SettingActivity.class.getName(), forActivity.getComponent().getClassName());
        assertTrue(forActivity.hasCategory(Intent.CATEGORY_LAUNCHER));

        // Removing a shortcut that the lookup cannot find sends no broadcast, so the count taken
        // here must not change.
        int sent = shadowOf(app).getBroadcastIntents().size();
        PrivacyActivity.removeShortcut("Sleep");
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());

        // A launcher that lists the title: no second install, and removal is sent.
        Robolectric.setupContentProvider(Launcher.class, "com.android.launcher3.settings");
        // Registered under the launcher settings authority, the provider now answers the lookup
        // and reports the title as present.
        assertTrue(PrivacyActivity.shortcutExists("Sleep"));
        // Creating a shortcut whose title already exists sends no install broadcast.
        PrivacyActivity.createShortcut("Sleep", R.mipmap.ic_launcher);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        PrivacyActivity.removeShortcut("Sleep");
        Intent uninstall = lastBroadcast();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        assertEquals("Sleep", uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    private Intent lastBroadcast() {
        // Returns the most recent broadcast; at least one must have been sent, or get(-1) throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** A launcher's favourites that list one shortcut, "Sleep". */
    public static class Launcher extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns a single "title" column, with a row only when the first selection argument
            // is "Sleep"; any other title therefore counts as absent.
            MatrixCursor cursor = new MatrixCursor(new String[]{"title"});
            if ("Sleep".equals(args[0])) {
                cursor.addRow(new Object[]{"Sleep"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing and report no rows changed; only query matters for the shortcut
         * lookup.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
