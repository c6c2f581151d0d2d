package com.uc.tudoo.entity.event;

/**
 * EventBus event: the main tab changed, so the home feed lets go of its inline player.
 */
public class VideoRemoveEvent {
}
