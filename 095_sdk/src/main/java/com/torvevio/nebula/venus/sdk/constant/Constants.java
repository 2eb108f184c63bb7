/*
 * Holds shared constants: the 10000-row search cap and the zip suffix.
 */
package com.torvevio.nebula.venus.sdk.constant;

public class Constants {
    /**
     * Throws even when invoked reflectively.
     */
    private Constants(){
        throw new IllegalStateException("静态变量类不能实例化！");
    }

    /**
     * ES最大查询数量
     */
    public static final int ES_SEARCH_MAX_ROW = 10000;

    /**
     * ZIP文件后缀
     */
    public static final String ZIP_FILE_SUBFIX = "zip";

}
