/*
 * Binds settings under the "mars" prefix into a Spring bean holding three string arrays, exposed
 * through plain getters and setters.
 */
package com.torvevio.nebula.mars.local.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "mars")
public class MarsAuthorityProperties {
	
	/**
	 * The #{null} default leaves the array null rather than empty when the property is missing, so
	 * callers must null-check it; nodata behaves the same way.
	 */
	@Value("${mars.mergers:#{null}}")
	@Deprecated
	private String[] mergers;
	@Value("${mars.nodata:#{null}}")
	@Deprecated
	private String[] nodata;
	/**
	 * With no property set, the comma-separated default splits into a four-element array of engine
	 * table names; setting the property replaces that list instead of adding to it.
	 */
	@Value("${mars.ignoreTableNames:engine_mars_authority,engine_mars_authority_detail,engine_europa_info,engine_europa_databaseview}")
	private String[] ignoreTableNames;
	
	public String[] getMergers() {
		return mergers;
	}
	public void setMergers(String[] mergers) {
		this.mergers = mergers;
	}
	public String[] getIgnoreTableNames() {
		return ignoreTableNames;
	}
	public void setIgnoreTableNames(String[] ignoreTableNames) {
		this.ignoreTableNames = ignoreTableNames;
	}
	public String[] getNodata() {
		return nodata;
	}
	public void setNodata(String[] nodata) {
		this.nodata = nodata;
	}
	
	
	
}
