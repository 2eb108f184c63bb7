/*
 * Generates random verification codes, stores them in Redis and checks them once. generate
 * validates its inputs, builds a code from the type's alphabet and stores it through
 * RedisMutexService under the map MAP_NAME_PREFIX plus subsystem, keyed by userid. send generates
 * a code and passes it to SmsService, and match compares a submitted code with the stored one and
 * then removes the entry.
 */
package com.torvevio.nebula.common.service.vcode;

import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.common.service.sms.SmsService;
import com.torvevio.nebula.common.service.sms.SmsTypeEnums;

import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 默认的验证码服务：验证码保存在redis中（按子系统分map，按用户区分key，到期自动失效），
 * 发送通过当前系统的{@link SmsService}进行
 */
public class DefaultValidateCodeServiceImpl implements ValidateCodeService {

  private static final String MAP_NAME_PREFIX = "_validate_code_";

  /**
   * One SecureRandom per service instance; characters are drawn independently, so a 6-character
   * NUMERICAL code has 10^6 possible values.
   */
  private final SecureRandom random = new SecureRandom();

  @Autowired
  private RedisMutexService redisMutexService;

  @Autowired
  private SmsService smsService;

  @Override
  public String generate(String userid, String subsystem, int size, ValidateCodeType type, long timeout) {
    Validate.notBlank(userid, "生成验证码时，用户信息必须传入");
    Validate.notBlank(subsystem, "生成验证码时，子系统信息必须传入");
    Validate.isTrue(size > 0, "验证码长度必须大于0");
    Validate.notNull(type, "验证码类型必须传入");
    Validate.isTrue(timeout > 0, "验证码有效期必须大于0");
    String chars = type.getChars();
    StringBuilder code = new StringBuilder(size);
    for (int index = 0; index < size; index++) {
      // nextInt(chars.length()) yields 0 to length-1, so each alphabet character is equally likely
      // at every position.
      code.append(chars.charAt(random.nextInt(chars.length())));
    }
    String result = code.toString();
    // The code is stored before it is returned, so any code a caller receives can already be
    // matched.
    redisMutexService.setMCode(MAP_NAME_PREFIX + subsystem, userid, result, timeout);
    return result;
  }

  @Override
  public void send(String userid, String phone, String subsystem, int size, ValidateCodeType type, int timeout) {
    Validate.notBlank(phone, "发送验证码时，手机号必须传入");
    // userid and the other inputs are validated inside generate; the int timeout widens to long,
    // and the SMS type comes from subsystem, so any subsystem other than login is sent as OTHER.
    String code = this.generate(userid, subsystem, size, type, timeout);
    smsService.sendSms(phone, subsystem, code, SmsTypeEnums.valueOfCode(subsystem));
  }

  @Override
  public boolean match(String userid, String subsystem, String original) {
    // Blank input returns false without touching Redis.
    if (StringUtils.isAnyBlank(userid, subsystem, original)) {
      return false;
    }
    String mapName = MAP_NAME_PREFIX + subsystem;
    String code = redisMutexService.getMCode(mapName, userid);
    // Comparison ignores case; a wrong code leaves the stored one in place for further attempts.
    if (code == null || !StringUtils.equalsIgnoreCase(code, original)) {
      return false;
    }
    // Only the call whose remove takes the stored code succeeds, also across programs sharing Redis.
    return redisMutexService.removeMCode(mapName, userid) != null;
  }
}
