/*
 * Serializable description of one output column of a database query. Only getFieldName belongs to
 * the MetaDataField interface; the other properties add database detail. AbstractMetaData looks
 * fields up by getFieldName, so lookups go by fieldName, which may be a column alias, and never by
 * fieldOriginalName.
 */
package com.torvevio.nebula.europa.database.sdk.context.matedata;

import com.torvevio.nebula.europa.sdk.context.matedata.MetaDataField;

/**
 * 数据库查询语句输出的一个字段的描述
 */
public class DatabaseMetaDataField implements MetaDataField {

	private static final long serialVersionUID = -1772373120512592465L;

	/**
	 * 字段所属数据表在SQL中的别名
	 */
	private String alias;

	/**
	 * 字段所属的数据表名
	 */
	private String tableName;

	/**
	 * 字段名（查询结果中的列名，可能是别名）
	 */
	private String fieldName;

	/**
	 * 字段中文名
	 */
	private String fieldCnName;

	/**
	 * 字段在数据表中的原始名
	 */
	private String fieldOriginalName;

	/**
	 * 字段备注
	 */
	private String fieldComment;

	/**
	 * 字段值对应的java类型
	 */
	private String javaClassName;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * This is the value that metadata name lookups compare against, with a case-sensitive exact
	 * match.
	 */
	@Override
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldCnName() {
		return fieldCnName;
	}

	public void setFieldCnName(String fieldCnName) {
		this.fieldCnName = fieldCnName;
	}

	public String getFieldOriginalName() {
		return fieldOriginalName;
	}

	public void setFieldOriginalName(String fieldOriginalName) {
		this.fieldOriginalName = fieldOriginalName;
	}

	public String getFieldComment() {
		return fieldComment;
	}

	public void setFieldComment(String fieldComment) {
		this.fieldComment = fieldComment;
	}

	/**
	 * A class name kept as text. Nothing here loads or checks it.
	 */
	public String getJavaClassName() {
		return javaClassName;
	}

	public void setJavaClassName(String javaClassName) {
		this.javaClassName = javaClassName;
	}
}
