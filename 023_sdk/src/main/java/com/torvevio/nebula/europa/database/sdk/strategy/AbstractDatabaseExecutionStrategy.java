/*
 * Turns a database view definition and an incoming request into native SQL, runs it through a JPA
 * EntityManager and returns rows, a count or statistics. Callers go in this order:
 * buildRequestParameter flattens query parameters, top-level JSON body values, paging and sort
 * into one request object. buildExecuteParameters and buildOrderParameters then turn the view's
 * conditions and orders into parameters, using the injected operator, value and field-function
 * strategies. buildExecuteContent passes these to an inner loader. The loader builds the SQL
 * through SQLAnalyzeUtils, binds values, runs the queries and merges external interceptor columns
 * and a view-specific result interceptor. Subclasses supply only the view's source SQL.
 */
package com.torvevio.nebula.europa.database.sdk.strategy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.dto.FieldStatisticBaseDto;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteContent;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseOrderParameter;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.database.sdk.service.CacheEntityManangerService;
import com.torvevio.nebula.europa.database.sdk.service.ExecuteParameterBuildInterceptor;
import com.torvevio.nebula.europa.database.sdk.utils.SQLAnalyzeUtils;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewExternalFieldVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewMateDataConditionVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewOrderVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewParameterConditionVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.torvevio.nebula.europa.sdk.context.execute.OrderParameter;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaDataField;
import com.torvevio.nebula.europa.sdk.enums.ExecuteContentSqlTypeEnum;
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
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.CollectionUtils;

/**
 * 动作执行策略 此策略用来将数据库视图进行一定的规则构建之后成为可以执行的SQL
 * 
 *
 */
public abstract class AbstractDatabaseExecutionStrategy {

	/**
	 * Used to copy view condition and order objects into execute and order parameter objects, with
	 * LinkedHashSet and ArrayList as the whitelisted collection types.
	 */
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	/**
	 * 值转换策略，所有可用的值转换策略
	 */
	@Autowired
	private Set<ParameterValueBindingStrategy> parameterValueBindingStrategies;

	/**
	 * 字段转换函数
	 */
	@Autowired(required = false)
	private Set<FieldConvertFuncStrategy> fieldConvertFuncStrategies;

	/**
	 * entity相关服务
	 */
	@Autowired
	private CacheEntityManangerService cacheEntityManangerService;

	/**
	 * 说明：执行参数构建完成后调用的拦截器
	 */
	@Autowired(required = false)
	private Set<ExecuteParameterBuildInterceptor> executeParameterBuildInterceptors;
	/**
	 * 说明：外部查询拦截器
	 */
	@Autowired(required = false)
	private List<ExternalQueryInterceptor> externalQueryInterceptors;
	/**
	 * 操作符转换策略
	 */
	@Autowired
	private Set<ParameterOperatorBindingStrategy> parameterOperatorBindingStrategies;

	/**
	 * 查询结果拦截器
	 */
	@Autowired(required = false)
	private List<ExecuteContentInterceptor> executeContentInterceptors;

	/**
	 * 日志对象
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabaseExecutionStrategy.class);

	/**
	 * <p>
	 * sourceSql.
	 * </p>
	 *
	 * @param europaInfoVo a {@link com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo} object.
	 * @return a {@link java.lang.String} object.
	 */
	protected abstract String sourceSql(EuropaInfoVo europaInfoVo);

