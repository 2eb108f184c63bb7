/*
 * Describes a database query's metadata: its positional parameters and its primary key fields.
 * addParameter validates each parameter and stores it in a TreeMap keyed by index, so
 * getParameters yields parameters in ascending index order whatever order they were added in. The
 * comparator is its own Serializable class because a TreeMap serializes only when its comparator
 * does. That matters when this object is deep-copied by serialization.
 */
package com.torvevio.nebula.europa.database.sdk.context.matedata;

import com.torvevio.nebula.europa.sdk.context.matedata.AbstractMetaData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/**
 * 数据源查询信息实体对象
 * 
 *
 */
public class DatabaseMetaData extends AbstractMetaData {

	private static final long serialVersionUID = -5375454613225491481L;
	private TreeMap<Integer, DatabaseMetaDataParameter> parameterMappings = Maps.newTreeMap(new DatabaseQueryMetaDataComparator());
	private List<DatabaseMetaDataField> primaryKeyFields = Lists.newArrayList();

	private static class DatabaseQueryMetaDataComparator implements Serializable, Comparator<Integer> {

		private static final long serialVersionUID = 67331616298107342L;

		/**
		 * 按索引位升序比较，相同索引位返回0
		 */
		@Override
		public int compare(Integer o1, Integer o2) {
			return Integer.compare(o1, o2);
		}
	};

	public DatabaseMetaData(String sourceType) {
		super(sourceType);
	}

	public void addParameter(int index, String parameterName, String parameterClassName) {
		// Rules: the index starts at 1, the name and class name must be non-blank, and each index
		// may hold only one parameter; any breach throws before the map changes.
		Validate.isTrue(index >= 1, "查询条件的索引位必须大于等于1");
		Validate.notBlank(parameterName, "查询条件的名称，必须传入");
		Validate.notBlank(parameterClassName, "查询条件的对应类型，必须传入");
		Validate.isTrue(this.parameterMappings.get(index) == null, "一个索引位只能添加一次");

		Collection<DatabaseMetaDataParameter> parameters = this.parameterMappings.values();
		if (!CollectionUtils.isEmpty(parameters)) {
			for (DatabaseMetaDataParameter item : parameters) {
				String itemName = item.getParameterName();
				String itemClassName = item.getParameterClassName();
				// A name may appear at several indexes only with the same class: id/Long at 1 and
				// id/Long at 2 pass, while id/String at 3 then fails.
				if (StringUtils.equals(itemName, parameterName)) {
					Validate.isTrue(StringUtils.equals(itemClassName, parameterClassName),
							"同一个parameterName名字可以添加多次，但是每一次添加时，其parameterClassName信息必须一致");
				}
			}
		}

		DatabaseMetaDataParameter currentQueryParameter = new DatabaseMetaDataParameter();
		currentQueryParameter.setIndex(index);
		currentQueryParameter.setParameterClassName(parameterClassName);
		currentQueryParameter.setParameterName(parameterName);
		this.parameterMappings.put(index, currentQueryParameter);
	}

	/**
	 * 返回所有的参数列表
	 * 
	 * @return
	 */
	public Collection<DatabaseMetaDataParameter> getParameters() {
		// A live view of the map's values in index order, not a copy.
		return this.parameterMappings.values();
	}

	/**
	 * @return the primaryKeyFields
	 */
	public List<DatabaseMetaDataField> getPrimaryKeyFields() {
		return primaryKeyFields;
	}

	/**
	 * @param primaryKeyFields
	 *            the primaryKeyFields to set
	 */
	public void setPrimaryKeyFields(List<DatabaseMetaDataField> primaryKeyFields) {
		this.primaryKeyFields = primaryKeyFields;
	}
}
