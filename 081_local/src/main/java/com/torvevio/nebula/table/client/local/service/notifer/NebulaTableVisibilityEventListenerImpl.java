/*
 * Answers visibility-strategy events from whatever NebulaTableVisibilityStrategy beans exist
 * locally, where the injected list may be null because it is optional. getStrategyInfoEventVoList
 * reports each strategy's code and name, tagged with the configured application name. execute and
 * preExecute pick the first strategy whose code equals the event's code and return its match or
 * preMatch result as executeRes. Nothing is written after injection, so the methods may be called
 * in any order.
 */
package com.torvevio.nebula.table.client.local.service.notifer;

import com.torvevio.nebula.table.client.local.config.NebulaTableClientProperties;
import com.torvevio.nebula.table.sdk.dto.visibility.TableVisibilityStrategyEvenDto;
import com.torvevio.nebula.table.sdk.event.NebulaTableVisibilityEventListener;
import com.torvevio.nebula.table.sdk.strategy.NebulaTableVisibilityStrategy;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityStrategyExecuteEventResponse;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityStrategyInfoEventResponse;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityStrategyInfoVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @Description 可见性策略事件
 */
@Component
public class NebulaTableVisibilityEventListenerImpl implements NebulaTableVisibilityEventListener {

    private static final Logger log = LoggerFactory.getLogger(NebulaTableVisibilityEventListenerImpl.class);

    /**
     * The application name read from these properties fills the system field of every strategy
     * entry that is reported.
     */
    @Autowired
    private NebulaTableClientProperties nebulaTableProperties;

    /**
     * 本地策略
     */
    @Autowired(required = false)
    private List<NebulaTableVisibilityStrategy> visibilityStrategy;

    /**
     * 获取可见性策略
     */
    @Override
    public TableVisibilityStrategyInfoEventResponse getStrategyInfoEventVoList(TableVisibilityStrategyEvenDto dto) {
        TableVisibilityStrategyInfoEventResponse response = new TableVisibilityStrategyInfoEventResponse();
        List<TableVisibilityStrategyInfoVo> res = new ArrayList<>();

        // CollectionUtils.isEmpty treats a null list (no strategy beans injected) and an empty one
        // alike, and both yield null rather than a response with an empty list. The dto argument
        // is not read here.
        if(CollectionUtils.isEmpty(visibilityStrategy)) {
            return null;
        }
        // Produces one entry per strategy in injection order, keeping duplicates, so two
        // strategies both coded "A" give two entries.
        for (NebulaTableVisibilityStrategy strategy : visibilityStrategy) {
            TableVisibilityStrategyInfoVo info = new TableVisibilityStrategyInfoVo();
            info.setSystem(nebulaTableProperties.getApplicationName());
            info.setCode(strategy.getVisibilityCode());
            info.setName(strategy.getVisibilityName());
            res.add(info);
        }
        response.setStrategyInfoEventVoList(res);
        return response;
    }

    /**
     * 执行可见性策略
     */
    @Override
    public TableVisibilityStrategyExecuteEventResponse execute(TableVisibilityStrategyEvenDto dto) {
        TableVisibilityStrategyExecuteEventResponse response = new TableVisibilityStrategyExecuteEventResponse();
        log.info("可见性执行接口调用");

        // When there are no local strategies, the response reports executeRes false instead of
        // returning null.
        if(CollectionUtils.isEmpty(visibilityStrategy)) {
            response.setExecuteRes(false);
            return response;
        }
        // The first strategy in list order whose code equals the event code wins, and later
        // strategies sharing that code are never consulted. The comparison is exact and
        // case-sensitive.
        Optional<NebulaTableVisibilityStrategy> first = visibilityStrategy.stream()
                .filter(e -> e.getVisibilityCode().equals(dto.getCode())).findFirst();
        // An unknown code also gives false, the same result as having no strategies at all.
        if(!first.isPresent()) {
            response.setExecuteRes(false);
            return response;
        }
        // The strategy's Boolean is passed through unchanged as the execution result.
        Boolean match = first.get().match(dto.getParameter());
        response.setExecuteRes(match);
        return response;
    }

    /**
     * 预执行可见性策略
     */
    @Override
    public TableVisibilityStrategyExecuteEventResponse preExecute(TableVisibilityStrategyEvenDto dto) {
        TableVisibilityStrategyExecuteEventResponse response = new TableVisibilityStrategyExecuteEventResponse();
        log.info("可见性预执行接口调用");

        if(CollectionUtils.isEmpty(visibilityStrategy)) {
            response.setExecuteRes(false);
            return response;
        }
        // Uses the same first-match lookup by code as execute.
        Optional<NebulaTableVisibilityStrategy> first = visibilityStrategy.stream()
                .filter(e -> e.getVisibilityCode().equals(dto.getCode())).findFirst();
        if(!first.isPresent()) {
            response.setExecuteRes(false);
            return response;
        }
        // preMatch gets the previous parameter first and the current parameter second. Apart from
        // that, the result is handled exactly as in execute.
        Boolean match = first.get().preMatch(dto.getPreParameter(), dto.getParameter());
        response.setExecuteRes(match);
        return response;
    }
}
