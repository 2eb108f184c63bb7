/*
 * Callback contract whose two methods each receive the affected resource value, for creation and
 * deletion events.
 */
package com.torvevio.nebula.rbac.sdk.event;

import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;

/**
 * 资源权限操作事件监听器
 */
public interface CompetenceEventListener {
    void onCreated(CompetenceVo competenceVo);

    void onDeleted(CompetenceVo competenceVo);
}
