/*
 * Lists the parameter value binding strategies: either all of them, or those whose outside flag
 * equals the requested one and whose matchedJavaClasses accept a given Java class. Both endpoints
 * sort by bindTypeCnName into a LinkedHashSet and output bindType, bindTypeCnName and outside for
 * each strategy. Unlike the operator controller's exclude list, the class list here is an
 * allow-list. A strategy that declares no classes is therefore never returned by the filtered
 * query. Failures are logged and answered through buildHttpResultForException.
 */
package com.torvevio.nebula.europa.database.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 本类提供基于数据库查询的数据视图的 查询策略接口<br/>
 */
@Api(value = "ParameterValueBindingController", tags = {"基于数据库查询实现的数据视图可支持的绑定策略信息"})
@RestController
@RequestMapping(value = ParameterValueBindingController.PARAMETER_VALUE_BINDINGS)
public class ParameterValueBindingController extends BaseController {

    // All beans of the strategy type are injected. Output order comes from sorting, not from this
    // set.
    @Autowired
    private Set<ParameterValueBindingStrategy> parameterValueBindingStrategies;

    private static final Logger LOGGER = LoggerFactory.getLogger(ParameterValueBindingController.class);

    /**
     * 本类中REST API资源请求根前缀<br/>
     */
    public static final String PARAMETER_VALUE_BINDINGS = "/v1/europa/parameterValueBindings";


    /**
     * 查询当前所有支持的绑定策略，这些查询策略将会以数据视图中的绑定策略的形式浮现
     */
    @ApiOperation(value = "查询当前所有支持的所有参数值绑定方式，这些方式，将按照bindTypeCnName的值进行排序")
    @RequestMapping(value = "/findAll", method = RequestMethod.GET)
    public ResponseModel findAll() {
        try {

            JSONArray resutls = new JSONArray();

            // Null display names sort first. Otherwise the order is String.compareTo order, kept
            // by the LinkedHashSet.
            Set<ParameterValueBindingStrategy> sortedParameterValueBindingStrategies = parameterValueBindingStrategies
                    .stream().sorted((s, t) -> {
                        String s_bindTypeCnName = s.getBindTypeCnName();
                        String t_bindTypeCnName = t.getBindTypeCnName();
                        return StringUtils.compare(s_bindTypeCnName, t_bindTypeCnName);
                    }).collect(Collectors.toCollection(LinkedHashSet::new));

            for (ParameterValueBindingStrategy parameterValueBindingStrategy : sortedParameterValueBindingStrategies) {
                String bindType = parameterValueBindingStrategy.getBindType();
                String bindTypeCnName = parameterValueBindingStrategy.getBindTypeCnName();
                // The outside flag is copied through unchanged, so a strategy's null would appear
                // here as null.
                Boolean outside = parameterValueBindingStrategy.getOutside();

                JSONObject item = new JSONObject();
                item.put("bindType", bindType);
                item.put("bindTypeCnName", bindTypeCnName);
                item.put("outside", outside);
                resutls.add(item);
            }

            return this.buildHttpResult(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * 按照值的来源和适用的java类型，查询可用的绑定策略
     */
    @ApiOperation(value = "按照值的来源和适用的java类型进行查询，并按照bindTypeCnName的值进行排序")
    @RequestMapping(value = "/findByOutsideAndJavaClass", method = RequestMethod.GET)
    public ResponseModel findByOutside(@RequestParam("outside") Boolean outside,
                                       @RequestParam("javaClass") String javaClass) {
        // A missing outside flag or a blank class name returns the no-argument result without
        // loading any class.
        if (outside == null || StringUtils.isBlank(javaClass)) {
            return this.buildHttpResult();
        }
        try {
            // A fully qualified name is needed, for example java.lang.Long. Unknown names throw
            // ClassNotFoundException, which is caught below.
            Class<?> currentClass = Class.forName(javaClass);
            JSONArray resutls = new JSONArray();

            Set<ParameterValueBindingStrategy> sortedParameterValueBindingStrategies = parameterValueBindingStrategies
                    .stream().filter(item -> {
                        // getOutside is unboxed here, so a strategy returning null throws
                        // NullPointerException. The catch below turns that into an exception
                        // response for the whole request. For example, a request with outside=true
                        // drops every strategy whose flag is false.
                        Boolean itemOutside = item.getOutside();
                        return itemOutside.booleanValue() == outside.booleanValue();
                    }).filter(item -> {
                        Class<?>[] matchedJavaClasses = item.matchedJavaClasses();
                        // An empty or null class list rejects the strategy, which is the opposite
                        // of the exclude-list rule in the operator controller.
                        if (matchedJavaClasses == null || matchedJavaClasses.length == 0) {
                            return false;
                        }

                        boolean isMatched = false;
                        for (Class<?> matchedJavaClass : matchedJavaClasses) {
                            // A strategy matches when any listed class is the requested class or a
                            // supertype of it. For example, {Number.class} accepts java.lang.Long
                            // but rejects java.lang.String.
                            if (matchedJavaClass.isAssignableFrom(currentClass)) {
                                isMatched = true;
                                break;
                            }
                        }
                        return isMatched;
                    })
                    .sorted((s, t) -> {
                        String s_bindTypeCnName = s.getBindTypeCnName();
                        String t_bindTypeCnName = t.getBindTypeCnName();
                        return StringUtils.compare(s_bindTypeCnName, t_bindTypeCnName);
                    }).collect(Collectors.toCollection(LinkedHashSet::new));

            for (ParameterValueBindingStrategy parameterValueBindingStrategy : sortedParameterValueBindingStrategies) {
                String bindType = parameterValueBindingStrategy.getBindType();
                String bindTypeCnName = parameterValueBindingStrategy.getBindTypeCnName();
                // After the first filter, this value always equals the requested outside flag.
                Boolean itemOutside = parameterValueBindingStrategy.getOutside();
                JSONObject item = new JSONObject();
                item.put("bindType", bindType);
                item.put("bindTypeCnName", bindTypeCnName);
                item.put("outside", itemOutside);
                resutls.add(item);
            }

            return this.buildHttpResult(resutls);
        } catch (ClassNotFoundException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

}
