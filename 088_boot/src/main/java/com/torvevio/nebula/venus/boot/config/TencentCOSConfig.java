/*
 * Registers a file event listener built from the four tencent.* properties, only when
 * tencent.enabled is true; each property must then be set, since the placeholders carry no
 * default.
 */
package com.torvevio.nebula.venus.boot.config;

import com.torvevio.nebula.venus.boot.event.TencentVenusFileEventListener;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * @ClassName TencentCOSConfig
 * @Description COS 腾讯云 配置
 */
@Configuration
@ConditionalOnProperty(prefix = "tencent", name = "enabled", havingValue = "true")
public class TencentCOSConfig {

    /** 腾讯云-ak */
    @Value("${tencent.access-key}")
    private String accessKey;
    /** 腾讯云-密钥 */
    @Value("${tencent.secret-key}")
    private String secretKey;
    /** 腾讯云-节点 */
    @Value("${tencent.endpoint}")
    private String endpoint;
    /** 腾讯云-桶 */
    @Value("${tencent.bucket}")
    private String bucket;

    /**
     * The bean is marked primary so it wins over other listener beans; if huawei.enabled is also
     * true, two primary beans of this type exist and a single injection point cannot choose
     * between them.
     */
    @Bean
    @Primary
    public VenusFileEventListener gettencentFileService() {
        return new TencentVenusFileEventListener(accessKey, secretKey, endpoint, bucket);
    }
}
