package com.torvevio.nebula.common.vo;

/**
 * The tenant of a request or of a task, named by its tenant code.
 */
public class SimpleTenantInfo extends AbstractTenantInfo {

  private String tenantCode;

  public SimpleTenantInfo(String tenantCode) {
    this.tenantCode = tenantCode;
  }

  @Override
  public String getTenantCode() {
    return tenantCode;
  }
}
