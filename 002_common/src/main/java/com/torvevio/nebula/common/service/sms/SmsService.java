package com.torvevio.nebula.common.service.sms;

import java.util.Map;

/**
 * @DESCRIPTION:短信发送服务
 */
public interface SmsService {

    /**
     * 配合生成的验证码短信，发送指定的手机号
     * @param phone 用于接收验证码短信的手机号
     * @param smsTemplateId 短信模板ID
     * @param value 填充短信模板变量的值（如验证码）
     * @param smsType 短信业务类型（如：登陆、支付确认、更换密码请求等）
     */
    void sendSms(String phone, String smsTemplateId, String value, SmsTypeEnums smsType);

    /**
     * 批量发送短信，默认不做任何处理
     * @param phoneContentMap 发送目标的手机号码及对应的文本（即短信模板中占位符的值）
     * @param templateId 短信模板ID
     * @param smsType 短信业务
     */
    default void sendSms(Map<String, String> phoneContentMap, String templateId, SmsTypeEnums smsType) {

    }

}
