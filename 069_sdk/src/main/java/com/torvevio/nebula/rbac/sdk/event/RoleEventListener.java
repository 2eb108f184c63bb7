package com.torvevio.nebula.rbac.sdk.event;

import com.torvevio.nebula.rbac.sdk.dto.RoleEventDto;

/**
 * 角色事件引擎，如果其他需要实现分管人逻辑，实现该接口实现即可
 *
 */
public interface RoleEventListener {

    /**
     * 创建角色事件回调，通知角色创建信息
     *
     * @param eventDto
     */
    default void onCreate(RoleEventDto eventDto) {
    }

    /**
     * 更新参考角色事件回调，通知角色更新信息
     *
     * @param eventDto
     */
    default void onUpdate(RoleEventDto eventDto) {
    }

    /**
     * 删除角色事件回调，通知角色删除信息
     *
     * @param eventDto
     */
    default void onDelete(RoleEventDto eventDto) {
    }

    /**
     * 启用角色事件回调，通知角色启用信息
     *
     * @param eventDto
     */
    default void onEnable(RoleEventDto eventDto) {
    }

    /**
     * 禁用角色事件回调，通知角色禁用信息
     *
     * @param eventDto
     */
    default void onDisable(RoleEventDto eventDto) {
    }
}
