/*
 * Contract pairing a code, name, operate type and class with an operation mapping one JSONObject
 * to another.
 */
package com.torvevio.nebula.table.client.sdk.register;

import com.alibaba.fastjson.JSONObject;

public interface TableFormOperateRegister {
    String getCode() ;

    String getName() ;

    /**
     * 操作类型
     */
    Enum getOperateType() ;

    Class getClazz();

    JSONObject operation(JSONObject jsonObject) ;
}
