package com.torvevio.platform.datasource.event;

import com.torvevio.platform.datasource.entity.AppDataSource;

import javax.sql.DataSource;

/**
 * 获取DataSource对象的事件方法
 */
public interface RequestMultiDataSourceEventListener {

	/**
	 * 监听事件,创建或者重新创建一个新的DataSource对象
	 * 
	 * @param appDataSource     根据app code从数据库中或者cache中查找到的对象
	 * @return dataSource
	 */
	public DataSource onCreateDataSource(AppDataSource appDataSource);

}
