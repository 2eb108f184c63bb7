package com.torvevio.nebula.europa.database.sdk.strategy;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * 外部查询具体实现接口定义
 * 
 *
 */
public interface ExternalQueryInterceptor {

	/**
	 * 返回当前外部查询的唯一编码，用于根据这个唯一编码获取对应的外部查询实现
	 * 
	 * @return
	 */
	String code();

	/**
	 * 返回当前外部查询的名称，用于区分当前的外部查询的具体含义
	 * 
	 * @return
	 */
	String name();

	/**
	 * 执行外部请求查询方法
	 * 
	 * @param em
	 *            实体管理器
	 * @param metaData
	 *            元数据信息
	 * @param europaVo
	 *            执行计划的vo信息载体
	 * @param content
	 *            执行计划的具体内容
	 * @param params
	 *            外部接口传的参数信息
	 * @return
	 */
	List<Object[]> process(EntityManager em, MetaData metaData, EuropaInfoVo europaVo, ExecuteContent content, String... params);
}
