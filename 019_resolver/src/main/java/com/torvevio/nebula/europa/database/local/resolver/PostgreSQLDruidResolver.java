/*
 * Derives result-column and parameter metadata for a PostgreSQL SELECT by preparing it on a given
 * connection; the SELECT itself is never executed. resolver first collects column facts for the
 * tables the statement reads: comments, primary-key flags and JDBC types, taken from
 * information_schema. It then rewrites the select list so each table column carries a label
 * encoding alias, source column and display name. Finally it prepares that text with typed NULLs
 * bound and reads the driver's ResultSetMetaData and ParameterMetaData. If Druid parsing fails,
 * both the fact collection and the rewrite log the error and fall back, so the statement as
 * written is prepared instead. validate decides whether this resolver applies to a data source.
 */
package com.torvevio.nebula.europa.database.local.resolver;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLOrderBy;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLAggregateExpr;
import com.alibaba.druid.sql.ast.expr.SQLAllColumnExpr;
import com.alibaba.druid.sql.ast.expr.SQLBetweenExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLCaseExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLInListExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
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
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.database.sdk.service.MetaDataResolver;
import com.torvevio.nebula.europa.database.sdk.utils.SQLAnalyzeUtils;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("PostgreSQLDruidResolver")
public class PostgreSQLDruidResolver implements MetaDataResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSQLDruidResolver.class);

    /**
     * Driver class names this resolver accepts; validate compares against them with exact,
     * case-sensitive equality.
     */
    private static final String[] DRIVER_CLASS_NAMES = {"org.postgresql.Driver"};

    /**
     * Joins the three parts of a rebuilt column label: alias, source column and display name, e.g.
     * "o__s__amount__s__total". resolver splits labels on it, so any label containing exactly two
     * separators is read as a rebuilt one.
     */
    private static final String REBUILD_FIELD_ALIS_SEPARATOR = "__s__";

    /**
     * Accepts only a DruidDataSource whose configured driver class is the PostgreSQL driver; any
     * other DataSource type, or null, gives false.
     */
    @Override
    public boolean validate(DataSource dataSource) {
        if (!(dataSource instanceof DruidDataSource)) {
            return false;
        }
        String driverClassName = ((DruidDataSource) dataSource).getDriverClassName();
        return StringUtils.equalsAny(driverClassName, DRIVER_CLASS_NAMES);
    }

    /**
     * The order matters. The fact info must exist before rebuildSql, because wildcard expansion
     * takes its column lists from it, and bindDummyParams takes its type hints from it. The result
     * lists one field per driver-reported column, the parameters by index, and the primary-key
     * columns among the collected fields.
     */
    @Override
    public MetaData resolver(Connection currentConnection, String sql) throws SQLException {

        LOGGER.info("执行PSQL-------------");
        SqlFromTableInfo factFieldCollectTableInfo = this.buildFactFieldTableInfo(currentConnection, sql);

        String rebuildSql = this.rebuildSql(currentConnection, sql, factFieldCollectTableInfo);
        // Both the prepared text and the index-to-name parameter mapping come from the same
        // rebuilt SQL, so mapping indexes line up with the placeholders that are prepared.
        String callableSql = SQLAnalyzeUtils.convertToParameterSQL(rebuildSql);
        Map<Integer, String> sqlParametersIndexMapping = SQLAnalyzeUtils.analyzeSQLParametersMapping(rebuildSql);
        try (PreparedStatement ps = currentConnection.prepareStatement(callableSql)) {
        // Typed NULLs are bound to every placeholder before the driver is asked for metadata, so
        // each placeholder has a value and a type when the statement is described.
        bindDummyParams(ps, callableSql, factFieldCollectTableInfo);
        ResultSetMetaData resultSetMetaData = ps.getMetaData();
        int columnCount = resultSetMetaData.getColumnCount();

        DatabaseMetaData databaseMetaData = new DatabaseMetaData("database");

        Map<String, SqlFromTableFieldInfo> allFieldNameMap = factFieldCollectTableInfo.getAllFieldNameMap();

        for (int index = 1; index <= columnCount; index++) {
            String columnLabel = resultSetMetaData.getColumnLabel(index);
            String fieldName;
            String fieldOriginalName;
            String fieldCnName;
            String alias;

            // Example: the label "o__s__amount__s__total" splits into alias "o", original column
            // "amount" and display name "total", and the display name also becomes fieldName.
            String[] fieldSplit = columnLabel.split(REBUILD_FIELD_ALIS_SEPARATOR);
            if (fieldSplit.length == 3) {
                fieldCnName = fieldSplit[2];
                fieldOriginalName = fieldSplit[1];
                alias = fieldSplit[0];
                fieldName = fieldCnName;
            } else {
                // Labels not produced by rebuildSql take their name and table from the driver.
                // These include function results, subquery wildcards and every column when the
                // rewrite fell back. A blank driver column name aborts the resolution.
                fieldCnName = columnLabel;
                fieldName = resultSetMetaData.getColumnName(index);
                Validate.notBlank(fieldName, "未获取到元数据列中的字段名称信息");
                fieldOriginalName = fieldName;
                alias = resultSetMetaData.getTableName(index);
                // 子查询中的通配符无法获取表名时，使用空字符串
                if (StringUtils.isBlank(alias)) {
                    alias = "";
                }

            }
            // tableName always comes from the driver, while alias may come from the label, so the
            // two can differ, e.g. alias "o" with table "orders".
            String tableName = resultSetMetaData.getTableName(index);
            String className = resultSetMetaData.getColumnClassName(index);

            // The key must match the "%s_alis_%s" format built in getAllFieldNameMap, e.g.
            // "o_alis_amount". An unrebuilt label without a match falls back to the only collected
            // field of that name; otherwise the field gets no comment.
            SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_alis_%s", alias, fieldOriginalName));
            if (tableFieldInfo == null && fieldSplit.length != 3) {
                tableFieldInfo = findUniqueFieldByName(allFieldNameMap, fieldOriginalName);
            }
            // The comment stays null when no collected field matches, as happens for computed
            // columns.
            String fieldComment = Objects.nonNull(tableFieldInfo) ? tableFieldInfo.fieldComment : null;

            Validate.notBlank(className, "未获取到元数据列中的字段类型信息");

            // The driver-reported class must be loadable here. A missing class becomes an
            // IllegalArgumentException and aborts the resolution, as does an array, Iterable or
            // Map class.
            try {
                Class<?> currentClass = Class.forName(className);
                Validate.isTrue(!currentClass.isArray(), "元数据中的字段不可能为数组");
                Validate.isTrue(!Iterable.class.isAssignableFrom(currentClass), "元数据中的字段不可能为集合");
                Validate.isTrue(!Map.class.isAssignableFrom(currentClass), "元数据中的字段不可能为映射K-V结构");
            } catch (ClassNotFoundException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            DatabaseMetaDataField databaseMetaDataField = new DatabaseMetaDataField();
            databaseMetaDataField.setAlias(alias);
            databaseMetaDataField.setTableName(tableName);
            databaseMetaDataField.setFieldName(fieldName);
            databaseMetaDataField.setFieldOriginalName(fieldOriginalName);
            databaseMetaDataField.setFieldCnName(fieldCnName);
            databaseMetaDataField.setJavaClassName(className);
            databaseMetaDataField.setFieldComment(fieldComment);
            databaseMetaData.addMetaDataField(databaseMetaDataField);
        }

        // 所有参数逻辑只考虑一个字段对应一个参数的情况下时才合法，跟如何构造SQL无关。所以这里就算是SQL特别复杂，只要能够从中找到所有参数，
        // 那么就基本上能够全部处理
        ParameterMetaData parameterMetaData = ps.getParameterMetaData();
        // A parameter name seen again must report the same class name as its first occurrence, and
        // only the first occurrence is added, at its own index. Example: a name at indexes 1 and
        // 3, both java.lang.Long, adds one parameter with index 1. Long at 1 and String at 3
        // throws.
        int parameterCount = parameterMetaData.getParameterCount();
        Map<String, String> addedParameters = new HashMap<>();
        for (int idx = 1; idx <= parameterCount; idx++) {
            String parameterClassName = parameterMetaData.getParameterClassName(idx);
            String parameterName = sqlParametersIndexMapping.get(idx);
            String addedClassName = addedParameters.get(parameterName);
            if (addedClassName == null) {
                databaseMetaData.addParameter(idx, parameterName, parameterClassName);
            } else {
                Validate.isTrue(StringUtils.equals(addedClassName, parameterClassName), "参数 %s 重复出现且类型不一致，请检查！", parameterName);
            }
            addedParameters.put(parameterName, parameterClassName);
        }

        // Collected fields are first deduplicated on "alias-field", keeping the first, because the
        // same column can be collected more than once, say through both o.* and o.id. Only fields
        // flagged as primary keys become entries; their alias, table name and every name part are
        // set from the collected alias and column.
        List<DatabaseMetaDataField> primaryKeyFields = factFieldCollectTableInfo.allFieldList.stream().collect(Collectors.toMap(fi -> String.format("%s-%s", fi.tableAlis, fi.fieldName), t -> t, (a, b) -> a))
                .values().stream()
                .filter(fi -> Boolean.TRUE.equals(fi.primaryKey))
                .map(fi -> {
                    DatabaseMetaDataField f = new DatabaseMetaDataField();
                    f.setAlias(fi.tableAlis);
                    f.setTableName(fi.tableAlis);
                    f.setFieldName(fi.fieldName);
                    f.setFieldOriginalName(fi.fieldName);
                    f.setFieldCnName(fi.fieldName);
                    return f;
                }).collect(Collectors.toList());
        databaseMetaData.setPrimaryKeyFields(primaryKeyFields);

        return databaseMetaData;
        }
    }

    /**
     * Returns the one collected field with exactly this column name, or null when none or several
     * match. Example: "id" collected under both o and c yields null, so an ambiguous column gets
     * no comment.
     */
    private static SqlFromTableFieldInfo findUniqueFieldByName(Map<String, SqlFromTableFieldInfo> allFieldNameMap, String fieldName) {
        SqlFromTableFieldInfo found = null;
        for (SqlFromTableFieldInfo fi : allFieldNameMap.values()) {
            if (StringUtils.equals(fi.fieldName, fieldName)) {
                if (found != null) {
                    return null;
                }
                found = fi;
            }
        }
        return found;
    }

    /**
     * Rewrites only the top-level select list and the qualifiers outside it, and returns Druid's
     * printed form of the modified AST. Any exception is logged and the original sql is returned
     * unchanged. Causes include several statements, a non-SELECT statement, a query that is not a
     * plain query block such as a UNION, and duplicate aliases.
     */
    private String rebuildSql(Connection connection, String sql, SqlFromTableInfo factFieldCollectTableInfo) {
        String rebuildSql = sql;
        try {
            List<SQLStatement> list = SQLUtils.parseStatements(sql, DatabaseType.POSTGRESQL.getDesc());
            if (list.size() == 1) {
                SQLSelectStatement selectStmt = (SQLSelectStatement) list.get(0);
                SQLSelectQueryBlock qb = (SQLSelectQueryBlock) selectStmt.getSelect().getQuery();
                // Only the outer FROM clause is analysed; tables inside subqueries are not part of
                // tableSet.
                Set<SqlFromTableInfo> tableSet = new HashSet<>();
                analysisTable(qb.getFrom(), tableSet);
                // Keyed by alias; two sources with the same alias make toMap throw, which leads to
                // the fallback.
                Map<String, SqlFromTableInfo> alias2Info = tableSet.stream().collect(Collectors.toMap(t -> t.tableAlis, t -> t));
                List<SQLSelectItem> newSelect = new ArrayList<>();
                for (SQLSelectItem item : qb.getSelectList()) {
                    SQLExpr expr = item.getExpr();
                    if (expr instanceof SQLPropertyExpr) {
                        SQLPropertyExpr p = (SQLPropertyExpr) expr;
                        SqlFromTableInfo tinfo = alias2Info.get(p.getOwnernName());
                        // An owner that is not a FROM alias fails here and the whole rewrite falls
                        // back. This includes the table name of a table that has an alias.
                        Validate.notNull(tinfo, "表别名%s对应数据表不存在", p.getOwnernName());
                        // An "o.*" item is replaced by one explicit item per known column, so each
                        // column gets a rebuilt label. A wildcard over a subquery source is kept as
                        // written.
                        if ("*".equals(p.getName())) {
                            if (Boolean.TRUE.equals(tinfo.subQueryFlag)) {
                                newSelect.add(item);
                                continue;
                            }
                            // If nothing was collected for this alias, the list is empty and the
                            // wildcard contributes no items.
                            List<String> fieldNames = this.getFieldNames(connection, tinfo, factFieldCollectTableInfo);
                            for (String fn : fieldNames) {
                                SQLPropertyExpr pe = new SQLPropertyExpr(p.getOwnernName(), fn);
                                newSelect.add(new SQLSelectItem(pe, String.join(REBUILD_FIELD_ALIS_SEPARATOR, pe.getOwnernName(), fn, fn)));
                            }
                            continue;
                        }
                        // Example: "o.amount AS total" gets the label "o__s__amount__s__total".
                        // Without an alias the display part repeats the column, as in
                        // "o__s__amount__s__amount".
                        String alias = String.join(REBUILD_FIELD_ALIS_SEPARATOR, p.getOwnernName(), p.getName(), ObjectUtils.defaultIfNull(item.getAlias(), p.getName()));
                        newSelect.add(new SQLSelectItem(expr, alias));
                        continue;
                    } else if (expr instanceof SQLAllColumnExpr) {
                        for (Map.Entry<String, SqlFromTableInfo> e : alias2Info.entrySet()) {
                            if (Boolean.TRUE.equals(e.getValue().subQueryFlag)) {
                                newSelect.add(new SQLSelectItem(new SQLPropertyExpr(e.getKey(), "*")));
                                continue;
                            }
                            List<String> fieldNames = this.getFieldNames(connection, e.getValue(), factFieldCollectTableInfo);
                            for (String fn : fieldNames) {
                                SQLPropertyExpr pe = new SQLPropertyExpr(e.getKey(), fn);
                                newSelect.add(new SQLSelectItem(pe, String.join(REBUILD_FIELD_ALIS_SEPARATOR, pe.getOwnernName(), fn, fn)));
                            }
                        }
                        continue;
                    }
                    // Other items, such as function calls or unqualified columns, keep their own
                    // labels and are resolved through the driver path in resolver.
                    newSelect.add(item);
                }
                // The parsed AST is modified in place, so selectStmt.toString() prints the new
                // items.
                qb.getSelectList().clear();
                qb.getSelectList().addAll(newSelect);
                // Maps each lower-cased table name to its alias, keeping the first alias when a
                // table is read twice. It is used to turn qualifiers like "Orders.id" into "o.id"
                // outside the select list.
                Map<String, String> tableName2Alias = tableSet.stream()
                        .collect(Collectors.toMap(t -> t.tableName.toLowerCase(Locale.ROOT), t -> t.tableAlis, (a, b) -> a));
                rewriteQueryOwnersToAlias(qb, tableName2Alias);
                rebuildSql = selectStmt.toString();
            } else {
                // Thrown inside the try, so it is caught below and also leads to the original sql
                // being used.
                throw new SQLSyntaxErrorException("MultiQueries is not supported,use single query instead ");
            }
        } catch (Exception e) {
            LOGGER.error("采用druid进行元数据解析重构sql出错,将采用原始sql进行元数据解析", e);
        }
        return rebuildSql;
    }

    /**
     * Returns the column names of one FROM source in the order they were collected into the fact
     * info. Subquery sources and aliases with no collected fields give an empty list. The
     * connection is not used.
     */
    private List<String> getFieldNames(Connection connection, SqlFromTableInfo tableInfo, SqlFromTableInfo factFieldCollectTableInfo) {
        List<String> fieldNames;
        if (Boolean.TRUE.equals(tableInfo.subQueryFlag)) {
            fieldNames = Collections.emptyList();
        } else {
            List<SqlFromTableFieldInfo> tableFieldInfoList = factFieldCollectTableInfo.getTableFieldNameMap().get(tableInfo.tableAlis);
            tableFieldInfoList = (List<SqlFromTableFieldInfo>) ObjectUtils.defaultIfNull(tableFieldInfoList, new ArrayList<>());
            fieldNames = tableFieldInfoList.stream().map(f -> f.fieldName).collect(Collectors.toList());
        }
        return fieldNames;
    }

    /**
     * Reads the table's columns from information_schema for the current schema. Each row becomes a
     * field carrying the given alias, its column comment, its primary-key flag and a JDBC type
     * from toJdbcType. An SQLException from either query is logged, and whatever was gathered so
     * far is returned, possibly an empty list.
     */
    private List<SqlFromTableFieldInfo> findFieldByTableName(Connection connection, String tableName, String tableAlis) {
        List<SqlFromTableFieldInfo> fieldList = new ArrayList<>();
        // The %s markers in the query text are arguments of PostgreSQL's format() and are sent as
        // literal text, never formatted in Java. The qualified name is cast to regclass to get the
        // table oid that col_description needs, together with ordinal_position.
        try {
            // 列信息：字段名、类型以及通过 col_description 查询的列注释，只查询当前 schema
            String columnSql =
                    "SELECT column_name, data_type, udt_name, ordinal_position, " +
                            "col_description(format('%s.%s', table_schema, table_name)::regclass::oid, ordinal_position) AS comment " +
                            "FROM information_schema.columns " +
                            "WHERE table_name = ? AND table_schema = current_schema()";
            try (PreparedStatement ps = connection.prepareStatement(columnSql)) {
                ps.setString(1, tableName);
                // 先收集主键，供后续填充
                Set<String> primaryKeys = getPrimaryKeys(connection, tableName);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String fieldName = rs.getString("column_name");
                        String dataType = rs.getString("data_type");   // e.g. text, varchar, character varying, int4...
                        String udtName = rs.getString("udt_name");    // e.g. text, varchar, int4, numeric...
                        String comment = rs.getString("comment");     // 可能为 null
                        // Primary-key membership is decided by exact column name, as both
                        // information_schema queries return it.
                        boolean isPrimary = primaryKeys.contains(fieldName);

                        // 标准化到 JDBC 类型
                        Integer jdbcType = toJdbcType(dataType, udtName);

                        // 带类型信息构造，便于后续 dummy 参数绑定
                        fieldList.add(new SqlFromTableFieldInfo(
                                tableAlis, fieldName, comment, isPrimary,
                                dataType, udtName, jdbcType
                        ));
                    }
                }
            }

        } catch (SQLException e) {
            LOGGER.warn("PostgreSQL: 查询字段信息失败，表：{}", tableName, e);
        }
        return fieldList;
    }

    /**
     * 主键集合
     */
    private Set<String> getPrimaryKeys(Connection connection, String tableName) throws SQLException {
        // Joins each PRIMARY KEY constraint of the table in the current schema to its key columns,
        // matching on constraint name and schema, so a composite key yields several names. Errors
        // propagate to the caller.
        Set<String> primaryKeys = new HashSet<>();
        String pkSql =
                "SELECT kcu.column_name " +
                        "FROM information_schema.table_constraints tc " +
                        "JOIN information_schema.key_column_usage kcu " +
                        "  ON tc.constraint_name = kcu.constraint_name AND tc.table_schema = kcu.table_schema " +
                        "WHERE tc.table_name = ? AND tc.table_schema = current_schema() AND tc.constraint_type = 'PRIMARY KEY'";
        try (PreparedStatement ps = connection.prepareStatement(pkSql)) {
            ps.setString(1, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    primaryKeys.add(rs.getString("column_name"));
                }
            }
        }
        return primaryKeys;
    }

    private List<Field> findFieldBySql(Connection connection, String sql) {
        return Collections.emptyList();
    }

    /**
     * Represents one FROM source or a collected select result. tableName holds a real table name,
     * the subquery's SQL text when subQueryFlag is true, or "selectCollect" for a collected
     * result. equals and hashCode are not overridden, so sets of these keep every instance added.
     */
    private static class SqlFromTableInfo {
        private String tableAlis;

        private String tableName;

        private Boolean subQueryFlag;

        /**
         * Holds the fields known for this source. For a collected result these are the fields its
         * select list exposes, possibly with repeats.
         */
        private List<SqlFromTableFieldInfo> allFieldList;

        public SqlFromTableInfo(String tableAlis, String tableName, Boolean subQueryFlag) {
            this.tableAlis = tableAlis;
            this.tableName = tableName;
            this.subQueryFlag = subQueryFlag;
            this.allFieldList = new ArrayList<>();
        }

        /**
         * 获取所有字段map
         */
        public Map<String, SqlFromTableFieldInfo> getAllFieldNameMap() {
            // Keys use each field's own tableAlis, not this object's, e.g. "o_alis_amount"; on a
            // repeated key the first field is kept.
            Map<String, SqlFromTableFieldInfo> fieldMap = new HashMap<>();
            if (CollectionUtils.isEmpty(this.allFieldList)) {
                return fieldMap;
            }
            return allFieldList.stream().collect(Collectors.toMap(f -> String.format("%s_alis_%s", f.tableAlis, f.fieldName), t -> t, (a, b) -> a));
        }

        /**
         * Groups fields by their tableAlis, keeping collection order within each group; repeats
         * stay in the lists.
         */
        public Map<String, List<SqlFromTableFieldInfo>> getTableFieldNameMap() {
            Map<String, List<SqlFromTableFieldInfo>> fieldMap = new HashMap<>();
            if (CollectionUtils.isEmpty(this.allFieldList)) {
                return fieldMap;
            }
            return allFieldList.stream().collect(Collectors.groupingBy(o -> o.tableAlis));
        }
    }

    /**
     * One column of a source: the alias it was collected under, its name, comment and primary-key
     * flag, plus type details used to choose dummy parameter types.
     */
    private static class SqlFromTableFieldInfo {
        private String tableAlis;

        private String fieldName;

        private String fieldComment;

        private Boolean primaryKey;

        private String dataType;  // information_schema.columns.data_type
        private String udtName;   // information_schema.columns.udt_name
        private Integer jdbcType; // 由 dataType+udtName 归一化后的 JDBC 类型

        /**
         * This constructor leaves the type fields null, so bindDummyParams keeps VARCHAR for
         * parameters compared with such a field.
         */
        public SqlFromTableFieldInfo(String tableAlis, String fieldName, String fieldComment, Boolean primaryKey) {
            this.tableAlis = tableAlis;
            this.fieldName = fieldName;
            this.fieldComment = fieldComment;
            this.primaryKey = primaryKey;
        }

        public SqlFromTableFieldInfo(String tableAlis,
                                     String fieldName,
                                     String fieldComment,
                                     Boolean primaryKey,
                                     String dataType,
                                     String udtName,
                                     Integer jdbcType) {
            this.tableAlis = tableAlis;
            this.fieldName = fieldName;
            this.fieldComment = fieldComment;
            this.primaryKey = primaryKey;
            this.dataType = dataType;
            this.udtName = udtName;
            this.jdbcType = jdbcType;
        }
    }

    /**
     * Builds the collected result for one SELECT. Each real table in FROM is looked up in
     * information_schema and each subquery is analysed recursively from its text. The select list
     * then decides which of their fields the result exposes. Problems surface as exceptions, for
     * example several statements, an empty parse result that fails at get(0), or a statement that
     * is not a plain SELECT query block.
     */
    public SqlFromTableInfo analysisFactFieldInfo(Connection connection, String sql, String alis) {
        List<SQLStatement> list = SQLUtils.parseStatements(sql, DatabaseType.POSTGRESQL.getDesc());
        if (list.size() > 1) {
            throw new RuntimeException("MultiQueries is not supported,use single query instead");
        }
        SQLSelectStatement sqlStatement = (SQLSelectStatement) list.get(0);
        SQLSelect sqlSelect = sqlStatement.getSelect();
        // The result carries the caller's alias; for the outermost call that is "selectCollect".
        SqlFromTableInfo resultTableInfo = new SqlFromTableInfo(alis, "selectCollect", false);
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        Set<SqlFromTableInfo> analysisTableSet = new HashSet<>();
        SQLTableSource sqlTableSource = sqlSelectQuery.getFrom();
        this.analysisTable(sqlTableSource, analysisTableSet);
        //1.深度遍历分析出所有表,如果是子查询,则递归
        if (CollectionUtils.isEmpty(analysisTableSet)) {
            // A SELECT with no recorded FROM source, such as "SELECT 1", yields an empty field
            // list.
            return resultTableInfo;
        }
        //2.循环处理analysisTableSet,如果为实体表,则查询元数据表;如果是子查询则递归分析
        Set<SqlFromTableInfo> resultTableSet = new HashSet<>();
        for (SqlFromTableInfo info : analysisTableSet) {
            // A recursive result takes the subquery alias as its own tableAlis, while its fields
            // keep the aliases used inside the subquery.
            if (Boolean.FALSE.equals(info.subQueryFlag)) {
                info.allFieldList = this.findFieldByTableName(connection, info.tableName, info.tableAlis);
                resultTableSet.add(info);
            } else {
                //子查询
                resultTableSet.add(this.analysisFactFieldInfo(connection, info.tableName, info.tableAlis));
            }

        }
        // Duplicate aliases make toMap throw; buildFactFieldTableInfo then substitutes an empty
        // result.
        Map<String, SqlFromTableInfo> tableInfoMap = resultTableSet.stream().collect(Collectors.toMap(o -> o.tableAlis, t -> t));
        List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();
        for (SQLSelectItem item : selectList) {
            SQLExpr expr = item.getExpr();
            // A qualified column must name a known alias. "o.*" adds all of o's fields, and
            // "o.amount" adds the field only if o's map has the key "o_alis_amount".
            if (expr instanceof SQLPropertyExpr) {
                SQLPropertyExpr p = (SQLPropertyExpr) expr;
                SqlFromTableInfo tableInfo = tableInfoMap.get(p.getOwnernName());
                Validate.notNull(tableInfo, "表别名%s对应数据表不存在", p.getOwnernName());
                if ("*".equals(p.getName())) {
                    resultTableInfo.allFieldList.addAll(tableInfo.allFieldList);
                    continue;
                } else {
                    Map<String, SqlFromTableFieldInfo> allFieldNameMap = tableInfo.getAllFieldNameMap();
                    SqlFromTableFieldInfo fieldInfo = allFieldNameMap.get(String.format("%s_alis_%s", p.getOwnernName(), p.getName()));
                    if (Objects.nonNull(fieldInfo)) {
                        resultTableInfo.allFieldList.add(fieldInfo);
                    }
                }
            } else if (expr instanceof SQLIdentifierExpr) {
                // An unqualified column is looked up under every source, so a name present in two
                // sources adds both fields.
                SQLIdentifierExpr id = (SQLIdentifierExpr) expr;
                for (Map.Entry<String, SqlFromTableInfo> e : tableInfoMap.entrySet()) {
                    Map<String, SqlFromTableFieldInfo> allFieldNameMap = e.getValue().getAllFieldNameMap();
                    SqlFromTableFieldInfo fieldInfo = allFieldNameMap.get(String.format("%s_alis_%s", e.getKey(), id.getName()));
                    if (Objects.nonNull(fieldInfo)) {
                        resultTableInfo.allFieldList.add(fieldInfo);
                    }
                }
            } else if (expr instanceof SQLAllColumnExpr) {
                // A bare * adds every source's fields. Other item kinds, such as function calls or
                // literals, add nothing.
                for (SqlFromTableInfo v : tableInfoMap.values()) {
                    resultTableInfo.allFieldList.addAll(v.allFieldList);
                }
            }
        }
        return resultTableInfo;
    }

    /**
     * Any failure yields an empty result named "selectCollect", so resolver continues without
     * comments, primary keys or parameter type hints.
     */
    private SqlFromTableInfo buildFactFieldTableInfo(Connection connection, String sql) {
        SqlFromTableInfo resultTableInfo;
        try {
            resultTableInfo = analysisFactFieldInfo(connection, sql, "selectCollect");
        } catch (Exception e) {
            LOGGER.error("采用druid进行元数据解析重构sql出错,将采用原始sql进行元数据解析", e);
            resultTableInfo = new SqlFromTableInfo("selectCollect", "selectCollect", false);
        }
        return resultTableInfo;
    }

    /**
     * Collects the sources of one FROM clause into tableList, walking both sides of each join.
     * Only a table written as a bare identifier is recorded, aliased by its own name when no alias
     * is given; other table expressions add nothing. A subquery is recorded by alias with its SQL
     * text and is not descended into here.
     */
    public void analysisTable(SQLTableSource from, Set<SqlFromTableInfo> tableList) {
        if (from instanceof SQLExprTableSource) {
            SQLExprTableSource t = (SQLExprTableSource) from;
            SQLExpr e = t.getExpr();
            if (e instanceof SQLIdentifierExpr) {
                SQLIdentifierExpr id = (SQLIdentifierExpr) e;
                String tableName = id.getName();
                String alias = t.getAlias();
                alias = StringUtils.isNotBlank(alias) ? alias : tableName;
                tableList.add(new SqlFromTableInfo(alias, tableName, Boolean.FALSE));
            }
        } else if (from instanceof SQLSubqueryTableSource) {
            SQLSubqueryTableSource s = (SQLSubqueryTableSource) from;
            String alias = s.getAlias();
            tableList.add(new SqlFromTableInfo(alias, s.toString(), Boolean.TRUE));
        } else if (from instanceof SQLJoinTableSource) {
            SQLJoinTableSource j = (SQLJoinTableSource) from;
            analysisTable(j.getLeft(), tableList);
            analysisTable(j.getRight(), tableList);
        }
    }

    /* ----------------- 绑定 dummy 参数 ----------------- */

    private void bindDummyParams(PreparedStatement ps, String sql, SqlFromTableInfo fact) throws SQLException {
        // Chooses a JDBC type for each placeholder by scanning the SQL text with regular
        // expressions rather than the AST, then binds a NULL of that type. The i-th '?' character
        // in sql is treated as parameter i+1. Each type stays VARCHAR unless a comparison names a
        // collected field with a known JDBC type.
        ParameterMetaData pmd = ps.getParameterMetaData();
        int count = pmd.getParameterCount();
        if (count == 0) { return; }

        // 1) 定位每个 '?' 在 sql 中的位置，用于和正则匹配区间比较
        List<Integer> qPos = new ArrayList<>();
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') qPos.add(i);
        }

        // 2) 构建 别名.列 -> 字段信息 的哈希
        Map<String, SqlFromTableFieldInfo> aliasColMap = new HashMap<>();
        // Keys are lower-cased "alias.column", e.g. "o.amount", so the lookups below ignore case.
        for (SqlFromTableFieldInfo fi : fact.allFieldList) {
            aliasColMap.put((fi.tableAlis + "." + fi.fieldName).toLowerCase(Locale.ROOT), fi);
        }

        // 3) 默认全部 NULL(VARCHAR)
        int[] types = new int[count];
        Arrays.fill(types, Types.VARCHAR);

        // 4) 通用比较表达式（=、<>、!=、<、>、<=、>=、LIKE、ILIKE、IN）
        //   允许形式： left  op  [左括号可选]？
        //   left: [alias.]col
        Pattern cmp = Pattern.compile(
                "([a-zA-Z_][\\w\\.]*)\\s*(=|<>|!=|<|>|<=|>=|(?i:like)|(?i:ilike)|(?i:in))\\s*\\(?\\s*\\?"
        );
        // Example: for "o.amount >= ?", group 1 is "o.amount" and the match ends just after its
        // '?', so qIndex is that '?' in qPos. If o.amount was collected as numeric, the parameter
        // gets Types.NUMERIC.
        Matcher m = cmp.matcher(sql);
        while (m.find()) {
            String left = m.group(1); // 可能是 a.slot_value 或 slot_value
            int qIndex = -1;
            for (int i = 0; i < qPos.size(); i++) {
                if (qPos.get(i) >= m.start() && qPos.get(i) < m.end()) { qIndex = i; break; }
            }
            // A match whose '?' is not found, or lies beyond the driver-reported parameter count,
            // is skipped.
            if (qIndex < 0 || qIndex >= count) continue;

            String alias = "";
            String col = left;
            int dot = left.lastIndexOf('.');
            // Because lastIndexOf is used, everything before the last dot becomes the alias; dot >
            // 0 also excludes a leading dot.
            if (dot > 0) {
                alias = left.substring(0, dot);
                col   = left.substring(dot + 1);
            }
            SqlFromTableFieldInfo fi = null;
            // Unqualified columns match case-insensitively across all collected fields, but only
            // when exactly one matches. A second match clears fi and stops the search.
            if (!StringUtils.isNotBlank(alias)) {
                // 尝试通过字段名全局匹配
                for (SqlFromTableFieldInfo x : fact.allFieldList) {
                    if (x.fieldName.equalsIgnoreCase(col)) { if (fi == null) fi = x; else { fi = null; break; } }
                }
            } else {
                fi = aliasColMap.get((alias + "." + col).toLowerCase(Locale.ROOT));
            }
            // Without a typed field, LIKE and ILIKE placeholders are set to VARCHAR and other
            // operators keep the default.
            if (fi != null && fi.jdbcType != null) {
                types[qIndex] = fi.jdbcType;
            } else {
                // LIKE / ILIKE 兜底 VARCHAR
                String op = m.group(2).toLowerCase(Locale.ROOT);
                if ("like".equals(op) || "ilike".equals(op)) types[qIndex] = Types.VARCHAR;
            }
        }

        // 5) IN (... ?) —— 粗粒度：同一对括号中若包含多个 '?', 全部设置为该左侧字段类型
        Pattern inHead = Pattern.compile("([a-zA-Z_][\\w\\.]*)\\s*(?i:in)\\s*\\(");
        // Only the first '?' of an IN list is typed by the comparison scan. This pass copies that
        // type to each later '?' before the first ')' after the opening parenthesis. Example:
        // "o.id IN (?, ?, ?)" with o.id bigint gives BIGINT to all three.
        Matcher inM = inHead.matcher(sql);
        while (inM.find()) {
            int openIdx = inM.end(); // '(' 之后
            // 找到从 openIdx 之后在同一括号内的所有 '?'
            int firstQ = -1, close = sql.indexOf(')', openIdx);
            // A ')' nested inside the list, e.g. from a function call, ends the copying at that
            // point.
            for (int i = 0; i < qPos.size(); i++) {
                if (qPos.get(i) >= openIdx) { firstQ = i; break; }
            }
            if (firstQ >= 0) {
                int inType = types[firstQ];
                for (int i = firstQ + 1; i < qPos.size(); i++) {
                    int pos = qPos.get(i);
                    if (close > 0 && pos < close) types[i] = inType; else break;
                }
            }
        }

        // 6) 逐个设置 dummy NULL
        for (int i = 0; i < count; i++) {
            // If the driver rejects a type, that parameter is retried with VARCHAR; a second
            // failure propagates.
            try { ps.setNull(i + 1, types[i]); } catch (SQLException e) { ps.setNull(i + 1, Types.VARCHAR); }
        }
    }

    /* ----------------- PostgreSQL 类型 -> JDBC Types ----------------- */

    private static Integer toJdbcType(String dataType, String udtName) {
        // Maps a PostgreSQL type name to a java.sql.Types code, preferring udt_name and using
        // data_type when udt_name is empty; both null gives VARCHAR. Example: data_type "character
        // varying" with udt_name "varchar" gives VARCHAR, and "int4" gives INTEGER. Names not
        // listed fall to OTHER.
        String t = (udtName != null && !udtName.isEmpty()) ? udtName : dataType;
        if (t == null) return Types.VARCHAR;
        t = t.toLowerCase(Locale.ROOT);
        switch (t) {
            // 数字
            case "int2":
            case "smallint": return Types.SMALLINT;
            case "int4":
            case "integer":   return Types.INTEGER;
            case "int8":
            case "bigint":    return Types.BIGINT;
            case "numeric":
            case "decimal":   return Types.NUMERIC;
            case "float4":
            case "real":      return Types.REAL;
            case "float8":
            case "double":    return Types.DOUBLE;
            // 布尔
            case "bool":
            case "boolean":   return Types.BOOLEAN;
            // 字符
            case "varchar":
            case "bpchar":
            case "text":
            case "citext":    return Types.VARCHAR;
            // 日期时间
            case "timestamp":
            // A spelled-out name like this is matched only when udt_name is empty and data_type is
            // used.
            case "timestamp without time zone":
            case "timestamptz": return Types.TIMESTAMP;
            case "date":       return Types.DATE;
            case "time":
            case "timetz":     return Types.TIME;
            // 其他
            case "bytea":      return Types.BINARY;
            case "uuid":       return Types.OTHER;
            case "json":
            case "jsonb":      return Types.OTHER;
            default:           return Types.OTHER;
        }
    }

    /**
     * Replaces table-name qualifiers with aliases in this block's WHERE, GROUP BY, HAVING, ORDER
     * BY and join conditions. It does the same in the blocks of FROM subqueries, all using the
     * outer block's map. Select-list items are not rewritten.
     */
    private void rewriteQueryOwnersToAlias(SQLSelectQueryBlock qb, Map<String, String> tableName2Alias) {
        rewriteOwnerToAlias(qb.getWhere(), tableName2Alias);
        SQLSelectGroupByClause gb = qb.getGroupBy();
        if (gb != null) {
            for (SQLExpr e : gb.getItems()) rewriteOwnerToAlias(e, tableName2Alias);
            rewriteOwnerToAlias(gb.getHaving(), tableName2Alias);
        }
        SQLOrderBy ob = qb.getOrderBy();
        if (ob != null && ob.getItems() != null) {
            ob.getItems().forEach(it -> rewriteOwnerToAlias(it.getExpr(), tableName2Alias));
        }
        rewriteJoinConditions(qb.getFrom(), tableName2Alias);
    }

    /**
     * Plain table sources have nothing to rewrite. Subqueries that are not a plain query block,
     * such as unions, are left as written.
     */
    private void rewriteJoinConditions(SQLTableSource ts, Map<String, String> tableName2Alias) {
        if (ts == null) return;
        if (ts instanceof SQLJoinTableSource) {
            SQLJoinTableSource j = (SQLJoinTableSource) ts;
            rewriteOwnerToAlias(j.getCondition(), tableName2Alias);
            rewriteJoinConditions(j.getLeft(), tableName2Alias);
            rewriteJoinConditions(j.getRight(), tableName2Alias);
        } else if (ts instanceof SQLSubqueryTableSource) {
            SQLSubqueryTableSource s = (SQLSubqueryTableSource) ts;
            if (s.getSelect() != null && s.getSelect().getQuery() instanceof SQLSelectQueryBlock) {
                rewriteQueryOwnersToAlias((SQLSelectQueryBlock) s.getSelect().getQuery(), tableName2Alias);
            }
        }
    }

    /**
     * Rewrites in place: a qualifier that matches a table name case-insensitively becomes that
     * table's alias, e.g. "ORDERS.id" becomes "o.id", and unknown qualifiers stay. It descends
     * only into binary operators, IN lists, function and aggregate arguments, CASE and BETWEEN;
     * qualifiers inside other expression kinds keep their table name.
     */
    private void rewriteOwnerToAlias(SQLExpr expr, Map<String, String> tableName2Alias) {
        if (expr == null) return;
        if (expr instanceof SQLPropertyExpr) {
            SQLPropertyExpr p = (SQLPropertyExpr) expr;
            String owner = p.getOwnernName();
            if (owner != null) {
                String alias = tableName2Alias.get(owner.toLowerCase(Locale.ROOT));
                if (alias != null) p.setOwner(alias);
            }
            return;
        }
        if (expr instanceof SQLBinaryOpExpr) {
            SQLBinaryOpExpr b = (SQLBinaryOpExpr) expr;
            rewriteOwnerToAlias(b.getLeft(), tableName2Alias);
            rewriteOwnerToAlias(b.getRight(), tableName2Alias);
            return;
        }
        if (expr instanceof SQLInListExpr) {
            SQLInListExpr in = (SQLInListExpr) expr;
            rewriteOwnerToAlias(in.getExpr(), tableName2Alias);
            for (SQLExpr e : in.getTargetList()) rewriteOwnerToAlias(e, tableName2Alias);
            return;
        }
        if (expr instanceof SQLMethodInvokeExpr) {
            SQLMethodInvokeExpr m = (SQLMethodInvokeExpr) expr;
            for (SQLExpr a : m.getArguments()) rewriteOwnerToAlias(a, tableName2Alias);
            return;
        }
        if (expr instanceof SQLAggregateExpr) {
            SQLAggregateExpr ag = (SQLAggregateExpr) expr;
            for (SQLExpr a : ag.getArguments()) rewriteOwnerToAlias(a, tableName2Alias);
            return;
        }
        if (expr instanceof SQLCaseExpr) {
            SQLCaseExpr c = (SQLCaseExpr) expr;
            rewriteOwnerToAlias(c.getValueExpr(), tableName2Alias);
            for (SQLCaseExpr.Item it : c.getItems()) {
                rewriteOwnerToAlias(it.getConditionExpr(), tableName2Alias);
                rewriteOwnerToAlias(it.getValueExpr(), tableName2Alias);
            }
            rewriteOwnerToAlias(c.getElseExpr(), tableName2Alias);
            return;
        }
        if (expr instanceof SQLBetweenExpr) {
            SQLBetweenExpr be = (SQLBetweenExpr) expr;
            rewriteOwnerToAlias(be.getTestExpr(), tableName2Alias);
            rewriteOwnerToAlias(be.getBeginExpr(), tableName2Alias);
            rewriteOwnerToAlias(be.getEndExpr(), tableName2Alias);
        }
    }
}
