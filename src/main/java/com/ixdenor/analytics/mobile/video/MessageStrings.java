/*
 * Fixed message texts for tracking logs; TrackingException.report uses trackingFailedMessage as
 * its log message.
 */
package com.ixdenor.analytics.mobile.video;

final class MessageStrings {

    static String startTrackingFailed() {
        return "Could not start tracking";
    }

    static String errorContext() {
        return "the tracker stays off";
    }

    static String trackingFailedMessage() {
        return "Tracking failed";
    }
}
