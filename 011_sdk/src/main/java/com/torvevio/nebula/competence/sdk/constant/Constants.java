/*
 * Shared constants for the competence SDK: a default sort value, seven spellings of a menu-code
 * key, and a cache lifetime in minutes.
 */
package com.torvevio.nebula.competence.sdk.constant;

public class Constants {

    /**
     * 功能的默认的排序值
     */
	public static final int DEFAULT_COMPETENCE_SORT_INDEX = 100;

	/**
	 * 系统对应的功能标识
	 */
	public static final String[] MENU_CODES = {"MENU_CODE", "menu_code", "Menu_Code", "Menu_code", "menucode", "MenuCode", "Menucode"};

	/**
	 * 功能live存活的时间
	 */
	public static final int COMPETENCE_CACHE_TIME_MINUTES = 30;
}
