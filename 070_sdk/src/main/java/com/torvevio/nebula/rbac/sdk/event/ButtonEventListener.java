/*
 * Callback contract for reacting when a button is created or deleted.
 */
package com.torvevio.nebula.rbac.sdk.event;

import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;

/**
 * 按钮操作事件监听器
 */
public interface ButtonEventListener {
    void onCreated(ButtonVo buttonVo);

    void onDeleted(ButtonVo buttonVo);
}
