package com.uc.tudoo.entity.event;

/**
 * EventBus event: the home guide may show now.
 */
public class ShowGuideEvent {
}
