/*
 * Rewrites single SELECT statements with the Druid SQL parser, always in the PostgreSQL dialect:
 * it turns :name placeholders into JDBC ? markers and maps their positions, appends WHERE/HAVING
 * conditions and ORDER BY items, removes WHERE conditions that reference a named variable, adds
 * the main table's primary keys to an existing ordering, and builds count and sum/average queries.
 * The tree-based methods parse through analysisQueryBlock, which demands exactly one SELECT
 * statement, and then edit only the outermost query block in place before rendering it with
 * toString. Early exits return the input text unchanged, while other paths return Druid's
 * rendering of the tree. No state is kept between calls.
 */
package com.torvevio.nebula.europa.database.sdk.utils;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.SQLOrderBy;
import com.alibaba.druid.sql.ast.SQLOrderingSpecification;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLAllColumnExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alibaba.druid.sql.ast.expr.SQLInListExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.expr.SQLVariantRefExpr;
import com.alibaba.druid.sql.ast.statement.SQLExprTableSource;
import com.alibaba.druid.sql.ast.statement.SQLJoinTableSource;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectGroupByClause;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectOrderByItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLTableSource;
import com.torvevio.nebula.common.dto.FieldStatisticBaseDto;
import com.torvevio.nebula.common.dto.FieldStatisticTypeDto;
import com.torvevio.nebula.common.enums.DataStatisticTypeEnum;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseOrderParameter;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaDataField;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/**
 * @Description SQL解析工具
 */
public abstract class SQLAnalyzeUtils {

    /**
     * 将源SQL转换成类似PreparedStatement标准，以及前端独特的sql语法
     *
     * <p>形如"select * from a where a.a = :a"的SQL转换为"select * from a where a.a = ?"
     *
     * @param sql 源SQL，SQL中带参数的语法为<code>:parameter-name</code>
     * @return 转换后的完整sql。
     * @see org.apache.commons.lang3.RegExUtils
     */
    public static String convertToParameterSQL(String sql) {
        // 匹配:parameter
        String patternMathed = "(?<![:\\w])[:]{1}[\\w]+";
        // 字符替换
        String callableSql = RegExUtils.replaceAll(sql, patternMathed, "?");
        // The lookbehind rejects a colon preceded by another colon or a word character, so casts
        // such as a::int and text like x:y are left alone, while each remaining :name becomes one
        // ?; e.g. "a = :a and b = :b" becomes "a = ? and b = ?".
        return callableSql;
    }


    /**
     * 将源SQL解析并转换<code>Map(位置，参数名称)</code>形式
     *
     * <p>形如"select * from a where a.a = :a"的SQL参数解析后，获得<b>(1，a)</b>
     *
     * @param sql 源sql
     * @return 位置，参数名称
     */
    public static Map<Integer, String> analyzeSQLParametersMapping(String sql) {
        // Keys are 1-based positions in order of appearance, found with the same pattern as
        // convertToParameterSQL, so each key is the index of the ? that placeholder turns into; a
        // name used twice gets two entries, e.g. ":a or :a" yields {1=a, 2=a}.
        Map<Integer, String> params = Maps.newHashMap();
        // 匹配:parameter
        String patternMathed = "(?<![:\\w])[:]{1}[\\w]+";
        Matcher matcher = Pattern.compile(patternMathed).matcher(sql);
        int matcher_start = 0;
        int index = 1;
        // find(int) resets the matcher and searches on from the end of the previous match; the
        // matched group includes the colon, which the substring from index 1 strips.
        while (matcher.find(matcher_start)) {
            matcher_start = matcher.end();
            params.put(index++, StringUtils.substring(matcher.group(), 1));
        }
        return params;
    }

