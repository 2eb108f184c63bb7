/*
 * Names the two supported database kinds and maps a text code back to its constant.
 */
package com.torvevio.nebula.common.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库类型
 *
 */
public enum DatabaseType {
    /**
     * oracle
     */
    ORACLE("ORACLE"),
    /**
     * mysql
     */
    MYSQL("MYSQL");

    private final String desc;

    /**
     * 构造方法
     */
    DatabaseType(String desc) {
        this.desc = desc;
    }

    /**
     * 获取枚举项
     *
     * @param desc 描述
     * @return 枚举项
     */
    public static DatabaseType valueOfByDesc(String desc) {
        DatabaseType[] databaseTypes = DatabaseType.values();
        // Blank input (null, empty or only whitespace) returns null before any scan.
        if (StringUtils.isBlank(desc)) {
            return null;
        }

        for (DatabaseType databaseType : databaseTypes) {
            // StringUtils.equals is case-sensitive: "MYSQL" yields MYSQL, while "mysql" matches
            // nothing and the method returns null.
            if (StringUtils.equals(databaseType.getDesc(), desc)) {
                return databaseType;
            }
        }

        return null;
    }

    public String getDesc() {
        return desc;
    }
}
