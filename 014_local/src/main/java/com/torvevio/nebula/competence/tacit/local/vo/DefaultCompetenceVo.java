/*
 * Competence view object that extends the SDK CompetenceVo with a business code, URL resource,
 * HTTP methods, description, dynamic-path flag and tag, each documented for Swagger. The fields
 * resource and methods start as empty strings and extractUri starts at 0. A fresh instance
 * therefore returns no null for these three until a setter assigns null.
 */
package com.torvevio.nebula.competence.tacit.local.vo;

import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 功能模块 VO 类
 * 
 * 
 */
public class DefaultCompetenceVo extends CompetenceVo {
	private static final long serialVersionUID = -923285361176238680L;

	// 功能模块的业务编码
	@ApiModelProperty(name = "competenceCode", value = "对应的功能模块的业务编号信息（唯一存在）")
	private String competenceCode;

	// 权限url串
	@ApiModelProperty(name = "resource", value = "权限URL串")
	private String resource = "";

	// 提交方式
	@ApiModelProperty(name = "methods", value = "涉及的方法描述，例如：POST或者POST|GET|DELETE", required = true)
	private String methods = "";

	// 菜单说明
	@ApiModelProperty(value = "菜单说明")
	private String description;

	/**
	 * Holds 1 when resource contains wildcards and 0 for a fixed path; the default of 0 treats a
	 * new entry as fixed.
	 */
	@ApiModelProperty(value = "这个路径是否是带有匹配符的动态路径；1：动态路径；0：非动态路径")
	private Integer extractUri = 0;

	@ApiModelProperty(name = "tag", value = "标签")
	private String tag;

	public String getCompetenceCode() {
		return competenceCode;
	}

	public void setCompetenceCode(String competenceCode) {
		this.competenceCode = competenceCode;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getMethods() {
		return methods;
	}

	public void setMethods(String methods) {
		this.methods = methods;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getExtractUri() {
		return extractUri;
	}

	public void setExtractUri(Integer extractUri) {
		this.extractUri = extractUri;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
