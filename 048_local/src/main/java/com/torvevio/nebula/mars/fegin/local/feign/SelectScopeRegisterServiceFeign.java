package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.SelectScopeRegisterServiceFeignImpl;

import io.swagger.annotations.ApiOperation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 范围注册器服务Fegin服务类
 */
@FeignClient(contextId = "selectScopeRegisterServiceFeign", url = "${feign.urlip:}", name = "${mars.feign.name:crm-mdm}", path = "${mars.feign.path:crm-mdm}", fallbackFactory = SelectScopeRegisterServiceFeignImpl.class)
public interface SelectScopeRegisterServiceFeign {
	/**
	 * 查询当前的范围注册器，在特定登录用户的条件是，是否匹配传入的scopeValues返回。
	 * 
	 * @param scopeKey 范围业务编号
	 * @param scopeValues 业务编号数组
	 * @return 匹配结果
	 */
	@ApiOperation(value = "查询当前的范围注册器，在特定登录用户的条件是，是否匹配传入的scopeValues返回。")
	@PostMapping(value = "/v1/mars/selectScopeRegisters/matched")
	ResponseModel matched(@RequestParam(value = "scopeKey") String scopeKey, @RequestParam("scopeValues") String[] scopeValues);

}
