/*
 * Pages through interface call logs stored in Elasticsearch and trims each page by the calling
 * application's log retention cycle. findByConditions turns the condition into a bool query of
 * must clauses, sorts by requestTime descending and lets the Pageable drive paging in the search
 * itself. When hits come back, invokeType picks the source or target system name, and the first
 * retention record for that name feeds buildReturnData. That method keeps rows inside the
 * retention window and, optionally, rows matching a success or failure status via
 * filterInfoByResponseStatus. withTotalHits then puts the search's total hit count back on the
 * trimmed page.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.torvevio.nebula.monitor.local.dto.LogInfoConditionDto;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeLogCycleService;
import com.torvevio.nebula.monitor.local.service.LogInfoEsService;
import com.torvevio.nebula.monitor.sdk.enums.LogSaveCycleUnitEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 在这里实现基于es的接口调用日志查询服务
 *
 */
@Service
public class LogInfoEsServiceImpl implements LogInfoEsService {

    /**
     * Runs the native search and maps each hit onto LogInfo.
     */
    @Autowired
    private ElasticsearchRestTemplate elasticsearchRestTemplate;
    /**
     * Supplies the retention cycle records looked up by application name.
     */
    @Autowired
    private InterfaceInvokeLogCycleService interfaceInvokeLogCycleService;

    @Override
    public Page<LogInfo> findByConditions(LogInfoConditionDto condition, Pageable pageable) {

        // A null condition becomes an empty one, which then fails the invokeType check below with
        // NullPointerException, since Validate.notNull throws that.
        if (condition == null) {
            condition = new LogInfoConditionDto();
        }
        Integer invokeType = condition.getInvokeType();
        Validate.notNull(invokeType, "es日志分页查询时，接收或发送日志的类型不能为空！");
        // Each present filter is added as a must clause, so a row has to satisfy all of them; with
        // no other filters the query matches on invokeType alone.
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        if (StringUtils.isNotBlank(condition.getLogId())) {
            // logId goes through query_string syntax on the logId field, so operators or wildcards
            // in the value are parsed rather than matched literally.
            queryBuilder.must(QueryBuilders.queryStringQuery(condition.getLogId()).field("logId"));
        }
        if (StringUtils.isNotBlank(condition.getSysName())) {
            queryBuilder.must(QueryBuilders.matchQuery("sysName", condition.getSysName()));
        }
        if (StringUtils.isNotBlank(condition.getSysDesc())) {
            queryBuilder.must(QueryBuilders.matchQuery("sysDesc", condition.getSysDesc()));
        }

        // Start and end bounds become two separate inclusive range clauses, so giving both yields
        // a closed interval and giving one leaves the other side open.
        if (condition.getRequestTimeStart() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("requestTime").gte(condition.getRequestTimeStart()));
        }

