package com.torvevio.nebula.mars.sdk.register;

import com.torvevio.nebula.security.sdk.login.UserIdentity;

/**
 * 业务模块构建信息的注册器
 *
 */
public interface SelectScopeRegister {

	/**
	 * @return 数据权限key值
	 */
	String scopeKey();

	/**
	 * @return 该数据权限的控件的名字
	 */
	String selectName();

	/**
	 * @return 该数据权限的控件的KEY
	 */
	String controlKey();

	/**
	 * @return 该数据权限的控件的名字
	 */
	String controlName();

	/**
	 * 
	 * @return 返回是否为默认组别信息，默认为否
	 */
	default Boolean defaultScope() {
		// Scopes count as non-default unless overridden. Because the return type is a boxed
		// Boolean, an override could return null, which plain unboxing would not survive.
		return Boolean.FALSE;
	}

	/**
	 * 验证指定的用户和参数值列表是否满足了选择值的约束
	 * 
	 * @param userIdentity
	 *            当前登录用户信息
	 * @param values
	 *            参数值列表
	 * @return 满足约束时返回true
	 */
	boolean matched(UserIdentity userIdentity, String[] values);
}
