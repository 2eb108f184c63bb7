package com.torvevio.nebula.mars.sdk.service;

import com.torvevio.nebula.mars.sdk.vo.SelectScopeRegisterVo;

import java.util.List;

/**
 * Mars数据权限控制注册信息业务接口
 *
 */
public interface SelectScopeRegisterService {

	/**
	 * 获取所有控件注册列表信息列表
	 * 
	 * @return 返回所有控件注册列表信息列表
	 */
	List<SelectScopeRegisterVo> findRegisters();

	/**
	 * 根据controlKey和指定的参数值，判定该controlKey是否满足指定的参数值
	 * 
	 * @param controlKey
	 *            控件的key
	 * @param values
	 *            参数值列表
	 * @return 满足时返回true
	 */
	boolean matched(String controlKey, String[] values);
}
