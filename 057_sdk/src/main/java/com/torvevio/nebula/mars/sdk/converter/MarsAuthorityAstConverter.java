package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.torvevio.nebula.common.enums.DatabaseType;

/**
 * 针对于特定数据值数据权限的转换器
 *
 * 
 */
public interface MarsAuthorityAstConverter {

    /**
     * 转换器的唯一标识
     * 
     * @return
     */
    public String converterKey();

    /**
     * 是否支持指定数据类型的转换
     * 
     * @param sourceClass  原始数据的类型
     * @param isArrayValue 原始数据是否为数组数据
     * @return
     */
    public boolean support(Class<?> sourceClass, boolean isArrayValue);

    /**
     * 根据给定的数据类型的匹配，将指定源数据sourceValue转换为目运算符可以接受的数据类型以及对应的数据内容
     * 
     * @param databaseType
     * @param sourceClass  源数据的类型
     * @param isArrayValue 是否将数据转为数组类型
     * @param sourceValue  源数据的数据内容
     * @return
     */
    public Object converter(DatabaseType databaseType, Class<?> sourceClass, boolean isArrayValue, Object sourceValue);

    /**
     * 将左值、运算符以及右值之间建立关系
     * 
     * @param leftTableName 左值表的名称
     * @param leftAlias     左值表的别名
     * @param leftFieldName 左值字段的名称
     * @param right         右值内容
     * @return
     */
    public SQLExpr op(String leftTableName, String leftAlias, String leftFieldName, Object right);

}
