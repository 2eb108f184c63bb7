/*
 * Carries the filter values for a competence query; every field starts non-null, so an unset text
 * criterion is an empty string and the status starts at 1.
 */
package com.torvevio.nebula.rbac.local.dto;

import io.swagger.annotations.ApiModelProperty;

/**
 * 功能的查询数据传输对象
 * 
 */
public class CompetenceConditionDto {
	@ApiModelProperty(value = "功能备注（功能中文名）")
	private String comment = "";
	@ApiModelProperty(value = "涉及的方法描述")
	private String methods = "";
	@ApiModelProperty("功能状态")
	private Integer tstatus = 1;
	@ApiModelProperty(value = "权限URL串")
	private String resource = "";

	public String getComment() {
		return this.comment;
	}

	/**
	 * Setters store the given value as is, so passing null replaces the non-null default.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getMethods() {
		return this.methods;
	}

	public void setMethods(String methods) {
		this.methods = methods;
	}

	public Integer getTstatus() {
		return this.tstatus;
	}

	public void setTstatus(Integer tstatus) {
		this.tstatus = tstatus;
	}

	public String getResource() {
		return this.resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
}
