/*
 * Exposes HTTP endpoints under /v1/mars/ruleTemplateGroups to create, patch and look up rule
 * template groups. Each handler passes its input straight to the injected RuleTemplateGroupService
 * and wraps the result with buildHttpResultW from BaseController. Any RuntimeException from the
 * service is logged and turned into a response model by buildHttpResultForException, so it does
 * not propagate out of the handler. The injected service is the only state the handlers share, and
 * they can be called in any order.
 */
package com.torvevio.platform.mars.local.controller;

import com.torvevio.platform.common.controller.BaseController;
import com.torvevio.platform.common.controller.model.ResponseModel;
import com.torvevio.platform.mars.entity.RuleTemplateGroupEntity;
import com.torvevio.platform.mars.service.RuleTemplateGroupService;
import com.google.common.collect.Sets;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/mars/ruleTemplateGroups")
public class RuleTemplateGroupController extends BaseController {

	/**
	 * Used only by the catch blocks, which log the exception message together with its stack
	 * trace.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RuleTemplateGroupController.class);

	/**
	 * Spring injects this field, and every handler delegates its work to it.
	 */
	@Autowired
	private RuleTemplateGroupService ruleTemplateGroupEntityService;

	@ApiOperation("(多个，使用JSON数组)相关的创建过程，http接口。请注意该创建过程除了可以创建ruleTemplateGroupEntity中的基本信息以外，还可以对ruleTemplateGroupEntity中属于OneToMany关联的明细信息一同进行创建注意：基于（RuleTemplateGroupEntity）模型的创建操作传入的ruleTemplateGroupEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PostMapping("")
	public ResponseModel create(
			@RequestBody
			@ApiParam(name = "ruleTemplateGroupEntities", value = "相关的创建过程，http接口。请注意该创建过程除了可以创建ruleTemplateGroupEntity中的基本信息以外，还可以对ruleTemplateGroupEntity中属于OneToMany关联的明细信息一同进行创建注意：基于（RuleTemplateGroupEntity）模型的创建操作传入的ruleTemplateGroupEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
			RuleTemplateGroupEntity[] ruleTemplateGroupEntities) {
		try {
			// Sets.newHashSet copies the request array into a HashSet, so array elements that are
			// equal under the entity's equals/hashCode reach the service only once, and the
			// array's order is lost. The order of the returned list is decided by the service.
			List<RuleTemplateGroupEntity> currents = this.ruleTemplateGroupEntityService.create(Sets.newHashSet(ruleTemplateGroupEntities));
			return buildHttpResultW(currents);
		} catch (RuntimeException e) {
			// Logging here keeps the stack trace on the server, because only the built response
			// model goes back to the caller.
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("(多个，使用JSON数组)相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，只能对状态、名称进行修改。分组的业务编号、支持的组件类型不能修改")
	@PatchMapping("")
	public ResponseModel update(
			@RequestBody
			@ApiParam(name = "ruleTemplateGroupEntities", value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，只能对状态、名称进行修改。分组的业务编号、支持的组件类型不能修改")
			RuleTemplateGroupEntity[] ruleTemplateGroupEntities) {
		try {
			// Same deduplication as in create; which fields actually change is decided by the
			// service, not here.
			List<RuleTemplateGroupEntity> currents = this.ruleTemplateGroupEntityService.update(Sets.newHashSet(ruleTemplateGroupEntities));
			return buildHttpResultW(currents);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("按照RuleTemplateGroupEntity实体中的（id）主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(
			@RequestParam(name = "id")
			@ApiParam(value = "主键")
			String id) {
		try {
			// Spring rejects a request without an id parameter before this method runs, so id is
			// always bound when the service is called.
			RuleTemplateGroupEntity result = this.ruleTemplateGroupEntityService.findDetailsById(id);
			return buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("按照RuleTemplateGroupEntity实体中的（code）分组编号编号进行查询")
	@RequestMapping(value = "/findByCode", method = RequestMethod.GET)
	public ResponseModel findByCode(
			@RequestParam(name = "code")
			@ApiParam(value = "分组编号编号")
			String code) {
		try {
			// Lookup by the group's code rather than its primary key; any exception from the
			// service takes the same catch path as the other handlers.
			RuleTemplateGroupEntity result = this.ruleTemplateGroupEntityService.findByCode(code);
			return buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("按照分组的状态情况进行查询，并按照分类+名字的方式进行排序（只包括基本信息）")
	@RequestMapping(value = "/findByGroupStatus", method = RequestMethod.GET)
	public ResponseModel findByGroupStatus(
			@RequestParam(name = "groupStatus", required = false)
			@ApiParam(value = "如果不传入，表示查询所有信息，并按照一直的排序规则进行排序", required = false)
			Integer groupStatus) {
		try {
			// When groupStatus is absent Spring binds null, and that null is passed to the service
			// unchanged. The service decides what a null status means.
			Set<RuleTemplateGroupEntity> result = this.ruleTemplateGroupEntityService.findByGroupStatus(groupStatus);
			return buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	@ApiOperation("按照分组的类型和分组状态进行查询，并按照分类+名字的方式进行排序（只包括基本信息）")
	@RequestMapping(value = "/findByTypeAndGroupStatus", method = RequestMethod.GET)
	public ResponseModel findByTypeAndGroupStatus(
			@RequestParam(name = "type", required = true)
			@ApiParam(value = "1:判定组件、2、逻辑组件、3、锁组件，4、开始组件、5、结束组件、6、异常组件", required = false)
			Integer type,
			@RequestParam(name = "groupStatus", required = false)
			@ApiParam(value = "可以不传入", required = true)
			Integer groupStatus) {
		try {
			// The request mapping requires type, so a call without it is rejected before this
			// line; groupStatus may still be null here.
			Set<RuleTemplateGroupEntity> result = this.ruleTemplateGroupEntityService.findByTypeAndGroupStatus(type, groupStatus);
			return buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
