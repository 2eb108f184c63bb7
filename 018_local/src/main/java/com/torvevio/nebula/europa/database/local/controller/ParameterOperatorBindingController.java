/*
 * Reports the parameter operator binding strategies: either all of them, or only those not
 * excluded for a given Java class. Both endpoints sort the injected set by bindTypeCnName into a
 * LinkedHashSet so the output keeps that order. Each strategy is then projected to bindType and
 * bindTypeCnName. findByJavaClass loads the requested class by name and drops any strategy whose
 * excludeJavaClasses contains that class or one of its supertypes. Class-loading and runtime
 * failures are logged and answered through buildHttpResultForException.
 */
package com.torvevio.nebula.europa.database.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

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
 * 本类提供数据视图可支持的查询操作符绑定策略的查询接口<br/>
 * @see ParameterOperatorBindingController#findByJavaClass(String)
 */
@Api(value = "ParameterOperatorBindingController", tags = {"基于数据库查询实现的数据视图可支持的绑定策略信息"})
@RestController
@RequestMapping(value = ParameterOperatorBindingController.PARAMETER_OPERATOR_BINDINGS)
public class ParameterOperatorBindingController extends BaseController {

    // The response is not built in this set's iteration order. Both endpoints sort it by display
    // name first.
    @Autowired
    private Set<ParameterOperatorBindingStrategy> parameterOperatorBindingStrategies;

    private static final Logger LOGGER = LoggerFactory.getLogger(ParameterOperatorBindingController.class);

    /**
     * 本类中REST API资源请求根前缀<br/>
     */
    public static final String PARAMETER_OPERATOR_BINDINGS = "/v1/europa/parameterOperatorBindings";

    @ApiOperation(value = "查询当前所有支持的操作符信息")
    @RequestMapping(value = "/findAll", method = RequestMethod.GET)
    public ResponseModel findAll() {
        try {

            // StringUtils.compare is null-safe and puts null names first. It otherwise uses
            // String.compareTo, which orders by UTF-16 code units, not a locale collation. The
            // LinkedHashSet keeps this sorted order. It only removes strategies that are equal to
            // each other, not ones that merely share a name.
            Set<ParameterOperatorBindingStrategy> sortedParameterOperatorBindingStrategies = parameterOperatorBindingStrategies
                    .stream().sorted((s, t) -> {
                        String s_bindTypeCnName = s.getBindTypeCnName();
                        String t_bindTypeCnName = t.getBindTypeCnName();
                        return StringUtils.compare(s_bindTypeCnName, t_bindTypeCnName);
                    }).collect(Collectors.toCollection(LinkedHashSet::new));

            // Each element has the form {bindType, bindTypeCnName}.
            JSONArray resutls = new JSONArray();

            for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : sortedParameterOperatorBindingStrategies) {
                String bindType = parameterOperatorBindingStrategy.getBindType();
                String bindTypeCnName = parameterOperatorBindingStrategy.getBindTypeCnName();

                JSONObject item = new JSONObject();
                item.put("bindType", bindType);
                item.put("bindTypeCnName", bindTypeCnName);
                resutls.add(item);
            }

            return this.buildHttpResult(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }


    @ApiOperation(value = "查询特定的java class能够使用的查询条件有哪些")
    @RequestMapping(value = "/findByJavaClass", method = RequestMethod.GET)
    public ResponseModel findByJavaClass(@RequestParam("javaClass") String javaClass) {
        // A blank class name returns the no-argument result before any class loading or sorting.
        if (StringUtils.isBlank(javaClass)) {
            return this.buildHttpResult();
        }
        try {
            // Class.forName needs a fully qualified name such as java.lang.Integer. Primitive
            // names like int cannot be resolved this way and throw ClassNotFoundException, which
            // is caught below.
            Class<?> currentClass = Class.forName(javaClass);

            // Uses the same ordering as findAll, so filtering keeps the display-name order.
            Set<ParameterOperatorBindingStrategy> sortedParameterOperatorBindingStrategies = parameterOperatorBindingStrategies
                    .stream().sorted((s, t) -> {
                        String s_bindTypeCnName = s.getBindTypeCnName();
                        String t_bindTypeCnName = t.getBindTypeCnName();
                        return StringUtils.compare(s_bindTypeCnName, t_bindTypeCnName);
                    }).collect(Collectors.toCollection(LinkedHashSet::new));

            JSONArray resutls = new JSONArray();

            for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : sortedParameterOperatorBindingStrategies) {
                String bindType = parameterOperatorBindingStrategy.getBindType();
                String bindTypeCnName = parameterOperatorBindingStrategy.getBindTypeCnName();
                Class<?>[] excludeJavaClasses = parameterOperatorBindingStrategy.excludeJavaClasses();

                // A strategy with no exclusions applies to every class and is always listed.
                if (excludeJavaClasses == null || excludeJavaClasses.length <= 0) {
                    JSONObject item = new JSONObject();
                    item.put("bindType", bindType);
                    item.put("bindTypeCnName", bindTypeCnName);
                    resutls.add(item);
                    continue;
                }

                boolean isExcluded = false;
                for (Class<?> excludeJavaClass : excludeJavaClasses) {
                    // A strategy is excluded when the requested class is the excluded class or a
                    // subtype of it. For example, with excludes {Number.class}, java.lang.Integer
                    // is dropped because Number.isAssignableFrom(Integer) is true, while
                    // java.lang.String is kept.
                    if (excludeJavaClass.isAssignableFrom(currentClass)) {
                        isExcluded = true;
                        break;
                    }
                }
                if (!isExcluded) {
                    JSONObject item = new JSONObject();
                    item.put("bindType", bindType);
                    item.put("bindTypeCnName", bindTypeCnName);
                    resutls.add(item);
                }
            }
            return this.buildHttpResult(resutls);
        } catch (ClassNotFoundException | RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

}
