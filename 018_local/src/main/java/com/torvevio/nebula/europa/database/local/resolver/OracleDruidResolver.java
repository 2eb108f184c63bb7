/*
 * Reads column, parameter and primary-key metadata for an Oracle SELECT statement on a
 * Druid-pooled connection, without running the query. resolver first calls
 * buildFactFieldTableInfo, which parses the uppercased SQL with Druid, walks the FROM clause
 * through analysisTable and loads each table's columns and comments from the Oracle dictionary
 * views. rebuildSql then expands each owner-qualified star and gives every select item an
 * OWNER_S_FIELD alias. The prepared statement's metadata is mapped back to tables and comments by
 * splitting those aliases. The private holder classes carry table aliases and per-column comment
 * and primary-key flags between these steps.
 */
package com.torvevio.nebula.europa.database.local.resolver;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLAllColumnExpr;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLSubqueryTableSource;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.database.sdk.service.MetaDataResolver;
import com.torvevio.nebula.europa.database.sdk.utils.SQLAnalyzeUtils;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Oracle使用Druid解析sql元数据
 *
 */
@Component
public class OracleDruidResolver implements MetaDataResolver {

    /**
     * Druid dialect name that every SQLUtils.parseStatements call in this class receives, so a
     * wrong value changes how all SQL here is parsed.
     */
    @Value("${spring.jpa.database}")
    private String databaseType;

    /**
     * validate accepts a data source only if its configured driver class is exactly one of these
     * two names.
     */
    private static final String[] DRIVER_CLASS_NAMES = {"oracle.jdbc.driver.OracleDriver", "oracle.jdbc.OracleDriver"};

    /**
     * Joins owner and column into the rebuilt select alias; resolver splits labels on the same
     * token, so the two must stay identical.
     */
    private static final String REBUILD_FIELD_ALIS_SEPARATOR = "_S_";

    private static final Logger LOGGER = LoggerFactory.getLogger(OracleDruidResolver.class);

    @Override
    public boolean validate(DataSource dataSource) {
        // Only a DruidDataSource exposes getDriverClassName, so any other pool implementation is
        // rejected here.
        if (!(dataSource instanceof DruidDataSource)) {
            return false;
        }
        DruidDataSource druidDataSource = (DruidDataSource) dataSource;
        String driverClassName = druidDataSource.getDriverClassName();
        if (StringUtils.equalsAny(driverClassName, DRIVER_CLASS_NAMES)) {
            return true;
        }
        return false;
    }

