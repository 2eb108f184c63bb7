/*
 * Carries a button's fields between layers and has no logic of its own. The API model marks code
 * and name as required, while buttonDesc and effective are optional.
 */
package com.torvevio.nebula.competence.local.dto;

import io.swagger.annotations.ApiModelProperty;

/**
 * 按钮信息 DTO
 */
public class ButtonDto {
  @ApiModelProperty(name = "code", value = "按钮编码，系统中唯一存在", required = true)
  private String code;
  @ApiModelProperty(name = "name", value = "按钮名称", required = true)
  private String name;
  @ApiModelProperty(name = "buttonDesc", value = "按钮说明")
  private String buttonDesc;
  @ApiModelProperty(name = "effective", value = "按钮是否有效：true有效，false无效")
  private Boolean effective;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getButtonDesc() {
    return buttonDesc;
  }

  public void setButtonDesc(String buttonDesc) {
    this.buttonDesc = buttonDesc;
  }

  public Boolean getEffective() {
    return effective;
  }

  /**
   * effective is a boxed Boolean with no default, so it stays null unless a caller sets it, giving
   * a third state besides true and false.
   */
  public void setEffective(Boolean effective) {
    this.effective = effective;
  }
}
