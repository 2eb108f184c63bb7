/*
 * Finds the Spring MVC handler method that serves a given URL and HTTP method, then hands it to
 * the first field-analysis register that claims it and returns that register's list of
 * return-field descriptions. Handler lookup removes the servlet context path and then scans every
 * mapping known to RequestMappingHandlerMapping. An empty list results when there are no
 * registers, the URL is blank, no handler is found or no register matches.
 */
package com.torvevio.nebula.common.service.analysis;

import com.torvevio.nebula.common.dto.AnalysisFieldDto;
import com.torvevio.nebula.common.register.ControllerReturnFieldAnalysisRegister;
import com.torvevio.nebula.common.service.ControllerAnalysisService;
import com.torvevio.nebula.common.vo.AnalysisFieldInfoVo;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Service
public class ControllerAnalysisServiceImpl implements ControllerAnalysisService {

    /**
     * This is optional: when no register beans exist the list stays null, and every request
     * returns an empty list.
     */
    @Autowired(required = false)
    private List<ControllerReturnFieldAnalysisRegister> fieldAnalysisRegisters;
    @Autowired
    private RequestMappingHandlerMapping requestMappingHandlerMapping;
    @Value("${server.servlet.context-path:}")
    private String contextPath;

    @Override
    public List<AnalysisFieldInfoVo> analyzeReturnFiled(AnalysisFieldDto dto) {
        List<AnalysisFieldInfoVo> resultList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(fieldAnalysisRegisters) || StringUtils.isBlank(dto.getApiUrl())) {
            return resultList;
        }
        // A blank request method is treated as GET.
        String requestMapping = StringUtils.isBlank(dto.getRequestMethod()) ? "GET" : dto.getRequestMethod();
        HandlerMethod handlerMethod = getHandlerMethod(dto.getApiUrl(), requestMapping);
        if (Objects.isNull(handlerMethod)) {
            return resultList;
        }
        // Registers are tried in list order, and only the first whose match returns TRUE is used;
        // a null match counts as no match.
        for (ControllerReturnFieldAnalysisRegister analysisRegister : fieldAnalysisRegisters) {
            Boolean matchResult = analysisRegister.match(handlerMethod);
            if (Boolean.TRUE.equals(matchResult)) {
                resultList = analysisRegister.analyzeField(handlerMethod);
                break;
            }
        }
        return resultList;
    }

    /**
     * Strips the context path first, so "/app/user/list" with context path "/app" becomes
     * "/user/list"; with the default empty context path the URL is unchanged.
     */
    private HandlerMethod getHandlerMethod(String url, String requestMapping) {
        // 去头部的contextPath
        url = url.startsWith(contextPath) ? url.substring(contextPath.length()) : url;
        Map<RequestMappingInfo, HandlerMethod> handlerMethods = requestMappingHandlerMapping.getHandlerMethods();
        HandlerMethod handlerMethod = null;
        // The loop does not stop at a hit, so when several mappings fit, the last one in map
        // iteration order is returned.
        for (Map.Entry<RequestMappingInfo, HandlerMethod> handlerMethodEntry : handlerMethods.entrySet()) {
            // Only exact matches against the mapping's direct, non-pattern paths count, so a URL
            // aimed at a templated mapping such as /user/{id} finds nothing.
            RequestMappingInfo requestMappingInfo = handlerMethodEntry.getKey();
            HandlerMethod tempHandlerMethod = handlerMethodEntry.getValue();
            // 获取url请求规则
            Set<String> directPaths = requestMappingInfo.getDirectPaths();
            // url请求规则不包含当前url,直接略过
            if (!directPaths.contains(url)) {
                continue;
            }
            // 判断是否是该请求方式
            RequestMethodsRequestCondition methodsCondition = requestMappingInfo.getMethodsCondition();
            // A mapping that declares no methods yields an empty set here and accepts any
            // method.
            Set<RequestMethod> methods = methodsCondition.getMethods();
            if (methods.isEmpty()) {
                // createWithResolvedBean turns a handler that holds a bean name into one that
                // holds the bean instance.
                handlerMethod = tempHandlerMethod.createWithResolvedBean();
                continue;
            }
            for (RequestMethod requestMethod : methods) {
                // 找到传入的请求方式
                if (requestMethod.name().equalsIgnoreCase(requestMapping.toUpperCase())) {
                    handlerMethod = tempHandlerMethod;
                    handlerMethod = handlerMethod.createWithResolvedBean();
                    break;
                }
            }
        }
        return handlerMethod;
    }
}
