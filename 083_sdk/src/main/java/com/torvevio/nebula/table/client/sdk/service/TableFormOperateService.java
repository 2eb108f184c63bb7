package com.torvevio.nebula.table.client.sdk.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Form content goes in and out as fastjson JSONObject, and provideData takes an untyped raw Map.
 */
public interface TableFormOperateService {
    /**
     * 保存表单内容
     */
    JSONObject save(JSONObject jsonObject) ;

    /**
     * 修改表单内容
     */
    JSONObject update(JSONObject jsonObject) ;

    /**
     * 查询表单内容
     * @param code 编码
     * @param params 查询参数
     */
    JSONObject provideData(String code,Map params);
}
