/*
 * Holds one registered selection scope as plain data: its scope key and select name plus the key
 * and name of its control. It has no matching logic; SelectScopeRegisterService.matched takes a
 * controlKey and values for that.
 */
package com.torvevio.nebula.mars.sdk.vo;

public class SelectScopeRegisterVo {

	/**
	 * 该数据权限的控件的KEY编号
	 */
	private String controlKey;

	/**
	 * 该数据权限的控件的KEY名字
	 */
	private String controlName;

	/**
	 * 数据权限key值
	 */
	private String scopeKey;

	/**
	 * 该数据权限的控件的名字
	 */
	private String selectName;

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public String getScopeKey() {
		return scopeKey;
	}

	public void setScopeKey(String scopeKey) {
		this.scopeKey = scopeKey;
	}

	public String getSelectName() {
		return selectName;
	}

	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}
}
