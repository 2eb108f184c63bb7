/*
 * Resolves result-column and parameter metadata for a single MySQL SELECT run through a Druid
 * pool. buildFactFieldTableInfo parses the SQL, walks the FROM clause with analysisTable, and
 * reads each real table's columns, comments and primary-key flags with SHOW FULL COLUMNS.
 * rebuildSql then rewrites table-qualified and star columns so that each output label joins table
 * alias, original column and display name with "__s__". resolver prepares the rewritten SQL, reads
 * the driver's result and parameter metadata, splits the labels to match comments, and attaches
 * the primary keys. If either parse step fails, the original SQL and an empty field list are used
 * instead.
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
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.database.sdk.service.MetaDataResolver;
import com.torvevio.nebula.europa.database.sdk.utils.SQLAnalyzeUtils;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mysql.cj.jdbc.result.ResultSetMetaData;
import com.mysql.cj.result.Field;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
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
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 描述： mysql 数据库元数据解析器
 *
 */
@Component("MySQLDruidResolver")
public class MySQLDruidResolver implements MetaDataResolver {

    /**
     * mysql驱动类名称集合
     */
    private static final String[] DRIVER_CLASS_NAMES = {"com.mysql.cj.jdbc.Driver","com.mysql.jdbc.Driver"};

    /**
     * 重构sql数据库查询字段的设置分隔符（table_alis__s__field_name__s__field_cn_name）
     */
    private static final String REBUILD_FIELD_ALIS_SEPARATOR = "__s__";

    private static final Logger LOGGER = LoggerFactory.getLogger(MySQLDruidResolver.class);

    /**
     * 验证sql的元数据解析器是否合适sql的执行
     * @param dataSource 数据源
     * @return 是否合适
     */
    @Override
    public boolean validate(DataSource dataSource) {
        // Only a DruidDataSource exposes the driver class name read below, so any other DataSource
        // is rejected, and so is null, because instanceof is false for null.
        if (!(dataSource instanceof DruidDataSource)) {
            return false;
        }
        DruidDataSource druidDataSource = (DruidDataSource)dataSource;
        String driverClassName = druidDataSource.getDriverClassName();
        // equalsAny is exact and case-sensitive: either listed driver class qualifies, and a null
        // driver name matches neither.
        if (StringUtils.equalsAny(driverClassName,DRIVER_CLASS_NAMES)){
            return true;
        }
        return false;
    }

