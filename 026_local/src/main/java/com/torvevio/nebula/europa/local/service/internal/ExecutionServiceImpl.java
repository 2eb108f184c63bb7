/*
 * Turns a data view (EuropaInfoVo) into an ExecutionInfo that holds the view, its query MetaData
 * and an ExecuteContent built by an ExecutionStrategy. Each path first picks a strategy: the
 * caller's, or else a default one from the injected list. It then asks that strategy for metadata,
 * then filter parameters, then (except for counts) order parameters, and finally the content for
 * one SQL type: content, count or statistic. The overloads that take codes look the view up by
 * tenant and code before running the same steps. The order matters because the parameter and
 * content builders consume the MetaData produced first.
 */
package com.torvevio.nebula.europa.local.service.internal;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.torvevio.nebula.europa.sdk.context.execute.OrderParameter;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.enums.ExecuteContentSqlTypeEnum;
import com.torvevio.nebula.europa.sdk.service.EuropaInfoVoService;
import com.torvevio.nebula.europa.sdk.service.ExecutionService;
import com.torvevio.nebula.europa.sdk.service.strategy.ExecutionStrategy;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.europa.sdk.vo.ExecutionInfo;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("executionService")
public class ExecutionServiceImpl implements ExecutionService {

	@Autowired
	private List<ExecutionStrategy> executionStrategies;
	@Autowired
	private EuropaInfoVoService europaInfoVoService;

	@Override
	public ExecutionInfo execution(EuropaInfoVo europaInfo, Pageable pageable, RequestParameter requestParameter,
			ExecutionStrategy matchedExecutionStrategy) {
		// 如果没有传入执行策略，使用默认的执行策略进行处理，其他的执行策略说明，业务方在调用执行之前已经设置过了
		if (matchedExecutionStrategy == null && !CollectionUtils.isEmpty(executionStrategies)) {
			// There is no break, so if several strategies report isDefault(), the last one in list
			// order wins; if none does, the strategy stays null and the check below throws.
			for (ExecutionStrategy executionStrategy : executionStrategies) {
				// 如果当前执行策略就是系统默认的
				if (executionStrategy.isDefault()) {
					// 使用默认的执行策略
					matchedExecutionStrategy = executionStrategy;
				}
			}
		}

		// Validate.notNull throws NullPointerException with this message, so a missing strategy
		// fails before any metadata is built.
		Validate.notNull(
				matchedExecutionStrategy, "执行数据视图时，未执行数据视图执行策略且整个系统没有设定默认的执行策略，请检查!!");
		MetaData metaData = matchedExecutionStrategy.buildQueryMetaData(europaInfo, requestParameter);
		Validate.notNull(metaData, "执行数据视图时，未成功构建数据视图最初的元数据结构，请检查!!");
		Set<ExecuteParameter> executeParameters = matchedExecutionStrategy.buildExecuteParameters(metaData, europaInfo,
				requestParameter);
		// CollectionUtils.isEmpty is true for null as well as empty, so a null result is replaced
		// by an empty ordered set and buildExecuteContent always gets a non-null set here.
		if (CollectionUtils.isEmpty(executeParameters)) {
			executeParameters = Sets.newLinkedHashSet();
		}
		Set<OrderParameter> orderParameters = matchedExecutionStrategy.buildOrderParameters(metaData, europaInfo,
				requestParameter);
		if (CollectionUtils.isEmpty(orderParameters)) {
			orderParameters = Sets.newLinkedHashSet();
		}
		// The CONTENT_SQL status selects the main query; the same strategy call with COUNT_SQL or
		// STATISTIC_SQL yields the other variants below.
		ExecuteContent executeContent = matchedExecutionStrategy.buildExecuteContent(metaData, europaInfo,
				requestParameter, executeParameters, orderParameters, ExecuteContentSqlTypeEnum.CONTENT_SQL.getStatus());
		return new ExecutionInfo(europaInfo, metaData, executeContent);
	}

