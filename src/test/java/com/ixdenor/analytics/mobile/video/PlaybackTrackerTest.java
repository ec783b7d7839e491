/*
 * Robolectric tests that run PlaybackTracker through PlayerTracker, whose position, play state and
 * failure are plain fields the test changes between advances of the main looper. What the tracker
 * dispatched is read back from its INFO log lines under the PlaybackTracking tag, parsed as JSON,
 * and compared by event type in order. Every tracker a test creates adds to that same list.
 */
package com.ixdenor.analytics.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J27: PlaybackTracker driven by a caller's own subclass over a player it controls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTrackerTest {

    /** The caller's adapter over its player; the test moves the player between polls. */
    static class PlayerTracker extends PlaybackTracker {
        int position;
        int duration = 10000;
        boolean playing = true;
        /**
         * Makes getPosition throw, standing for a player that failed between polls.
         */
        boolean broken;

        PlayerTracker() {
            super("PlayerTracker");
        }

        @Override
        Integer getPosition() {
            if (broken) {
                throw new IllegalStateException("player released");
            }
            return position;
        }

        @Override
        boolean isPlaying() {
            return playing;
        }

        @Override
        Integer getDuration() {
            return duration;
        }

        @Override
        boolean isReady() {
            return true;
        }
    }

    private final PlayerTracker tracker = new PlayerTracker();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /** Sets the device's media volume, in hundredths of its maximum. */
    private void setMediaVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static void poll() {
        // Advances the main looper's clock 200 ms and runs what falls due; each call stands for
        // one tracker poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The events the tracker logged, as JSON. */
    private static List<JSONObject> dispatched() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlaybackTracking")) {
            if (item.type == Log.INFO) {
                // Keeps the text up to the last closing brace, so anything logged after the JSON
                // object is dropped before parsing.
                events.add(new JSONObject(item.msg.substring(0, item.msg.lastIndexOf('}') + 1)));
            }
        }
        return events;
    }

    private static List<String> events() throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject event : dispatched()) {
            types.add(event.getString("type").replace("AD_EVT_", ""));
        }
        return types;
    }

    @Test
    public void pollsDispatchTheEventSequence() throws Exception {
        // Fixes the maximum at 100, so 97 reads as 0.97 and 50 as 0.5 in the volume the tracker
        // reports.
        shadowOf(audioManager).setStreamMaxVolume(100);
        setMediaVolume(100);
        assertTrue(tracker.startTracking(Collections.emptyMap(), new View(context)));
        poll();                                  // position 0: playback has not begun
        tracker.position = 1000;
        poll();                                  // START
        // 2600 passes 2500, a quarter of the 10000 duration; 5100 and 7600 below pass the half and
        // three quarters.
        tracker.position = 2600;
        poll();                                  // first quartile
        poll();                                  // the same quartile is sent once
        tracker.playing = false;
        poll();                                  // PAUSED
        tracker.playing = true;
        poll();                                  // PLAYING on resume
        tracker.position = 5100;
        poll();                                  // mid point
        setMediaVolume(97);
        poll();                                  // a change of 0.03: nothing
        setMediaVolume(50);
        poll();                                  // VOLUME_CHANGE
        // The heard volume is the media volume times the player's: 0.5 × 0.5 = 0.25, against the
        // 0.5 reported before.
        tracker.setPlayerVolume(0.5);
        poll();                                  // an explicit set to 0.25 heard: nothing
        tracker.position = 7600;
        setMediaVolume(40);
        poll();                                  // third quartile; it hides the volume change
        assertEquals(List.of("START", "FIRST_QUARTILE", "PAUSED", "PLAYING", "MID_POINT", "VOLUME_CHANGE",
                "THIRD_QUARTILE"), events());
        // The seventh event is THIRD_QUARTILE, carrying position 7600 and the heard volume 0.4 ×
        // 0.5 = 0.2.
        JSONObject last = dispatched().get(6);
        assertEquals(7600, last.getInt("position"));
        assertEquals(0.2, last.getDouble("volume"), 1e-9);
    }

    @Test
    public void stopReportsCompleteOnlyNearTheEnd() throws Exception {
        tracker.startTracking(Collections.emptyMap(), null);
        // One poll from 0 to 9200 sends START only, with no quartiles; stopping at 9200 of 10000
        // then gives COMPLETE.
        tracker.position = 9200;
        poll();
        tracker.stopTracking();
        PlayerTracker early = new PlayerTracker();
        early.startTracking(Collections.emptyMap(), null);
        // 4000 is far from the end, so this stop gives STOPPED.
        early.position = 4000;
        poll();
        early.stopTracking();
        PlayerTracker unpolled = new PlayerTracker();
        unpolled.startTracking(Collections.emptyMap(), null);
        // Stopped before any poll sees 9900: no START, and the stop gives STOPPED, not COMPLETE.
        unpolled.position = 9900;
        unpolled.stopTracking();
        poll();
        assertEquals(List.of("START", "COMPLETE", "START", "STOPPED", "STOPPED"), events());
    }

    @Test
    public void pollingStopsAfterSixFailuresInARow() throws Exception {
        tracker.startTracking(Collections.emptyMap(), null);
        // Each poll now meets getPosition throwing; five such polls in a row leave polling
        // running.
        tracker.broken = true;
        for (int i = 0; i < 5; i++) {
            poll();
        }
        tracker.broken = false;
        tracker.position = 1000;
        poll();                                  // five failures are forgiven: START
        tracker.broken = true;
        // A sixth failure in a row after the successful poll ends polling for this tracker.
        for (int i = 0; i < 6; i++) {
            poll();
        }
        tracker.broken = false;
        tracker.playing = false;
        poll();                                  // no longer polled: no PAUSED
        assertEquals(List.of("START"), events());
    }
}
