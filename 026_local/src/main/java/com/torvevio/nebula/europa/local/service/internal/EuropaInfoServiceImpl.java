/*
 * Lists Europa info records for the current tenant one page at a time, passing the tenant code
 * from TenantUtils and the paging to EuropaInfoRepository.
 */
package com.torvevio.nebula.europa.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.local.repository.EuropaInfoRepository;
import com.torvevio.nebula.europa.local.service.EuropaInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class EuropaInfoServiceImpl implements EuropaInfoService {

    @Autowired
    private EuropaInfoRepository europaInfoRepository;

    @Override
    public Page<EuropaInfoEntity> findByConditions(Pageable pageable) {
        Pageable effectivePageable = pageable;
        // A null Pageable falls back to page 0 with 50 rows, the same page size the controller
        // uses by default.
        if (effectivePageable == null) {
            effectivePageable = PageRequest.of(0, 50);
        }
        // The tenant code is read on every call rather than stored in a field.
        String tenantCode = TenantUtils.getTenantCode();
        return europaInfoRepository.findByConditions(tenantCode, effectivePageable);
    }

}
