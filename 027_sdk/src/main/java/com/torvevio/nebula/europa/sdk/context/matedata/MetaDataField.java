package com.torvevio.nebula.europa.sdk.context.matedata;

import java.io.Serializable;

/**
 * 数据视图输出结构中的一个字段；元数据会以序列化的方式复制，所以实现必须可序列化
 */
public interface MetaDataField extends Serializable {

	/**
	 * 字段名（查询结果中的列名）
	 *
	 * @return 字段名
	 */
	public String getFieldName();
}
