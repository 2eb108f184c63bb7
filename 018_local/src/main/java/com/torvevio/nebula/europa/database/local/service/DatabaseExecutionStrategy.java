/*
 * Runs a configured database view as a native SQL query and returns its rows with paging details.
 * It applies only when the source type is "database". The request parameter is built from the
 * query string and, for JSON requests, from the top-level body fields. The query metadata comes
 * from the pre-execution strategy. Execute parameters come from the view's "matedata" and
 * "dynamic" parameter definitions; the dynamic ones are checked against that metadata and given an
 * operator expression and a value by the injected strategies. buildExecuteContent consumes all of
 * these. It adds the dynamic conditions to the SQL, runs a content query and, when paging is on, a
 * count query on an entity manager chosen by tenant and data source, then maps each row to field
 * names by column position.
 */
package com.torvevio.nebula.europa.database.local.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.local.service.opbind.ParameterOperatorBindingStrategyAdapter;
import com.torvevio.nebula.europa.database.local.utils.SQLAnalyzeUtils;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteContent;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.database.sdk.service.ExecuteParameterBuildInterceptor;
import com.torvevio.nebula.europa.database.sdk.service.ParameterOperatorBindingStrategy;
import com.torvevio.nebula.europa.database.sdk.service.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewParameterVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaDataField;
import com.torvevio.nebula.europa.sdk.service.strategy.ExecutionStrategy;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 执行策略
 */
