/*
 * Enumerates the supported database systems, each with a description string, and resolves a
 * constant back from that string. The description of POSTGRESQL is "PostgresQL", so callers must
 * use exactly that casing.
 */
package com.torvevio.nebula.common.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库管理系统
 */
public enum DatabaseType {
    /**
     * Oracle 数据库
     */
    ORACLE("ORACLE"),

    /**
     * MySQL数据库
     */
    MYSQL("MYSQL"),

    /**
     * PosgreSQL数据库
     */
    POSTGRESQL("PostgresQL");

    private String desc;

    private DatabaseType(String desc) {
        this.desc = desc;
    }

    /**
     * Returns null for blank input or when no description matches. The comparison is
     * case-sensitive, so "MYSQL" resolves but "mysql" gives null.
     */
    public static DatabaseType valueOfByDesc(String desc) {
        DatabaseType[] databaseTypes = DatabaseType.values();
        if (StringUtils.isBlank(desc) || databaseTypes == null) {
            return null;
        }
        for (DatabaseType databaseType : databaseTypes) {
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
