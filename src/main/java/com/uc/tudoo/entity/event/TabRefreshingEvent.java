package com.uc.tudoo.entity.event;

/**
 * EventBus event: a home tab started refreshing; the home tab button animates.
 */
public class TabRefreshingEvent {
}
