package com.uc.tudoo.util.log;

/**
 * How much Logger prints: FULL prints every message, NONE prints nothing.
 */
public enum LogLevel {
    FULL,
    NONE
}
