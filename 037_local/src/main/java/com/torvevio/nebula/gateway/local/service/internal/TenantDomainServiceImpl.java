/*
 * Deletes the tenant-domain records for one domain inside a transaction, and rejects a blank
 * domain before the repository is touched.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.repository.TenantDomainRepository;
import com.torvevio.nebula.gateway.local.service.TenantDomainService;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantDomainServiceImpl implements TenantDomainService {

    @Autowired
    private TenantDomainRepository tenantDomainRepository;

    @Transactional
    @Override
    public void deleteByDomain(String domain) {
        // Validate.notBlank throws on null, empty or whitespace-only input, so the repository
        // delete never runs with such a value.
        Validate.notBlank(domain, "错误的domain域信息，请检查!!");
        tenantDomainRepository.deleteByDomain(domain);
    }
}
