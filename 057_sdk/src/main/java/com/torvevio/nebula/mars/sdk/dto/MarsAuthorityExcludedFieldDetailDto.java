/*
 * Carries one field hidden from a list page by a data-permission setting: the field's business
 * code plus an optional name used only for display. Unlike MarsAuthorityExcludedFieldDetail it has
 * no marsAuthorityId, so it cannot name its owning setting itself.
 */
package com.torvevio.nebula.mars.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 数据传输对象——数据权限中已被排除显示的字段
 */
@ApiModel(value = "MarsAuthorityExcludedFieldDetailDto", description = "数据传输对象——某个数据权限设定中已被排除显示的字段信息")
public class MarsAuthorityExcludedFieldDetailDto {

	@ApiModelProperty(name = "excludedField", value = "已被排除显示的字段业务编号")
	private String excludedField;

	@ApiModelProperty(name = "excludedFieldName", value = "参考的中文，可以有也可以没有，主要就是用来做显示")
	private String excludedFieldName;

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
