/*
 * Holds one registered selection mode as plain data, its fields matching
 * SelectAuthorityModeRegister with isArrayValue and isStaticValue kept as Boolean flags; modeValue
 * and converterModeValue are filled per call with the current user's value and its converted value
 * instead of describing the mode. It keeps Object equality, so the Sets from findByAuthorityCodes
 * treat equal-looking instances as distinct.
 */
package com.torvevio.nebula.mars.sdk.vo;

public class SelectAuthorityModeRegisterVo {

	/**
	 * 数据权限key值
	 */
	private String modeKey;

	/**
	 * 数据权限名字
	 */
	private String modeName;

	/**
	 * 该数据权限的控件的key信息
	 */
	private String controlKey;

	/**
	 * 该数据权限的排序信息
	 */
	private int sort;

	/**
	 * 数据权限的具体值对应的组编码信息
	 */
	private String groupCode;

	/**
	 * 当前权限是否为多选
	 */
	private Boolean arrayValue;

	/**
	 * 该权限是否为静态权限（无法通过当前登录用户得到的权限）
	 */
	private Boolean staticValue;

	/**
	 * 该权限对应的类型值
	 */
	private String modeValueClass;

	/**
	 * 根据当前用户获得的权限信息 (临时拼装属性，用于存储自身当前的数据权限，用来标识当前用户是否有该权限值)
	 */
	private Object modeValue;

	/**
	 * 转化权限对应的key值
	 */
	private String converterKey;

	/**
	 * 转化权限对应的权限值，例如根据组织，算子组织（注意，这个属性在本对象中只是在计算之前赋予对应的值，本身不存储任何值）
	 */
	private Object converterModeValue;

	public String getModeKey() {
		return modeKey;
	}

	public void setModeKey(String modeKey) {
		this.modeKey = modeKey;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	/**
	 * A primitive int, so a mode whose sort was never set reads as 0.
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * A boxed Boolean: an unset flag returns null, and unboxing it in a condition throws
	 * NullPointerException.
	 */
	public Boolean getArrayValue() {
		return arrayValue;
	}

	public void setArrayValue(Boolean arrayValue) {
		this.arrayValue = arrayValue;
	}

	public Boolean getStaticValue() {
		return staticValue;
	}

	public void setStaticValue(Boolean staticValue) {
		this.staticValue = staticValue;
	}

	/**
	 * The value type is held as a class-name String, not the Class object the register returns.
	 */
	public String getModeValueClass() {
		return modeValueClass;
	}

	public void setModeValueClass(String modeValueClass) {
		this.modeValueClass = modeValueClass;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getConverterKey() {
		return converterKey;
	}

	public void setConverterKey(String converterKey) {
		this.converterKey = converterKey;
	}

	public Object getModeValue() {
		return modeValue;
	}

	public void setModeValue(Object modeValue) {
		this.modeValue = modeValue;
	}

	public Object getConverterModeValue() {
		return converterModeValue;
	}

	public void setConverterModeValue(Object converterModeValue) {
		this.converterModeValue = converterModeValue;
	}

}
