/*
 * Deprecated compatibility endpoints under /mdmicon take the older MdmIconReqVo shape, convert it
 * to the current DTOs with NebulaToolkitService, and delegate to IconController or
 * IconVoController. No persistence logic lives here; results and error handling come from the
 * delegated controllers, which are injected and called as ordinary beans. Writes that
 * IconController maps to PATCH or DELETE are exposed here as POST.
 */
package com.torvevio.nebula.icon.local.deprecated.controller;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.icon.local.controller.IconController;
import com.torvevio.nebula.icon.local.controller.IconVoController;
import com.torvevio.nebula.icon.sdk.deprecated.dto.MdmIconReqVo;
import com.torvevio.nebula.icon.sdk.dto.IconDto;
import com.torvevio.nebula.icon.sdk.dto.IconPaginationDto;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Deprecated
@RestController
@RequestMapping("/mdmicon")
@Api(tags = "图标管理")
public class MdmIconController {

    @Autowired
    private IconVoController iconVoController;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    @Autowired
    private IconController iconController;

    @ApiOperation(value = "分页查询")
    @PostMapping("/list")
    public ResponseModel list(@PageableDefault Pageable pageable, @RequestBody MdmIconReqVo mdmIconReqVo) {
        // page and size come from the query (zero-based pages); without them, the first page of ten
        IconPaginationDto iconPaginationDto = nebulaToolkitService.copyObjectByBlankList(mdmIconReqVo, IconPaginationDto.class, HashSet.class, LinkedList.class, new String[0]);
        // The conversion above runs outside any try block, so a failure while copying propagates
        // instead of becoming a ResponseModel.
        return iconVoController.findByConditions(pageable, iconPaginationDto);
    }

    @ApiOperation(value = "新增")
    @PostMapping("/save")
    public ResponseModel save(@RequestBody MdmIconReqVo mdmIconReqVo) {
        // Same request type as list, but copied into IconDto for creation; the response is
        // whatever createByIconDto builds, including its converted errors.
        IconDto iconDto = nebulaToolkitService.copyObjectByBlankList(mdmIconReqVo, IconDto.class, HashSet.class, LinkedList.class, new String[0]);
        return iconController.createByIconDto(iconDto);
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "id", required = false, paramType = "query"),
            @ApiImplicitParam(name = "iconCode", value = "图标编码", required = false, paramType = "query")
    })
    @ApiOperation(value = "查询")
    @GetMapping("/query")
    public ResponseModel query(@RequestParam(value = "id", required = false) String id, @RequestParam(value = "iconCode", required = false) String iconCode) {
        // Both parameters are optional and passed unchanged, null when absent; findByIdOrIconCode
        // decides how they combine.
        return iconVoController.findByIdOrIconCode(id, iconCode);
    }

    @ApiOperation(value = "更新")
    @PostMapping("/update")
    public ResponseModel update(@RequestBody MdmIconReqVo mdmIconReqVo) {
        // Uses POST where IconController uses PATCH; the copied DTO goes to updateByIconDto, so a
        // success returns that method's success message.
        IconDto iconDto = nebulaToolkitService.copyObjectByBlankList(mdmIconReqVo, IconDto.class, HashSet.class, LinkedList.class, new String[0]);
        return iconController.updateByIconDto(iconDto);
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id集合", required = true, paramType = "body")
    })
    @ApiOperation(value = "删除")
    @PostMapping("/delete")
    public ResponseModel delete(@RequestBody List<String> ids) {
        return iconController.deleteByIdIn(ids);
    }

}
