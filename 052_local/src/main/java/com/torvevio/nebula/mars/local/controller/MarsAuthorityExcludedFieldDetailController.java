/*
 * Read-only HTTP lookups of excluded-field settings under /v1/mars/excludedFields, each delegated
 * to MarsAuthorityExcludedFieldDetailService. Every handler calls the service once and wraps the
 * returned set with the inherited buildHttpResultW, passing an empty name array. Any
 * RuntimeException is logged and turned into an exception-based response. The first two endpoints
 * return plain field-code strings, while findByListCodes returns full
 * MarsAuthorityExcludedFieldDetail objects for one listCode.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExcludedFieldDetailService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExcludedFieldDetail;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限定义 - 排除字段<br/>
 * 提供和数据权限排除字段相关的查询接口
 *
 */

@Api(value = "MarsAuthorityExcludedFieldDetailController", tags = { "数据权限-排除字段基本信息相关的http restful接口" })
@RestController
@RequestMapping(value = "/v1/mars/excludedFields")
public class MarsAuthorityExcludedFieldDetailController extends BaseController {
    // The only dependency, injected by Spring and shared by all three endpoints.
    @Autowired
    private MarsAuthorityExcludedFieldDetailService marsAuthorityExcludedFieldDetailService;

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityExcludedFieldDetailController.class);

    /**
     * 查询一批数据权限设定中的字段信息
     *
     * @param marsAuthorityCodes
     * @return
     */
    @ApiOperation(value = "查询一批数据权限设定中的字段信息")
    @GetMapping(value = "/findByMarsAuthorityCodes")
    public ResponseModel findByMarsAuthorityCodes(@RequestParam(value = "marsAuthorityCodes") Set<String> marsAuthorityCodes) {
        try {
        	// Spring builds the Set from the marsAuthorityCodes parameter, whether it arrives as
        	// repeated parameters or as one comma-separated value. Repeated codes therefore
        	// collapse into one entry before the service sees them.
        	Set<String> fileds = marsAuthorityExcludedFieldDetailService.findByMarsAuthorityCodes(marsAuthorityCodes);
            return buildHttpResultW(fileds, new String[] {});
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照当前给定的listCode，查询已设定的一个或者多个被排除选定的字段编号信息
     *
     * @param listCode 列表编号信息
     * @return
     */
    @ApiOperation(value = "按照当前给定的listCode，查询已设定的一个或者多个被排除选定的字段编号信息")
    @GetMapping(value = "/findByListCode")
    public ResponseModel findByListCode(@RequestParam(value = "listCode") String listCode) {
        try {
        	// listCode is required here, so Spring rejects a request without it before this method
        	// runs, and that rejection never reaches this try block.
        	Set<String> fileds = marsAuthorityExcludedFieldDetailService.findByListCode(listCode);
            return buildHttpResultW(fileds, new String[] {});
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
    
    /**
     * 按照当前给定的listCode，查询已设定的一个或者多个被排除选定的字段编号信息
     *
     * @param listCode 列表编号信息
     * @return
     */
    @ApiOperation(value = "按照当前给定的listCode，查询已设定的一个或者多个被排除选定的字段编号信息")
    @GetMapping(value = "/findByListCodes")
    public ResponseModel findByListCodes(@RequestParam(value = "listCode") String listCode) {
        try {
        	// Takes the same single listCode as findByListCode but returns the detail objects
        	// themselves rather than only their field codes.
        	Set<MarsAuthorityExcludedFieldDetail> fileds = marsAuthorityExcludedFieldDetailService.findByListCodes(listCode);
            return buildHttpResultW(fileds, new String[] {});
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
