/*
 * Manages the links between competences and roles or buttons under /v1/rbac/competences, and
 * offers a paged, filtered query over competence entities. Each binding handler takes one role or
 * button id plus an array of competence ids, hands both to CompetenceService and returns a result
 * with no data on success. The query handler returns the service's Page. In every handler a caught
 * Exception is logged with its stack trace and converted into an error ResponseModel by
 * buildHttpResultForException.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.local.dto.CompetenceConditionDto;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;
import com.torvevio.nebula.rbac.local.service.CompetenceService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/rbac/competences")
public class CompetenceController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceController.class);

    /**
     * Field-injected by Spring; every handler delegates to it.
     */
    @Autowired
    private CompetenceService competenceService;
    
    @ApiOperation(value = "建立指定角色和指定功能的绑定关系")
    @PatchMapping("/bindRole")
    public ResponseModel bindCompetence(@RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的功能编号信息(可一个是一个或者多个)") String[] competenceIds) {
      // competenceIds accepts a comma list or repeated parameters, so competenceIds=a,b and
      // competenceIds=a&competenceIds=b both give [a, b].
      try {
        this.competenceService.bindRole(roleId, competenceIds);
        return buildHttpResult();
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        return this.buildHttpResultForException(e);
      }
    }
    

    @ApiOperation(value = "对指定角色和指定功能（多个）进行重绑定")
    @PatchMapping("/reBindRole")
    public ResponseModel reBindRole(@RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的功能编号信息(可一个是一个或者多个)") String[] competenceIds) {
      try {
        // The path is /reBindRole with a capital B, unlike ButtonController's /rebindRole, so
        // clients must use this exact spelling.
        this.competenceService.reBindRole(roleId, competenceIds);
        return buildHttpResult();
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        return this.buildHttpResultForException(e);
      }
    }


    @ApiOperation(value = "取消指定角色和指定功能的绑定关系")
    @PatchMapping("/unbindRole")
    public ResponseModel unbindRole(@RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的功能编号信息(可一个是一个或者多个)") String[] competenceIds) {
      try {
        // Same parameter binding as bindCompetence; the ids go to the service unchanged.
        this.competenceService.unbindRole(roleId, competenceIds);
        return buildHttpResult();
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        return this.buildHttpResultForException(e);
      }
    }

    @ApiOperation(value = "建立指定按钮和指定接口的绑定关系")
    @PatchMapping("/bindButton")
    public ResponseModel bindButton(@RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮编号信息") String buttonId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的接口编号信息(可一个是一个或者多个)") String[] competenceIds) {
      try {
        // Here the single id is a button rather than a role, and the array lists the competences
        // to link to it.
        this.competenceService.bindButtons(buttonId, competenceIds);
        return buildHttpResult();
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        return this.buildHttpResultForException(e);
      }
    }


    @ApiOperation(value = "取消指定按钮和指定接口的绑定关系")
    @PatchMapping("/unbindButtons")
    public ResponseModel unbindButtons(@RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮编号信息") String buttonId,
        @RequestParam(name = "competenceIds") @ApiParam(name = "competenceIds", value = "指定的接口编号信息(可一个是一个或者多个)") String[] competenceIds) {
      try {
        // Mirrors bindButton with the same parameters, calling unbindButtons on the service.
        this.competenceService.unbindButtons(buttonId, competenceIds);
        return buildHttpResult();
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        return this.buildHttpResultForException(e);
      }
    }
    

    @ApiOperation("包括很多查询条件的分页查询，这些条件包括但不限于：comment、methods、tstatus、resource")
    @RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
    public ResponseModel findByConditions(CompetenceConditionDto competence,
        @PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50")Pageable pageable) {
        // The filter object has no @RequestBody, so Spring binds its fields from query parameters
        // by name. With @PageableDefault(50), page counts from 0 and size is 50 when absent, so
        // ?page=2 asks for rows 100 to 149 of the filtered result.
        try {
            Page<CompetenceEntity> results = this.competenceService.findByConditions(competence, pageable);
            // The whole Page, including its paging metadata, is wrapped with buildHttpResultW, the
            // same helper ButtonController uses for single entities.
            return buildHttpResultW(results);
        } catch (Exception e) {
          LOGGER.error(e.getMessage(), e);
          return this.buildHttpResultForException(e);
        }
    }

}
