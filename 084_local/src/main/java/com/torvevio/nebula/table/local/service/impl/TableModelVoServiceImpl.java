/*
 * Fetches table model descriptions from other applications through an event client.
 * findByCondition validates the condition, publishes it to TableModelEventListener.getRemoteModel,
 * and parses the first JSON reply into a TableModelEventResponse. findByClassName reuses that path
 * and keeps only the first model. Both return null rather than an empty result when no client is
 * present or nothing answers.
 */
package com.torvevio.nebula.table.local.service.impl;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventClient;
import com.torvevio.nebula.table.sdk.dto.TableModelConditionDto;
import com.torvevio.nebula.table.sdk.event.TableModelEventListener;
import com.torvevio.nebula.table.sdk.service.TableModelVoService;
import com.torvevio.nebula.table.sdk.vo.model.TableModelEventResponse;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TableModelVoServiceImpl implements TableModelVoService {

    /**
     * This field is optional: without an EventClient bean it stays null, and lookups return null
     * instead of failing.
     */
    @Autowired(required = false)
    private EventClient nebulaNetEventClient;

    @Override
    public List<TableModelVo> findByCondition(TableModelConditionDto dto) {
        Validate.notNull(dto, "条件对象不能为空!");
        // Validate.notBlank rejects an empty or whitespace-only name with an
        // IllegalArgumentException, which the controller catches as a RuntimeException.
        Validate.notBlank(dto.getSystemName(), "微服务名称不能为空!");
        if (nebulaNetEventClient == null) {
            return null;
        }
        SerializableBiConsumer<TableModelEventListener, TableModelConditionDto> sf = TableModelEventListener::getRemoteModel;
        EventResponse eventResponse = nebulaNetEventClient.publishToApplication(dto, TableModelEventListener.class, sf);
        List<String> eventResponses = eventResponse.getEventResponses();
        if (CollectionUtils.isEmpty(eventResponses)) {
            return null;
        }

        // Only the first reply is parsed, and any later replies are ignored.
        TableModelEventResponse tableModelEventResponse = JSON.parseObject(eventResponses.get(0), TableModelEventResponse.class);
        List<TableModelVo> tableModelVos = tableModelEventResponse.getModelVos();

        return tableModelVos;
    }

    @Override
    public TableModelVo findByClassName(TableModelConditionDto dto) {
        List<TableModelVo> modelVos = findByCondition(dto);
        if (CollectionUtils.isEmpty(modelVos)) {
            return null;
        }
        // If the list holds three models, the first is returned; a null or empty list yields null
        // at the check above.
        return modelVos.get(0);
    }
}
