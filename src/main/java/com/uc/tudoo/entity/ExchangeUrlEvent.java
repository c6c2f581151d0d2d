package com.uc.tudoo.entity;

/**
 * EventBus event posted after a video's play url was renewed, so lists holding the same article
 * (aid) in channel channelId can update their copy.
 */
public class ExchangeUrlEvent {
    public long channelId;
    public String aid;
    public String url;
    public long overtime;
}
