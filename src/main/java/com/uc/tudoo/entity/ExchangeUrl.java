package com.uc.tudoo.entity;

/**
 * A renewed play url for a stored video and the time (seconds) it was issued.
 */
public class ExchangeUrl {
    public String url;
    public long overtime;
}
