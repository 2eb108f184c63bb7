package com.torvevio.nebula.datasource.event;

import com.torvevio.nebula.datasource.entity.AppDataSource;

import javax.sql.DataSource;

/**
 * 动态数据源的获取事件监听器接口，这个接口主要用于对创建数据源实例时的一些补充性的操作
 *
 */
public interface RequestMultiDataSourceEventListener {

    /**
     * 当动态的数据源信息实体被创建出来时的事件触发在这里，用户可以根据需求，自行创建一个动态数据源
     *
     * @param appDataSource 数据源信息
     * @return 数据源实例
     */
    DataSource onCreateDataSource(AppDataSource appDataSource);

}
