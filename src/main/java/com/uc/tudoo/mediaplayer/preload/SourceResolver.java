/*
 * Receives a parse outcome for a video id: a resolved playback URI or an error code.
 */
package com.uc.tudoo.mediaplayer.preload;

import com.uc.tudoo.mediaplayer.core.SourceParser;

public interface SourceResolver {
    void onResolved(String videoId, String videoUri);
    void onError(String videoId, SourceParser.ParseResult errorId);
}
