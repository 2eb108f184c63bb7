/*
 * Serves REST endpoints under /v1/datasource/appDataSource that create, update, delete, look up,
 * list and change the status of app data source records. Every handler has the same shape. It
 * calls AppDataSourceService, wraps the result in a ResponseModel through the BaseController
 * helpers, and on any RuntimeException logs the stack trace and returns the response built by
 * buildHttpResultForException. Records are reached either by their generated id or by their
 * appCode. Delete and status changes are keyed by appCode. The controller keeps no state of its
 * own beyond the injected service.
 */
package com.torvevio.nebula.datasource.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.service.AppDataSourceService;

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
 * AppDataSourceController，http接口控制器
 *
 */
@RestController
@RequestMapping(value = "/v1/datasource/appDataSource")
public class AppDataSourceController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppDataSourceController.class);

    /**
     * Spring injects the service here, and it is the only collaborator. Each handler delegates to
     * it, so all persistence rules and validation live in the service.
     */
    @Autowired
    private AppDataSourceService appDataSourceService;

    /**
     * 相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，
     * 还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建
     * 注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     *
     * @param appDataSource - 需要进行创建的数据定义
     * @return 实际创建成功的系统通用实体定义
     */
    @ApiOperation("相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建" +
            "注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" +
            "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @PostMapping(value = "")
    public ResponseModel create(@ApiParam(value = "应用数据源") @RequestBody AppDataSource appDataSource) {
        // Only unchecked exceptions are caught. The full stack trace goes to the log, while the
        // client receives whatever buildHttpResultForException derives from the exception.
        try {
            // The response carries the entity the service returns rather than the request body.
            // Fields the request lacked, such as a generated id, can therefore appear in the
            // result.
            AppDataSource current = this.appDataSourceService.create(appDataSource);
            return this.buildHttpResultW(current);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    /**
     * 相关的修改过程，http接口。
     *
     * @param appDataSource - 需要进行修改的数据定义
     * @return 修改后的实体定义
     */
    @ApiOperation("相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建" +
            "注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" +
            "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @PutMapping(value = "")
    public ResponseModel update(@ApiParam(value = "应用数据源") @RequestBody AppDataSource appDataSource) {
        try {
            // The body is handed to the service unchanged, so which record is updated depends on
            // how the service matches the entity.
            AppDataSource current = this.appDataSourceService.update(appDataSource);
            return this.buildHttpResultW(current);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    /**
     * 相关的删除过程，http接口。
     *
     * @param id - 删除数据的主键
     * @return 操作结果
     */
    @ApiOperation("相关的创建过程，http接口。请注意该创建过程除了可以创建AppDataSource中的基本信息以外，还可以对AppDataSource中属于OneToMany关联的明细信息一同进行创建" +
            "注意：基于（AppDataSource）模型的创建操作传入的AppDataSourceJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" +
            "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）")
    @DeleteMapping(value = "")
    public ResponseModel delete(@ApiParam(value = "删除数据的主键") String id) {
        // The id parameter has no binding annotation. Spring therefore binds it from a request
        // parameter named "id" as optional, and a request without it reaches this method with
        // null.
        try {
            // the service deletes by the app code: the one of the row with this id
            AppDataSource current = this.appDataSourceService.findById(id);
            // When no row has the given id, null is passed as the app code and the outcome is up
            // to the service. On success the response carries no data, only the result from
            // buildHttpResult.
            this.appDataSourceService.delete(current == null ? null : current.getAppCode());
            return this.buildHttpResult();
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "相关的查询过程，http接口。通过主键进行数据的查询")
    @GetMapping(value = "/{id}")
    public ResponseModel findById(@PathVariable(value = "id") @ApiParam(name = "id", value = "主键") String id) {
        try {
            // The id comes from the URL path, as in /v1/datasource/appDataSource/abc.
            AppDataSource current = this.appDataSourceService.findById(id);
            return this.buildHttpResultW(current);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }


    /**
     * 按照AppDataSource实体中的（appCode）编号进行查询
     *
     * @param appCode - 应用编码
     * @return 返回指定的实体对象
     */
    @ApiOperation(value = "按照AppDataSource实体中的（appCode）编号进行查询")
    @RequestMapping(value = "/findByCode", method = RequestMethod.GET)
    public ResponseModel findByCode(@RequestParam(value = "appCode") @ApiParam("厂商编号") String appCode) {
        try {
            // The appCode request parameter is required by default, so Spring rejects a request
            // without it before this method runs.
            AppDataSource result = this.appDataSourceService.findByAppCode(appCode);
            return this.buildHttpResultW(result);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    /**
     * 状态修改 1:激活,2:禁用
     *
     * @param status - 状态
     * @param appCode - 应用编号
     * @return 操作结果
     */
    @ApiOperation(value = "状态修改 1:激活,2:禁用")
    @PatchMapping(value = "/updateStatus")
    public ResponseModel updateStatus(@RequestParam(value = "status") @ApiParam("状态") Integer status,
                                      @RequestParam(value = "appCode") @ApiParam("应用编号") String appCode
    ) {
        try {
            // The service takes appCode first and status second, the reverse of this method's
            // parameter order. Status is not range-checked here, so values other than 1 or 2 reach
            // the service as given.
            this.appDataSourceService.updateStatus(appCode, status);
            return this.buildHttpResult();
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "相关的查询过程，http接口。")
    @GetMapping(value = "/findAll")
    public ResponseModel findAll() {
        try {
            // The whole table is returned in one list, with no paging or filtering.
            List<AppDataSource> result = this.appDataSourceService.findAll();
            return this.buildHttpResultW(result);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }
}
