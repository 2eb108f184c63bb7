package com.torvevio.nebula.competence.sdk.constant;

/**
 * 静态变量定义类
 */
public class Constants {

  /**
   * 默认的功能的排序属性
   */
  public static final int DEFAULT_COMPETENCE_SORT_INDEX = 100;
  /**
   * 菜单功能办编码
   */
  public static final String MENU_CODE = "MENU_CODE";
  /**
   * 权限系统触发的缓存过期时间:分钟
   */
  public static final int COMPETENCE_CACHE_TIME_MINUTES = 5;

}
