package com.torvevio.nebula.script.event;

/**
 * 脚本调用租户事件监听
 *
 */
public interface RequestTenantEventListener {

    /**
     * 进行租户归属的操作
     *
     * @return 返回租户编码
     */
    public String onRequestTenantCode();
}
