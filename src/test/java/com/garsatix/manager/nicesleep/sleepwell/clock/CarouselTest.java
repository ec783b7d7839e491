/*
 * Checks two horizontal layouts, built by both() as inner-class instances, against the same
 * numbers: where five children are placed, how far a drag can scroll for different child counts,
 * and where a fling comes to rest. The qualifiers give density 3 at 360 dp wide, which is 1080 px.
 * Each view is attached to the activity's content, filled with 100 px children, then measured and
 * laid out at 1080 by 600. drag sends only move events, plus an optional lift, and reads
 * getScrollX before the looper is idled, so any fling steps posted on the lift run only at the
 * later idle call.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J25: MyApplication.CarouselView and GravityDialogFragment.WheelLayout on a 1080 px screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CarouselTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ViewGroup[] both(int children) {
        // Both are inner classes, so each needs an outer instance: the running application for
        // CarouselView and a new fragment for WheelLayout.
        ViewGroup[] views = {
                ((MyApplication) RuntimeEnvironment.getApplication()).new CarouselView(activity),
                new GravityDialogFragment().new WheelLayout(activity)};
        for (ViewGroup view : views) {
            // Attached, as in a screen, so that the fling's posted steps run.
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
            for (int i = 0; i < children; i++) {
                View child = new View(activity);
                child.setMinimumHeight(100);
                view.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100));
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 600);
        }
        return views;
    }

    private static int[] bounds(View child) {
        // Left, top and right only; the staircase is read from these three values.
        return new int[]{child.getLeft(), child.getTop(), child.getRight()};
    }

    /** Drags from x to x + distance in 10 px moves, 2 ms apart, then lifts: returns the scroll. */
    private static int drag(ViewGroup view, int x, int distance, boolean lift) {
        // distance must be a multiple of 10, because the loop ends only when moved equals distance
        // + step.
        int step = distance > 0 ? 10 : -10;
        long time = 0;
        // For distance 150 this sends moves at x, x + 10, up to x + 150: 16 events from 0 to 30
        // ms, a speed of 5 px per ms, and time is 32 when the lift is sent.
        for (int moved = 0; moved != distance + step; moved += step, time += 2) {
            view.onTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, x + moved, 300, 0));
        }
        if (lift) {
            view.onTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_UP, x + distance, 300, 0));
        }
        // Read before any idle, so a fling started by the lift has not moved the view yet.
        return view.getScrollX();
    }

    @Test
    public void childrenFormAStaircaseAroundTheCentre() {
        for (ViewGroup view : both(5)) {
            // Children sit 360 px apart, a third of 1080, and each is 350 px wide. The middle
            // child's top is 0 and each step away from it adds 50, so children 0 and 4 lie just
            // past either edge.
            assertArrayEquals(new int[]{-360, 100, -10}, bounds(view.getChildAt(0)));
            assertArrayEquals(new int[]{0, 50, 350}, bounds(view.getChildAt(1)));
            assertArrayEquals(new int[]{360, 0, 710}, bounds(view.getChildAt(2)));
            assertArrayEquals(new int[]{720, 50, 1070}, bounds(view.getChildAt(3)));
            assertArrayEquals(new int[]{1080, 100, 1440}, bounds(view.getChildAt(4)));
        }
    }

    @Test
    public void emptyLayoutLaysOutNothing() {
        // both() measures and lays out each view, here with no children.
        for (ViewGroup view : both(0)) {
            // Even under an exact 1080 px spec the measured width is 0, so the view sets its own
            // size from its children.
            assertEquals(0, view.getMeasuredWidth());
        }
    }

    @Test
    public void dragStopsAtTheLimits() {
        // An even surplus of children over the three shown: half of it either way.
        for (ViewGroup view : both(5)) {
            // Content follows the finger, so a rightward drag gives a negative scroll. With five
            // children the range is 2 × 360 = 720 px, from -360 to 360, and both the 900 px and
            // the 1800 px drags reach its ends.
            assertEquals(-360, drag(view, 100, 900, false));
            assertEquals(360, drag(view, 1000, -1800, false));
        }
        // An odd surplus: the window is shifted by half an item.
        for (ViewGroup view : both(6)) {
            // Six children give a 3 × 360 = 1080 px range, running from -720 to 360.
            assertEquals(-720, drag(view, 100, 900, false));
            assertEquals(360, drag(view, 1000, -1800, false));
        }
        // Three children fit: touches are taken without scrolling.
        for (ViewGroup view : both(3)) {
            // No surplus gives a zero range, so a 300 px drag leaves the scroll at 0.
            assertEquals(0, drag(view, 100, 300, false));
        }
    }

    @Test
    public void flingCarriesOnInItsDirection() {
        for (ViewGroup view : both(7)) {
            // A 150 px drag at 5 px per ms, then a lift, leaves the view at -150. Idling runs the
            // fling, which stops at -720: with seven children the surplus is 4, and half of 4 ×
            // 360 is 720.
            int dragged = drag(view, 100, 150, true);
            assertEquals(-150, dragged);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(-720, view.getScrollX());
        }
        for (ViewGroup view : both(7)) {
            // The leftward fling mirrors it, from 150 to the opposite limit of 720.
            assertEquals(150, drag(view, 900, -150, true));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(720, view.getScrollX());
        }
    }
}
