/*
 * JPA entity mapped to table europa_databasesource, with one row per third-party database
 * connection that a tenant's data views can use. It extends TenantOpEntity, whose own fields are
 * not declared here. It holds only plain properties with getters and setters and no logic. Every
 * column except url_params and t_status is declared not null, so an insert with any of those other
 * properties unset is rejected by the database.
 */
package com.torvevio.nebula.europa.database.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 数据视图可以使用的第三方数据源（按租户）
 */
@Entity
@Table(name = "europa_databasesource")
@org.hibernate.annotations.Table(appliesTo = "europa_databasesource", comment = "数据视图可以使用的第三方数据源（按租户）")
public class DataSourceEntity extends TenantOpEntity {

	private static final long serialVersionUID = 6029420011766372045L;

	/**
	 * 数据源业务编号
	 */
	@Column(name = "code", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '数据源业务编号'")
	private String code;

	/**
	 * 数据库类型（mysql、oracle）
	 */
	@Column(name = "type", length = 32, nullable = false, columnDefinition = "varchar(32) COMMENT '数据库类型（mysql、oracle）'")
	private String type;

	/**
	 * 数据库连接地址
	 */
	@Column(name = "address", length = 255, nullable = false, columnDefinition = "varchar(255) COMMENT '数据库连接地址'")
	private String address;

	/**
	 * 数据库连接端口
	 */
	@Column(name = "port", nullable = false, columnDefinition = "INT(10) COMMENT '数据库连接端口'")
	private Integer port;

	/**
	 * 连接的数据库名
	 */
	@Column(name = "db_name", length = 128, nullable = false, columnDefinition = "varchar(128) COMMENT '连接的数据库名'")
	private String dbName;

	/**
	 * 数据库用户名
	 */
	@Column(name = "user_name", length = 128, nullable = false, columnDefinition = "varchar(128) COMMENT '数据库用户名'")
	private String userName;

	/**
	 * 数据库密码（加密保存）
	 */
	@Column(name = "password", length = 512, nullable = false, columnDefinition = "varchar(512) COMMENT '数据库密码（加密保存）'")
	private String password;

	/**
	 * 连接URL的附加参数
	 */
	@Column(name = "url_params", length = 512, nullable = true, columnDefinition = "varchar(512) COMMENT '连接URL的附加参数'")
	private String urlParams;

	/**
	 * 状态：1启用，0禁用
	 */
	@Column(name = "t_status", nullable = true, columnDefinition = "INT(10) COMMENT '状态：1启用，0禁用'")
	private Integer tstatus;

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
	 * Port is an Integer, so it reads as null until it is set, even though the column forbids
	 * null.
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
	 * Returned exactly as stored. Neither this getter nor setPassword encrypts or decrypts
	 * anything, so any encryption the column comment mentions is done by whoever calls
	 * setPassword.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Free text stored as given; this class does not parse it or check its format.
	 */
	public String getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	/**
	 * May return null, because t_status is the one status-like column declared nullable and the
	 * entity sets no default. Callers should not unbox it unchecked.
	 */
	public Integer getTstatus() {
		return tstatus;
	}

	public void setTstatus(Integer tstatus) {
		this.tstatus = tstatus;
	}
}
