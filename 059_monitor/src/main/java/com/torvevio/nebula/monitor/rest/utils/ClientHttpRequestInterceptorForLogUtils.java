/*
 * Passes a description of an outgoing call from the code that makes it to the code that reads it
 * later on the same thread, using a ThreadLocal. The description holds the target and source
 * system names and descriptions and an interface description. setToUrlInterfaceDto must run on the
 * same thread before getToUrlInterfaceDto. The getter clears the slot, so each value is read at
 * most once, and a read with no earlier set returns null.
 */
package com.torvevio.nebula.monitor.rest.utils;

import com.torvevio.nebula.monitor.sdk.model.ToUrlInterfaceDto;

public class ClientHttpRequestInterceptorForLogUtils {

    private static ThreadLocal<ToUrlInterfaceDto> THREAD_LOCAL = new ThreadLocal<>();

    public static void setToUrlInterfaceDto(String targetSysName,
                                            String targetSysDesc,
                                            String interfaceDesc,
                                            String sourceSysName,
                                            String sourceSysDesc) {
        final ToUrlInterfaceDto toUrlInterfaceDto = new ToUrlInterfaceDto();
        toUrlInterfaceDto.setTargetSysName(targetSysName);
        toUrlInterfaceDto.setTargetSysDesc(targetSysDesc);
        toUrlInterfaceDto.setInterfaceDesc(interfaceDesc);
        toUrlInterfaceDto.setSourceSysName(sourceSysName);
        toUrlInterfaceDto.setSourceSysDesc(sourceSysDesc);
        THREAD_LOCAL.set(toUrlInterfaceDto);
    }

    public static ToUrlInterfaceDto getToUrlInterfaceDto() {
        try {
            final ToUrlInterfaceDto toUrlInterfaceDto = THREAD_LOCAL.get();
            return toUrlInterfaceDto;
        } finally {
            // Removing in finally clears the slot even though the value is being returned. This
            // keeps a pooled thread from carrying it into an unrelated later request.
            THREAD_LOCAL.remove();
        }
    }
}
