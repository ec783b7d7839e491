/*
 * Polls a video player for position, playing status, duration and volume, and turns changes
 * between polls into ad events dispatched through the base tracker. startTracking posts a
 * ProgressTask built with this tracker to the handler after a 200 ms delay, and trackProgress is
 * the polling step, returning false when tracking should end. trackProgress and buildEventJson
 * share the state fields: polls record the last and maximum position, the duration and the player
 * state, and buildEventJson uses them to fill in missing positions and to decide whether a
 * complete event really reached the end. Subclasses supply getPosition, getDuration, isPlaying and
 * isReady.
 */
package com.ixdenor.analytics.mobile.video;

import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_COMPLETE;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_PAUSED;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_PLAYING;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_START;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_STOPPED;
import static com.ixdenor.analytics.mobile.video.MoatAdEventType.AD_EVT_VOLUME_CHANGE;

import android.util.Log;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

abstract class PlaybackTracker extends BaseTracker {

    static final class PlaybackState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_PLAYING = 3;
        public static final int STATE_PAUSED = 2;
        public static final int STATE_STOPPED = 4;
        public static final int STATE_COMPLETED = 5;

        protected PlaybackState() {
        }
    }

    /**
     * Integer.MIN_VALUE means no position has been read yet; afterwards the value only grows.
     */
    private int maxPosition = Integer.MIN_VALUE;
    /**
     * Taken once from the first poll that gets past the zero-position check; if it stays at
     * MIN_VALUE, buildEventJson treats the duration as unknown.
     */
    private int duration = Integer.MIN_VALUE;
    private int lastPosition = Integer.MIN_VALUE;
    /**
     * Counts consecutive polls that threw; a successful poll resets it to zero.
     */
    private int errorCount = 0;
    private int playerState = PlaybackState.STATE_IDLE;
    /**
     * NaN until a volume is known, so no volume-change event can fire on the first poll.
     */
    private double lastVolume = Double.NaN;

    PlaybackTracker(final String tag) {
        super(tag);
    }

    @Override
    public void setPlayerVolume(final Double volume) {
        super.setPlayerVolume(volume);
        lastVolume = getVolume();
    }

    /**
     * Sends a completion event and stops tracking the video player
     */
    @Override
    public void stopTracking() {
        // The complete event goes out before the base tracker stops, and buildEventJson may
        // rewrite it as a stopped event; any exception is reported instead of thrown.
        try {
            dispatchEvent(new MoatAdEvent(AD_EVT_COMPLETE));
            super.stopTracking();
        } catch (Exception e) {
            TrackingException.report(e);
        }
    }

    abstract Integer getPosition();

    abstract boolean isPlaying();

    abstract Integer getDuration();

    /**
     * Polls the player and dispatches start, pause, play, quartile and volume events
     *
     * @return false if tracking should stop
     */
    final boolean trackProgress()
            throws TrackingException {
        if (!isReady() || isStopped()) {
            return false;
        }
        try {
            final int position = getPosition();
            // A negative position only ends tracking after a non-negative one was seen, because
            // lastPosition starts at MIN_VALUE, so early negative readings keep polling.
            if (lastPosition >= 0 && position < 0) {
                // getPosition() is likely failing and is not giving us useful values
                return false;
            } else {
                // getPosition checked out okay!
                lastPosition = position;
            }
            // Position zero is treated as not started yet: no event is sent and lastVolume is left
            // unchanged.
            if (position == 0) {
                return true;
            }
            final int duration = getDuration();
            final boolean isPlaying = isPlaying();
            // Report quartiles. Assume quartiles are roughly equal time increments through the total video duration
            final double quartileDuration = duration / 4.0;
            // Get the current volume
            final double currentVolume = getVolume();
            // Update the 'max position' if applicable
            if (position > maxPosition) {
                maxPosition = position;
            }
            // Update the 'duration' if applicable
            if (this.duration == Integer.MIN_VALUE) {
                this.duration = duration;
            }
            MoatAdEventType adEventType = null;
            if (isPlaying) {
                if (playerState == PlaybackState.STATE_IDLE) {
                    // Start event
                    adEventType = AD_EVT_START;
                    playerState = PlaybackState.STATE_PLAYING;
                } else if (playerState == PlaybackState.STATE_PAUSED) {
                    adEventType = AD_EVT_PLAYING;
                    playerState = PlaybackState.STATE_PLAYING;
                } else {
                    // Check for percentage events
                    final int quartile = (int) Math.floor(position / quartileDuration) - 1;
                    if (quartile >= 0 && quartile < 3) {
                        adEventType = quartileEvents[quartile];
                        // Each quartile event is sent at most once, because sentQuartiles records
                        // it.
                        if (!sentQuartiles.containsKey(adEventType)) {
                            sentQuartiles.put(adEventType, 1);
                        } else {
                            adEventType = null;
                        }
                    }
                }
            } else if (playerState != PlaybackState.STATE_PAUSED) {
                adEventType = AD_EVT_PAUSED;
                playerState = PlaybackState.STATE_PAUSED;
            }

            boolean shouldSendEvent = adEventType != null;
            // A volume change is only reported on a poll with no other event, for a change above
            // 0.05, e.g. 0.50 to 0.56.
            if (!shouldSendEvent
                    && !Double.isNaN(lastVolume)
                    && Math.abs(lastVolume - currentVolume) > 0.05) {
                adEventType = AD_EVT_VOLUME_CHANGE;
                shouldSendEvent = true;
            }
            if (shouldSendEvent) {
                dispatchEvent(new MoatAdEvent(adEventType, position, getEventVolume()));
            }
            // Updated even when another event was sent, so a volume change that happens during a
            // state event is never reported afterwards.
            lastVolume = currentVolume;
            errorCount = 0;
        } catch (Exception e) {
            // Postfix increment: the first five consecutive failures keep polling, and the sixth
            // returns false.
            if (errorCount++ >= 5) {
                return false;
            }
        }
        return true;
    }

    @Override
    final JSONObject buildEventJson(final MoatAdEvent event) {
        // Check whether we should send a user-set position.
        // If not, try to get the current player position
        // If both fail, add it ourselves.
        if (!event.playPosition.equals(MoatAdEvent.UNSET_POSITION)) {
            // leave it alone
        } else {
            Integer pos = null;
            try {
                pos = getPosition();
            } catch (Exception e) {
                // If the player throws, the last polled position is used, which may still be
                // MIN_VALUE.
                pos = lastPosition;
            }
            event.playPosition = pos;
        }
        // A zero position on a complete event after real progress is treated as a player reset and
        // replaced, as are negative positions.
        if (event.playPosition < 0 ||
                (event.playPosition == 0 && event.type == AD_EVT_COMPLETE && lastPosition > 0)) {
            // bad getPosition value!
            event.playPosition = lastPosition;
        }
        // Complete is downgraded to stopped when the position or duration was never known or
        // isNearEnd rejects the position.
        if (event.type == AD_EVT_COMPLETE) {
            if (event.playPosition == Integer.MIN_VALUE ||  // getPosition was known to be broken
                    duration == Integer.MIN_VALUE || // getDuration was known to be broken
                    !isNearEnd(event.playPosition, duration)) { // we didn't get the end in time
                playerState = PlaybackState.STATE_STOPPED;
                event.type = AD_EVT_STOPPED;
            } else {
                playerState = PlaybackState.STATE_COMPLETED;
            }
        }
        return super.buildEventJson(event);
    }

    abstract boolean isReady();

    /**
     * Starts tracking and schedules the progress polling task
     */
    @Override
    final public boolean startTracking(final Map<String, String> pluginParams, final View view) {
        boolean ret = false;
        try {
            ret = super.startTracking(pluginParams, view);
            if (ret) {
                final ProgressTask progressTask = new ProgressTask(this);
                // The first poll runs 200 ms after the base tracker starts.
                handler.postDelayed(progressTask, 200);
            }
        } catch (Exception e) {
            // A failure is logged and reported as false instead of being thrown.
            Logger.log(Log.DEBUG, MessageStrings.startTrackingFailed(), this, MessageStrings.errorContext());
            logError(MessageStrings.trackingFailedMessage(), e);
            ret = false;
        }
        return ret;
    }

}
