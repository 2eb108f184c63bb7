/*
 * Supplies the Feign fallback factory for the competence lookup client: when a remote call fails,
 * create returns an anonymous client implementation whose lookup method throws instead of
 * returning a response.
 */
package com.torvevio.nebula.competence.feign.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.feign.feign.CompetenceVoFeign;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * 菜单相关的 Feign 接口集合的降级处理 Java 类
 *
 */
@Component
public class CompetenceVoFeignFallbackImpl implements FallbackFactory<CompetenceVoFeign> {
    private static final Logger log = LoggerFactory.getLogger(CompetenceVoFeignFallbackImpl.class);

    @Override
    public CompetenceVoFeign create(Throwable throwable) {
        return new CompetenceVoFeign() {
            @Override
            public ResponseModel findCacheByCompetenceCode(String competenceCode) {
                // Throwing rather than returning a ResponseModel makes the caller fail at the call
                // itself, before any success check on a response.
                throw new UnsupportedOperationException("根据菜单编码获取菜单信息熔断");
            }
        };
    }
}
