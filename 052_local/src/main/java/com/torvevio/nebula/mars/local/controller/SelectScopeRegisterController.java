/*
 * REST endpoints under /v1/mars/selectScopeRegisters for data-authority selection scopes. One
 * endpoint lists the known scope registers, and the other asks the service whether a scope key
 * matches a set of values for the current login context. Both delegate to
 * SelectScopeRegisterService, wrap the result with buildHttpResult, and turn any RuntimeException
 * into a logged error response.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.sdk.service.SelectScopeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectScopeRegisterVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限范围选择注册控制器
 */
@Api(value = "SelectScopeRegisterController", tags = {"数据权限选择范围"})
@RestController
@RequestMapping(value = "/v1/mars/selectScopeRegisters")
public class SelectScopeRegisterController extends BaseController {

    // Injected by Spring and used by both handlers; the controller keeps no other state.
    @Autowired
    private SelectScopeRegisterService selectScopeRegisterService;

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectScopeRegisterController.class);

    // Lists the scope registers as provided by the service, with no paging or filtering applied
    // here.
    @ApiOperation(value = "查询目前已知的数据权限选择范围")
    @GetMapping(value = "/findRegisters")
    public ResponseModel findRegisters() {
        try {
            List<SelectScopeRegisterVo> selectScopeRegisters = selectScopeRegisterService.findRegisters();
            return buildHttpResult(selectScopeRegisters);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    // Although mapped to POST, both inputs come from request parameters rather than a body.
    // Repeated or comma-separated scopeValues bind to the array, and the service decides the
    // match.
    @ApiOperation(value = "查询当前的范围注册器，在特定登录用户的条件是，是否匹配传入的scopeValues返回。")
    @PostMapping(value = "/matched")
    public ResponseModel matched(@RequestParam("scopeKey") String scopeKey,
        @RequestParam("scopeValues") String[] scopeValues) {
        try {
            boolean matched = selectScopeRegisterService.matched(scopeKey, scopeValues);
            // The primitive boolean is boxed when passed to buildHttpResult, so the response
            // carries true or false rather than null.
            return buildHttpResult(matched);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
