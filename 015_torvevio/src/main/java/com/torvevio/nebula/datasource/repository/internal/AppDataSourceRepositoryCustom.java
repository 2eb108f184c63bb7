package com.torvevio.nebula.datasource.repository.internal;

import java.sql.Connection;

import org.springframework.stereotype.Repository;

/**
 * 数据源自定义Repository接口
 * 
 */
@Repository
public interface AppDataSourceRepositoryCustom {

	/**
	 * 根据entityManager获取当前连接
	 * 
	 * @return 该数据库连接
	 */
	public Connection findCurrentConnection();

}
