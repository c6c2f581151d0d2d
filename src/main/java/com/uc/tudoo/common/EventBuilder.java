/*
 * Fluent builder that collects an event name and string parameters and sends them through
 * Analytics.logMap.
 */
package com.uc.tudoo.common;

import android.text.TextUtils;

import java.util.HashMap;

public class EventBuilder {

    private String eventName;
    private HashMap<String, String> params;

    public static EventBuilder create() {
        return new EventBuilder();
    }

    private EventBuilder() {
        this.params = new HashMap<String, String>();
    }

    public EventBuilder setName(String name) {
        eventName = name;
        return this;
    }

    /**
     * A repeated key replaces the earlier value; null values are logged as "null".
     */
    public EventBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void send() {
        // Without a name or parameters nothing is sent and the builder keeps its state. recordMap
        // copies the entries before returning, so the reset after a send leaves the sent event
        // intact and the builder reusable.
        if (TextUtils.isEmpty(eventName) || params.isEmpty()) {
            return;
        }
        Analytics.getInstance().logMap(eventName, params);
        eventName = null;
        params.clear();
    }

}
