/*
 * Rewrites SELECT statements so that the row-level data authorities granted to the current user
 * for the current list code become extra WHERE conditions. intercept first passes the SQL through
 * unchanged for non-SELECT commands, unknown databases, ignored roles, a blank list code, a set
 * building flag or an ignored table name. Otherwise it loads authority codes (cached in the
 * thread's MarsAuthorityContext) and turns each code's registered select modes into AST values
 * through the value converters. It then parses the SQL with the first SQL converter that supports
 * the database and lets analysisFromSql and analysisSQL match group fields against the FROM
 * tables. Each authority's conditions are ANDed by buildWhereTree, and those trees are joined by
 * AND or, for list codes configured with "or", by OR; validateNoData decides what happens when no
 * condition applies.
 */
package com.torvevio.nebula.mars.local.strategy;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLSubqueryTableSource;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.common.repository.interceptor.NebulaRepositoryInterceptorStrategy;
import com.torvevio.nebula.common.repository.interceptor.SqlCommandType;
import com.torvevio.nebula.mars.sdk.config.MarsAuthorityProperties;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;
import com.torvevio.nebula.mars.sdk.converter.MarsAuthorityAstConverter;
import com.torvevio.nebula.mars.sdk.converter.MarsAuthoritySqlConverter;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean, created lazily, that implements the repository interceptor strategy; every
 * collaborator is optional, so any of its fields may be null.
 */
