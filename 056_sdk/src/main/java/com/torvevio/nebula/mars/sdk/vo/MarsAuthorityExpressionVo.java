/*
 * Request and response object for one list page's data permission formula. It holds the list code
 * it binds to, the formula over authority codes, the formula type, the permission id and the
 * tables it applies to. Tenant fields come from TenantOpVo, and the members here are plain getters
 * and setters.
 */
package com.torvevio.nebula.mars.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 数据权限公式VO对象
 *
 * @className:MarsAuthorityExpressionVo
 */
public class MarsAuthorityExpressionVo extends TenantOpVo {

  /**
   * A fixed id keeps serialized instances readable while the field layout stays compatible.
   */
  private static final long serialVersionUID = -8129220646846811886L;

  @ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项(全系统唯一)")
  private String listCode;

  @ApiModelProperty(value = "数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_authority数据表中具有唯一特性的code信息", name = "expression")
  private String expression;

  /**
   * Going by the annotation, the expression string is relevant mainly for type 3. Types 1 and 2
   * describe combining all codes with AND or with OR.
   */
  @ApiModelProperty(value = "数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式", name = "expressionType")
  private Integer expressionType;

  @ApiModelProperty(value = "数据权限ID", name = "marsAuthorityId")
  private String marsAuthorityId;

  /**
   * This is one string rather than a list, for example "t_order,t_user", so readers must split it
   * on commas themselves.
   */
  @ApiModelProperty(value = "列表整个数据权限针对以下表组合的查询语句生效,多张表用“,”分割", name = "selectTableNames")
  private String selectTableNames;

  public String getListCode() {
    return listCode;
  }

  public void setListCode(String listCode) {
    this.listCode = listCode;
  }

  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public Integer getExpressionType() {
    return expressionType;
  }

  public void setExpressionType(Integer expressionType) {
    this.expressionType = expressionType;
  }

  public String getMarsAuthorityId() {
    return marsAuthorityId;
  }

  public void setMarsAuthorityId(String marsAuthorityId) {
    this.marsAuthorityId = marsAuthorityId;
  }

  public String getSelectTableNames() {
    return selectTableNames;
  }

  public void setSelectTableNames(String selectTableNames) {
    this.selectTableNames = selectTableNames;
  }

}
