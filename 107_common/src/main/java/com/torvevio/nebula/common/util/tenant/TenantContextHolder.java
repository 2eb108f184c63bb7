/*
 * Keeps tenant context per thread as a string-keyed map in a ThreadLocal, created on first access
 * and kept until clean is called. The typed accessors wrap fixed keys and cast on read, so any
 * value stored under one of those keys through the generic set must have the matching type.
 */
package com.torvevio.nebula.common.util.tenant;

import com.google.common.collect.Maps;
import com.torvevio.nebula.common.vo.AbstractTenantInfo;

import java.util.Map;

public class TenantContextHolder {
    private static final ThreadLocal<Map<String, Object>> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Lazily binds an empty map, so reads never meet a null map and a missing key returns null.
     */
    private static Map<String, Object> get() {
        Map<String, Object> holder = THREAD_LOCAL.get();
        if (holder == null) {
            holder = Maps.newHashMap();
            THREAD_LOCAL.set(holder);
        }
        return holder;
    }

    /**
     * Without this, values stay on a reused thread and are seen by its next task.
     */
    public static void clean() {
        THREAD_LOCAL.remove();
    }

    public static void set(String key, Object value) {
        Map<String, Object> holder = get();
        holder.put(key, value);
        THREAD_LOCAL.set(holder);
    }

    public static Object get(String key) {
        return TenantContextHolder.get().get(key);
    }

    /**
     * Binds the given map itself, so later set calls write into it, and null makes the next access
     * start with an empty map.
     */
    public static void setAll(Map<String, Object> map) {
        THREAD_LOCAL.set(map);
    }

    public static String getApp() {
        return (String) TenantContextHolder.get().get("app");
    }

    public static void setApp(String app) {
        TenantContextHolder.set("app", app);
    }

    public static String getTenant() {
        return (String) TenantContextHolder.get().get("tenant");
    }

    public static void setTenant(String tenant) {
        TenantContextHolder.set("tenant", tenant);
    }

    public static String getDomain() {
        return (String) TenantContextHolder.get().get("domain");
    }

    public static void setDomain(String domain) {
        TenantContextHolder.set("domain", domain);
    }

    public static Integer getAppType() {
        return (Integer) TenantContextHolder.get().get("appType");
    }

    public static void setAppType(Integer appType) {
        TenantContextHolder.set("appType", appType);
    }

    public static AbstractTenantInfo getTenantInfo() {
        return (AbstractTenantInfo) TenantContextHolder.get("_tenantInfo");
    }

    /**
     * Also mirrors the tenant code under "tenant", and a null info sets that key to null.
     */
    public static void setTenantInfo(AbstractTenantInfo tenantInfo) {
        TenantContextHolder.set("_tenantInfo", tenantInfo);
        TenantContextHolder.setTenant(tenantInfo == null ? null : tenantInfo.getTenantCode());
    }
}
