/*
 * Defines hooks around a view step: one gets only the metadata, the other also gets an
 * EuropaInfoVo and the execution content.
 */
package com.torvevio.nebula.europa.sdk.service;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

/**
 * Both methods return nothing, so callers get no result back from an implementation.
 */
public interface QueryInterceptor {

    /**
     * 试图层的before方法定义
     * @param metaData
     */
    void onPreView(MetaData metaData);

    /**
     * 试图层的after方法定义
     *
     * @param metaData
     * @param europaInfoVo
     * @param executeContent
     */
    void onView(MetaData metaData, EuropaInfoVo europaInfoVo, ExecuteContent executeContent);
}
