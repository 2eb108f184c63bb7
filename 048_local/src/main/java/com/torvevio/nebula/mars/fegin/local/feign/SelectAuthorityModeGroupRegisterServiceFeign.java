package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.SelectAuthorityModeGroupRegisterServiceFeignImpl;

import io.swagger.annotations.ApiParam;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 数据权限分组注册器服务Fegin服务类
 */
@FeignClient(contextId = "selectAuthorityModeGroupRegisterServiceFeign", url = "${feign.urlip:}", name = "${mars.feign.name:crm-mdm}", path = "${mars.feign.path:crm-mdm}", fallbackFactory = SelectAuthorityModeGroupRegisterServiceFeignImpl.class)
public interface SelectAuthorityModeGroupRegisterServiceFeign {

	/**
	 * 通过大分组代码，得到当前大分组下所有的数据权限分组注册信息
	 *
	 * @param groupCode 分组业务编号
	 * @return 当前可用的分组注册器列表
	 */
	@GetMapping(value = "/v1/mars/selectAuthorityModeGroupRegisters/findByGroupCode")
	ResponseModel findByGroupCode(@RequestParam(value = "groupCode", required = false) @ApiParam(name = "groupCode", value = "分组业务编号") String groupCode);

	/**
	 * 通过一批大分组代码，得到这些大分组下所有的数据权限分组注册信息
	 *
	 * @param groupCodes 一系列分组编号
	 * @return 当前可用的分组注册器列表
	 */
	@GetMapping(value = "/v1/mars/selectAuthorityModeGroupRegisters/findByGroupCodes")
	ResponseModel findByGroupCodes(@RequestParam(value = "groupCode", required = false) @ApiParam(name = "groupCode", value = "分组业务编号") String[] groupCodes);

}
