/*
 * Exposes data-source management over HTTP under /v1/nebula/dataSources: create, partial update,
 * enable or disable by code, a connection check, and two lookups. Every handler passes its input
 * unchanged to the injected DatabaseSourceService and hands the result, or nothing, to a response
 * builder inherited from BaseController. Each handler catches any RuntimeException from the
 * service, logs it, and turns it into a response through the base class, so a service failure
 * reaches the caller as a ResponseModel rather than as a raw exception. The handlers share no
 * state apart from the service and the logger, and need no call order.
 */
package com.torvevio.nebula.europa.database.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseSourceService;
import com.torvevio.nebula.europa.database.sdk.vo.DataSourceVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = { "/v1/nebula/dataSources" })
public class DataSourceController extends BaseController {

    // The only logger in the class; it is written only inside the catch blocks, once per failed
    // request.
    private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceController.class);

    // The service does all the real work; it is field-injected, so it is set only on the instance
    // Spring creates, not on one built with new.
    @Autowired
    private DatabaseSourceService dataSourceService;

    /***
     * 相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建
     * 注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     *
     * @param dataSource 相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建
     * 注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     */
    @ApiOperation(
            value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建" +
                    "注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" +
                    "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
    )
    @PostMapping(value = { "" })
    public ResponseModel create(
        @RequestBody
        @ApiParam(
            name = "dataSource",
            value = "相关的创建过程，http接口。请注意该创建过程除了可以创建dataSourceEntity中的基本信息以外，还可以对dataSourceEntity中属于OneToMany关联的明细信息一同进行创建" +
                    "注意：创建操作传入的dataSourceEntityJSON对象，其主键信息不能有值，服务端将会自动为其赋予相关值。" +
                    "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
        ) DataSourceVo dataSource
    ) {
    	try {
	        // The body goes to the service as is; the object the service returns, not the request
	        // body, is what the response wraps.
	        DataSourceVo currentDataSource = dataSourceService.create(dataSource);
	        return buildHttpResultW(currentDataSource);
    	} catch(RuntimeException e) {
            // Passing the exception as the last argument makes SLF4J log its stack trace as well
            // as its message before the error response is built.
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
    	}
    }

    /***
     * 相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性
     * ，虽然也会传入，但需要开发人员自行在Service层完善其更新过程
     * 注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     *
     * @param dataSource 相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，
     * 而ManyToMany、OneToMany的关联属性，虽然也会传入，但需要开发人员自行在Service层完善其更新过程
     * 注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。
     * 另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）
     * @return DataSourceVo
     */
    @ApiOperation(
            value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，" +
                    "虽然也会传入，但需要开发人员自行在Service层完善其更新过程" +
                    "注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。" +
                    "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
    )
    @PatchMapping(value = { "" })
    public ResponseModel update(@RequestBody
            @ApiParam(
                name = "dataSource", value = "相关的更新过程，http接口。请注意该更新过程只会更新在模型层被标记为了updateable的属性，包括一般属性、ManyToOne和OneToOne性质的关联属性，而ManyToMany、OneToMany的关联属性，" +
                        "虽然也会传入，但需要开发人员自行在Service层完善其更新过程" +
                        "注意：修改操作传入的dataSourceEntityJSON对象，其主键信息必须有值，服务端将会验证这个主键值是否已经存在。" +
                        "另外，创建操作成功后，系统将返回该对象的基本信息（不包括任何关联信息）"
            ) DataSourceVo dataSource
    ) {
    	try {
	        // Unlike create, the body here must carry a primary key; the service's returned object
	        // is what gets wrapped.
	        DataSourceVo currentDataSource = dataSourceService.update(dataSource);
	        return buildHttpResultW(currentDataSource);
    	} catch(RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
    	}
    }

    /**
     * 修改指定数据源的状态（1为启用，其它值为禁用）
     *
     * @param dataSourceCode 数据源编号
     * @param tstatus 状态值
     */
    @ApiOperation(value = "修改指定的数据源状态---(启用、禁用)")
    @RequestMapping(value = { "/updateStatus/{dataSourceCode}" }, method = RequestMethod.PATCH)
    public ResponseModel updateStatus(
        @PathVariable("dataSourceCode") String dataSourceCode,
        @ApiParam(name = "tstatus", value = "1：启；0和其它值为禁用") @RequestParam("tstatus") Integer tstatus
    ) {
    	try {
	        // Only exactly 1 enables: tstatus 1 calls enable, while 0, 2 or -1 all fall through to
	        // disable. The Integer is unboxed for the comparison, and because the parameter is
	        // required, Spring's binding rejects a request without it before this line runs.
	        if (tstatus == 1) {
	            dataSourceService.enable(dataSourceCode);
	        } else {
	            dataSourceService.disable(dataSourceCode);
	        }
	        // Nothing is passed to the builder, so any value that enable or disable might return
	        // is ignored here.
	        return buildHttpResult();
    	} catch(RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
    	}
    }

    /**
     * 测试能否连接jdbc
     *
     * @param databaseSourceCode
     *            数据源对象描述
     * @ 如果连接过程出现问题，则抛出运行时异常
     */
    @ApiOperation(
        value = "检查指定的数据源是否可用。检查方式就是用dataSource对象描述的信息基于最原始的java jdbc连接进行操作。" +
                " 如果当前连接成功，则测试成功。",
        notes = "如果连接过程出现问题，则抛出运行时异常"

    )
    @PostMapping(value = { "/validate" })
    public ResponseModel validate(@RequestParam("databaseSourceCode")
    @ApiParam(name = "databaseSourceCode", value = "数据源对象描述") String databaseSourceCode) {
    	try {
	        // The outcome is signalled only through exceptions: if checkConnection returns, the
	        // empty result is sent, and a connection failure arrives as a RuntimeException in the
	        // catch below.
	        dataSourceService.checkConnection(databaseSourceCode);
	        return buildHttpResult();
    	} catch(RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
    	}
    }

    /**
     * 根据数据源编号查询明细
     *
     * @param code 数据源编号
     * @ 查询的明细包括当前业务表单所有的关联属性
     * @return DataSourceVo 当前数据源信息
     */
    @ApiOperation(
        value = "按照数据源编号进行查询明细查询，查询的明细包括当前业务表单所有的关联属性。")
    @RequestMapping(value = { "/findDetailsByCodeAndCurrentTenantCode" }, method = RequestMethod.GET)
    public ResponseModel findDetailsByCode(@RequestParam("code")
    @ApiParam(value = "数据源编号") String code) {
    	try {
	        // The method takes only the code and does no existence or null check of its own, so
	        // whatever the service returns is wrapped as given.
	        DataSourceVo dataSource = dataSourceService.findDetailsByCodeAndCurrentTenantCode(code);
	        return buildHttpResultW(dataSource);
    	} catch(RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
    	}
    }

    /**
     * 查找当前记录的所有第三方数据源信息(当前的二级租户相关的)
     *
     * @return List<DataSourceVo>
     */
    @ApiOperation(value = "查找当前记录的所有第三方数据源信息(当前的二级租户相关的)")
    @RequestMapping(value = { "/findByCurrentTenantCode" }, method = RequestMethod.GET)
    public ResponseModel findByCurrentTenantCode() {
    	try {
	        // There are no request parameters, so which records come back depends entirely on what
	        // the service resolves itself; the list is wrapped as returned, whether it is empty or
	        // not.
	        List<DataSourceVo> dataSources = dataSourceService.findByCurrentTenantCode();
	        return buildHttpResultW(dataSources);
    	} catch(RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
    	}
    }
}
