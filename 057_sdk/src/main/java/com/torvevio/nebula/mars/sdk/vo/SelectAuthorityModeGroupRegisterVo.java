/*
 * Plain holder pairing a group's code and name with two field-name sets: the names as the list
 * page shows them and the database field names behind them. Both are Sets, so a repeated name is
 * kept once, and all fields stay null until set.
 */
package com.torvevio.nebula.mars.sdk.vo;

import java.util.Set;

/**
 * Flattened form of a SelectAuthorityModeGroupRegister.
 */
public class SelectAuthorityModeGroupRegisterVo {

	/**
	 * 组代码
	 */
	private String groupCode;

	/**
	 * 组名字
	 */
	private String groupName;

	/**
	 * 列表页面的字段名称（a-table组件中的key值或者dataIndex值）
	 */
	private Set<String> viewFieldNames;

	/**
	 * 实体中相关的业务编码字段名称集合（数据库字段名）
	 */
	private Set<String> repositoryFieldNames;

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Set<String> getViewFieldNames() {
		return viewFieldNames;
	}

	public void setViewFieldNames(Set<String> viewFieldNames) {
		this.viewFieldNames = viewFieldNames;
	}

	public Set<String> getRepositoryFieldNames() {
		return repositoryFieldNames;
	}

	public void setRepositoryFieldNames(Set<String> repositoryFieldNames) {
		this.repositoryFieldNames = repositoryFieldNames;
	}
}
