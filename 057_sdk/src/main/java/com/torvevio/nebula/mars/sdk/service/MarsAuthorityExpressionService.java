package com.torvevio.nebula.mars.sdk.service;

import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;

/**
 * Mars数据权限表达式业务接口
 *
 */
public interface MarsAuthorityExpressionService {

	/**
	 * 根据listCode，获得数据权限表达式信息
	 * 
	 * @param listCode
	 *            数据权限绑定的列表页面项
	 * @return 返回对应的数据权限表达式信息
	 */
	MarsAuthorityExpressionVo findByListCode(String listCode);

	/**
	 * 创建数据权限表达式信息
	 * 
	 * @param marsAuthorityExpressionVo
	 *            要创建的数据权限表达式信息
	 * @return 返回成功创建的数据权限表达式信息
	 */
	MarsAuthorityExpressionVo create(MarsAuthorityExpressionVo marsAuthorityExpressionVo);

	/**
	 * 更新数据权限表达式信息
	 * 
	 * @param marsAuthorityExpressionVo
	 *            要更新的数据权限表达式信息
	 */
	void update(MarsAuthorityExpressionVo marsAuthorityExpressionVo);
}
