/*
 * Holds the settings bound under the mars prefix: a list of merger values and a list of table
 * names to ignore, each written in configuration as one comma-separated string that Spring splits
 * into an array. If mars.ignoreTableNames is absent, the four engine tables named in its default
 * are used; if mars.merger is absent, the array is null.
 */
package com.torvevio.nebula.mars.local.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "mars")
public class MarsAuthorityProperties {

	/**
	 * mars.merger 配置项（已废弃），多个值用逗号隔开
	 */
	@Deprecated
	@Value("${mars.merger:#{null}}")
	private String[] mergers;

	/**
	 * 需要忽略的数据表名，多个表名用逗号隔开
	 */
	@Value("${mars.ignoreTableNames:engine_mars_authority,engine_mars_authority_detail,engine_europa_info,engine_europa_databaseview}")
	private String[] ignoreTableNames;

	/**
	 * Returns null, not an empty array, when mars.merger is not configured.
	 */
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

}
