/*
 * JPA entity for table engine_default_competence, one row per stored permission entry that ties a
 * URL pattern and HTTP method text to a competence code, a path-variable flag and an optional
 * grouping tag. The endpoint init process reads every row and joins resource and methods with + to
 * decide which request mappings are already recorded, so these two fields must hold exactly the
 * scanned pattern and method text to be recognised.
 */
package com.torvevio.nebula.competence.tacit.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

@Entity
@Table(name = "engine_default_competence", indexes = {
		@Index(name = "engine_default_c_idx1", columnList = "competence_code", unique = true),
		})
@ApiModel(value = "DefaultCompetenceEntity", description="默认页面按钮数据持久化描述")
public class DefaultCompetenceEntity extends UuidEntity {
	private static final long serialVersionUID = -5141006309539490152L;

	// Not null; uniqueness comes from index engine_default_c_idx1, not from the column mapping.
	@ApiModelProperty(name = "competenceCode", value = "对应的功能模块的业务编号信息（唯一存在）")
	@Column(name = "competence_code", nullable = false, columnDefinition="VARCHAR2(255)")
	private String competenceCode;

	// Field resource maps to column resources; the empty-string default keeps the not-null column
	// satisfied when the field is never set.
	@ApiModelProperty(name = "resource", value = "权限URL串")
	@Column(name = "resources", nullable = false, columnDefinition="VARCHAR2(255)")
	private String resource = "";

	// Holds text such as POST or POST|GET|DELETE, at most 64 characters.
	@ApiModelProperty(name = "methods", value = "涉及的方法描述，例如：POST或者POST|GET|DELETE", required = true)
	@Column(name = "methods", length = 64, nullable = false, columnDefinition="VARCHAR2(64)")
	private String methods = "";

	// Defaults to 0; the init process sets 1 on its value object when the URL holds a path
	// variable such as {id}.
	@Column(name = "extract_uri", nullable = false, columnDefinition="INT")
	private Integer extractUri = 0;

	// The only nullable column here; holds the grouping label.
	@ApiModelProperty(name = "tag", value = "标签")
	@Column(name = "tag", columnDefinition="VARCHAR2(255)")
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