    /**
     * Returns one DatabaseMetaData with a lowercased field per result column, a parameter per
     * distinct placeholder name, and the primary-key fields. Example: "select t.name from users t"
     * is uppercased and rebuilt to roughly "SELECT T.NAME AS T_S_NAME FROM USERS T", so the label
     * T_S_NAME yields alias "t" and field "name", with the comment looked up under T_ALIS_NAME.
     */
    @Override
    public MetaData resolver(Connection currentConnection, String sourceSql) throws SQLException {
        //将查询sql 字段统一转换为大写
        String sql = sourceSql.toUpperCase();
        // Table and column facts are gathered from the uppercased text, so their aliases and names
        // match the uppercased labels the driver later reports.
        SqlFromTableInfo factFieldCollectTableInfo = buildFactFieldTableInfo(currentConnection, sql);
        //重构sql
        String rebuildSql = rebuildSql(currentConnection, sql, factFieldCollectTableInfo);
        // A second rebuild from the original-case text feeds only the parameter-name mapping, so
        // placeholder names keep the caller's casing, while the statement is prepared from the
        // uppercased rebuild.
        String parametersRebuildSql = rebuildSql(currentConnection, sourceSql, factFieldCollectTableInfo);
        //获得sql格式化后的sql
        String callableSql = SQLAnalyzeUtils.convertToParameterSQL(rebuildSql);
        //sql参数下标映射
        Map<Integer, String> sqlParametersIndexMapping = SQLAnalyzeUtils.analyzeSQLParametersMapping(parametersRebuildSql);
        //修改预编译sql中的参数为？占位符
        try (CallableStatement callableStatement = currentConnection.prepareCall(callableSql)) {
        // Metadata is taken from the prepared call without executing it; parameters stay unbound.
        ResultSetMetaData resultSetMetaData = callableStatement.getMetaData();
        int columnCount = resultSetMetaData.getColumnCount();
        //数据库元素，给数据库元素对象设置值
        DatabaseMetaData databaseMetaData = new DatabaseMetaData("database");
        // Keys take the form ALIAS_ALIS_FIELD, built from each collected field's own table alias
        // and column name.
        Map<String, SqlFromTableFieldInfo> allFieldNameMap = factFieldCollectTableInfo.getAllFieldNameMap();
        for (int index = 1; index <= columnCount; index++) {
            // A rebuilt alias such as T_S_NAME splits into exactly two parts. A label with no
            // separator, or with more than one (a column name that itself contains _S_), takes the
            // else branch.
            String[] fieldSplit = resultSetMetaData.getColumnLabel(index).split(REBUILD_FIELD_ALIS_SEPARATOR);
            String fieldCnName;
            String fieldOriginalName;
            String alias;
            String fieldName;
            // Comment lookup, alias and names all come from the label parts, so the driver's table
            // name does not affect them in this branch.
            if (fieldSplit.length == 2) {
                fieldCnName = fieldSplit[1];
                fieldOriginalName = fieldSplit[1];
                alias = fieldSplit[0];
                fieldName = fieldCnName;
            } else {
                // Fallback path: the column name and driver-reported table name are used. If the
                // driver reports no table name, the alias becomes empty and the check below
                // throws.
                fieldCnName = resultSetMetaData.getColumnLabel(index);
                //未找到别名或别名为空，使用表明代替
                fieldName = resultSetMetaData.getColumnName(index);
                Validate.notBlank(fieldName, "未获取到元数据列中的字段名称信息");
                alias = resultSetMetaData.getTableName(index);
                if (StringUtils.isBlank(alias)) {
                    alias = "";
                }
                fieldOriginalName = fieldName;
            }
            // Every column must resolve to a non-blank alias; otherwise an
            // IllegalArgumentException stops the whole resolution.
            Validate.notBlank(alias, "查询时,*前表别名或字段前表别名不能为空!");
            //获取表名
            String tableName = resultSetMetaData.getTableName(index);
            //获取类名
            String className = resultSetMetaData.getColumnClassName(index);
            //根据表别名_ALIS_字段名 获取comment
            SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_ALIS_%s", alias, fieldOriginalName));
            // Columns not found in the collected dictionary data, such as expressions or columns
            // of an unresolved subquery, get a null comment rather than failing.
            String fieldComment = Objects.nonNull(tableFieldInfo) ? tableFieldInfo.fieldComment : null;
            Validate.notBlank(className, "未获取到元数据列中的字段类型信息");
            try {
                // The reported Java class must be loadable and must be a scalar type; arrays,
                // Iterables and Maps are rejected. A class that cannot be loaded is rethrown as
                // IllegalArgumentException, matching the Validate failures.
                Class<?> currentClass = ClassUtils.getClass(className);
                Validate.isTrue(!currentClass.isArray(), "元数据中的字段不可能为数组");
                Validate.isTrue(!Iterable.class.isAssignableFrom(currentClass), "元数据中的字段不可能为集合");
                Validate.isTrue(!Map.class.isAssignableFrom(currentClass), "元数据中的字段不可能为映射K-V结构");
            } catch (ClassNotFoundException e) {
                //统一抛非法参数异常
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            //获取元数据字段
            DatabaseMetaDataField databaseMetaDataField = new DatabaseMetaDataField();
            // Names are stored lowercased after the lookup, because the lookup keys above are
            // uppercase.
            if (StringUtils.isNotEmpty(alias)) {
                alias = alias.toLowerCase();
            }
            databaseMetaDataField.setAlias(alias);
            if (StringUtils.isNotEmpty(tableName)) {
                tableName = tableName.toLowerCase();
            }
            databaseMetaDataField.setTableName(tableName);
            if (StringUtils.isNotEmpty(fieldName)) {
                fieldName = fieldName.toLowerCase();
            }
            databaseMetaDataField.setFieldName(fieldName);
            if (StringUtils.isNotEmpty(fieldOriginalName)) {
                fieldOriginalName = fieldOriginalName.toLowerCase();
            }
            databaseMetaDataField.setFieldOriginalName(fieldOriginalName);
            if (StringUtils.isNotEmpty(fieldCnName)) {
                fieldCnName = fieldCnName.toLowerCase();
            }
            databaseMetaDataField.setFieldCnName(fieldCnName);
            databaseMetaDataField.setJavaClassName(className);
            databaseMetaDataField.setFieldComment(fieldComment);
            databaseMetaData.addMetaDataField(databaseMetaDataField);
        }
        //获取参数映射数据
        ParameterMetaData parameterMetaData = callableStatement.getParameterMetaData();
        int parameterCount = parameterMetaData.getParameterCount();
        // Remembers the class bound to each placeholder name, so a name used at several positions
        // is registered once, under its first index.
        Map<String, String> addedParameters = Maps.newHashMap();
        for (int index = 1; index <= parameterCount; index++) {
            String parameterClassName = parameterMetaData.getParameterClassName(index);
            String parameterName = sqlParametersIndexMapping.get(index);
            // 判定是否存在重名参数
            String addedClassName = null;
            // The first occurrence of a name is added with its JDBC index. Later occurrences only
            // check that the class matches: "A = :id OR B = :id" is fine when both are NUMBER
            // columns, but fails when one is VARCHAR2.
            if ((addedClassName = addedParameters.get(parameterName)) == null) {
                databaseMetaData.addParameter(index, parameterName, parameterClassName);
            } else {
                Validate.isTrue(
                        StringUtils.equals(addedClassName, parameterClassName),
                        "进行数据结构预处理时，发现参数%s重复出现，且他们绑定的字段类型不一致，请检查!!", parameterName
                );
            }
            // The entry is overwritten with the same value on repeats, so the stored class is
            // always the first one seen.
            addedParameters.put(parameterName, parameterClassName);
        }
        //主键字段
        List<DatabaseMetaDataField> primaryKeyFields = factFieldCollectTableInfo.allFieldList.stream()
                .collect(Collectors.toMap(fieldInfo -> String.format("%s-%s", fieldInfo.tableAlis, fieldInfo.fieldName), t -> t, (a, b) -> a))
                .values().stream()
                .filter(fieldInfo -> fieldInfo.primaryKey)
                .map(fieldInfo -> {
                    // Reached only for fields flagged as primary keys after de-duplicating on
                    // "ALIAS-FIELD" with the first entry kept, so a table selected both by star
                    // and by name yields one key field.
                    DatabaseMetaDataField databaseMetaDataField = new DatabaseMetaDataField();
                    String tableAlis = fieldInfo.tableAlis;
                    if (StringUtils.isNotEmpty(tableAlis)) {
                        tableAlis = tableAlis.toLowerCase();
                    }
                    String fieldName = fieldInfo.fieldName;
                    if (StringUtils.isNotEmpty(fieldName)) {
                        fieldName = fieldName.toLowerCase();
                    }
                    databaseMetaDataField.setAlias(tableAlis);
                    // The table alias also fills the table-name slot here, because the collected
                    // field info holds no real table name.
                    databaseMetaDataField.setTableName(tableAlis);
                    databaseMetaDataField.setFieldName(fieldName);
                    databaseMetaDataField.setFieldOriginalName(fieldName);
                    databaseMetaDataField.setFieldCnName(fieldName);
                    return databaseMetaDataField;
                }).collect(Collectors.toList());
        databaseMetaData.setPrimaryKeyFields(primaryKeyFields);
        return databaseMetaData;
        }
    }

    /**
     * Rewrites the single SELECT so that every item is aliased OWNER_S_FIELD and every OWNER.* is
     * expanded into explicit columns. Both resolver rebuilds share the same fact info.
     */
    private String rebuildSql(Connection connection, String sql, SqlFromTableInfo factFieldCollectTableInfo) throws SQLSyntaxErrorException {
        List<SQLStatement> list = SQLUtils.parseStatements(sql, this.databaseType);
        if (list.size() > 1) {
            throw new SQLSyntaxErrorException("MultiQueries is not supported," +
                    "use single query instead ");
        }
        // Only a plain SELECT whose body is a single query block is handled; other statement kinds
        // or set operations such as UNION fail these casts with ClassCastException.
        SQLSelectStatement sqlStatement = (SQLSelectStatement) list.get(0);
        SQLSelect sqlSelect = sqlStatement.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        Set<SqlFromTableInfo> tableList = Sets.newHashSet();
        //解析表信息
        this.analysisTable(sqlSelectQuery.getFrom(), tableList);
        // Aliases are uppercase from analysisTable. On a duplicate alias only one entry is kept;
        // because the set is a HashSet, which one is kept is not determined by source order.
        Map<String, SqlFromTableInfo> tableInfoMap = tableList.stream()
                .collect(Collectors.toMap(o ->
                        o.tableAlis, t -> t, (n, o) -> n));

        List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();
        List<SQLSelectItem> newSelectList = Lists.newArrayList();
        for (SQLSelectItem sqlSelectItem : selectList) {
            SQLExpr expr = sqlSelectItem.getExpr();
            // Each select item must be owner-qualified (T.COL or T.*). Bare columns, functions and
            // literals are rejected here.
            Validate.isTrue(expr instanceof SQLPropertyExpr, "查询时,*前表别名或字段前表别名不能为空!");
            SQLPropertyExpr sqlPropertyExpr = (SQLPropertyExpr) expr;

            //别名
            SqlFromTableInfo tableInfo = tableInfoMap.get(sqlPropertyExpr.getOwnernName().toUpperCase());
            // Owner names are uppercased for the lookup, so the original-case rebuild finds the
            // same tables as the uppercased one.
            Validate.notNull(tableInfo, "表别名%s对应数据表不存在", sqlSelectItem.getAlias());
            //处理*的字段
            if ("*".equals(sqlPropertyExpr.getName())) {
                // For a real table the expanded columns come from the dictionary data collected
                // earlier; for a subquery the subquery itself is prepared to read its column
                // names.
                final LinkedList<String> fieldNames = this.getFieldNames(connection, tableInfo, factFieldCollectTableInfo);
                newSelectList.addAll(fieldNames.stream()
                        .map(fieldName -> {
                            final SQLPropertyExpr propertyExpr = new SQLPropertyExpr(sqlPropertyExpr.getOwnernName(), fieldName);
                            return new SQLSelectItem(propertyExpr, String.join(REBUILD_FIELD_ALIS_SEPARATOR, propertyExpr.getOwnernName(), fieldName));
                        }).collect(Collectors.toList()));
            } else {
                //字段别名
                sqlSelectItem.setAlias(String.join(REBUILD_FIELD_ALIS_SEPARATOR, sqlPropertyExpr.getOwnernName(), sqlPropertyExpr.getName()));
                // The existing item is reused with its alias replaced, so any alias the caller
                // wrote is lost.
                newSelectList.add(sqlSelectItem);
            }
        }
        // The list is cleared and refilled in place because Druid prints the statement from this
        // same query block.
        sqlSelectQuery.getSelectList().clear();
        sqlSelectQuery.getSelectList().addAll(newSelectList);
        return sqlSelect.toString();
    }

    /**
     * Wraps analysisFactFieldInfo using the fixed alias selectCollect; any parse or lookup failure
     * is logged and turned into an empty holder.
     */
    private SqlFromTableInfo buildFactFieldTableInfo(Connection connection, String sql) {
        SqlFromTableInfo resultTableInfo;
        try {
            //重构sql结构后，从数据库中抽取字段信息收集
            resultTableInfo = this.analysisFactFieldInfo(connection, sql, "selectCollect");
        } catch (Exception e) {
            LOGGER.error("采用druid进行元数据解析重构sql出错,将采用原始sql进行元数据解析", e);
            // With this empty holder, resolver still runs, but comments are null, star expansion
            // over real tables yields no columns, and no primary keys are found.
            resultTableInfo = new SqlFromTableInfo("selectCollect",
                    "selectCollect", Boolean.FALSE);
        }
        return resultTableInfo;
    }

    /**
     * 解析事实表字段信息
     *
     * @param connection 数据库连接
     * @param sql        查询sql
     * @param alis       结果表别名
     * @return 收集到的字段信息
     */
    public SqlFromTableInfo analysisFactFieldInfo(Connection connection, String sql
            , String alis) {
        //解析sql获取表结构
        List<SQLStatement> list = SQLUtils.parseStatements(sql, this.databaseType);
        // Checked before the casts below; a single non-SELECT statement still fails with
        // ClassCastException.
        if (list.size() > 1) {
            throw new RuntimeException("MultiQueries is not supported,"
                    + "use single query instead");
        }
        SQLSelectStatement sqlStatement = (SQLSelectStatement) list.get(0);
        SQLSelect sqlSelect = sqlStatement.getSelect();
        // The result holder is named by the given alis, and its field list collects only the
        // columns the select list actually references.
        SqlFromTableInfo resultTableInfo = new SqlFromTableInfo(alis, "selectCollect",
                Boolean.FALSE);
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        Set<SqlFromTableInfo> analysisTableSet = Sets.newHashSet();
        SQLTableSource sqlTableSource = sqlSelectQuery.getFrom();
        this.analysisTable(sqlTableSource, analysisTableSet);
        // The set is empty when FROM is absent or names a source analysisTable skips, such as a
        // schema-qualified table; the result then has no fields.
        if (CollectionUtils.isEmpty(analysisTableSet)) {
            return resultTableInfo;
        }
        Set<SqlFromTableInfo> resultTableSet = Sets.newHashSet();
        analysisTableSet.forEach(sqlFromTableInfo -> {
            // Real tables get their columns from the dictionary. A subquery's stored text is
            // parsed recursively under its own alias, so nested subqueries resolve to any depth.
            if (Boolean.FALSE.equals(sqlFromTableInfo.subQueryFlag)) {
                //数据表
                sqlFromTableInfo.allFieldList = findFieldByTableName(connection, sqlFromTableInfo.tableName.toUpperCase(),
                        sqlFromTableInfo.tableAlis.toUpperCase());
                resultTableSet.add(sqlFromTableInfo);
            } else {
                //子查询
                resultTableSet.add(this.analysisFactFieldInfo(connection, sqlFromTableInfo
                        .tableName.toUpperCase(), sqlFromTableInfo.tableAlis.toUpperCase()));
            }
        });
        // Aliases are already uppercase here, while owner names below are looked up as written;
        // resolver passes uppercased SQL, so the two match.
        Map<String, SqlFromTableInfo> tableInfoMap = resultTableSet.stream()
                .collect(Collectors.toMap(o -> o.tableAlis, t -> t, (n, o) -> n));
        List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();
        for (SQLSelectItem sqlSelectItem : selectList) {
            SQLExpr expr = sqlSelectItem.getExpr();
            //采用别名查询
            if (expr instanceof SQLPropertyExpr) {
                SQLPropertyExpr sqlPropertyExpr = (SQLPropertyExpr) expr;
                //别名
                SqlFromTableInfo tableInfo = tableInfoMap.get(sqlPropertyExpr.getOwnernName());
                Validate.notNull(tableInfo, "表别名%s对应数据表不存在", sqlSelectItem.getAlias());
                Validate.notNull(tableInfo, "表别名%s对应数据表字段解析失败", sqlSelectItem.getAlias());
                //处理*的字段
                if ("*".equals(sqlPropertyExpr.getName())) {
                    resultTableInfo.allFieldList.addAll(tableInfo.allFieldList);
                } else {
                    // A named column is added only when the dictionary holds it under this alias;
                    // unknown names are skipped without error.
                    Map<String, SqlFromTableFieldInfo> allFieldNameMap = tableInfo.getAllFieldNameMap();
                    SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_ALIS_%s",
                            sqlPropertyExpr.getOwnernName().toUpperCase(), sqlPropertyExpr.getName().toUpperCase()));
                    if (Objects.nonNull(tableFieldInfo)) {
                        resultTableInfo.allFieldList.add(tableFieldInfo);
                    }
                }
            } else if (expr instanceof SQLIdentifierExpr) {
                //直接字段名查询
                SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr) expr;
                // An unqualified column is searched in every FROM table, so a name shared by two
                // tables is added once for each table that has it.
                tableInfoMap.forEach((ownerName, tableInfo) -> {
                    Map<String, SqlFromTableFieldInfo> allFieldNameMap = tableInfo.getAllFieldNameMap();
                    SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_ALIS_%s",
                            ownerName.toUpperCase(), sqlIdentifierExpr.getName().toUpperCase()));
                    if (Objects.nonNull(tableFieldInfo)) {
                        resultTableInfo.allFieldList.add(tableFieldInfo);
                    }
                });
            } else if (expr instanceof SQLAllColumnExpr) {
                // A bare star adds every collected field of every table. Items of other expression
                // kinds (functions, literals) add nothing.
                tableInfoMap.forEach((ownerName, tableInfo) -> {
                    //*号查询
                    resultTableInfo.allFieldList.addAll(tableInfo.allFieldList);
                });
            }
        }

        return resultTableInfo;
    }


    /**
     * 解析表元素
     *
     * @param fromSQLTableSource sql表结构
     * @param tableList          所有表结构列表
     */
    public void analysisTable(SQLTableSource fromSQLTableSource, Set<SqlFromTableInfo> tableList) {
        // from后面出现表的第一种情况
        if (fromSQLTableSource instanceof SQLExprTableSource) {
            // Only a plain identifier is recorded; a schema-qualified name such as SCHEMA.T is
            // parsed as a property expression and skipped.
            SQLExprTableSource sqlExprTableSource = (SQLExprTableSource) fromSQLTableSource;
            SQLExpr sqlExpr = sqlExprTableSource.getExpr();
            if (sqlExpr instanceof SQLIdentifierExpr) {
                SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr) sqlExpr;
                String tableName = sqlIdentifierExpr.getName();
                String alias = sqlExprTableSource.getAlias();
                //一般不会存在别名为空的情况 除非手写sql会出现不写别名
                alias = StringUtils.isNotBlank(alias) ? alias : tableName;
                // The alias falls back to the table name, so "FROM USERS" is recorded with alias
                // USERS.
                SqlFromTableInfo databaseTableNode = new SqlFromTableInfo(
                        alias.toUpperCase(),
                        tableName.toUpperCase(),
                        Boolean.FALSE
                );
                tableList.add(databaseTableNode);
            }
        } else if (fromSQLTableSource instanceof SQLSubqueryTableSource) {
            // from后面出现表的第二种情况
            SQLSubqueryTableSource subqueryTableSource = (SQLSubqueryTableSource) fromSQLTableSource;
            // The stored table name is the uppercased text of the subquery source, which
            // analysisFactFieldInfo re-parses and getFieldNames prepares. A missing alias makes
            // toUpperCase throw NullPointerException.
            String alias = subqueryTableSource.getAlias();
            //这里也存在子查询必须要写别名的规范,否则会报错
            SqlFromTableInfo tableInfo = new SqlFromTableInfo(
                    alias.toUpperCase(),
                    subqueryTableSource.toString().toUpperCase(),
                    Boolean.TRUE);
            tableList.add(tableInfo);
        } else if (fromSQLTableSource instanceof SQLJoinTableSource) {
            // from后面出现表的第三种情况：表关联查询
            SQLJoinTableSource sqlJoinTableSource = (SQLJoinTableSource) fromSQLTableSource;
            // Joins are flattened left side first; the set gets one entry per leaf table or
            // subquery, whatever the nesting depth.
            SQLTableSource leftSQLTableSource = sqlJoinTableSource.getLeft();
            //递归拿到表名
            this.analysisTable(leftSQLTableSource, tableList);
            SQLTableSource rightSQLTableSource = sqlJoinTableSource.getRight();
            //递归拿到表名
            this.analysisTable(rightSQLTableSource, tableList);
        }
    }

    /**
     * Holds one FROM source. For a subquery, tableName holds the uppercased SQL text rather than a
     * table name. equals and hashCode are not overridden, so sets of these de-duplicate by
     * identity only.
     */
    private static class SqlFromTableInfo {
        //表别名
        private String tableAlis;

        //表名
        private String tableName;

        //是否有子查询
        private Boolean subQueryFlag;

        //所有字段属性
        private List<SqlFromTableFieldInfo> allFieldList;


        public SqlFromTableInfo(String tableAlis, String tableName, Boolean subQueryFlag) {
            this.tableAlis = tableAlis;
            this.tableName = tableName;
            this.subQueryFlag = subQueryFlag;
            this.allFieldList = Lists.newArrayList();
        }

        /**
         * Keys match the ALIAS_ALIS_FIELD lookups in resolver and analysisFactFieldInfo; when two
         * fields share a key, the first one in list order wins.
         */
        public Map<String, SqlFromTableFieldInfo> getAllFieldNameMap() {
            Map<String, SqlFromTableFieldInfo> fieldMap = Maps.newHashMap();
            if (CollectionUtils.isEmpty(allFieldList)) {
                return fieldMap;
            }
            return allFieldList.stream()
                    .collect(Collectors.toMap(fieldInfo -> String.format("%s_ALIS_%s",
                            fieldInfo.tableAlis, fieldInfo.fieldName), t -> t, (a, b) -> a));

        }

        /**
         * Groups fields by their own table alias for star expansion; a field's alias is set by
         * whichever call to findFieldByTableName loaded it.
         */
        public Map<String, List<SqlFromTableFieldInfo>> getTableFieldNameMap() {
            Map<String, List<SqlFromTableFieldInfo>> fieldMap = Maps.newHashMap();
            if (CollectionUtils.isEmpty(allFieldList)) {
                return fieldMap;
            }
            return allFieldList.stream()
                    .collect(Collectors.groupingBy(o -> o.tableAlis));
        }
    }

    /**
     * One dictionary column as seen through a table alias, carrying its comment and a primary-key
     * flag.
     */
    private static class SqlFromTableFieldInfo {
        //表别名
        private String tableAlis;
        //字段名
        private String fieldName;

        //字段描述
        private String fieldComment;
        //主键字段标志
        private Boolean primaryKey;

        public SqlFromTableFieldInfo(String tableAlis, String fieldName,
                                     String fieldComment, Boolean primaryKey) {
            this.tableAlis = tableAlis;
            this.fieldName = fieldName;
            this.fieldComment = fieldComment;
            this.primaryKey = primaryKey;
        }
    }

    /**
     * Returns the column names that OWNER.* expands to, in dictionary column order for tables and
     * in result-column order for subqueries.
     */
    private LinkedList<String> getFieldNames(Connection connection, SqlFromTableInfo tableInfo, SqlFromTableInfo factFieldCollectTableInfo) {
        LinkedList<String> fieldNames = Lists.newLinkedList();
        // A subquery is prepared from its stored text; an SQLException is logged and rethrown
        // unchecked, which aborts rebuildSql and therefore resolver.
        if (Boolean.TRUE.equals(tableInfo.subQueryFlag)) {
            //如果是字查询
            String sql = tableInfo.tableName;
            try {
                //获得sql格式化后的sql
                String callableSql = SQLAnalyzeUtils.convertToParameterSQL(sql);
                //修改预编译sql中的参数为？占位符
                try (CallableStatement callableStatement = connection.prepareCall(callableSql)) {
                //执行获取sql元数据，
                ResultSetMetaData resultSetMetaData = callableStatement.getMetaData();
                int columnCount = resultSetMetaData.getColumnCount();
                for (int i = 1; i <= columnCount; i++) {
                    fieldNames.add(resultSetMetaData.getColumnName(i));
                }
                }
            } catch (SQLException e) {
                LOGGER.error(e.getMessage(), e);
                LOGGER.warn("无法解析sql（{}）的结构信息，最可能的情况是这是一个视sql存在问题，或数据库连接账户没有对应的查询权限", sql);
                throw new RuntimeException(e);
            }
        } else {
            // Looked up by the uppercase alias; a table with no collected columns (for example
            // after buildFactFieldTableInfo fell back) expands to no columns, which can leave the
            // select list empty.
            List<SqlFromTableFieldInfo> tableFieldInfoList = factFieldCollectTableInfo.getTableFieldNameMap().get(tableInfo.tableAlis);
            tableFieldInfoList = (List<SqlFromTableFieldInfo>) ObjectUtils.defaultIfNull(tableFieldInfoList, Lists.newArrayList());
            tableFieldInfoList.stream().map(sqlFromTableFieldInfo -> sqlFromTableFieldInfo.fieldName).forEach(fieldNames::add);
        }
        return fieldNames;
    }

    //通过表名获取字段列表
    private List<SqlFromTableFieldInfo> findFieldByTableName(Connection connection, String tableName, String tableAlis) {
        // Reads the column names and comments of a table owned by the connected user from the
        // Oracle views user_col_comments and user_tab_columns, in column_id order. Tables in other
        // schemas return no rows.
        String sqlFiledName = "select a.COLUMN_NAME      " +
                ", a.COMMENTS  from user_col_comments a          join user_tab_columns b               ON (a.table_name = b.table_name and a.column_name = b.column_name)  where b.table_name = ?  order by b.column_id";
        List<SqlFromTableFieldInfo> fieldList = Lists.newArrayList();
        try (PreparedStatement statement = connection.prepareStatement(sqlFiledName)) {
            statement.setString(1, tableName.toUpperCase());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String filedName = resultSet.getString("COLUMN_NAME");
                    String filedComment = resultSet.getString("COMMENTS");
                    // The primary-key flag is inferred only from a column named ID, in any case;
                    // actual constraints are not read.
                    boolean primaryFiledKey = "ID".equalsIgnoreCase(filedName);
                    SqlFromTableFieldInfo tableFieldInfo = new SqlFromTableFieldInfo(tableAlis, filedName, filedComment, primaryFiledKey);
                    fieldList.add(tableFieldInfo);
                }
            }
        } catch (SQLException e) {
            // Failures are logged and whatever rows were read so far are returned, so a missing
            // table only leaves its comments and star expansion empty.
            LOGGER.warn("没有在数据库中找到指定数据表（{}）的结构信息，最可能的情况是这是一个视图或者结构存在问题，或者所使用的数据库连接账户没有对应的查询权限", tableName);
        }
        return fieldList;
    }
}
