package com.torvevio.nebula.europa.sdk.service.strategy;

import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;

/**
 * 准备执行策略
 *
 */
public interface PreExecutionStrategy {
	/**
	 * 验证当前传入的代码参数，是否满足当前方案的准备执行策略要求
	 * 
	 * @param tenantCode
	 * @param code
	 * @return
	 */
	public boolean validate(String tenantCode, String code);
	
	/**
	 * 准备执行指定代码相关的策略方法
	 * 
	 * @param tenantCode
	 * @param code
	 * @return
	 */
	public MetaData preExecution(String tenantCode, String code);
}
