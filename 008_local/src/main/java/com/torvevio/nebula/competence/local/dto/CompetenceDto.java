/*
 * Holds a competence's comment text, status and menu flag, plus a tenant code and role codes that
 * the API annotations describe as serving role-based queries. Only plain getters and setters touch
 * the fields.
 */
package com.torvevio.nebula.competence.local.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

/**
 * 功能信息 DTO
 */
public class CompetenceDto {
  /**
   * The first three fields start with values: an empty comment string, status 1 and viewItem
   * false. tenantCode and roleCodes start as null, so callers must check them before use.
   */
  @ApiModelProperty("功能备注（功能中文名）")
  private String codeOrComment = "";
  @ApiModelProperty("功能状态")
  private Integer tstatus = Integer.valueOf(1);
  @ApiModelProperty("是否是菜单选项")
  private Boolean viewItem = Boolean.valueOf(false);
  @ApiModelProperty("为角色查询服务的租户编号信息")
  private String tenantCode;
  @ApiModelProperty("可能按照角色编号进行查询")
  private Set<String> roleCodes;

  public Integer getTstatus() {
    return tstatus;
  }

  public void setTstatus(Integer tstatus) {
    this.tstatus = tstatus;
  }

  public Boolean getViewItem() {
    return viewItem;
  }

  public void setViewItem(Boolean viewItem) {
    this.viewItem = viewItem;
  }

  public String getCodeOrComment() {
    return codeOrComment;
  }

  public void setCodeOrComment(String codeOrComment) {
    this.codeOrComment = codeOrComment;
  }

  public String getTenantCode() {
    return tenantCode;
  }

  public void setTenantCode(String tenantCode) {
    this.tenantCode = tenantCode;
  }

  public Set<String> getRoleCodes() {
    return roleCodes;
  }

  public void setRoleCodes(Set<String> roleCodes) {
    this.roleCodes = roleCodes;
  }
}
