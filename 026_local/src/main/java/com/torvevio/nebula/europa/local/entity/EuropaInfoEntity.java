/*
 * JPA entity for the engine_europa_info table, holding one data view's settings per tenant: owning
 * subsystem, code, name, paging flag, status, source type and the location of a default display
 * file. PersonalizationTemplateEntity refers to rows of this table through europa_info_id, and
 * EuropaInfoRepository looks them up by tenant code and code.
 */
package com.torvevio.nebula.europa.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * The unique index over tenant_code and code (tenant_code is not declared in this class) makes the
 * database reject a second row with the same pair, so findByTenantCodeAndCode can match at most
 * one row.
 */
@Entity
@Table(name = "engine_europa_info", indexes = {
		@Index(name="engine_europa_info_uq1", columnList = "tenant_code , code", unique = true)
})
@org.hibernate.annotations.Table(appliesTo="engine_europa_info", comment="数据视图基本设定信息的数据持久层描述")
public class EuropaInfoEntity extends TenantOpEntity {
	private static final long serialVersionUID = 1740504281760310598L;

	// Required column with no default, so subSystem must be set before the entity is flushed.
	@Column(name = "sub_system", length = 64, nullable = false, columnDefinition = "VARCHAR2(64)")
	private String subSystem;

	@ApiModelProperty("数据视图全系统的唯一编号，和tenantCode + code全系统唯一")
	@Column(name = "code", length = 64, nullable = false, columnDefinition = "VARCHAR2(64)")
	private String code;
	
	@ApiModelProperty("数据视图的中文描述")
	@Column(name = "name", length = 255, nullable = false, columnDefinition = "VARCHAR2(255)")
	private String name;
	
	@ApiModelProperty("该数据视图是否支持分页操作")
	@Column(name = "pageable", nullable = false, columnDefinition = "VARCHAR2(2)")
	private Boolean pageable = false;
	
	@ApiModelProperty("视图状态: 1:正常；0作废")
	@Column(name ="t_status", nullable  = false, columnDefinition = "INT")
	private Integer tstatus = 1;
	
	@ApiModelProperty("数据源来源类型")
	@Column(name = "source_type", nullable = false, columnDefinition = "VARCHAR2(32)")
	private String sourceType;
	
	@ApiModelProperty("数据视图默认展示文件重命名后的文件名字")
	@Column(name = "file_name", length = 512, nullable = true, columnDefinition = "VARCHAR2(512)")
	private String fileName;
	
	@ApiModelProperty("数据视图默认展示文件的存储路径，文件在本地的存储目录（相对位置，不包括文件名）")
	@Column(name="relative_local", length = 512, nullable = true, columnDefinition = "VARCHAR2(512)")
	private String relativeLocal;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getSubSystem() {
		return subSystem;
	}

	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getPageable() {
		return pageable;
	}

	public void setPageable(Boolean pageable) {
		this.pageable = pageable;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRelativeLocal() {
		return relativeLocal;
	}

	public void setRelativeLocal(String relativeLocal) {
		this.relativeLocal = relativeLocal;
	}

	public Integer getTstatus() {
		return tstatus;
	}

	public void setTstatus(Integer tstatus) {
		this.tstatus = tstatus;
	}
	
	
}
