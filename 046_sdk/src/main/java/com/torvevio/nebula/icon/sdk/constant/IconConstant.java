package com.torvevio.nebula.icon.sdk.constant;

/**
 * 图标常量
 *
 */
public class IconConstant {

    /**
     * 图标编码前缀
     */
    public static final String CODE_PREFIX = "ICON";

}
