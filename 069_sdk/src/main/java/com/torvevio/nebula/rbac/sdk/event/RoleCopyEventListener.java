package com.torvevio.nebula.rbac.sdk.event;

import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

/**
 * 复制角色监听器，需要权限系统的业务系统，自行实现此接口，告知业务系统哪里些数据需要被自动复制
 *
 */
public interface RoleCopyEventListener {

    /**
     * 当这个方法被回调时，系统角色实体已经被填充，并且应该被保存，且已经和角色本身进行了关联
     *
     * @param roleVo
     */
    void onCopied(RoleVo roleVo);
}
