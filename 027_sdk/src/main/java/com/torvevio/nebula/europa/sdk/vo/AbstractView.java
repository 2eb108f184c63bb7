/*
 * Base class for view descriptions, adding the business code of the owning Europa definition to
 * the fields inherited from TenantOpVo.
 */
package com.torvevio.nebula.europa.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 抽象的view信息
 */
public abstract class AbstractView extends TenantOpVo {
	private static final long serialVersionUID = 1703210040861503068L;
	@ApiModelProperty("对应的欧罗巴查询视图信息(业务编号)")
	private String europaCode;

	public String getEuropaCode() {
		return europaCode;
	}

	public void setEuropaCode(String europaCode) {
		this.europaCode = europaCode;
	}
}
