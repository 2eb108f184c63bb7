/*
 * Event payload type; its defaults return empty names unless overridden.
 */
package com.torvevio.nebula.event.sdk.service;

public interface NebulaEventDto {

    default String getSubClassName() {
        return "";
    }

    default String getAppName() {
        return "";
    }
}
