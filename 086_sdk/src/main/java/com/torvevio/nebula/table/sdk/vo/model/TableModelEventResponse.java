/*
 * Event response, extending EventResponse, that carries a list of TableModelVo models;
 * TableModelEventListener.getRemoteModel returns it to callers.
 */
package com.torvevio.nebula.table.sdk.vo.model;

import com.torvevio.nebula.event.sdk.model.EventResponse;

import java.util.List;

public class TableModelEventResponse extends EventResponse {

    private List<TableModelVo> modelVos;

    public List<TableModelVo> getModelVos() {
        return modelVos;
    }

    public void setModelVos(List<TableModelVo> modelVos) {
        this.modelVos = modelVos;
    }
}
