package com.torvevio.nebula.europa.sdk.service;

import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;

/**
 * Entry point for pre-execution; returns the field metadata for a tenant's Europa code.
 */
public interface PreExecutionService {
	/**
	 * 准备执行指定代码相关的策略外观方法
	 * 
	 * @param tenantCode
	 * @param code
	 * @return
	 */
	public MetaData preExecution(String tenantCode, String code);
}
