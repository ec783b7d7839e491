/*
 * Checks MainActivity's nested permission helpers against Robolectric's grant state, its recorded
 * permission requests and its overlay setting. The check methods read the application's grant
 * state without an activity, so granting or denying on the shadow application changes their answer
 * at once. Requests need a built activity because the shadow records them per activity. The result
 * parsers are pure functions of the name and result arrays a permission callback receives. The
 * device probes are expected to succeed in the test environment.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSettings;

/** J14: MainActivity's permission helpers inside the running app. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelpersTest {

    /**
     * The application whose shadow holds the granted and denied permissions that the checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checksFollowTheGrantedState() {
        // Nothing is granted at the start of a test, so all three checks return false.
        assertFalse(MainActivity.StoragePermission.hasStoragePermission());
        assertFalse(MainActivity.RecordAudioPermission.hasRecordAudioPermission());
        assertFalse(MainActivity.CameraPermission.hasCameraPermission());

        // Granting read storage, audio and camera turns every check true.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA);
        assertTrue(MainActivity.StoragePermission.hasStoragePermission());
        assertTrue(MainActivity.RecordAudioPermission.hasRecordAudioPermission());
        assertTrue(MainActivity.CameraPermission.hasCameraPermission());

        // Storage still counts as granted after READ is denied while WRITE is granted, so either
        // one of the two is enough.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(MainActivity.StoragePermission.hasStoragePermission());
    }

    @Test
    public void requestsReachTheActivity() {
        // setup() runs the activity through to resumed, so the shadow can record its requests.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request code is passed through unchanged, and storage asks for WRITE before READ, in
        // that order.
        MainActivity.StoragePermission.requestStoragePermission(activity, 7);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Audio asks for RECORD_AUDIO alone.
        MainActivity.RecordAudioPermission.requestRecordAudioPermission(activity, 8);
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The camera request is checked for its code 9 only.
        MainActivity.CameraPermission.requestCameraPermission(activity, 9);
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Overlay permission is not requested at runtime; the helper opens the system overlay
        // settings screen with this app's package URI.
        MainActivity.OverlayPermission.requestOverlayPermission(activity);
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.time.to.sleep.tool", overlay.getDataString());
        // canDrawOverlays follows the settings flag, which stays false until the shadow turns it
        // on.
        assertFalse(MainActivity.OverlayPermission.canDrawOverlays(activity));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(MainActivity.OverlayPermission.canDrawOverlays(activity));
    }

    @Test
    public void resultParsersTakeTheFirstMatchingEntry() {
        // CAMERA appears twice, denied first and granted last. Each parser uses the first entry
        // that names its permission, so camera reads as denied. Storage is granted by READ at
        // index 1 even though WRITE at index 2 is denied.
        String[] asked = {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA};
        int[] results = {PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED};
        assertTrue(MainActivity.StoragePermission.isStoragePermissionGranted(asked, results));
        assertTrue(MainActivity.RecordAudioPermission.isRecordAudioPermissionGranted(asked, results));
        assertFalse(MainActivity.CameraPermission.isCameraPermissionGranted(asked, results));

        // Empty arrays, or arrays that never name the permission, give false rather than an error.
        String[] none = {};
        assertFalse(MainActivity.StoragePermission.isStoragePermissionGranted(none, new int[0]));
        assertFalse(MainActivity.RecordAudioPermission.isRecordAudioPermissionGranted(new String[]{CAMERA}, new int[]{PERMISSION_GRANTED}));
        assertFalse(MainActivity.CameraPermission.isCameraPermissionGranted(none, new int[0]));
    }

    @Test
    public void probesUseTheDevice() {
        // Both device probes report success in the test environment.
        assertTrue(MainActivity.RecordAudioPermission.canRecordAudio());
        assertTrue(MainActivity.CameraPermission.canUseCamera());
    }
}
