/*
 * Exercises the launcher screen under Robolectric: the Application object from the manifest, the
 * launcher intent, the start button and the ad slots, the hand-off to MainActivity, and the exit
 * dialog on back press. The dialog steps go through pressBack, which idles the main looper after
 * each press so the fragment transaction has committed before the fragment is looked up by its
 * tag.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.time.to.sleep.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeginScreenTest {

    /** J1: the host creates the manifest's Application and opens the launcher screen. */
    @Test
    public void appStartsOnTheBeginScreenWithItsAds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // getInstance must return the very Application object the host created, not a second one.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertNotNull(MyApplication.getAppContext());

        Intent launch = MyApplication.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(MyApplication.getAppContext().getPackageName());
        // The manifest's launcher entry must resolve to BeginActivity, which is then built with
        // that same intent.
        assertEquals(BeginActivity.class.getName(), launch.getComponent().getClassName());
        BeginActivity activity = Robolectric.buildActivity(BeginActivity.class, launch).setup().get();

        assertEquals("Start", ((TextView) activity.findViewById(R.id.start)).getText().toString());
        ViewGroup nativeSlot = activity.findViewById(R.id.Native);
        ViewGroup bannerSlot = activity.findViewById(R.id.bottomBanner);
        // After setup, each ad slot's first child is a TextView reading Ad, which shows that both
        // loaders filled their containers.
        assertEquals("Ad", ((TextView) nativeSlot.getChildAt(0)).getText().toString());
        assertEquals("Ad", ((TextView) bannerSlot.getChildAt(0)).getText().toString());
    }

    /** J2: start opens the main screen. */
    @Test
    public void startOpensTheMainScreen() {
        BeginActivity activity = Robolectric.buildActivity(BeginActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Opening the main screen leaves this screen open rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    /** J2: back shows one exit dialog; its cancel closes it, its back leaves the screen alive. */
    @Test
    public void backShowsOneExitDialog() {
        BeginActivity activity = Robolectric.buildActivity(BeginActivity.class).setup().get();
        BackDialogFragment dialog = pressBack(activity);
        assertTrue(dialog.isShowing());
        // The dialog's native-ad container already has a child once the dialog shows.
        assertNotNull(((ViewGroup) dialog.getView().findViewById(R.id.rel_native)).getChildAt(0));

        // A back press while the dialog is up must reuse it: the same instance comes back, and
        // only one fragment is registered.
        assertSame(dialog, pressBack(activity));
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        dialog.getView().findViewById(R.id.txt_cancel).performClick();
        // Idled so that any work the click posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        BackDialogFragment second = pressBack(activity);
        // After a dismiss, the tag lookup yields a new instance, so the earlier fragment was
        // removed rather than just hidden.
        assertTrue(second != dialog && second.isShowing());
        second.getView().findViewById(R.id.txt_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertFalse(activity.isFinishing());
    }

    private static BackDialogFragment pressBack(BeginActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing is registered under the tag, and the cast passes that null
        // through.
        return (BackDialogFragment) activity.getFragmentManager().findFragmentByTag("BackDialogFragment");
    }
}
