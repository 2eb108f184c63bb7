package com.torvevio.nebula.competence.sdk.event;

import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

/**
 * 注册进来的权限更新之后的回调函数
 *
 */
public interface CompetenceEventListener {
    /**
     * 注册进来的权限创建成功之后的动作回调函数
     *
     * @param vo 创建的vo信息
     */
    void onCreated(CompetenceVo vo);

    /**
     * 注册进来的权限更新成功之后的动作回调函数
     *
     * @param vo 当前更新的权限vo信息
     */
    void onUpdate(CompetenceVo vo);

    /**
     * 注册进来的权限物理删除成功之后的动作回调函数
     *
     * @param vo 当前被删除的权限vo信息
     */
    void onDeleted(CompetenceVo vo);
}
