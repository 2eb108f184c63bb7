/*
 * Exposes a paged button search over HTTP. The bound ButtonDto and the page request go straight to
 * ButtonService.findByConditions, and the resulting page, or any exception, is wrapped into a
 * ResponseModel by the BaseController helpers.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.local.dto.ButtonDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.service.ButtonService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 描述:按钮的控制器类
 * </p>
 * 
 */
@Api(tags = "按钮服务")
@RestController
@RequestMapping("/v1/competences/buttons")
public class ButtonController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ButtonController.class);

    /**
     * 按钮服务
     */
    @Autowired
    private ButtonService buttonService;

    /**
     * 包括很多查询条件的分页查询，这些条件包括：code、name、buttonDesc、effective
     * 
     * @param button
     *            查询条件
     */
    @ApiOperation(value = "包括很多查询条件的分页查询，这些条件包括：code、name、buttonDesc、effective")
    @RequestMapping(value = "/findByConditions", method = {
        RequestMethod.GET
    })
    public ResponseModel findByConditions(
            ButtonDto button,
            @PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable) {
        try {
            // Spring fills ButtonDto from query parameters by property name. A request without
            // size gets pages of 50, so page=2 returns the 101st to 150th matching buttons.
            Page<ButtonEntity> results = buttonService
                        .findByConditions(button, pageable);
            return this.buildHttpResultW(results);
        } catch (Exception e) {
            // Any exception, checked or not, is logged with its stack trace and turned into an
            // error ResponseModel instead of reaching Spring's error handling.
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

}
