/*
 * Event response carrying one Boolean result, returned by execute and preExecute of
 * NebulaTableVisibilityEventListener; the boxed field may stay null.
 */
package com.torvevio.nebula.table.sdk.vo.visibility;

import com.torvevio.nebula.event.sdk.model.EventResponse;

public class TableVisibilityStrategyExecuteEventResponse extends EventResponse {

    private Boolean executeRes;

    public Boolean getExecuteRes() {
        return executeRes;
    }

    public void setExecuteRes(Boolean executeRes) {
        this.executeRes = executeRes;
    }
}
