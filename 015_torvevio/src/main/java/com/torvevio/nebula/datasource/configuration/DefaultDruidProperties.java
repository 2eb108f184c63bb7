/*
 * Binds settings under spring.datasource into a component with Druid pool defaults. It only holds
 * values; the code that builds the pool reads them through the getters. url, username, password
 * and driverClassName have no defaults and stay null until configured.
 */
package com.torvevio.nebula.datasource.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 默认数据源（默认租户）的Druid连接池设定，读取spring.datasource下的url、username、password、driver-class-name，
 * 以及连接池参数max-active、initial-size、max-wait、min-idle、validation-query、test-while-idle、test-on-borrow、
 * test-on-return、keep-alive
 */
@Component
@ConfigurationProperties(prefix = "spring.datasource")
public class DefaultDruidProperties {

	private String url;

	private String username;

	private String password;

	private String driverClassName;

	/**
	 * Defaults allow up to 20 active connections, open 1 at start and keep at least 1 idle.
	 */
	private int maxActive = 20;

	private int initialSize = 1;

	/**
	 * Druid reads maxWait in milliseconds, so 60000 waits up to one minute for a free connection.
	 */
	private long maxWait = 60000;

	private int minIdle = 1;

	/**
	 * This query is what Druid runs when any of the testWhileIdle, testOnBorrow or testOnReturn
	 * checks validates a connection.
	 */
	private String validationQuery = "select 1";

	/**
	 * Together with the two false defaults below, only idle connections are checked, not every
	 * borrow or return.
	 */
	private boolean testWhileIdle = true;

	private boolean testOnBorrow = false;

	private boolean testOnReturn = false;

	private boolean keepAlive = false;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public int getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	public long getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public boolean getTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public boolean getTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public boolean getTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public boolean getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}
}
