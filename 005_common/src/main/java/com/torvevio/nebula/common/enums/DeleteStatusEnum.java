/*
 * Encodes a record's deletion flag as an Integer (1 deleted, 0 not deleted) with a display text,
 * and converts back from either the number or the text by scanning the constants in declaration
 * order, returning null when no constant matches.
 */
package com.torvevio.nebula.common.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * status 枚举项
 *
 */
public enum DeleteStatusEnum {
    /**
     * 删除
     */
    DELETED(1, "已删除"),
    /**
     * 未删除
     */
    NOT_DELETE(0, "未删除");

    DeleteStatusEnum(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * 状态值
     */
    private Integer status;

    /**
     * 描述
     */
    private String desc;

    /**
     * 获取status值
     *
     * @param status 状态值
     */
    public DeleteStatusEnum valueOfByStatus(Integer status) {
        // Being an instance method, this is reached through a constant, yet the result depends
        // only on the argument: NOT_DELETE.valueOfByStatus(1) returns DELETED, and a null status
        // or a value such as 2 returns null.
        DeleteStatusEnum[] deleteStatusEnums = DeleteStatusEnum.values();
        if (status != null && deleteStatusEnums != null) {
            for (DeleteStatusEnum deleteStatusEnum : deleteStatusEnums) {
                if (Objects.equals(deleteStatusEnum.getStatus(), status)) {
                    return deleteStatusEnum;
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
     * @param desc 状态值
     */
    public static DeleteStatusEnum valueOfByDesc(String desc) {
        DeleteStatusEnum[] deleteStatusEnums = DeleteStatusEnum.values();
        // Blank text returns null; otherwise the text must match exactly, including case.
        if (StringUtils.isBlank(desc) || deleteStatusEnums == null) {
            return null;
        }

        for (DeleteStatusEnum deleteStatusEnum : deleteStatusEnums) {
            if (StringUtils.equals(deleteStatusEnum.getDesc(), desc)) {
                return deleteStatusEnum;
            }
        }

        return null;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
