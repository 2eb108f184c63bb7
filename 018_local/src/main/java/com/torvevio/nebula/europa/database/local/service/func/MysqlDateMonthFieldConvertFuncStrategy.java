/*
 * Supplies a MySQL template that renders a column as year and month, keyed by data type "mysql"
 * and function type "date_month_field_convert".
 */
package com.torvevio.nebula.europa.database.local.service.func;

import com.torvevio.nebula.europa.database.sdk.strategy.FieldConvertFuncStrategy;

import org.springframework.stereotype.Component;

/**
 * 将mysql字段转变成(yyyy-MM)格式的函数定义
 */
@Component("mysqlDateMonthFieldConvertFuncStrategy")
public class MysqlDateMonthFieldConvertFuncStrategy implements FieldConvertFuncStrategy{
    
    public String getDataType() {
        return "mysql";
    }

    public String getFuncType() {
        return "date_month_field_convert";
    }

    public String getFunction() {
        // The pattern is a format argument, so its % signs are not interpreted, producing
        // DATE_FORMAT(_FR,'%Y-%m').
        return String.format("DATE_FORMAT(%s,%s)", "_FR", "'%Y-%m'");
    }
}
