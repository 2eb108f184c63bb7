package com.torvevio.nebula.security.sdk.vo;

import com.torvevio.nebula.common.vo.AbstractTenantInfo;

/**
 * Adds no fields or methods; holds only what AbstractTenantInfo declares.
 */
public class SimpleTenantInfo extends AbstractTenantInfo {


}
