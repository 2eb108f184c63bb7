/*
 * Gives Spring a Feign fallback factory for the authority expression client. When a remote call
 * fails, create returns an anonymous client whose findByListCode throws
 * UnsupportedOperationException with a failure message, so a failed lookup cannot pass as an empty
 * result.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityExpressionServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class MarsAuthorityExpressionServiceFeignImpl implements FallbackFactory<MarsAuthorityExpressionServiceFeign> {

    @Override
    public MarsAuthorityExpressionServiceFeign create(Throwable cause) {

        return new MarsAuthorityExpressionServiceFeign() {

            @Override
            public ResponseModel findByListCode(String listCode) {
                // Throws for any listCode, including null, and never returns a ResponseModel, so
                // callers must handle the exception.
                throw new UnsupportedOperationException("远程调用MarsAuthorityExpressionService.findByListCode方法失败");
            }
        };
    }
}
