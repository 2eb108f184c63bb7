package com.torvevio.nebula.mars.fegin.local.feign;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.internal.MarsAuthorityExcludedFieldDetailServiceFeignImpl;

import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 数据权限排除字段服务Fegin调用类
 */
@FeignClient(contextId = "marsAuthorityExcludedFieldDetailServiceFeign", url = "${feign.urlip:}", name = "${mars.feign.name:crm-mdm}", path = "${mars.feign.path:crm-mdm}", fallbackFactory = MarsAuthorityExcludedFieldDetailServiceFeignImpl.class)
public interface MarsAuthorityExcludedFieldDetailServiceFeign {

	/**
	 * 查询一批数据权限所排除的字段
	 *
	 * @param marsAuthorityCodes 查询一批数据权限设定(数据权限业务编号)
	 * @return 需要进行权限筛选的字段列表
	 */
	@GetMapping(value = "/v1/mars/excludedFields/findByMarsAuthorityCodes")
	ResponseModel findByMarsAuthorityCodes(@RequestParam(value = "marsAuthorityCodes", required = false) @ApiParam(name = "marsAuthorityCodes", value = "查询一批数据权限设定(数据权限业务编号)") Set<String> marsAuthorityCodes);

	/**
	 * 查询当前所有的可用的数据字段
	 *
	 * @param listCode 当前给定的列表业务编号
	 * @return 需要对应的数据字段名称
	 */
	@GetMapping(value = "/v1/mars/excludedFields/findByListCode")
	ResponseModel findByListCode(@RequestParam(value = "listCode", required = false) @ApiParam(name = "listCode", value = "当前给定的列表业务编号") String listCode);

}
