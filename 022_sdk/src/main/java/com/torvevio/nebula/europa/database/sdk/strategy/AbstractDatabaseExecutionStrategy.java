/*
 * Serves data-view queries: it turns an HTTP request into one attribute store, derives execute and
 * order parameters from the view definition, builds native SQL from the subclass's source SQL and
 * runs it on an EntityManager chosen by tenant and data source. Callers go through
 * buildRequestParameter, then buildExecuteParameters and buildOrderParameters, then
 * buildExecuteContent, which hands everything to the inner ExecuteContentCacheLoader whose call()
 * builds, binds and executes the content, count or statistic SQL. The injected strategy
 * collections are shared by every step: operator strategies turn dynamic conditions into WHERE
 * fragments and bind their values, and value binding strategies pull values out of the request.
 * databaseType is passed to every SQL parse and rewrite, and call() and bindQuery rely on one
 * shared rule: SQL text is upper-cased outside literals and parameter names are upper-cased to
 * match.
 */
package com.torvevio.nebula.europa.database.sdk.strategy;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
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
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.CollectionUtils;

/**
 * AbstractDatabaseExecutionStrategy 数据库执行策略
 *
 */
public abstract class AbstractDatabaseExecutionStrategy {

    /**
     * Copies view condition and order VOs into DatabaseExecuteParameter and DatabaseOrderParameter
     * objects through copyObjectByWhiteList.
     */
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    /**
     * Required. buildExecuteParameters indexes these by getBindType to fill parameter values, and
     * validation looks them up by the parameter's valueBindType.
     */
    @Autowired
    private Set<ParameterValueBindingStrategy> parameterValueBindingStrategies;
    /**
     * Optional. When no bean exists the lookup map is empty, so no field function is ever chosen
     * and fieldFunc is set to null for each dynamic parameter that has a value binding strategy.
     */
    @Autowired(required = false)
    private Set<FieldConvertFuncStrategy> fieldConvertFuncStrategies;
    /**
     * Supplies the EntityManager for a tenant and data source. call() closes it in its finally
     * block once the query is done.
     */
    @Autowired
    private CacheEntityManangerService cacheEntityManangerService;
    /**
     * Optional hooks that receive the dynamic parameter set before it is validated, so anything
     * they add or change is still checked.
     */
    @Autowired(required = false)
    private Set<ExecuteParameterBuildInterceptor> executeParameterBuildInterceptors;
    /**
     * Optional. call() matches them by code() against the interceptor codes of the view's external
     * fields.
     */
    @Autowired(required = false)
    private List<ExternalQueryInterceptor> externalQueryInterceptors;
    /**
     * Required. The first strategy whose getBindType equals a parameter's targetOpType is used,
     * both to build the WHERE expression and later to bind the value, so iteration order decides
     * ties.
     */
    @Autowired
    private Set<ParameterOperatorBindingStrategy> parameterOperatorBindingStrategies;
    /**
     * Optional. call() picks at most one of them by the view's register code and only for content
     * queries.
     */
    @Autowired(required = false)
    private List<ExecuteContentInterceptor> executeContentInterceptors;
    /**
     * Dialect name passed to Druid's parser and to every SQLAnalyzeUtils call. It is also the
     * prefix of the field-convert-function lookup key, so function strategies must be registered
     * with a matching data type.
     */
    @Value("${spring.jpa.database}")
    private String databaseType;

