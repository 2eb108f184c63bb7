/*
 * Supplies a MySQL template that renders a column as a yyyy-MM-dd date, keyed by data type "mysql"
 * and function type "date_field_convert".
 */
package com.torvevio.nebula.europa.database.local.service.func;

import com.torvevio.nebula.europa.database.sdk.strategy.FieldConvertFuncStrategy;

import org.springframework.stereotype.Component;

/**
 * 将mysql日期字段转变成(yyyy-MM-dd)格式的函数定义
 */
@Component("mysqlDateFieldConvertFuncStrategy")
public class MysqlDateFieldConvertFuncStrategy implements FieldConvertFuncStrategy{
    
    public String getDataType() {
        return "mysql";
    }

    public String getFuncType() {
        return "date_field_convert";
    }

    public String getFunction() {
        // The pattern is passed as an argument, so String.format copies its % signs verbatim,
        // producing DATE_FORMAT(_FR,'%Y-%m-%d').
        return String.format("DATE_FORMAT(%s,%s)", "_FR", "'%Y-%m-%d'");
    }
}