    /**
     * 根据当前连接信息及sql语句进行元数据解析
     *
     * @param currentConnection 连接
     * @param sql          sql语句
     * @return 元数据 不允许返回null
     */
    @Override
    public MetaData resolver(Connection currentConnection, String sql) throws SQLException {
        // Field info must be collected before the rewrite, because rebuildSql expands the star
        // columns of real tables from it. If collection fails, a placeholder with no fields comes
        // back, so comments and primary keys are simply left empty.
        SqlFromTableInfo factFieldCollectTableInfo = buildFactFieldTableInfo(currentConnection, sql);
        // If the rewrite fails, the original SQL comes back unchanged, so its labels lack the
        // separator and every column takes the fallback branch of the split below.
        String rebuildSql = rebuildSql(currentConnection,sql,factFieldCollectTableInfo);
        // The callable form and the index-to-name mapping are both derived from the same rebuilt
        // string, so parameter positions reported by the driver line up with the names looked up
        // later.
        String callableSql = SQLAnalyzeUtils.convertToParameterSQL(rebuildSql);
        Map<Integer, String> sqlParametersIndexMapping = SQLAnalyzeUtils.analyzeSQLParametersMapping(rebuildSql);
        try (CallableStatement callableStatement = currentConnection.prepareCall(callableSql)) {
        // The cast to the MySQL connector's own ResultSetMetaData is needed for getFields and for
        // the Field objects' original names; another metadata implementation would throw
        // ClassCastException here.
        ResultSetMetaData resultSetMetaData = (ResultSetMetaData) callableStatement.getMetaData();
        int columnCount = resultSetMetaData.getColumnCount();
        DatabaseMetaData databaseMetaData = new DatabaseMetaData("database");
        Map<String, SqlFromTableFieldInfo> allFieldNameMap = factFieldCollectTableInfo.getAllFieldNameMap();
        Field[] fields = resultSetMetaData.getFields();
        // JDBC column indexes start at 1 while the Field array starts at 0, hence fields[index-1].
        for (int index = 1; index <= columnCount; index++) {
            Field field = fields[index-1];
            String tableAlis;
            String fieldName;
            String fieldCnName;
            String fieldOriginalName;
            // Example: the label "u__s__name__s__userName" splits into alias "u", original column
            // "name" and display name "userName", which becomes both fieldName and fieldCnName.
            // Any other part count, such as a "count(*)" label, takes the driver-reported names
            // instead.
            String[] fieldSplit = field.getColumnLabel().split(REBUILD_FIELD_ALIS_SEPARATOR);
            if (fieldSplit.length == 3){
                tableAlis = fieldSplit[0];
                fieldOriginalName = fieldSplit[1];
                fieldCnName = fieldSplit[2];
                fieldName = fieldCnName;
            }else {
                // In the fallback the label is the display name and the driver-reported column
                // name is fieldName; a null or blank name fails validation and aborts the whole
                // resolve.
                fieldCnName = field.getColumnLabel();
                fieldName = field.getName();
                Validate.notBlank(fieldName, "\u672a\u83b7\u53d6\u5230\u5143\u6570\u636e\u5217\u4e2d\u7684\u5b57\u6bb5\u540d\u79f0\u4fe1\u606f");
                tableAlis = field.getTableName();
                // Computed columns report no table, so the alias becomes the empty string and the
                // lookup key starts with "_alis_".
                if (StringUtils.isBlank(tableAlis)){
                    tableAlis = StringUtils.EMPTY;
                }
                fieldOriginalName = field.getOriginalName();
                // When the driver gives no original name, the reported name stands in, so the
                // lookup key always has a column part.
                if (StringUtils.isBlank(fieldOriginalName)){
                    fieldOriginalName = fieldName;
                }
            }
            // The original table name always comes from the driver, whichever branch set the
            // alias.
            String tableName = field.getOriginalTableName();
            String className = resultSetMetaData.getColumnClassName(index);
            // 根据表别名和字段名称匹配对应字段的注释
            SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_alis_%s",tableAlis,fieldOriginalName));
            String fieldComment = Objects.nonNull(tableFieldInfo) ? tableFieldInfo.fieldComment : null;

            // The column's Java class must be present and loadable. Arrays, Iterable types and Map
            // types are rejected with IllegalArgumentException, and ClassNotFoundException is
            // logged and rethrown as one, so a single bad column fails the whole call.
            Validate.notBlank(className, "\u672a\u83b7\u53d6\u5230\u5143\u6570\u636e\u5217\u4e2d\u7684\u5b57\u6bb5\u7c7b\u578b\u4fe1\u606f");
            try {
                Class<?> currentClass = ClassUtils.getClass(className);
                Validate.isTrue(!(currentClass.isArray()), "\u5143\u6570\u636e\u4e2d\u7684\u5b57\u6bb5\u4e0d\u53ef\u80fd\u4e3a\u6570\u7ec4");
                Validate.isTrue(!Iterable.class.isAssignableFrom(currentClass), "\u5143\u6570\u636e\u4e2d\u7684\u5b57\u6bb5\u4e0d\u53ef\u80fd\u4e3a\u96c6\u5408");
                Validate.isTrue(!Map.class.isAssignableFrom(currentClass), "\u5143\u6570\u636e\u4e2d\u7684\u5b57\u6bb5\u4e0d\u53ef\u80fd\u4e3a\u6620\u5c04K-V\u7ed3\u6784");
            } catch (ClassNotFoundException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            // Exactly one metadata field is added per result column, in result-column order.
            DatabaseMetaDataField databaseMetaDataField = new DatabaseMetaDataField();
            databaseMetaDataField.setAlias(tableAlis);
            databaseMetaDataField.setTableName(tableName);
            databaseMetaDataField.setFieldName(fieldName);
            databaseMetaDataField.setFieldOriginalName(fieldOriginalName);
            databaseMetaDataField.setFieldCnName(fieldCnName);
            databaseMetaDataField.setJavaClassName(className);
            databaseMetaDataField.setFieldComment(fieldComment);
            databaseMetaData.addMetaDataField(databaseMetaDataField);
        }

        // 解析参数元数据
        ParameterMetaData parameterMetaData = callableStatement.getParameterMetaData();
        // Parameters are walked by their 1-based position; each position's name comes from the
        // mapping built from the rebuilt SQL.
        int parameterCount = parameterMetaData.getParameterCount();
        // 参数映射记录器
        Map<String, String> addedParameters = Maps.newHashMap();
        for (int index = 1; index <= parameterCount; index++) {
            String parameterClassName = parameterMetaData.getParameterClassName(index);
            // A position absent from the mapping gives a null name; HashMap accepts a null key, so
            // such positions are tracked under null.
            String parameterName = sqlParametersIndexMapping.get(index);
            String addedClassName = null;
            // Only the first occurrence of a name is registered, at its own index; a repeat must
            // report the same class. Example: a name at positions 1 and 3 both reporting
            // java.lang.Integer registers index 1 only, while Integer and String would throw.
            if ((addedClassName = addedParameters.get(parameterName)) == null) {
                databaseMetaData.addParameter(index, parameterName, parameterClassName);
            } else {
                //参数类型必须一致
                Validate.isTrue(
                        StringUtils.equals(addedClassName, parameterClassName),
                        "\u8fdb\u884c\u6570\u636e\u7ed3\u6784\u9884\u5904\u7406\u65f6\uff0c\u53d1\u73b0\u53c2\u6570%s\u91cd\u590d\u51fa\u73b0\uff0c\u4e14\u4ed6\u4eec\u7ed1\u5b9a\u7684\u5b57\u6bb5\u7c7b\u578b\u4e0d\u4e00\u81f4\uff0c\u8bf7\u68c0\u67e5!!",
                        parameterName
                );
            }
            // Recorded after the check, so an overwrite on a repeat stores the same class name
            // again.
            addedParameters.put(parameterName, parameterClassName);
        }

        // 生成主键字段集合
        List<DatabaseMetaDataField> primaryKeyFields = factFieldCollectTableInfo.allFieldList.stream().collect(
                Collectors.toMap(fieldInfo -> String.format("%s-%s", fieldInfo.tableAlis, fieldInfo.fieldName), t -> t,
                        (a, b) -> a)).values()
                .stream()
                .filter(fieldInfo -> fieldInfo.primaryKey)
                .map(fieldInfo -> {
                    // Each primary-key field carries its table alias and column name only; no Java
                    // class is set on these entries.
                    DatabaseMetaDataField databaseMetaDataField = new DatabaseMetaDataField();
                    databaseMetaDataField.setAlias(fieldInfo.tableAlis);
                    databaseMetaDataField.setTableName(fieldInfo.tableAlis);
                    databaseMetaDataField.setFieldName(fieldInfo.fieldName);
                    databaseMetaDataField.setFieldOriginalName(fieldInfo.fieldName);
                    databaseMetaDataField.setFieldCnName(fieldInfo.fieldName);
                    return databaseMetaDataField;
                }).collect(Collectors.toList());
        // The list was built from every collected field, deduplicated on "alias-column" keeping
        // the first, so a column gathered twice through u.* and u.id counts once. Only fields
        // whose Key was PRI remain, and their order follows the unspecified order of the
        // intermediate map.
        databaseMetaData.setPrimaryKeyFields(primaryKeyFields);

        return databaseMetaData;
        }
    }

    /**
     * 通过sql及sql涉及的表字段信息重新组装查询字段，解析失败时返回原始sql
     *
     * @param connection                数据库连接
     * @param sql                       数据库查询sql
     * @param factFieldCollectTableInfo 数据表信息与数据表的所有字段信息的关联对象
     * @return 重构后的sql
     */
    private String rebuildSql(Connection connection, String sql, SqlFromTableInfo factFieldCollectTableInfo) {
        // Defaults to the input SQL. Any exception below is caught and logged, and this original
        // string is returned: a parse error, a non-SELECT cast, a union whose query is not a plain
        // query block, or an unknown owner alias.
        String rebuildSql = sql;
        try {
            List<SQLStatement> list = SQLUtils.parseStatements(sql, DatabaseType.MYSQL.getDesc());
            // Several statements raise an exception that the catch below absorbs, so the result
            // falls back to the original SQL instead of propagating.
            if (list.size() > 1) {
                throw new SQLSyntaxErrorException("MultiQueries is not supported,use single query instead ");
            }
            SQLSelectStatement sqlStatement = (SQLSelectStatement)list.get(0);
            SQLSelect sqlSelect = sqlStatement.getSelect();

            SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock)sqlSelect.getQuery();
            Set<SqlFromTableInfo> tableList = Sets.newHashSet();
            // Only the top-level FROM is walked, and a subquery stays as one entry holding its SQL
            // text. The map built next is keyed by alias and throws on a repeated alias, which
            // also lands in the fallback.
            analysisTable(sqlSelectQuery.getFrom(), tableList);
            // 表结构按照别名,方便快速检索
            Map<String, SqlFromTableInfo> tableInfoMap = tableList.stream().collect(
                    Collectors.toMap(o -> o.tableAlis, t -> t));
            List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();
            List<SQLSelectItem> newSelectList = Lists.newArrayList();
            // A new select list is built rather than editing in place while iterating, because
            // star items expand into several items.
            for (SQLSelectItem sqlSelectItem : selectList) {
                SQLExpr expr = sqlSelectItem.getExpr();
                if (expr instanceof SQLPropertyExpr) {
                    // select table.id fieldAlis from ...
                    SQLPropertyExpr sqlPropertyExpr = (SQLPropertyExpr)expr;
                    // 获取表信息节点
                    SqlFromTableInfo tableInfo = tableInfoMap.get(sqlPropertyExpr.getOwnernName());
                    // A qualified column whose owner is not a known FROM alias fails validation,
                    // and the rewrite falls back to the original SQL.
                    Validate.notNull(tableInfo, "\u8868\u522b\u540d%s\u5bf9\u5e94\u6570\u636e\u8868\u4e0d\u5b58\u5728", sqlSelectItem.getAlias());
                    // 如果*号，则将对应的所有字段按照特殊标志设置别名(tableAlis__s__fieldName__s__fieldName)
                    if ("*".equals(sqlPropertyExpr.getName())) {
                        // Example: "u.*" over columns id and name becomes "u.id AS
                        // u__s__id__s__id" and "u.name AS u__s__name__s__name". Subquery columns
                        // come from preparing its SQL; real-table columns come from the collected
                        // field info.
                        List<String> fieldNames = getFieldNames(connection, tableInfo, factFieldCollectTableInfo);
                        newSelectList.addAll(
                                fieldNames.stream().map(fieldName -> {
                                    SQLPropertyExpr propertyExpr = new SQLPropertyExpr(
                                            sqlPropertyExpr.getOwnernName(), fieldName);
                                    return new SQLSelectItem(propertyExpr,
                                            String.join(REBUILD_FIELD_ALIS_SEPARATOR,
                                                    propertyExpr.getOwnernName(), fieldName, fieldName));
                                }).collect(
                                        Collectors.toList()));
                    } else {
                        // The expression is kept and only the alias is replaced. "u.name AS
                        // userName" becomes alias "u__s__name__s__userName", and "u.id" with no
                        // alias becomes "u__s__id__s__id".
                        sqlSelectItem.setAlias(String.join(REBUILD_FIELD_ALIS_SEPARATOR, sqlPropertyExpr.getOwnernName(), sqlPropertyExpr.getName(),
                                ObjectUtils.defaultIfNull(sqlSelectItem.getAlias(), sqlPropertyExpr.getName())));
                        newSelectList.add(sqlSelectItem);
                    }
                } else if (expr instanceof SQLAllColumnExpr) {
                    // select * from ...
                    // 按照table表结构分别设置表所有的表字段（tableAlis__s__fieldName__s__fieldName）
                    tableInfoMap.forEach((ownerName, tableInfo) -> {
                        // A bare star expands every FROM table in the map's iteration order, which
                        // is unspecified. The column order can therefore differ from the original
                        // star, and every column is qualified by its table alias.
                        List<String> fieldNames = getFieldNames(connection, tableInfo, factFieldCollectTableInfo);
                        newSelectList.addAll(
                                fieldNames.stream().map(fieldName -> {
                                    SQLPropertyExpr propertyExpr = new SQLPropertyExpr(ownerName, fieldName);
                                    return new SQLSelectItem(propertyExpr,
                                            String.join(REBUILD_FIELD_ALIS_SEPARATOR,
                                                    propertyExpr.getOwnernName(), fieldName, fieldName));
                                }).collect(
                                        Collectors.toList()));
                    });
                } else {
                    // Bare identifiers, functions and literals pass through unchanged; without the
                    // separator in their labels, resolver falls back to the driver's names for
                    // them.
                    newSelectList.add(sqlSelectItem);
                }
            }

            // The parsed tree's select list is replaced and only the SELECT is printed again, so
            // the returned SQL is a re-rendering, not the original text.
            sqlSelectQuery.getSelectList().clear();
            sqlSelectQuery.getSelectList().addAll(newSelectList);
            rebuildSql = sqlSelect.toString();
        } catch (Exception e) {
            LOGGER.error("\u91c7\u7528druid\u8fdb\u884c\u5143\u6570\u636e\u89e3\u6790\u91cd\u6784sql\u51fa\u9519,\u5c06\u91c7\u7528\u539f\u59cbsql\u8fdb\u884c\u5143\u6570\u636e\u89e3\u6790", e);
        }
        return rebuildSql;
    }

