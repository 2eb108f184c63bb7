/*
 * Druid connection pool that takes its username and password in encrypted form: both setters pass
 * the value through ConfigTools.decrypt before handing it to the pool. A value that fails to
 * decrypt stops configuration with an IllegalArgumentException that carries the cause.
 */
package com.torvevio.nebula.datasource.service.internal;

import com.alibaba.druid.filter.config.ConfigTools;
import com.alibaba.druid.pool.DruidDataSource;

/**
 * 应用数据源的Druid连接池：应用数据源（AppDataSource）中的用户名和密码以ConfigTools加密后保存，
 * 设置到连接池时在这里解密
 */
public class DecryptDruidSource extends DruidDataSource {

	private static final long serialVersionUID = 2912307390418702353L;

	@Override
	public void setUsername(String username) {
		super.setUsername(this.decrypt(username));
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(this.decrypt(password));
	}

	private String decrypt(String cipherText) {
		try {
			return ConfigTools.decrypt(cipherText);
		} catch (Exception e) {
			throw new IllegalArgumentException("应用数据源连接信息解密失败", e);
		}
	}
}
