/*
 * Exposes REST endpoints to create, update, delete, look up and change the status of AppDataSource
 * records, each delegating straight to AppDataSourceService. Every handler follows the same
 * pattern: it calls the service and wraps any result with buildHttpResultW, or uses
 * buildHttpResult when there is no result. A RuntimeException is logged with its stack trace and
 * turned into a response by buildHttpResultForException, so it never reaches Spring's own error
 * handling.
 */
package com.torvevio.platform.datasource.controller;

import com.torvevio.platform.common.controller.BaseController;
import com.torvevio.platform.common.controller.model.ResponseModel;
import com.torvevio.platform.datasource.entity.AppDataSource;
import com.torvevio.platform.datasource.service.AppDataSourceService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 应用数据源 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/v1/datasource/appDataSource")
public class AppDataSourceController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppDataSourceController.class);

    @Autowired
    private AppDataSourceService appDataSourceService;

    @ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建"
            + "注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，"
            + "服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @PostMapping("")
    public ResponseModel create(@ApiParam(value = "应用数据源") @RequestBody AppDataSource appDataSource) {
        try {
            // The service's returned entity, not the request body, is what gets wrapped, so values
            // the service assigns show up in the response.
            AppDataSource current = this.appDataSourceService.create(appDataSource);
            return this.buildHttpResultW(current);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建"
            + "注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，"
            + "服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @PutMapping("")
    public ResponseModel update(@ApiParam(value = "应用数据源") @RequestBody AppDataSource appDataSource) {
        try {
            AppDataSource current = this.appDataSourceService.update(appDataSource);
            return this.buildHttpResultW(current);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建"
            + "注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，"
            + "服务端将会自动为其赋予相关值。另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @DeleteMapping("")
    public ResponseModel delete(@ApiParam(value = "删除数据的主键") String id) {
        try {
            this.appDataSourceService.delete(id);
            // The delete gives no result, so the response carries no payload.
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "相关的查询过程，http接口。通过主键进行数据的查询")
    @GetMapping("/{id}")
    public ResponseModel findById(@PathVariable("id") @ApiParam(name = "id", value = "主键") String id) {
        try {
            AppDataSource current = this.appDataSourceService.findById(id);
            return this.buildHttpResultW(current);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照AppDataSource实体中的（appCode）编号进行查询")
    @RequestMapping(value = "/findByCode", method = RequestMethod.GET)
    public ResponseModel findByCode(@RequestParam("appCode") @ApiParam("厂商编号") String appCode) {
        try {
            AppDataSource result = this.appDataSourceService.findByAppCode(appCode);
            return this.buildHttpResultW(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "状态修改 1:激活,2:禁用")
    @PatchMapping("/updateStatus")
    public ResponseModel updateStatus(@RequestParam("status") @ApiParam("状态") Integer status, @RequestParam("appCode") @ApiParam("应用编号") String appCode) {
        try {
            this.appDataSourceService.updateStatus(appCode, status);
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "相关的查询过程，http接口。")
    @GetMapping("/findAll")
    public ResponseModel findAll() {
        try {
            // All records are returned in one response with no paging or filtering.
            List<AppDataSource> result = this.appDataSourceService.findAll();
            return this.buildHttpResultW(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
