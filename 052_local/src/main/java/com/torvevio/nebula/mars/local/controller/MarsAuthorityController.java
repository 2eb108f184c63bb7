/*
 * Exposes data-authority settings over HTTP under /v1/mars/authority and hands every operation to
 * the injected MarsAuthorityService. Each handler has the same shape. It calls the service and
 * wraps the result with builders inherited from BaseController, using the no-argument builder for
 * commands that return nothing. On any RuntimeException it logs the exception with its stack trace
 * and returns the exception-based response, so the exception never reaches the framework. The
 * controller keeps no state of its own. The two list-code reads differ only in which service
 * method picks the authorities.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityDto;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限定义<br/>
 * 该功能模块的定义，目的主要是服务于微服务内其余需要进行数据权限控制的功能<br/>
 * 这样，将权限的相关功能独立从这个模块中进行分离和处理，对其余子模块在进行控制时，非常方便
 *
 */
@Api(value = "MarsAuthorityController", tags = { "数据权限基本信息相关的http restful接口" })
@RestController
@RequestMapping(value = "/v1/mars/authority")
public class MarsAuthorityController extends BaseController {
    // Injected by Spring; every endpoint goes through this one service, so the controller holds no
    // data between requests.
    @Autowired
    private MarsAuthorityService marsAuthorityService;

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityController.class);

    /**
     * 创建新的数据权限设定主数据
     *
     * @param marsAuthority
     * @return
     */
    @ApiOperation(value = "创建新的数据权限设定主数据")
    @PostMapping(value = "")
    public ResponseModel create(@RequestBody MarsAuthorityDto marsAuthority) {
        // The request-body DTO goes to the service unchanged, and the client receives the
        // MarsAuthority the service returns rather than its own input, so any values the service
        // assigns show up in the response.
        try {
            MarsAuthority result = marsAuthorityService.create(marsAuthority);
            return buildHttpResult(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 修改新的数据权限设定主数据，但请注意，修改数据时并不是所有数据都能修改。<br/>
     * 例如业务编码code就不能修改。
     *
     * @param marsAuthority
     * @return
     */
    @ApiOperation(value = "修改新的数据权限设定主数据，但请注意，修改数据时并不是所有数据都能修改。例如业务编码code就不能修改。")
    @PatchMapping(value = "")
    public ResponseModel update(@RequestBody MarsAuthorityDto marsAuthority) {
        try {
            // The controller does no field checks of its own; the whole DTO is passed on, and the
            // service decides which fields, such as code, may actually change.
            MarsAuthority result = marsAuthorityService.update(marsAuthority);
            return buildHttpResult(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 将一个数据权限设定为“有效”（只能是当前操作者所在租户）
     *
     * @param code
     * @return
     */
    @ApiOperation(value = "将一个数据权限设定为“有效”（只能是当前操作者所在租户）")
    @PostMapping(value = "/effective")
    public ResponseModel effective(@RequestParam(value = "code") String code) {
        try {
            // Only the code is sent, and nothing comes back from the service, so the response is
            // built without a payload.
            marsAuthorityService.effective(code);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 将一个数据权限设定为“无效”（只能是当前操作者所在租户）
     *
     * @param code
     * @return
     */
    @ApiOperation(value = "将一个数据权限设定为“无效”（只能是当前操作者所在租户）")
    @PostMapping(value = "/invalid")
    public ResponseModel invalid(@RequestParam(value = "code") String code) {
        try {
            // Mirrors effective: the service resolves the code, and the payload-less builder
            // reports the outcome.
            marsAuthorityService.invalid(code);
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照业务编号进行数据权限设定的“删除”操作（可支持删除多个）
     *
     * @param codes
     * @return
     */
    @ApiOperation(value = "按照业务编号进行数据权限设定的“删除”操作（可支持删除多个）")
    @DeleteMapping(value = "/deleteByCode")
    public ResponseModel deleteByCode(@RequestParam(value = "code") String[] codes) {
        try {
            // Codes are handled one at a time in request order. If the service throws for one
            // code, the loop stops there. The codes before it have already been passed to the
            // service, and the codes after it are never processed.
            for (String code : codes) {
                marsAuthorityService.deleteByCode(code);
            }
            return buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照数据权限设定的业务编号，进行某个具体数据权限设定信息的查询（包括关联的信息）
     *
     * @param code
     * @return
     */
    @ApiOperation(value = "按照数据权限设定的业务编号，进行某个具体数据权限设定信息的查询（包括关联的信息）")
    @GetMapping(value = "/findByCode")
    public ResponseModel findByCode(@RequestParam(value = "code") String code) {
        try {
            // Uses findDetailByCode rather than a plain lookup, so the returned object includes
            // the associated information; a code that matches nothing is left to the service and
            // the builder.
            MarsAuthority marsAuthority = marsAuthorityService.findDetailByCode(code);
            return buildHttpResult(marsAuthority);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照数据权限设定的业务编号，进行某个具体数据权限设定信息的查询（包括关联的信息）
     * 
     * @param listCode
     * @return
     */
    @ApiOperation(value = "按照数据权限设定的业务编号，进行某个具体数据权限设定信息的查询（包括关联的信息）")
    @GetMapping(value = "/findByListCode")
    public ResponseModel findByListCode(
            @RequestParam(value = "listCode", required = false) @ApiParam(name = "listCode", value = "需要进行数据权限限制的列表编号") String listCode) {
        try {
            // listCode is optional on this endpoint, so a request without it passes null straight
            // to the service.
            Set<MarsAuthority> marsAuthorities = marsAuthorityService.findByListCode(listCode);
            // The name marsSelectDetails is passed to the inherited builder together with the set;
            // findByListCodeAndCurrentUser passes the same name.
            return buildHttpResultW(marsAuthorities, new String[] { "marsSelectDetails" });
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    /**
     * 按照指定的listCode列表编号，基于当前登录者和业务范围注册器，最终得到这个列表可正确匹配的数据权限信息
     * 
     * @param listCode 列表编号信息
     * @return
     */
    @ApiOperation(value = "按照指定的listCode列表编号，基于当前登录者和业务范围注册器，最终得到这个列表可正确匹配的数据权限信息")
    @GetMapping(value = "/findByListCodeAndCurrentUser")
    public ResponseModel findByListCodeAndCurrentUser(
            @RequestParam(value = "listCode", required = false) @ApiParam(name = "listCode", value = "需要进行数据权限限制的列表编号") String listCode) {
        try {
            // Differs from findByListCode only in the service method called: listCode may again be
            // null, and the response is built the same way.
            Set<MarsAuthority> marsAuthorities = marsAuthorityService.findByListCodeAndCurrentUser(listCode);
            return buildHttpResultW(marsAuthorities, new String[] { "marsSelectDetails" });
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
    
}
