/*
 * Exposes rule template nodes over REST under /v1/mars/ruleTemplateNodes: creating and updating
 * them, binding them to template groups, looking them up in several ways, paging through them, and
 * enabling or disabling them. Every handler follows the same path. It passes its request values
 * straight to the injected RuleTemplateNodeService, hands the result to a BaseController builder,
 * and turns any RuntimeException into a response body after logging it. The injected service is
 * the only state the handlers share, and no handler depends on another having been called first.
 * The string arguments given to buildHttpResultW name association paths of the entity, so each
 * endpoint picks its own set of associations.
 */
package com.torvevio.platform.mars.local.controller;

import com.torvevio.platform.common.controller.BaseController;
import com.torvevio.platform.common.controller.model.ResponseModel;
import com.torvevio.platform.mars.entity.RuleTemplateNodeEntity;
import com.torvevio.platform.mars.service.RuleTemplateNodeService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 相关的服务实现<br/>
 * 该控制器对应的实体为：RuleTemplateNodeEntity
 * 
 */
@RestController
@RequestMapping(value = "/v1/mars/ruleTemplateNodes")
public class RuleTemplateNodeController extends BaseController {

	/**
	 * 日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RuleTemplateNodeController.class);

	/**
	 * The single collaborator of every handler. Business rules, persistence and validation all sit
	 * behind it, since none of the handlers inspect their input.
	 */
	@Autowired
	private RuleTemplateNodeService ruleTemplateNodeEntityService;

