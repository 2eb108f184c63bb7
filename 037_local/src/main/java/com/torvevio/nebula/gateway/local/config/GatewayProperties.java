/*
 * Holds the gateway settings that Spring Boot binds from configuration keys under the gateway
 * prefix. The cross and resources sub-keys fill the inner Cross and Static objects. Every field
 * starts from its initializer, so a key that is absent keeps the default shown here, and a bound
 * value replaces it through the public setter. Getters hand back the stored objects and arrays
 * themselves, so a caller that changes them changes these settings.
 */
package com.torvevio.nebula.gateway.local.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

@ConfigurationProperties(prefix = GatewayProperties.PREFIX)
public class GatewayProperties {

	/**
	 * The annotation above reads this constant, so changing it moves every key bound into this
	 * class.
	 */
	public static final String PREFIX = "gateway";

	private String name = "Demo Gateway";
	private String version = "1.0.0";

	@Deprecated
	private String groovyFilePath;

	private Boolean balanceGroupRoute = Boolean.FALSE;
	private Float samplingRate = 0.05F;
	private String defaultLoadBalanceRule = "round";
	private String topDomainName = "corp.example";
	/**
	 * Defaults to a one-element array, and a configured list replaces the whole array instead of
	 * adding to it.
	 */
	private String[] excludeSuffixs = { "id" };
	/**
	 * Created up front, so its fields keep their defaults when no cross keys are configured.
	 */
	@NestedConfigurationProperty
	private Cross cross = new Cross();
	@NestedConfigurationProperty
	private Static resources = new Static();

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	@Deprecated
	public String getGroovyFilePath() {
		return groovyFilePath;
	}

	public Boolean getBalanceGroupRoute() {
		return balanceGroupRoute;
	}

	public Float getSamplingRate() {
		return samplingRate;
	}

	public String getDefaultLoadBalanceRule() {
		return defaultLoadBalanceRule;
	}

	public String getTopDomainName() {
		return topDomainName;
	}

	/**
	 * Returns the stored array, not a copy, so writes into it change the configured suffixes.
	 */
	public String[] getExcludeSuffixs() {
		return excludeSuffixs;
	}

	public Cross getCross() {
		return cross;
	}

	public Static getResources() {
		return resources;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	@Deprecated
	public void setGroovyFilePath(final String groovyFilePath) {
		this.groovyFilePath = groovyFilePath;
	}

	public void setBalanceGroupRoute(final Boolean balanceGroupRoute) {
		this.balanceGroupRoute = balanceGroupRoute;
	}

	public void setSamplingRate(final Float samplingRate) {
		this.samplingRate = samplingRate;
	}

	public void setDefaultLoadBalanceRule(final String defaultLoadBalanceRule) {
		this.defaultLoadBalanceRule = defaultLoadBalanceRule;
	}

	public void setTopDomainName(final String topDomainName) {
		this.topDomainName = topDomainName;
	}

	public void setExcludeSuffixs(final String[] excludeSuffixs) {
		this.excludeSuffixs = excludeSuffixs;
	}

	public void setCross(final Cross cross) {
		this.cross = cross;
	}

	public void setResources(final Static resources) {
		this.resources = resources;
	}

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing GatewayProperties
	 * and code outside must create one from an outer instance, as in props.new Static().
	 */
	public class Static {
		private String[] domains;
		private String location;
		/**
		 * Only path has a default, so domains and location stay null unless they are configured.
		 */
		private String path = "/";

		public String[] getDomains() {
			return domains;
		}

		public String getLocation() {
			return location;
		}

		public String getPath() {
			return path;
		}

		public void setDomains(final String[] domains) {
			this.domains = domains;
		}

		public void setLocation(final String location) {
			this.location = location;
		}

		public void setPath(final String path) {
			this.path = path;
		}

	}

	public class Cross {
		private Boolean enabled = Boolean.FALSE;
		private Long maxAge = 2592000L;

		public Boolean getEnabled() {
			return enabled;
		}

		public Long getMaxAge() {
			return maxAge;
		}

		public void setEnabled(final Boolean enabled) {
			this.enabled = enabled;
		}

		public void setMaxAge(final Long maxAge) {
			this.maxAge = maxAge;
		}

	}
}
