package com.torvevio.nebula.europa.database.sdk.service;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import java.util.Set;

/**
 * 执行具体查询方法时，参数构建拦截器接口定义
 * 
 *
 */
public interface ExecuteParameterBuildInterceptor {

	/**
	 * 构建执行参数时的拦截回调方法（用户可以在这个方法中，调整已构建的参数列表）
	 * 
	 * @param metaData
	 *            元数据信息载体
	 * @param europaVo
	 *            执行计划的vo信息载体
	 * @param executeParameters
	 *            执行计划解析后，已经构建的参数列表
	 */
	void onBuildExecuteParameters(MetaData metaData, EuropaInfoVo europaVo, Set<ExecuteParameter> executeParameters);
}
