/*
 * Abstract value object adding one europaCode string, with a getter and setter, to the fields
 * inherited from TenantOpVo.
 */
package com.torvevio.nebula.europa.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModelProperty;

public abstract class AbstractView extends TenantOpVo {

  private static final long serialVersionUID = 1703210040861503068L;

  /**
   * Holds no validation or default, so it stays null until setEuropaCode is called.
   */
  @ApiModelProperty(value = "对应的查询视图信息(业务编号)")
  private String europaCode;

  public String getEuropaCode() {
    return europaCode;
  }

  public void setEuropaCode(String europaCode) {
    this.europaCode = europaCode;
  }
}
