/*
 * Declares the HTTP client for the remote role endpoints under the crm-mdm path. The service name
 * comes from mdm.feign-client.name and defaults to crm-mdm, and failed calls are routed to
 * RoleVoFeignFallbackImpl, whose methods throw rather than return.
 */
package com.torvevio.nebula.rbac.feign.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.feign.feign.internal.RoleVoFeignFallbackImpl;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 角色接口调用
 * <p>
 *
 */
@FeignClient(contextId = "roleVoFeign", name = "${mdm.feign-client.name:crm-mdm}",path = "crm-mdm",fallbackFactory = RoleVoFeignFallbackImpl.class)
public interface RoleVoFeign {

    /**
     * Sends the code as the roleCode query parameter.
     */
    @GetMapping("/v1/rbac/roles/findByRoleCode")
    ResponseModel<RoleVo> findByRoleCode(@RequestParam("roleCode") String roleCode);

    /**
     * Posts the whole code list as the JSON request body.
     */
    @PostMapping("/v1/rbac/roles/findByRoleCodesFeign")
    ResponseModel<List<RoleVo>> findByRoleCodes(@RequestBody List<String> roleCodes);
    
    @GetMapping("/v1/rbac/roles/findById")
    ResponseModel<RoleVo> findById(@RequestParam("id") String id);

    /**
     * The list is posted as the request body, the same way as in findByRoleCodes.
     */
    @PostMapping("/v1/rbac/roles/findByIds")
    ResponseModel<List<RoleVo>> findByIds(@RequestBody List<String> roleCodes);
}
