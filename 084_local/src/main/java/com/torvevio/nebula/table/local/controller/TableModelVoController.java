/*
 * Exposes read-only HTTP endpoints under /v1/table/model. Each endpoint reads a
 * TableModelConditionDto from the request body, hands it to TableModelVoService, and wraps the
 * result with BaseController's buildHttpResultW. Both handlers log any RuntimeException from the
 * service with its stack trace and return buildHttpResultForException's response instead of
 * letting the exception propagate.
 */
package com.torvevio.nebula.table.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.table.sdk.dto.TableModelConditionDto;
import com.torvevio.nebula.table.sdk.service.TableModelVoService;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "TableModelVoController", tags = { "页面引擎模型基础信息的http restful接口" })
@RestController
@RequestMapping(value = "/v1/table/model")
public class TableModelVoController extends BaseController {

    // Both handlers depend on this injected service, so the bean must exist for the controller to
    // start.
    @Autowired
    private TableModelVoService tableModelVoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TableModelVoController.class);

    @ApiOperation(value = "通过条件搜索")
    @GetMapping(value = "findByCondition")
    public ResponseModel findByCondition(@RequestBody TableModelConditionDto dto) {
        try {
            List<TableModelVo> byContion = tableModelVoService.findByCondition(dto);
            // A null list from the service, returned when there is no event client or no reply, is
            // passed to the builder unchanged along with the "fieldList" argument.
            return buildHttpResultW(byContion, "fieldList");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "通过条件搜索")
    @GetMapping(value = "findByClassName")
    public ResponseModel findByClassName(@RequestBody TableModelConditionDto dto) {
        try {
            TableModelVo res = tableModelVoService.findByClassName(dto);
            return buildHttpResultW(res, "fieldList");
        } catch (RuntimeException e) {
            // Validation failures from the service, such as a null dto or a blank system name, are
            // caught here.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
