/*
 * Declares a Spring Cloud OpenFeign client that fetches the authority decision data rule for a
 * list code by HTTP GET. The target service name and path come from properties, with defaults when
 * unset.
 */
package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.MarsAuthorityExpressionServiceFeignImpl;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId separates this client's bean from the other client here that uses the same name
 * and path, and failed calls go to the fallback factory.
 */
@FeignClient(contextId = "marsAuthorityExpressionServiceFeign", name = "${mars.feign.name:crm-mdm-edc}", path = "${mars.feign.path:crm-mdm-edc}",
        fallbackFactory = MarsAuthorityExpressionServiceFeignImpl.class)
public interface MarsAuthorityExpressionServiceFeign {

    /**
     * @Description 根据列表编码查询权限判定数据规则
     */
    @GetMapping("/v1/mars/expression/findByListCode")
    ResponseModel findByListCode(
            @RequestParam("listCode") String listCode);
}
