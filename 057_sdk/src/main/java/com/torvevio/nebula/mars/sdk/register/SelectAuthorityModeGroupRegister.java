package com.torvevio.nebula.mars.sdk.register;

import java.util.Set;

/**
 * 业务模块构建信息的注册器
 *
 */
public interface SelectAuthorityModeGroupRegister {

	/**
	 * @return 组代码
	 */
	String groupCode();

	/**
	 * @return 组名字
	 */
	String groupName();

	/**
	 * @return 返回列表页面的所有的字段信息，注意，这里返回的只是页面字段名称，就是对应 a-table
	 *         组件中的key值或者dataIndex值
	 */
	Set<String> viewFieldNames();

	/**
	 * @return 返回实体中相关的业务编码字段名称集合，该值直接用于select语句，因此返回结果应该为数据库字段名
	 */
	Set<String> repositoryFieldNames();

	/**
	 * 
	 * @return 返回是否为默认组信息.默认为否
	 */
	default Boolean defaultGroup() {
		// Groups count as non-default unless overridden. The boxed return type lets an override
		// return null.
		return Boolean.FALSE;
	}
}
