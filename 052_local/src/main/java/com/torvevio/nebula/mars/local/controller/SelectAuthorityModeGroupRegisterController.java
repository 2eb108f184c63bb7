/*
 * Looks up data-selection grouping registrations over HTTP under
 * /v1/mars/selectAuthorityModeGroupRegisters, by view field names, by one group code or by
 * several. Each handler asks SelectAuthorityModeGroupRegisterService. When the answer is null or
 * empty, it returns the payload-less buildHttpResult() instead of wrapping an empty value. Runtime
 * failures are logged and converted with the inherited exception builder.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeGroupRegister;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限-数据的选择分组维度-基本信息
 * 
 */
@Api(value = "SelectAuthorityModeGroupRegisterController", tags = { "数据权限选定维度分组" })
@RestController
@RequestMapping(value = "/v1/mars/selectAuthorityModeGroupRegisters")
public class SelectAuthorityModeGroupRegisterController extends BaseController {

    // The injected service behind all three lookups.
    @Autowired
    private SelectAuthorityModeGroupRegisterService selectAuthorityModeGroupRegisterService;

    // The logger is named after SelectAuthorityModeGroupRegister, so this controller's entries
    // appear under that name in log output and configuration.
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectAuthorityModeGroupRegister.class);

    /**
     * 给定一组显示字段信息，该服务方法会自动匹配和其相关的选择范围分组信息
     * 
     * @param viewFiledNames 视图字段的编号
     * @return
     */
    @ApiOperation(value = "给定一组显示字段信息，该服务方法会自动匹配和其相关的选择范围分组信息")
    @GetMapping(value = "/findByViewFieldNames")
    public ResponseModel findByViewFieldNames(@RequestParam(value = "viewFiledNames") String[] viewFiledNames) {
        try {
            // The second argument is fixed to false for every request to this endpoint, so callers
            // cannot choose that option over HTTP.
            List<SelectAuthorityModeGroupRegisterVo> selectAuthorityModeGroupRegisterVos = this.selectAuthorityModeGroupRegisterService
                    .findByViewFieldNames(viewFiledNames, false);
            // CollectionUtils.isEmpty is true for both null and an empty list, so either outcome
            // produces the same payload-less response.
            if (CollectionUtils.isEmpty(selectAuthorityModeGroupRegisterVos)) {
                return buildHttpResult();
            }
            return buildHttpResult(selectAuthorityModeGroupRegisterVos);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照某个具体的数据选择分组维度的key信息，进行查询
     * 
     * @param groupCode 数据选择分组维度的编号
     * @return
     */
    @ApiOperation(value = "按照某个具体的数据选择分组维度key信息，进行查询")
    @GetMapping(value = "/findByGroupCode")
    public ResponseModel findByGroupCode(@RequestParam(value = "groupCode") String groupCode) {
        try {
            SelectAuthorityModeGroupRegisterVo selectAuthorityModeGroupRegisterVo = this.selectAuthorityModeGroupRegisterService
                    .findByGroupCode(groupCode);
            // An unknown group code is not raised as an error here; a null result gets the same
            // payload-less response the other handlers use when nothing is found.
            if (selectAuthorityModeGroupRegisterVo == null) {
                return buildHttpResult();
            }
            return buildHttpResult(selectAuthorityModeGroupRegisterVo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照多个数据选择分组维度code信息，在去重后进行查询
     * 
     * @param groupCodes 数据选择分组维度的编号
     * @return
     */
    @ApiOperation(value = "按照多个数据选择分组维度code信息，在去重后进行查询")
    @GetMapping(value = "/findByGroupCodes")
    public ResponseModel findByGroupCodes(@RequestParam(value = "groupCode") String[] groupCodes) {
        try {
            // The request parameter is named groupCode but binds to this array. The array is
            // passed on as received, and this method does not remove repeated codes itself.
            List<SelectAuthorityModeGroupRegisterVo> selectAuthorityModeGroupRegisters = this.selectAuthorityModeGroupRegisterService
                    .findByGroupCodes(groupCodes);
            if (CollectionUtils.isEmpty(selectAuthorityModeGroupRegisters)) {
                return buildHttpResult();
            }
            return buildHttpResult(selectAuthorityModeGroupRegisters);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