    /**
     * 根据sql查询语句中使用到的表信息，查找对应数据表的字段信息
     *
     * @param connection 数据库连接
     * @param sql        数据库查询sql
     * @return 查询语句的表格信息
     */
    private SqlFromTableInfo buildFactFieldTableInfo(Connection connection, String sql) {
        SqlFromTableInfo resultTableInfo;
        // 解析查询语句使用的table表信息
        try {
            // The top-level result is named "selectCollect". Any failure, including one inside a
            // nested subquery, throws out of the recursive collection and discards all field info.
            resultTableInfo = analysisFactFieldInfo(connection, sql, "selectCollect");
        } catch (Exception e) {
            LOGGER.error("\u91c7\u7528druid\u8fdb\u884c\u5143\u6570\u636e\u89e3\u6790\u91cd\u6784sql\u51fa\u9519,\u5c06\u91c7\u7528\u539f\u59cbsql\u8fdb\u884c\u5143\u6570\u636e\u89e3\u6790", e);
            // 解析失败时使用不含字段信息的默认表信息
            resultTableInfo = new SqlFromTableInfo("selectCollect", "selectCollect", Boolean.FALSE);
        }
        return resultTableInfo;
    }

    /**
     * 根据sql查询语句中使用到的表信息，查找对应数据表的字段信息
     *
     * @param connection 数据库连接
     * @param sql        数据库查询sql
     * @param alis       结果表信息的别名
     * @return 查询语句的表格信息
     */
    public SqlFromTableInfo analysisFactFieldInfo(Connection connection, String sql, String alis) {
        // Unlike rebuildSql, this method lets every exception propagate; only
        // buildFactFieldTableInfo catches it. It calls itself for each FROM subquery.
        List<SQLStatement> list = SQLUtils.parseStatements(sql, DatabaseType.MYSQL.getDesc());
        if (list.size() > 1) {
            throw new RuntimeException("MultiQueries is not supported,use single query instead");
        }
        SQLSelectStatement sqlStatement = (SQLSelectStatement) list.get(0);
        SQLSelect sqlSelect = sqlStatement.getSelect();
        // The result gets the caller's alias. The fields it gathers are the columns this SELECT
        // exposes, each still tagged with the alias of the table it was read from.
        SqlFromTableInfo resultTableInfo = new SqlFromTableInfo(alis, "selectCollect", Boolean.FALSE);

        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        Set<SqlFromTableInfo> analysisTableSet = Sets.newHashSet();
        SQLTableSource sqlTableSource = sqlSelectQuery.getFrom();
        // 递归查找from中的子查询、表序列化放入集合中
        analysisTable(sqlTableSource, analysisTableSet);
        // A FROM with no recognised plain table, subquery or join yields the empty result without
        // querying the database.
        if (CollectionUtils.isEmpty(analysisTableSet)) {
            return resultTableInfo;
        }
        Set<SqlFromTableInfo> resultTableSet = Sets.newHashSet();
        analysisTableSet.forEach(sqlFromTableInfo -> {
            // Real tables get their columns from SHOW FULL COLUMNS. A subquery's "tableName" holds
            // its SQL text, so it is parsed again recursively under its own alias.
            if (Boolean.FALSE.equals(sqlFromTableInfo.subQueryFlag)){
                // 查询数据库对应表的字段信息
                sqlFromTableInfo.allFieldList = findFieldByTableName(connection, sqlFromTableInfo.tableName, sqlFromTableInfo.tableAlis);
                resultTableSet.add(sqlFromTableInfo);
            }else {
                // 递归查找子结构中的表信息，并分别全部放置到表信息中的字段列表中
                resultTableSet.add(analysisFactFieldInfo(connection, sqlFromTableInfo.tableName, sqlFromTableInfo.tableAlis));
            }
        });

        // 表结构按照别名,方便快速检索
        Map<String, SqlFromTableInfo> tableInfoMap = resultTableSet.stream().collect(
                Collectors.toMap(o -> o.tableAlis, t -> t));

        // The select list is walked in the same way as in rebuildSql, but matching fields are
        // collected instead of rewritten. Duplicates may accumulate here; later consumers keep the
        // first per key.
        List<SQLSelectItem> selectList = sqlSelectQuery.getSelectList();
        for (SQLSelectItem sqlSelectItem : selectList) {
            SQLExpr expr = sqlSelectItem.getExpr();
            if (expr instanceof SQLPropertyExpr) {
                // select table.id fieldAlis from ...
                SQLPropertyExpr sqlPropertyExpr = (SQLPropertyExpr) expr;
                // 获取表信息节点
                SqlFromTableInfo tableInfo = tableInfoMap.get(sqlPropertyExpr.getOwnernName());
                // An owner alias missing from the FROM clause throws and aborts the collection.
                Validate.notNull(tableInfo, "\u8868\u522b\u540d%s\u5bf9\u5e94\u6570\u636e\u8868\u4e0d\u5b58\u5728", sqlSelectItem.getAlias());
                Validate.notNull(tableInfo, "\u8868\u522b\u540d%s\u5bf9\u5e94\u6570\u636e\u8868\u5b57\u6bb5\u89e3\u6790\u5931\u8d25", sqlSelectItem.getAlias());
                // 如果*号，则加入对应表的所有字段
                if ("*".equals(sqlPropertyExpr.getName())) {
                    // "alias.*" contributes every column collected for that table.
                    resultTableInfo.allFieldList.addAll(tableInfo.allFieldList);
                } else {
                    Map<String, SqlFromTableFieldInfo> allFieldNameMap = tableInfo.getAllFieldNameMap();
                    // A qualified column that is not a known field, such as a computed one, is
                    // silently skipped.
                    SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_alis_%s",sqlPropertyExpr.getOwnernName(), sqlPropertyExpr.getName()));
                    if (Objects.nonNull(tableFieldInfo)) {
                        resultTableInfo.allFieldList.add(tableFieldInfo);
                    }
                }
            } else if (expr instanceof SQLIdentifierExpr) {
                // select id fieldAlis from ...
                SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr)expr;
                // A bare column is checked against every FROM table, so a name present in two
                // joined tables adds both fields.
                tableInfoMap.forEach((ownerName, tableInfo) -> {
                    Map<String, SqlFromTableFieldInfo> allFieldNameMap = tableInfo.getAllFieldNameMap();
                    SqlFromTableFieldInfo tableFieldInfo = allFieldNameMap.get(String.format("%s_alis_%s",ownerName, sqlIdentifierExpr.getName()));
                    if (Objects.nonNull(tableFieldInfo)) {
                        resultTableInfo.allFieldList.add(tableFieldInfo);
                    }
                });
            } else if (expr instanceof SQLAllColumnExpr) {
                // select * from ...
                // 加入所有表的全部字段
                tableInfoMap.forEach((ownerName, tableInfo) -> {
                    // A plain star adds every column of every FROM table; expressions that are not
                    // columns add nothing.
                    resultTableInfo.allFieldList.addAll(tableInfo.allFieldList);
                });
            }
        }
        return resultTableInfo;
    }


    /**
     * 查询sql中使用的表对象,SQLExprTableSource表示单表、SQLSubqueryTableSource子表查询对象、SQLJoinTableSource多表关联
     *
     * @param fromSQLTableSource sql的from对象
     * @param tableList          父级sql的table的集合
     */
    public void analysisTable(SQLTableSource fromSQLTableSource, Set<SqlFromTableInfo> tableList) {
        // 如果单表
        if (fromSQLTableSource instanceof SQLExprTableSource) {
            // Only a plain identifier is recorded; a schema-qualified name such as "db.tbl" is a
            // property expression and is skipped.
            SQLExprTableSource sqlExprTableSource = (SQLExprTableSource) fromSQLTableSource;
            SQLExpr sqlExpr = sqlExprTableSource.getExpr();
            if (sqlExpr instanceof SQLIdentifierExpr) {
                SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr) sqlExpr;
                String tableName = sqlIdentifierExpr.getName();
                String alias = sqlExprTableSource.getAlias();
                // 如果没有别名，以表名作为默认别名
                alias = StringUtils.isNotBlank(alias) ? alias: tableName;
                SqlFromTableInfo databaseTableNode = new SqlFromTableInfo(alias, tableName, Boolean.FALSE);
                tableList.add(databaseTableNode);
            }
        } else if (fromSQLTableSource instanceof SQLSubqueryTableSource) {
            // 子查询
            SQLSubqueryTableSource subqueryTableSource = (SQLSubqueryTableSource) fromSQLTableSource;
            String alias = subqueryTableSource.getAlias();
            // The subquery's printed text goes into tableName with the flag set.
            // analysisFactFieldInfo parses that text again and findFieldBySql prepares it. Its
            // alias may be null if none was written.
            SqlFromTableInfo tableInfo = new SqlFromTableInfo(alias, subqueryTableSource.toString(), Boolean.TRUE);
            tableList.add(tableInfo);
        } else if (fromSQLTableSource instanceof SQLJoinTableSource) {
            // 多表
            SQLJoinTableSource sqlJoinTableSource = (SQLJoinTableSource) fromSQLTableSource;
            SQLTableSource leftSQLTableSource = sqlJoinTableSource.getLeft();
            // Joins recurse left then right, so nested joins flatten into one set; the HashSet
            // keeps no FROM order.
            analysisTable(leftSQLTableSource, tableList);
            SQLTableSource rightSQLTableSource = sqlJoinTableSource.getRight();
            analysisTable(rightSQLTableSource, tableList);
        }
    }

    /**
     * 数据库表与表别名的关联信息
     */
    private static class SqlFromTableInfo {
        /**
         * 表别名
         */
        private String tableAlis;
        /**
         * 表名称
         */
        private String tableName;
        /**
         * 是否为子查询标识
         */
        private Boolean subQueryFlag;
        /**
         * 表字段元信息集合
         */
        private List<SqlFromTableFieldInfo> allFieldList;

        /**
         * allFieldList always starts as an empty mutable list, so the collection code can addAll
         * into any instance.
         */
        public SqlFromTableInfo(String tableAlis, String tableName, Boolean subQueryFlag) {
            this.tableAlis = tableAlis;
            this.tableName = tableName;
            this.subQueryFlag = subQueryFlag;
            this.allFieldList = Lists.newArrayList();
        }

        /**
         * 获取当前字段名称与表信息的映射图
         *
         * @return 字段名称与表信息的映射图
         */
        public Map<String, SqlFromTableFieldInfo> getAllFieldNameMap() {
            // The map is rebuilt on every call. Keys look like "u_alis_id" for alias "u" and field
            // "id"; on duplicate keys the first field wins.
            Map<String, SqlFromTableFieldInfo> fieldMap = Maps.newHashMap();
            if (CollectionUtils.isEmpty(allFieldList)) {
                return fieldMap;
            }
            return this.allFieldList.stream().collect(
                    Collectors.toMap(fieldInfo -> String.format("%s_alis_%s", fieldInfo.tableAlis, fieldInfo.fieldName), t -> t,
                            (a, b) -> a));
        }

        /**
         * 获取当前表别名与表的表字段信息的映射图
         *
         * @return 表别名与表的表字段信息的映射图
         */
        public Map<String, List<SqlFromTableFieldInfo>> getTableFieldNameMap() {
            // Groups fields by alias; getFieldNames uses it to list a real table's columns when
            // expanding a star.
            Map<String, List<SqlFromTableFieldInfo>> fieldMap = Maps.newHashMap();
            if (CollectionUtils.isEmpty(allFieldList)) {
                return fieldMap;
            }
            return this.allFieldList.stream().collect(Collectors.groupingBy(o -> o.tableAlis));
        }
    }

    /**
     * 数据表的表字段信息与表别名的关联信息
     */
    private static class SqlFromTableFieldInfo {
        /**
         * 表别名
         */
        private String tableAlis;
        /**
         * 表字段名称
         */
        private String fieldName;
        /**
         * 表字段注释
         */
        private String fieldComment;
        /**
         * 表主键
         */
        private Boolean primaryKey;

        /**
         * primaryKey is true only when SHOW FULL COLUMNS reported Key "PRI" for the column.
         */
        public SqlFromTableFieldInfo(String tableAlis, String fieldName, String fieldComment, Boolean primaryKey) {
            this.tableAlis = tableAlis;
            this.fieldName = fieldName;
            this.fieldComment = fieldComment;
            this.primaryKey = primaryKey;
        }
    }


    /**
     * 获取tableInfo对应表的字段名称集合，子查询通过sql元数据获取，普通表从已收集的字段信息中获取
     *
     * @param connection                连接
     * @param tableInfo                 表信息
     * @param factFieldCollectTableInfo 数据表信息与数据表的所有字段信息的关联对象
     * @return 字段名称集合
     */
    private List<String> getFieldNames(Connection connection, SqlFromTableInfo tableInfo, SqlFromTableInfo factFieldCollectTableInfo) {
        // A subquery's names are the labels the driver reports when its SQL is prepared. A real
        // table's names are the fields collected under its alias, so the star can expand only to
        // columns the collection step found.
        List<String> fieldNames = Lists.newArrayList();
        if (Boolean.TRUE.equals(tableInfo.subQueryFlag)) {
            List<Field> fieldList = findFieldBySql(connection, tableInfo.tableName);
            if (!CollectionUtils.isEmpty(fieldList)) {
                fieldNames =
                        fieldList.stream().map(Field::getColumnLabel).collect(Collectors.toList());
            }
        } else {
            // An alias with no collected fields gives an empty list, and the star then expands to
            // nothing.
            List<SqlFromTableFieldInfo> tableFieldInfoList = factFieldCollectTableInfo.getTableFieldNameMap().get(tableInfo.tableAlis);
            tableFieldInfoList = ObjectUtils.defaultIfNull(tableFieldInfoList, Lists.newArrayList());
            fieldNames = tableFieldInfoList.stream().map(sqlFromTableFieldInfo -> sqlFromTableFieldInfo.fieldName).collect(Collectors.toList());
        }
        return fieldNames;
    }

    /**
     * 根据数据库查询指定结构
     *
     * @param connection 数据库连接
     * @param tableName  数据表
     * @param tableAlis  表别名
     * @return 表结构信息
     */
    private List<SqlFromTableFieldInfo> findFieldByTableName(Connection connection, String tableName, String tableAlis) {
        // SHOW FULL COLUMNS returns one row per column with Field, Comment and Key. A
        // SQLException, such as a missing table or no privilege, is logged and the fields read so
        // far are returned, usually none.
        List<SqlFromTableFieldInfo> fieldList = Lists.newArrayList();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("show full columns from " + quoteIdentifier(tableName))) {
            while (resultSet.next()) {
                String filedName = resultSet.getString("Field");
                String filedComment = resultSet.getString("Comment");
                String filedKey = resultSet.getString("Key");
                Boolean primaryFiledKey = "PRI".equals(filedKey);
                SqlFromTableFieldInfo tableFieldInfo = new SqlFromTableFieldInfo(tableAlis, filedName, filedComment, primaryFiledKey);
                fieldList.add(tableFieldInfo);
            }
        } catch (SQLException e) {
            LOGGER.warn("\u6ca1\u6709\u5728\u6570\u636e\u5e93\u4e2d\u627e\u5230\u6307\u5b9a\u6570\u636e\u8868\uff08{}\uff09\u7684\u7ed3\u6784\u4fe1\u606f\uff0c\u6700\u53ef\u80fd\u7684\u60c5\u51b5\u662f\u8fd9\u662f\u4e00\u4e2a\u89c6\u56fe\u6216\u8005\u7ed3\u6784\u5b58\u5728\u95ee\u9898\uff0c\u6216\u8005\u6240\u4f7f\u7528\u7684\u6570\u636e\u5e93\u8fde\u63a5\u8d26\u6237\u6ca1\u6709\u5bf9\u5e94\u7684\u67e5\u8be2\u6743\u9650", tableName);
        }
        return fieldList;
    }

    /**
     * 将表名按mysql标识符规则用反引号包裹
     *
     * @param name 表名（可能已带反引号）
     * @return 反引号包裹后的表名
     */
    private static String quoteIdentifier(String name) {
        // Example: "order" becomes "`order`"; "`a``b`" is unwrapped to "a`b" and re-quoted as
        // "`a``b`". A null name throws at the length check.
        String raw = name;
        // Only a name of length two or more with backticks at both ends is unwrapped, so a lone
        // "`" is escaped whole into "````".
        if (raw.length() >= 2 && raw.startsWith("`") && raw.endsWith("`")) {
            raw = raw.substring(1, raw.length() - 1).replace("``", "`");
        }
        return "`" + raw.replace("`", "``") + "`";
    }

    /**
     * 纯数据库sql进行预编译，根据ResultSetMetaData获取sql对应的数据表字段的元数据
     *
     * @param connection 数据库连接
     * @param sql        查询语句
     * @return 元数据信息
     */
    private List<Field> findFieldBySql(Connection connection, String sql) {
        // The subquery text is prepared and the driver's Field objects are read. A SQLException
        // gives an empty list, so a star over that subquery expands to nothing, while a failed
        // cast is not caught.
        List<Field> fieldList = Lists.newArrayList();
        try {
            String callableSql = SQLAnalyzeUtils.convertToParameterSQL(sql);
            try (CallableStatement callableStatement = connection.prepareCall(callableSql)) {
                ResultSetMetaData resultSetMetaData = (ResultSetMetaData)callableStatement.getMetaData();
                Field[] fields = resultSetMetaData.getFields();
                fieldList = Lists.newArrayList(fields);
            }
        } catch (SQLException e) {
            LOGGER.warn("\u65e0\u6cd5\u89e3\u6790sql\uff08{}\uff09\u7684\u7ed3\u6784\u4fe1\u606f\uff0c\u6700\u53ef\u80fd\u7684\u60c5\u51b5\u662f\u8fd9\u662f\u4e00\u4e2a\u89c6sql\u5b58\u5728\u95ee\u9898\uff0c\u6216\u6570\u636e\u5e93\u8fde\u63a5\u8d26\u6237\u6ca1\u6709\u5bf9\u5e94\u7684\u67e5\u8be2\u6743\u9650", sql);
        }
        return fieldList;
    }
}
