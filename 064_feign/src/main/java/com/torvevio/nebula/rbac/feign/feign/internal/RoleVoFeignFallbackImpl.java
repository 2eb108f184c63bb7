/*
 * Builds the fallback Feign uses when a RoleVoFeign call fails. create receives the failure cause
 * and returns an anonymous RoleVoFeign whose every method throws UnsupportedOperationException
 * with its own message, so a failed remote lookup reaches the caller as an exception instead of a
 * default response.
 */
package com.torvevio.nebula.rbac.feign.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.feign.feign.RoleVoFeign;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * mdm调用异常返回结果类
 * <p>
 *
 */
@Component
public class RoleVoFeignFallbackImpl implements FallbackFactory<RoleVoFeign> {

    private static final Logger log = LoggerFactory.getLogger(RoleVoFeignFallbackImpl.class);

    @Override
    public RoleVoFeign create(Throwable throwable) {
        // A new instance is built for each failure, and it keeps no state.
        return new RoleVoFeign() {
            @Override
            public ResponseModel<RoleVo> findByRoleCode(String roleCode) {
                // Because this throws, the null and success assertions in RoleVoServiceImpl are
                // never reached after a failed call.
                throw new UnsupportedOperationException("根据角色编码获取角色信息熔断");
            }

            @Override
            public ResponseModel<List<RoleVo>> findByRoleCodes(List<String> roleCodes) {
                throw new UnsupportedOperationException("根据角色编码列表获取角色信息熔断");
            }

            @Override
            public ResponseModel<RoleVo> findById(String id) {
                throw new UnsupportedOperationException("根据角色id获取角色信息熔断");
            }

            @Override
            public ResponseModel<List<RoleVo>> findByIds(List<String> roleCodes) {
                throw new UnsupportedOperationException("根据角色id列表获取角色信息熔断");
            }
        };
    }
}
