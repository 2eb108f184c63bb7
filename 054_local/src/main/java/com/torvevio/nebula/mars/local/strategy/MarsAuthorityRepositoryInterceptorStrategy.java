/*
 * Rewrites SELECT statements so that the rows returned are limited by the current user's data
 * authorities for the list code held in the authority context. intercept runs a series of checks,
 * and any failed check returns the original SQL. It parses the statement into a Druid AST with the
 * first SQL converter that supports the database, turns each authority's registered mode values
 * into AST values, and builds a boolean template of [Authority_code] placeholders.
 * analysisMarsAuthorityDetail then matches the template's groups to columns of the FROM tables,
 * swaps each placeholder for a condition, and ANDs the result into the WHERE clause. The context's
 * building flag and its cached authority codes and authorities are the state shared across calls.
 */
package com.torvevio.nebula.mars.local.strategy;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLAggregateExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectGroupByClause;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLSubqueryTableSource;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.common.repository.interceptor.NebulaRepositoryInterceptorStrategy;
import com.torvevio.nebula.common.repository.interceptor.SqlCommandType;
import com.torvevio.nebula.mars.local.configuration.MarsAuthorityProperties;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;
import com.torvevio.nebula.mars.sdk.converter.MarsAuthorityAstConverter;
import com.torvevio.nebula.mars.sdk.converter.MarsAuthoritySqlConverter;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.utils.MarsMybatisSqlUtils;
import com.torvevio.nebula.mars.sdk.vo.DatabaseTableNode;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityDetail;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 *
 * <p>
 * 拦截模式注册策略类
 *
 */
