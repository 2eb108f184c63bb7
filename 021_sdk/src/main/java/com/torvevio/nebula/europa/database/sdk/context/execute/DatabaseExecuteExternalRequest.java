/*
 * Request holder that keeps named parameter values in a hash map and an optional Pageable. Setting
 * a name again replaces its value, and getAttribute returns null for an unknown name. The Pageable
 * stays null until setPageable is called.
 */
package com.torvevio.nebula.europa.database.sdk.context.execute;

import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.google.common.collect.Maps;

import java.util.Map;

import org.springframework.data.domain.Pageable;

/**
 * 数据库外部执行计划的数据请求载体
 * 
 *
 */
public class DatabaseExecuteExternalRequest implements RequestParameter {

	private Map<String, Object> attributes = Maps.newHashMap();
	private Pageable pageable;

	@Override
	public Object getAttribute(String parameterName) {
		return attributes.get(parameterName);
	}

	@Override
	public void setAttribute(String parameterName, Object value) {
		this.attributes.put(parameterName, value);
	}

	/**
	 * @return the pageable
	 */
	public Pageable getPageable() {
		return pageable;
	}

	/**
	 * @param pageable
	 *            the pageable to set
	 */
	public void setPageable(Pageable pageable) {
		this.pageable = pageable;
	}

}
