/*
 * Builds business codes from a Redis-held counter. Each call asks RedisMutexService for the next
 * value under the given key, optionally with an expiry, and then wraps that value in the optional
 * prefix and suffix.
 */
package com.torvevio.nebula.common.service;

import com.torvevio.nebula.common.service.redis.RedisMutexService;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("CodeGeneratorService")
public class CodeGeneratorService {

    @Autowired
    private RedisMutexService redisMutexService;

    public String generate(String redisIndexKey, String prefix, String suffix, long min, int indexLength) {
        // Passes an expire of 0 with no unit, so the counter is read through the non-expiring
        // branch.
        return this.generate(redisIndexKey, prefix, suffix, min, indexLength, 0L, null);
    }

    public String generate(String redisIndexKey, String prefix, String suffix, long min, int indexLength, long expire, TimeUnit unit) {
        Validate.notBlank(redisIndexKey, "redis索引键不能为空", new Object[0]);
        Validate.isTrue(indexLength > 0, "索引长度不能小于0", new Object[0]);
        // A positive expire selects the expiring counter call and makes unit mandatory; with zero
        // or a negative expire, unit is ignored.
        if (expire > 0L) {
            Validate.notNull(unit, "过期时间单位不能为空", new Object[0]);
        }

        String code;
        if (expire > 0L) {
            code = this.redisMutexService.getAndIncrement(redisIndexKey, min, indexLength, expire, unit);
        } else {
            code = this.redisMutexService.getAndIncrement(redisIndexKey, min, indexLength);
        }

        // A null prefix or suffix is skipped; for example, prefix "A", suffix "-Z" and counter
        // text "0007" give "A0007-Z".
        if(prefix != null) {
            code = StringUtils.join(prefix, code);
        }

        if(suffix != null) {
            code = StringUtils.join(code, suffix);
        }

        return code;
    }
}
