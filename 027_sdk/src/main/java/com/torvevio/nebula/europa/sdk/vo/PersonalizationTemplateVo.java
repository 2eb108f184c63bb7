/*
 * Transfer object for a personalized display template of one data view. It is identified by
 * tenantCode plus code and linked to its view through europaInfoCode. mathedMapping holds the
 * match information each strategy extracted, keyed by strategy name.
 * AccountPersonalizationTemplateStrategy builds its Redis key from this object's code.
 */
package com.torvevio.nebula.europa.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * 针对个人或者特定人群的个性化数据视图展示模板
 */
@ApiModel(description = "针对个人或者特定人群的个性化数据视图展示模板")
public class PersonalizationTemplateVo extends UuidVo {

	private static final long serialVersionUID = 4411790270640416377L;

	@ApiModelProperty("租户编号")
	private String tenantCode;

	@ApiModelProperty("个性化设定信息业务编号，和tenantCode + code全系统唯一")
	private String code;

	@ApiModelProperty("数据视图个性样式文件重命名后的文件名字")
	private String fileName;

	@ApiModelProperty("数据视图个性样式文件的存储路径（相对位置，不包括文件名）")
	private String relativeLocal;

	@ApiModelProperty("对应的数据视图业务编号")
	private String europaInfoCode;

	@ApiModelProperty("各个性化模板策略（按策略名）提取的匹配信息")
	private Map<String, String> mathedMapping;

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	/**
	 * Forms the second half of the "tenant|code" key that AccountPersonalizationTemplateStrategy
	 * uses.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getEuropaInfoCode() {
		return europaInfoCode;
	}

	public void setEuropaInfoCode(String europaInfoCode) {
		this.europaInfoCode = europaInfoCode;
	}

	/**
	 * Returns the map held by this object, or null, since no map is created by default.
	 */
	public Map<String, String> getMathedMapping() {
		return mathedMapping;
	}

	public void setMathedMapping(Map<String, String> mathedMapping) {
		this.mathedMapping = mathedMapping;
	}
}
