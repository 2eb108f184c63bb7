/*
 * Each constant carries the alphabet that code generation samples from; its length sets how many
 * values each position can take.
 */
package com.torvevio.nebula.common.service.vcode;

/**
 * 验证码的字符构成
 */
public enum ValidateCodeType {
  /** 仅由数字构成 */
  NUMERICAL("0123456789"),
  /** 由数字和字母构成，去掉了容易混淆的字符（0、1、I、O等），校验时不区分大小写 */
  IGNORE_CHAR("23456789ABCDEFGHJKLMNPQRSTUVWXYZ");

  private final String chars;

  ValidateCodeType(String chars) {
    this.chars = chars;
  }

  public String getChars() {
    return chars;
  }
}
