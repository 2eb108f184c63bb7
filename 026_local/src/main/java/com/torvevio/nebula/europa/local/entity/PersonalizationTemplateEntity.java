/*
 * JPA entity for the engine_europa_pa_template_info table, storing a personalised display template
 * for a data view as a required style file location. Each row may point to one EuropaInfoEntity
 * through europa_info_id, and several templates can share the same view.
 */
package com.torvevio.nebula.europa.local.entity;

import com.torvevio.nebula.common.entity.TenantEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Template codes are unique per tenant, enforced by the database index on tenant_code and code.
 */
@Entity
@Table(name = "engine_europa_pa_template_info", indexes = {
		@Index(name="engine_europa_p_t_i_uq1", columnList = "tenant_code , code", unique = true)
})
@org.hibernate.annotations.Table(appliesTo="engine_europa_pa_template_info", comment="针对个人或者特定人群的个性化数据视图展示模板")
public class PersonalizationTemplateEntity extends TenantEntity {

	private static final long serialVersionUID = -4755796339657311276L;

	@ApiModelProperty("个性化设定信息业务编号，和tenantCode + code全系统唯一")
	@Column(name = "code", length = 64, nullable = false, columnDefinition = "VARCHAR2(64)")
	private String code;
	
	// Unlike the default file fields on EuropaInfoEntity, both the file name and the relative
	// directory are required here.
	@ApiModelProperty("数据视图个性样式文件重命名后的文件名字")
	@Column(name = "file_name", length = 512, nullable = false, columnDefinition = "VARCHAR2(512)")
	private String fileName;
	
	@ApiModelProperty("数据视图个性样式文件的存储路径，文件在本地的存储目录（相对位置，不包括文件名）")
	@Column(name="relative_local", length = 512, nullable = false, columnDefinition = "VARCHAR2(512)")
	private String relativeLocal;
	
	// Lazy loading means the view is not read with the template; the repository queries fetch-join
	// it, so templates loaded by other means may need an open session before getEuropaInfo is
	// used.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="europa_info_id")
	private EuropaInfoEntity europaInfo;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public EuropaInfoEntity getEuropaInfo() {
		return europaInfo;
	}

	public void setEuropaInfo(EuropaInfoEntity europaInfo) {
		this.europaInfo = europaInfo;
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
}