@Lazy
@Component
public class MarsAuthorityRepositoryInterceptorStrategy implements NebulaRepositoryInterceptorStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityRepositoryInterceptorStrategy.class);

    /**
     * When absent, no authorities can be found and every intercepted query with a list code falls
     * through to validateNoData.
     */
    @Autowired(required = false)
    private MarsAuthorityService marsAuthorityService;

    @Autowired(required = false)
    private SelectAuthorityModeRegisterService selectAuthorityModeRegisterService;

    @Autowired(required = false)
    private SelectAuthorityModeGroupRegisterService selectAuthorityModeGroupRegisterService;

    /**
     * Value converters, picked by converterKey; if none are registered, intercept returns every
     * query unchanged.
     */
    @Autowired(required = false)
    private List<MarsAuthorityAstConverter> marsAuthorityValueAstConverters;

    /**
     * SQL converters; the first one in list order whose support accepts the database type both
     * parses the SQL and inspects table columns.
     */
    @Autowired(required = false)
    private List<MarsAuthoritySqlConverter> marsAuthoritySqlConverters;
    
    /**
     * Supplies ignoreTableNames, mergers and nodata; when absent, none of those rules apply and
     * conditions are joined with AND.
     */
    @Autowired(required = false)
    private MarsAuthorityProperties marsAuthorityProperties;
    
    /**
     * Supplies ignoreMethodCheckRoles; when absent, no role bypasses data authority.
     */
    @Autowired(required = false)
    private RbacCustomProperties rbacCustomProperties;

    /**
     * 拦截重新生成新的sql语句
     *
     * @param sqlCommandType
     * @param sourceSql
     * @param currentConnection
     * @return
     */
    public String intercept(SqlCommandType sqlCommandType, String sourceSql, Connection currentConnection) {
        // Only SELECT statements are rewritten; inserts, updates and deletes go through untouched.
        if (sqlCommandType != SqlCommandType.SELECT) {
            return sourceSql;
        }

        DatabaseType databaseType = null;
        try {
            // The product name is upper-cased before the lookup, so the descriptions held by
            // DatabaseType must be upper case to match.
            String databaseProduectName = currentConnection.getMetaData().getDatabaseProductName();
            String upperDatabaseProductName = databaseProduectName.toUpperCase();
            databaseType = DatabaseType.valueOfByDesc(upperDatabaseProductName);
            if (databaseType == null) {
                // 不支持的数据库种类，此时利用druid无法做语法解析，知道直接跳过
                return sourceSql;
            }
        } catch (SQLException e) {
            // A metadata failure is logged and the query runs without data authority rather than
            // failing.
            LOGGER.error(e.getMessage(), e);
            return sourceSql;
        }

        if (CollectionUtils.isEmpty(this.marsAuthorityValueAstConverters)) {
            return sourceSql;
        }

        // The context is per holder and carries the list code, the building flag and the cached
        // authority codes used below.
        MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
        String listCode = marsAuthorityContext.getListCode();
       
        /**
         * 忽略rbac用户拥有某个角色，不进行数据权限处理.
         */
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // With no authentication, or one with no authorities, the role bypass check is skipped
        // entirely.
        Collection<? extends GrantedAuthority> grantedAuthority = authentication == null ? null : authentication.getAuthorities();
        if (!CollectionUtils.isEmpty(grantedAuthority)) {
            // Blank authority strings are dropped so they cannot match an empty configured role.
            Set<String> roleCodes = grantedAuthority.stream()
                .map(GrantedAuthority::getAuthority)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toSet());
            String[] ignoreMethodCheckRoles = rbacCustomProperties == null ? null : rbacCustomProperties.getIgnoreMethodCheckRoles();
            if(!CollectionUtils.isEmpty(roleCodes) && ignoreMethodCheckRoles != null) {
                // Comparison ignores case, so a user role "admin" matches a configured ignore role
                // "ADMIN" and the query is left unrestricted.
                for(String ignoreRoleCode : ignoreMethodCheckRoles) {
                    for(String roleCode : roleCodes) {
                        //若角色编码roleCode等于配置中忽略的角色编码，忽略权限
                        if(roleCode.equalsIgnoreCase(ignoreRoleCode)) {
                            return sourceSql;
                        }
                    }
                }
            }
        }
        
        if (StringUtils.isBlank(listCode)) {
            return sourceSql;
        }

        // A query intercepted while another call holds the building flag is returned as is.
        if (marsAuthorityContext.building()) {
            return sourceSql;
        }

        String[] ignoreTableNames = this.marsAuthorityProperties == null ? null : this.marsAuthorityProperties.getIgnoreTableNames();
        if (ignoreTableNames != null) {
            for (String ignoreTableName : ignoreTableNames) {
                // sql中包含被忽略的表名时，直接忽略掉
                if (StringUtils.indexOfIgnoreCase(sourceSql, ignoreTableName) != -1) {
                    return sourceSql;
                }
            }
        }

        // isOwner records whether this call set the building flag, so that only this call clears
        // it in the finally block.
        boolean isOwner = false;
        try {
            if (!marsAuthorityContext.building()) {
                isOwner = true;
                marsAuthorityContext.setBuilding(isOwner);
            }

            // Codes cached on the context are reused, so the authority service is queried only
            // when the context holds none yet.
            Set<String> marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
            if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
                // 按清单标识listCode查询当前用户的数据权限，只保留状态为1（可用）的权限编码
                Set<MarsAuthority> matchedMarsAuthoritys = marsAuthorityService == null ? null : marsAuthorityService.findByListCodeAndCurrentUser(listCode);
                if (CollectionUtils.isEmpty(matchedMarsAuthoritys)) {
                    return this.validateNoData(listCode, sourceSql, databaseType);
                }
                // Only authorities with status 1 contribute codes, while the full unfiltered set
                // is stored on the context at the next step.
                marsAuthorityCodes = matchedMarsAuthoritys.stream()
                        .filter(item -> {
                            return item.getStatus() == 1;
                        })
                        .map(MarsAuthority::getCode)
                        .collect(Collectors.toSet());

                //设置构建信息
                marsAuthorityContext.setMatchedMarsAuthorityCodes(marsAuthorityCodes);
                marsAuthorityContext.setMatchedMarsAuthoritys(matchedMarsAuthoritys);
            }

            // Maps each authority code to the select modes registered for it; an empty result
            // means no rule can apply.
            Map<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueMapping = this.selectAuthorityModeRegisterService
                    .findByAuthorityCodes(marsAuthorityCodes);
            if (CollectionUtils.isEmpty(selectAuthorityModeValueMapping)) {
                return this.validateNoData(listCode, sourceSql, databaseType);
            }

            // 此处的key，为已经过一次转换的key
            Map<String/* marsAuthorityCode */, Map<String/* selectModeGroupCode */, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetail = Maps
                    .newLinkedHashMap();
            // Builds authority code to group code to the pair of mode and converted AST value,
            // preserving insertion order for the later loops.
            for (Entry<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueItem : selectAuthorityModeValueMapping
                    .entrySet()) {
                String marsAuthorityCode = selectAuthorityModeValueItem.getKey();
                Set<SelectAuthorityModeRegisterVo> selectAuthorityModeValues = selectAuthorityModeValueItem
                        .getValue();
                if (CollectionUtils.isEmpty(selectAuthorityModeValues)) {
                    continue;
                }

                // key 是此处的最后一次转换的key
                Map<String/* selectModeGroupCode */, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroupDetails = Maps
                        .newLinkedHashMap();
                // Within one authority, a later mode with the same group code replaces the earlier
                // entry, since the map is keyed by group code.
                for (SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo : selectAuthorityModeValues) {
                    String converterKey = selectAuthorityModeRegisterVo.getConverterKey();
                    boolean isArrayValue = selectAuthorityModeRegisterVo.getArrayValue();
                    Object value = selectAuthorityModeRegisterVo.getModeValue();
                    String selectModeGroupCode = selectAuthorityModeRegisterVo.getGroupCode();

                    // sourceClass stays null when no value class is registered, and null is what
                    // the converter's support check then receives.
                    Class<?> sourceClass = null;
                    String modeValueClass = selectAuthorityModeRegisterVo.getModeValueClass();
                    if (StringUtils.isNotBlank(modeValueClass)) {
                        try {
                            sourceClass = Class.forName(modeValueClass);
                        } catch (ClassNotFoundException e) {
                            // 不应该发生
                            LOGGER.warn("经过findByAuthorityCodes方法，不会出现这种情况");
                            // A mode whose value class cannot be loaded is skipped instead of
                            // aborting the rewrite.
                            continue;
                        }
                    }

                    MarsAuthorityAstConverter marsAuthorityValueAstConverter = this
                            .findMarsAuthorityValueAstConverter(converterKey);
                    // A mode whose converterKey matches no registered converter contributes
                    // nothing.
                    if (marsAuthorityValueAstConverter == null) {
                        continue;
                    }
                    Object valueAstResults = null;
                    // The converter decides from the value class and array flag whether it can
                    // handle the value; a null result also drops the mode.
                    if (marsAuthorityValueAstConverter.support(sourceClass, isArrayValue)) {
                        valueAstResults = marsAuthorityValueAstConverter.converter(databaseType, sourceClass, isArrayValue,
                                value);

                        // 只记录转换成功的值
                        if (valueAstResults != null) {
                            Pair<SelectAuthorityModeRegisterVo, Object> pair = Pair.of(selectAuthorityModeRegisterVo, valueAstResults);
                            mappedSelectModeGroupDetails.put(selectModeGroupCode, pair);
                        }
                    }
                }

                // 如果mappedSelectModeGroupDetails为空，则不需要记录
                if (!CollectionUtils.isEmpty(mappedSelectModeGroupDetails)) {
                    // An authority with no converted mode is left out, so it adds no condition
                    // later.
                    mappedMarsAuthorityDetail.put(marsAuthorityCode, mappedSelectModeGroupDetails);
                }
            }

            if (CollectionUtils.isEmpty(mappedMarsAuthorityDetail)) {
                return this.validateNoData(listCode, sourceSql, databaseType);
            }

            // 此处是相应的清单中是否是利用的or，默认是and
            boolean buildWithOr = false;
            // Each mergers entry has the form "listCode,or". For example "orderList,or" with list
            // code "ORDERLIST" switches to OR; entries that do not split into exactly two parts,
            // or whose second part is not "or", leave AND in place.
            if (marsAuthorityProperties != null) {
                String[] mergers = marsAuthorityProperties.getMergers();
                if (mergers != null && mergers.length > 0) {
                    for (String merger : mergers) {
                        // StringUtils.split drops empty tokens, so "orderList,,or" still yields
                        // two parts.
                        String[] mergerArrays = StringUtils.split(merger, ",");
                        if (mergerArrays != null && mergerArrays.length == 2) {
                            if (StringUtils.equalsIgnoreCase(listCode, mergerArrays[0])
                                    && StringUtils.equalsIgnoreCase("or", mergerArrays[1])) {
                                buildWithOr = true;
                            }
                        }
                    }
                }
            }

            // The converter chosen here is kept so the same one inspects table columns in
            // analysisFromSql.
            Pair<SQLSelectStatement, MarsAuthoritySqlConverter> pair = findSQLSelectStatement(sourceSql, databaseType);
            SQLSelectStatement sqlSelectStatement = pair.getLeft();
            MarsAuthoritySqlConverter selectedMarsAuthoritySqlConverter = pair.getRight();

            // 无法解析时，按无数据的配置进行处理
            if (sqlSelectStatement == null) {
                // No supporting converter, or a parse that yields no statement, is treated like
                // having no authority data.
                return this.validateNoData(listCode, sourceSql, databaseType);
            }

            SQLSelect sqlSelect = sqlSelectStatement.getSelect();
            // Only a plain query block is rewritten. A union is not a query block and is returned
            // unchanged.
            if (!(sqlSelect.getQuery() instanceof SQLSelectQueryBlock)) {
                return sourceSql;
            }
            // This block is rewritten in place; the outer statement still prints it later.
            SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();

            SQLSelect topSqlSelect = sqlSelectStatement.getSelect();
            // If the top-level query reads from a subquery, the conditions go into that subquery
            // instead, whether or not the outer query has a WHERE of its own. For example, in
            // "SELECT * FROM (SELECT ... FROM a) t WHERE t.x = 1" they are added to the inner
            // SELECT. The outer statement is still what gets printed.
            SQLSelectQueryBlock topSqlSelectQuery = (SQLSelectQueryBlock) topSqlSelect.getQuery();
            SQLTableSource topSQLTableSource = topSqlSelectQuery.getFrom();
            if (topSQLTableSource instanceof SQLSubqueryTableSource) {
                SQLSubqueryTableSource subqueryTableSource = (SQLSubqueryTableSource) topSQLTableSource;
                // From here on, sqlSelectQuery points at the inner query block, while
                // sqlSelectStatement still holds the outer statement.
                sqlSelect = subqueryTableSource.getSelect();
                // a union read as a subquery is returned unchanged, as a union at the top level is
                if (!(sqlSelect.getQuery() instanceof SQLSelectQueryBlock)) {
                    return sourceSql;
                }
                sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
            }

            // 此处是返回的所有数据条件满足信息,外部集合中的各项按清单配置以or或and进行连接
            Set<List<SQLExpr>> allConditions = Sets.newLinkedHashSet();
            for (Entry<String/* MarsAuthorityCode */, Map<String/* selectModeCodeGroup */, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetailItem : mappedMarsAuthorityDetail
                    .entrySet()) {
                // 而此处返回的列表则是以AND进行连接
                Map<String/* selectModeCodeGroup */, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroup = mappedMarsAuthorityDetailItem
                        .getValue();

                // Matches this authority's groups against the tables of the chosen query block
                // only; the outer WHERE is never inspected.
                List<SQLExpr> conditions = analysisFromSql(currentConnection, databaseType,
                        selectedMarsAuthoritySqlConverter, sqlSelectQuery, mappedSelectModeGroup);
                if (!CollectionUtils.isEmpty(conditions)) {
                    allConditions.add(conditions);
                }
            }

            // No authority matched any column of the queried tables, so the no-data rule decides.
            if (CollectionUtils.isEmpty(allConditions)) {
                return this.validateNoData(listCode, sourceSql, databaseType);
            }
            SQLExpr sqlOldWhere = sqlSelectQuery.getWhere();

            List<SQLExpr> allConditionSQLExprs = Lists.newArrayList();
            for (List<SQLExpr> conditions : allConditions) {
                // 构建每条数据权限的条件
                SQLExpr newRgihtNode = this.buildWhereTree(0, conditions, databaseType.getDesc());
                allConditionSQLExprs.add(newRgihtNode);
            }

            SQLExpr sqlNewWhere = null;
            if (sqlOldWhere != null) {
                // OR mode keeps the existing filter mandatory: old AND (a1 OR a2), where each aN
                // is one authority's ANDed tree.
                if (buildWithOr) {
                    sqlNewWhere = SQLBinaryOpExpr.and(sqlOldWhere, SQLBinaryOpExpr.or(allConditionSQLExprs));
                } else {
                    // AND mode chains left to right: ((old AND a1) AND a2).
                    sqlNewWhere = sqlOldWhere;
                    for (SQLExpr newRightNode : allConditionSQLExprs) {
                        sqlNewWhere = SQLBinaryOpExpr.and(sqlNewWhere, newRightNode);
                    }
                }
            } else {
                if (buildWithOr) {
                    sqlNewWhere = SQLBinaryOpExpr.or(allConditionSQLExprs);
                } else {
                    // get(0) is safe because allConditions was checked to be non-empty, and each
                    // entry added one element here.
                    sqlNewWhere = allConditionSQLExprs.get(0);
                    for (int index = 1; index < allConditionSQLExprs.size(); index++) {
                        sqlNewWhere = SQLBinaryOpExpr.and(sqlNewWhere, allConditionSQLExprs.get(index));
                    }
                }
            }

            // Setting the WHERE on the node inside the statement's tree is what makes the printed
            // SQL include the conditions, even when that node is a subquery.
            sqlSelectQuery.setWhere(sqlNewWhere);
            return sqlSelectStatement.toString();
        } finally {
            // 只有设置了构建标记的调用方负责复位
            if (isOwner) {
                // Clearing the flag on every exit path, including early returns and exceptions,
                // keeps later queries in the same context from being skipped.
                marsAuthorityContext.setBuilding(false);
            }
        }
    }

    /**
     * Decides the result when no authority condition applies. If the list code is named in nodata
     * (ignoring case), the query is parsed and "1=2" is added so no rows return. For example,
     * nodata ["orderList"] turns "SELECT * FROM t WHERE a=1" into a statement whose WHERE is "a =
     * 1 AND 1 = 2". Otherwise, including when nodata is null, the SQL is returned unchanged.
     */
    private String validateNoData(String listCode, String sourceSql, DatabaseType databaseType) {
        if (this.marsAuthorityProperties != null) {
            String[] nodatas = this.marsAuthorityProperties.getNodata();
            if (StringUtils.equalsAnyIgnoreCase(listCode, nodatas)) {
                Pair<SQLSelectStatement, MarsAuthoritySqlConverter> pair = findSQLSelectStatement(sourceSql, databaseType);
                SQLSelectStatement sqlSelectStatement = pair.getLeft();
                // If the SQL cannot be parsed, the query is returned unrestricted even for a
                // nodata list.
                if (sqlSelectStatement == null) {
                    return sourceSql;
                }
                
                SQLSelect sqlSelect = sqlSelectStatement.getSelect();
                SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
                
                // A constant false condition, so the query still runs but returns no rows.
                SQLExpr falseExpr = SQLUtils.toSQLExpr("1=2");
                
                SQLExpr oldWhere = sqlSelectQuery.getWhere();
                if (oldWhere != null) {
                    sqlSelectQuery.setWhere(SQLBinaryOpExpr.and(oldWhere, falseExpr));
                } else {
                    sqlSelectQuery.setWhere(falseExpr);
                }
                
                return sqlSelectStatement.toString();
            }
        }
        return sourceSql;
    }

    /**
     * Returns the parsed statement and the converter that parsed it; both are null when no
     * converter supports the database type. The converter's result is cast to SQLSelectStatement.
     */
    private Pair<SQLSelectStatement, MarsAuthoritySqlConverter> findSQLSelectStatement(String sourceSql,
            DatabaseType databaseType) {
        MarsAuthoritySqlConverter selectedMarsAuthoritySqlConverter = null;
        SQLSelectStatement sqlSelectStatement = null;
        for (MarsAuthoritySqlConverter marsAuthoritySqlConverter : this.marsAuthoritySqlConverters) {
            if (marsAuthoritySqlConverter.support(databaseType)) {
                selectedMarsAuthoritySqlConverter = marsAuthoritySqlConverter;
                sqlSelectStatement = (SQLSelectStatement) marsAuthoritySqlConverter.converter(sourceSql, databaseType);

                // 找到支持的转换器后即退出
                break;
            }
        }
        return Pair.of(sqlSelectStatement, selectedMarsAuthoritySqlConverter);
    }

    /**
     * 此处包含有子查询等情况
     *
     * @param connection
     * @param databaseType
     * @param marsAuthoritySqlConverter
     * @param fromSQLTableSource
     * @param tableNodes
     * @param mappedSelectModeGroup
     */
    private void analysisSQL(Connection connection, DatabaseType databaseType,
            MarsAuthoritySqlConverter marsAuthoritySqlConverter, SQLTableSource fromSQLTableSource,
            Set<DatabaseTableNode> tableNodes,
            Map<String/* selectModeGroupCode */, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroup) {
        if (fromSQLTableSource instanceof SQLExprTableSource) {
            SQLExprTableSource sqlExprTableSource = (SQLExprTableSource) fromSQLTableSource;
            // buildTableNode returns null for a table expression that is not a bare identifier,
            // such as a qualified name like s.t, so such tables get no conditions.
            DatabaseTableNode databaseTableNode = this.buildTableNode(sqlExprTableSource);
            if (databaseTableNode != null) {
                tableNodes.add(databaseTableNode);
            }
        } else if (fromSQLTableSource instanceof SQLSubqueryTableSource) {
            // 子查询
            SQLSubqueryTableSource subqueryTableSource = (SQLSubqueryTableSource) fromSQLTableSource;

            SQLSelect sqlSelect = subqueryTableSource.getSelect();
            SQLSelectQueryBlock subSqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
            // 返回的条件列表在此处未被使用
            this.analysisFromSql(connection, databaseType, marsAuthoritySqlConverter, subSqlSelectQuery,
                    mappedSelectModeGroup);
        } else if (fromSQLTableSource instanceof SQLJoinTableSource) {
            SQLJoinTableSource sqlJoinTableSource = (SQLJoinTableSource) fromSQLTableSource;
            SQLTableSource leftSQLTableSource = sqlJoinTableSource.getLeft();
            this.analysisSQL(connection, databaseType, marsAuthoritySqlConverter, leftSQLTableSource, tableNodes,
                    mappedSelectModeGroup);

            SQLTableSource rightSQLTableSource = sqlJoinTableSource.getRight();
            this.analysisSQL(connection, databaseType, marsAuthoritySqlConverter, rightSQLTableSource, tableNodes,
                    mappedSelectModeGroup);
        }
    }

    // 此处包含有子查询等情况
    private List<SQLExpr> analysisFromSql(Connection connection, DatabaseType databaseType,
            MarsAuthoritySqlConverter marsAuthoritySqlConverter, SQLSelectQueryBlock sqlSelectQuery,
            Map<String/* selectModeCodeGroup */, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroup) {
        // 表
        Set<DatabaseTableNode> tableNodes = Sets.newLinkedHashSet();
        SQLTableSource fromSQLTableSource = sqlSelectQuery.getFrom();
        this.analysisSQL(connection, databaseType, marsAuthoritySqlConverter, fromSQLTableSource, tableNodes,
                mappedSelectModeGroup);

        if (CollectionUtils.isEmpty(tableNodes)) {
            return null;
        }

        // 需要匹配的所有字段集合，通过分组标识拿到集合
        Map<String/* selectModGroupKey */, Set<String>/* repositoryFieldNames */> requestMatchedFields = Maps
                .newLinkedHashMap();
        // Looks up each group's candidate repository field names; groups without a registration or
        // without names are skipped.
        for (Entry<String/* selectModeCodeGroup */, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroupItem : mappedSelectModeGroup
                .entrySet()) {
            String selectModGroupKey = mappedSelectModeGroupItem.getKey();
            SelectAuthorityModeGroupRegisterVo selectAuthorityModeGroupRegisterVo = this.selectAuthorityModeGroupRegisterService
                    .findByGroupCode(selectModGroupKey);
            if (selectAuthorityModeGroupRegisterVo == null) {
                // 不应该出现这种情况
                continue;
            }

            Set<String> repositoryFieldNames = selectAuthorityModeGroupRegisterVo.getRepositoryFieldNames();
            if (CollectionUtils.isEmpty(repositoryFieldNames)) {
                // 不应该出现这种情况
                continue;
            }
            requestMatchedFields.put(selectModGroupKey, repositoryFieldNames);
        }
        if (CollectionUtils.isEmpty(requestMatchedFields)) {
            return null;
        }

        Map<DatabaseTableNode, Map<String/* groupCode */, String/* fieldName */>> matchedTablesDimensionMapping = Maps
                .newLinkedHashMap();
        // Example: for "FROM a JOIN b" where both tables have a column for group G, table a is
        // checked first and takes G, so b is not asked for G.
        for (DatabaseTableNode databaseTableNode : tableNodes) {
            // Map<DimensionCodes:String, DimensionFieldNames:String>
            // 已匹配到的分组会从requestMatchedFields中删除
            Map<String/* groupCode */, String/* fieldName */> matchedDimensionMapping = marsAuthoritySqlConverter
                    .analysisTableFileds(connection, databaseTableNode.tableName, requestMatchedFields);
            if (CollectionUtils.isEmpty(matchedDimensionMapping)) {
                continue;
            }

            // 此处的第一个key一定是groupCode
            for (String selectModGroupKey : matchedDimensionMapping.keySet()) {
                requestMatchedFields.remove(selectModGroupKey);
            }

            matchedTablesDimensionMapping.put(databaseTableNode, matchedDimensionMapping);
        }

        if (CollectionUtils.isEmpty(matchedTablesDimensionMapping)) {
            return null;
        }

        List<SQLExpr> marsAuthorityConditions = Lists.newArrayList();
        for (Entry<DatabaseTableNode, Map<String/* groupCode */, String/* fieldName */>> matchedTablesDimensionItem : matchedTablesDimensionMapping
                .entrySet()) {
            // alias is null when the table is written without one; both alias and table name are
            // passed on so the converter can qualify the column.
            DatabaseTableNode databaseTableNode = matchedTablesDimensionItem.getKey(); // 表清单信息
            String alias = databaseTableNode.alias;
            String tableName = databaseTableNode.tableName;

            Map<String/* groupCode */, String/* fieldName */> matchedDimensionMapping = matchedTablesDimensionItem
                    .getValue();
            for (Entry<String/* groupCode */, String/* fieldName */> matchedDimensionMappingItem : matchedDimensionMapping
                    .entrySet()) {
                String selectModeGroupCode = matchedDimensionMappingItem.getKey(); // 枚举组code
                String fieldName = matchedDimensionMappingItem.getValue(); // field清单信息

                // The pair is looked up by the group code the converter returned, and its left
                // side supplies the converterKey used to find the converter again.
                Pair<SelectAuthorityModeRegisterVo, Object> marsAuthorityDetailPair = mappedSelectModeGroup
                        .get(selectModeGroupCode);

                SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo = marsAuthorityDetailPair.getLeft();
                // 利用此转换器，拿到相应的AST返回值的转换器
                String converterKey = selectAuthorityModeRegisterVo.getConverterKey();
                MarsAuthorityAstConverter marsAuthorityValueAstConverter = this
                        .findMarsAuthorityValueAstConverter(converterKey);
                Object astValue = marsAuthorityDetailPair.getRight();

                if (astValue == null) {
                    continue;
                }
                // The converter builds the actual predicate for this column from the AST value
                // converted earlier in intercept.
                SQLExpr sqlExpr = marsAuthorityValueAstConverter.op(tableName, alias, fieldName, astValue);
                marsAuthorityConditions.add(sqlExpr);
            }
        }
        return marsAuthorityConditions;
    }

    /**
     * Returns the first converter whose key equals converterKey exactly, with case significant, or
     * null when none matches or none are registered.
     */
    private MarsAuthorityAstConverter findMarsAuthorityValueAstConverter(String converterKey) {
        if (CollectionUtils.isEmpty(this.marsAuthorityValueAstConverters)) {
            return null;
        }

        for (MarsAuthorityAstConverter marsAuthorityValueAstConverter : this.marsAuthorityValueAstConverters) {
            String currentConverterKey = marsAuthorityValueAstConverter.converterKey();
            if (StringUtils.equals(currentConverterKey, converterKey)) {
                return marsAuthorityValueAstConverter;
            }
        }
        return null;
    }

    // 从index开始，递归地将条件列表以AND连接成一棵条件树
    private SQLExpr buildWhereTree(int index, List<SQLExpr> marsAuthorityConditions, String dbType) {
        SQLExpr marsAuthorityCondition = marsAuthorityConditions.get(index);
        if ((index + 1) == marsAuthorityConditions.size()) {
            return marsAuthorityCondition;
        }

        // The database description is handed to druid so the node prints in that dialect.
        SQLBinaryOpExpr rootNode = new SQLBinaryOpExpr(DbType.of(dbType));
        rootNode.setRight(marsAuthorityCondition);
        rootNode.setOperator(SQLBinaryOperator.BooleanAnd);

        int currentIndex = index;
        if ((currentIndex + 2) < marsAuthorityConditions.size()) {
            rootNode.setLeft(this.buildWhereTree(currentIndex + 1, marsAuthorityConditions, dbType));
        } else if ((currentIndex + 2) == marsAuthorityConditions.size()) {
            SQLExpr lastMarsAuthorityCondition = marsAuthorityConditions.get(currentIndex + 1);
            rootNode.setLeft(lastMarsAuthorityCondition);
        }
        return rootNode;
    }

    /**
     * Captures the alias, possibly null, and the bare table name of a FROM table; anything other
     * than a plain identifier returns null.
     */
    private DatabaseTableNode buildTableNode(SQLExprTableSource sqlTableSource) {
        String alias = sqlTableSource.getAlias();
        SQLExpr sqlExpr = sqlTableSource.getExpr();
        if (sqlExpr instanceof SQLIdentifierExpr) {
            SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr) sqlExpr;
            String tableName = sqlIdentifierExpr.getName();
            DatabaseTableNode databaseTableNode = new DatabaseTableNode(alias, tableName);
            return databaseTableNode;
        }
        return null;
    }

    /**
     * Alias and table name of one FROM table. Without equals or hashCode overrides, the set holds
     * one node per occurrence, so a table joined to itself appears twice.
     */
    private static class DatabaseTableNode {
        private String alias;

        private String tableName;

        public DatabaseTableNode(String alias, String tableName) {
            this.alias = alias;
            this.tableName = tableName;
        }
    }

    /**
     * Fixed ordering value reported to the interceptor strategy mechanism.
     */
    @Override
    public int sort() {
        return 0;
    }
}
