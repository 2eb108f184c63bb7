/*
 * Answers icon lookups by reading IconEntity rows from IconRepository and turning them into IconVo
 * objects with NebulaToolkitService's white-list conversion. Blank or empty input returns early
 * without touching the repository. In that case the single lookup yields null and the list lookup
 * a new empty list.
 */
package com.torvevio.nebula.icon.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.icon.local.entity.IconEntity;
import com.torvevio.nebula.icon.local.repository.IconRepository;
import com.torvevio.nebula.icon.sdk.dto.IconPaginationDto;
import com.torvevio.nebula.icon.sdk.service.IconVoService;
import com.torvevio.nebula.icon.sdk.vo.IconVo;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 图标 查询服务
 */
@Service
public class IconVoServiceImpl implements IconVoService {

    @Autowired
    private IconRepository iconRepository;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Override
    public IconVo findByIdOrIconCode(String id, String iconCode) {
        // isAllBlank is true only when both are null, empty or whitespace, e.g. id "  " with
        // iconCode null.
        if (StringUtils.isAllBlank(id, iconCode)) {
            return null;
        }
        IconEntity entity = iconRepository.findByIdOrIconCode(id, iconCode);
        if (entity == null) {
            return null;
        }
        return nebulaToolkitService.copyObjectByWhiteList(entity, IconVo.class, HashSet.class, ArrayList.class);
    }

    @Override
    public List<IconVo> findByIconCodeIn(List<String> iconCodeList) {
        // Null and empty input give a fresh ArrayList, never null, so callers can add to the
        // result.
        if (CollectionUtils.isEmpty(iconCodeList)) {
            return Lists.newArrayList();
        }
        List<IconEntity> entities = iconRepository.findByIconCodeIn(iconCodeList);
        if (CollectionUtils.isEmpty(entities)) {
            return Lists.newArrayList();
        }
        Collection<IconVo> vos = nebulaToolkitService.copyCollectionByWhiteList(entities, IconEntity.class, IconVo.class, HashSet.class, ArrayList.class);
        // Copied into a new ArrayList because the conversion returns a Collection while the method
        // promises a List.
        return Lists.newArrayList(vos);
    }

    @Override
    public Page<IconVo> findByCondition(Pageable pageable, IconPaginationDto iconPaginationDto) {
        Page<IconEntity> page = iconRepository.findByCondition(pageable, iconPaginationDto);
        Collection<IconVo> vos = nebulaToolkitService.copyCollectionByWhiteList(page.getContent(), IconEntity.class, IconVo.class, HashSet.class, ArrayList.class);
        // The page is rebuilt from the converted rows, the caller's pageable and the repository's
        // total. A total of 120 with size 50 therefore still reports three pages.
        return new PageImpl<>(Lists.newArrayList(vos), pageable, page.getTotalElements());
    }
}
