/*
 * Holds the state a video tracker keeps between polls: the tracked view, the player volume, a
 * stopped flag and a main-thread Handler. startTracking stores the view and clears the flag.
 * stopTracking sets the flag and drops everything posted on the handler, which ends any repeating
 * work scheduled there. Each event becomes a JSON object with its type name, position and volume,
 * and dispatchEvent logs that text at INFO level with the tracker's tag as the detail.
 */
package com.ixdenor.analytics.mobile.video;

import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_FIRST_QUARTILE;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_MID_POINT;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_THIRD_QUARTILE;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the tracking state that PlaybackTracker polls against and turns each event into the
 * JSON text that the tracker logs.
 */
abstract class BaseTracker {

    final String tag;
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread, one task at a
     * time.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final MoatAdEventType[] quartileEvents = {AD_EVT_FIRST_QUARTILE, AD_EVT_MID_POINT, AD_EVT_THIRD_QUARTILE};
    final Map<MoatAdEventType, Integer> sentQuartiles = new HashMap<>();
    private View view;
    /**
     * Starts at 1.0, so until setPlayerVolume is called the reported volume is just the device's
     * media volume fraction.
     */
    private Double playerVolume = 1.0;
    private boolean stopped;

    BaseTracker(final String tag) {
        this.tag = tag;
    }

    public void setPlayerVolume(final Double volume) {
        playerVolume = volume;
    }

    /**
     * The volume the viewer hears: the player volume scaled by the device's media volume, read
     * through the tracked view's context. Before tracking starts there is no view, so the player
     * volume alone.
     */
    double getVolume() {
        if (view == null) {
            return playerVolume;
        }
        final AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        // playerVolume is a Double, so the product is computed in double before the division and
        // nothing is truncated: 0.5 at stream volume 6 of 15 gives 0.5 * 6 / 15 = 0.2.
        return playerVolume * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    double getEventVolume() {
        return getVolume();
    }

    public boolean startTracking(final Map<String, String> pluginParams, final View view) {
        this.view = view;
        // Clearing the flag lets a tracker that was stopped be started again; the plugin
        // parameters are not read, and the result is always true.
        stopped = false;
        return true;
    }

    public void stopTracking() {
        stopped = true;
        // A null token removes every callback and message on this handler, so a task that reposts
        // itself here is not run again.
        handler.removeCallbacksAndMessages(null);
    }

    boolean isStopped() {
        return stopped;
    }

    boolean isNearEnd(final int position, final int duration) {
        // True within the last second: with a duration of 30000 ms, position 29000 already counts
        // as near the end.
        return position >= duration - 1000;
    }

    JSONObject buildEventJson(final MoatAdEvent event) {
        // An event built without a volume reports the volume the player has now.
        final double volume = Double.isNaN(event.volume) ? getEventVolume() : event.volume;
        try {
            // The type is written as the constant's name(), and the position is written exactly as
            // the event carries it.
            return new JSONObject()
                    .put("type", event.type.name())
                    .put("position", event.playPosition)
                    .put("volume", volume);
        } catch (JSONException e) {
            // Rethrown unchecked so that dispatchEvent and other callers need not declare
            // JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    void dispatchEvent(final MoatAdEvent event) {
        Logger.log(Log.INFO, buildEventJson(event).toString(), this, tag);
    }

    void logError(final String message, final Exception e) {
        Logger.log(Log.ERROR, message, this, Log.getStackTraceString(e));
    }
}
