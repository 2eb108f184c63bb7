/*
 * Pairs a Boolean flag with a display text (RIGHT is true, ERROR is false) and offers reverse
 * lookups from either value back to the constant; both lookups scan values() in declaration order
 * and return null instead of throwing when nothing matches.
 */
package com.torvevio.nebula.common.enums;

import java.util.Objects;

/**
 * 是/否枚举项
 */
public enum BooleanEnum {
    /**
     * 是/否，描述
     */
    RIGHT(true, "是"),
    ERROR(false, "否");

    BooleanEnum(Boolean status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * 是/否
     */
    private Boolean status;

    /**
     * 描述
     */
    private String desc;

    /**
     * 获取status值
     *
     * @param status 是/否
     * @return 状态枚举项
     */
    public static BooleanEnum valueOfStatus(Boolean status) {
        BooleanEnum[] booleanEnums = BooleanEnum.values();
        // A null status returns null at once; otherwise Objects.equals compares the wrapped
        // Booleans, so valueOfStatus(false) walks past RIGHT and returns ERROR.
        if (booleanEnums != null && status != null) {
            for (BooleanEnum booleanEnum : booleanEnums) {
                if (Objects.equals(booleanEnum.getStatus(), status)) {
                    return booleanEnum;
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * 通过描述，反思状态枚举项
     *
     * @param desc 描述
     * @return 状态枚举项
     */
    public static BooleanEnum valueOfDesc(String desc) {
        BooleanEnum[] booleanEnums = BooleanEnum.values();
        if (booleanEnums == null) {
            return null;
        }

        // The text must match exactly, so valueOfDesc("否") gives ERROR, while null or any other
        // text falls through to null.
        for (BooleanEnum booleanEnum : booleanEnums) {
            if (Objects.equals(booleanEnum.getDesc(), desc)) {
                return booleanEnum;
            }
        }

        return null;
    }

    /**
     * 获取status
     *
     * @return 状态
     */
    public Boolean getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
