package com.torvevio.nebula.common.service.vcode;

/**
 * 验证码服务：为某个用户（或手机号）在某个子系统下生成、发送和校验验证码。
 * 同一用户在同一子系统下只保留最后生成的一个验证码。
 */
public interface ValidateCodeService {

  /**
   * 生成验证码并保存，在有效期内可以通过match进行校验
   * @param userid 验证码所属的用户（或手机号）
   * @param subsystem 验证码所属的子系统，例如login
   * @param size 验证码长度
   * @param type 验证码的字符构成
   * @param timeout 有效期，毫秒
   * @return 生成的验证码
   */
  String generate(String userid, String subsystem, int size, ValidateCodeType type, long timeout);

  /**
   * 生成验证码，并通过短信服务发送到指定的手机号
   */
  void send(String userid, String phone, String subsystem, int size, ValidateCodeType type, int timeout);

  /**
   * 校验验证码，校验成功后该验证码失效
   */
  boolean match(String userid, String subsystem, String original);
}
