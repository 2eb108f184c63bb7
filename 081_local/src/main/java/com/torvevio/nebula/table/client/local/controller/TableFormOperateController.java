/*
 * Exposes form operations under /v1/table/form: POST saves a JSON body, PATCH updates one, and GET
 * looks up data by className. Each hands its input to TableFormOperateService and wraps the
 * returned JSONObject with buildHttpResult. A RuntimeException is logged and turned into a
 * response by buildHttpResultForException rather than propagating. POST and PATCH bodies reach
 * these methods only after NebulaTableDispatcherServlet has run the converter's checks; GET
 * requests are not checked there.
 */
package com.torvevio.nebula.table.client.local.controller;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.table.client.sdk.service.TableFormOperateService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 引擎Controller、提供表单数据的新增、更新以及通过className查询数据的API。
 */
@RestController
@RequestMapping(value = "/v1/table/form")
@Api(tags = "\u9875\u9762\u5f15\u64ce\uff1aTableOperate\uff1a\u6a21\u578b\u64cd\u4f5c")
public class TableFormOperateController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(TableFormOperateController.class);

    @Autowired
    private TableFormOperateService tableFormOperateService;

    /**
     * @Description: 新增表单业务数据(引擎操作的入口)
     */
    @ApiOperation(value = "\u65b0\u589e\u6570\u636e")
    @PostMapping
    public ResponseModel save(
            @RequestBody JSONObject jsonObject) {
        try {
            JSONObject res = tableFormOperateService.save(jsonObject);
            return buildHttpResult(res);
        } catch (RuntimeException e) {
            // The error is logged with its stack trace before the failure response is built, so
            // the caller gets a response model rather than an error page.
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }


    /**
     * @Description: 更新表单的业务数据(引擎操作的入口)
     */
    @ApiOperation(value = "\u66f4\u65b0")
    @PatchMapping
    public ResponseModel update(
            @RequestBody JSONObject jsonObject) {
        try {
            JSONObject res = tableFormOperateService.update(jsonObject);
            return buildHttpResult(res);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "\u67e5\u8be2\u6570\u636e")
    @GetMapping
    public ResponseModel provideData(@RequestParam(value = "className") String className, @RequestParam Map map) {
        try {
            JSONObject res = tableFormOperateService.provideData(className, map);
            return buildHttpResult(res);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
