/*
 * Supplies the current playback position, which PlaybackHandler uses to add up time played and to
 * classify buffering.
 */
package com.uc.tudoo.mediaplayer.activity.a;

public interface TimeSource {
    public long getCurrentTime();
}
