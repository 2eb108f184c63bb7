package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.SelectAuthorityModeRegisterServiceFeginImpl;

import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 注册器服务Fegin服务类
 */
@FeignClient(contextId = "selectAuthorityModeRegisterServiceFeign", url = "${feign.urlip:}", name = "${mars.feign.name:crm-mdm}", path = "${mars.feign.path:crm-mdm}", fallbackFactory = SelectAuthorityModeRegisterServiceFeginImpl.class)
public interface SelectAuthorityModeRegisterServiceFeign {

	/**
	 * 通过数据项权限的业务编号，来获取关联的数据维度注册器集合
	 * 
	 * @param modeKey 业务编号
	 * @return 数据维度注册器集合
	 */
	@GetMapping(value = "/v1/mars/selectAuthorityModeRegisters/findByModeKey")
	ResponseModel findByModeKey(@RequestParam(value = "modeKey", required = false) @ApiParam(name = "modeKey", value = "数据项业务编号") String modeKey);

	/**
	 * 通过当前给定的权限业务编号，查询这些业务编号所对应的数据维度注册器
	 * 
	 * @param marsAuthorityCodes 当前的给定权限业务编号
	 * @return 当前权限对应的数据项注册器
	 */
	@GetMapping(value = "/v1/mars/selectAuthorityModeRegisters/findByAuthorityCodes")
	ResponseModel findByAuthorityCodes(@RequestParam("marsAuthorityCodes") Set<String> marsAuthorityCodes);

}