	/**
	 * 构建当前的原始请求，这个请求将是在整个执行策略中需要被使用的原始请求
	 * <p>
	 * 如果使用的是非Servlet环境，则在service的副本中需要override这个方法并针对原始view进行相关处理(必须要确保所有的参数绑定都有数据进入)，
	 * 然后自行添加原始的RequestParameter参数并返回自身
	 *
	 * @param europaInfoVo a {@link com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo} object.
	 * @param request  a {@link javax.servlet.http.HttpServletRequest} object.
	 * @param pageable a {@link org.springframework.data.domain.Pageable} object.
	 * @return a {@link com.torvevio.nebula.europa.sdk.context.execute.RequestParameter} object.
	 */
	public RequestParameter buildRequestParameter(EuropaInfoVo europaInfoVo, HttpServletRequest request, Pageable pageable) {
		// Query-string parameters are set first and JSON body keys after them, so when both carry
		// the same name the body value is the one set last.
		DatabaseExecuteExternalRequest invokeParamContent = new DatabaseExecuteExternalRequest();
		Map<String, String[]> parameterMap = request.getParameterMap();
		if (!CollectionUtils.isEmpty(parameterMap)) {
			for (Entry<String, String[]> entryItem : parameterMap.entrySet()) {
				String parameterName = entryItem.getKey();
				String[] parameterValues = entryItem.getValue();
				// A parameter with no values is left out, so any dynamic condition with that name
				// is skipped later in buildExecuteParameters.
				if (parameterValues == null || parameterValues.length == 0) {
					continue;
				} else if (parameterValues.length == 1) {
					// A single value is stored as a String, and repeated values as a List; for
					// example "?id=1&id=2" gives id = ["1", "2"].
					invokeParamContent.setAttribute(parameterName, parameterValues[0]);
				} else {
					invokeParamContent.setAttribute(parameterName, Lists.newArrayList(parameterValues));
				}
			}
		}

		/**
		 * 如果是json，则将json的第一层直接进行分拆平摊，作为属性平铺
		 */
		JSONObject bodyJson = null;
		// StringUtils.indexOf returns -1 for a null content type, so a request without one never
		// has its body read; "application/json;charset=UTF-8" also matches.
		if (StringUtils.indexOf(request.getContentType(), "application/json") != -1) {
			try (ServletInputStream inputStream = request.getInputStream()) {
				// The body is read in 4096-byte chunks until the stream reports -1, then decoded
				// as UTF-8 in one go.
				int maxLen = 4096;
				byte[] contentBytes = new byte[maxLen];
				ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();
				int realLen;
				while ((realLen = inputStream.read(contentBytes, 0, maxLen)) != -1) {
					contentBuilder.write(contentBytes, 0, realLen);
				}
				// A null parse result is replaced with an empty object, so the loop below needs no
				// null check.
				bodyJson = ObjectUtils.defaultIfNull(JSONObject.parseObject(new String(contentBuilder.toByteArray(), StandardCharsets.UTF_8)), new JSONObject());
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
				// Read failures surface as IllegalArgumentException, so callers see one exception
				// type for a bad request.
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			Set<Entry<String, Object>> jsonItems = bodyJson.entrySet();
			for (Entry<String, Object> jsonItem : jsonItems) {
				String key = jsonItem.getKey();
				Object value = jsonItem.getValue();
				// JSONObject and JSONArray both extend JSON, so only scalar top-level values
				// become attributes; for {"name":"a","tags":[1]} only name is kept.
				if (value instanceof JSON) {
					continue;
				}
				invokeParamContent.setAttribute(key, value);
			}
		}
		// Each sort order becomes a "sort.<property>" attribute, which is the form
		// buildOrderParameters reads; sort=createTime,desc gives "sort.createTime" = "desc".
		if (pageable != null) {
			invokeParamContent.setPageable(pageable);
			Sort sort = pageable.getSort();
			if (sort != null && !sort.isEmpty()) {
				for (Sort.Order orderItem : sort) {
					invokeParamContent.setAttribute(StringUtils.join(new String[]{"sort.", orderItem.getProperty()}), orderItem.getDirection() == Sort.Direction.ASC ? "asc" : "desc");
				}
			}
		} else {
			// Without paging input the request defaults to page 0 with 50 rows.
			invokeParamContent.setPageable(PageRequest.of(0, 50));
		}
		return invokeParamContent;
	}

	/**
	 * 构建执行参数，包括视图元数据上定义的条件以及请求中出现的动态查询条件
	 *
	 * @param metaData         a {@link com.torvevio.nebula.europa.sdk.context.matedata.MetaData} object.
	 * @param europaInfoVo     a {@link com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo} object.
	 * @param requestParameter a {@link com.torvevio.nebula.europa.sdk.context.execute.RequestParameter} object.
	 * @return a {@link java.util.Set} object.
	 */
	public Set<ExecuteParameter> buildExecuteParameters(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
		// Both casts need the request from buildRequestParameter and a DatabaseViewVo view;
		// anything else throws ClassCastException.
		DatabaseExecuteExternalRequest databaseExecuteExternalRequest = (DatabaseExecuteExternalRequest) requestParameter;
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		Set<DatabaseViewMateDataConditionVo> databaseViewMateDataConditions = databaseView.getDatabaseViewMateDataConditions();
		Set<DatabaseViewParameterConditionVo> databaseViewParameterConditions = databaseView.getDatabaseViewParameterConditions();
		// Insertion order is kept, so the result holds metadata conditions first and then dynamic
		// ones, and buildExecuteContent keeps that order for SQL building and binding.
		Set<ExecuteParameter> allExecuteParameters = Sets.newLinkedHashSet();

		// With no conditions of either kind, an empty set is returned and no strategy maps are
		// built.
		if (CollectionUtils.isEmpty(databaseViewMateDataConditions) && CollectionUtils.isEmpty(databaseViewParameterConditions)) {
			return allExecuteParameters;
		}
		Set<ExecuteParameter> matedataExecuteParameters = Sets.newLinkedHashSet();
		if (!CollectionUtils.isEmpty(databaseViewMateDataConditions)) {
			for (DatabaseViewMateDataConditionVo databaseViewMateDataCondition : databaseViewMateDataConditions) {
				String paramName = databaseViewMateDataCondition.getParamName();
				// Metadata conditions are always included, whatever the request contains, and are
				// tagged "matedata" so later steps can tell them apart from request-driven ones.
				DatabaseExecuteParameter databaseExecuteParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewMateDataCondition, DatabaseExecuteParameter.class, LinkedHashSet.class, ArrayList.class);
				databaseExecuteParameter.setParamName(paramName);
				databaseExecuteParameter.setResource("matedata");
				matedataExecuteParameters.add(databaseExecuteParameter);
			}
		}

		Set<ExecuteParameter> dynamicExecuteParameters = Sets.newLinkedHashSet();
		if (!CollectionUtils.isEmpty(databaseViewParameterConditions)) {
			for (DatabaseViewParameterConditionVo databaseViewParameterCondition : databaseViewParameterConditions) {
				String paramName = databaseViewParameterCondition.getParamName();
				Object externalRequestValue = databaseExecuteExternalRequest.getAttribute(paramName);
				// A dynamic condition takes part only when the request has an attribute with its
				// parameter name; without one, no filter is added for it.
				if (externalRequestValue == null) {
					continue;
				}
				DatabaseExecuteParameter databaseExecuteParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewParameterCondition, DatabaseExecuteParameter.class, LinkedHashSet.class, ArrayList.class);
				// The "dynamic" tag is what validation, WHERE-clause building and
				// operator-strategy lookup select on.
				databaseExecuteParameter.setResource("dynamic");
				dynamicExecuteParameters.add(databaseExecuteParameter);
			}
		}
		// Interceptors may add, remove or change dynamic parameters here; validation runs after
		// them, so anything they produce must pass the same checks.
		if (!CollectionUtils.isEmpty(executeParameterBuildInterceptors)) {
			for (ExecuteParameterBuildInterceptor executeParameterBuildInterceptor : executeParameterBuildInterceptors) {
				executeParameterBuildInterceptor.onBuildExecuteParameters(metaData, europaInfoVo, dynamicExecuteParameters);
			}
		}
		for (ExecuteParameter executeParameter : dynamicExecuteParameters) {
			DatabaseExecuteParameter databaseDynamicExecuteParameter = (DatabaseExecuteParameter) executeParameter;
			// Any failed check throws IllegalArgumentException and stops the whole build.
			validateDynamicExecuteParameters((DatabaseMetaData) metaData, databaseDynamicExecuteParameter);
		}

