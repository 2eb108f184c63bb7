package com.torvevio.nebula.event.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder; both fields are null until set, and setEventResponses keeps the caller's
 * list, not a copy.
 */
public class EventResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 7108717733818884076L;

    private String subClassName;

    private List<String> eventResponses;

    public String getSubClassName() {
        return this.subClassName;
    }

    public List<String> getEventResponses() {
        return this.eventResponses;
    }

    public void setSubClassName(final String subClassName) {
        this.subClassName = subClassName;
    }

    public void setEventResponses(final List<String> eventResponses) {
        this.eventResponses = eventResponses;
    }
}
