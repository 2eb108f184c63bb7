/*
 * Holds string constants: a key format taking one %s argument, plus two code prefixes.
 */
package com.torvevio.nebula.table.sdk.constant;

public class TableConstant {

    /**
     * 搜索表格对应key的格式化串
     */
    public static final String TABLE_KEY_FORMAT = "table:code:index:%s";
    /**
     * 菜单编码前缀
     */
    public static final String MENU_CODE_PREFIX = "MENU";
    /**
     * 模板编码前缀
     */
    public static final String TEMPLATE_CODE_PREFIX = "YM";
}
