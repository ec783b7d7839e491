/*
 * Keeps a self-rescheduling chain alive only while trackProgress returns true, each time reposting
 * itself on the tracker's handler. A false result, or a TrackingException (which gets logged),
 * ends the chain.
 */
package com.ixdenor.analytics.mobile.video;

/**
 * Polls the tracker's progress every 200 ms for as long as trackProgress asks for more.
 */
final class ProgressTask implements Runnable {

    private final PlaybackTracker tracker;

    ProgressTask(final PlaybackTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            if (tracker.trackProgress()) {
                tracker.handler.postDelayed(this, 200);
            }
        } catch (TrackingException e) {
            TrackingException.report(e);
        }
    }
}
