/*
 * Contract for a login check: it judges a LoginDetails and reports, through type(), which kind of
 * login it handles.
 */
package com.torvevio.nebula.security.sdk.event;

import com.torvevio.nebula.security.sdk.vo.LoginDetails;

/**
 * 基于登录认证的判断策略
 */
public interface AuthenticationDecisionStrategy {
	/**
	 * Shared error messages for an unusable user, a wrong SMS code and a wrong image code.
	 */
	public static final String ERROR_USER = "没有发现指定的用户，或者用户已经被禁用，也可能是密码已经失效！！";

	public static final String ERROR_SMS_CODE = "用户输入的验证码错误，或已失效，请检查（重发）！！";

	public static final String ERROR_CHECK_CODE = "用户输入的图形校验码错误，或已失效，请检查！！";

	/**
	 * 对登录用户进行判断
	 */
	public boolean onAuthenticate(LoginDetails loginDetails);

	/**
	 * 登录类型处理
	 */
	public DecisionTypes type();
}
