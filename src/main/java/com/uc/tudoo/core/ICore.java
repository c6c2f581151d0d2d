/*
 * Marker interface for services that CoreManager registers, creates and caches.
 */
package com.uc.tudoo.core;

public interface ICore {
}
