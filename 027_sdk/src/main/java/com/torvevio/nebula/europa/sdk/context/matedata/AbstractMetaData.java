/*
 * Base metadata that keeps fields in a list by position and can also find them by name. sourceType
 * is fixed at construction. The index-based set and add methods follow List rules: set needs an
 * existing position, while add at an index shifts later fields one place right. Every mutator
 * rejects a null field through Validate.notNull, which throws NullPointerException.
 */
package com.torvevio.nebula.europa.sdk.context.matedata;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 元数据的公共实现：按位置保存字段，并可按字段名查找
 */
public abstract class AbstractMetaData implements MetaData {

	private static final long serialVersionUID = 4136570383478521690L;

	/**
	 * 元数据对应的数据源类型
	 */
	private String sourceType;

	/**
	 * 按位置保存的字段
	 */
	private List<MetaDataField> metaDataFields = Lists.newArrayList();

	public AbstractMetaData(String sourceType) {
		this.sourceType = sourceType;
	}

	@Override
	public int getFieldCount() {
		return this.metaDataFields.size();
	}

	@Override
	public MetaDataField getMetaDataField(int index) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
		return this.metaDataFields.get(index);
	}

	@Override
	public MetaDataField getMetaDataField(String columnName) {
		// A linear scan with an exact, case-sensitive match. If two fields share a name, the first
		// by position wins.
		for (MetaDataField metaDataField : this.metaDataFields) {
			if (StringUtils.equals(metaDataField.getFieldName(), columnName)) {
				return metaDataField;
			}
		}
		return null;
	}

	@Override
	public boolean exsitMetaDataField(String columnName) {
		return this.getMetaDataField(columnName) != null;
	}

	@Override
	public void setMetaDataField(int index, MetaDataField metaDataField) {
		Validate.notNull(metaDataField, "元数据字段不能为空");
		// Only replaces an existing position, so on an empty list every index fails. Use
		// addMetaDataField to grow the list.
		this.metaDataFields.set(index, metaDataField);
	}

	@Override
	public void addMetaDataField(int index, MetaDataField metaDataField) {
		Validate.notNull(metaDataField, "元数据字段不能为空");
		// An index equal to the current size is allowed and appends the field.
		this.metaDataFields.add(index, metaDataField);
	}

	@Override
	public void addMetaDataField(MetaDataField metaDataField) {
		Validate.notNull(metaDataField, "元数据字段不能为空");
		this.metaDataFields.add(metaDataField);
	}

	@Override
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * 按位置返回所有字段
	 *
	 * @return 字段列表
	 */
	public List<MetaDataField> getMetaDataFields() {
		// Returns the list held by this object. Adding to it directly skips the null check that
		// the add methods apply.
		return metaDataFields;
	}
}
