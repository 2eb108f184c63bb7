/*
 * Builds the login details that Spring Security attaches to a login attempt, from a form or query
 * request. The constructor reads every request parameter once, parses the two numeric codes and
 * decrypts the AES-encrypted identity fields. The getters then serve the results to authentication
 * code through LoginDetails, and the setters let callers overwrite any field afterwards.
 */
package com.torvevio.nebula.security.local.loginform;

import com.torvevio.nebula.common.util.Aes128Utils;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;

import io.swagger.annotations.ApiModelProperty;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * 默认登录参数的获取
 */
public class SimpleLoginFormDetails extends WebAuthenticationDetails implements LoginDetails {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = -8625616527276142212L;

	//1-6种登录方式已经被标品占据，如果项目级别还需要其他登录方式，可以直接使用其它数值
	@ApiModelProperty("1-6种登录方式已经被标品占据，如果项目级别还需要其他登录方式，可以直接使用其它数值")
	private Integer type = null;

	@ApiModelProperty("登录端类型, 商城 小程序  后台 APP等")
	private Integer appType = null;
	
	/**
	 * 用来存放用户名信息
	 */
	@ApiModelProperty
	private String username;
	
	/**
	 * 用来存放用户输入的账户信息
	 */
	@ApiModelProperty("输入的账户信息")
	private String account;
	
	/**
	 * 用来存放用户的明文密码
	 */
	@ApiModelProperty("输入的明文密码")
	private String password;
	
	/**
	 * 用户登录验证码
	 */
	@ApiModelProperty("输入的校验码")
	private String checkCode;
	
	/**
	 * 用户登录短信验证码
	 */
	@ApiModelProperty("输入的短信验证码")
	private String smsVerificationCode;
	
	/**
	 * 用来存放用户的手机号码
	 */
	@ApiModelProperty("输入的手机号")
	private String phone;
	
	/**
	 * 微信登录时，传递的openId
	 */
	@ApiModelProperty("微信登录时，传递的openId")
	private String openId;
	
	/**
	 * 用户在上下文会话中的唯一标识
	 */
	@ApiModelProperty("用户在上下文会话中的唯一标识")
	private String sessionId;

	/**
	 * 小程序来源
	 */
	@ApiModelProperty
	private String miniSource;
	
	/**
	 * Reads every login field from request parameters once, at construction, and decrypts the
	 * encrypted ones with aesKey. Fields that are absent stay null, and type and appType stay null
	 * unless they are all digits.
	 */
	public SimpleLoginFormDetails(HttpServletRequest request, String aesKey) {
		// The parent constructor records the remote address and any session that already exists
		// without creating one, so on a first request its session id can be null while the
		// sessionId field below holds the newly created one.
		super(request);
		String typeValue = request.getParameter("type");
		// A digit string beyond Integer.MAX_VALUE, such as 3000000000, still passes isNumeric, so
		// parseInt throws NumberFormatException here; it is caught and the field stays null.
		if(!StringUtils.isBlank(typeValue) && isNumeric(typeValue)){
			try {
				type = Integer.parseInt(typeValue);
			} catch (NumberFormatException e) {
				type = null;
			}
		}
		// This follows the same rule as type: "2" becomes 2, while "-1", "+2" or "2a" fail the
		// digit check and leave appType null.
		String appTypeValue = request.getParameter("appType");
		if(!StringUtils.isBlank(appTypeValue) && isNumeric(appTypeValue)){
			try {
				appType = Integer.parseInt(appTypeValue);
			} catch (NumberFormatException e) {
				appType = null;
			}
		}
		// The no-argument getSession creates a session when none exists, so sessionId is never
		// null after construction.
		sessionId = request.getSession().getId();
		// 用户名、账户、密码和手机号由前端加密传输，这里进行解密
		username = request.getParameter("username");
		// A present but blank value, such as an empty string, is kept as sent without decryption.
		// Username, account, password and phone all use the same key with CBC mode and PKCS#7
		// padding.
		if(StringUtils.isNotBlank(username)) {
			username = Aes128Utils.decrypt(username, aesKey, Aes128Utils.EncodeType.CBC, Aes128Utils.Padding.PKCS_7_PADDING);
		}
		account = request.getParameter("account");
		if(StringUtils.isNotBlank(account)) {
			account = Aes128Utils.decrypt(account, aesKey, Aes128Utils.EncodeType.CBC, Aes128Utils.Padding.PKCS_7_PADDING);
		}
		password = request.getParameter("password");
		if(StringUtils.isNotBlank(password)) {
			password = Aes128Utils.decrypt(password, aesKey, Aes128Utils.EncodeType.CBC, Aes128Utils.Padding.PKCS_7_PADDING);
		}
		// The check code, SMS code, openId and miniSource arrive in plain form and are stored
		// exactly as sent.
		checkCode = request.getParameter("checkCode");
		smsVerificationCode = request.getParameter("smsVerificationCode");
		phone = request.getParameter("phone");
		if(StringUtils.isNotBlank(phone)) {
			phone = Aes128Utils.decrypt(phone, aesKey, Aes128Utils.EncodeType.CBC, Aes128Utils.Padding.PKCS_7_PADDING);
		}
		openId = request.getParameter("openId");
		miniSource = request.getParameter("miniSource");
	}

	private boolean isNumeric(String str){ 
	   // The pattern is compiled on every call. Without MULTILINE, $ also matches just before a
	   // final line terminator, so "12\n" passes this check; parseInt then throws on it, the
	   // caller catches that, and the field stays null.
	   Pattern pattern = Pattern.compile("^[0-9]+$"); 
	   return pattern.matcher(str).find(); 
	}

	@Override
	public Integer getType() {
		return type;
	}

	public Integer getAppType() {
		return appType;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getSmsVerificationCode() {
		return smsVerificationCode;
	}

	public String getOpenId() {
		return openId;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	@Override
	public String getAccount() {
		return account;
	}
	
	public String getCheckCode() {
		return checkCode;
	}

	/**
	 * Setters store values exactly as given and do no parsing or decryption, unlike the
	 * constructor.
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public void setSmsVerificationCode(String smsVerificationCode) {
		this.smsVerificationCode = smsVerificationCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getMiniSource() {
		return miniSource;
	}

	public void setMiniSource(String miniSource) {
		this.miniSource = miniSource;
	}

	@Override
	public String toString() {
		// The password and the two codes print as ****** when present and as null when absent, so
		// a log shows whether each was supplied but not its value. Account, username and phone
		// print in their decrypted form.
		return "LoginDetails [type=" + type + ", appType=" + appType + ", account=" + account + ", username=" + username + ", password="
				+ (password == null ? null : "******") + ", checkCode=" + (checkCode == null ? null : "******") + ", smsVerificationCode="
				+ (smsVerificationCode == null ? null : "******") + ", phone=" + phone + ", openId="
				+ openId + ", sessionId=" + sessionId + ", miniSource=" + miniSource + "]";
	}

}
