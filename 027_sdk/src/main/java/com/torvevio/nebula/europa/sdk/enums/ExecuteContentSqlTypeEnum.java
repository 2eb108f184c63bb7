/*
 * The three kinds of SQL a data view run builds. Each carries a fixed integer from 1 to 3 through
 * getStatus, which is separate from the ordinal, which starts at 0.
 */
package com.torvevio.nebula.europa.sdk.enums;

/**
 * 数据视图执行时构建的SQL类型：内容查询、数量查询、统计查询
 */
public enum ExecuteContentSqlTypeEnum {

	/**
	 * 查询数据内容（可分页）
	 */
	CONTENT_SQL(1),

	/**
	 * 仅统计数据量
	 */
	COUNT_SQL(2),

	/**
	 * 字段统计（求和、平均）
	 */
	STATISTIC_SQL(3);

	private Integer status;

	private ExecuteContentSqlTypeEnum(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return status;
	}
}
