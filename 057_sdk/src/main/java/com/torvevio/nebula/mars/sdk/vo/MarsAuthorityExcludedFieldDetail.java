/*
 * Records one field hidden from display by a data-permission setting, tied to that setting through
 * marsAuthorityId; the excluded-field service hands these out in sets, grouped by authority code
 * in findGroupByMarsAuthorityCodes. It keeps Object equality, so a Set holds two instances with
 * equal fields as separate entries.
 */
package com.torvevio.nebula.mars.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "MarsAuthorityExcludedFieldDetail", description = "某个数据权限设定中已被排除显示的字段信息")
public class MarsAuthorityExcludedFieldDetail extends UuidVo {

	private static final long serialVersionUID = 8557181985389505694L;

	/**
	 * required = true only marks the property in the API docs; nothing in this class rejects a
	 * null id.
	 */
	@ApiModelProperty(name = "marsAuthorityId", value = "对应的数据权限设定编号", required = true)
	private String marsAuthorityId;

	@ApiModelProperty(name = "excludedField", value = "已被排除显示的字段业务编号")
	private String excludedField;

	@ApiModelProperty(name = "excludedFieldName", value = "参考的中文，可以有也可以没有，主要就是用来做显示")
	private String excludedFieldName;

	public String getMarsAuthorityId() {
		return marsAuthorityId;
	}

	public void setMarsAuthorityId(String marsAuthorityId) {
		this.marsAuthorityId = marsAuthorityId;
	}

	public String getExcludedField() {
		return excludedField;
	}

	public void setExcludedField(String excludedField) {
		this.excludedField = excludedField;
	}

	public String getExcludedFieldName() {
		return excludedFieldName;
	}

	public void setExcludedFieldName(String excludedFieldName) {
		this.excludedFieldName = excludedFieldName;
	}
}