	/**
	 * Builds only the count query: order parameters are never built, and null goes in their place
	 * alongside COUNT_SQL.
	 */
	public ExecutionInfo executionOnlyCount(String tenantCode, String europaInfoCode,
			RequestParameter requestParameter, ExecutionStrategy matchedExecutionStrategy) {
		// notBlank throws NullPointerException for null and IllegalArgumentException for empty or
		// whitespace-only codes, both before any lookup.
		Validate.notBlank(europaInfoCode, "执行数据视图时，未传入对应的数据视图业务编号!!");
		Validate.notBlank(tenantCode, "执行数据视图时，未传入指定的租户信息!!");
		EuropaInfoVo europaInfoVo = this.europaInfoVoService.findByTenantCodeAndCode(tenantCode, europaInfoCode);
		// The lookup is scoped by tenant, so a code that exists only under another tenant fails
		// here.
		Validate.notNull(europaInfoVo, "执行数据视图时，未找到指定的数据视图基本信息，请检查!!");
		
		// 如果没有传入执行策略，使用默认的执行策略进行处理，其他的执行策略说明，业务方在调用执行之前已经设置过了
		if (matchedExecutionStrategy == null && !CollectionUtils.isEmpty(executionStrategies)) {
			for (ExecutionStrategy executionStrategy : executionStrategies) {
				// 如果当前执行策略就是系统默认的
				if (executionStrategy.isDefault()) {
					// 使用默认的执行策略
					matchedExecutionStrategy = executionStrategy;
				}
			}
		}

		Validate.notNull(
				matchedExecutionStrategy, "执行数据视图时，未执行数据视图执行策略且整个系统没有设定默认的执行策略，请检查!!");
		
		MetaData metaData = matchedExecutionStrategy.buildQueryMetaData(europaInfoVo, requestParameter);
		Validate.notNull(metaData, "执行数据视图时，未成功构建数据视图最初的元数据结构，请检查!!");
		Set<ExecuteParameter> executeParameters = matchedExecutionStrategy.buildExecuteParameters(metaData, europaInfoVo,
				requestParameter);
		if (CollectionUtils.isEmpty(executeParameters)) {
			executeParameters = Sets.newLinkedHashSet();
		}
		ExecuteContent executeContent = matchedExecutionStrategy.buildExecuteContent(metaData, europaInfoVo,
				requestParameter, executeParameters, null, ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus());
		ExecutionInfo executionInfo = new ExecutionInfo(europaInfoVo, metaData, executeContent);
		return executionInfo;
	}

	@Override
	public ExecutionInfo executionStatistic(EuropaInfoVo europaInfo, RequestParameter requestParameter,
			ExecutionStrategy matchedExecutionStrategy) {
		// Same default fallback as execution: the last strategy whose isDefault() is true is
		// taken.
		if (matchedExecutionStrategy == null && !CollectionUtils.isEmpty(executionStrategies)) {
			for (ExecutionStrategy executionStrategy : executionStrategies) {
				// 如果当前执行策略就是系统默认的
				if (executionStrategy.isDefault()) {
					// 使用默认的执行策略
					matchedExecutionStrategy = executionStrategy;
				}
			}
		}

		Validate.notNull(
				matchedExecutionStrategy, "执行数据视图时，未执行数据视图执行策略且整个系统没有设定默认的执行策略，请检查!!");
		MetaData metaData = matchedExecutionStrategy.buildQueryMetaData(europaInfo, requestParameter);
		Validate.notNull(metaData, "执行数据视图时，未成功构建数据视图最初的元数据结构，请检查!!");
		Set<ExecuteParameter> executeParameters = matchedExecutionStrategy.buildExecuteParameters(metaData, europaInfo,
				requestParameter);
		if (CollectionUtils.isEmpty(executeParameters)) {
			executeParameters = Sets.newLinkedHashSet();
		}
		Set<OrderParameter> orderParameters = matchedExecutionStrategy.buildOrderParameters(metaData, europaInfo,
				requestParameter);
		if (CollectionUtils.isEmpty(orderParameters)) {
			orderParameters = Sets.newLinkedHashSet();
		}
		// Identical to execution except for the STATISTIC_SQL status passed to the strategy.
		ExecuteContent executeContent = matchedExecutionStrategy.buildExecuteContent(metaData, europaInfo,
				requestParameter, executeParameters, orderParameters, ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus());
		return new ExecutionInfo(europaInfo, metaData, executeContent);
	}

	/**
	 * Validates the codes and resolves the view, then delegates to the EuropaInfoVo overload for
	 * strategy selection and building; pageable is passed through unchanged.
	 */
	public ExecutionInfo execution(String tenantCode, String europaInfoCode, Pageable pageable,
			RequestParameter requestParameter, ExecutionStrategy matchedExecutionStrategy) {
		Validate.notBlank(europaInfoCode, "执行数据视图时，未传入对应的数据视图业务编号!!");
		Validate.notBlank(tenantCode, "执行数据视图时，未传入指定的租户信息!!");
		EuropaInfoVo europaInfoVo = this.europaInfoVoService.findByTenantCodeAndCode(tenantCode, europaInfoCode);
		Validate.notNull(europaInfoVo, "执行数据视图时，未找到指定的数据视图基本信息，请检查!!");
		return this.execution(europaInfoVo, pageable, requestParameter, matchedExecutionStrategy);
	}
}
