/*
 * Serves three read-only GET endpoints for icons under /v1/icon/icon. Each passes its bound
 * request parameters straight to IconVoService and wraps the returned value with the inherited
 * buildHttpResult. Any RuntimeException from the service is logged with its stack trace and turned
 * into a ResponseModel by buildHttpResultForException instead of propagating. Binding failures,
 * such as a missing required parameter, happen before the try blocks and are not caught here.
 */
package com.torvevio.nebula.icon.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.icon.sdk.dto.IconPaginationDto;
import com.torvevio.nebula.icon.sdk.service.IconVoService;
import com.torvevio.nebula.icon.sdk.vo.IconVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "图标管理：IconVo：图标查询")
@RestController
@RequestMapping(value = {"/v1/icon/icon"})
public class IconVoController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(IconVoController.class);

    // Injected by field; each endpoint calls exactly one method on it, and the controller holds no
    // other state.
    @Autowired
    private IconVoService iconVoService;

    // Both parameters are optional; with IconVoServiceImpl, two blank values give null, which goes
    // to buildHttpResult like any other result.
    @ApiOperation("根据id或者图标编码查询")
    @GetMapping(value = {"/findByIdOrIconCode"})
    public ResponseModel findByIdOrIconCode(@RequestParam(value = "id", required = false) String id,
                                            @RequestParam(value = "iconCode", required = false) String iconCode) {
        try {
            IconVo iconVo = iconVoService.findByIdOrIconCode(id, iconCode);
            return buildHttpResult(iconVo);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    // Spring splits a comma-separated value, so iconCodeList=a,b binds as [a, b]; repeating the
    // parameter works as well.
    @ApiOperation("根据图标编码集合查询")
    @GetMapping(value = {"/findByIconCodeIn"})
    public ResponseModel findByIconCodeIn(@RequestParam(value = "iconCodeList") List<String> iconCodeList) {
        try {
            List<IconVo> iconVos = iconVoService.findByIconCodeIn(iconCodeList);
            return buildHttpResult(iconVos);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    // Without a size parameter a page holds 50 rows; IconPaginationDto is filled from query
    // parameters of matching names, such as iconCode=arr.
    @ApiOperation("分页查询")
    @GetMapping(value = {"/findByConditions"})
    public ResponseModel findByConditions(@ApiParam("分页参数") @PageableDefault(size = 50) Pageable pageable, IconPaginationDto iconPaginationDto) {
        try {
            Page<IconVo> page = iconVoService.findByCondition(pageable, iconPaginationDto);
            return buildHttpResult(page);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
