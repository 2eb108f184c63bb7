/*
 * Holds one saved data-permission item on a UuidVo base, with the same four fields as
 * MarsAuthorityDetailDto: group code and mode key naming the mode, and arrays of the picked values
 * and their display names.
 */
package com.torvevio.nebula.mars.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

public class MarsAuthorityDetail extends UuidVo {

	private static final long serialVersionUID = 6025235127759363751L;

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
	 * Keeps the array reference it is given, so later edits to that array show here; no check ties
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
