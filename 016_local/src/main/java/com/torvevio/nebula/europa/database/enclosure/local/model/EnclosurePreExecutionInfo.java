/*
 * Plain mutable holder for the two values a pre-execution request carries, the data source code
 * and the SQL text, filled by mapping a parsed JSON object whose keys sql and dataSourceCode match
 * these fields.
 */
package com.torvevio.nebula.europa.database.enclosure.local.model;

/**
 * 封库接口：预执行参数对象
 */
public class EnclosurePreExecutionInfo {

    /**
     * 执行数据源code
     */
    private String dataSourceCode;

    /**
     * 执行的SQL语句：业务上必须是select查询
     */
    private String sql;

    /**
     * 获取：执行数据源code
     */
    public String getDataSourceCode() {
        return dataSourceCode;
    }

    /**
     * 设置：执行数据源code
     */
    public void setDataSourceCode(String dataSourceCode) {
        this.dataSourceCode = dataSourceCode;
    }

    /**
     * 获取：执行的SQL语句：业务上必须是select查询
     */
    public String getSql() {
        return sql;
    }

    /**
     * 设置：执行的SQL语句：业务上必须是select查询
     */
    public void setSql(String sql) {
        this.sql = sql;
    }
}