		// Field functions are keyed by data type joined with function type, for example "mysql" +
		// "date" gives "mysqldate"; a null part joins as an empty string, and on duplicate keys
		// the first one met is kept.
		Map<String, FieldConvertFuncStrategy> fieldConvertFuncMap = CollectionUtils.isEmpty(fieldConvertFuncStrategies) ? Maps.newHashMap()
				: fieldConvertFuncStrategies.stream().collect(Collectors.toMap(f -> StringUtils.join(new String[]{f.getDataType(), f.getFuncType()}), t -> t, (a, b) -> a));

		// Value binding strategies are keyed by bind type alone; on duplicates the first one met
		// in the set is kept.
		Map<String, ParameterValueBindingStrategy> parameterValueBindingMap = parameterValueBindingStrategies.stream()
				.collect(Collectors.toMap(f -> StringUtils.join(new String[]{f.getBindType()}), t -> t, (a, b) -> a));
		if (!CollectionUtils.isEmpty(dynamicExecuteParameters)) {
			for (ExecuteParameter dynamicExecuteParameter : dynamicExecuteParameters) {
				DatabaseExecuteParameter databaseDynamicExecuteParameter = (DatabaseExecuteParameter) dynamicExecuteParameter;
				String targetOpType = databaseDynamicExecuteParameter.getTargetOpType();
				String targetAlias = databaseDynamicExecuteParameter.getTargetAlias();
				String targetTableName = databaseDynamicExecuteParameter.getTargetTableName();
				String targetFieldName = databaseDynamicExecuteParameter.getTargetFieldName();
				String parameterName = databaseDynamicExecuteParameter.getParamName();
				String valueBindType = databaseDynamicExecuteParameter.getValueBindType();
				// Only the first operator strategy whose bind type equals the parameter's operator
				// type is used; validation has already ensured one exists.
				for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : parameterOperatorBindingStrategies) {
					String bindType = parameterOperatorBindingStrategy.getBindType();
					if (!StringUtils.equals(bindType, targetOpType)) {
						continue;
					}
					// 在这里，运算符找到了对应的策略实现，接下来就是操作策略的核心方法
					// 先找到值引用关联的函数进行拼装操作
					ParameterValueBindingStrategy valueBindingStrategy = parameterValueBindingMap.get(valueBindType);
					// The field function is looked up with a fixed "mysql" data type. When a value
					// strategy is found but no function matches, fieldFunc is set to null. When no
					// value strategy is found, fieldFunc keeps whatever value was copied from the
					// view.
					if (Objects.nonNull(valueBindingStrategy)) {
						FieldConvertFuncStrategy fieldConvertFuncStrategy = fieldConvertFuncMap
								.get(StringUtils.join(new String[]{"mysql", valueBindingStrategy.getFieldFuncType()}));
						databaseDynamicExecuteParameter.setFieldFunc(Objects.nonNull(fieldConvertFuncStrategy) ? fieldConvertFuncStrategy.getFunction() : null);
					}

					String fieldFunc = databaseDynamicExecuteParameter.getFieldFunc();

					// The strategy builds the condition expression from alias, table, field,
					// parameter name and optional function. Validate.notBlank throws
					// NullPointerException on null and IllegalArgumentException on a blank result.
					String opExpression = parameterOperatorBindingStrategy.expressionWithFieldFunc(targetAlias, targetTableName, targetFieldName, parameterName, fieldFunc);
					Validate.notBlank(opExpression,  "未成功构建条件表达式[%s]", targetFieldName);
					databaseDynamicExecuteParameter.setTargetOpExpression(opExpression);

					break;
				}
			}
		}
		// Metadata parameters are added before dynamic ones, which fixes the order in which they
		// are later processed and bound.
		allExecuteParameters.addAll(matedataExecuteParameters);
		allExecuteParameters.addAll(dynamicExecuteParameters);
		for (ExecuteParameter executeParameter : allExecuteParameters) {
			DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;
			// A value that is already set, from the view copy or from an interceptor, is kept;
			// binding only fills parameters that have none.
			if (databaseExecuteParameter.getValue() != null) {
				continue;
			}
			String parameterName = databaseExecuteParameter.getParamName();

			Object bindedValue = null;
			ParameterValueBindingStrategy paramFieldBindingStrategy = parameterValueBindingMap.get(databaseExecuteParameter.getValueBindType());
			if (Objects.nonNull(paramFieldBindingStrategy)) {
				// The value strategy reads the value from the flattened request attributes.
				bindedValue = paramFieldBindingStrategy.bindingFieldValue(databaseExecuteParameter, databaseExecuteExternalRequest);
				databaseExecuteParameter.setValue(bindedValue);
			}
			// A non-nullable parameter must end up with a non-null value. A nullable one left null
			// is later removed from the SQL by analysisAndReplaceVar and skipped in bindQuery.
			if (!databaseExecuteParameter.getNullable()) {
				Validate.notNull(bindedValue, "进行数据视图执行时[%s]参数没有找到匹配的转换方式，请检查ParameterValueBindingStrategy的各种具体实现!!", parameterName);
			}
		}
		return allExecuteParameters;
	}

	/**
	 * <p>
	 * validateDynamicExecuteParameters.
	 * </p>
	 *
	 * @param databaseMetaData              a {@link com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData} object.
	 * @param databaseDynamicExecuteParameter a {@link com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter} object.
	 */
	private void validateDynamicExecuteParameters(DatabaseMetaData databaseMetaData, DatabaseExecuteParameter databaseDynamicExecuteParameter) {
		// Checks one dynamic parameter against the metadata and the registered strategies, and
		// throws IllegalArgumentException on the first failure.
		String resource = databaseDynamicExecuteParameter.getResource();
		String paramName = databaseDynamicExecuteParameter.getParamName();
		String targetAlias = databaseDynamicExecuteParameter.getTargetAlias();
		String targetTableName = databaseDynamicExecuteParameter.getTargetTableName();
		String targetFieldName = databaseDynamicExecuteParameter.getTargetFieldName();
		String targetOpType = databaseDynamicExecuteParameter.getTargetOpType();
		String valueBindType = databaseDynamicExecuteParameter.getValueBindType();
		Object value = databaseDynamicExecuteParameter.getValue();

		// An interceptor must keep the "dynamic" tag and a parameter name on anything it adds.
		Validate.isTrue(StringUtils.equals(resource, "dynamic"), "在执行时，发现resource不为“dynamic”的动态查询条件，请检查拦截器!!");
		Validate.notBlank(paramName, "在执行是，发现动态查询条件的设定中缺少参数名信息，请检查拦截器!");
		// Only the first fieldCount metadata fields are scanned. The target field is compared with
		// each field's original name, or with its field name when the original is blank; alias and
		// table appear only in the error message. For original name "user_name" and field name
		// "userName", the target must be "user_name".
		int fieldCount = databaseMetaData.getFieldCount();
		List<MetaDataField> fields = databaseMetaData.getMetaDataFields();
		boolean matched = false;
		for (int i = 0; i < fieldCount; i++) {
			DatabaseMetaDataField metaDataField = (DatabaseMetaDataField) fields.get(i);
			String fieldName = metaDataField.getFieldOriginalName();
			if (StringUtils.isBlank(fieldName)) {
				fieldName = metaDataField.getFieldName();
			}
			if (StringUtils.equals(targetFieldName, fieldName)) {
				matched = true;
				break;
			}
		}
		Validate.isTrue(matched, "在执行时，未在元数据结构中发现别名为【%s】，数据表为【%s】的字段【%s】，请检查!", targetAlias, targetTableName, targetFieldName);
		matched = false;
		// The operator type must match a registered operator strategy, the same lookup
		// buildExecuteParameters and the loader use.
		for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : parameterOperatorBindingStrategies) {
			String bindType = parameterOperatorBindingStrategy.getBindType();
			if (StringUtils.equals(targetOpType, bindType)) {
				matched = true;
				break;
			}
		}
		Validate.isTrue(matched, "在执行时，未找到支持的操作符[%s]转换策略，请检查!", targetOpType);
		// A parameter that already has a value needs no value binding strategy, so the last check
		// is skipped.
		if (value != null) {
			return;
		}
		matched = false;
		for (ParameterValueBindingStrategy paramFieldBindingStrategy : parameterValueBindingStrategies) {
			String bindType = paramFieldBindingStrategy.getBindType();
			if (StringUtils.equals(valueBindType, bindType)) {
				matched = true;
				break;
			}
		}
		Validate.isTrue(matched, "在执行时，未找到支持的值[%s]转换策略，请检查!", valueBindType);
	}

	/**
	 * <p>
	 * buildContentSql.
	 * </p>
	 *
	 * @param sql               a {@link java.lang.String} object.
	 * @param metaData          a {@link com.torvevio.nebula.europa.sdk.context.matedata.MetaData} object.
	 * @param executeParameters a {@link java.util.List} object.
	 * @param orderParameters   a {@link java.util.List} object.
	 * @return a {@link java.lang.String} object.
	 */
	private String buildContentSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters, List<DatabaseOrderParameter> orderParameters) {
		// Content SQL: first strip variables of unbound nullable parameters, then add WHERE
		// conditions from dynamic parameters, then apply ordering. The count and statistic
		// builders repeat the first two steps, so every query filters the same way.
		String targetSql = sql;

		if (!CollectionUtils.isEmpty(executeParameters)) {
			for (DatabaseExecuteParameter executeParameter : executeParameters) {
				if (executeParameter.getNullable() && (executeParameter.getValue() == null)) {
					// Each nullable parameter still without a value has its variable removed;
					// bindQuery skips the same parameters, so the SQL and the bound parameters
					// stay in step.
					targetSql = SQLAnalyzeUtils.analysisAndReplaceVar(targetSql, executeParameter.getParamName());
				}
			}
		}
		if (!CollectionUtils.isEmpty(executeParameters)) {
			// Only dynamic parameters become WHERE conditions; metadata parameters are not added
			// here and are only bound by name in bindQuery.
			List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> StringUtils.equals(item.getResource(), "dynamic"))
					.collect(Collectors.toList());
			targetSql = SQLAnalyzeUtils.analysisAndCreateWhere(targetSql, dynamicExecuteParameters);
		}
		// Ordering is applied only when order parameters exist; enhanceSqlOrder then gets the
		// metadata to adjust the ORDER BY.
		if (!CollectionUtils.isEmpty(orderParameters)) {
			targetSql = SQLAnalyzeUtils.analysisAndCreateOrder(targetSql, orderParameters);

			targetSql = SQLAnalyzeUtils.enhanceSqlOrder(targetSql, (DatabaseMetaData) metaData);
		}
		return targetSql;
	}

	/**
	 * Count SQL applies the same variable stripping and dynamic WHERE as content SQL but no
	 * ordering, then convertToCountSQL turns it into a count query.
	 */
	private String buildCountSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters) {
		String targetCountSql = sql;
		if (!CollectionUtils.isEmpty(executeParameters)) {
			for (DatabaseExecuteParameter executeParameter : executeParameters) {
				if (executeParameter.getNullable() && (executeParameter.getValue() == null)) {
					targetCountSql = SQLAnalyzeUtils.analysisAndReplaceVar(targetCountSql, executeParameter.getParamName());
				}
			}
		}
		if (!CollectionUtils.isEmpty(executeParameters)) {
			List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> StringUtils.equals(item.getResource(), "dynamic"))
					.collect(Collectors.toList());
			// 根据动态View的查询条件进行更新
			targetCountSql = SQLAnalyzeUtils.analysisAndCreateWhere(targetCountSql, dynamicExecuteParameters);
		}
		targetCountSql = SQLAnalyzeUtils.convertToCountSQL(targetCountSql);
		return targetCountSql;
	}

	/**
	 * Statistic SQL applies the same filtering as content SQL, then converts it using the
	 * request's "fieldStatisticInfo" attribute.
	 */
	private String buildStatisticSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters, List<String> statisticFieldNames,
									 DatabaseExecuteExternalRequest invokeParamContent) {
		String targetStatisticSql = sql;
		if (!CollectionUtils.isEmpty(executeParameters)) {
			for (DatabaseExecuteParameter executeParameter : executeParameters) {
				if (executeParameter.getNullable() && (executeParameter.getValue() == null)) {
					targetStatisticSql = SQLAnalyzeUtils.analysisAndReplaceVar(targetStatisticSql, executeParameter.getParamName());
				}
			}
		}
		if (!CollectionUtils.isEmpty(executeParameters)) {
			List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> StringUtils.equals(item.getResource(), "dynamic"))
					.collect(Collectors.toList());
			// 根据动态View的查询条件进行更新
			targetStatisticSql = SQLAnalyzeUtils.analysisAndCreateWhere(targetStatisticSql, dynamicExecuteParameters);
		}

		// The attribute is turned into a string and parsed as FieldStatisticBaseDto. Nested JSON
		// body values are dropped in buildRequestParameter, so it must arrive as a string, for
		// example a query parameter holding JSON text.
		Object fieldObject = invokeParamContent.getAttribute("fieldStatisticInfo");
		if (Objects.isNull(fieldObject)) {
			// A null statistic SQL makes the loader return an empty content object without running
			// a query.
			targetStatisticSql = null;
		} else {
			FieldStatisticBaseDto statisticBaseDto = JSON.parseObject(fieldObject.toString(), FieldStatisticBaseDto.class);
			targetStatisticSql = SQLAnalyzeUtils.convertToStatisticSql(targetStatisticSql, metaData, statisticFieldNames, statisticBaseDto);
		}
		return targetStatisticSql;
	}

	/**
	 * 根据请求中以“sort.”为前缀的参数，构建视图上定义的排序参数
	 *
	 * @param metaData         a {@link com.torvevio.nebula.europa.sdk.context.matedata.MetaData} object.
	 * @param europaInfoVo     a {@link com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo} object.
	 * @param requestParameter a {@link com.torvevio.nebula.europa.sdk.context.execute.RequestParameter} object.
	 * @return a {@link java.util.Set} object.
	 */
	public Set<OrderParameter> buildOrderParameters(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
		// Request must come from buildRequestParameter and the view must be a DatabaseViewVo, or
		// the casts throw.
		DatabaseExecuteExternalRequest databaseExecuteExternalRequest = (DatabaseExecuteExternalRequest) requestParameter;
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		Set<DatabaseViewOrderVo> databaseViewOrders = databaseView.getDatabaseViewOrders();
		Set<OrderParameter> allOrderParameters = Sets.newLinkedHashSet();
		// When the view defines no orders, an empty set is returned and any request sort keys are
		// ignored.
		if (CollectionUtils.isEmpty(databaseViewOrders)) {
			return allOrderParameters;
		}
		Set<OrderParameter> resultOrderParameters = Sets.newLinkedHashSet();
		for (DatabaseViewOrderVo databaseViewOrder : databaseViewOrders) {
			String paramName = databaseViewOrder.getParamName();
			// For view order parameter "createTime", the request attribute looked up is
			// "sort.createTime".
			String requestParamName = StringUtils.join(new String[]{"sort.", paramName});
			Object externalRequestValue = databaseExecuteExternalRequest.getAttribute(requestParamName);
			if (externalRequestValue == null) {
				continue;
			}
			String targetOrderType = externalRequestValue.toString();
			// Only "asc" or "desc", in any case, is accepted; other values are skipped, and an
			// accepted value is stored as given, for example "DESC".
			if (!StringUtils.equalsAnyIgnoreCase(targetOrderType, "asc", "desc")) {
				continue;
			}
			DatabaseOrderParameter databaseOrderParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewOrder, DatabaseOrderParameter.class, LinkedHashSet.class,
					ArrayList.class);
			databaseOrderParameter.setTargetOrderType(targetOrderType);
			resultOrderParameters.add(databaseOrderParameter);
		}
		// Result keeps the view's order sequence, which decides the column order in the generated
		// ORDER BY.
		return resultOrderParameters;
	}

	/**
	 * Copies the parameter sets into lists in iteration order. Execute parameters are all cast;
	 * order parameters that are not DatabaseOrderParameter are dropped. A failed cast becomes
	 * IllegalArgumentException. Any exception from the loader is logged and null is returned, so
	 * callers must handle null.
	 */
	public ExecuteContent buildExecuteContent(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter, Set<ExecuteParameter> executeParameters,
											  Set<OrderParameter> orderParameters, Integer sqlType) {
		List<DatabaseExecuteParameter> databaseExecuteParameters = Lists.newArrayList();
		List<DatabaseOrderParameter> databaseOrderParameters = Lists.newArrayList();
		try {
			if (!CollectionUtils.isEmpty(executeParameters)) {
				executeParameters.stream().forEach(item -> databaseExecuteParameters.add((DatabaseExecuteParameter) item));
			}
			if (!CollectionUtils.isEmpty(orderParameters)) {
				orderParameters.stream().forEach(item -> {
					if (item instanceof DatabaseOrderParameter) {
						databaseOrderParameters.add((DatabaseOrderParameter) item);
					}
				});
			}
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("错误的条件参数类型，请检查!!");
		}

		try {
			// 获取当前的认证对象信息
			SecurityContext securityContext = SecurityContextHolder.getContext();
			Authentication authentication = securityContext.getAuthentication();
			return new ExecuteContentCacheLoader(metaData, europaInfoVo, requestParameter, sqlType, databaseExecuteParameters, databaseOrderParameters, authentication)
					.call();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Runs only the count query and fills paging fields; no rows are loaded.
	 */
	private DatabaseExecuteContent executeQueryOnlyCount(String countSql, EntityManager currentEntityManager,
														 Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping,
														 List<DatabaseExecuteParameter> databaseExecuteParameters, DatabaseExecuteExternalRequest invokeParamContent) {
		Query countQuery = null;
		long maxCount = 0L;
		DatabaseExecuteContent databaseExecuteContent = null;
		// A missing pageable defaults to page 0 with size 50 and is written back to the request.
		Pageable pageable = invokeParamContent.getPageable();
		if (pageable == null) {
			pageable = PageRequest.of(0, 50);
			invokeParamContent.setPageable(pageable);
		}
		countQuery = currentEntityManager.createNativeQuery(countSql);
		bindQuery(countQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);

		// Each count row is cast to BigInteger and the rows are summed, so a count split over rows
		// of 3 and 4 gives 7.
		List<Object> countResults = countQuery.getResultList();
		if (!CollectionUtils.isEmpty(countResults)) {
			for (Object countObject : countResults) {
				maxCount += ((BigInteger) countObject).longValue();
			}
		}
		// Content capacity is the count narrowed to int; the long value is kept separately as
		// total elements.
		databaseExecuteContent = new DatabaseExecuteContent((int) maxCount);
		databaseExecuteContent.setEmpty(false);
		databaseExecuteContent.setNumberOfPage(pageable.getPageSize());
		databaseExecuteContent.setPageable(true);
		databaseExecuteContent.setPageNumber(pageable.getPageNumber());
		databaseExecuteContent.setTotalElements(maxCount);
		// Total pages is the ceiling of count over page size: 101 rows at size 50 gives 2 + 1 = 3.
		databaseExecuteContent.setTotalPages((int) (maxCount / pageable.getPageSize()) + ((maxCount % pageable.getPageSize()) > 0 ? 1 : 0));
		return databaseExecuteContent;
	}

	/**
	 * Runs the statistic query and stores each value as a string, or null, under its statistic
	 * field name.
	 */
	private DatabaseExecuteContent executeQueryStatistic(String statisticSql, EntityManager currentEntityManager,
														 Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping,
														 List<DatabaseExecuteParameter> databaseExecuteParameters, List<String> statisticFieldNames) {
		Query statisticQuery = null;
		DatabaseExecuteContent databaseExecuteContent = null;
		statisticQuery = currentEntityManager.createNativeQuery(statisticSql);
		bindQuery(statisticQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
		List<?> results = statisticQuery.getResultList();
		if (results == null) {
			results = Lists.newArrayList();
		}
		// An empty result returns content marked empty with no rows.
		databaseExecuteContent = new DatabaseExecuteContent(results.size());
		if (CollectionUtils.isEmpty(results)) {
			databaseExecuteContent.setEmpty(CollectionUtils.isEmpty(results));
			return databaseExecuteContent;
		}
		// With a single statistic field, only the first result, read as a plain scalar, is stored
		// under row 0.
		if (statisticFieldNames.size() == 1) {
			// 只有一个统计字段时，结果集中只取第一个单值
			String fieldName = statisticFieldNames.get(0);
			Object fieldContent = Objects.toString(results.get(0), null);
			databaseExecuteContent.setContent(0, fieldName, fieldContent);
		} else {
			// With several fields each row is an Object[], and column i is stored under
			// statisticFieldNames.get(i).
			List<Object[]> resultObjects = (List<Object[]>) results;
			for (int rowIndex = 0; rowIndex < resultObjects.size(); rowIndex++) {
				for (int index = 0; index < resultObjects.get(rowIndex).length; index++) {
					String fieldName = statisticFieldNames.get(index);
					Object fieldContent = Objects.toString(resultObjects.get(rowIndex)[index], null);
					databaseExecuteContent.setContent(rowIndex, fieldName, fieldContent);
				}
			}
		}
		return databaseExecuteContent;
	}

	/**
	 * Runs the content query, plus the count query when paging is on, and maps each column to the
	 * metadata field at the same index.
	 */
	private DatabaseExecuteContent executeQuery(String contentSql, String countSql, boolean canPageable, MetaData metaData, EuropaInfoVo europaInfoVo,
												EntityManager currentEntityManager, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping,
												List<DatabaseExecuteParameter> databaseExecuteParameters, DatabaseExecuteExternalRequest invokeParamContent) {
		// The full SQL is logged at info level before execution.
		LOGGER.info("执行的sql:{}", contentSql);
		Query contentQuery = null;
		Query countQuery = null;
		long maxCount = 0L;
		DatabaseExecuteContent databaseExecuteContent = null;
		contentQuery = currentEntityManager.createNativeQuery(contentSql);
		bindQuery(contentQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
		// Offset is page number times page size: page 2 at size 50 reads rows 100 to 149. Both
		// queries get the same parameter bindings.
		if (canPageable) {
			Pageable pageable = invokeParamContent.getPageable();
			if (pageable == null) {
				pageable = PageRequest.of(0, 50);
				invokeParamContent.setPageable(pageable);
			}
			countQuery = currentEntityManager.createNativeQuery(countSql);
			bindQuery(countQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
			contentQuery.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
			contentQuery.setMaxResults(pageable.getPageSize());
		}
		List<?> results = contentQuery.getResultList();
		if (results == null) {
			results = Lists.newArrayList();
		}
		// Count rows are summed as BigInteger values, as in executeQueryOnlyCount.
		if (canPageable) {
			List<Object> countResults = countQuery.getResultList();
			if (!CollectionUtils.isEmpty(countResults)) {
				for (Object countObject : countResults) {
					maxCount += ((BigInteger) countObject).longValue();
				}
			}
		}
		databaseExecuteContent = new DatabaseExecuteContent(results.size());
		// Paged results report the page request and the count. Unpaged results report one page
		// whose size and total equal the row count, and are never marked empty.
		if (europaInfoVo.getPageable()) {
			Pageable pageable = invokeParamContent.getPageable();
			databaseExecuteContent.setEmpty(CollectionUtils.isEmpty(results));
			databaseExecuteContent.setNumberOfPage(pageable.getPageSize());
			databaseExecuteContent.setPageable(true);
			databaseExecuteContent.setPageNumber(pageable.getPageNumber());
			databaseExecuteContent.setTotalElements(maxCount);
			databaseExecuteContent.setTotalPages((int) (maxCount / pageable.getPageSize()) + ((maxCount % pageable.getPageSize()) > 0 ? 1 : 0));
		} else {
			databaseExecuteContent.setEmpty(false);
			databaseExecuteContent.setNumberOfPage(results.size());
			databaseExecuteContent.setPageable(false);
			databaseExecuteContent.setPageNumber(0);
			databaseExecuteContent.setTotalElements(results.size());
			databaseExecuteContent.setTotalPages(1);
		}
		if (!CollectionUtils.isEmpty(results)) {
			for (int rowIndex = 0; rowIndex < results.size(); rowIndex++) {
				// A native query with a single select item returns plain values rather than Object[] rows.
				Object[] rowItems = results.get(rowIndex) instanceof Object[] ? (Object[]) results.get(rowIndex) : new Object[] {results.get(rowIndex)};
				for (int index = 0; index < rowItems.length; index++) {
					// Column index is used as the metadata field index, so the source SQL's select
					// list must follow the metadata field order.
					MetaDataField metaDataField = metaData.getMetaDataField(index);
					String fieldName = metaDataField.getFieldName();
					Object fieldContent = rowItems[index];
					// 下面设置内容的时候这里的索引，一定是所有字段中的索引。
					databaseExecuteContent.setContent(rowIndex, fieldName, fieldContent);
				}
			}
		}
		LOGGER.info("执行结果数据:{}", databaseExecuteContent);
		return databaseExecuteContent;
	}

	/**
	 * 绑定数据库查询对象与条件
	 *
	 * @param query
	 * @param databaseExecutionStrategyMapping
	 * @param databaseExecuteParameters
	 */
	private void bindQuery(Query query, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping,
						   List<DatabaseExecuteParameter> databaseExecuteParameters) {
		// Parameters are bound in list order through their operator strategy. Nullable ones
		// without a value are skipped, matching the variables removed during SQL building. For
		// parameters from buildExecuteParameters, the loader's mapping has an entry for each one,
		// either the adapter or a validated operator strategy.
		for (int index = 0; index < databaseExecuteParameters.size(); index++) {
			DatabaseExecuteParameter databaseExecuteParameter = databaseExecuteParameters.get(index);
			String parameterName = databaseExecuteParameter.getParamName();
			Object value = databaseExecuteParameter.getValue();
			if (databaseExecuteParameter.getNullable() && (value == null)) {
				continue;
			}
			ParameterOperatorBindingStrategy parameterOperatorBindingStrategy = databaseExecutionStrategyMapping.get(databaseExecuteParameter);
			parameterOperatorBindingStrategy.expressionBind(query, parameterName, value);
		}
	}

	/**
	 * 执行内容的加载器，根据sqlType构建对应的SQL并完成查询
	 */
	private class ExecuteContentCacheLoader implements Callable<DatabaseExecuteContent> {

		/**
		 * Holds everything one execution needs, so that call() depends only on these fields and
		 * the outer class's injected beans.
		 */
		private MetaData metaData;

		// View
		private EuropaInfoVo europaInfoVo;
		private RequestParameter requestParameter;
		private Integer sqlType;

		/**
		 * 执行参数
		 */
		private List<DatabaseExecuteParameter> databaseExecuteParameters = null;

		private List<DatabaseOrderParameter> databaseOrderParameters = null;

		/**
		 * 权限认证对象
		 */
		private Authentication authentication;

		public ExecuteContentCacheLoader(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter, Integer sqlType,
				List<DatabaseExecuteParameter> databaseExecuteParameters, List<DatabaseOrderParameter> databaseOrderParameters,
				Authentication authentication) {

			// The captured authentication may be null; call() then leaves the security context as
			// it is.
			this.authentication = authentication;
			this.metaData = metaData;

			this.europaInfoVo = europaInfoVo;
			this.requestParameter = requestParameter;
			this.sqlType = sqlType;
			this.databaseExecuteParameters = databaseExecuteParameters;
			this.databaseOrderParameters = databaseOrderParameters;
		}

		@Override
		public DatabaseExecuteContent call() {
			// Flow: restore authentication, build the SQL for the requested type, map parameters
			// to operator strategies, pick the tenant's EntityManager, run the queries, then merge
			// external fields and apply the result interceptor.
			DatabaseExecuteExternalRequest invokeParamContent = (DatabaseExecuteExternalRequest) requestParameter;
			// Authentication is set on the executing thread's context so that tenant lookup and
			// interceptors see the caller's identity.
			if (authentication != null) {
				SecurityContext currentSecurityContext = SecurityContextHolder.getContext();
				currentSecurityContext.setAuthentication(authentication);
			}
			DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
			Boolean canPageable = europaInfoVo.getPageable();
			// Source SQL comes from the subclass; a blank value throws IllegalArgumentException
			// before any query is built.
			String sourceSql = sourceSql(europaInfoVo);
			Validate.notBlank(sourceSql, "错误的数据视图原始SQL，请检查!!");
			String contentSql = null;
			String statisticSql = null;
			List<String> statisticFieldNames = Lists.newArrayList();
			// Content SQL is built only for the content type and statistic SQL only for the
			// statistic type; count SQL is built whenever the view is pageable or a count was
			// requested.
			if (ExecuteContentSqlTypeEnum.CONTENT_SQL.getStatus().equals(sqlType)) {
				contentSql = buildContentSql(sourceSql, metaData, databaseExecuteParameters, databaseOrderParameters);
			} else if (ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus().equals(sqlType)) {
				statisticSql = buildStatisticSql(sourceSql, metaData, databaseExecuteParameters, statisticFieldNames, invokeParamContent);
			}
			String countSql = null;
			if (canPageable || ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus().equals(sqlType)) {
				countSql = buildCountSql(sourceSql, metaData, databaseExecuteParameters);
			}
			// A view without a data source code uses "default".
			String dataSourceCode = databaseView.getDatasouceCode();
			if (StringUtils.isBlank(dataSourceCode)) {
				dataSourceCode = "default";
			}
			String tenantCode = TenantUtils.getTenantCode();
			Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping = Maps.newLinkedHashMap();
			for (DatabaseExecuteParameter databaseExecuteParameter : databaseExecuteParameters) {
				String targetOpType = databaseExecuteParameter.getTargetOpType();
				String resource = databaseExecuteParameter.getResource();
				// Metadata parameters get the adapter because they carry no request operator;
				// dynamic ones get the first operator strategy whose bind type matches.
				if (StringUtils.equals(resource, "matedata")) {
					// 因为是元数据上的定义，不是动态参数，所以没有找不到对应的操作符转换策略，此时直接采用adapter
					databaseExecutionStrategyMapping.put(databaseExecuteParameter, new ParameterOperatorBindingStrategyAdapter());
					continue;
				}
				// 根据具体的运算标记选择适合的策略
				for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : parameterOperatorBindingStrategies) {
					String bindType = parameterOperatorBindingStrategy.getBindType();
					if (StringUtils.equals(bindType, targetOpType)) {
						databaseExecutionStrategyMapping.put(databaseExecuteParameter, parameterOperatorBindingStrategy);
						break;
					}
				}
			}
			// EntityManager is chosen by tenant code and data source code and closed in the
			// finally block below.
			EntityManager currentEntityManager = cacheEntityManangerService.findByTenantCodeAndDataSourceCode(tenantCode, dataSourceCode);
			try {
				// Empty result returned when a statistic request produced no SQL or no field
				// names.
				DatabaseExecuteContent databaseExecuteContent = new DatabaseExecuteContent(0);
				if (ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus().equals(sqlType)) {
					databaseExecuteContent = executeQueryOnlyCount(countSql, currentEntityManager, databaseExecutionStrategyMapping, databaseExecuteParameters, invokeParamContent);
				} else if (ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus().equals(sqlType)) {
					if (StringUtils.isBlank(statisticSql) || CollectionUtils.isEmpty(statisticFieldNames)) {
						return databaseExecuteContent;
					}
					databaseExecuteContent = executeQueryStatistic(statisticSql, currentEntityManager, databaseExecutionStrategyMapping, databaseExecuteParameters,
							statisticFieldNames);
				} else {
					databaseExecuteContent = executeQuery(contentSql, countSql, canPageable, metaData, europaInfoVo, currentEntityManager, databaseExecutionStrategyMapping,
							databaseExecuteParameters, invokeParamContent);
				}
				DatabaseViewVo databaseViewVo = (DatabaseViewVo) europaInfoVo.getView();
				Set<DatabaseViewExternalFieldVo> databaseViewExternalFields = databaseViewVo.getDatabaseViewExternalFields();
				// External fields are grouped by interceptor code, and blank codes are dropped.
				// Each interceptor returns rows aligned by index with the content rows, and values
				// are copied by position: fields [a, b] with row [x, y] set a = x and b = y. Extra
				// rows or columns on either side are ignored. This runs for every query type.
				if (!CollectionUtils.isEmpty(externalQueryInterceptors) && !CollectionUtils.isEmpty(databaseViewExternalFields)) {
					// Interceptor codes must be unique; Collectors.toMap throws
					// IllegalStateException on a duplicate key.
					Map<String, ExternalQueryInterceptor> externalQueryInterceptorMapping = externalQueryInterceptors.stream()
							.collect(Collectors.toMap(ExternalQueryInterceptor::code, item -> item));
					Map<String, List<DatabaseViewExternalFieldVo>> databaseViewExternalFieldGroups = databaseViewExternalFields.stream()
							.filter(item -> StringUtils.isNotBlank(item.getInterceptorCode())).collect(Collectors.groupingBy(DatabaseViewExternalFieldVo::getInterceptorCode));
					for (Entry<String, List<DatabaseViewExternalFieldVo>> databaseViewExternalFieldGroupEntry : databaseViewExternalFieldGroups.entrySet()) {
						String interceptorCode = databaseViewExternalFieldGroupEntry.getKey();
						List<String> fieldNames = databaseViewExternalFieldGroupEntry.getValue().stream().map(DatabaseViewExternalFieldVo::getFieldName)
								.collect(Collectors.toList());
						ExternalQueryInterceptor currentExternalQueryInterceptor = externalQueryInterceptorMapping.get(interceptorCode);
						// Fields whose interceptor code has no registered interceptor keep their
						// query values, and a warning is logged.
						if (currentExternalQueryInterceptor == null) {
							LOGGER.warn("not found ExternalQueryInterceptor [{}] ", interceptorCode);
							continue;
						}
						List<Object[]> externalResutls = currentExternalQueryInterceptor.process(currentEntityManager, metaData, europaInfoVo, databaseExecuteContent,
								fieldNames.toArray(new String[] {}));
						LOGGER.info("查询结果集:{}", externalResutls);
						if (CollectionUtils.isEmpty(externalResutls)) {
							continue;
						}
						List<Map<String, Object>> contentResutls = databaseExecuteContent.getResults();
						for (int index = 0; (index < contentResutls.size()) && (index < externalResutls.size()); index++) {
							Map<String, Object> contentResutlItem = contentResutls.get(index);
							Object[] externalResutItem = externalResutls.get(index);
							if ((externalResutItem == null) || (externalResutItem.length == 0)) {
								continue;
							}
							for (int itemIndex = 0; (itemIndex < fieldNames.size()) && (itemIndex < externalResutItem.length); itemIndex++) {
								String fieldName = fieldNames.get(itemIndex);
								contentResutlItem.put(fieldName, externalResutItem[itemIndex]);
							}
						}
					}
				}
				// 根据视图的注册编码找到对应的拦截器进行拦截处理
				if (CollectionUtils.isEmpty(executeContentInterceptors) || ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus().equals(sqlType)
						|| ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus().equals(sqlType)) {
					// Count and statistic results, or any result when no content interceptors are
					// registered, are returned without result interception.
					return databaseExecuteContent;
				}
				// Register codes must be unique, or Collectors.toMap throws IllegalStateException.
				Map<String, ExecuteContentInterceptor> executeContentInterceptorMap = executeContentInterceptors.stream()
						.collect(Collectors.toMap(ExecuteContentInterceptor::registerCode, item -> item));
				ExecuteContentInterceptor executeContentInterceptor = executeContentInterceptorMap.get(databaseViewVo.getRegisterCode());
				if (ObjectUtils.isEmpty(executeContentInterceptor)) {
					return databaseExecuteContent;
				}

				// Interceptor's returned object replaces the query result as the final content.
				return executeContentInterceptor.process(databaseExecuteContent);
			} finally {
				// EntityManager is closed on every path, including early returns and exceptions,
				// so the next call must obtain a new one from the cache service.
				currentEntityManager.close();
			}
		}
	}
}
