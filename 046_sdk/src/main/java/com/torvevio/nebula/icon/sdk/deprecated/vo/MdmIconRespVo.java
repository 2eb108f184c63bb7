/*
 * Deprecated icon response body whose fields are all strings, with accessors and equality
 * generated by @Data.
 */
package com.torvevio.nebula.icon.sdk.deprecated.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @类名称 MdmIconRespVo
 */
@Deprecated
@ApiModel("图标返回")
@Data
public class MdmIconRespVo {
	@ApiModelProperty(value = "图标编码")
	private String iconCode;
	@ApiModelProperty(value = "图标名称")
	private String iconName;
	@ApiModelProperty(value = "图标路径")
	private String iconUrl;
	@ApiModelProperty(value = "图标类型")
	private String iconType;
	/**
	 * Only the response carries this name beside iconType; the request class has no such field.
	 */
	@ApiModelProperty(value = "图标类型名称")
	private String iconTypeName;
	@ApiModelProperty(value = "图标后缀")
	private String iconSuffix;
	@ApiModelProperty(value = "图标样式")
	private String iconStyle;
	@ApiModelProperty(value = "图标效果")
	private String iconEffect;
}
