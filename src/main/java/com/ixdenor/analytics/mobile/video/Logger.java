/*
 * Logs one line under a fixed tag: the message, then the source's simple class name in brackets
 * (left out for a null source), then the detail.
 */
package com.ixdenor.analytics.mobile.video;

import android.util.Log;

final class Logger {

    private static final String TAG = "PlaybackTracking";

    static void log(final int priority, final String message, final Object source, final String detail) {
        final String from = source == null ? "" : " [" + source.getClass().getSimpleName() + "]";
        Log.println(priority, TAG, message + from + " " + detail);
    }
}
