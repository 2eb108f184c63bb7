/*
 * Holds shared constants: a 10000-row query limit and the zip file suffix.
 */
package com.torvevio.platform.venus.sdk.constant;

/**
 * 常量类
 */
public class Constants {
	/**
     * 最大条数的查询限制
     */
    public static final int ES_SEARCH_MAX_ROW = 10000;
    /**
     * zip文件后缀
     */
    public static final String ZIP_FILE_SUBFIX = "zip";

    /**
     * Throwing also stops instantiation through reflection, which the private modifier alone
     * allows.
     */
    private Constants() {
        throw new IllegalStateException("静态变量类不能实例化！");
    }
}
