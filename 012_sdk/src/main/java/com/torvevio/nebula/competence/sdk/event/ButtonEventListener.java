package com.torvevio.nebula.competence.sdk.event;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;

/**
 * 注册进来的按钮更新之后的回调函数
 *
 */
public interface ButtonEventListener {
    /**
     * 注册进来的按钮创建成功之后的动作回调函数
     *
     * @param buttonVo 创建的vo信息
     */
    void onCreated(ButtonVo buttonVo);

    /**
     * 注册进来的按钮更新成功之后的动作回调函数
     *
     * @param buttonVo 当前更新的按钮vo信息
     */
    void onUpdate(ButtonVo buttonVo);

    /**
     * 注册进来的按钮物理删除成功之后的动作回调函数
     *
     * @param buttonVo 当前被删除的按钮vo信息
     */
    void onDeleted(ButtonVo buttonVo);
}