    /**
     * Named placeholders for the ROWNUM paging wrapper built in executeQuery. That method binds
     * them as extra parameters, and bindQuery's upper-casing leaves these already upper-case names
     * as they are.
     */
    private static final String ROW_NUM_FOR_START_ROW = "ROW_NUM_FOR_START_ROW";
    private static final String ROW_NUM_FOR_END_ROW = "ROW_NUM_FOR_END_ROW";

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabaseExecutionStrategy.class);

    /**
     * Must return the view's non-blank source SQL. call() upper-cases it, apart from its string
     * literals, before building anything from it.
     */
    protected abstract String sourceSql(EuropaInfoVo europaInfoVo);

    /**
     * 将HttpServletRequest转换成本策略的RequestParameter子类
     *
     * @param europaInfoVo 可用于检索业务相关的元数据数据
     * @param request      请求对象
     * @return 返回转化好的请求域对象，返回值不允许为空，否则执行该策略时会直接抛NPE异常
     */
    public RequestParameter buildRequestParameter(EuropaInfoVo europaInfoVo, HttpServletRequest request, Pageable pageable) {
        // Everything the request carries (query/form parameters, JSON body fields, sort orders)
        // ends up as attributes of this one object, which the later build steps read by name.
        DatabaseExecuteExternalRequest invokeParamContent = new DatabaseExecuteExternalRequest();
        Map<String, String[]> parameterMap = request.getParameterMap();
        if (!CollectionUtils.isEmpty(parameterMap)) {
            for (Map.Entry<String, String[]> entryItem : parameterMap.entrySet()) {
                String parameterName = entryItem.getKey();
                String[] parameterValues = entryItem.getValue();
                // Single values are stored as a String and repeated parameters as a List of
                // Strings. For example ?a=1 gives a="1" and ?a=1&a=2 gives a=["1","2"]. Entries
                // without values are dropped.
                if (parameterValues == null) {
                    continue;
                }
                if (parameterValues.length == 0) {
                    continue;
                } else if (parameterValues.length == 1) {
                    invokeParamContent.setAttribute(parameterName, parameterValues[0]);
                } else {
                    invokeParamContent.setAttribute(parameterName, Lists.newArrayList(parameterValues));
                }
            }
        }
        // A contains check rather than equals, so a header such as application/json;charset=UTF-8
        // also matches. When the content type is null, StringUtils.indexOf returns -1 and the body
        // is not read.
        if (StringUtils.indexOf(request.getContentType(), "application/json") != -1) {
            JSONObject bodyJson = null;
            try (ServletInputStream inputStream = request.getInputStream()) {
                // The stream is drained in 4 KB chunks into an in-memory buffer, then the whole
                // body is decoded as UTF-8 and parsed in one go.
                int maxLen = 4 * 1024;
                byte[] contentBytes = new byte[maxLen];
                ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();
                int realLen;
                while ((realLen = inputStream.read(contentBytes, 0, maxLen)) != -1) {
                    contentBuilder.write(contentBytes, 0, realLen);
                }
                bodyJson = JSONObject.parseObject(new String(contentBuilder.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                // A read failure is logged and rethrown unchecked, so the request cannot continue
                // with only part of its parameters.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            // 请求体为空时没有可解析的参数
            if (bodyJson != null) {
                Set<Map.Entry<String, Object>> jsonItems = bodyJson.entrySet();
                for (Map.Entry<String, Object> jsonItem : jsonItems) {
                    String key = jsonItem.getKey();
                    Object value = jsonItem.getValue();
                    // Nested objects and arrays (fastjson's JSONObject and JSONArray both extend
                    // JSON) are skipped, so only scalar body values become attributes. They are
                    // set after the query parameters.
                    if (value instanceof JSON) {
                        continue;
                    }
                    invokeParamContent.setAttribute(key, value);
                }
            }
        }
        // Each sort order becomes an attribute named "sort." plus the property, holding "asc" or
        // "desc". For example sort=createTime,desc gives "sort.createTime"="desc", which
        // buildOrderParameters looks up by the view's order param names.
        if (pageable != null) {
            invokeParamContent.setPageable(pageable);
            Sort sort = pageable.getSort();
            if (sort != null && !sort.isEmpty()) {
                for (Sort.Order orderItem : sort) {
                    invokeParamContent.setAttribute(StringUtils.join(new String[]{"sort.", orderItem.getProperty()}), orderItem.getDirection() == Sort.Direction.ASC ? "asc" : "desc");
                }
            }
        } else {
            // pageable为null时设置为默认分页，也就是零页，每页50条
            invokeParamContent.setPageable(PageRequest.of(0, 50));
        }
        return invokeParamContent;
    }

    /**
     * 从数据视图定义上构建ExecuteParameter，返回值保证不为空
     *
     * @param metaData      可用于检索业务相关的元数据数据
     * @param europaInfoVo  可用于检索业务相关的信息，其中包含数据视图的完整信息
     * @param requestParameter 由用户传入的参数信息
     * @return 返回构建后的参数值，不允许为空
     */
    public Set<ExecuteParameter> buildExecuteParameters(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
        // Both casts assume the request came from buildRequestParameter and the view is a
        // DatabaseViewVo; anything else fails with ClassCastException.
        DatabaseExecuteExternalRequest databaseExecuteExternalRequest = (DatabaseExecuteExternalRequest) requestParameter;
        DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
        List<DatabaseViewMateDataConditionVo> databaseViewMateDataConditions = databaseView.getDatabaseViewMateDataConditions();
        List<DatabaseViewParameterConditionVo> databaseViewParameterConditions = databaseView.getDatabaseViewParameterConditions();
        Set<ExecuteParameter> allExecuteParameters = Sets.newLinkedHashSet();
        // With no conditions of either kind the method returns at once, so the build interceptors
        // and validation do not run.
        if (CollectionUtils.isEmpty(databaseViewMateDataConditions) && CollectionUtils.isEmpty(databaseViewParameterConditions)) {
            return allExecuteParameters;
        }
        // Metadata conditions are always included, whatever the request holds. They are tagged
        // "matedata" and get their paramName set explicitly after the whitelist copy.
        Set<ExecuteParameter> matedataExecuteParameters = Sets.newLinkedHashSet();
        if (!CollectionUtils.isEmpty(databaseViewMateDataConditions)) {
            for (DatabaseViewMateDataConditionVo databaseViewMateDataCondition : databaseViewMateDataConditions) {
                String paramName = databaseViewMateDataCondition.getParamName();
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
                // A dynamic condition is kept only when the request has an attribute with its
                // paramName. Absent ones are dropped entirely, so no WHERE fragment is generated
                // for them.
                Object externalRequestValue = databaseExecuteExternalRequest.getAttribute(paramName);
                if (externalRequestValue == null) {
                    continue;
                }
                DatabaseExecuteParameter databaseExecuteParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewParameterCondition, DatabaseExecuteParameter.class, LinkedHashSet.class, ArrayList.class);
                databaseExecuteParameter.setResource("dynamic");
                dynamicExecuteParameters.add(databaseExecuteParameter);
            }
        }
        if (!CollectionUtils.isEmpty(executeParameterBuildInterceptors)) {
            for (ExecuteParameterBuildInterceptor executeParameterBuildInterceptor : executeParameterBuildInterceptors) {
                executeParameterBuildInterceptor.onBuildExecuteParameters(metaData, europaInfoVo, dynamicExecuteParameters);
            }
        }

        // Validation runs after the interceptors, and the first invalid parameter stops the build
        // with an IllegalArgumentException from Validate.
        for (ExecuteParameter executeParameter : dynamicExecuteParameters) {
            DatabaseExecuteParameter databaseDynamicExecuteParameter = (DatabaseExecuteParameter) executeParameter;
            validateDynamicExecuteParameters((DatabaseMetaData) metaData, databaseDynamicExecuteParameter);
        }

        Map<String, FieldConvertFuncStrategy> fieldConvertFuncMap = CollectionUtils.isEmpty(fieldConvertFuncStrategies) ? Maps.newHashMap() : fieldConvertFuncStrategies.stream().collect(Collectors.toMap(f -> StringUtils.join(new String[]{f.getDataType(), f.getFuncType()}), t -> t, (a, b) -> a));
        // Keyed by bindType alone; with a single-element array, join yields that string, or ""
        // when it is null. Duplicate bind types keep the first strategy met.
        Map<String, ParameterValueBindingStrategy> parameterValueBindingMap = parameterValueBindingStrategies.stream().collect(Collectors.toMap(f -> StringUtils.join(new String[]{f.getBindType()}), t -> t, (a, b) -> a));
        if (!CollectionUtils.isEmpty(dynamicExecuteParameters)) {
            for (ExecuteParameter dynamicExecuteParameter : dynamicExecuteParameters) {
                DatabaseExecuteParameter databaseDynamicExecuteParameter = (DatabaseExecuteParameter) dynamicExecuteParameter;
                String targetOpType = databaseDynamicExecuteParameter.getTargetOpType();
                String targetAlias = databaseDynamicExecuteParameter.getTargetAlias();
                String targetTableName = databaseDynamicExecuteParameter.getTargetTableName();
                String targetFieldName = databaseDynamicExecuteParameter.getTargetFieldName();
                String parameterName = databaseDynamicExecuteParameter.getParamName();
                String valueBindType = databaseDynamicExecuteParameter.getValueBindType();

                // Validation has already proven that an operator strategy exists for targetOpType,
                // so each dynamic parameter gets exactly one expression here.
                for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : parameterOperatorBindingStrategies) {
                    String bindType = parameterOperatorBindingStrategy.getBindType();
                    if (StringUtils.equals(bindType, targetOpType)) {
                        ParameterValueBindingStrategy valueBindingStrategy = parameterValueBindingMap.get(valueBindType);
                        // fieldFunc is overwritten only when a value binding strategy exists for
                        // valueBindType: it becomes the function registered for this databaseType
                        // and the strategy's field function type, or null if none is registered.
                        // Otherwise the copied fieldFunc is kept.
                        if (Objects.nonNull(valueBindingStrategy)) {
                            FieldConvertFuncStrategy fieldConvertFuncStrategy = fieldConvertFuncMap.get(StringUtils.join(new String[]{databaseType, valueBindingStrategy.getFieldFuncType()}));
                            databaseDynamicExecuteParameter.setFieldFunc(Objects.nonNull(fieldConvertFuncStrategy) ? fieldConvertFuncStrategy.getFunction() : null);
                        }
                        String fieldFunc = databaseDynamicExecuteParameter.getFieldFunc();
                        String opExpression = parameterOperatorBindingStrategy.expressionWithFieldFunc(targetAlias, targetTableName, targetFieldName, parameterName, fieldFunc);
                        // A strategy that returns a blank expression stops the build, naming the
                        // target field in the message.
                        Validate.notBlank(opExpression, "未成功构建条件表达式[%s]", targetFieldName);
                        databaseDynamicExecuteParameter.setTargetOpExpression(opExpression);
                        break;
                    }
                }
            }
        }

        // Metadata parameters come first and dynamic ones second. The LinkedHashSet keeps that
        // order, which is the order bindQuery later binds them in.
        allExecuteParameters.addAll(matedataExecuteParameters);
        allExecuteParameters.addAll(dynamicExecuteParameters);
        for (ExecuteParameter executeParameter : allExecuteParameters) {
            DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;
            // 有可能已经进行过初始化了,那么这里不需要再进行转换
            if (databaseExecuteParameter.getValue() != null) {
                continue;
            }
            String parameterName = databaseExecuteParameter.getParamName();
            Object bindedValue = null;
            // A parameter whose valueBindType has no strategy keeps a null value. Nullable ones
            // are then dropped from the SQL by buildContentSql/buildCountSql/buildStatisticSql and
            // skipped by bindQuery.
            ParameterValueBindingStrategy paramFieldBindingStrategy = parameterValueBindingMap.get(databaseExecuteParameter.getValueBindType());
            if (Objects.nonNull(paramFieldBindingStrategy)) {
                bindedValue = paramFieldBindingStrategy.bindingFieldValue(databaseExecuteParameter, databaseExecuteExternalRequest);
                databaseExecuteParameter.setValue(bindedValue);
            }
            if (!databaseExecuteParameter.getNullable()) {
                Validate.notNull(bindedValue, "进行数据视图执行时[%s]参数没有找到匹配的转换方式，请检查ParameterValueBindingStrategy的各种具体实现!!", parameterName);
            }
        }
        return allExecuteParameters;
    }

    /**
     * Checks one dynamic parameter against the metadata and the registered strategies, and throws
     * IllegalArgumentException on the first rule it breaks.
     */
    private void validateDynamicExecuteParameters(DatabaseMetaData databaseMetaData, DatabaseExecuteParameter databaseDynamicExecuteParameter) {
        String resource = databaseDynamicExecuteParameter.getResource();
        String paramName = databaseDynamicExecuteParameter.getParamName();
        String targetAlias = databaseDynamicExecuteParameter.getTargetAlias();
        String targetTableName = databaseDynamicExecuteParameter.getTargetTableName();
        String targetFieldName = databaseDynamicExecuteParameter.getTargetFieldName();
        String targetOpType = databaseDynamicExecuteParameter.getTargetOpType();
        String valueBindType = databaseDynamicExecuteParameter.getValueBindType();
        Object value = databaseDynamicExecuteParameter.getValue();

        // Interceptors could have changed the resource; only parameters still tagged "dynamic" are
        // accepted.
        Validate.isTrue(StringUtils.equals(resource, "dynamic"), "在执行时，发现resource不为“dynamic”的动态查询条件，请检查拦截器!!");
        Validate.notBlank(paramName, "在执行是，发现动态查询条件的设定中缺少参数名信息，请检查拦截器!");
        // The target field matches a metadata field by its original name, falling back to
        // fieldName when the original is blank. Alias and table name appear only in the error
        // message and are not compared.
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
        // The operator type must have a registered strategy even when the value is already set,
        // because the WHERE expression and binding both depend on it.
        matched = false;
        for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : parameterOperatorBindingStrategies) {
            String bindType = parameterOperatorBindingStrategy.getBindType();
            if (StringUtils.equals(targetOpType, bindType)) {
                matched = true;
                break;
            }
        }
        Validate.isTrue(matched, "在执行时，未找到支持的操作符[%s]转换策略，请检查!", targetOpType);

        // 值不为空，表示该动态条件已经有明确的值,那么值转换策略也就没有必要进行检查
        if (value != null) {
            return;
        }
        matched = false;
        // Reached only when the value is still null: the parameter then needs a value binding
        // strategy for its valueBindType.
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
     * 通过外部传入的最原始SQL构建一个外部可以用于执行的SQL出来
     *
     * @param sql              原始SQL
     * @param executeParameters 由parameterBuild生成的元数据参数列表
     * @param orderParameters   由orderBuild生成的orderBy排序列表
     * @return 返回构建后的SQL信息，不允许为空
     */
    private String buildContentSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters, List<DatabaseOrderParameter> orderParameters) throws SQLSyntaxErrorException {
        // Each step rewrites the SQL text produced by the one before, so the order matters:
        // placeholders are removed first, WHERE and ORDER BY are added, and rebuildSql runs on the
        // finished statement.
        String targetSql = sql;
        // 1、对可空的executeParameter进行参数判定
        if (!CollectionUtils.isEmpty(executeParameters)) {
            for (DatabaseExecuteParameter executeParameter : executeParameters) {
                // A nullable parameter without a value has its placeholder handled by
                // analysisAndReplaceVar. bindQuery skips the same parameters, so this step and
                // that skip must stay in step.
                if (executeParameter.getNullable() && executeParameter.getValue() == null) {
                    targetSql = SQLAnalyzeUtils.analysisAndReplaceVar(targetSql, executeParameter.getParamName(), databaseType);
                }
            }
        }
        // 2、拼凑where部分
        if (!CollectionUtils.isEmpty(executeParameters)) {
            // Only dynamic parameters are turned into WHERE conditions; metadata parameters are
            // not appended and are only bound by name later.
            List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> {
                return StringUtils.equals(item.getResource(), "dynamic");
            }).collect(Collectors.toList());
            targetSql = SQLAnalyzeUtils.analysisAndCreateWhere(targetSql, dynamicExecuteParameters, databaseType);
        }
        // 3、拼凑order by部分
        if (!CollectionUtils.isEmpty(orderParameters)) {
            // Both order steps run only when there are order parameters, so an unsorted request
            // leaves the view SQL's own ordering untouched.
            targetSql = SQLAnalyzeUtils.analysisAndCreateOrder(targetSql, orderParameters, databaseType);
            targetSql = SQLAnalyzeUtils.enhanceSqlOrder(targetSql, (DatabaseMetaData) metaData, databaseType);
        }
        //4 . 重构sql，目前只处理了select * 后面字段更换为别名+原名 AS 中文别名
        targetSql = rebuildSql(targetSql, metaData);
        return targetSql;
    }

    /**
     * 重构sql，目前只处理了select * 后面字段更换为别名+原名 AS 中文别名
     *
     * @param sql
     * @param metaData
     * @return
     * @throws SQLSyntaxErrorException
     */
    private String rebuildSql(String sql, MetaData metaData) throws SQLSyntaxErrorException {
        // Works on the text: the parsed tree is used only to find each "alias.*" item, and the
        // expansion is done by string replacement on the SQL.
        String rebuildSql = sql;
        // Parsed with the configured dialect. More than one statement is rejected before any cast
        // is attempted.
        List<SQLStatement> sqlOldStatements = SQLUtils.parseStatements(rebuildSql, databaseType);
        // 此处只处理单sql
        if (sqlOldStatements.size() > 1) {
            throw new SQLSyntaxErrorException("MultiQueries is not supported,use single query instead ");
        }
        for (SQLStatement sqlOldStatement : sqlOldStatements) {
            // The casts assume a single plain SELECT query block; other statement or query shapes
            // fail here with ClassCastException.
            SQLSelectStatement sqlStatement = (SQLSelectStatement) sqlOldStatement;
            SQLSelect sqlSelect = sqlStatement.getSelect();
            SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
            List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();

            for (SQLSelectItem sqlSelectItem : selectList) {
                SQLExpr expr = sqlSelectItem.getExpr();
                // 当前使用 * 展开处理只进行 别名.* 格式支持
                Validate.isTrue(expr instanceof SQLPropertyExpr, "当用 * 查询时,*前表别名或字段前表别名不能为空!");
                SQLPropertyExpr sqlPropertyExpr = (SQLPropertyExpr) expr;
                String alias = sqlPropertyExpr.getOwnernName();
                //只展开*的情况
                if ("*".equals(sqlPropertyExpr.getName())) {
                    StringBuilder fileSql = new StringBuilder();
                    for (int index = 0; index < metaData.getFieldCount(); index++) {
                        DatabaseMetaDataField metaDataField = (DatabaseMetaDataField) metaData.getMetaDataField(index);
                        if (alias.equals(metaDataField.getAlias())) {
                            if (StringUtils.isNotEmpty(fileSql.toString())) {
                                fileSql.append(",");
                            }
                            fileSql.append(alias).append(".").append(metaDataField.getFieldOriginalName()).append(" AS ").append(metaDataField.getFieldCnName());
                        }
                    }
                    if (StringUtils.isNotEmpty(fileSql.toString())) {
                        // String.replace swaps every occurrence of the "alias.*" text. When no
                        // metadata field carries the alias, the item is left as it was.
                        rebuildSql = rebuildSql.replace(alias + "." + "*", fileSql.toString());
                    }
                }
            }
        }
        return rebuildSql;
    }

    /**
     * 通过外部传入的最原始SQL构建一个外部可以用于执行的SQL出来,统计记录
     *
     * @param sql              原始SQL
     * @param executeParameters 由parameterBuild生成的元数据参数列表
     * @return 返回构建后的SQL信息，不允许为空
     */
    private String buildCountSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters) {
        // Applies the same placeholder removal and WHERE building as buildContentSql but no
        // ordering, so the count covers exactly the rows the content query filters.
        String targetCountSql = sql;
        // 1、对可空的executeParameter进行参数判定
        if (!CollectionUtils.isEmpty(executeParameters)) {
            for (DatabaseExecuteParameter executeParameter : executeParameters) {
                if (executeParameter.getNullable() && executeParameter.getValue() == null) {
                    targetCountSql = SQLAnalyzeUtils.analysisAndReplaceVar(targetCountSql, executeParameter.getParamName(), databaseType);
                }
            }
        }
        // 2、拼凑where部分
        if (!CollectionUtils.isEmpty(executeParameters)) {
            List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> {
                return StringUtils.equals(item.getResource(), "dynamic");
            }).collect(Collectors.toList());
            targetCountSql = SQLAnalyzeUtils.analysisAndCreateWhere(targetCountSql, dynamicExecuteParameters, databaseType);
        }
        targetCountSql = SQLAnalyzeUtils.convertToCountSQL(targetCountSql);
        return targetCountSql;
    }

    /**
     * 通过原始sql修改为统计sql
     *
     * @param sql
     * @param metaData
     * @param executeParameters
     * @param statisticFieldNames
     * @return
     */
    private String buildStatisticSql(String sql, MetaData metaData, List<DatabaseExecuteParameter> executeParameters, List<String> statisticFieldNames, DatabaseExecuteExternalRequest invokeParamContent) {
        // Shares the first two steps with buildContentSql so statistics are computed over the same
        // filtered rows.
        String targetStatisticSql = sql;
        // 1、对可空的executeParameter进行参数判定
        if (!CollectionUtils.isEmpty(executeParameters)) {
            for (DatabaseExecuteParameter executeParameter : executeParameters) {
                if (executeParameter.getNullable() && executeParameter.getValue() == null) {
                    targetStatisticSql = SQLAnalyzeUtils.analysisAndReplaceVar(targetStatisticSql, executeParameter.getParamName(), databaseType);
                }
            }
        }
        // 2、拼凑where部分
        if (!CollectionUtils.isEmpty(executeParameters)) {
            List<DatabaseExecuteParameter> dynamicExecuteParameters = executeParameters.stream().filter(item -> {
                return StringUtils.equals(item.getResource(), "dynamic");
            }).collect(Collectors.toList());
            targetStatisticSql = SQLAnalyzeUtils.analysisAndCreateWhere(targetStatisticSql, dynamicExecuteParameters, databaseType);
        }
        // 3 解析JSON格式的fieldStatisticInfo参数，得到统计方式和统计字段
        Object fieldObject = invokeParamContent.getAttribute("fieldStatisticInfo");
        // Without a fieldStatisticInfo attribute there is nothing to compute; the null result
        // makes call() return an empty content without querying.
        if (Objects.isNull(fieldObject)) {
            return null;
        }
        // The attribute's string form is parsed as JSON into FieldStatisticBaseDto.
        // statisticFieldNames arrives empty from call() and is passed on here, and call() skips
        // the query if it is still empty afterwards.
        FieldStatisticBaseDto statisticBaseDto = JSON.parseObject(fieldObject.toString(), FieldStatisticBaseDto.class);
        targetStatisticSql = SQLAnalyzeUtils.convertToStatisticSql(targetStatisticSql, metaData, statisticFieldNames, statisticBaseDto);
        return targetStatisticSql;
    }

    /**
     * 通过外部传入的最原始RequestParameter构建一个最终排序对象
     *
     * @param metaData         通过请求的数据视图信息构建出来的元数据数据
     * @param europaInfoVo     可用于检索业务相关的信息，其中包含数据视图的完整信息
     * @param requestParameter 由用户传入的参数信息
     * @return 返回构建后的最终排序对象，不允许为空
     */
    public Set<OrderParameter> buildOrderParameters(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
        // Only fields listed in the view's order definitions can be sorted; sort attributes for
        // any other name are ignored.
        DatabaseExecuteExternalRequest databaseExecuteExternalRequest = (DatabaseExecuteExternalRequest) requestParameter;
        DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
        List<DatabaseViewOrderVo> databaseViewOrders = databaseView.getDatabaseViewOrders();
        Set<OrderParameter> allOrderParameters = Sets.newLinkedHashSet();
        if (CollectionUtils.isEmpty(databaseViewOrders)) {
            return allOrderParameters;
        }
        Set<OrderParameter> resultOrderParameters = Sets.newLinkedHashSet();
        for (DatabaseViewOrderVo databaseViewOrder : databaseViewOrders) {
            String paramName = databaseViewOrder.getParamName();
            // Looks up "sort." plus paramName, the form buildRequestParameter writes for Pageable
            // sorts. A plain request parameter with that name also matches.
            String requestParamName = StringUtils.join(new String[]{"sort.", paramName});
            Object externalRequestValue = databaseExecuteExternalRequest.getAttribute(requestParamName);
            if (externalRequestValue == null) {
                continue;
            }
            String targetOrderType = externalRequestValue.toString();
            // Only asc or desc, compared without regard to case, is accepted, and the value is
            // kept as sent. Any other value drops that order.
            if (!StringUtils.equalsAnyIgnoreCase(targetOrderType, new CharSequence[]{"asc", "desc"})) {
                continue;
            }
            DatabaseOrderParameter databaseOrderParameter = nebulaToolkitService.copyObjectByWhiteList(databaseViewOrder, DatabaseOrderParameter.class, LinkedHashSet.class, ArrayList.class);
            databaseOrderParameter.setTargetOrderType(targetOrderType);
            resultOrderParameters.add(databaseOrderParameter);
        }
        return resultOrderParameters;
    }

    /**
     * 通过执行参数构建一个数据执行内容对象出来
     *
     * @param metaData          可用于检索业务相关的元数据数据
     * @param europaInfoVo      可用于检索业务相关的信息，其中包含数据视图的完整信息
     * @param requestParameter  由用户传入的参数信息
     * @param executeParameters 由parameterBuild生成的元数据参数列表
     * @return 返回最终执行结果数据对象，执行出错时返回null
     */
    public ExecuteContent buildExecuteContent(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter, Set<ExecuteParameter> executeParameters, Set<OrderParameter> orderParameters, Integer sqlType) {
        List<DatabaseExecuteParameter> databaseExecuteParameters = Lists.newArrayList();
        List<DatabaseOrderParameter> databaseOrderParameters = Lists.newArrayList();
        // 转换为数据库执行所需的参数类型
        try {
            // The cast of each execute parameter throws ClassCastException for foreign types,
            // which is reported as IllegalArgumentException. Order parameters of other types are
            // skipped instead.
            if (!CollectionUtils.isEmpty(executeParameters)) {
                executeParameters.forEach(item -> databaseExecuteParameters.add((DatabaseExecuteParameter) item));
            }
            if (!CollectionUtils.isEmpty(orderParameters)) {
                orderParameters.forEach(item -> {
                    if (item instanceof DatabaseOrderParameter) {
                        databaseOrderParameters.add((DatabaseOrderParameter) item);
                    }
                });
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("错误的条件参数类型，请检查!!");
        }
        try {
            //获取认证资料，以便在执行时重新设置。
            SecurityContext securityContext = SecurityContextHolder.getContext();
            Authentication authentication = securityContext.getAuthentication();
            return new ExecuteContentCacheLoader(metaData, europaInfoVo, requestParameter, sqlType, databaseExecuteParameters, databaseOrderParameters, authentication).call();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 单独执行count语句去查询数据
     *
     * @param countSql
     * @param currentEntityManager
     * @param databaseExecutionStrategyMapping
     * @param databaseExecuteParameters
     * @param invokeParamContent
     * @return
     */
    private DatabaseExecuteContent executeQueryOnlyCount(String countSql,
                                                         EntityManager currentEntityManager, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping, List<DatabaseExecuteParameter> databaseExecuteParameters, DatabaseExecuteExternalRequest invokeParamContent) {
        // Runs only the count SQL and fills the paging fields; the returned content has no rows.
        Query countQuery = null;
        long maxCount = 0;
        DatabaseExecuteContent databaseExecuteContent = null;
        // Defaults to page 0 of 50, as buildRequestParameter does; unlike executeQuery, the page
        // number is not moved to 1.
        Pageable pageable = invokeParamContent.getPageable();
        if (pageable == null) {
            pageable = PageRequest.of(0, 50);
            invokeParamContent.setPageable(pageable);
        }
        countQuery = currentEntityManager.createNativeQuery(countSql);
        bindQuery(countQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
        // Each row is cast to BigDecimal and the values are summed, so a count spread over several
        // rows still adds up.
        List<Object> countResults = countQuery.getResultList();
        if (!CollectionUtils.isEmpty(countResults)) {
            for (Object countObject : countResults) {
                maxCount += ((BigDecimal) countObject).longValue();
            }
        }
        databaseExecuteContent = new DatabaseExecuteContent((int) maxCount);
        databaseExecuteContent.setEmpty(false);
        databaseExecuteContent.setNumberOfPage(pageable.getPageSize());
        databaseExecuteContent.setPageable(true);
        databaseExecuteContent.setPageNumber(pageable.getPageNumber());
        databaseExecuteContent.setTotalElements(maxCount);
        // Page count is the total divided by page size, rounded up: 101 rows at 50 per page gives
        // (101 + 49) / 50 = 3.
        databaseExecuteContent.setTotalPages((int) ((maxCount + pageable.getPageSize() - 1) / pageable.getPageSize()));
        return databaseExecuteContent;
    }

    /**
     * 执行 统计查询
     *
     * @param statisticSql
     * @param currentEntityManager
     * @param databaseExecutionStrategyMapping
     * @param databaseExecuteParameters
     * @param statisticFieldNames
     * @return
     */
    private DatabaseExecuteContent executeQueryStatistic(String statisticSql, EntityManager currentEntityManager, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping, List<DatabaseExecuteParameter> databaseExecuteParameters, List<String> statisticFieldNames) {
        // Binds the view parameters, runs the statistic SQL and stores each value as a String,
        // with columns named by statisticFieldNames.
        Query statisticQuery = null;
        DatabaseExecuteContent databaseExecuteContent = null;
        statisticQuery = currentEntityManager.createNativeQuery(statisticSql);
        bindQuery(statisticQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
        List<?> results = statisticQuery.getResultList();
        // A null result list is treated as empty and marked empty before any field names are read.
        if (results == null) {
            results = Lists.newArrayList();
        }
        databaseExecuteContent = new DatabaseExecuteContent(results.size());
        // 如果查询结果为空
        if (CollectionUtils.isEmpty(results)) {
            databaseExecuteContent.setEmpty(true);
            return databaseExecuteContent;
        }
        // 如果只有1个 可能单个输出  或者单行多列
        if (statisticFieldNames.size() == 1) {
            String fieldName = statisticFieldNames.get(0);
            Object fieldContent = Objects.toString(results.get(0), null);
            databaseExecuteContent.setContent(0, fieldName, fieldContent);
        } else {
            // With several fields each row is an Object[]; column i is stored under
            // statisticFieldNames[i], so the list must follow the select column order.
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
     * 执行查询，并且将查询结果转换成DatabaseExecutionContent形式返回
     *
     * @param contentSql
     * @param countSql
     * @param canPageable
     * @param metaData
     * @param europaInfoVo
     * @param currentEntityManager
     * @param databaseExecutionStrategyMapping
     * @param databaseExecuteParameters
     * @param invokeParamContent
     * @return
     */
    private DatabaseExecuteContent executeQuery(String contentSql, String countSql, boolean canPageable, MetaData metaData,
                                                EuropaInfoVo europaInfoVo, EntityManager currentEntityManager, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping, List<DatabaseExecuteParameter> databaseExecuteParameters, DatabaseExecuteExternalRequest invokeParamContent) {
        Query contentQuery = null;
        Query countQuery = null;
        long maxCount = 0;
        DatabaseExecuteContent databaseExecuteContent = null;
        StringBuilder sqlBuilder = new StringBuilder();
        // canPageable is the view's pageable flag from call(); an unpaged view runs the content
        // SQL unchanged and never runs a count.
        if (canPageable) {
            Pageable pageable = invokeParamContent.getPageable();
            if (pageable == null) {
                // Pages are 1-based here. Page 0, which buildRequestParameter uses by default,
                // becomes page 1 with the same size, and the adjusted Pageable is stored back for
                // the result fields below.
                pageable = PageRequest.of(1, 50);
            }
            if (pageable.getPageNumber() < 1) {
                pageable = PageRequest.of(1, pageable.getPageSize());
            }
            invokeParamContent.setPageable(pageable);
            countQuery = currentEntityManager.createNativeQuery(countSql);
            // The count query is bound before the two row-number parameters are appended to the
            // list, so it only receives the view's own parameters.
            bindQuery(countQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
            // The inner query keeps rows with ROWNUM up to the end row and the outer one keeps
            // ROW_ID_FOR_PAGE above the start row. For page 2 of size 50, end is 2 * 50 = 100 and
            // start is (2 - 1) * 50 = 50, giving rows 51 to 100.
            sqlBuilder.append("SELECT * FROM (SELECT TMP_FOR_PAGE.*, ROWNUM ROW_ID_FOR_PAGE       FROM (");
            sqlBuilder.append(contentSql);
            sqlBuilder.append(") TMP_FOR_PAGE WHERE ROWNUM <= :");
            sqlBuilder.append(ROW_NUM_FOR_END_ROW);
            sqlBuilder.append(")");
            sqlBuilder.append("WHERE ROW_ID_FOR_PAGE > :");
            sqlBuilder.append(ROW_NUM_FOR_START_ROW);
            // The row-number parameters are appended to the list and mapping that call() owns,
            // bound through the adapter strategy. Only the content query, bound afterwards, sees
            // them.
            DatabaseExecuteParameter endRow = new DatabaseExecuteParameter();
            endRow.setParamName(ROW_NUM_FOR_END_ROW);
            endRow.setValue(pageable.getPageNumber() * pageable.getPageSize());
            databaseExecuteParameters.add(endRow);
            databaseExecutionStrategyMapping.put(endRow, new ParameterOperatorBindingStrategyAdapter());
            DatabaseExecuteParameter startRow = new DatabaseExecuteParameter();
            startRow.setParamName(ROW_NUM_FOR_START_ROW);
            startRow.setValue((pageable.getPageNumber() - 1) * pageable.getPageSize());
            databaseExecuteParameters.add(startRow);
            databaseExecutionStrategyMapping.put(startRow, new ParameterOperatorBindingStrategyAdapter());
            // Count rows are cast to BigDecimal and summed, as in executeQueryOnlyCount.
            List<Object> countResults = countQuery.getResultList();
            if (!CollectionUtils.isEmpty(countResults)) {
                for (Object countObject : countResults) {
                    maxCount += ((BigDecimal) countObject).longValue();
                }
            }
        } else {
            sqlBuilder.append(contentSql);
        }
        contentQuery = currentEntityManager.createNativeQuery(sqlBuilder.toString());
        bindQuery(contentQuery, databaseExecutionStrategyMapping, databaseExecuteParameters);
        List<Object> results = contentQuery.getResultList();
        if (results == null) {
            results = Lists.newArrayList();
        }
        // The row count is given to the constructor before the rows are copied in.
        databaseExecuteContent = new DatabaseExecuteContent(results.size());
        // 如果查询结果为空
        if (CollectionUtils.isEmpty(results)) {
            databaseExecuteContent.setEmpty(true);
            databaseExecuteContent.setPageable(europaInfoVo.getPageable());
            databaseExecuteContent.setTotalPages(0);
            return databaseExecuteContent;
        }
        for (int rowIndex = 0; rowIndex < results.size(); rowIndex++) {
            Object rowItem = results.get(rowIndex);
            // A single-column select comes back as plain values rather than arrays, so each value
            // is wrapped to share the indexing below.
            Object[] rowItems = rowItem instanceof Object[] ? (Object[]) rowItem : new Object[] { rowItem };
            // With paging, the loop stops one column short, so the wrapper's ROW_ID_FOR_PAGE
            // column is never copied. The other columns are
            // mapped to metadata fields purely by position, so the select list must follow
            // metadata field order.
            for (int index = 0; index < rowItems.length - (canPageable ? 1 : 0); index++) {
                MetaDataField metaDataField = metaData.getMetaDataField(index);
                String fieldName = metaDataField.getFieldName();
                Object fieldContent = rowItems[index];
                databaseExecuteContent.setContent(rowIndex, fieldName, fieldContent);
            }
        }
        // Paged results report the 1-based page number and the count query's total.
        if (europaInfoVo.getPageable()) {
            Pageable pageable = invokeParamContent.getPageable();
            databaseExecuteContent.setEmpty(false);
            // 偏移量
            databaseExecuteContent.setNumberOfPage(pageable.getPageSize());
            databaseExecuteContent.setPageable(true);
            databaseExecuteContent.setPageNumber(pageable.getPageNumber());
            databaseExecuteContent.setTotalElements(maxCount);
            // Total pages is the row count divided by page size, rounded up. For example, 120 rows
            // at 50 per page gives 3, and 100 rows gives 2.
            databaseExecuteContent.setTotalPages((int) ((maxCount + pageable.getPageSize() - 1) / pageable.getPageSize()));
        } else {
            // 偏移量
            databaseExecuteContent.setEmpty(false);
            // Unpaged results are reported as one page 0 that holds every row returned.
            databaseExecuteContent.setNumberOfPage(results.size());
            databaseExecuteContent.setPageable(false);
            databaseExecuteContent.setPageNumber(0);
            databaseExecuteContent.setTotalElements(results.size());
            databaseExecuteContent.setTotalPages(1);
        }
        return databaseExecuteContent;
    }

    /**
     * Upper-cases the SQL text except its quoted string literals, so that a condition such as
     * name = 'abc' still compares with 'abc'.
     */
    private static String toUpperCaseOutsideLiterals(String sql) {
        // Each single quote toggles the literal state, and quotes are copied unchanged. A doubled
        // quote such as 'it''s' toggles off and on again with nothing in between, so the literal's
        // text still keeps its case. For example, where name = 'abc' becomes WHERE NAME = 'abc'.
        StringBuilder result = new StringBuilder(sql.length());
        boolean inLiteral = false;
        for (char c : sql.toCharArray()) {
            if (c == '\'') {
                inLiteral = !inLiteral;
            }
            result.append(inLiteral ? c : Character.toUpperCase(c));
        }
        return result.toString();
    }

    /**
     * Binds the parameters in list order through each parameter's operator strategy. Every bound
     * parameter needs an entry in the mapping: call() builds it and executeQuery adds to it.
     */
    private void bindQuery(Query query, Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping, List<DatabaseExecuteParameter> databaseExecuteParameters) {
        for (int index = 0; index < databaseExecuteParameters.size(); index++) {
            DatabaseExecuteParameter databaseExecuteParameter = databaseExecuteParameters.get(index);
            String parameterName = databaseExecuteParameter.getParamName();
            Object value = databaseExecuteParameter.getValue();
            // Nullable parameters without a value are skipped, matching the placeholder removal
            // done when the SQL was built.
            if (databaseExecuteParameter.getNullable() && value == null) {
                continue;
            }
            if (StringUtils.isNotEmpty(parameterName)) {
                // Names are upper-cased because call() upper-cases the SQL text outside its
                // literals, named placeholders included. A lower-case name would no longer match
                // its placeholder.
                parameterName = parameterName.toUpperCase();
            }
            // Lookup is by the parameter object as the map key, the same instances call() and
            // executeQuery put into the mapping.
            ParameterOperatorBindingStrategy parameterOperatorBindingStrategy = databaseExecutionStrategyMapping.get(databaseExecuteParameter);
            parameterOperatorBindingStrategy.expressionBind(query, parameterName, value);
        }
    }

    /**
     * 根据执行参数构建最终执行SQL，执行查询并返回执行内容
     */
    private class ExecuteContentCacheLoader implements Callable<DatabaseExecuteContent> {

        /**
         * State captured by buildExecuteContent for a single execution. The parameter list is the
         * one call() and executeQuery append to.
         */
        private MetaData metaData;
        private EuropaInfoVo europaInfoVo;
        private RequestParameter requestParameter;
        private Integer sqlType;
        private List<DatabaseExecuteParameter> databaseExecuteParameters = null;
        private List<DatabaseOrderParameter> databaseOrderParameters = null;
        private Authentication authentication = null;

        public ExecuteContentCacheLoader(MetaData metaData, EuropaInfoVo europaInfoVo, RequestParameter requestParameter, Integer sqlType, List<DatabaseExecuteParameter> databaseExecuteParameters, List<DatabaseOrderParameter> databaseOrderParameters, Authentication authentication) {
            this.authentication = authentication;
            this.metaData = metaData;
            this.europaInfoVo = europaInfoVo;
            this.requestParameter = requestParameter;
            this.sqlType = sqlType;
            this.databaseExecuteParameters = databaseExecuteParameters;
            this.databaseOrderParameters = databaseOrderParameters;
        }

        @Override
        public DatabaseExecuteContent call() throws SQLSyntaxErrorException {
            // 1、检索业务相关变量信息
            DatabaseExecuteExternalRequest invokeParamContent = (DatabaseExecuteExternalRequest) requestParameter;
            // Reinstates the authentication captured in buildExecuteContent on the current
            // thread's security context.
            if(authentication!=null){
                SecurityContext currentSecurityContext= SecurityContextHolder.getContext();
                currentSecurityContext.setAuthentication(authentication);
            }
            DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
            Boolean canPageable = europaInfoVo.getPageable();
            // 2、根据外部输入构建SQL以及SQL对应的元数据结构
            String sourceSql = AbstractDatabaseExecutionStrategy.this.sourceSql(europaInfoVo);
            Validate.notBlank(sourceSql, "错误的数据视图原始SQL，请检查!!");
            if (StringUtils.isNotEmpty(sourceSql)) {
                // From here on the SQL is upper case outside its string literals; bindQuery
                // upper-cases parameter names to match.
                sourceSql = toUpperCaseOutsideLiterals(sourceSql);
            }
            String contentSql = null;
            String statisticSql = null;
            List<String> statisticFieldNames = Lists.newArrayList();
            // sqlType picks content SQL or statistic SQL. COUNT_SQL builds neither and relies on
            // countSql alone.
            if (ExecuteContentSqlTypeEnum.CONTENT_SQL.getStatus().equals(sqlType)) {
                contentSql = buildContentSql(sourceSql, metaData, databaseExecuteParameters, databaseOrderParameters);
            } else if (ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus().equals(sqlType)) {
                statisticSql = buildStatisticSql(sourceSql, metaData, databaseExecuteParameters, statisticFieldNames, invokeParamContent);
            }

            String countSql = null;
            // Count SQL is needed both for paged content queries and for count-only requests.
            if (canPageable || ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus().equals(sqlType)) {
                countSql = buildCountSql(sourceSql, metaData, databaseExecuteParameters);
            }

            // The built SQL is upper-cased again so any text added by the builders follows the
            // same convention as bindQuery's upper-cased names. Upper-casing text that is already
            // upper case changes nothing.
            if (StringUtils.isNotEmpty(contentSql)) {
                contentSql = toUpperCaseOutsideLiterals(contentSql);
            }
            if (StringUtils.isNotEmpty(statisticSql)) {
                statisticSql = toUpperCaseOutsideLiterals(statisticSql);
            }
            if (StringUtils.isNotEmpty(countSql)) {
                countSql = toUpperCaseOutsideLiterals(countSql);
            }
            String dataSourceCode = databaseView.getDatasouceCode();
            // A view without a data source code uses "default".
            if (StringUtils.isBlank(dataSourceCode)) {
                dataSourceCode = "default";
            }
            String tenantCode = TenantUtils.getTenantCode();
            // 3、S2，构建参数的类型转换
            Map<DatabaseExecuteParameter, ParameterOperatorBindingStrategy> databaseExecutionStrategyMapping = Maps.newLinkedHashMap();
            for (DatabaseExecuteParameter databaseExecuteParameter : databaseExecuteParameters) {
                String targetOpType = databaseExecuteParameter.getTargetOpType();
                String resource = databaseExecuteParameter.getResource();
                if (StringUtils.equals(resource, "matedata")) {
                    databaseExecutionStrategyMapping.put(databaseExecuteParameter, new ParameterOperatorBindingStrategyAdapter());
                    continue;
                }
                for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : parameterOperatorBindingStrategies) {
                    String bindType = parameterOperatorBindingStrategy.getBindType();
                    if (StringUtils.equals(bindType, targetOpType)) {
                        databaseExecutionStrategyMapping.put(databaseExecuteParameter, parameterOperatorBindingStrategy);
                        break;
                    }
                }
            }
            // 4、S3，构建执行语句以及参数
            EntityManager currentEntityManager = cacheEntityManangerService.findByTenantCodeAndDataSourceCode(tenantCode, dataSourceCode);
            try {

                // Returned as is when a statistic request has no SQL or no field names.
                DatabaseExecuteContent databaseExecuteContent = new DatabaseExecuteContent(0);
                //如果只是查询count 直接执行返回content
                if (ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus().equals(sqlType)) {
                    databaseExecuteContent = executeQueryOnlyCount(countSql, currentEntityManager, databaseExecutionStrategyMapping, databaseExecuteParameters, invokeParamContent);
                } else if (ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus().equals(sqlType)) {
                    if (StringUtils.isBlank(statisticSql) || CollectionUtils.isEmpty(statisticFieldNames)) {
                        return databaseExecuteContent;
                    }
                    databaseExecuteContent = executeQueryStatistic(statisticSql, currentEntityManager, databaseExecutionStrategyMapping, databaseExecuteParameters, statisticFieldNames);
                } else {
                    databaseExecuteContent = executeQuery(contentSql, countSql, canPageable, metaData, europaInfoVo, currentEntityManager, databaseExecutionStrategyMapping, databaseExecuteParameters, invokeParamContent);
                }
                DatabaseViewVo databaseViewVo = (DatabaseViewVo) europaInfoVo.getView();
                List<DatabaseViewExternalFieldVo> databaseViewExternalFields = databaseViewVo.getDatabaseViewExternalFields();
                // 5、S5，执行拓展拦截
                if (!CollectionUtils.isEmpty(externalQueryInterceptors) && !CollectionUtils.isEmpty(databaseViewExternalFields)) {
                    // Duplicate interceptor codes keep the first interceptor in list order.
                    Map<String, ExternalQueryInterceptor> externalQueryInterceptorMapping = externalQueryInterceptors.stream().collect(Collectors.toMap(ExternalQueryInterceptor::code, item -> item, (n, o1) -> n));
                    // External fields are grouped by interceptor code, and fields with a blank
                    // code are ignored.
                    Map<String, List<DatabaseViewExternalFieldVo>> databaseViewExternalFieldGroups = databaseViewExternalFields.stream().filter(item -> StringUtils.isNotBlank(item.getInterceptorCode())).collect(Collectors.groupingBy(DatabaseViewExternalFieldVo::getInterceptorCode));
                    for (Map.Entry<String, List<DatabaseViewExternalFieldVo>> databaseViewExternalFieldGroupEntry : databaseViewExternalFieldGroups.entrySet()) {
                        String interceptorCode = databaseViewExternalFieldGroupEntry.getKey();
                        List<String> fieldNames = databaseViewExternalFieldGroupEntry.getValue().stream().map(DatabaseViewExternalFieldVo::getFieldName).collect(Collectors.toList());
                        ExternalQueryInterceptor currentExternalQueryInterceptor = externalQueryInterceptorMapping.get(interceptorCode);
                        if (currentExternalQueryInterceptor == null) {
                            LOGGER.warn("not found ExternalQueryInterceptor [{}] ", interceptorCode);
                            continue;
                        }
                        // The interceptor returns one Object[] per content row, matched by index.
                        // Values are written into each row map under the group's field names, in
                        // order, and extra rows or columns on either side are ignored.
                        List<Object[]> externalResutls = currentExternalQueryInterceptor.process(currentEntityManager, metaData, europaInfoVo, databaseExecuteContent, fieldNames.toArray(new String[0]));
                        if (CollectionUtils.isEmpty(externalResutls)) {
                            continue;
                        }
                        List<Map<String, Object>> contentResutls = databaseExecuteContent.getResults();
                        for (int index = 0; index < contentResutls.size() && index < externalResutls.size(); index++) {
                            Map<String, Object> contentResutlItem = contentResutls.get(index);
                            Object[] externalResutItem = externalResutls.get(index);
                            if (externalResutItem == null || externalResutItem.length == 0) {
                                continue;
                            }
                            for (int itemIndex = 0; itemIndex < fieldNames.size() && itemIndex < externalResutItem.length; itemIndex++) {
                                String fieldName = fieldNames.get(itemIndex);
                                contentResutlItem.put(fieldName, externalResutItem[itemIndex]);
                            }
                        }
                    }
                }
                // 6、执行结果内容处理
                if (!CollectionUtils.isEmpty(executeContentInterceptors) && !ExecuteContentSqlTypeEnum.COUNT_SQL.getStatus().equals(sqlType) && !ExecuteContentSqlTypeEnum.STATISTIC_SQL.getStatus().equals(sqlType)) {
                    Map<String, ExecuteContentInterceptor> executeContentInterceptorMap = executeContentInterceptors.stream().collect(Collectors.toMap(ExecuteContentInterceptor::registerCode, item -> item, (n, o1) -> n));
                    ExecuteContentInterceptor executeContentInterceptor = executeContentInterceptorMap.get(databaseViewVo.getRegisterCode());
                    if (ObjectUtils.isEmpty(executeContentInterceptor)) {
                        return databaseExecuteContent;
                    } else {
                        return executeContentInterceptor.process(databaseExecuteContent);
                    }
                }
                // 7、返回最终内容
                return databaseExecuteContent;
            } finally {
                // The EntityManager is closed even when the query or an interceptor throws.
                currentEntityManager.close();
            }
        }

    }

}
