/*
 * Serves the paged authority list. It puts the current tenant on the condition, runs the
 * repository query and copies the entities into MarsAuthorityQueryVo objects. It then fills
 * display names for the scope key and the select-mode keys from whatever SelectScopeRegister and
 * SelectAuthorityModeRegister beans exist. As a CopyObjectCallback, validate claims the
 * entity-to-vo pair, and callback, when invoked for that pair, copies each entity's detail
 * select-mode keys into the matching vo. The naming loop reads those keys. When nothing matches,
 * the method returns null rather than an empty page.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.common.service.CopyObjectCallback;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityDetailEntity;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityRepository;
import com.torvevio.nebula.mars.local.service.MarsAuthorityQueryService;
import com.torvevio.nebula.mars.local.vo.MarsAuthorityQueryVo;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.mars.sdk.register.SelectScopeRegister;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 授权资源-Query查询服务接口实现类
 *
 */
@Service
public class MarsAuthorityQueryServiceImpl implements MarsAuthorityQueryService, CopyObjectCallback<MarsAuthorityEntity, MarsAuthorityQueryVo> {

    @Autowired
    private MarsAuthorityRepository marsAuthorityRepository;
    
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    
    /**
     * These registers are optional and lazy, so the field may be null when no such beans exist.
     * CollectionUtils.isEmpty treats null as empty, which covers this case below.
     */
    @Autowired(required=false)
    @Lazy
    private Set<SelectScopeRegister> selectScopeRegisters;
    
    @Autowired(required=false)
    @Lazy
    private Set<SelectAuthorityModeRegister> selectAuthorityModeRegisters;

    @Override
    public Page<MarsAuthorityQueryVo> findByConditions(Pageable pageable, MarsAuthorityQueryVo condition) {
        // A missing pageable defaults to the first page, with 20 rows per page.
        if (pageable == null) {
            pageable = PageRequest.of(0, 20);
        }

        String tenantCode = TenantUtils.getTenantCode();
        // Replaces any tenant code the caller supplied with the value from TenantUtils; the
        // repository always filters on this value.
        condition.setTenantCode(tenantCode);
        Page<MarsAuthorityEntity> results = marsAuthorityRepository.findByConditions(pageable, condition);
        if(results == null || results.isEmpty()) {
            // Callers get null here, not an empty Page.
            return null;
        }
        Collection<MarsAuthorityQueryVo> marsAuthorityQuerys = nebulaToolkitService.copyCollectionByWhiteList(results,
                MarsAuthorityEntity.class,
                MarsAuthorityQueryVo.class,
                LinkedHashSet.class, ArrayList.class,
                new String[] {
                }
        );
        for (MarsAuthorityQueryVo marsAuthorityQueryVo : marsAuthorityQuerys) {
            String scopeKey = marsAuthorityQueryVo.getScopeKey();
            String[] selectModeKeys = marsAuthorityQueryVo.getSelectModeKeys();
            if (StringUtils.isNotBlank(scopeKey) && !CollectionUtils.isEmpty(selectScopeRegisters)) {
                for (SelectScopeRegister selectScopeRegister : selectScopeRegisters) {
                    // There is no break, so if two scope registers share a key, the last one
                    // iterated sets the name.
                    if (StringUtils.equals(selectScopeRegister.scopeKey(), scopeKey)) {
                        marsAuthorityQueryVo.setScopeName(selectScopeRegister.selectName());
                    }
                }
            }

            if (selectModeKeys != null && !CollectionUtils.isEmpty(selectAuthorityModeRegisters)) {
                List<String> selectModeNames = Lists.newArrayList();
                for (SelectAuthorityModeRegister selectAuthorityModeRegister : selectAuthorityModeRegisters) {
                    // A register matches when its modeKey equals any of the vo's keys. For
                    // example, keys [a, c] with registers a, b and c give the names for a and c,
                    // in register iteration order rather than key order.
                    if (StringUtils.equalsAny(selectAuthorityModeRegister.modeKey(), selectModeKeys)) {
                        selectModeNames.add(selectAuthorityModeRegister.modeName());
                    }
                }
                // This is set even when no register matches, which leaves an empty array.
                marsAuthorityQueryVo.setSelectModeNames(selectModeNames.toArray(new String[]{}));
            }
        }
        // The total comes from the count query, so the page reports every match and not just this
        // page's size.
        return new PageImpl(
                Lists.newArrayList(marsAuthorityQuerys),
                pageable, results.getTotalElements());
    }


    @Override
    public boolean validate(Class<?> sourceClass, Class<?> targetClass) {
        return sourceClass == MarsAuthorityEntity.class && targetClass == MarsAuthorityQueryVo.class;
    }

    @Override
    public void callback(Class<MarsAuthorityEntity> sourceClass, List<MarsAuthorityEntity> sourceObjects,
                         Class<MarsAuthorityQueryVo> targetClass, List<MarsAuthorityQueryVo> targetObjects) {
        // Sources and targets are paired by index, so both lists must have the same length and
        // order.
        for (int index = 0; index < sourceObjects.size(); index++) {
            MarsAuthorityEntity marsAuthorityEntity = sourceObjects.get(index);
            MarsAuthorityQueryVo marsAuthorityQueryVo = targetObjects.get(index);

            Set<MarsAuthorityDetailEntity> marsAuthorityDetails = marsAuthorityEntity.getMarsSelectDetails();
            if (!CollectionUtils.isEmpty(marsAuthorityDetails)) {
                // The keys come out in the detail set's iteration order.
                String[] selectModeKeys = marsAuthorityDetails.stream().map(MarsAuthorityDetailEntity::getSelectModeKey).toArray(String[]::new);
                marsAuthorityQueryVo.setSelectModeKeys(selectModeKeys);
            }
        }

    }
}
