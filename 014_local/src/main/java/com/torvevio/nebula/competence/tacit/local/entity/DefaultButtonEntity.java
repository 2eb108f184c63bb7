/*
 * JPA entity for table engine_default_button, holding one button code on top of what UuidEntity
 * provides.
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
@Table(name = "engine_default_button", indexes = {
		@Index(name = "engine_default_b_idx1", columnList = "button_code", unique = true)
		})
@ApiModel(value = "DefaultButtonEntity", description="默认页面按钮数据持久化描述")
public class DefaultButtonEntity extends UuidEntity {
	private static final long serialVersionUID = 5188415361499519018L;

	// Uniqueness is enforced twice, by the unique column and by index engine_default_b_idx1, so
	// storing a duplicate or null code fails in the database.
	@ApiModelProperty(name = "buttonCode", value = "按钮业务编码，系统中唯一存在", required = true)
	@Column(name = "button_code", unique = true, nullable = false, columnDefinition="VARCHAR2(255)")
	private String buttonCode;

	public String getButtonCode() {
		return buttonCode;
	}

	public void setButtonCode(String buttonCode) {
		this.buttonCode = buttonCode;
	}
}
