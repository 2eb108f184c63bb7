/*
 * Serves the HTTP endpoints under /v1/venus/photoWallRegisters that record a wall type's document
 * structure and read the stored structures back. Every handler delegates to
 * PhotoWallRegisterService, wraps the result with the BaseController helpers and turns any
 * RuntimeException into an error response. No state is shared between the endpoints beyond the
 * injected service.
 */
package com.torvevio.nebula.venus.service.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.sdk.service.PhotoWallRegisterService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * Description: 照片墙的业务数据文档结构管理
 * </p>
 * 
 */
@RestController
@RequestMapping(value = "/v1/venus/photoWallRegisters")
public class PhotoWallRegisterController extends BaseController {

	/**
	 * The injected service holds all the logic; the controller only translates HTTP into service
	 * calls.
	 */
	@Autowired
	private PhotoWallRegisterService photoWallRegisterService;

	/**
	 * The JSON body is mapped onto PhotoWallDocumentStructureVo, and the whole object goes to the
	 * service, which decides how to check and maintain the structure.
	 */
	@ApiOperation(value = "按照要求（最可能是venus客户端所在应用程序启动时的要求），检查并维护照片墙的文档结构(索引)")
	@RequestMapping(method = RequestMethod.POST)
	public ResponseModel saveIndex(HttpServletResponse response,
			@RequestBody PhotoWallDocumentStructureVo photoWallDocumentStructure) {
		// A successful save returns an empty success result; the saved structure is not echoed
		// back.
		try {
			photoWallRegisterService.saveIndex(photoWallDocumentStructure);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "查询当前已有的照片墙类型（按code进行排序，且只有基本信息）")
	@GetMapping("findAll")
	public ResponseModel findAll() {
		try {
			// The list is returned exactly as the service produced it, so its ordering comes from
			// the service.
			List<PhotoWallDocumentStructureVo> structures = this.photoWallRegisterService.findAll();
			return this.buildHttpResult(structures);
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "按照照片墙类型编号code，查询照片墙类型的文档结构")
	@GetMapping("findDetailsByCode")
	public ResponseModel findDetailsByCode(@RequestParam("code") String code) {
		try {
			PhotoWallDocumentStructureVo photoWallDocumentStructure = this.photoWallRegisterService
					.findDetailsByCode(code);
			return this.buildHttpResult(photoWallDocumentStructure);
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}
}
