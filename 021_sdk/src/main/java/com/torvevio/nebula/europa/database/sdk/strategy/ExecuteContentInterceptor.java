package com.torvevio.nebula.europa.database.sdk.strategy;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteContent;

/**
 * 数据库类型执行计划拦截器
 * 
 *
 */
public interface ExecuteContentInterceptor {

	/**
	 * 返回具体当前拦截器的注册码
	 * 
	 * @return
	 */
	String registerCode();

	/**
	 * 执行当前的拦截器方法
	 * 
	 * @param content
	 *            执行计划的具体抽象定义
	 * @return
	 */
	DatabaseExecuteContent process(DatabaseExecuteContent content);
}
