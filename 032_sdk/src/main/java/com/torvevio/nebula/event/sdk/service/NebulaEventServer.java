package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventResponse;

/**
 * 事件服务端
 *
 */
public interface NebulaEventServer {

    /**
     * App and class names come as arguments apart from the DTO's own getters. isTransaction marks
     * the first call of a transactional event: its response carries the transaction id registered
     * for the commit or rollback that follows.
     */
    EventResponse execute(String appName, String subClassName, NebulaEventDto eventDto, boolean isTransaction);
}
