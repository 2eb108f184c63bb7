/*
 * Runs a stored query-engine definition over HTTP. It resolves the definition by tenant and
 * business code, picks the first ExecutionStrategy bean that accepts it, lets that strategy build
 * a RequestParameter from the servlet request, and hands everything to ExecutionService. Both
 * endpoints share this path: one runs a paged query and returns the whole ExecutionInfo, while the
 * other runs a statistic and returns only its first result row. Validation failures surface as
 * RuntimeExceptions, which are logged and turned into error responses.
 */
package com.torvevio.nebula.europa.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.service.EuropaInfoVoService;
import com.torvevio.nebula.europa.sdk.service.ExecutionService;
import com.torvevio.nebula.europa.sdk.service.strategy.ExecutionStrategy;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.europa.sdk.vo.ExecutionInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ExecutionController", tags = {"数据查询引擎（）正式执行的http接口调用"})
@RestController
@RequestMapping(value = "/v1/europa/execution")
public class ExecutionController extends BaseController {
    /**
     * 注入 数据查询引擎（）管理 相关的接口
     */
    @Autowired(required = false)
    private EuropaInfoVoService europaInfoVoService;

    /**
     * 注入 数据查询引擎（）模块的 执行 相关的接口
     */
    @Autowired(required = false)
    private ExecutionService executionService;

    // All three collaborators use required=false, so each stays null when no matching bean exists,
    // yet both endpoints dereference all three; they must be present for execution to work. The
    // Set collects every ExecutionStrategy bean in the context.
    @Autowired(required = false)
    private Set<ExecutionStrategy> executionStrategies;

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionController.class);

    // Pages default to the first page (page 0) with 30 rows when the client omits them; the same
    // pageable goes to both the strategy and the service.
    @ApiOperation("数据查询引擎正式执行接口")
    @RequestMapping(value = "/execution", method = RequestMethod.POST)
    public ResponseModel execution(
            HttpServletRequest request,
            @ApiParam("分页参数")
            @PageableDefault(size = 30)
                    Pageable pageable,
            @ApiParam(value = "数据视图业务编", name = "europaInfoCode")
            @RequestParam(name = "europaInfoCode") String europaInfoCode) {

        try {
            // Validate.notBlank rejects null, empty and whitespace-only codes before any lookup;
            // the exceptions it throws are runtime exceptions and land in the catch below.
            Validate.notBlank(europaInfoCode, "执行数据视图时，未传入对应的数据视图业务编号!!");

            String tenantCode = TenantUtils.getTenantCode();
            // The lookup is scoped to the current tenant, so a code that exists only under another
            // tenant yields null and fails the next check.
            EuropaInfoVo europaInfoVo = europaInfoVoService.findByTenantCodeAndCode(tenantCode, europaInfoCode);
            Validate.notNull(europaInfoVo, "执行数据视图时，未找到指定的数据视图基本信息，请检查!!");

            ExecutionStrategy matchedExecutionStrategy = null;
            // The first match wins: the loop stops at the first strategy whose validate returns
            // true. If two strategies accept the same definition, the Set's iteration order
            // decides which one runs, so their validate conditions need to be mutually exclusive.
            for (ExecutionStrategy executionStrategy : executionStrategies) {
                if (executionStrategy.validate(europaInfoVo)) {
                    matchedExecutionStrategy = executionStrategy;
                    break;
                }
            }
            Validate.notNull(matchedExecutionStrategy, "执行数据视图时，未找到匹配的执行器，请检查数据视图数据");

            // The matched strategy both builds the parameters and is passed to the service, so
            // parameter building and execution always use the same strategy for a given
            // definition.
            RequestParameter requestParameter = matchedExecutionStrategy.buildRequestParameter(europaInfoVo, request, pageable);
            ExecutionInfo executionInfo = executionService.execution(europaInfoVo, pageable, requestParameter, matchedExecutionStrategy);
            return this.buildHttpResult(executionInfo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("数据查询引擎正式执行统计接口")
    @RequestMapping(value = "/executionStatistic", method = RequestMethod.POST)
    public ResponseModel executionStatistic(
            HttpServletRequest request,
            @ApiParam(value = "数据视图业务编", name = "europaInfoCode")
            @RequestParam(name = "europaInfoCode") String europaInfoCode) {

        try {
            Validate.notBlank(europaInfoCode, "执行数据视图时，未传入对应的数据视图业务编号!!");

            String tenantCode = TenantUtils.getTenantCode();
            EuropaInfoVo europaInfoVo = europaInfoVoService.findByTenantCodeAndCode(tenantCode, europaInfoCode);
            Validate.notNull(europaInfoVo, "执行数据视图时，未找到指定的数据视图基本信息，请检查!!");

            ExecutionStrategy matchedExecutionStrategy = null;
            for (ExecutionStrategy executionStrategy : executionStrategies) {
                if (executionStrategy.validate(europaInfoVo)) {
                    matchedExecutionStrategy = executionStrategy;
                    break;
                }
            }
            Validate.notNull(matchedExecutionStrategy, "执行数据视图时，未找到匹配的执行器，请检查数据视图数据");

            // The statistic path has no paging, so null goes where the pageable normally does; any
            // strategy that can match must accept a null pageable here.
            RequestParameter requestParameter = matchedExecutionStrategy.buildRequestParameter(europaInfoVo, request, null);
            ExecutionInfo executionInfo = executionService.executionStatistic(europaInfoVo, requestParameter, matchedExecutionStrategy);
            Object resultObject = null;
            // Each link is null-checked, so a missing ExecutionInfo, missing content or empty
            // result list yields a null payload instead of an exception. Example: results
            // [{total=12}] returns {total=12}, and results [] returns null.
            if (Objects.nonNull(executionInfo) && Objects.nonNull(executionInfo.getExecuteContent()) && !CollectionUtils.isEmpty(executionInfo.getExecuteContent().getResults())) {
                resultObject = executionInfo.getExecuteContent().getResults().get(0);
            }
            return this.buildHttpResult(resultObject);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
