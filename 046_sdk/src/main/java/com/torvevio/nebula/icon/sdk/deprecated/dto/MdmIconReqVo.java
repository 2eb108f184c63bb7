/*
 * Deprecated icon request body; Lombok @Data generates accessors, equals, hashCode and toString,
 * while Swagger annotations describe fields for API docs.
 */
package com.torvevio.nebula.icon.sdk.deprecated.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @类名称 MdmIconReqVo
 */
@Deprecated
@Data
@ApiModel(value = "MdmIconReqVo", description = "图标入参")
public class MdmIconReqVo {
	/**
	 * Holds several icon codes at once, next to the single iconCode, and has no Swagger
	 * description.
	 */
	private List<String> iconCodeList;//图标编码集合
	@ApiModelProperty(value = "图标编码")
	private String iconCode;
	@ApiModelProperty(value = "图标路径")
	private String iconUrl;
	@ApiModelProperty(value = "图标名称")
	private String iconName;
	@ApiModelProperty(value = "图标类型")
	private String iconType;
	@ApiModelProperty(value = "图标后缀")
	private String iconSuffix;
	@ApiModelProperty(value = "图标样式")
	private String iconStyle;
	@ApiModelProperty(value = "图标效果")
	private String iconEffect;
	public MdmIconReqVo() {
	}
}
