/*
 * Checked tracking failure; report logs any exception's stack trace at ERROR level with no source
 * class.
 */
package com.ixdenor.analytics.mobile.video;

import android.util.Log;

class TrackingException extends Exception {

    static void report(final Exception e) {
        Logger.log(Log.ERROR, MessageStrings.trackingFailedMessage(), null, Log.getStackTraceString(e));
    }
}
