package com.uc.tudoo.entity.event;

/**
 * EventBus event: a video played to its end.
 */
public class VideoCompletionEvent {
}
