/*
 * Encodes an enable/disable switch as an Integer (1 enabled, 0 disabled) with a display text, and
 * converts back from the number or the text; each lookup scans values() in declaration order and
 * returns null when nothing matches.
 */
package com.torvevio.nebula.common.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * status 枚举项
 *
 */
public enum NormalStatusEnum {
    /**
     * 启用
     */
    ENABLE(1, "启用"),
    /**
     * 禁用
     */
    DISABLE(0, "禁用");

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
    public static NormalStatusEnum valueOfStatus(Integer status) {
        NormalStatusEnum[] values = NormalStatusEnum.values();
        // Objects.equals compares the boxed values by content, so they match even outside the
        // small-integer cache; status 0 gives DISABLE and null gives null.
        if (values != null && status != null) {
            for (NormalStatusEnum value : values) {
                if (Objects.equals(status, value.getStatus())) {
                    return value;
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
    public static NormalStatusEnum valueOfDesc(String desc) {
        NormalStatusEnum[] values = NormalStatusEnum.values();
        // Blank text returns null without scanning; other text must match exactly.
        if (values == null || StringUtils.isBlank(desc)) {
            return null;
        }

        for (NormalStatusEnum value : values) {
            if (StringUtils.equals(desc, value.getDesc())) {
                return value;
            }
        }

        return null;
    }

    /**
     * 构造方法
     */
    NormalStatusEnum(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
