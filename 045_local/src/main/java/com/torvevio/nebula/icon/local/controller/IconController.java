/*
 * REST endpoints under /v1/icon/icon for creating, updating and deleting icons, each passing its
 * argument straight to IconService and wrapping the outcome in a ResponseModel through helpers
 * inherited from BaseController. Every endpoint has the same shape: call the service, build a
 * result on success, or log and convert any exception so that none leaves the method. The
 * deprecated MdmIconController calls these methods directly as plain Java, so that path skips HTTP
 * binding but still gets the same catch-and-convert handling.
 */
package com.torvevio.nebula.icon.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.icon.local.service.IconService;
import com.torvevio.nebula.icon.sdk.dto.IconDto;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "图标管理：Icon：图标管理")
@RestController
@RequestMapping(value = {"/v1/icon/icon"})
public class IconController extends BaseController {

    // Field injection sets the service after construction, so the no-argument constructor leaves
    // it null until Spring wires it.
    @Autowired
    private IconService iconService;

    private static final Logger log = LoggerFactory.getLogger(IconController.class);

    public IconController() {
    }

    @ApiOperation("新增")
    @PostMapping(value = {"/createByIconDto"})
    public ResponseModel createByIconDto(@RequestBody IconDto iconDto) {
        try {
            iconService.createByIconDto(iconDto);
            return buildHttpResult();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation("更新")
    @PatchMapping(value = {"/updateByIconDto"})
    public ResponseModel updateByIconDto(@RequestBody IconDto iconDto) {
        try {
            iconService.updateByIconDto(iconDto);
            return buildHttpResult("修改成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id集合", required = true, paramType = "body")
    })
    @ApiOperation("删除")
    @DeleteMapping(value = {"/deleteByIdIn"})
    public ResponseModel deleteByIdIn(@RequestParam List<String> ids) {
        try {
            iconService.deleteByIdIn(ids);
            return buildHttpResult("删除成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