	@ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建ruleTemplateNodeEntity中的基本信息以外，"
			+ "还可以对ruleTemplateNodeEntity中属于OneToMany关联的明细信息一同进行创建" + "注意：基于（RuleTemplateNodeEntity）模型的创建操作传入的ruleTemplateNodeEntityJSON对象，"
			+ "其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
	@PostMapping(value = "")
	public ResponseModel create(
			@ApiParam(name = "ruleTemplateNodeEntity", value = "相关的创建过程，http接口。请注意该创建过程除了可以创建ruleTemplateNodeEntity中的基本信息以外，"
					+ "还可以对ruleTemplateNodeEntity中属于OneToMany关联的明细信息一同进行创建" + "注意：基于（RuleTemplateNodeEntity）模型的创建操作传入的ruleTemplateNodeEntityJSON对象，"
					+ "其主键信息不能有值，服务端将会自动为其赋予相关值。" + "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）") @RequestBody RuleTemplateNodeEntity ruleTemplateNodeEntity) {
		// The body is passed on as received, and buildHttpResultW gets no association names here,
		// unlike the detail lookups further down.
		try {
			RuleTemplateNodeEntity current = ruleTemplateNodeEntityService.create(ruleTemplateNodeEntity);
			return super.buildHttpResultW(current);
		} catch (RuntimeException e) {
			// The full stack trace is logged before the exception is converted. Only
			// RuntimeException is caught, so an Error still propagates to Spring.
			LOGGER.error(e.getMessage(), e);
			// A failure becomes a ResponseModel built by the base class rather than an exception
			// reaching Spring's handlers. Every handler in this class repeats this pattern.
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "节点模板基本信息，包括其下的入参、出参信息的更新操作。更新操作不能变化code、类型、逻辑类型等信息，"
			+ "而且出参和入参信息会进行全量更新")
	@PatchMapping(value = "")
	public ResponseModel update(@ApiParam(name = "ruleTemplateNodeEntity", value = "节点模板基本信息，包括其下的入参、出参信息的更新操作。更新操作不能变化code、类型、逻辑类型等信息，"
			+ "而且出参和入参信息会进行全量更新") @RequestBody RuleTemplateNodeEntity ruleTemplateNodeEntity) {
		try {
			// The whole body goes to the service without any check here. Whatever limits apply to
			// changing code or type are applied only after this call.
			RuleTemplateNodeEntity current = ruleTemplateNodeEntityService.update(ruleTemplateNodeEntity);
			return super.buildHttpResultW(current);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "基于指定的模板分组ID，绑定模板节点信息（支持多个，增量绑定）")
	@PostMapping(value = "/bindTemplateGroup")
	public ResponseModel bindTemplateGroup(@RequestParam("templateGroupId") @ApiParam("基于指定的模板分组ID") String templateGroupId,
			@RequestParam("templateNodeIds") @ApiParam("绑定模板节点信息（支持多个，增量绑定）") String[] templateNodeIds) {
		// Spring binds templateNodeIds from either repeated parameters or one comma-separated
		// value. For example, templateNodeIds=a,b gives the array {"a","b"}.
		try {
			ruleTemplateNodeEntityService.bindTemplateGroup(templateGroupId, templateNodeIds);
			// Success carries no payload, only the base class's plain result.
			return super.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "基于指定的模板分组ID，重绑定模板节点信息（全量重绑定），其它绑定关系将被作废")
	@PostMapping(value = "/rebindTemplateGroup")
	public ResponseModel rebindTemplateGroup(@RequestParam("templateGroupId") @ApiParam("基于指定的模板分组ID") String templateGroupId,
			@RequestParam("templateNodeIds") @ApiParam("绑定模板节点信息（全量重绑定），其它绑定关系将被作废") String[] templateNodeIds) {
		try {
			// Takes the same parameter shapes as bindTemplateGroup. How it differs from an
			// incremental bind is decided entirely inside the service call.
			ruleTemplateNodeEntityService.rebindTemplateGroup(templateGroupId, templateNodeIds);
			return super.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "基于指定的模板分组，解除绑定模板节点信息")
	@PostMapping(value = "/unbindTemplateGroups")
	public ResponseModel unbindTemplateGroups(@RequestParam("templateGroupId") @ApiParam("基于指定的模板分组ID") String templateGroupId,
			@RequestParam("templateNodeIds") @ApiParam("解除绑定模板节点id编号信息") String[] templateNodeIds) {
		try {
			// The group id and node ids go through unchanged, so an empty or unknown id is left to
			// the service to handle.
			ruleTemplateNodeEntityService.unbindTemplateGroups(templateGroupId, templateNodeIds);
			return super.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照RuleTemplateNodeEntity实体中的（id）主键进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
	@RequestMapping(value = "/findDetailsById", method = RequestMethod.GET)
	public ResponseModel findDetailsById(@RequestParam("id") @ApiParam("主键") String id) {
		try {
			// The service's detail lookup runs first. The association list below then controls
			// which of the loaded relations are passed to the response builder.
			RuleTemplateNodeEntity result = ruleTemplateNodeEntityService.findDetailsById(id);
			// Only the listed association paths go into the response, and sourceScript.script
			// reaches one level further into the script source. This list matches the one in
			// findDetailsByCode, so both lookups return the same detail for the same node.
			return super.buildHttpResultW(result, "templateGroup", "inputs", "outputs", "sourceDataView",
					"sourceServicable", "sourceAggregateDataView", "sourceScript", "sourceScript.script");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照RuleTemplateNodeEntity实体中的（code）节点模板业务编号进行查询")
	@RequestMapping(value = "/findByCode", method = RequestMethod.GET)
	public ResponseModel findByCode(@RequestParam("code") @ApiParam("节点模板业务编号") String code) {
		try {
			// A plain lookup by code. No association names are passed, unlike findDetailsByCode,
			// which calls a different service method for the same code.
			RuleTemplateNodeEntity result = ruleTemplateNodeEntityService.findByCode(code);
			return super.buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照节点定义编号进行详细信息查询（包括了该节点模板关联的出参、入参，处理器信息）")
	@RequestMapping(value = "/findDetailsByCode", method = RequestMethod.GET)
	public ResponseModel findDetailsByCode(@RequestParam("code") @ApiParam("指定的模板节点业务编号") String code) {
		try {
			// Uses the service's detail variant, which is separate from findByCode.
			RuleTemplateNodeEntity result = ruleTemplateNodeEntityService.findDetailsByCode(code);
			// Same association paths as findDetailsById. Any association added
			// to the entity appears here only if it is named in this list.
			return super.buildHttpResultW(result, "templateGroup", "inputs", "outputs", "sourceDataView",
					"sourceServicable", "sourceAggregateDataView", "sourceScript", "sourceScript.script");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照模板节点分组，查询属于这个模板分组下符合模板定义的模板节点的信息（只包括基本信息）,"
			+ "返回信息将按照节点模板业务编号进行排序")
	@RequestMapping(value = "/findByTemplateGroupAndStatus", method = RequestMethod.GET)
	public ResponseModel findByTemplateGroupAndStatus(
			@RequestParam("templateGroup") @ApiParam(value = "关联的 节点定义所属的分组") String templateGroup,
			@RequestParam(name = "nodeStatus", required = false) @ApiParam(value = "节点模板的状态条件(可以不传入)，如果不传就不再参考该条件", required = false) Integer nodeStatus) {
		try {
			// When nodeStatus is omitted, Spring passes null, and that null goes straight to the
			// service as the signal to ignore status.
			Set<RuleTemplateNodeEntity> result = ruleTemplateNodeEntityService.findByTemplateGroupAndStatus(
					templateGroup, nodeStatus);
			return super.buildHttpResultW(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照模板节点分组，节点状态，节点模板类型查询符合要求的模板节点的信息（只包括基本信息）,"
			+ "返回信息将按照创建时间进行倒叙排列。注意，其中的三个参数都不是必须填写的")
	@RequestMapping(value = "/findByTemplateGroupAndStatusAndType", method = RequestMethod.GET)
	public ResponseModel findByTemplateGroupAndStatusAndType(
			@RequestParam(name = "templateGroup", required = false) @ApiParam(value = "指定的模板分组id", required = false) String templateGroup,
			@RequestParam(name = "nodeStatus", required = false) @ApiParam(value = "节点模板的状态条件(可以不传入)，如果不传就不再参考该条件", required = false) Integer nodeStatus,
			@RequestParam(name = "type", required = false) @ApiParam(value = " 1:判定组件、2、逻辑组件、3、锁组件，4、开始组件、5、结束组件", required = false) Integer type) {
		try {
			// All three filters are optional, so any combination of nulls can arrive here,
			// including all three.
			List<RuleTemplateNodeEntity> results = ruleTemplateNodeEntityService.findByTemplateGroupAndStatusAndType(
					templateGroup, nodeStatus, type);
			// Only the templateGroup association is named, so the list carries less than
			// findByStatus, which also names inputs and outputs.
			return super.buildHttpResultW(results, "templateGroup");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照模板节点的状态，进行查询（包括节点模板的所属分组信息）")
	@RequestMapping(value = "/findByStatus", method = RequestMethod.GET)
	public ResponseModel findByStatus(
			@RequestParam(name = "nodeStatus") @ApiParam(value = "1：正常；0：不正常/禁用", required = false) Integer nodeStatus) {
		// The @RequestParam here has no required=false, so Spring rejects a request without
		// nodeStatus before this method runs. That rejection never reaches this catch block.
		try {
			Set<RuleTemplateNodeEntity> results = ruleTemplateNodeEntityService.findByStatus(nodeStatus);
			// Names inputs and outputs as well as templateGroup, which is more than the other list
			// queries ask for.
			return super.buildHttpResultW(results, "templateGroup", "inputs", "outputs");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "对当前所有的节点模板进行分页显示排序")
	@RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
	public ResponseModel findByConditions(
			@PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable) {
		// @PageableDefault(50) sets the page size when the request gives none. Pages count from 0,
		// so page=2&size=10 asks for items 20 to 29.
		try {
			Page<RuleTemplateNodeEntity> result = ruleTemplateNodeEntityService.findByConditions(pageable);
			// Names the source associations but leaves out inputs, outputs and the deeper
			// sourceScript.script path that the detail lookups include.
			return super.buildHttpResultW(result, "templateGroup", "sourceServicable", "sourceAggregateDataView",
					"sourceScript", "sourceDataView");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "模板节点状态启用")
	@PatchMapping(value = "/enable/{id}")
	public ResponseModel enable(@ApiParam(value = "节点模板主键", required = true) @PathVariable String id) {
		try {
			// The id comes from the URL path. Changing the status and returning the updated entity
			// both happen inside the service.
			RuleTemplateNodeEntity ruleTemplateNodeEntity = ruleTemplateNodeEntityService.enable(id);
			return super.buildHttpResultW(ruleTemplateNodeEntity);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "模板节点状态禁用")
	@PatchMapping(value = "/disable/{id}")
	public ResponseModel disable(@ApiParam(value = "节点模板主键", required = true) @PathVariable String id) {
		try {
			// Mirrors enable, with the same id handling and response shape.
			RuleTemplateNodeEntity ruleTemplateNodeEntity = ruleTemplateNodeEntityService.disable(id);
			return super.buildHttpResultW(ruleTemplateNodeEntity);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}	

	@ApiOperation(value = "通过模板类型查询模板数据")
	@GetMapping(value = "/findByTypesAndStatus")
	public ResponseModel findByTypesAndStatus(
			@PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable,
			@ApiParam("模板节点名称") @RequestParam(name = "name", required = false) String name,
			@ApiParam("分组编码") @RequestParam(name = "groupCode", required = false) String groupCode,
			@ApiParam(value = "模板类型(多个)", required = true) @RequestParam("types") Set<Integer> types,
			@ApiParam(value = "1：正常；0：不正常/禁用", required = false) @RequestParam(name = "nodeStatus", required = false) Integer nodeStatus) {
		// types is required and bound into a Set, so duplicate values collapse: types=1,1,2
		// becomes {1,2}. The service takes its arguments in a different order from the HTTP
		// parameters (pageable, types, nodeStatus, name, groupCode), so editing either side must
		// keep them lined up.
		try {
			Page<RuleTemplateNodeEntity> results = ruleTemplateNodeEntityService.findByTypesAndStatus(pageable, types, nodeStatus, name, groupCode);
			// Only templateGroup is named for each entity on the returned page.
			return super.buildHttpResultW(results, "templateGroup");
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}
}
