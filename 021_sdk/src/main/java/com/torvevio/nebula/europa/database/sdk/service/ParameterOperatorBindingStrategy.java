/*
 * Contract for a query-parameter operator that renders a JPA query condition and binds its value.
 */
package com.torvevio.nebula.europa.database.sdk.service;

import javax.persistence.Query;

/**
 * 数据库模式中参数表达式绑定接口
 *
 */
public interface ParameterOperatorBindingStrategy {

    public String getBindType();

    public String getBindTypeCnName();

    /**
     * Returns condition text built from the entity name, operator, column and parameter name.
     */
    public String expression(String entityName, String operator, String operateColumn, String parameterName);

    public void expressionBind(Query query, String parameterName, Object parameterValue);

}
