/*
 * Shows GravityDialogFragment in BeginActivity's support fragment manager and checks how its
 * arguments shape the dialog window and when its dismiss and cancel listeners fire. The listeners
 * only bump the counters. After every show, dismiss or cancel, the main looper is idled so the
 * fragment transaction and dialog work have run before the checks.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.time.to.sleep.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GravityDialogFragmentTest {

    /**
     * BeginActivity serves only as a host with a support fragment manager; JUnit builds a new one,
     * with zeroed counters, for each test.
     */
    private final BeginActivity activity = Robolectric.buildActivity(BeginActivity.class).setup().get();
    private int dismissed;
    private int cancelled;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J13: the window follows the arguments; a silent dismiss skips the listener once, and the
     * fragment shows again after it. */
    @Test
    public void dialogFollowsItsArgumentsAndListeners() {
        GravityDialogFragment fragment = new GravityDialogFragment();
        Bundle args = new Bundle();
        // Gravity and width-match come in through the arguments bundle, under the class's own
        // keys.
        args.putInt(GravityDialogFragment.KEY_GRAVITY, Gravity.BOTTOM);
        args.putBoolean(GravityDialogFragment.KEY_WIDTH_MATCH, true);
        fragment.setArguments(args);
        fragment.setOnDismissListener(dialog -> dismissed++);
        fragment.showInTransaction(activity.getSupportFragmentManager());
        idle();

        assertTrue(fragment.isShowing());
        // Read from the live window: bottom gravity, full width and wrapped height all follow from
        // those two arguments.
        WindowManager.LayoutParams attributes = fragment.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, attributes.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attributes.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, attributes.height);
        // Bottom gravity maps to its own style, while top gets the general dialog style.
        assertEquals(R.style.fragment_dialog_bottom_style, fragment.getStyleForGravity(Gravity.BOTTOM));
        assertEquals(R.style.Dialog_Activity, fragment.getStyleForGravity(Gravity.TOP));

        fragment.dismissWithoutCallback();
        idle();
        assertFalse(fragment.isShowing());
        // The counter is still 0, so this dismiss skipped the listener.
        assertEquals(0, dismissed);

        // A silent dismiss removes the fragment, so it can be shown again.
        fragment.showInTransaction(activity.getSupportFragmentManager());
        idle();
        assertTrue(fragment.isShowing());
        fragment.dismiss();
        idle();
        // A normal dismiss of a showing dialog calls the listener once.
        assertEquals(1, dismissed);

        // The dialog is no longer showing, so dismiss tells the listener itself.
        fragment.dismiss();
        idle();
        assertEquals(2, dismissed);
    }

    @Test
    public void dismissOfAShowingDialogTellsTheListenerOnce() {
        GravityDialogFragment fragment = new GravityDialogFragment();
        fragment.setOnDismissListener(dialog -> dismissed++);
        fragment.showSafely(activity.getSupportFragmentManager());
        idle();
        assertTrue(fragment.isShowing());
        // Without arguments the window is centred.
        assertEquals(Gravity.CENTER, fragment.getDialog().getWindow().getAttributes().gravity);

        fragment.dismiss();
        idle();
        assertFalse(fragment.isShowing());
        assertEquals(1, dismissed);
    }

    @Test
    public void cancelOfAShowingDialogTellsTheCancelListenerOnce() {
        GravityDialogFragment fragment = new GravityDialogFragment();
        fragment.setOnCancelListener(dialog -> cancelled++);
        fragment.showSafely(activity.getSupportFragmentManager());
        idle();

        // Cancelling the Dialog itself reaches the fragment's cancel listener exactly once and
        // closes the dialog.
        fragment.getDialog().cancel();
        idle();
        assertFalse(fragment.isShowing());
        assertEquals(1, cancelled);
    }
}
