/*
 * Carries one chosen data-permission item between caller and service: group code and mode key name
 * the mode, and two arrays hold the picked values and their display names. MarsAuthorityDetail has
 * the same four fields but on a UuidVo base.
 */
package com.torvevio.nebula.mars.sdk.dto;

import io.swagger.annotations.ApiModel;

/**
 * 数据传输对象——数据权限明细
 */
@ApiModel(value = "MarsAuthorityExcludedFieldDetailDto", description = "数据传输对象——某个数据权限已选定的某条具体数据权限项目")
public class MarsAuthorityDetailDto {

	/**
	 * 数据权限分组ID
	 */
	private String selectModeGroupCode;
	/**
	 * 数据权限key值
	 */
	private String selectModeKey;
	/**
	 * 数据权限选择的值
	 */
	private String[] selectModeValues;
	/**
	 * 数据权限选择的值的名称
	 */
	private String[] selectModeValueNames;

	public String getSelectModeGroupCode() {
		return selectModeGroupCode;
	}

	public void setSelectModeGroupCode(String selectModeGroupCode) {
		this.selectModeGroupCode = selectModeGroupCode;
	}

	public String getSelectModeKey() {
		return selectModeKey;
	}

	public void setSelectModeKey(String selectModeKey) {
		this.selectModeKey = selectModeKey;
	}

	public String[] getSelectModeValues() {
		return selectModeValues;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later edits to it show here; nothing ties
	 * its length to selectModeValueNames.
	 */
	public void setSelectModeValues(String[] selectModeValues) {
		this.selectModeValues = selectModeValues;
	}

	public String[] getSelectModeValueNames() {
		return selectModeValueNames;
	}

	public void setSelectModeValueNames(String[] selectModeValueNames) {
		this.selectModeValueNames = selectModeValueNames;
	}
}
