package com.torvevio.nebula.table.sdk.event;

import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.table.sdk.dto.TableModelConditionDto;
import com.torvevio.nebula.table.sdk.vo.model.TableModelEventResponse;

/**
 * 获取模型事件监听器
 */
public interface TableModelEventListener extends NebulaEvent {

    /**
     * 按条件获取远程模型
     */
    public TableModelEventResponse getRemoteModel(TableModelConditionDto params);
}
