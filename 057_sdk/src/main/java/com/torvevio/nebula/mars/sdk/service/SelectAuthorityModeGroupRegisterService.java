package com.torvevio.nebula.mars.sdk.service;

import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;

import java.util.List;

/**
 * Mars数据权限选择组别注册信息业务接口
 *
 */
public interface SelectAuthorityModeGroupRegisterService {

	/**
	 * 根据选择组别的业务主键，获取组别注册信息
	 * 
	 * @param groupCode
	 *            组别代码
	 * @return 返回组别注册信息
	 */
	SelectAuthorityModeGroupRegisterVo findByGroupCode(String groupCode);

	/**
	 * 根据选择组别的业务主键列表，获取组别注册信息列表
	 * 
	 * @param groupCodes
	 *            组别代码
	 * @return 返回组别注册信息列表
	 */
	List<SelectAuthorityModeGroupRegisterVo> findByGroupCodes(String[] groupCodes);

	/**
	 * 根据视图字段名称查询组别注册信息
	 * 
	 * @param viewFiledNames
	 *            视图字段名称
	 * @param includeDefault
	 *            是否包含默认组别
	 * @return 返回组别注册信息列表，默认实现返回null
	 */
	default List<SelectAuthorityModeGroupRegisterVo> findByViewFieldNames(String[] viewFiledNames,
			Boolean includeDefault) {
		// Without an override this returns null, not an empty list, whatever field names or
		// includeDefault flag are passed, so callers must check the result before use.
		return null;
	}
}
