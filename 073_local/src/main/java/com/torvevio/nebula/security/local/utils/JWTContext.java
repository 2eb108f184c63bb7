/*
 * Carries the identity data that JwtUtils puts into and reads back out of a token: tenant code,
 * identity type, account, user info JSON, and an optional expiration and ttl. The constructors are
 * package-private, so only code in this package builds instances, and no setters exist after
 * construction.
 */
package com.torvevio.nebula.security.local.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * JWT 头对象
 *
 */
public class JWTContext {

	/**
	 * 租户身份标识
	 */
	private String tenantCode;

	/**
	 * 授权类型
	 */
	private String identityType;

	/**
	 * 用户身份账号
	 */
	private String account;

	/**
	 * 用户身份信息
	 */
	private JSONObject userInfo;

	/**
	 * JWT TOKEN有效期
	 */
	private Date expiration;

	/**
	 * TTL
	 */
	private Integer ttl;

	/**
	 * Leaves expiration and ttl null, so callers of getExpiration and getTtl must allow for null.
	 */
	JWTContext(String tenantCode, String identityType, String account, JSONObject userInfo) {
		this.tenantCode = tenantCode;
		this.identityType = identityType;
		this.account = account;
		this.userInfo = userInfo;
	}

	JWTContext(String tenantCode, String identityType, String account, JSONObject userInfo, Date expiration) {
		this.tenantCode = tenantCode;
		this.identityType = identityType;
		this.account = account;
		this.userInfo = userInfo;
		this.expiration = expiration;
	}

	/**
	 * Sets ttl but leaves expiration null; encode(JWTContext, ...) copies this ttl into the token
	 * header as it is.
	 */
	JWTContext(String tenantCode, String identityType, String account, JSONObject userInfo, Integer ttl) {
		this.tenantCode = tenantCode;
		this.identityType = identityType;
		this.account = account;
		this.userInfo = userInfo;
		this.ttl = ttl;
	}

	/**
	 * JwtUtils.decode uses this form; its ttl is null when the token header had no ttl entry.
	 */
	JWTContext(String tenantCode, String identityType, String account, JSONObject userInfo, Date expiration, Integer ttl) {
		this.tenantCode = tenantCode;
		this.identityType = identityType;
		this.account = account;
		this.userInfo = userInfo;
		this.expiration = expiration;
		this.ttl = ttl;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public String getIdentityType() {
		return identityType;
	}

	public String getAccount() {
		return account;
	}

	public JSONObject getUserInfo() {
		return userInfo;
	}

	public Date getExpiration() {
		return expiration;
	}

	public Integer getTtl() {
		return ttl;
	}
}
