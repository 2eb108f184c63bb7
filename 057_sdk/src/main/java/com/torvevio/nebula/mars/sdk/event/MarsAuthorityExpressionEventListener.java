package com.torvevio.nebula.mars.sdk.event;

import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;

/**
 * Mars数据权限表达式事件监听器
 *
 */
public interface MarsAuthorityExpressionEventListener {

	/**
	 * 对数据权限表达式进行创建时的回调
	 * 
	 * @param expressionVo
	 *            完整数据权限表达式信息
	 */
	void onCreated(MarsAuthorityExpressionVo expressionVo);

	/**
	 * 对数据权限表达式进行更新时的回调
	 * 
	 * @param oldExpressionVo
	 *            更新前的数据权限表达式信息
	 * @param newExpressionVo
	 *            要更新的数据权限表达式信息
	 */
	void onUpdate(MarsAuthorityExpressionVo oldExpressionVo,
			MarsAuthorityExpressionVo newExpressionVo);
}
