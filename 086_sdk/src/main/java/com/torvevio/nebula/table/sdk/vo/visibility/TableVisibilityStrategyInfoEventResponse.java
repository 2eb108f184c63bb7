/*
 * Event response carrying a list of TableVisibilityStrategyInfoVo, returned by
 * getStrategyInfoEventVoList of NebulaTableVisibilityEventListener.
 */
package com.torvevio.nebula.table.sdk.vo.visibility;

import com.torvevio.nebula.event.sdk.model.EventResponse;

import java.util.List;

public class TableVisibilityStrategyInfoEventResponse extends EventResponse {

    /**
     * Starts null, not empty, until the setter runs, so readers should check it before iterating.
     */
    private List<TableVisibilityStrategyInfoVo> strategyInfoEventVoList;

    public List<TableVisibilityStrategyInfoVo> getStrategyInfoEventVoList() {
        return strategyInfoEventVoList;
    }

    public void setStrategyInfoEventVoList(List<TableVisibilityStrategyInfoVo> strategyInfoEventVoList) {
        this.strategyInfoEventVoList = strategyInfoEventVoList;
    }
}
