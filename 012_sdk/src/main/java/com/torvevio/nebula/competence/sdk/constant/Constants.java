package com.torvevio.nebula.competence.sdk.constant;

/**
 * 常量定义
 *
 */
public class Constants {
    /**
     * 权限默认排序
     */
    public static final int DEFAULT_COMPETENCE_SORT_INDEX = 100;
}
