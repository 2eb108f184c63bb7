/*
 * Works out which fields are excluded for the current user on a list. It asks MarsAuthorityService
 * for the user's authorities on the list code, keeps the enabled ones (status 1) that have a
 * non-blank code, and looks up excluded-field detail rows by those codes. findByListCode returns
 * only the field names, through findByMarsAuthorityCodes. findByListCodes repeats the same steps
 * but pairs each field with the id of the authority that owns it. A blank list code or an empty
 * lookup result gives a new empty set rather than null.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.mars.local.entity.MarsAuthorityExcludedFieldDetailEntity;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityExcludedFieldDetailRepository;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExcludedFieldDetailService;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExcludedFieldDetail;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MarsAuthorityExcludedFieldDetailServiceImpl implements MarsAuthorityExcludedFieldDetailService {

    @Autowired
    private MarsAuthorityExcludedFieldDetailRepository marsAuthorityExcludedFieldDetailRepository;

    @Autowired
    private MarsAuthorityService marsAuthorityService;

    @Override
    public Set<String> findByListCode(String listCode) {
        if (StringUtils.isBlank(listCode)) {
            return Sets.newHashSet();
        }

        Set<MarsAuthority> marsAuthoritors = marsAuthorityService.findByListCodeAndCurrentUser(listCode);
        if (CollectionUtils.isEmpty(marsAuthoritors)) {
            return Sets.newHashSet();
        }

        // Only status 1 is kept. For example, A (status 1), B (status 0) and C (status 1, blank
        // code) give just A's code.
        Set<String> marsAuthorityCodes = marsAuthoritors.stream().filter(
                marsAuthority -> marsAuthority.getStatus() == 1 && StringUtils.isNotBlank(marsAuthority.getCode())
        ).map(MarsAuthority::getCode).collect(Collectors.toSet());

        // If the filter leaves no codes, findByMarsAuthorityCodes returns an empty set without
        // querying the repository.
        return findByMarsAuthorityCodes(marsAuthorityCodes);
    }

    @Override
    public Set<String> findByMarsAuthorityCodes(Set<String> marsAuthorityCodes) {
        if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
            return Sets.newHashSet();
        }

        Set<MarsAuthorityExcludedFieldDetailEntity> marsAuthorityExcludedFieldDetails = marsAuthorityExcludedFieldDetailRepository.findByMarsAuthorityCodes(marsAuthorityCodes);
        if (CollectionUtils.isEmpty(marsAuthorityExcludedFieldDetails)) {
            return Sets.newHashSet();
        }

        // Collecting into a set merges duplicate names, so a field excluded by two authorities
        // appears only once.
        return marsAuthorityExcludedFieldDetails.stream().map(MarsAuthorityExcludedFieldDetailEntity::getExcludedField).collect(Collectors.toSet());
    }

    @Override
    public Set<MarsAuthorityExcludedFieldDetail> findByListCodes(String listCode) {
        if (StringUtils.isBlank(listCode)) {
            return Sets.newHashSet();
        }

        Set<MarsAuthority> marsAuthoritors = marsAuthorityService.findByListCodeAndCurrentUser(listCode);
        if (CollectionUtils.isEmpty(marsAuthoritors)) {
            return Sets.newHashSet();
        }

        Set<String> marsAuthorityCodes = marsAuthoritors.stream().filter(
                marsAuthority -> marsAuthority.getStatus() == 1 && StringUtils.isNotBlank(marsAuthority.getCode())
        ).map(MarsAuthority::getCode).collect(Collectors.toSet());

        Set<MarsAuthorityExcludedFieldDetailEntity> marsAuthorityExcludedFieldDetails = marsAuthorityExcludedFieldDetailRepository.findByMarsAuthorityCodes(marsAuthorityCodes);
        if (CollectionUtils.isEmpty(marsAuthorityExcludedFieldDetails)) {
            return Sets.newHashSet();
        }

        // A LinkedHashSet keeps the items in the order the repository's set iterates them.
        Set<MarsAuthorityExcludedFieldDetail> marsAuthorityExcludedFieldDetailVos = Sets.newLinkedHashSet();
        for (MarsAuthorityExcludedFieldDetailEntity marsAuthorityExcludedFieldDetailEntity : marsAuthorityExcludedFieldDetails) {
            MarsAuthorityExcludedFieldDetail item = new MarsAuthorityExcludedFieldDetail();
            item.setExcludedField(marsAuthorityExcludedFieldDetailEntity.getExcludedField());
            // The id is read through the detail's marsAuthority association, so every returned
            // detail row needs that association set.
            item.setMarsAuthorityId(marsAuthorityExcludedFieldDetailEntity.getMarsAuthority().getId());
            marsAuthorityExcludedFieldDetailVos.add(item);
        }

        return marsAuthorityExcludedFieldDetailVos;
    }

}
