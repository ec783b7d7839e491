/*
 * Mutable event record that buildEventJson turns into JSON. The one-argument constructor leaves
 * the position at UNSET_POSITION and the volume at NaN, and a NaN volume is replaced by the
 * tracker's current volume when the JSON is built.
 */
package com.ixdenor.analytics.mobile.video;

final class MoatAdEvent {

    /**
     * Marks a position that the caller did not give; buildEventJson fills it in.
     */
    static final Integer UNSET_POSITION = Integer.MIN_VALUE;

    MoatAdEventType type;
    Integer playPosition;
    Double volume;

    MoatAdEvent(final MoatAdEventType type) {
        this(type, UNSET_POSITION, Double.NaN);
    }

    MoatAdEvent(final MoatAdEventType type, final Integer playPosition, final Double volume) {
        this.type = type;
        this.playPosition = playPosition;
        this.volume = volume;
    }
}