        if (condition.getRequestTimeEnd() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("requestTime").lte(condition.getRequestTimeEnd()));
        }
        if (condition.getInvokeType() != null) {
            queryBuilder.must(QueryBuilders.matchQuery("invokeType", condition.getInvokeType()));
        }

        if (StringUtils.isNotBlank(condition.getTargetDomain())) {
            queryBuilder.must(QueryBuilders.matchQuery("targetDomain", condition.getTargetDomain()));
        }
        if (condition.getResponseTimeStart() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("responseTime").gte(condition.getResponseTimeStart()));
        }

        if (condition.getResponseTimeEnd() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("responseTime").lte(condition.getResponseTimeEnd()));
        }

        // The system name checks test only for null, so an empty string still adds a match clause
        // here, unlike the blank checks on the other text fields.
        if (condition.getSourceSysName() != null) {
            queryBuilder.must(QueryBuilders.matchQuery("sourceSysName", condition.getSourceSysName()));

        }
        if (condition.getTargetSysName() != null) {
            queryBuilder.must(QueryBuilders.matchQuery("targetSysName", condition.getTargetSysName()));
        }
        if (StringUtils.isNotBlank(condition.getResponseStatusCode())) {
            queryBuilder.must(QueryBuilders.matchQuery("responseStatusCode", condition.getResponseStatusCode()));
        }
        // Free text is matched against the request parameter, header and body fields and the
        // response body, cookie and header fields at once; a hit in any one of them satisfies the
        // clause.
        if (StringUtils.isNotBlank(condition.getContent())) {
            queryBuilder.must(QueryBuilders.multiMatchQuery(condition.getContent(), "requestParam", "requestHeaders", "requestBody", "responseBody", "responseCookies", "responseHeaders"));
        }
        // The Pageable is handed to the search, so Elasticsearch returns only the requested page,
        // newest requestTime first.
        NativeSearchQuery nativeSearchQuery = new NativeSearchQueryBuilder()
                .withQuery(queryBuilder).withPageable(pageable).withSorts(SortBuilders.fieldSort("requestTime")
                        .order(SortOrder.DESC))
                .build();
        SearchHits<LogInfo> search = elasticsearchRestTemplate.search(nativeSearchQuery, LogInfo.class);
        List<LogInfo> data = search.stream().map(e -> e.getContent()).collect(Collectors.toList());
        // The retention lookup runs only when the page has rows; an empty page goes straight to
        // the fallback below.
        if (!CollectionUtils.isEmpty(data)) {
            Validate.notNull(invokeType, "invokeType not null");
            String responseStatus = condition.getResponseStatus();
            // Type 1 is trimmed by the source system's retention cycle and type 2 by the target
            // system's; the matching system name must be set or Validate throws.
            if (invokeType == 1) {
                // 发送日志
                Validate.notNull(condition.getSourceSysName(), "查询发送日志时，系统服务名称不能为空！");
                List<InterfaceInvokeLogCycle> interfaceInvokeLogCycles = interfaceInvokeLogCycleService.findByApplicationName(condition.getSourceSysName());
                if (!CollectionUtils.isEmpty(interfaceInvokeLogCycles)) {
                    // Only the first retention record for the application is used.
                    InterfaceInvokeLogCycle interfaceInvokeLogCycle = interfaceInvokeLogCycles.get(0);
                    // Trimming acts on this page's rows only, while the total passed on stays the
                    // unfiltered search count.
                    return withTotalHits(buildReturnData(interfaceInvokeLogCycle, data, pageable, responseStatus), pageable, search.getTotalHits());
                }
            } else if (invokeType == 2) {
                // 接收日志
                Validate.notNull(condition.getTargetSysName(), "查询接收日志时，系统服务名称不能为空！");
                List<InterfaceInvokeLogCycle> interfaceInvokeLogCycles = interfaceInvokeLogCycleService.findByApplicationName(condition.getTargetSysName());
                if (!CollectionUtils.isEmpty(interfaceInvokeLogCycles)) {
                    InterfaceInvokeLogCycle interfaceInvokeLogCycle = interfaceInvokeLogCycles.get(0);
                    return withTotalHits(buildReturnData(interfaceInvokeLogCycle, data, pageable, responseStatus), pageable, search.getTotalHits());
                }
            }

        }
        // This path is reached with no cycle record, an empty page or another invokeType, and the
        // search's total hit count is kept.
        return new PageImpl<>(data, pageable, search.getTotalHits());
    }

    /**
     * 使用搜索的总命中数作为分页总数
     */
    private Page<LogInfo> withTotalHits(Page<LogInfo> page, Pageable pageable, long totalHits) {
        // Passes a null page through, which happens for an unrecognised cycle unit, and otherwise
        // swaps the filtered-list size that buildReturnData set as total for the search's hit
        // count.
        return page == null ? null : new PageImpl<>(page.getContent(), pageable, totalHits);
    }


    /**
     * 构建返回的数据
     *
     * @param interfaceInvokeLogCycle 日志保存周期实体
     * @param data                    数据
     * @param pageable                分页对象
     * @param responseStatus          处理状态 200 成功 201 失败
     * @return 过滤后的分页数据，周期单位无法识别时为null
     */
    private Page<LogInfo> buildReturnData(InterfaceInvokeLogCycle interfaceInvokeLogCycle, List<LogInfo> data, Pageable pageable, String responseStatus) {
        // A cycle without a value is kept like a permanent one.
        Integer logSaveCycle = interfaceInvokeLogCycle.getLogSaveCycle();
        String cycleUnit = interfaceInvokeLogCycle.getCycleUnit();
        // Zero also means no time window, so only the optional status filter is applied.
        if (logSaveCycle == null || logSaveCycle == 0) {
            // 永久保存
            // 有可能按照处理状态进行过滤
            if (StringUtils.isNotBlank(responseStatus)) {
                data = filterInfoByResponseStatus(data, responseStatus);
            }
            return new PageImpl<>(data, pageable, data.size());
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // For a YEAR unit the window ends at the last millisecond of the current year and starts
        // at the last millisecond of the year N years back; with a cycle of 2 it spans from the
        // end of the year two years earlier to the end of this year, with responseTime compared as
        // epoch milliseconds.
        if (LogSaveCycleUnitEnum.YEAR.getCode().equals(cycleUnit)) {
            BigDecimal bigDecimal = new BigDecimal(logSaveCycle);
            // 结束时间为当前的那一年的年末
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            Date endTime = calendar.getTime();
            //  减去年数
            calendar.add(Calendar.YEAR, -bigDecimal.intValue());
            Date startTime = calendar.getTime();
            // 存在时间之内的数据
            List<LogInfo> logInfos = data.stream().filter(logInfo -> logInfo.getResponseTime() >= startTime.getTime() && logInfo.getResponseTime() <= endTime.getTime()).collect(Collectors.toList());
            // The status filter runs after the time window, on the already trimmed list.
            if(!StringUtils.isBlank(responseStatus)){
                logInfos = filterInfoByResponseStatus(logInfos,responseStatus);
            }
            return new PageImpl<>(logInfos, pageable, logInfos.size());
        } else  if (LogSaveCycleUnitEnum.DAY.getCode().equals(cycleUnit)) {
            // For a DAY unit the window ends at today's last millisecond and starts that many days
            // earlier; a cycle of 7 keeps rows whose responseTime falls between the last
            // millisecond of the day seven days ago and the end of today.
            BigDecimal bigDecimal = new BigDecimal(logSaveCycle);
            // 结束时间为当天的末尾
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            Date endTime = calendar.getTime();
            //  减去天数
            calendar.add(Calendar.DAY_OF_MONTH, -bigDecimal.intValue());
            Date startTime = calendar.getTime();
            // 存在时间之内的数据
            List<LogInfo> logInfos = data.stream().filter(logInfo -> logInfo.getResponseTime() >= startTime.getTime() && logInfo.getResponseTime() <= endTime.getTime()).collect(Collectors.toList());
            if(!StringUtils.isBlank(responseStatus)){
                logInfos = filterInfoByResponseStatus(logInfos,responseStatus);
            }
            return new PageImpl<>(logInfos, pageable, logInfos.size());
        }
        // Any other cycle unit returns null, which findByConditions passes on as a null page.
        return null;
    }

    /**
     * 按照处理状态进行过滤
     *
     * @param responseStatus 响应状态
     */
    private List<LogInfo> filterInfoByResponseStatus(List<LogInfo> logInfos, String responseStatus) {
        if(StringUtils.isBlank(responseStatus)){
            return logInfos;
        }
        if(CollectionUtils.isEmpty(logInfos)){
            return new ArrayList<>(0);
        }
        // Status 200 means success: rows whose code equals 200 or 0 via Objects.equals are kept,
        // so a null code is dropped.
        if("200".equals(responseStatus)){
            logInfos  = logInfos.stream().filter(logInfo-> Objects.equals(logInfo.getResponseStatusCode(), 200) || Objects.equals(logInfo.getResponseStatusCode(), 0)) .collect(Collectors.toList());
            return logInfos;
        }
        // Status 201 means failure and keeps the complement, every row whose code is neither 200
        // nor 0, including null codes.
        if("201".equals(responseStatus)){
            logInfos = logInfos.stream().filter(logInfo->{
                return ObjectUtils.notEqual(logInfo.getResponseStatusCode(), 200) && ObjectUtils.notEqual(logInfo.getResponseStatusCode(), 0);
            }).collect(Collectors.toList());
            return logInfos;
        }
        // Any other status value filters out every row.
        return new ArrayList<>(0);
    }
}
