/*
 * Fallback SmsService whose single-phone send always throws IllegalArgumentException, while batch
 * send keeps the interface's empty default.
 */
package com.torvevio.nebula.common.service.sms;

public class SmsServiceAdapter implements SmsService {
    @Override
    public void sendSms(String phone, String templateId, String content, SmsTypeEnums smsType) {
        throw new IllegalArgumentException("not support sms service!");
    }
}
