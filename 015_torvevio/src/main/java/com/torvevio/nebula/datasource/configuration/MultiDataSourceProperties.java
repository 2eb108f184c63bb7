/*
 * Holds the multidatasource.* settings that choose between a single default tenant code and
 * per-request tenant codes.
 */
package com.torvevio.nebula.datasource.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 多租户的配置 
 */
@Component
@ConfigurationProperties(prefix = "multidatasource")
public class MultiDataSourceProperties {

	/**
	 * False selects the default tenant code in every lookup; true resolves the tenant code per
	 * request.
	 */
	private Boolean schemaForTenant = false;

	public Boolean getSchemaForTenant() {
		return schemaForTenant;
	}

	public void setSchemaForTenant(Boolean schemaForTenant) {
		this.schemaForTenant = schemaForTenant;
	}

}
