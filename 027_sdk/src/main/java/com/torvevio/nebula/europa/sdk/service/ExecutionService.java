package com.torvevio.nebula.europa.sdk.service;

import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.service.strategy.ExecutionStrategy;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.europa.sdk.vo.ExecutionInfo;

import org.springframework.data.domain.Pageable;

/**
 * Europa 执行服务接口
 *
 */
public interface ExecutionService {
	/**
	 * 根据传入的预览方案，执行指定的查询语句，并根据指定的请求参数，对查询的语句进行对应的动态调整
	 * 
	 * @param europaInfoVo
	 *            准备查询的预览方案信息
	 * @param pageable
	 *            准备使用的分页实体
	 * @param request
	 *            Europa执行策略可能需要的请求参数
	 * @param strategy
	 *            准备使用的执行策略
	 * @return 返回执行的结果，包括欧罗巴信息、查询的数据结构描述以及查询的数据内容
	 */
	public ExecutionInfo execution(EuropaInfoVo europaInfoVo, Pageable pageable, RequestParameter request, ExecutionStrategy strategy);

	/**
	 * 执行Europa的查询语句，但仅仅统计当前范围内所有的数据量，并不关心当前查询的数据内容
	 * 
	 * @param tenantCode
	 *            准备数据查询的租户编号
	 * @param code
	 *            准备数据查询的Europa代码
	 * @param request
	 *            Europa执行策略可能需要的请求参数
	 * @param strategy
	 *            准备使用的执行策略
	 * @return 返回执行的结果
	 */
	public ExecutionInfo executionOnlyCount(String tenantCode, String code, RequestParameter request, ExecutionStrategy strategy);

	/**
	 * 执行Europa的查询语句，但仅仅统计当前范围内所有的数据内容，并不关心当前查询数据的数据量，需要注意的是，当前的EUROPA描述，必须是统计类型的描述
	 *
	 * @param europaInfoVo
	 * @param requestParameter
	 * @param strategy
	 * @return
	 */
	public ExecutionInfo executionStatistic(EuropaInfoVo europaInfoVo, RequestParameter requestParameter, ExecutionStrategy strategy);
	
	/**
	 * 根据传入的租户编号以及欧罗巴编号，进行数据的查询，执行指定的查询语句，并根据指定的请求参数，对查询的语句进行对应的动态调整
	 * 
	 * @param tenantCode
	 *            准备查询的欧罗巴方案对应的租户编号
	 * @param code
	 *            准备查询的欧罗巴方案的业务编号
	 * @param pageable
	 *            准备使用的分页实体
	 * @param request
	 *            Europa执行策略可能需要的请求参数
	 * @param strategy
	 *            准备使用的执行策略
	 * @return 返回执行的结果，包括欧罗巴信息、查询的数据结构描述以及查询的数据内容
	 */
	public ExecutionInfo execution(String tenantCode, String code, Pageable pageable, RequestParameter request, ExecutionStrategy strategy);
}