@Component("DatabaseExecutionStrategy")
public class DatabaseExecutionStrategy implements ExecutionStrategy {
	/**
	 * 系统中已经定义的统一前置执行策略实现，用于构建查询元数据
	 */
	@Autowired
	private DatabasePreExecutionStrategy databasePreExecutionStrategy;
	/**
	 * 系统中所有参数值转换策略
	 */
	@Autowired
	private Set<ParameterValueBindingStrategy> parameterValueBindingStrategies;
	/**
	 * 系统中所有操作符绑定策略
	 */
	@Autowired
	private Set<ParameterOperatorBindingStrategy> parameterOperatorBindingStrategies;
	/**
	 * 缓存级别的实体管理者服务类
	 */
	@Autowired
	private CacheEntityManangerService cacheEntityManangerService;
	/**
	 * 执行参数构建拦截器
	 */
	@Autowired(required = false)
	private Set<ExecuteParameterBuildInterceptor> executeParameterBuildInterceptors;
	/**
	 * Nebula基础封装方法
	 */
	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseExecutionStrategy.class);

	/**
	 * StringUtils.equals is null-safe, so a view whose source type is null is simply not handled
	 * here.
	 */
	@Override
	public boolean validate(EuropaInfoVo europaInfoVo) {
		String sourceType = europaInfoVo.getSourceType();
		return StringUtils.equals(sourceType, "database");
	}

	/**
	 * Collects request values into a DatabaseExecuteExternalRequest. Query and form parameters are
	 * set first, then the scalar JSON body fields, so a body key is written after a query
	 * parameter with the same name.
	 */
	@Override
	public RequestParameter buildRequestParameter(EuropaInfoVo europaInfoVo, HttpServletRequest request, Pageable pageable) {
		DatabaseExecuteExternalRequest invokeParamContent = new DatabaseExecuteExternalRequest();
		Map<String, String[]> parameterMap = request.getParameterMap();
		if (!CollectionUtils.isEmpty(parameterMap)) {
			for (Map.Entry<String, String[]> entryItem : parameterMap.entrySet()) {
				String parameterName = entryItem.getKey();
				String[] parameterValues = entryItem.getValue();
				// A parameter with no values is never set, so later getAttribute lookups for it
				// see null.
				if (parameterValues == null || parameterValues.length == 0) {
					continue;
				}
				// A single value is stored as a plain string and repeated values as a list; for
				// example ?id=1 stores "1", while ?id=1&id=2 stores the list ["1","2"].
				if (parameterValues.length == 1) {
					invokeParamContent.setAttribute(parameterName, parameterValues[0]);
					continue;
				}
				invokeParamContent.setAttribute(parameterName, Lists.newArrayList(parameterValues));
			}
		}
		JSONObject bodyJson = null;
		// StringUtils.indexOf returns -1 for a null content type, so requests without one skip
		// body parsing. A contains-style check also accepts values such as
		// "application/json;charset=UTF-8".
		if (StringUtils.indexOf(request.getContentType(), "application/json") != -1) {
			try (ServletInputStream inputStream = request.getInputStream()) {
				// The 4 KB buffer only caps each single read; the loop keeps appending chunks
				// until end of stream, so larger bodies are read whole and then decoded as UTF-8.
				int maxLen = 4 * 1024, realLen;
				byte[] contentBytes = new byte[maxLen];
				ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();
				while ((realLen = inputStream.read(contentBytes, 0, maxLen)) != -1) {
					contentBuilder.write(contentBytes, 0, realLen);
				}
				bodyJson = JSONObject.parseObject(new String(contentBuilder.toByteArray(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				// Read failures are logged and rethrown as IllegalArgumentException, so the caller
				// sees an argument error rather than a checked exception.
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			// 请求体为空时没有可解析的参数
			if (bodyJson != null) {
				Set<Map.Entry<String, Object>> jsonItems = bodyJson.entrySet();
				for (Map.Entry<String, Object> jsonItem : jsonItems) {
					String key = jsonItem.getKey();
					Object value = jsonItem.getValue();
					// Nested objects and arrays parse to fastjson JSON subtypes and are skipped.
					// Only strings, numbers, booleans and JSON nulls become attributes.
					if (value instanceof JSON) {
						continue;
					}
					invokeParamContent.setAttribute(key, value);
				}
			}
		}
		// Without a caller-supplied pageable, the first page (index 0) with 50 rows is used.
		if (pageable != null) {
			invokeParamContent.setPageable(pageable);
		} else {
			invokeParamContent.setPageable(PageRequest.of(0, 50));
		}
		return invokeParamContent;
	}

	/**
	 * Wraps the view's source SQL and data source code into a JSON string with keys "sql" and
	 * "dataSourceCode" for the pre-execution strategy, and requires a non-null result. A blank
	 * code falls back to "default", the same fallback buildExecuteContent uses, so both steps
	 * address the same data source.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public MetaData buildQueryMetaData(EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		Validate.notNull(databaseView, "\u6267\u884c\u6570\u636e\u89c6\u56fe\u65f6\uff0c\u672a\u53d1\u73b0\u6307\u5b9a\u7684\u6570\u636e\u89c6\u56fe\u3010\u6570\u636e\u5e93\u6267\u884c\u3011\u6269\u5c55\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5!!");
		String sql = databaseView.getSourceSql();
		String dataSourceCode = databaseView.getDatabaseCode();
		if (StringUtils.isBlank(dataSourceCode)) {
			dataSourceCode = "default";
		}
		JSONObject contentJsonObject = new JSONObject();
		contentJsonObject.put("sql", sql);
		contentJsonObject.put("dataSourceCode", dataSourceCode);
		String contentJson = contentJsonObject.toJSONString();
		MetaData queryMetaData = this.databasePreExecutionStrategy.preExecution("database", contentJson);
		Validate.notNull(queryMetaData, "\u6267\u884c\u6570\u636e\u89c6\u56fe\u65f6\uff0c\u5143\u6570\u636e\u7ed3\u6784\u672a\u6784\u5efa\u6210\u529f\uff0c\u8bf7\u68c0\u67e5!!");
		return queryMetaData;
	}

	/**
	 * Builds the execute parameters in two groups chosen by resource, "matedata" and "dynamic";
	 * any other resource value is ignored. The result holds all matedata parameters first, then
	 * the dynamic ones. Within each group the order comes from a Collectors.toSet pass, not from
	 * the view's definition order. Every returned parameter ends up with a non-null value, or the
	 * call fails.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Set<ExecuteParameter> buildExecuteParameters(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
		DatabaseExecuteExternalRequest databaseExecuteExternalRequest = (DatabaseExecuteExternalRequest) requestParameter;
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		Set<DatabaseViewParameterVo> databaseViewParameters = databaseView.getDatabaseViewParameters();
		Set<ExecuteParameter> allExecuteParameters = Sets.newLinkedHashSet();
		// A view without parameters yields an empty set, which makes buildContentSql return the
		// source SQL unchanged.
		if (CollectionUtils.isEmpty(databaseViewParameters)) {
			return allExecuteParameters;
		}
		Set<ExecuteParameter> matedataExecuteParameters = Sets.newLinkedHashSet();
		Set<DatabaseViewParameterVo> matedataDatabaseViewParameters = databaseViewParameters.stream().filter(item -> StringUtils.equals(item.getResource(), "matedata")).collect(Collectors.toSet());
		if (!CollectionUtils.isEmpty(matedataDatabaseViewParameters)) {
			for (DatabaseViewParameterVo databaseViewParameter : matedataDatabaseViewParameters) {
				String paramName = databaseViewParameter.getParamName();
				Boolean outside = databaseViewParameter.getOutside();
				Object externalRequestValue = databaseExecuteExternalRequest.getAttribute(paramName);
				// A matedata parameter marked outside must be present in the request; if it is
				// missing, the whole execution is rejected.
				if (outside && externalRequestValue == null) {
					throw new IllegalArgumentException("\u6b63\u5f0f\u6267\u884c\u65f6\uff0c\u53d1\u73b0\u9519\u8bef\u7684\u5916\u90e8\u8bf7\u6c42\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5!!");
				}
				// After copying, the target alias, table, field and operator are cleared. Matedata
				// parameters therefore never produce a generated condition and are only bound
				// later through ParameterOperatorBindingStrategyAdapter.
				DatabaseExecuteParameter databaseExecuteParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewParameter, DatabaseExecuteParameter.class, LinkedHashSet.class, ArrayList.class, new String[0]);
				databaseExecuteParameter.setTargetAlias("");
				databaseExecuteParameter.setTargetTableName("");
				databaseExecuteParameter.setTargetFieldName("");
				databaseExecuteParameter.setTargetOpType("");
				matedataExecuteParameters.add(databaseExecuteParameter);
			}
		}
		Set<ExecuteParameter> dynamicExecuteParameters = Sets.newLinkedHashSet();
		Set<DatabaseViewParameterVo> dynamicDatabaseViewParameters = databaseViewParameters.stream().filter(item -> StringUtils.equals(item.getResource(), "dynamic")).collect(Collectors.toSet());
		if (!CollectionUtils.isEmpty(dynamicDatabaseViewParameters)) {
			for (DatabaseViewParameterVo databaseViewParameter : dynamicDatabaseViewParameters) {
				String paramName = databaseViewParameter.getParamName();
				Boolean outside = databaseViewParameter.getOutside();
				Object externalRequestValue = databaseExecuteExternalRequest.getAttribute(paramName);
				// Unlike matedata parameters, a dynamic outside parameter missing from the request
				// is just dropped, so its condition is left out of the query. For example, an
				// optional "name" filter absent from the request adds no condition.
				if (outside && externalRequestValue == null) {
					continue;
				}
				DatabaseExecuteParameter databaseExecuteParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewParameter, DatabaseExecuteParameter.class, LinkedHashSet.class, ArrayList.class, new String[0]);
				dynamicExecuteParameters.add(databaseExecuteParameter);
			}
		}
		// Interceptors may add to or change the dynamic set. They run before validation, so
		// whatever they leave must still pass the checks below. The field is optionally injected
		// and may be null, which CollectionUtils.isEmpty treats as empty.
		if (!CollectionUtils.isEmpty(executeParameterBuildInterceptors)) {
			for (ExecuteParameterBuildInterceptor executeParameterBuildInterceptor : executeParameterBuildInterceptors) {
				executeParameterBuildInterceptor.onBuildExecuteParameters(metaData, europaInfoVo, dynamicExecuteParameters);
			}
		}
		// Each dynamic parameter, including any added by an interceptor, is checked against the
		// metadata and the available strategies before any expression or value is built.
		for (ExecuteParameter executeParameter : dynamicExecuteParameters) {
			DatabaseExecuteParameter databaseDynamicExecuteParameter = (DatabaseExecuteParameter) executeParameter;
			this.validateDynamicExecuteParameters((DatabaseMetaData) metaData, databaseDynamicExecuteParameter);
		}
		if (!CollectionUtils.isEmpty(dynamicExecuteParameters)) {
			for (ExecuteParameter dynamicExecuteParameter : dynamicExecuteParameters) {
				DatabaseExecuteParameter databaseDynamicExecuteParameter = (DatabaseExecuteParameter) dynamicExecuteParameter;
				String targetOpType = databaseDynamicExecuteParameter.getTargetOpType();
				String targetAlias = databaseDynamicExecuteParameter.getTargetAlias();
				String targetTableName = databaseDynamicExecuteParameter.getTargetTableName();
				String targetFieldName = databaseDynamicExecuteParameter.getTargetFieldName();
				String parameterName = databaseDynamicExecuteParameter.getParamName();
				// The first operator strategy whose bind type equals the target operator type
				// builds the condition text, which is stored as targetOpValue. If several
				// strategies share a bind type, Set iteration order picks one. A blank expression
				// fails with the field name in the message.
				for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : this.parameterOperatorBindingStrategies) {
					String bindType = parameterOperatorBindingStrategy.getBindType();
					if (StringUtils.equals(bindType, targetOpType)) {
						String opExpression = parameterOperatorBindingStrategy.expression(targetAlias, targetTableName, targetFieldName, parameterName);
						Validate.notBlank(opExpression, "\u672a\u6210\u529f\u6784\u5efa\u6761\u4ef6\u8868\u8fbe\u5f0f[%s]", targetFieldName);
						databaseDynamicExecuteParameter.setTargetOpValue(opExpression);
						break;
					}
				}
			}
		}
		// Matedata parameters go in before dynamic ones, and this insertion order is the order
		// later used to bind queries.
		allExecuteParameters.addAll(matedataExecuteParameters);
		allExecuteParameters.addAll(dynamicExecuteParameters);
		for (ExecuteParameter executeParameter : allExecuteParameters) {
			DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;
			// A value already present, for example copied from the view definition or set by an
			// interceptor, is kept as is. Otherwise the value strategy matching valueBindType
			// resolves it from the request. A missing strategy or a null result both fail through
			// Validate.notNull, naming the parameter.
			if (databaseExecuteParameter.getValue() != null) {
				continue;
			}
			String parameterName = databaseExecuteParameter.getParamName();
			Object bindedValue = null;
			for (ParameterValueBindingStrategy paramFieldBindingStrategy : this.parameterValueBindingStrategies) {
				String bindType = paramFieldBindingStrategy.getBindType();
				if (StringUtils.equals(bindType, databaseExecuteParameter.getValueBindType())) {
					bindedValue = paramFieldBindingStrategy.bindingFieldValue(databaseExecuteParameter, databaseExecuteExternalRequest);
					databaseExecuteParameter.setValue(bindedValue);
					break;
				}
			}
			Validate.notNull(bindedValue, "\u8fdb\u884c\u6570\u636e\u89c6\u56fe\u6267\u884c\u65f6[%s]\u53c2\u6570\u6ca1\u6709\u627e\u5230\u5339\u914d\u7684\u8f6c\u6362\u65b9\u5f0f\uff0c\u8bf7\u68c0\u67e5!!", parameterName);
		}
		return allExecuteParameters;
	}

	/**
	 * 验证动态参数
	 * 
	 * @param metaData                        数据结构
	 * @param databaseDynamicExecuteParameter 传入的运行参数
	 */
	private void validateDynamicExecuteParameters(DatabaseMetaData metaData, DatabaseExecuteParameter databaseDynamicExecuteParameter) {
		// 获取各个需要进行的关键信息
		String resource = databaseDynamicExecuteParameter.getResource(),
				paramName = databaseDynamicExecuteParameter.getParamName(), 
				targetAlias = databaseDynamicExecuteParameter.getTargetAlias(),
				targetTableName = databaseDynamicExecuteParameter.getTargetTableName(),
				targetFieldName = databaseDynamicExecuteParameter.getTargetFieldName(),
				targetOpType = databaseDynamicExecuteParameter.getTargetOpType(),
				valueBindType = databaseDynamicExecuteParameter.getValueBindType();
		// The value is read before any check so that the last check can be skipped when a value is
		// already fixed.
		Object value = databaseDynamicExecuteParameter.getValue();
		// Resource and parameter name are rechecked here because interceptors can modify the
		// dynamic parameters after they were filtered by resource.
		Validate.isTrue(StringUtils.equals(resource, "dynamic"), "\u5728\u6267\u884c\u65f6\uff0c\u53d1\u73b0resource\u4e0d\u4e3a\u201cdynamic\u201d\u7684\u52a8\u6001\u67e5\u8be2\u6761\u4ef6\uff0c\u8bf7\u68c0\u67e5\u62e6\u622a\u5668!!");
		Validate.notBlank(paramName, "\u5728\u6267\u884c\u662f\uff0c\u53d1\u73b0\u52a8\u6001\u67e5\u8be2\u6761\u4ef6\u7684\u8bbe\u5b9a\u4e2d\u7f3a\u5c11\u53c2\u6570\u540d\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u62e6\u622a\u5668!");
		// A target counts as found only when field name, alias and table name all equal one
		// metadata field, with null matching null. For example, alias "u", table "user" and field
		// "name" require a field carrying exactly those three values.
		int fieldCount = metaData.getFieldCount();
		List<MetaDataField> fields = metaData.getMetaDataFields();
		boolean matched = false;
		for (int i = 0; i < fieldCount; i++) {
			DatabaseMetaDataField metaDataField = (DatabaseMetaDataField) fields.get(i);
			String fieldName = metaDataField.getFieldName();
			String tableName = metaDataField.getTableName();
			String alias = metaDataField.getAlias();
			if (StringUtils.equals(targetFieldName, fieldName)//
					&& StringUtils.equals(targetAlias, alias)//
					&& StringUtils.equals(targetTableName, tableName)) {
				matched = true;
				break;
			}
		}
		Validate.isTrue(matched, "\u5728\u6267\u884c\u65f6\uff0c\u672a\u5728\u5143\u6570\u636e\u7ed3\u6784\u4e2d\u53d1\u73b0\u522b\u540d\u4e3a\u3010%s\u3011\uff0c\u6570\u636e\u8868\u4e3a\u3010%s\u3011\u7684\u5b57\u6bb5\u3010%s\u3011\uff0c\u8bf7\u68c0\u67e5!", targetAlias, targetTableName, targetFieldName);

		// The operator type must have a strategy, because buildExecuteParameters and
		// buildExecuteContent both look one up by that type.
		matched = false;
		for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : this.parameterOperatorBindingStrategies) {
			String bindType = parameterOperatorBindingStrategy.getBindType();
			if (StringUtils.equals(targetOpType, bindType)) {
				matched = true;
				break;
			}
		}
		Validate.isTrue(matched, "\u5728\u6267\u884c\u65f6\uff0c\u672a\u627e\u5230\u652f\u6301\u7684\u64cd\u4f5c\u7b26[%s]\u8f6c\u6362\u7b56\u7565\uff0c\u8bf7\u68c0\u67e5!", targetOpType);

		// With a preset value, no value-binding strategy is consulted later, so its existence is
		// not required.
		if (value != null) {
			return;
		}

		// Otherwise the value must be resolvable later, so a strategy for valueBindType has to
		// exist now. Whether it returns non-null is only checked in buildExecuteParameters.
		matched = false;
		for (ParameterValueBindingStrategy paramFieldBindingStrategy : this.parameterValueBindingStrategies) {
			String bindType = paramFieldBindingStrategy.getBindType();
			if (StringUtils.equals(valueBindType, bindType)) {
				matched = true;
				break;
			}
		}
		Validate.isTrue(matched, "\u5728\u6267\u884c\u65f6\uff0c\u672a\u627e\u5230\u652f\u6301\u7684\u503c[%s]\u8f6c\u6362\u7b56\u7565\uff0c\u8bf7\u68c0\u67e5!", valueBindType);
	}

	/**
	 * 再次根据已经拼装好的信息，构建查询语句
	 * 
	 * @param sql               查询的Sql语句
	 * @param metaData          整体元数据结构
	 * @param executeParameters 执行参数列表
	 * @return 带有动态查询条件的Sql语句
	 */
	@SuppressWarnings("rawtypes")
	private String buildContentSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters) {
		// Only dynamic parameters are passed on to build conditions. Matedata parameters change no
		// SQL text and only receive values in bindQuery.
		if (CollectionUtils.isEmpty(executeParameters)) {
			return sql;
		}
		List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> StringUtils.equals(item.getResource(), "dynamic")).collect(Collectors.toList());
		return SQLAnalyzeUtils.analysisAndCreateWhere(sql, dynamicExecuteParameters);
	}

	/**
	 * 创建带条件的count函数
	 * 
	 * @param sql               查询的sql
	 * @param metaData          整体元数据结构
	 * @param executeParameters 执行参数列表
	 * @return 返回处理后的Count语句
	 */
	@SuppressWarnings("rawtypes")
	private String buildCountSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters) {
		// The count statement is derived from the source SQL first and then gets the same dynamic
		// conditions, so the total counts exactly the filtered rows.
		String countSql = SQLAnalyzeUtils.convertToCountSQL(sql);
		return this.buildContentSql(countSql, metaData, executeParameters);
	}

	/**
	 * 构建执行内容 构建内容的过程总，有几个事情需要处理<br/>
	 * <ul>
	 * <li>1、将从数据库中查询到的内容映射成为DatabaseExecuteContent。</li>
	 * <li>2、若分页，则准备并构建对应的Pageable。</li>
	 * </ul>
	 * 
	 * @param metaData
	 * @param europaInfoVo
	 * @param requestParameter
	 * @param executeParameters
	 * @return 执行后的内容
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public ExecuteContent buildExecuteContent(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter, Set<ExecuteParameter> executeParameters) {
		// Runs the view. The request parameter must be the DatabaseExecuteExternalRequest built by
		// buildRequestParameter, and every execute parameter must be a DatabaseExecuteParameter.
		DatabaseExecuteExternalRequest invokeParamContent = (DatabaseExecuteExternalRequest) requestParameter;
		/**
		 * 第一步，将查询条件转换为实体，以便后续处理
		 */
		List<DatabaseExecuteParameter> databaseExecuteParameters = Lists.newArrayList();
		// A parameter of another type makes the cast throw, and that error is replaced by an
		// IllegalArgumentException with a fixed message.
		try {
			if (!CollectionUtils.isEmpty(executeParameters)) {
				executeParameters.stream().forEach(item -> databaseExecuteParameters.add((DatabaseExecuteParameter) item));
			}
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("错误的条件参数类型，请检查!!");
		}
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		Boolean canPageable = europaInfoVo.getPageable();
		/**
		 * 第二步，构建对应的SQL
		 */
		String sourceSql = databaseView.getSourceSql();
		String contentSql = this.buildContentSql(sourceSql, metaData, databaseExecuteParameters);
		String countSql = null;
		// Count SQL is produced only for pageable views. When the view is not pageable, countSql
		// stays null and the count query is never created.
		if (canPageable) {
			countSql = this.buildCountSql(sourceSql, metaData, databaseExecuteParameters);
		}
		String dataSourceCode = databaseView.getDatabaseCode();
		if (StringUtils.isBlank(dataSourceCode)) {
			dataSourceCode = "default";
		}
		/**
		 * 第三步，查询参数匹配，依据传入的request中参数列表，将查询的语句进行相应的赋值操作<br/>
		 */
		// 获取租户上下文
		String tenantCode = TenantUtils.getTenantCode();
		// Pairs each parameter with the strategy that binds its value: matedata parameters use the
		// adapter, and dynamic ones use the first operator strategy matching their target operator
		// type. bindQuery looks up these same parameter instances in this map.
		Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping = Maps.newLinkedHashMap();
		for (DatabaseExecuteParameter databaseExecuteParameter : databaseExecuteParameters) {
			String targetOpType = databaseExecuteParameter.getTargetOpType();
			String resource = databaseExecuteParameter.getResource();
			if (StringUtils.equals(resource, "matedata")) {// 对于原始数据级别的查询条件，均简单处理
				databaseExecutionStrategyMapping.put(databaseExecuteParameter, new ParameterOperatorBindingStrategyAdapter());
				continue;
			}
			for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : this.parameterOperatorBindingStrategies) {
				String bindType = parameterOperatorBindingStrategy.getBindType();
				if (StringUtils.equals(bindType, targetOpType)) {
					databaseExecutionStrategyMapping.put(databaseExecuteParameter, parameterOperatorBindingStrategy);
					break;
				}
			}
		}
		/**
		 * 开始准备执行语句，正式进入执行模式。<br/>
		 * 首先必须拼装主体的查询执行内容，然后根据是否分页处理，对原始的查询内容进行处理
		 * 最后，需要将对应的Query与Parameter进行匹配
		 */
		EntityManager currentEntityManager = this.cacheEntityManangerService.findByTenantCodeAndDataSourceCode(tenantCode, dataSourceCode);
		// The entity manager is resolved from the current tenant and the data source code. The
		// finally block closes it once both queries are done, whether they succeed or fail.
		try {
			Query contentQuery = currentEntityManager.createNativeQuery(contentSql);
			// Both queries are bound from the same list and mapping, so content and count use
			// identical parameter values.
			this.bindQuery(contentQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
			Query countQuery = null;
			if (canPageable) {
				Pageable pageable = invokeParamContent.getPageable();
				// A missing pageable falls back to page 0 with 50 rows and is written back, so the
				// paging fields set below read the same value.
				if (pageable == null) {
					pageable = PageRequest.of(0, 50);
					invokeParamContent.setPageable(pageable);
				}
				countQuery = currentEntityManager.createNativeQuery(countSql);
				this.bindQuery(countQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
				// The offset is page number times page size; for example, page 2 with size 50
				// starts at row 100 and returns at most 50 rows.
				contentQuery.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
				contentQuery.setMaxResults(pageable.getPageSize());
			}
			List<Object> results = contentQuery.getResultList();
			long maxCount = 0l;
			if (results == null) {
				results = Lists.newArrayList();
			}
			if (canPageable) {
				// The count query's first row is read as a BigInteger and converted to a long
				// total.
				maxCount = ((BigInteger) countQuery.getResultList().get(0)).longValue();
			}
			DatabaseExecuteContent databaseExecuteContent = new DatabaseExecuteContent(results.size());
			// When no rows are returned, the method returns early with the empty flag, the view's
			// pageable flag and zero pages; no total is set.
			if (CollectionUtils.isEmpty(results)) {
				databaseExecuteContent.setEmpty(true);
				databaseExecuteContent.setPageable(europaInfoVo.getPageable());
				databaseExecuteContent.setTotalPages(0);
				return databaseExecuteContent;
			}
			for (int rowIndex = 0; rowIndex < results.size(); rowIndex++) {
				Object rowItem = results.get(rowIndex);
				// Single-column native queries return each row as a plain value rather than an
				// array, so it is wrapped to let one loop handle both shapes.
				Object[] rowItems = rowItem instanceof Object[] ? (Object[]) rowItem : new Object[] { rowItem };
				for (int index = 0; index < rowItems.length; index++) {
					// Columns map to metadata fields by position, so the select list must keep the
					// same order as the metadata fields.
					MetaDataField metaDataField = metaData.getMetaDataField(index);
					String fieldName = metaDataField.getFieldName();
					Object fieldContent = rowItems[index];
					databaseExecuteContent.setContent(rowIndex, fieldName, fieldContent);
				}
			}

			if (europaInfoVo.getPageable()) {
				Pageable pageable = invokeParamContent.getPageable();
				databaseExecuteContent.setEmpty(false);
				databaseExecuteContent.setNumberOfPage(pageable.getPageSize());
				databaseExecuteContent.setPageable(true);
				databaseExecuteContent.setPageNumber(pageable.getPageNumber());
				databaseExecuteContent.setTotalElements(maxCount);
				// Page count is a ceiling division; for example, 101 rows at size 50 gives (101 +
				// 49) / 50 = 3 pages.
				databaseExecuteContent.setTotalPages((int) ((maxCount + pageable.getPageSize() - 1) / pageable.getPageSize()));
			} else {
				// A non-pageable result is reported as a single page whose size and total both
				// equal the number of returned rows.
				databaseExecuteContent.setEmpty(false);
				databaseExecuteContent.setNumberOfPage(results.size());
				databaseExecuteContent.setPageable(false);
				databaseExecuteContent.setPageNumber(0);
				databaseExecuteContent.setTotalElements(results.size());
				databaseExecuteContent.setTotalPages(1);
			}

			return databaseExecuteContent;
		} finally {
			currentEntityManager.close();
		}
	}

	/**
	 * Binds every parameter in list order through its mapped strategy, using the parameter name as
	 * the query parameter and its resolved value. Content and count queries both pass through here
	 * with the same inputs.
	 */
	private void bindQuery(Query query, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping, List<DatabaseExecuteParameter> databaseExecuteParameters) {
		for (int index = 0; index < databaseExecuteParameters.size(); index++) {
			DatabaseExecuteParameter databaseExecuteParameter = databaseExecuteParameters.get(index);
			String parameterName = databaseExecuteParameter.getParamName();
			Object value = databaseExecuteParameter.getValue();
			ParameterOperatorBindingStrategy parameterOperatorBindingStrategy = databaseExecutionStrategyMapping.get(databaseExecuteParameter);
			parameterOperatorBindingStrategy.expressionBind(query, parameterName, value);
		}
	}
}
