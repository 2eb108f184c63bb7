/*
 * Lists the query interceptor beans, or searches them by a substring of their name or code, and
 * returns only name/code pairs. findByName and findByCode return a no-argument buildHttpResult
 * when there are no interceptors. findAll relies on buildResutls, which turns a null or empty list
 * into an empty array. Each endpoint catches RuntimeException, logs it and answers through
 * buildHttpResultForException instead of propagating the error.
 */
package com.torvevio.nebula.europa.database.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.database.sdk.strategy.ExternalQueryInterceptor;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 扩展查询拦截器的REST API前端接口<br/>
 */
@Api(value = "ExternalQueryInterceptorController", tags = {"扩展查询拦截器的查询API"})
@RestController
@RequestMapping(value = ExternalQueryInterceptorController.EXTERNAL_QUERY_INTERCEPTORS)
public class ExternalQueryInterceptorController extends BaseController {

    // required = false lets the context start without any interceptor bean, and @Lazy defers
    // resolving the beans until the list is first used. This is why every use goes through a
    // CollectionUtils.isEmpty guard.
    @Autowired(required = false)
    @Lazy
    private List<ExternalQueryInterceptor> externalQueryInterceptors;

    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalQueryInterceptorController.class);

    /**
     * 通过这个方法，为当前的外部拦截器按照名字进行宽泛查询
     */
    @ApiOperation(value = "按照查询拦截器的名字进行查询（支持模糊查询）")
    @RequestMapping(value = "/findByName", method = RequestMethod.GET)
    public ResponseModel findByName(@RequestParam("name") String name) {
        try {

            // With no interceptors this returns the no-argument result, not an empty array as
            // findAll does.
            if (CollectionUtils.isEmpty(externalQueryInterceptors)) {
                return this.buildHttpResult();
            }
            List<ExternalQueryInterceptor> results = Lists.newArrayList();
            for (ExternalQueryInterceptor externalQueryInterceptor : externalQueryInterceptors) {
                // StringUtils.indexOf returns -1 if either argument is null, so an interceptor
                // with a null name never matches. The match is case-sensitive, so "Log" matches
                // "AuditLogInterceptor" but "log" does not. An empty name matches every non-null
                // name, because indexOf(s, "") is 0.
                if (StringUtils.indexOf(externalQueryInterceptor.name(), name) != -1) {
                    results.add(externalQueryInterceptor);
                }
            }
            return this.buildHttpResult(buildResutls(results));
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * 通过这个方法，为当前的外部拦截器按照编号进行宽泛查询
     */
    @ApiOperation(value = "按照查询拦截器的编号进行查询（支持模糊查询）")
    @RequestMapping(value = "/findByCode", method = RequestMethod.GET)
    public ResponseModel findByCode(@RequestParam("code") String code) {
        try {

            if (CollectionUtils.isEmpty(externalQueryInterceptors)) {
                return this.buildHttpResult();
            }
            List<ExternalQueryInterceptor> results = Lists.newArrayList();
            for (ExternalQueryInterceptor externalQueryInterceptor : externalQueryInterceptors) {
                // Same substring rule as findByName, applied to code(). A null code never matches,
                // and an empty request code matches every non-null code.
                if (StringUtils.indexOf(externalQueryInterceptor.code(), code) != -1) {
                    results.add(externalQueryInterceptor);
                }
            }
            return this.buildHttpResult(buildResutls(results));
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * 通过这个方法，查询出系统中所有的查询拦截器<br/>
     */
    @ApiOperation(value = "按照当前子系统下的所有查询拦截器")
    @RequestMapping(value = "/findAll", method = RequestMethod.GET)
    public ResponseModel findAll() {
        try {
            // There is no empty guard here because buildResutls maps null or empty to an empty
            // array.
            return this.buildHttpResult(buildResutls(externalQueryInterceptors));
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    // Shared projection for all three endpoints. It keeps the input order and copies only name and
    // code into each JSON object.
    private JSONArray buildResutls(List<ExternalQueryInterceptor> externalQueryInterceptors) {
        JSONArray resutls = new JSONArray();
        if (CollectionUtils.isEmpty(externalQueryInterceptors)) {
            return resutls;
        }

        for (ExternalQueryInterceptor externalQueryInterceptor : externalQueryInterceptors) {
            String name = externalQueryInterceptor.name();
            String code = externalQueryInterceptor.code();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("code", code);

            resutls.add(jsonObject);
        }

        return resutls;
    }

    /**
     * 本类中REST API资源请求根前缀<br/>
     */
    public static final String EXTERNAL_QUERY_INTERCEPTORS = "/v1/europa/externalQueryInterceptors";
}
