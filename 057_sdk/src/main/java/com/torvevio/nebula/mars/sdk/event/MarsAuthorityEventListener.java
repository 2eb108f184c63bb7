package com.torvevio.nebula.mars.sdk.event;

import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;

/**
 * Mars数据权限事件监听器
 *
 */
public interface MarsAuthorityEventListener {

	/**
	 * 对数据权限进行创建时的回调
	 * 
	 * @param marsAuthorityVo
	 *            完整数据权限对象信息（含子数据）
	 */
	void onCreated(MarsAuthority marsAuthorityVo);

	/**
	 * 对数据权限进行更新时的回调
	 * 
	 * @param oldMarsAuthorityVo
	 *            完整数据权限对象（含子数据）
	 * @param newMarsAuthorityVo
	 *            把需要更新的新数据填入到数据权限对象中（含子数据）
	 */
	void onUpdate(MarsAuthority oldMarsAuthorityVo, MarsAuthority newMarsAuthorityVo);

	/**
	 * 对数据权限进行删除时的回调
	 * 
	 * @param marsAuthorityVo
	 *            完整数据权限对象（含子数据）
	 */
	void onDeleted(MarsAuthority marsAuthorityVo);

	/**
	 * 对数据权限进行生效时的回调
	 * 
	 * @param effectiveMarsAuthorityVo
	 *            生效的数据权限对象（含子数据）
	 * @param invalidMarsAuthorityVo
	 *            失效的数据权限对象（含子数据）
	 */
	void onEffective(MarsAuthority effectiveMarsAuthorityVo, MarsAuthority invalidMarsAuthorityVo);

	/**
	 * 对数据权限进行失效时的回调
	 * 
	 * @param invalidMarsAuthorityVo
	 *            失效的数据权限对象（含子数据）
	 * @param effectiveMarsAuthorityVo
	 *            生效的数据权限对象（含子数据）
	 */
	void onInvalid(MarsAuthority invalidMarsAuthorityVo, MarsAuthority effectiveMarsAuthorityVo);
}
