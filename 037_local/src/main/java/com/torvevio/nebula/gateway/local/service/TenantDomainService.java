package com.torvevio.nebula.gateway.local.service;

/**
 * 针对租户域名操作的业务对象接口
 *
 */
public interface TenantDomainService {
    /**
     * 删除指定域名地址对应的映射关系
     *
     * @param domain
     */
    void deleteByDomain(String domain);
}
