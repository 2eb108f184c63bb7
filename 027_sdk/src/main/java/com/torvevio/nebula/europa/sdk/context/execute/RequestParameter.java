package com.torvevio.nebula.europa.sdk.context.execute;

/**
 * The request values a data view execution reads by name; each strategy builds and reads its own
 * implementation.
 */
public interface RequestParameter {

	/**
	 * 按名称读取请求参数值，不存在时返回null
	 */
	public Object getAttribute(String parameterName);

	/**
	 * 按名称设定请求参数值
	 */
	public void setAttribute(String parameterName, Object value);
}
