/*
 * letterLowercase lowers only the first character and returns null or empty input unchanged, so
 * "URL" becomes "uRL".
 */
package com.torvevio.nebula.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public final class TStringUtils {

  private TStringUtils() {
  }

  /**
   * 首字母小写，例如UserName -> userName
   */
  public static String letterLowercase(String value) {
    if (StringUtils.isEmpty(value)) {
      return value;
    }
    return Character.toLowerCase(value.charAt(0)) + value.substring(1);
  }
}
