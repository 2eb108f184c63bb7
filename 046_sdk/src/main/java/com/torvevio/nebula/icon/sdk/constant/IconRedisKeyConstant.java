package com.torvevio.nebula.icon.sdk.constant;

/**
 * redis key常量
 * 
 *
 */
public class IconRedisKeyConstant {

	/**
	 * 图标编码索引
	 */
	public static final String ICON_CODE_INDEX = "icon:code:index";

}
