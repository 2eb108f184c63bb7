package com.torvevio.nebula.rbac.sdk.event;

import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

/**
 * 该接口用于监听角色信息的管理操作
 *
 */
public interface RoleEventListener {

    /**
     * 当角色信息被创建时，发出通知
     *
     * @param role 角色信息
     */
    void onCreated(RoleVo role);

    /**
     * 当角色信息被修改时，发出通知；默认只转发修改后的角色信息
     *
     * @param newRole 修改后的角色信息
     * @param oldRole 修改前的角色信息
     */
    default void onUpdate(RoleVo newRole, RoleVo oldRole) {
        // The old role is dropped here, so implementers who need the state before the change must
        // override this two-argument method.
        onUpdate(newRole);
    }

    /**
     * 当角色信息被修改时，发出通知
     *
     * @param role 角色信息
     */
    void onUpdate(RoleVo role);

    /**
     * 当角色信息被删除时，发出通知
     *
     * @param role 角色信息
     */
    void onDeleted(RoleVo role);
}
