/*
 * Shared string constants: the database type tag and the default data-source code.
 */
package com.torvevio.nebula.europa.database.sdk.constant;

/**
 * 常量
 *
 */
public abstract class Constant {
    public static final String DATABASE_TYPE = "database";
    public static final String DEFAULT_DATASOURCE_CODE = "default";
}
