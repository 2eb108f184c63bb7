package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.MarsAuthorityDetailExpressionServiceFeignImpl;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @Description 权限判定数据规则数据feign
 */
@FeignClient(contextId = "marsAuthorityDetailExpressionServiceFeign", name = "${mars.feign.name:crm-mdm-edc}", path = "${mars.feign.path:crm-mdm-edc}", 
		fallbackFactory = MarsAuthorityDetailExpressionServiceFeignImpl.class)
public interface MarsAuthorityDetailExpressionServiceFeign {


    /**
     * @Description 根据权限编码查询权限判定规则
     */
    @GetMapping("/v1/mars/expression/findByMarsAuthorityCodes")
    ResponseModel findByMarsAuthorityCodes(@RequestParam("marsAuthorityCodes") String[] marsAuthorityCodes);

}
