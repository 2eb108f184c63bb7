/*
 * Serves the HTTP endpoints under /v1/venus/photoWallDocuments that put image attachments on a
 * photo wall, replace a bill's wall images, take a bill's images off the wall and page through
 * wall documents. Each handler passes its bound request values straight to
 * PhotoWallDocumentService and builds the response with the BaseController helpers. Success yields
 * an empty result or the query page. Any RuntimeException from the service becomes an error
 * response rather than escaping to Spring, so callers always receive a ResponseModel for unchecked
 * failures.
 */
package com.torvevio.nebula.venus.service.local.controller;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.sdk.service.PhotoWallDocumentService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentDto;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * Description: 特性照片墙的业务数据文档管理
 * </p>
 * 
 */
@RestController
@RequestMapping(value = "/v1/venus/photoWallDocuments")
public class PhotoWallDocumentController extends BaseController {

	/**
	 * The injected service does all of the work; the controller keeps no state between requests.
	 */
	@Autowired
	private PhotoWallDocumentService photoWallDocumentService;

	/**
	 * fileCodes binds from repeated fileCode query parameters, so ?fileCode=a&fileCode=b yields a
	 * two-element array. code selects the wall type, and the JSON body carries billCode together
	 * with the other document fields.
	 */
	@ApiOperation(value = "上墙：将fileCodes对应图片附件，挂上照片墙。在form对象中存在业务单据号billCode；通过该方法上墙的照片内容将是当前业务单据号已关联上墙图片附件的累加")
	@RequestMapping(path = "up", method = RequestMethod.POST)
	public ResponseModel up(@RequestParam("fileCode") String[] fileCodes, @RequestParam("code") String code,
			@RequestBody JSONObject form) {
		// Only unchecked exceptions are mapped to an error body; anything else propagates to
		// Spring's own error handling.
		try {
			photoWallDocumentService.up(fileCodes, code, form);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}

	/**
	 * Takes the same inputs as up; only the service call differs.
	 */
	@ApiOperation(value = "上墙：将fileCodes对应图片附件，挂上照片墙。在form对象中存在业务单据号billCode；通过该方法上墙的照片内容将不包括该单据号之前关联的图片附件内容；")
	@RequestMapping(path = "reUp", method = RequestMethod.POST)
	public ResponseModel reUp(@RequestParam("fileCode") String[] fileCodes, @RequestParam("code") String code,
			@RequestBody JSONObject form) {
		try {
			photoWallDocumentService.reUp(fileCodes, code, form);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}

	/**
	 * Both parameters are required, so a request missing either one is rejected by Spring before
	 * this method runs.
	 */
	@ApiOperation(value = "将指定的第三方单据所关联的图片附件从照片墙上移除")
	@RequestMapping(path = "dismiss", method = RequestMethod.POST)
	public ResponseModel dismiss(@RequestParam("code") String code, @RequestParam("billCode") String billCode) {
		try {
			photoWallDocumentService.dismiss(code, billCode);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}

	/**
	 * Without size parameters Spring supplies a page size of 50. The condition DTO is bound from
	 * the query string, field by field.
	 */
	@ApiOperation(value = "按照查询条件进行查询")
	@RequestMapping(path = "findByConditions", method = RequestMethod.GET)
	public ResponseModel findByConditions(@PageableDefault(50) Pageable pageable, PhotoWallDocumentDto condition) {
		try {
			// The element type is left open because the page is passed to buildHttpResult
			// unchanged.
			Page<?> results = this.photoWallDocumentService.findByConditions(pageable, condition);
			return this.buildHttpResult(results);
		} catch (RuntimeException e) {
			return this.buildHttpResultForException(e);
		}
	}
}
