/*
 * Moves interface-invoke log entries older than the application's retention period out of the live
 * log index and into an archive index. archiveLog builds the query once through
 * buildBaseArchiveBuilder. It then repeatedly fetches up to 500 matching entries, copies them into
 * archive documents, saves those and deletes the originals, stopping when a search returns
 * nothing. The retention period comes from the first stored log-cycle record for the configured
 * application name, and falls back to thirty days.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.torvevio.nebula.common.util.NebulaToolkitUtil;
import com.torvevio.nebula.monitor.local.config.MonitorProperties;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfoArchive;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.repository.LogInfoArchiveEsRepository;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.repository.LogInfoEsRepository;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeLogCycleService;
import com.torvevio.nebula.monitor.local.service.LogInfoArchiveService;
import com.torvevio.nebula.monitor.sdk.constants.InterfaceInvokeMonitorConstant;
import com.torvevio.nebula.monitor.sdk.enums.LogSaveCycleUnitEnum;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.stereotype.Service;

@Service
public class LogInfoArchiveServiceImpl implements LogInfoArchiveService {

    private static final Logger log = LoggerFactory.getLogger(LogInfoArchiveServiceImpl.class);

    /**
     * Each dependency is injected with required=false, so the field stays null when the context
     * has no matching bean.
     */
    @Autowired(required = false)
    private InterfaceInvokeLogCycleService interfaceInvokeLogCycleService;

    @Autowired(required = false)
    private MonitorProperties monitorProperties;

    @Autowired(required = false)
    private ElasticsearchRestTemplate elasticsearchRestTemplate;

    @Autowired(required = false)
    private LogInfoEsRepository logInfoEsRepository;

    @Autowired(required = false)
    private LogInfoArchiveEsRepository logInfoArchiveEsRepository;

    /**
     * 归档过期的接口日志到归档索引
     */
    @Override
    public void archiveLog() {
        // The cutoff time is fixed here, once per call, so entries that age past retention during
        // a long run wait for the next call.
        BoolQueryBuilder queryBuilder = buildBaseArchiveBuilder();

        //当前最大分页数
        NativeSearchQuery nativeSearchQuery = new NativeSearchQueryBuilder().withQuery(queryBuilder)
                .withPageable(PageRequest.of(0, 500)).build();
        log.info("\u5f00\u59cb\u5f52\u6863\u63a5\u53e3\u76d1\u63a7\u65e5\u5fd7\u6570\u636e,\u5f52\u6863\u6267\u884ces\u67e5\u8be2\u8bed\u53e5:{}", nativeSearchQuery.getQuery().toString());

        long archiveNumber = 0;
        int i = 0;
        // Every pass requests page 0 again instead of advancing the page, because the previous
        // batch has been deleted from the live index and the next search should return the
        // following entries; the loop only exits when a search comes back empty.
        while (true) {
//                 查询将要归档的数据
            SearchHits<LogInfo> search = elasticsearchRestTemplate.search(nativeSearchQuery, LogInfo.class);
            List<LogInfo> logInfoList = search.stream().map(SearchHit::getContent).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(logInfoList)) {
                log.info("\u7ed3\u675f\u5f52\u6863\u63a5\u53e3\u76d1\u63a7\u65e5\u5fd7\u6570\u636e,\u5f52\u6863\u603b\u662f\u6570\u636e:{}", archiveNumber);
                return;
            }

//                  将查询到的数据以最大页大小为单位，循环归档到归档索引中
            Collection<LogInfoArchive> logInfoArchiveList = NebulaToolkitUtil.copyCollectionByWhiteList(logInfoList, LogInfo.class, LogInfoArchive.class, new String[]{});
            // Archiving comes before deletion, so if saveAll throws, deleteAll is never reached
            // and the originals stay in the live index.
            logInfoArchiveEsRepository.saveAll(logInfoArchiveList);
//                  从业务接口信息索引中删除已被归档的索引
            logInfoEsRepository.deleteAll(logInfoList);

            archiveNumber += logInfoList.size();
            i++;
        }

    }

    private BoolQueryBuilder buildBaseArchiveBuilder() {
        String applicationName = monitorProperties.getApplicationName();
        //增加查询条件，难么归档指定时间的范围
//        先查询出来该项目的日志保存周期
        List<InterfaceInvokeLogCycle> logCycles = interfaceInvokeLogCycleService.findByApplicationName(applicationName);
//        默认三十天
        int archiveDays = 30;
        // Only the first record returned is used; any others for the same application are ignored.
        if (CollectionUtils.isNotEmpty(logCycles)) {
            InterfaceInvokeLogCycle logCycle = logCycles.get(0);
            String cycleUnit = logCycle.getCycleUnit();
            Integer logSaveCycle = logCycle.getLogSaveCycle();
            // A DAY unit with a positive count is used directly, e.g. 7 gives 7 days; a YEAR unit
            // is multiplied by YEAR_CHANGE_DAY; any other unit or a null or non-positive count
            // keeps the 30-day default.
            if (LogSaveCycleUnitEnum.DAY.getCode().equals(cycleUnit) && Objects.nonNull(logSaveCycle) && logSaveCycle > 0) {
                archiveDays = logSaveCycle;
            } else if (LogSaveCycleUnitEnum.YEAR.getCode().equals(cycleUnit) && Objects.nonNull(logSaveCycle) && logSaveCycle > 0) {
                archiveDays = InterfaceInvokeMonitorConstant.YEAR_CHANGE_DAY * logSaveCycle;
            }
        }

        // The cutoff below uses long arithmetic because 30 days is 2,592,000,000 ms, which exceeds
        // the int maximum of 2,147,483,647; 7 days gives now minus 604,800,000 ms.
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
//                过滤查询当前应用及其他应用调当前应用的日志
        queryBuilder.must(QueryBuilders.rangeQuery("requestTime").lte(System.currentTimeMillis() - (archiveDays * 24L * 60L * 60L * 1000L)));
        // Matches entries where invokeType "1" has this application as sourceSysName, or
        // invokeType "2" has it as targetSysName; the two should clauses sit inside a must, so at
        // least one must match.
        queryBuilder.must(QueryBuilders.boolQuery().should(QueryBuilders.boolQuery().must(QueryBuilders.matchQuery("invokeType", "1")).must(QueryBuilders.matchQuery("sourceSysName", applicationName))).should(QueryBuilders.boolQuery().must(QueryBuilders.matchQuery("invokeType", "2")).must(QueryBuilders.matchQuery("targetSysName", applicationName))));
        return queryBuilder;
    }

}
