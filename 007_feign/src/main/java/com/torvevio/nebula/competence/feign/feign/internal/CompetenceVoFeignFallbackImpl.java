/*
 * Supplies the fallback client used when a CompetenceVoFeign call fails: create returns an
 * implementation whose two methods each throw UnsupportedOperationException, so callers get an
 * exception instead of a response.
 */
package com.torvevio.nebula.competence.feign.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.feign.feign.CompetenceVoFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class CompetenceVoFeignFallbackImpl implements FallbackFactory<CompetenceVoFeign> {

    @Override
    public CompetenceVoFeign create(Throwable throwable) {
        // The throwable is ignored; every method throws whatever the cause of the failure was.
        return new CompetenceVoFeign() {

            @Override
            public ResponseModel findCacheByCompetenceCode(String competenceCode) {
                throw new UnsupportedOperationException("根据菜单编码获取菜单信息熔断");
            }

            @Override
            public ResponseModel findByResource(String resources, Integer status) {
                throw new UnsupportedOperationException("根据资源获取菜单信息熔断");
            }
        };
    }
}
