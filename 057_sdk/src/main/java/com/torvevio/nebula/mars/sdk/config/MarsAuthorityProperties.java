/*
 * Holds the "mars"-prefixed settings as a Spring bean. Fields are filled by @Value at injection
 * and again through the setters by configuration-properties binding. Only ignoreTableNames has a
 * non-null default.
 */
package com.torvevio.nebula.mars.sdk.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "mars")
public class MarsAuthorityProperties {
    /**
     * The SpEL #{null} default leaves this array null when mars.mergers is not set, so callers
     * must handle null.
     */
    @Value("${mars.mergers:#{null}}")
    @Deprecated
    private String[] mergers;

    /**
     * Also defaults to null through #{null} when mars.nodata is absent.
     */
    @Value("${mars.nodata:#{null}}")
    @Deprecated
    private String[] nodata;

    /**
     * Without configuration, the comma-separated default is split into six table names. Setting
     * mars.ignoreTableNames replaces the whole list instead of adding to it.
     */
    @Value("${mars.ignoreTableNames:engine_mars_auth,engine_mars_auth_detail,engine_europa_info,engine_europa_databaseview,ie_import_template,ie_import_template_detail}")
    private String[] ignoreTableNames;

    @Deprecated
    public void setMergers(String[] mergers) {
        this.mergers = mergers;
    }

    @Deprecated
    public void setNodata(String[] nodata) {
        this.nodata = nodata;
    }

    /**
     * 直接忽略的数据表的名称
     * 
     * @param ignoreTableNames
     *            数据表名称
     */
    public void setIgnoreTableNames(String[] ignoreTableNames) {
        this.ignoreTableNames = ignoreTableNames;
    }

    @Deprecated
    public String[] getMergers() {
        return mergers;
    }

    @Deprecated
    public String[] getNodata() {
        return nodata;
    }

    public String[] getIgnoreTableNames() {
        return ignoreTableNames;
    }
}
