/*
 * Deletes gateway request logs older than three months from the Elasticsearch index that LogInfo
 * maps to. It runs every day at midnight, server time. It builds a range query on requestTime and
 * passes it to the injected template, which removes all matching documents in a single call.
 */
package com.torvevio.nebula.gateway.local.init;

import com.torvevio.nebula.gateway.local.log.LogInfo;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class InterfaceMonitorEsCleanTask {

    @Autowired
    private ElasticsearchRestTemplate esTemplate;

    /**
     * 定时删除es数据库中3个月前的日志
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void cleanEs() {
        //计算3个月前的时间
        Date now = new Date();
        // Calendar arithmetic keeps the time of day and clamps the day of month, so a run at
        // midnight on May 31 gives a cutoff at midnight on Feb 28 or 29.
        Date targetDate = DateUtils.addMonths(now, -3);
        //此时3个月前（包含刚好3个月）的日志均已过期
        //构建查询条件
        NativeSearchQuery nativeSearchQuery = new NativeSearchQueryBuilder()
                .withQuery(QueryBuilders.rangeQuery("requestTime").lte(targetDate))
                .build();

        //执行es删除
        esTemplate.delete(nativeSearchQuery, LogInfo.class);
    }

}