    /**
     * SQL解析工具，解析sql将databaseExecuteParameters中的条件添加到where后追加新条件
     *
     * @param sql                       sql文本
     * @param databaseExecuteParameters 条件对象转换需要数据
     * @return 返回转换后的sql
     */
    public static String analysisAndCreateWhere(String sql, List<DatabaseExecuteParameter> databaseExecuteParameters) {

        // A null or empty list returns the input text as is, without parsing it.
        if (CollectionUtils.isEmpty(databaseExecuteParameters)) {
            return sql;
        }
        // The same dialect is used for parsing the SQL and for building every new node below.
        String dbType = "postgresql";
        SQLSelectStatement stmt = analysisQueryBlock(sql, dbType);
        // 最外层 select
        SQLSelect sqlSelect = stmt.getSelect();
        // Only the outermost query block is edited, and the cast requires it to be a plain SELECT
        // block rather than a set operation such as UNION.
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        // 旧的where条件
        SQLExpr sqlOldWhere = sqlSelectQuery.getWhere();
        // 增加左侧是数据的条件List
        List<DatabaseExecuteParameter> databaseExecuteParametersForWhere = databaseExecuteParameters.stream().filter(item -> {
            // A parameter is kept for WHERE when its alias or its table name is non-blank; the
            // HAVING filter below keeps exactly the rest, so each parameter lands in one clause
            // only.
            if (!StringUtils.isNotBlank(item.getTargetAlias()) && !StringUtils.isNotBlank(item.getTargetTableName())) {
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(databaseExecuteParametersForWhere)) {
            // The new conditions are ANDed together and then ANDed to any existing WHERE, with the
            // old condition on the left; e.g. old x = 1 plus parameters [p, q] gives x = 1 AND (q
            // AND p).
            SQLExpr newRightNode = buildWhereTree(0, databaseExecuteParametersForWhere, dbType);
            if (sqlOldWhere == null) {
                sqlSelectQuery.setWhere(newRightNode);
            } else {
                SQLBinaryOpExpr rootWhere = new SQLBinaryOpExpr(DbType.of(dbType));
                rootWhere.setRight(newRightNode);
                rootWhere.setLeft(sqlOldWhere);
                rootWhere.setOperator(SQLBinaryOperator.BooleanAnd);
                sqlSelectQuery.setWhere(rootWhere);
            }
        }

        // 增加左侧是函数的条件List
        List<DatabaseExecuteParameter> databaseExecuteParametersForHaving = databaseExecuteParameters.stream().filter(item -> {
            // Parameters with neither alias nor table name go to HAVING, where conditions on
            // aggregate results belong.
            if (StringUtils.isAllBlank(item.getTargetAlias(), item.getTargetTableName())) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(databaseExecuteParametersForHaving)) {
            return stmt.toString();
        }

        SQLSelectGroupByClause groupBy = sqlSelectQuery.getGroupBy();

        // In Druid's tree HAVING is held by the group-by clause, so an empty clause is created
        // when the query has none.
        if (groupBy == null) {
            groupBy = new SQLSelectGroupByClause();
            sqlSelectQuery.setGroupBy(groupBy);
        }

        SQLExpr oldHavingSQLExpr = groupBy.getHaving();

        SQLExpr newHavingSQLExpr = buildWhereTree(0, databaseExecuteParametersForHaving, dbType);

        // Combined like WHERE: an existing HAVING stays on the left of a new AND node.
        if (oldHavingSQLExpr == null) {
            groupBy.setHaving(newHavingSQLExpr);
        } else {
            SQLBinaryOpExpr havingRootSQLExpr = new SQLBinaryOpExpr(DbType.of(dbType));
            havingRootSQLExpr.setRight(newHavingSQLExpr);
            havingRootSQLExpr.setLeft(oldHavingSQLExpr);
            havingRootSQLExpr.setOperator(SQLBinaryOperator.BooleanAnd);
            groupBy.setHaving(havingRootSQLExpr);
        }

        return stmt.toString();
    }

    /**
     * Rejects blank text and anything but exactly one statement through Validate, and a statement
     * that is not a SELECT through a ClassCastException on the cast.
     */
    private static SQLSelectStatement analysisQueryBlock(String sql, String dbType) {
        // 分析并提取sql
        Validate.notBlank(sql, "错误的源SQL信息，请检查");

        List<SQLStatement> stmtList = SQLUtils.parseStatements(sql, dbType);
        Validate.isTrue(!CollectionUtils.isEmpty(stmtList) && stmtList.size() == 1, "错误的源SQL信息（多条独立SQL），请检查");
        SQLSelectStatement stmt = (SQLSelectStatement) stmtList.get(0);
        return stmt;
    }


    /**
     * Recursively joins the parameters' targetOpExpression texts with AND from index onward: the
     * current item becomes the right child and the rest the left. For e0, e1, e2 from index 0 the
     * right is e0 and the left is the call for index 1, whose right is e1 and whose left is e2,
     * giving (e2 AND e1) AND e0. A single item returns its own parsed expression, and the list
     * must hold an item at index.
     */
    private static SQLExpr buildWhereTree(int index, List<DatabaseExecuteParameter> databaseExecuteParameters, String dbType) {
        // 当where后的树
        DatabaseExecuteParameter databaseExecuteParameter = databaseExecuteParameters.get(index);
        String expression = databaseExecuteParameter.getTargetOpExpression();
        // Each text is parsed as a standalone SQL expression, so it must be a complete condition
        // on its own.
        SQLExpr currentSqlExpr = SQLUtils.toSQLExpr(expression, DbType.of(dbType));

        if (index + 1 == databaseExecuteParameters.size()) {
            return currentSqlExpr;
        }

        SQLBinaryOpExpr rootNode = new SQLBinaryOpExpr(DbType.of(dbType));
        rootNode.setRight(currentSqlExpr);
        rootNode.setOperator(SQLBinaryOperator.BooleanAnd);
        int currentIndex = index;
        // With three or more items left it recurses; with exactly two, the last is parsed inline
        // as the left child, which ends the recursion.
        if (currentIndex + 2 < databaseExecuteParameters.size()) {
            rootNode.setLeft(buildWhereTree(currentIndex + 1, databaseExecuteParameters, dbType));
        } else if (currentIndex + 2 == databaseExecuteParameters.size()) {
            DatabaseExecuteParameter lastDatabaseExecuteParameter = databaseExecuteParameters.get(currentIndex + 1);
            String lastExpression = lastDatabaseExecuteParameter.getTargetOpExpression();
            SQLExpr lastSqlExpr = SQLUtils.toSQLExpr(lastExpression, DbType.of(dbType));
            rootNode.setLeft(lastSqlExpr);
        }
        return rootNode;
    }


    /**
     * Prints the count form of a sample query; only the joined subquery has GROUP BY, not the
     * outer block, so the in-place path runs and the select list becomes count(*).
     */
    public static void main(String[] args) {
        String sql = "select ifnull(tenant_code , 'default') as notdefaultcode , s.id , s.business_code , s.item_key , f.product_code , f.allowcount \r\n"
                + "from  dms_allow_sale_list s\r\n"
                + "left join \r\n"
                + "  (select count(a.allow) as allowcount , a.product_code from dms_allow_sale_list a group by a.product_code) f on f.product_code = s.product_code\r\n"
                + "where f.allowcount = 2 ";

        System.out.println(convertToCountSQL(sql));
    }

    /**
     * 分析SQL，并从where条件中移除引用了指定变量的条件
     *
     * @param sql     源sql
     * @param varName 变量名称（不含冒号）
     * @return 处理后的sql
     */
    public static String analysisAndReplaceVar(String sql, String varName) {
        String dbType = "postgresql";
        SQLSelectStatement stmt = analysisQueryBlock(sql, dbType);
        // 最外层 select
        SQLSelect sqlSelect = stmt.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        // 旧的where条件
        SQLExpr sqlOldWhere = sqlSelectQuery.getWhere();
        // Each pass finds one condition referencing :varName and cuts it out by putting its
        // sibling in place of their shared AND/OR parent, then searches again from the new WHERE.
        // Example: where a = :x and b = 1 loses a = :x and b = 1 becomes the whole WHERE. The loop
        // ends when nothing matches, when WHERE becomes empty, or when a match sits under a node
        // other than a binary operator or the query block, in which case that reference stays.
        while (true) {
            SQLExpr deleteNode = matchedNodeInWhere(sqlOldWhere, varName);
            if (deleteNode == null) {
                break;
            }

            SQLObject parentDeleteNodeObject = findParentNodeInWhere(deleteNode);
            if (parentDeleteNodeObject == null) {
                break;
            }

            // The matched node is the whole WHERE, so the clause is dropped.
            if (parentDeleteNodeObject instanceof SQLSelectQueryBlock) {
                sqlSelectQuery.setWhere(null);
            } else if (parentDeleteNodeObject instanceof SQLBinaryOpExpr) {
                SQLBinaryOpExpr parentDeleteNode = (SQLBinaryOpExpr) parentDeleteNodeObject;
                // The grandparent is checked before anything changes, so an unsupported shape
                // leaves the tree as it is and ends the loop.
                SQLObject grandParentNode = findParentNodeInWhere(parentDeleteNode);
                if (grandParentNode == null) {
                    break;
                }

                SQLExpr replaceNode = null;
                // Identity comparison picks the sibling of the removed node; the sibling replaces
                // the parent whatever the parent's operator was.
                if (parentDeleteNode.getLeft() == deleteNode) {
                    replaceNode = parentDeleteNode.getRight();
                } else {
                    replaceNode = parentDeleteNode.getLeft();
                }

                if (grandParentNode instanceof SQLBinaryOpExpr) {
                    SQLBinaryOpExpr grandParentNodeExpr = (SQLBinaryOpExpr) grandParentNode;
                    if (grandParentNodeExpr.getLeft() == parentDeleteNode) {
                        grandParentNodeExpr.setLeft(replaceNode);
                        // The parent link is reset so that later passes, which walk parents
                        // through findParentNodeInWhere, see the new shape.
                        replaceNode.setParent(grandParentNodeExpr);
                    } else {
                        grandParentNodeExpr.setRight(replaceNode);
                        replaceNode.setParent(grandParentNodeExpr);
                    }
                } else if (grandParentNode instanceof SQLSelectQueryBlock) {
                    SQLSelectQueryBlock grandParentNodeBlock = (SQLSelectQueryBlock) grandParentNode;
                    grandParentNodeBlock.setWhere(replaceNode);
                    replaceNode.setParent(grandParentNodeBlock);
                }
            }

            // Re-reading from the query block picks up a replaced or cleared WHERE root.
            sqlOldWhere = sqlSelectQuery.getWhere();
            if(sqlOldWhere == null) {
                break;
            }
        }


        return stmt.toString();
    }

    /**
     * Returns the parent only when it is a binary operator or a query block, the two shapes the
     * removal loop can splice; any other parent yields null.
     */
    private static SQLObject findParentNodeInWhere(SQLExpr currentNode) {
        SQLObject parentObject = currentNode.getParent();
        if (parentObject instanceof SQLBinaryOpExpr || parentObject instanceof SQLSelectQueryBlock) {
            return parentObject;
        }
        return null;
    }

    /**
     * Depth-first search that checks the right operand before the left, so matches in right
     * operands are found first. The result is the condition to delete: an IN list holding :varName
     * itself, or the parent of a bare variable or of a function call whose arguments mention it,
     * e.g. the comparison a = :x or a = lower(:x).
     */
    private static SQLExpr matchedNodeInWhere(SQLExpr currentNode, String varName) {
        SQLExpr matchedNode = null;
        if (currentNode instanceof SQLBinaryOpExpr) {
            SQLBinaryOpExpr currentOpNode = (SQLBinaryOpExpr) currentNode;
            SQLExpr rigthNode = currentOpNode.getRight();
            SQLExpr leftNode = currentOpNode.getLeft();

            if ((matchedNode = matchedNodeInWhere(rigthNode, varName)) != null) {
                return matchedNode;
            }

            // 右侧不存在匹配的，则接着在左侧查找
            return matchedNodeInWhere(leftNode, varName);
        }  else if (currentNode instanceof SQLInListExpr) {
            SQLInListExpr inListExpr = (SQLInListExpr) currentNode;
            List<SQLExpr> varExprs = inListExpr.getTargetList();
            if (!CollectionUtils.isEmpty(varExprs)) {
                for (SQLExpr varExpr : varExprs) {
                    // Compares the rendered text of each IN item with the colon-prefixed name, so
                    // only bare placeholders match, not ones nested inside item expressions.
                    if (StringUtils.equals(varExpr.toString(), ":" + varName)) {
                        return currentNode;
                    }
                }
            }
        } else if (currentNode instanceof SQLVariantRefExpr) {
            SQLVariantRefExpr variantRefExpr = (SQLVariantRefExpr) currentNode;
            // Returning the parent removes the whole comparison rather than leaving an operator
            // with a missing operand.
            if (StringUtils.equals(variantRefExpr.getName(), ":" + varName)) {
                return (SQLExpr) variantRefExpr.getParent();
            }
        } else if (currentNode instanceof SQLMethodInvokeExpr) {
            SQLMethodInvokeExpr methodInvokeExpr = (SQLMethodInvokeExpr) currentNode;
            List<SQLExpr> arguments = methodInvokeExpr.getArguments();
            if (!CollectionUtils.isEmpty(arguments)) {
                String argumentContext = StringUtils.join(arguments);
                // The lookahead keeps :x from matching inside :xy, and quoting makes regex
                // characters in the name literal.
                if (Pattern.compile(":" + Pattern.quote(varName) + "(?!\\w)").matcher(argumentContext).find()) {
                    return (SQLExpr) methodInvokeExpr.getParent();
                }
            }
        }

        return null;
    }

    /**
     * SQL解析工具，解析sql将databaseExecuteParameters中的排序插入到order排序中
     *
     * @param sql                     sql文本
     * @param databaseOrderParameters 条件对象转换需要数据
     * @return 返回转换后的sql
     */
    public static String analysisAndCreateOrder(String sql, List<DatabaseOrderParameter> databaseOrderParameters) {

        // A null or empty list returns the input text unchanged, without parsing it.
        if (CollectionUtils.isEmpty(databaseOrderParameters)) {
            return sql;
        }
        String dbType = "postgresql";
        SQLSelectStatement stmt = analysisQueryBlock(sql, dbType);
        // 最外层 select
        SQLSelect sqlSelect = stmt.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        // 旧的排序条件
        SQLOrderBy sqlOrderBy = sqlSelectQuery.getOrderBy();
        // A new ORDER BY is created when absent; items are always appended after existing ones, so
        // the query's own ordering keeps priority.
        if (sqlOrderBy == null) {
            sqlOrderBy = new SQLOrderBy();
            sqlSelectQuery.setOrderBy(sqlOrderBy);
        }

        for (DatabaseOrderParameter databaseOrderParameter : databaseOrderParameters) {
            String targetAlias = databaseOrderParameter.getTargetAlias();
            String targetTableName = databaseOrderParameter.getTargetTableName();
            String targetFieldName = databaseOrderParameter.getTargetFieldName();
            String targetOrderType = databaseOrderParameter.getTargetOrderType();
            SQLExpr expr = null;
            // The qualifier is the alias if present, else the table name, else none; e.g. alias t
            // and field id give t.id.
            if (StringUtils.isNotBlank(targetAlias)) {
                expr = SQLUtils.toSQLExpr(StringUtils.join(targetAlias, ".", targetFieldName), DbType.of(dbType));
            } else if (StringUtils.isNotBlank(targetTableName)) {
                expr = SQLUtils.toSQLExpr(StringUtils.join(targetTableName, ".", targetFieldName), DbType.of(dbType));
            } else {
                expr = SQLUtils.toSQLExpr(targetFieldName, DbType.of(dbType));
            }
            // Only plain or qualified column names pass; a field text that parses to any other
            // expression, such as a function call, fails Validate.
            Validate.isTrue(expr instanceof SQLIdentifierExpr || expr instanceof SQLPropertyExpr, "错误的排序字段信息，请检查");
            SQLSelectOrderByItem sqlSelectOrderByItem = new SQLSelectOrderByItem(expr);
            // Only ASC, in any case, gives ascending; null, blank or any other value gives DESC.
            if (StringUtils.equalsIgnoreCase(targetOrderType, "ASC")) {
                sqlSelectOrderByItem.setType(SQLOrderingSpecification.ASC);
            } else {
                sqlSelectOrderByItem.setType(SQLOrderingSpecification.DESC);
            }
            sqlOrderBy.addItem(sqlSelectOrderByItem);
        }
        return stmt.toString();
    }


    /**
     * 增强sql的order by操作：<br/>
     *  1、无主键：不修改<br/>
     *  2、无排序：不修改<br/>
     *  3、有排序：在sql的排序字段中判断当前父表主键是否有排序，<br/>
     *      有排序，不修改<br/>
     *      无排序，修改<br/>
     *
     * @param sql 源sql
     * @param metaData 元数据
     * @return 处理完成的sql
     */
    public static String enhanceSqlOrder(String sql, DatabaseMetaData metaData) {
        // 若无主键，不修改
        if (CollectionUtils.isEmpty(metaData.getPrimaryKeyFields())) {
            // Without primary keys the text is returned unparsed.
            return sql;
        }
        String dbType = "postgresql";
        SQLSelectStatement stmt = analysisQueryBlock(sql, dbType);
        // 最外层 select
        SQLSelect sqlSelect = stmt.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();

        // 父表表名或别名
        String tableAlis = analysisMajorTable(sqlSelectQuery.getFrom());

        // 若有多个主键，只处理父表主键
        List<DatabaseMetaDataField> mainTablePrimaryKeyFields = metaData.getPrimaryKeyFields().stream()
                .filter(dataField -> Objects.equals(tableAlis, dataField.getAlias()))
                .collect(Collectors.toList());
        // Only primary keys whose alias equals the name returned for the main table in FROM are
        // used; if none match, the query is left unchanged.
        if (CollectionUtils.isEmpty(mainTablePrimaryKeyFields)) {
            return sql;
        }

        // 拥有groupBy，不修改
        SQLSelectGroupByClause groupBy = sqlSelectQuery.getGroupBy();
        // Only these early returns give back the original text; past them the result is Druid's
        // rendering even when no key ends up added.
        if (Objects.nonNull(groupBy)) {
            return sql;
        }

        // 旧的排序条件
        SQLOrderBy sqlOrderBy = sqlSelectQuery.getOrderBy();
        // 无排序，不修改
        if (Objects.isNull(sqlOrderBy)) {
            return sql;
        }
        // 处理sql中的排序字段
        List<String> sortFieldList = sqlOrderBy.getItems().stream().map(orderByItem -> {
            SQLExpr expr = orderByItem.getExpr();
            String sortFieldName = null;
            if (expr instanceof SQLIdentifierExpr) {
                sortFieldName = ((SQLIdentifierExpr) expr).getName();
            } else if (expr instanceof SQLPropertyExpr) {
                sortFieldName = ((SQLPropertyExpr) expr).getName();
            }
            return sortFieldName;
        }).filter(Objects::nonNull).collect(Collectors.toList());

        // 主键使用sql中的排序方式，若没有，则使用降序
        List<SQLOrderingSpecification> orderTypeList = sqlOrderBy.getItems().stream()
                .map(SQLSelectOrderByItem::getType)
                .collect(Collectors.toList());
        // Added keys copy the first existing item's direction; DESC is used only when the ORDER BY
        // holds no items. Example: order by a.name desc with key a.id becomes order by a.name
        // desc, a.id desc.
        SQLOrderingSpecification mainTablePrimaryKeyOrderType =
                CollectionUtils.isEmpty(orderTypeList) ? SQLOrderingSpecification.DESC : orderTypeList.get(0);
        mainTablePrimaryKeyFields.forEach(dataField -> {
            // Each missing key is appended as alias.field after the existing items.
            if (!sortFieldList.contains(dataField.getFieldName())) {
                sqlOrderBy.addItem(new SQLSelectOrderByItem(
                        SQLUtils.toSQLExpr(StringUtils.join(dataField.getAlias(), ".", dataField.getFieldName()), DbType.of(dbType)),
                        mainTablePrimaryKeyOrderType));
            }
        });
        return stmt.toString();
    }


    /**
     * 从sql中解析主table名或别名。
     * 规则：有别名时，直接返回表的别名；无别名时，直接返回表名
     *
     * @param fromSQLTableSource sql from 后面的部分
     * @return 返回表名或别名，无法解析时返回null。
     */
    public static String analysisMajorTable(SQLTableSource fromSQLTableSource) {
        // A plain table yields its alias when non-blank, otherwise its name, e.g. from orders o
        // gives o and from orders gives orders.
        if (fromSQLTableSource instanceof SQLExprTableSource) {
            SQLExprTableSource sqlExprTableSource = (SQLExprTableSource) fromSQLTableSource;
            SQLExpr sqlExpr = sqlExprTableSource.getExpr();
            // Only a simple identifier is resolved; other table expressions fall through to null.
            if (sqlExpr instanceof SQLIdentifierExpr) {
                // 有别名直接返回别名，无别名，直接返回表名
                SQLIdentifierExpr sqlIdentifierExpr = (SQLIdentifierExpr) sqlExpr;
                String tableName = sqlIdentifierExpr.getName();
                return StringUtils.isNotBlank(sqlExprTableSource.getAlias()) ? sqlExprTableSource.getAlias() : tableName;
            }
        } else if (fromSQLTableSource instanceof SQLJoinTableSource) {
            // For joins the leftmost table wins, recursing through nested joins: (a x join b) join
            // c yields x. Subqueries and other sources give null.
            SQLJoinTableSource sqlJoinTableSource = (SQLJoinTableSource) fromSQLTableSource;
            SQLTableSource leftSQLTableSource = sqlJoinTableSource.getLeft();
            return analysisMajorTable(leftSQLTableSource);
        }
        return null;
    }


    public static String convertToCountSQL(String sql) {
        SQLSelectStatement stmt = analysisQueryBlock(sql, "postgresql");
        // 最外层 select
        SQLSelect sqlSelect = stmt.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        // With GROUP BY, swapping in a count would give one count per group, so that query is
        // wrapped and its rows counted instead.
        boolean having = false;
        // SQL是否带		group by,如果是带group by则只能使用子查询实现
        SQLSelectGroupByClause selectGroupBy = sqlSelectQuery.getGroupBy();
        having = selectGroupBy != null;
        if (!having) {
            convertToCountSQLForNowrap(sqlSelectQuery);
            return stmt.toString();
        } else {
            return convertToCountSQLForWrap(stmt);
        }
    }

    /**
     * Mutates the given block: FROM and WHERE stay, while the select list becomes a single count
     * and DISTINCT and ORDER BY are removed. For DISTINCT queries only the first select item
     * decides what is counted.
     */
    public static void convertToCountSQLForNowrap(SQLSelectQueryBlock sqlSelectQuery) {
        List<SQLSelectItem> selectItem = sqlSelectQuery.getSelectList();
        String distinctExpr = null;
        // 先确定是否是distinct类型，如果是，继续判断被distgin的内容
        if (sqlSelectQuery.isDistinct()) {
            // Cases: t.* gives count(distinct t.id), t.name gives count(distinct t.name), a bare
            // name gives count(distinct name), and * gives count(distinct id).
            SQLSelectItem firstSQLSelectItem = selectItem.get(0);
            if (firstSQLSelectItem != null && firstSQLSelectItem.getExpr() instanceof SQLPropertyExpr) {
                SQLPropertyExpr sqlPropertyExpr = (SQLPropertyExpr) firstSQLSelectItem.getExpr();
                String propertyName = sqlPropertyExpr.getName();
                String propertyOwnernName = sqlPropertyExpr.getOwnernName();
                if (StringUtils.isNotBlank(propertyOwnernName) && StringUtils.equals(propertyName, "*")) {
                    distinctExpr = StringUtils.join("count(distinct ", propertyOwnernName, ".id)");
                } else if (StringUtils.isNotBlank(propertyOwnernName) && !StringUtils.equals(propertyName, "*")) {
                    distinctExpr = StringUtils.join("count(distinct ", propertyOwnernName, ".", propertyName, ")");
                } else if (StringUtils.isBlank(propertyOwnernName) && StringUtils.equals(propertyName, "*")) {
                    distinctExpr = StringUtils.join("count(distinct id)");
                } else {
                    distinctExpr = StringUtils.join("count(distinct ", propertyName, ")");
                }
            } else if (firstSQLSelectItem != null && firstSQLSelectItem.getExpr() instanceof SQLIdentifierExpr) {
                distinctExpr = StringUtils.join("count(distinct ", ((SQLIdentifierExpr) firstSQLSelectItem.getExpr()).getName(), ")");
            } else if (firstSQLSelectItem != null && firstSQLSelectItem.getExpr() instanceof SQLAllColumnExpr) {
                distinctExpr = "count(distinct id)";
            }
        } else {
            distinctExpr = "count(*)";
        }
        // DISTINCT is now carried inside the count, so the query-level option is cleared; ordering
        // is dropped because a single count row needs none.
        sqlSelectQuery.setDistionOption(0);
        sqlSelectQuery.setOrderBy(null);
        selectItem.clear();
        // The count text is parsed without a dialect argument, unlike the other expressions in
        // this class.
        SQLExpr sqlExpr = SQLUtils.toSQLExpr(distinctExpr);
        SQLSelectItem countSQLSelectItem = new SQLSelectItem(sqlExpr);
        selectItem.add(countSQLSelectItem);
    }

    /**
     * Returns new text rather than a tree: ordering is removed from the inner query and the whole
     * query is wrapped, so the result is one row in column countresult, e.g. 3 for a query
     * producing 3 groups.
     */
    public static String convertToCountSQLForWrap(SQLSelectStatement stmt) {
        SQLSelect sqlSelect = stmt.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        sqlSelectQuery.setOrderBy(null);
        sqlSelectQuery.setOrderBySiblings(null);
        // 使用子查询调换到外表
        String sql = "select count(*) countresult from (" + stmt.toString() + ") countresultTable ";
        return sql;
    }

    /**
     * 将druid-sql解析为统计sql
     *
     * @param sql                  源sql
     * @param metaData             元数据
     * @param statisticFieldNames  统计结果名称
     * @param statisticBaseDto     统计字段和统计类型
     * @return String 统计sql
     */
    public static String convertToStatisticSql(String sql, MetaData metaData,
                                               List<String> statisticFieldNames, FieldStatisticBaseDto statisticBaseDto) {
        // Parsing comes before the empty check, so invalid SQL fails even when no statistic is
        // requested.
        SQLSelectStatement stmt = analysisQueryBlock(sql, "postgresql");
        List<FieldStatisticTypeDto> fieldStatisticTypes = statisticBaseDto.getFieldTypes();
        // Returns null when no field types are given, and again below when none of them yields a
        // usable aggregate.
        if (CollectionUtils.isEmpty(fieldStatisticTypes)) {
            return null;
        }

        List<String> selectFields = Lists.newArrayList();

        for (FieldStatisticTypeDto statisticTypeDto : fieldStatisticTypes) {

            Set<String> statisticTypes = statisticTypeDto.getStatisticTypes();
            if (CollectionUtils.isEmpty(statisticTypes)) {
                continue;
            }
            String targetFieldName = statisticTypeDto.getField();
            // Fields without statistic types, or unknown to the metadata, are skipped silently.
            MetaDataField metaDataField = metaData.getMetaDataField(targetFieldName);
            if (Objects.isNull(metaDataField)) {
                continue;
            }

            for (String type : statisticTypes) {
                // Unknown codes are skipped, as are known types other than AVERAGE and SUMMATION.
                DataStatisticTypeEnum typeEnum = DataStatisticTypeEnum.getByCode(type);
                if (Objects.isNull(typeEnum)) {
                    continue;
                }
                // Each result alias is the field name followed by the type's code; it is also
                // appended to the caller's statisticFieldNames, which must be mutable and is
                // filled in the set's iteration order.
                String fieldName = String.format("%s%s", targetFieldName, typeEnum.getCode());
                if (DataStatisticTypeEnum.AVERAGE.equals(typeEnum)) {
                    // 求平均数
                    selectFields.add(String.format("ifnull(avg(ifnull(srt.%s,0)),0) %s", targetFieldName, fieldName));
                    statisticFieldNames.add(fieldName);
                } else if (DataStatisticTypeEnum.SUMMATION.equals(typeEnum)) {
                    // 求和
                    selectFields.add(String.format("ifnull(sum(ifnull(srt.%s,0)),0) %s", targetFieldName, fieldName));
                    statisticFieldNames.add(fieldName);
                }
            }
        }
        if (CollectionUtils.isEmpty(selectFields)) {
            return null;
        }

        String selectFiled = String.join(",", selectFields);
        // 最外层 select
        SQLSelect sqlSelect = stmt.getSelect();
        SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
        sqlSelectQuery.setOrderBy(null);
        sqlSelectQuery.setOrderBySiblings(null);
        // The inner query loses its ORDER BY and is wrapped as srt, giving a single row of
        // aggregates, e.g. select ifnull(sum(ifnull(srt.f,0)),0) <f><code> from (...) srt.
        return String.format("select %s from (%s) srt", selectFiled, stmt.toString());

    }

}
