/*
 * Button view object that adds a business code to the SDK ButtonVo and marks it as a required
 * property in the Swagger docs.
 */
package com.torvevio.nebula.competence.tacit.local.vo;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;

import io.swagger.annotations.ApiModelProperty;

public class DefaultButtonVo extends ButtonVo {
	private static final long serialVersionUID = 6506179374766792646L;

	// 按钮的业务编码
	@ApiModelProperty(name = "buttonCode", value = "按钮业务编码，系统中唯一存在", required = true)
	private String buttonCode;

	public String getButtonCode() {
		return buttonCode;
	}

	public void setButtonCode(String buttonCode) {
		this.buttonCode = buttonCode;
	}
}
