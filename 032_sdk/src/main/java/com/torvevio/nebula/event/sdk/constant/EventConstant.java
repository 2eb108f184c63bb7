/*
 * String constants shared by the event SDK: a group, a server path, a marker.
 */
package com.torvevio.nebula.event.sdk.constant;

public class EventConstant {
    public static final String EVENT_GROUP = "default";
    public static final String EVENT_SERVER_URL = "/v1/event/server";
    public static final String NON_WEB_REQUEST = "NON_WEB_REQUEST";
}
