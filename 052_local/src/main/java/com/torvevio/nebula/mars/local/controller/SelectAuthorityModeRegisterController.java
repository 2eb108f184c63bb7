/*
 * REST endpoints under /v1/mars/selectAuthorityModeRegisters, all read-only GET queries over
 * data-authority selection modes. Each handler passes its request parameters straight to the
 * injected SelectAuthorityModeRegisterService and wraps the return value with
 * BaseController.buildHttpResult. Any RuntimeException from the service is logged with its stack
 * trace and turned into an error response by buildHttpResultForException, so callers receive a
 * ResponseModel rather than a raw exception. The handlers share no state apart from the service
 * and the logger.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 这一组全部为查询接口
 */
@Api(value = "SelectAuthorityModeRegisterController", tags = {"某个具体的数据权限维度项目"})
@RestController
@RequestMapping(value = "/v1/mars/selectAuthorityModeRegisters")
public class SelectAuthorityModeRegisterController extends BaseController {
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectAuthorityModeRegister.class);

    // Spring field injection; every handler reads through this one service instance and does no
    // lookups of its own.
    @Autowired
    private SelectAuthorityModeRegisterService selectAuthorityModeRegisterService;

    // Returns every selection mode registered under the given group code as a list, passed to
    // buildHttpResult without any filtering here.
    @ApiOperation(value = "按照某个具体的选择维度分组的groupCode，查询属于这个维度分组下的所有可用维度选择项")
    @GetMapping(value = "/findByGroupCode")
    public ResponseModel findByGroupCode(@RequestParam("groupCode") String groupCode) {
        try {
            List<SelectAuthorityModeRegisterVo> resutls = selectAuthorityModeRegisterService.findByGroupCode(groupCode);
            return buildHttpResult(resutls);
        } catch (RuntimeException e) {
            // The error is logged before it is converted, so the stack trace is kept even though
            // the client only sees the response built from the exception.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    // Looks up a single selection mode by its key; whatever the service returns, including null,
    // is handed to buildHttpResult unchanged.
    @ApiOperation(value = "按照某个具体的选择维度key信息，进行查询")
    @GetMapping(value = "/findByModeKey")
    public ResponseModel findByModeKey(@RequestParam("modeKey") String modeKey) {
        try {
            SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo = selectAuthorityModeRegisterService
                .findByModeKey(modeKey);
            return buildHttpResult(selectAuthorityModeRegisterVo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    // Spring binds repeated or comma-separated marsAuthorityCodes values into the Set, so
    // duplicate codes collapse into one entry. The service returns a map from a String key to the
    // set of selection modes, and it is returned unmodified.
    @ApiOperation(value = "根据一组数据权限设定信息，找到这组设定信息中，各个数据权限设定项的值")
    @GetMapping(value = "/findByAuthorityCodes")
    public ResponseModel findByAuthorityCodes(@RequestParam("marsAuthorityCodes") Set<String> marsAuthorityCodes) {
        try {
            Map<String, Set<SelectAuthorityModeRegisterVo>> results = selectAuthorityModeRegisterService
                .findByAuthorityCodes(marsAuthorityCodes);
            return buildHttpResult(results);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
