package com.torvevio.nebula.common.repository.interceptor;

import java.sql.Connection;

/*
 ***************************************************************************************************
 * Nebula项目的sql拦截处理策略。<br/>
 * 一个sql可能存在多个拦截策略，存在多个拦截策略时按照{@link #sort()}给出的顺序依次处理。<br/>
 ***************************************************************************************************
 */
public interface NebulaRepositoryInterceptorStrategy {

	/**
	 * 本拦截策略的处理顺序
	 *
	 * @return 顺序值
	 */
	int sort();

	/**
	 * 对sql语句进行拦截处理，并返回处理后的sql语句
	 *
	 * @param sqlCommandType sql类型
	 * @param sql sql语句<br/>
	 * @param conn connection对象
	 * @return String sql语句
	 */
	String intercept(SqlCommandType sqlCommandType, String sql, Connection conn);
}
