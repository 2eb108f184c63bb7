package com.torvevio.nebula.mars.sdk.service;

import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mars数据权限选择模式注册信息业务接口
 *
 */
public interface SelectAuthorityModeRegisterService {

	/**
	 * 根据选择组别的业务主键，获取组别模式的注册性信息列表
	 * 
	 * @param groupCode
	 *            组别代码
	 */
	List<SelectAuthorityModeRegisterVo> findByGroupCode(String groupCode);

	/**
	 * 根据选择模式的业务主键，查找对应的模式的注册信息
	 * 
	 * @param modeKey
	 *            模式主键
	 * @return 返回模式的注册信息，如果找不到则返回null
	 */
	SelectAuthorityModeRegisterVo findByModeKey(String modeKey);

	/**
	 * 根据代理权限对象标准的code列表，查找对应的全部配置信息
	 * 
	 * @param authorityCodes
	 *            数据权限标准的业务编码列表
	 * @return 返回对应的code列表所配置的全部数据权限信息
	 */
	Map<String, Set<SelectAuthorityModeRegisterVo>> findByAuthorityCodes(Set<String> authorityCodes);
}
