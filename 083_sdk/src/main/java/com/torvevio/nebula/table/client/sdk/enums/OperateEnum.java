package com.torvevio.nebula.table.client.sdk.enums;

/**
 * 页面引擎表单的操作类型，TableFormOperateRegister按此区分策略器
 */
public enum OperateEnum {
    /**
     * 新增
     */
    SAVE,
    /**
     * 更新
     */
    UPDATE,
    /**
     * 提供数据
     */
    PROVIDE_DATA
}
