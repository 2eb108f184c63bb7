/*
 * Lists the tenant route strategies registered as Spring beans, one JSON object per strategy with
 * its type and discussion strings. The array is wrapped by buildHttpResult, which comes from
 * BaseController. Any RuntimeException while building it becomes an E501 ResponseModel instead.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.sdk.strategy.TenantRouteStrategy;
import com.torvevio.nebula.gateway.sdk.vo.MicroServiceVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "TenantInfoController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/tenantRouteStrategies")
public class TenantRouteStrategyController extends BaseController {
    // Spring fills this list with every bean that implements TenantRouteStrategy, whatever its
    // MicroServiceVo type argument.
    @Autowired
    private List<TenantRouteStrategy<? extends MicroServiceVo>> tenantRouteStrategies;

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantRouteStrategyController.class);

    @ApiOperation(value = "查询目前有哪些已注册的注册中心路由策略")
    @GetMapping(value = "findAll")
    public ResponseModel findAll() {
        try {
            JSONArray results = new JSONArray();
            // The null-or-empty check leaves the array empty, so the endpoint then returns an
            // empty list and not an error.
            if (!CollectionUtils.isEmpty(tenantRouteStrategies)) {
                for (TenantRouteStrategy<? extends MicroServiceVo> tenantRouteStrategy : tenantRouteStrategies) {
                    String type = tenantRouteStrategy.type();
                    String discussion = tenantRouteStrategy.discussion();

                    // Each strategy adds one object, so two registered strategies give an array of
                    // two {type, discussion} entries, in the order of the injected list.
                    JSONObject item = new JSONObject();
                    item.put("type", type);
                    item.put("discussion", discussion);

                    results.add(item);
                }
            }
            // Unlike the other controllers, this success path is not built by hand but by the
            // inherited helper.
            return buildHttpResult(results);
        } catch (RuntimeException e) {
            // A strategy whose type or discussion call throws a RuntimeException ends the whole
            // listing with E501, and no partial array is returned.
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }
}
