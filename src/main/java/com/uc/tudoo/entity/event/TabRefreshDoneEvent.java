package com.uc.tudoo.entity.event;

/**
 * EventBus event: a home tab finished refreshing; the home tab button stops.
 */
public class TabRefreshDoneEvent {
}
