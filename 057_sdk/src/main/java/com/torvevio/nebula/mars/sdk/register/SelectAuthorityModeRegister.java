package com.torvevio.nebula.mars.sdk.register;

import com.torvevio.nebula.security.sdk.login.UserIdentity;

/**
 * 业务模块构建信息的注册器
 *
 */
public interface SelectAuthorityModeRegister {

	/**
	 * @return 数据权限key值
	 */
	String modeKey();

	/**
	 * @return 数据权限名字
	 */
	String modeName();

	/**
	 * @return 该数据权限所应用的数据控制key值
	 */
	String controlKey();

	/**
	 * @return 数据权限在显示时的排序
	 */
	int sort();

	/**
	 * @return 数据所属组代码
	 */
	String groupCode();

	/**
	 * @return 是否数组类型值
	 */
	boolean isArrayValue();

	/**
	 * @return 是否静态值
	 */
	boolean isStaticValue();

	/**
	 * @return 选择的数据权限值的类型
	 */
	Class<?> modeValueClass();

	/**
	 * 返回静态数据权限信息
	 * 
	 * @param params
	 *            调用数据权限配置时所回传的实参数组
	 * @return 返回这个数据权限的具体可选值，如果该权限类型是静态权限，则返回该权限具体可选值，否则返回null（note：静态数据权限才能具有，动态的数据权限值，请使用dynamicValue方法）
	 */
	Object staticValue(String[] params);

	/**
	 * 返回动态数据权限信息
	 * 
	 * @param userIdentity
	 *            当前登录用户信息
	 * @param param
	 *            调用数据权限配置时所回传的实参，组成的字符串
	 * @return 返回这个数据权限的具体可选值，如果该权限类型是动态权限，则返回该权限具体可选值，否则返回null（note：如果是静态数据权限，则必须返回null）
	 */
	Object dynamicValue(UserIdentity userIdentity, String param);

	/**
	 * 数据权限值转换器的key，转换器根据数据权限的值算出另外一个值，例如：
	 * 当前数据权限值选择的是一级机构的value，但是需要转换成其相关的二级机构的value
	 * 
	 * @return 数据权限值转换器的key
	 */
	String converterKey();
}
