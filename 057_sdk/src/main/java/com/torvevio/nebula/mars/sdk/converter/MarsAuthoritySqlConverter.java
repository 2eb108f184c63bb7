package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.torvevio.nebula.common.enums.DatabaseType;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

/**
 * SQL转换
 *
 * 
 */
public interface MarsAuthoritySqlConverter {

    /**
     * 是否支持处理该数据库类型
     * 
     * @param databaseType
     * @return
     */
    public boolean support(DatabaseType databaseType);

    /**
     * 将SQL转换为对应数据库的AST结构
     * 
     * @param sql          SQL语句
     * @param databaseType 数据库类型
     * @return
     */
    public SQLStatement converter(String sql, DatabaseType databaseType);

    /**
     * 分析指定数据表的字段，并将请求过程中所有匹配到的字段的作用域名称作为映射，返回一个名称和字段名称的映射表。
     * 
     * 比如当前请求中提供了地区数据维度的匹配字段,例如： <code>
     *     "aera" -> "deptId"
     * </code>
     * 而数据表的字段中有"DEPT_ID"字段，那么，则可以将&lt;deptId,DEPT_ID&gt;定义为字段映射，最终返回的map
     * 如下：
     * 
     * <code>
     *     "deptId" -> "DEPT_ID"
     * </code>
     * 
     * @param connection           数据连接
     * @param tableName            当前要分析的数据表名称
     * @param requestMatchedFields 当前请求中所有提交的维度参数，这些参数中，可能存在一些匹配上的字段
     * @return
     */
    public Map<String, String> analysisTableFileds(Connection connection, String tableName,
            Map<String, Set<String>> requestMatchedFields);

}
