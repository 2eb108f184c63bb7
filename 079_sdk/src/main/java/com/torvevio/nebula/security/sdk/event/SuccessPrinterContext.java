/*
 * Wraps a HashMap shared by success printers: put overwrites an existing key, and remove returns
 * the prior value or null.
 */
package com.torvevio.nebula.security.sdk.event;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * NebulaSecurityAuthenticationSuccessPrinter.print方法的参数
 *
 */
public class SuccessPrinterContext {

    private Map<String, Object> printContent = Maps.newHashMap();

    public void put(String key, Object content) {
        printContent.put(key, content);
    }

    public Object remove(String key) {
        return printContent.remove(key);
    }

    /**
     * Returns the map's live view, so edits through it change the context.
     */
    public Set<Map.Entry<String, Object>> entrySet() {
        return printContent.entrySet();
    }
}
