/*
 * Marker type that NotifyManager.sendEvent accepts as the event class grouping registered clients.
 */
package com.uc.tudoo.core;

public interface INotifyClient {
}