@Lazy
@Component
public class MarsAuthorityRepositoryInterceptorStrategy implements NebulaRepositoryInterceptorStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityRepositoryInterceptorStrategy.class);

    @Autowired
    private MarsAuthorityService marsAuthorityService;
    @Autowired
    private SelectAuthorityModeRegisterService selectAuthorityModeRegisterService;
    @Autowired
    private SelectAuthorityModeGroupRegisterService selectAuthorityModeGroupRegisterService;
    @Autowired
    private MarsAuthorityExpressionService marsAuthorityExpressionService;
    /**
     * Optional bean list, so it stays null when no value AST converter is registered. intercept
     * returns early at step 2 in that case, so the later lookups by converter key only run with a
     * non-empty list.
     */
    @Autowired(required = false)
    private List<MarsAuthorityAstConverter> marsAuthorityValueAstConverters;
    /**
     * Also optional. When it is null or empty, intercept returns the SQL untouched before parsing.
     * Otherwise the first converter in list order that supports the database type does the parsing
     * and the column lookups.
     */
    @Autowired(required = false)
    private List<MarsAuthoritySqlConverter> marsAuthoritySqlConverters;
    /**
     * Supplies the ignore list that is scanned against the raw SQL text before parsing.
     */
    @Autowired
    private MarsAuthorityProperties marsAuthorityProperties;

    /**
     * Returns either sourceSql unchanged or the re-printed AST with an authority condition added.
     * While the context's building flag is set, nested calls return the SQL as given at step 4.
     * The flag is set here before the authority lookups and cleared in the finally block only by
     * the call that set it.
     */
    @Override
    public String intercept(SqlCommandType sqlCommandType, String sourceSql, Connection currentConnection) {
        // Only SELECT statements are rewritten. Inserts, updates, deletes and any other command
        // types pass through untouched.
        if (sqlCommandType != SqlCommandType.SELECT) {
            return sourceSql;
        }
        //1. 获取当前数据库类型，如果无法获取到不处理
        DatabaseType databaseType = null;
        try {
            // The product name reported by the JDBC metadata is upper-cased before lookup, so
            // "MySQL" is looked up as "MYSQL". An unmatched name yields null and the SQL is left
            // alone.
            String databaseProduectName = currentConnection.getMetaData().getDatabaseProductName();
            String upperDatabaseProductName = databaseProduectName.toUpperCase();
            databaseType = DatabaseType.valueOfByDesc(upperDatabaseProductName);
            if (databaseType == null) {
                return sourceSql;
            }
        } catch (SQLException e) {
            // A metadata failure is logged and the query runs unfiltered rather than failing.
            LOGGER.error(e.getMessage(), e);
            return sourceSql;
        }
        //2. 无法获取拦截器转换器，那么则不会进行查询权限值的AST语法转换
        if (CollectionUtils.isEmpty(marsAuthorityValueAstConverters)) {
            return sourceSql;
        }
        //3. 获取权限上下文信息，如果无法获取到listCode，则不处理
        MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
        // The list code picks both the stored expression and the user's authorities. A blank code
        // means no authority scope applies to this query.
        String listCode = marsAuthorityContext.getListCode();
        if (StringUtils.isBlank(listCode)) {
            return sourceSql;
        }
        //4. 是否正在构建，如果正在构建，则无需构建
        if (marsAuthorityContext.building()) {
            return sourceSql;
        }

        // Each ignore name is matched as a case-insensitive substring of the whole SQL text, not
        // against parsed table names. An entry "log" therefore also skips any SQL that contains
        // "sys_login" or the word in a literal.
        String[] ignoreTableNames = marsAuthorityProperties.getIgnoreTableNames();
        for (String ignoreTableName : ignoreTableNames) {
            if (StringUtils.indexOfIgnoreCase(sourceSql, ignoreTableName) != -1) {
                return sourceSql;
            }
        }

        // 没有可用的SQL转换器，则不处理
        if (CollectionUtils.isEmpty(this.marsAuthoritySqlConverters)) {
            return sourceSql;
        }
        // Only the first converter whose support accepts the database type is used. It is kept for
        // the column analysis later, so parsing and field lookup always go through the same
        // converter.
        MarsAuthoritySqlConverter selectedMarsAuthoritySqlConverter = null;
        SQLSelectStatement sqlSelectStatement = null;
        //5. 转换SQL，转换成阿里DRUID的SQL语法树
        for (MarsAuthoritySqlConverter marsAuthoritySqlConverter : this.marsAuthoritySqlConverters) {
            if (marsAuthoritySqlConverter.support(databaseType)) {
                selectedMarsAuthoritySqlConverter = marsAuthoritySqlConverter;
                // The cast assumes the converter returns a SELECT statement for SELECT input. A
                // null result means parsing failed and is handled at step 6.
                sqlSelectStatement = (SQLSelectStatement) marsAuthoritySqlConverter.converter(sourceSql, databaseType);
                break;
            }
        }
        //6. 解析SQL语法时有异常，则不处理
        if (sqlSelectStatement == null) {
            return sourceSql;
        }

        //7. 获取SQL的ast节点信息
        SQLSelect sqlSelect = sqlSelectStatement.getSelect();
        // A UNION or other compound query has no single query block, so it is returned unfiltered.
        if (!(sqlSelect.getQuery() instanceof SQLSelectQueryBlock)) {
            return sourceSql;
        }
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        //8. 获取预配置的权限表达式
        MarsAuthorityExpressionVo marsAuthorityExpressionVo = this.marsAuthorityExpressionService.findByListCode(listCode);
        //9. 从sql语句中解析出构成权限判断条件的表
        Set<DatabaseTableNode> simpleTableNodes = Sets.newHashSet();
        // Collects the tables visible to this query, descending through page-count wrappers. Each
        // node is then reduced to its alias, or its table name when no alias is given. For "from
        // user u join org" this gives {u, org}.
        this.analysisSimpleTableNodes(sqlSelectQuery, simpleTableNodes, sqlSelectQuery.getFrom());
        Set<String> sqlTableNames = simpleTableNodes.stream().map(tableNode -> {
            return StringUtils.isNotBlank(tableNode.getAlias()) ? tableNode.getAlias() : tableNode.getTableName();
        }).collect(Collectors.toSet());
        //10. 没有收集到sql表信息，则不处理
        if (CollectionUtils.isEmpty(sqlTableNames)) {
            return sourceSql;
        }
        //11. 就算找到了权限表达式，但是和sql中的表名不一致，则不给与处理
        if (Objects.nonNull(marsAuthorityExpressionVo) && StringUtils.isNotBlank(marsAuthorityExpressionVo.getSelectTableNames())) {
            String selectTableNames = marsAuthorityExpressionVo.getSelectTableNames();
            // The stored names are split on commas without trimming, so "u, o" yields "u" and "
            // o". The set must equal the SQL's alias/name set exactly: "u,o" matches "from user u
            // join org o", but a stored set of just {u} would not.
            Set<String> pointTableNames = Sets.newHashSet(selectTableNames.split(","));

            if (!pointTableNames.equals(sqlTableNames)) {
                return sourceSql;
            }
        }
        //12. 如果验证通过，那么构建权限条件
        boolean isOwner = false;
        boolean isDefaultAuthority = false;
        try {
            // The empty set is only a placeholder. It is replaced at the next step with whatever
            // the context already holds.
            Set<String> marsAuthorityCodes = Sets.newLinkedHashSet();
            if (!marsAuthorityContext.building()) {
                // Ownership of the building flag. Only the call that switched it on switches it
                // off in the finally block, so a nested call cannot clear it early.
                isOwner = true;
                marsAuthorityContext.setBuilding(isOwner);
            }

            // Codes cached in the context by an earlier call are reused. In that case the database
            // lookup and the default-scope check below are skipped, and isDefaultAuthority stays
            // false.
            marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
            // 如果在当前线程中并没有现成的权限数据，则从数据库中提取权限
            if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
                Set<MarsAuthority> matchedMarsAuthoritys = this.marsAuthorityService.findByListCodeAndCurrentUser(listCode);
                if (CollectionUtils.isEmpty(matchedMarsAuthoritys)) {
                    return sourceSql;
                }
                Boolean defaultScope;
                // Default scope applies only when exactly one authority matched and its
                // defaultScope is true. Two matched authorities, even both default, take the
                // normal path.
                if (matchedMarsAuthoritys.size() == 1 && (defaultScope = matchedMarsAuthoritys.iterator().next().getDefaultScope()) != null && defaultScope) {
                    isDefaultAuthority = true;
                }
                // Only authorities with status 1 contribute codes. The full matched set, inactive
                // ones included, is still stored in the context and later read for its select
                // detail group codes.
                marsAuthorityCodes = matchedMarsAuthoritys.stream().filter(item -> item.getStatus() == 1).map(MarsAuthority::getCode).distinct().collect(Collectors.toSet());

                //设置构建信息
                marsAuthorityContext.setMatchedMarsAuthorityCodes(marsAuthorityCodes);
                marsAuthorityContext.setMatchedMarsAuthoritys(matchedMarsAuthoritys);
            }

            // Maps each authority code to its registered mode values. An empty map means none of
            // the codes has a usable mode, and the SQL runs unfiltered.
            Map<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueMapping = this.selectAuthorityModeRegisterService.findByAuthorityCodes(marsAuthorityCodes);
            //如果没有找到任何有效的构建模式，则当前所有的权限都处于无效状态
            if (CollectionUtils.isEmpty(selectAuthorityModeValueMapping)) {
                return sourceSql;
            }

            // Builds the placeholder template. With codes A, B, C and no expression type or type
            // 1, it reads "[Authority_A] AND [Authority_B] AND [Authority_C]". Any other type
            // except 3 joins them with OR, and type 3 uses the stored expression text as written.
            String marsAuthorityExpression = "";
            if (isDefaultAuthority) {
                // The default case uses a single placeholder for the first code in the filtered
                // set.
                marsAuthorityExpression += "[Authority_" + marsAuthorityCodes.iterator().next() + "]";
            } else {
                if (marsAuthorityExpressionVo == null || marsAuthorityExpressionVo.getExpressionType() == null || marsAuthorityExpressionVo.getExpressionType() != 3) {
                    int index = 0;
                    for (String marsAuthorityCode : marsAuthorityCodes) {
                        // The post-increment skips the joiner before the first code only, so two
                        // codes give "[Authority_A] OR [Authority_B]".
                        if (index++ != 0) {
                            if (marsAuthorityExpressionVo == null || marsAuthorityExpressionVo.getExpressionType() == null || marsAuthorityExpressionVo.getExpressionType() == 1) {
                                marsAuthorityExpression += " AND ";
                            } else {
                                marsAuthorityExpression += " OR ";
                            }
                        }
                        marsAuthorityExpression += "[Authority_" + marsAuthorityCode + "]";
                    }
                } else {
                    marsAuthorityExpression = marsAuthorityExpressionVo.getExpression();
                }
            }

            // Two levels: authority code, then select mode group code, then a pair of the
            // registration and its converted AST value. Insertion order is kept, so conditions are
            // later built in the order the service returned the codes.
            Map<String, Map<String, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetail = Maps.newLinkedHashMap();
            for (Map.Entry<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueItem : selectAuthorityModeValueMapping.entrySet()) {
                String marsAuthorityCode = selectAuthorityModeValueItem.getKey();
                Set<SelectAuthorityModeRegisterVo> selectAuthorityModeValues = selectAuthorityModeValueItem.getValue();
                if (CollectionUtils.isEmpty(selectAuthorityModeValues)) {
                    continue;
                }
                //Key：SelectAuthorityModeRegisterVo中的groupCode
                //Value：左值为SelectAuthorityModeRegisterVo数据，右值为抽象语法树查询的对象
                Map<String, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroupDetails = Maps.newLinkedHashMap();

                for (SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo : selectAuthorityModeValues) {
                    String converterKey = selectAuthorityModeRegisterVo.getConverterKey();
                    boolean isArrayValue = selectAuthorityModeRegisterVo.getArrayValue();
                    Object value = selectAuthorityModeRegisterVo.getModeValue();
                    String selectModeGroupCode = selectAuthorityModeRegisterVo.getGroupCode();
                    String modeValueClass = selectAuthorityModeRegisterVo.getModeValueClass();

                    Class<?> sourceClass = null;
                    if (StringUtils.isNotBlank(modeValueClass)) {
                        try {
                            // A class name that cannot be loaded drops only this mode value. A
                            // blank class name leaves sourceClass null, and that null is what the
                            // converter's support and converter calls receive.
                            sourceClass = Class.forName(selectAuthorityModeRegisterVo.getModeValueClass());
                        } catch (ClassNotFoundException e) {
                            LOGGER.warn("经过findByAuthorityCodes方法，不会出现这种情况");
                            continue;
                        }
                    }
                    //根据转换器key找到转换器
                    MarsAuthorityAstConverter marsAuthorityValueAstConverter = this.findMarsAuthorityValueAstConverter(converterKey);
                    // A registration whose converter key matches no registered converter is
                    // skipped rather than failing the query.
                    if (marsAuthorityValueAstConverter == null) {
                        continue;
                    }
                    Object valueAstResults = null;
                    if (marsAuthorityValueAstConverter.support(sourceClass, isArrayValue)) {
                        valueAstResults = marsAuthorityValueAstConverter.converter(databaseType, sourceClass, isArrayValue, value);
                        if (valueAstResults != null) {
                            Pair<SelectAuthorityModeRegisterVo, Object> pair = Pair.of(selectAuthorityModeRegisterVo, valueAstResults);
                            // Keyed by group code, so when two registrations of one authority
                            // share a group code, the one iterated later replaces the earlier. A
                            // null conversion result is never stored.
                            mappedSelectModeGroupDetails.put(selectModeGroupCode, pair);
                        }
                    }
                }
                // An authority left with no convertible mode value is dropped from the map. Its
                // placeholder then stays unresolved, and analysisMarsAuthorityDetail gives up when
                // it finds it.
                if (!CollectionUtils.isEmpty(mappedSelectModeGroupDetails)) {
                    mappedMarsAuthorityDetail.put(marsAuthorityCode, mappedSelectModeGroupDetails);
                }
            }
            if (CollectionUtils.isEmpty(mappedMarsAuthorityDetail)) {
                return sourceSql;
            }


            //解析SQL
            this.analysisMarsAuthorityDetail(selectedMarsAuthoritySqlConverter, mappedMarsAuthorityDetail, databaseType, sqlSelectQuery, currentConnection, marsAuthorityExpression);

            // Printing the possibly mutated AST is what carries the new condition back to the
            // caller. If nothing was attached, this is still the re-printed form of the parsed
            // statement.
            return sqlSelectStatement.toString();
        } finally {
            if (isOwner) {
                // Cleared even on early returns inside the try, so later queries see the flag off
                // again.
                marsAuthorityContext.setBuilding(false);
            }
        }
    }

    /**
     * Returns true once the placeholders are resolved and the WHERE clause is updated. Each
     * authority code gets one condition from analysisSameLevelSql, and the first authority that
     * yields no condition stops the whole attempt. The expression parameter is a local copy, so
     * the caller's template is unaffected by the replacements.
     */
    private boolean analysisMarsAuthorityDetail(MarsAuthoritySqlConverter marsAuthoritySqlConverter, Map<String, Map<String, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetail, DatabaseType databaseType, SQLSelectQueryBlock sqlSelectQuery, Connection currentConnection, String marsAuthorityExpression) {
        //从当前SQL中，收集对应的数据库表信息与表查询字段之间的关系
        Map<String, SQLExpr> marsAuthorityConditionMapping = Maps.newHashMap();
        for (Map.Entry<String, Map<String, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetailItem : mappedMarsAuthorityDetail.entrySet()) {
            Map<String, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroup = mappedMarsAuthorityDetailItem.getValue();
            String marsAuthorityCode = mappedMarsAuthorityDetailItem.getKey();
            Pair<Boolean, SQLExpr> result = this.analysisSameLevelSql(marsAuthoritySqlConverter, mappedMarsAuthorityDetail, databaseType, sqlSelectQuery, currentConnection, marsAuthorityExpression, mappedSelectModeGroup);
            // analysisSameLevelSql always sets this flag to false, so the loop ends either by
            // collecting a condition or at the null check below.
            if (result.getLeft()) {
                return true;
            }
            SQLExpr condition = result.getRight();
            if (condition == null) {
                // This also happens after a page-count wrapper was handled. The nested call has
                // already written the condition into the inner query, and the outer WHERE is left
                // as it was.
                return false;
            }
            marsAuthorityConditionMapping.put(marsAuthorityCode, condition);
        }
        //说明没有成功地分析出正确的sql表达式
        if (CollectionUtils.isEmpty(marsAuthorityConditionMapping) || marsAuthorityConditionMapping.size() != mappedMarsAuthorityDetail.size()) {
            return false;
        }
        //给权限表达式重新赋值，将[Authority_xxx]用对应的表达式来替代
        for (Map.Entry<String, SQLExpr> authorityConditionItem : marsAuthorityConditionMapping.entrySet()) {
            String marsAuthorityCode = authorityConditionItem.getKey();
            SQLExpr authorityConditionExpr = authorityConditionItem.getValue();
            // Every occurrence of the code's placeholder is replaced; the limit of -1 means no
            // limit. The replacement is the condition printed in the database's SQL dialect. If
            // A's condition prints as x and B's as y, "[Authority_A] OR [Authority_B]" becomes "x
            // OR y".
            marsAuthorityExpression = StringUtils.replace(marsAuthorityExpression, "[Authority_" + marsAuthorityCode + "]", SQLUtils.toSQLString(authorityConditionExpr, databaseType.name()), -1);
        }
        // A placeholder left over means the template named a code with no built condition, for
        // example a stored type 3 expression that refers to another code. Then the query is not
        // rewritten.
        if (StringUtils.contains(marsAuthorityExpression, "[Authority_")) {
            return false;
        }
        //将权限表达式重新编辑到原始sql语句中
        SQLExpr sqlNewWhere = SQLUtils.toSQLExpr(marsAuthorityExpression, databaseType.name());

        SQLExpr sqlOldWhere = sqlSelectQuery.getWhere();
        if (sqlOldWhere == null) {
            sqlSelectQuery.setWhere(sqlNewWhere);
        } else {
            // An existing filter is kept and combined with the authority condition by AND, so the
            // authority condition can only narrow the rows.
            sqlSelectQuery.setWhere(SQLBinaryOpExpr.and(sqlOldWhere, sqlNewWhere));
        }
        return true;
    }

    /**
     * Builds the condition for one authority's groups at this query level. It collects the FROM
     * tables, looks up the columns each required group maps to, and ANDs one expression per
     * matched mode key. The result's left side is always false. The right side is null whenever a
     * step finds nothing, including when the work was passed down into a page-count subquery.
     */
    private Pair<Boolean, SQLExpr> analysisSameLevelSql(MarsAuthoritySqlConverter marsAuthoritySqlConverter, Map<String, Map<String, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetail, DatabaseType databaseType, SQLSelectQueryBlock sqlSelectQuery, Connection connection, String marsAuthorityExpression, Map<String, Pair<SelectAuthorityModeRegisterVo, Object>> mappedSelectModeGroup) {
        //1. 收集sql语句对应的数据库表信息
        Set<DatabaseTableNode> tableNodes = Sets.newLinkedHashSet();
        // Returns true only when a page-count subquery below this level was already rewritten. In
        // that case no condition is built here.
        boolean success = this.analysisTableNodes(marsAuthoritySqlConverter, mappedMarsAuthorityDetail, databaseType, sqlSelectQuery, connection, marsAuthorityExpression, tableNodes, sqlSelectQuery.getFrom());
        if (success) {
            return Pair.of(false, null);
        }
        //2. 没有找到其中的数据库表信息，则不匹配

        if (CollectionUtils.isEmpty(tableNodes)) {
            return Pair.of(false, null);
        }
        MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
        // These are the authorities stored in the context, including inactive ones. The group
        // codes are gathered from every matched authority, not only the one being processed.
        Set<MarsAuthority> matchedMarsAuthoritys = marsAuthorityContext.getMatchedMarsAuthoritys();

        Set<String> selectModeGroupCodes = Sets.newHashSet();
        for (MarsAuthority matchedMarsAuthority : matchedMarsAuthoritys) {
            Set<MarsAuthorityDetail> marsAuthorityDetails = matchedMarsAuthority.getMarsSelectDetails();
            for (MarsAuthorityDetail marsAuthorityDetail : marsAuthorityDetails) {
                selectModeGroupCodes.add(marsAuthorityDetail.getSelectModeGroupCode());
            }
        }

        //3. 获取预配置的数据策略，如果无法找到预配置的数据权限访问字段，则不匹配
        List<SelectAuthorityModeGroupRegisterVo> selectAuthorityModeGroupRegisters = this.selectAuthorityModeGroupRegisterService.findByGroupCodes(selectModeGroupCodes.toArray(new String[]{}));
        if (CollectionUtils.isEmpty(selectAuthorityModeGroupRegisters)) {
            return Pair.of(false, null);
        }
        // Maps group code to candidate repository field names. Collectors.toMap throws
        // IllegalStateException when the service returns two rows with the same group code.
        Map<String, Set<String>> requestMatchedFields = selectAuthorityModeGroupRegisters.stream().collect(Collectors.toMap(
                SelectAuthorityModeGroupRegisterVo::getGroupCode,
                SelectAuthorityModeGroupRegisterVo::getRepositoryFieldNames));

        if (CollectionUtils.isEmpty(requestMatchedFields)) {
            return Pair.of(false, null);
        }

        //4. 如果在集合中有相应的数据表信息，那么获取在数据库表中可能存在的字段名
        Set<String> alreadyMatchedAuthorityGroup = Sets.newHashSet();
        Map<DatabaseTableNode, Map<String, String>> matchedTablesDimensionMapping = Maps.newLinkedHashMap();
        for (DatabaseTableNode databaseTableNode : tableNodes) {
            //从connection解析出对应的表字段
            Map<String, String> matchedDimensionMapping = marsAuthoritySqlConverter.analysisTableFileds(connection, databaseTableNode, requestMatchedFields);
            if (CollectionUtils.isEmpty(matchedDimensionMapping)) {
                continue;
            }
            alreadyMatchedAuthorityGroup.addAll(matchedDimensionMapping.keySet());
            for (String selectModGroupKey : matchedDimensionMapping.keySet()) {
                // Removing the matched groups means each group binds to the first table, in FROM
                // order left to right, that has a matching column. A later table cannot claim that
                // group again.
                requestMatchedFields.remove(selectModGroupKey);
            }
            matchedTablesDimensionMapping.put(databaseTableNode, matchedDimensionMapping);
        }

        //5. 如果并没有在当前select语句中找到可能的筛选字段，或者有的表没有对应的筛选字段，则该权限策略不作为无法参考
        if (CollectionUtils.isEmpty(matchedTablesDimensionMapping)) {
            return Pair.of(false, null);
        }
        // Every group referenced by the matched authorities must be found on some table. If one of
        // three groups has no column, no condition is produced and the authority makes the whole
        // rewrite fail.
        if (alreadyMatchedAuthorityGroup.size() != selectModeGroupCodes.size()) {
            return Pair.of(false, null);
        }

        //6. 给每个表的对应查询字段拼接查询条件
        Map<String, SQLExpr> marsAuthorityExprConditionMappings = Maps.newLinkedHashMap();
        for (Map.Entry<DatabaseTableNode, Map<String, String>> matchedTablesDimensionItem : matchedTablesDimensionMapping.entrySet()) {
            DatabaseTableNode databaseTableNode = matchedTablesDimensionItem.getKey();
            String alias = databaseTableNode.getAlias();
            String tableName = databaseTableNode.getTableName();
            Map<String, String> matchedDimensionMapping = matchedTablesDimensionItem.getValue();
            for (Map.Entry<String, String> matchedDimensionMappingItem : matchedDimensionMapping.entrySet()) {
                String selectModeGroupCode = matchedDimensionMappingItem.getKey();
                String fieldName = matchedDimensionMappingItem.getValue();

                Pair<SelectAuthorityModeRegisterVo, Object> marsAuthorityDetailPair = mappedSelectModeGroup.get(selectModeGroupCode);
                // Groups matched on the table but not registered for this authority are skipped.
                // Each authority only contributes its own groups.
                if (ObjectUtils.isEmpty(marsAuthorityDetailPair)) {
                    continue;
                }
                SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo = marsAuthorityDetailPair.getLeft();
                String modeKey = selectAuthorityModeRegisterVo.getModeKey();
                String converterKey = selectAuthorityModeRegisterVo.getConverterKey();
                MarsAuthorityAstConverter marsAuthorityValueAstConverter = this.findMarsAuthorityValueAstConverter(converterKey);

                Object astValue = marsAuthorityDetailPair.getRight();
                if (astValue == null) {
                    continue;
                }

                //生成子表达式
                SQLExpr sqlExpr = marsAuthorityValueAstConverter.op(tableName, alias, fieldName, astValue);
                // Keyed by mode key, so two groups that share a mode key leave only the later
                // expression.
                marsAuthorityExprConditionMappings.put(modeKey, sqlExpr);
            }
        }
        SQLExpr result = null;
        // Left-folds with AND in insertion order. The expressions e1, e2, e3 become and(and(e1,
        // e2), e3), and no expressions at all leave result null.
        for (Map.Entry<String, SQLExpr> entryItem : marsAuthorityExprConditionMappings.entrySet()) {
            if (result == null) {
                result = entryItem.getValue();
            } else {
                result = SQLBinaryOpExpr.and(result, entryItem.getValue());
            }
        }
        return Pair.of(false, result);
    }

    /**
     * Same traversal as analysisSimpleTableNodes, but a page-count wrapper is rewritten here
     * through a recursive call instead of only being inspected. Plain tables and aliased non-count
     * subqueries are added to tableNodes. A join returns true if either side rewrote a nested
     * query.
     */
    private boolean analysisTableNodes(MarsAuthoritySqlConverter marsAuthoritySqlConverter, Map<String, Map<String, Pair<SelectAuthorityModeRegisterVo, Object>>> mappedMarsAuthorityDetail, DatabaseType databaseType, SQLSelectQueryBlock sqlSelectQuery, Connection connection, String marsAuthorityExpression, Set<DatabaseTableNode> tableNodes, SQLTableSource fromSQLTableSource) {
        if (fromSQLTableSource instanceof SQLExprTableSource) {
            SQLExprTableSource sqlExprTableSource = (SQLExprTableSource) fromSQLTableSource;
            DatabaseTableNode databaseTableNode = this.buildTableNode(sqlExprTableSource);
            if (databaseTableNode != null) {
                tableNodes.add(databaseTableNode);
            }
        } else if (fromSQLTableSource instanceof SQLJoinTableSource) {
            SQLJoinTableSource sqlJoinTableSource = (SQLJoinTableSource) fromSQLTableSource;

            SQLTableSource leftSQLTableSource = sqlJoinTableSource.getLeft();
            boolean leftSuccess = this.analysisTableNodes(marsAuthoritySqlConverter, mappedMarsAuthorityDetail, databaseType, sqlSelectQuery, connection, marsAuthorityExpression, tableNodes, leftSQLTableSource);

            SQLTableSource rightSQLTableSource = sqlJoinTableSource.getRight();
            boolean rightSuccess = this.analysisTableNodes(marsAuthoritySqlConverter, mappedMarsAuthorityDetail, databaseType, sqlSelectQuery, connection, marsAuthorityExpression, tableNodes, rightSQLTableSource);
            return leftSuccess || rightSuccess;
        } else if (fromSQLTableSource instanceof SQLSubqueryTableSource) {
            SQLSubqueryTableSource subQueryTableSource = (SQLSubqueryTableSource) fromSQLTableSource;
            //如果不是分页自动生成的查询语句，那么则将其作为数据表进行查询
            Boolean pageCountSql = this.isPageCountNestSql(sqlSelectQuery);
            DatabaseTableNode databaseTableNode = this.buildTableNode(subQueryTableSource);
            //如果不是分页插件自动生成的语句，那么则将其作为数据表
            if (databaseTableNode != null && Boolean.FALSE.equals(pageCountSql)) {
                // An aliased subquery under a normal query is treated as a single table named by
                // its alias. An unaliased subquery falls through to the descent below even when
                // the outer query is not a count.
                tableNodes.add(databaseTableNode);
            } else {
                //如果是分页语句，那么需要继续增加一层配置
                //如果无法构建，或者需要构建，则继续向下走一层构建转换
                SQLSelect sqlSelect = subQueryTableSource.getSelect();
                // a union in the subquery has no single FROM to look into
                if (!(sqlSelect.getQuery() instanceof SQLSelectQueryBlock)) {
                    return false;
                }
                SQLSelectQueryBlock subSqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();

                //嵌套多层子查询，这里需要递归继续处理
                return this.analysisMarsAuthorityDetail(marsAuthoritySqlConverter, mappedMarsAuthorityDetail, databaseType, subSqlSelectQuery, connection, marsAuthorityExpression);
            }
        }
        return false;
    }

    /**
     * Collects table nodes only and never changes the AST. It is used before any authority work to
     * compare the query's tables with the stored table list. Subqueries are handled the same way
     * as in analysisTableNodes, but a wrapper is descended into by collecting its inner tables.
     */
    private boolean analysisSimpleTableNodes(SQLSelectQueryBlock sqlSelectQuery, Set<DatabaseTableNode> tableNodes, SQLTableSource fromSQLTableSource) {
        if (fromSQLTableSource instanceof SQLExprTableSource) {
            SQLExprTableSource sqlExprTableSource = (SQLExprTableSource) fromSQLTableSource;
            DatabaseTableNode databaseTableNode = this.buildTableNode(sqlExprTableSource);
            if (databaseTableNode != null) {
                tableNodes.add(databaseTableNode);
            }
        } else if (fromSQLTableSource instanceof SQLJoinTableSource) {
            SQLJoinTableSource sqlJoinTableSource = (SQLJoinTableSource) fromSQLTableSource;
            SQLTableSource leftSQLTableSource = sqlJoinTableSource.getLeft();
            boolean leftSuccess = this.analysisSimpleTableNodes(sqlSelectQuery, tableNodes, leftSQLTableSource);

            SQLTableSource rightSQLTableSource = sqlJoinTableSource.getRight();
            boolean rightSuccess = this.analysisSimpleTableNodes(sqlSelectQuery, tableNodes, rightSQLTableSource);

            return leftSuccess || rightSuccess;
        } else if (fromSQLTableSource instanceof SQLSubqueryTableSource) {
            SQLSubqueryTableSource subQueryTableSource = (SQLSubqueryTableSource) fromSQLTableSource;
            //如果不是分页自动生成的查询语句，那么则将其作为数据表进行查询
            Boolean pageCountSql = this.isPageCountNestSql(sqlSelectQuery);
            DatabaseTableNode databaseTableNode = this.buildTableNode(subQueryTableSource);
            //如果不是分页插件自动生成的语句，那么则将其作为数据表
            if (databaseTableNode != null && Boolean.FALSE.equals(pageCountSql)) {
                tableNodes.add(databaseTableNode);
            } else {
                //如果是分页语句，那么需要继续增加一层配置
                //如果无法构建，或者需要构建，则继续向下走一层构建转换
                SQLSelect sqlSelect = subQueryTableSource.getSelect();
                // a union in the subquery has no single FROM to look into
                if (!(sqlSelect.getQuery() instanceof SQLSelectQueryBlock)) {
                    return false;
                }
                SQLSelectQueryBlock subSqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();

                //嵌套多层子查询，这里需要递归继续处理
                return this.analysisSimpleTableNodes(subSqlSelectQuery, tableNodes, subSqlSelectQuery.getFrom());
            }
        }
        return false;
    }

    /**
     * 获取转换器
     *
     * @param converterKey 转换器对应的key
     * @return 转换器
     */
    private MarsAuthorityAstConverter findMarsAuthorityValueAstConverter(String converterKey) {
        // Returns the first converter whose key equals converterKey. A null key matches only a
        // converter whose own key is null, because StringUtils.equals treats two nulls as equal.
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

    /**
     * 根据ASTExpr构建对应的DatabaseTableNode模型
     *
     * @param sqlTableSource 原始SQL表达式
     * @return 数据库表模型
     */
    private DatabaseTableNode buildTableNode(SQLExprTableSource sqlTableSource) {
        // Only a plain identifier produces a node. Any other expression form returns null, and
        // that source is left out of the collected tables.
        String alias = sqlTableSource.getAlias();
        SQLExpr sqlExpr = sqlTableSource.getExpr();
        if (sqlExpr instanceof SQLIdentifierExpr) {
            SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr) sqlExpr;
            String tableName = sqlIdentifierExpr.getName();

            DatabaseTableNode databaseTableNode = new DatabaseTableNode();
            databaseTableNode.setAlias(alias);
            databaseTableNode.setTableName(tableName);
            // Marks a real table, as opposed to the subquery nodes built by the overload below.
            databaseTableNode.setSubQueryFlag(Boolean.FALSE);
            return databaseTableNode;
        }
        return null;
    }

    /**
     * 根据ASTExpr构建对应的DatabaseTableNode模型
     *
     * @param subQueryTableSource 原始SQL表达式
     * @return 数据库表模型
     */
    private DatabaseTableNode buildTableNode(SQLSubqueryTableSource subQueryTableSource) {
        String alias = subQueryTableSource.getAlias();
        // A subquery needs an alias to be addressed as a table. The alias then stands in as its
        // table name, and the subquery's printed SQL is kept on the node.
        if (StringUtils.isNotBlank(alias)) {
            DatabaseTableNode databaseTableNode = new DatabaseTableNode();
            databaseTableNode.setSubQueryFlag(Boolean.TRUE);
            databaseTableNode.setAlias(alias);
            databaseTableNode.setTableName(alias);
            databaseTableNode.setSubQuerySql(subQueryTableSource.toString());
            return databaseTableNode;
        }
        return null;
    }

    /**
     * Detects the wrapper shape "select count(...) from (...) total" or "... countresultTable". It
     * requires no GROUP BY, exactly one select item, a count aggregate, and one of those two
     * aliases on the FROM source, compared case-insensitively. Any other shape returns FALSE.
     */
    private Boolean isPageCountNestSql(SQLSelectQueryBlock sqlSelectQuery) {
        //是否有group by，如果有，则不是分页统计语句
        SQLSelectGroupByClause groupBy = sqlSelectQuery.getGroupBy();
        if (Objects.nonNull(groupBy)) {
            return Boolean.FALSE;
        }

        List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();
        if (CollectionUtils.isEmpty(selectList) || selectList.size() > 1) {
            return Boolean.FALSE;
        }
        SQLExpr expr = selectList.get(0).getExpr();
        if (expr instanceof SQLAggregateExpr) {
            SQLAggregateExpr sqlAggregateExpr = (SQLAggregateExpr) expr;
            String methodName = sqlAggregateExpr.getMethodName();
            // Reads the alias from the FROM source, which is where the counted subquery's name
            // appears.
            String alias = sqlSelectQuery.getFrom().getAlias();
            if ("count".equalsIgnoreCase(methodName) && ("total".equalsIgnoreCase(alias) || "countresultTable".equalsIgnoreCase(alias))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }


    public static void main(String[] args) throws SQLSyntaxErrorException {
        SQLSelectStatement sqlSelectStatement = (SQLSelectStatement) MarsMybatisSqlUtils.parser("select count(*) from aaaa", "mysql");
        SQLSelect sqlSelect = sqlSelectStatement.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        sqlSelectQuery.getSelectList();

        System.out.println(1111);
    }

    @Override
    public int sort() {
        return 0;
    }
}
