/*
 * Lists the four SQL statement kinds, INSERT, UPDATE, DELETE and SELECT, that interceptor
 * strategies receive with each statement.
 */
package com.torvevio.nebula.common.repository.interceptor;

/*
 ***************************************************************************************************
 * 该类用于描述SQL命令的类型，一共有INSERT、UPDATE、DELETE、SELECT四种类型
 ***************************************************************************************************
 */
public enum SqlCommandType {
	INSERT,
	UPDATE,
	DELETE,
	SELECT;
}
