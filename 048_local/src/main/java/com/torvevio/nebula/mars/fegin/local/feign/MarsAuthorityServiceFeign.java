package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.MarsAuthorityServiceFeignImpl;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 数据权限配置相关方法的Fegin远程调用方法
 */
@FeignClient(contextId = "marsAuthorityServiceFeign", url = "${feign.urlip:}", name = "${mars.feign.name:crm-mdm}", path = "${mars.feign.path:crm-mdm}", fallbackFactory = MarsAuthorityServiceFeignImpl.class)
public interface MarsAuthorityServiceFeign {

	/**
	 * 通过业务编号获取当前的数据权限信息
	 *
	 * @param code 数据权限业务编号
	 * @return 当前唯一的数据权限设定
	 */
	@GetMapping(value = "/v1/mars/authority/findByCode")
	ResponseModel findByCode(@RequestParam(value = "code", required = false) @ApiParam(name = "code", value = "数据权限业务编号") String code);

	/**
	 * 通过列表业务编号获取当前列表可对应的数据权限信息
	 *
	 * @param listCode 当前列表编号
	 * @return 当前可用的数据权限列表
	 */
	@GetMapping(value = "/v1/mars/authority/findByListCode")
	ResponseModel findByListCode(@RequestParam(value = "listCode", required = false) @ApiParam(name = "listCode", value = "需要进行数据权限限制的列表编号") String listCode);

	/**
	 * 按照指定的listCode列表编号，基于当前登录者和业务范围注册器，最终得到这个列表可正确匹配的数据权限信息
	 *
	 * @param listCode 需要进行数据权限限制的列表编号
	 * @return 当前可用的数据权限列表
	 */
	@ApiOperation(value = "按照指定的listCode列表编号，基于当前登录者和业务范围注册器，最终得到这个列表可正确匹配的数据权限信息")
	@GetMapping(value = "/v1/mars/authority/findByListCodeAndCurrentUser")
	ResponseModel findByListCodeAndCurrentUser(@RequestParam(value = "listCode", required = false) @ApiParam(name = "listCode", value = "需要进行数据权限限制的列表编号") String listCode);

}
