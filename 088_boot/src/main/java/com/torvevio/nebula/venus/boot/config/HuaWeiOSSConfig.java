/*
 * Registers a file event listener built from the four huawei.* properties, only when
 * huawei.enabled is true; each property must then be set, since the placeholders carry no default.
 */
package com.torvevio.nebula.venus.boot.config;

import com.torvevio.nebula.venus.boot.event.HuaWeiVenusFileEventListenerImpl;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * @ClassName HuaWeiOSSConfig
 * @Description OSS 华为云 配置类
 */
@Configuration
@ConditionalOnProperty(prefix = "huawei", name = "enabled", havingValue = "true")
public class HuaWeiOSSConfig {

    /** 华为云-ak */
    @Value("${huawei.access-key}")
    private String accessKey;
    /** 华为云-密钥 */
    @Value("${huawei.secret-key}")
    private String secretKey;
    /** 华为云-节点 */
    @Value("${huawei.endpoint}")
    private String endpoint;
    /** 华为云-桶 */
    @Value("${huawei.bucket}")
    private String bucket;

    /**
     * The bean is marked primary so it wins over other listener beans; if tencent.enabled is also
     * true, two primary beans of this type exist and a single injection point cannot choose
     * between them.
     */
    @Bean
    @Primary
    public VenusFileEventListener getHuaWeiFileService() {
        return new HuaWeiVenusFileEventListenerImpl(accessKey, secretKey, endpoint, bucket);
    }
}
