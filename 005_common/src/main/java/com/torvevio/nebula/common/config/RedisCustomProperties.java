/*
 * Binds configuration under the redis prefix into a Spring component that holds the connection
 * target, credentials, mode and pool sizes. It has no logic of its own; consumers read the values
 * through the getters. Every setting has a default except address, password and masterName, which
 * stay null until configured.
 */
package com.torvevio.nebula.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Redis连接设定：address为host:port形式，model为single、cluster或sentinel
 */
@Component
@ConfigurationProperties(prefix = "redis")
public class RedisCustomProperties {

    /**
     * Array of host:port entries; single mode would use one entry, cluster or sentinel several.
     */
    private String[] address;

    /**
     * Null when no password is configured.
     */
    private String password;

    /**
     * Database index, default 0.
     */
    private int database = 0;

    /**
     * Mode as a free string, default single; nothing here rejects values other than single,
     * cluster or sentinel.
     */
    private String model = "single";

    private String masterName;

    /**
     * Default 3000, while connectionTimeout defaults to 10000; the unit is not fixed by this
     * class.
     */
    private int timeout = 3000;

    /**
     * Pool sizes default to 64 connections, at most 32 idle and at least 8 idle; keeping minimum
     * idle at or below maximum idle and pool size is left to the configuration.
     */
    private int connectionPoolSize = 64;

    private int connectionMaximumIdleSize = 32;

    private int connectionMinimumIdleSize = 8;

    private int connectionTimeout = 10000;

    public String[] getAddress() {
        return address;
    }

    public void setAddress(String[] address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getConnectionPoolSize() {
        return connectionPoolSize;
    }

    public void setConnectionPoolSize(int connectionPoolSize) {
        this.connectionPoolSize = connectionPoolSize;
    }

    public int getConnectionMaximumIdleSize() {
        return connectionMaximumIdleSize;
    }

    public void setConnectionMaximumIdleSize(int connectionMaximumIdleSize) {
        this.connectionMaximumIdleSize = connectionMaximumIdleSize;
    }

    public int getConnectionMinimumIdleSize() {
        return connectionMinimumIdleSize;
    }

    public void setConnectionMinimumIdleSize(int connectionMinimumIdleSize) {
        this.connectionMinimumIdleSize = connectionMinimumIdleSize;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
