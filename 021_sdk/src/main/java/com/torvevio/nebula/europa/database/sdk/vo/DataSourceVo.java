/*
 * Transfer object for a tenant's third-party data source, with the same properties as
 * DataSourceEntity, documented for Swagger. Every getter and setter stores or returns its value
 * unchanged, with no checks.
 */
package com.torvevio.nebula.europa.database.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 数据视图可以使用的第三方数据源（按租户）
 */
@ApiModel(description = "数据视图可以使用的第三方数据源（按租户）")
public class DataSourceVo extends TenantOpVo {

	private static final long serialVersionUID = -2160287313393546208L;

	@ApiModelProperty("数据源业务编号，和tenantCode一起唯一")
	private String code;

	@ApiModelProperty("数据库类型（mysql、oracle）")
	private String type;

	@ApiModelProperty("数据库连接地址（IP或者域名）")
	private String address;

	@ApiModelProperty("数据库连接端口")
	private Integer port;

	@ApiModelProperty("连接的数据库名")
	private String dbName;

	@ApiModelProperty("数据库用户名")
	private String userName;

	@ApiModelProperty("数据库密码（保存时加密）")
	private String password;

	@ApiModelProperty("连接URL的附加参数")
	private String urlParams;

	@ApiModelProperty("状态：1启用，0禁用")
	private Integer tstatus;

	/**
	 * The annotation says code is unique together with tenantCode. Nothing in this class enforces
	 * that.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * May be null until set; callers should not unbox it unchecked.
	 */
	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns whatever was set. This class neither encrypts, decrypts nor masks the password.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	/**
	 * No default here, unlike EuropaInfoVo, whose tstatus starts at 1. This value stays null until
	 * set.
	 */
	public Integer getTstatus() {
		return tstatus;
	}

	public void setTstatus(Integer tstatus) {
		this.tstatus = tstatus;
	}
}
