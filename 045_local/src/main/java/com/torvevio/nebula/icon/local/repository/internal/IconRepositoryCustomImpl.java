/*
 * Builds a paged HQL search over IconEntity from the optional fields of IconPaginationDto and runs
 * it through queryByConditions from PageRepositoryImpl. A count query goes with it and shares the
 * same WHERE text and named parameters, so page contents and the total agree.
 */
package com.torvevio.nebula.icon.local.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.icon.local.entity.IconEntity;
import com.torvevio.nebula.icon.local.repository.IconRepositoryCustom;
import com.torvevio.nebula.icon.sdk.dto.IconPaginationDto;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 图标-自定义查询接口实现
 */
@Repository("IconRepositoryCustomImpl")
public class IconRepositoryCustomImpl implements IconRepositoryCustom, PageRepositoryImpl {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<IconEntity> findByCondition(Pageable pageable, IconPaginationDto dto) {
        // The constant 1 = 1 lets every filter start with AND, whether or not another filter came
        // before it.
        StringBuilder hql = new StringBuilder("from IconEntity i where 1 = 1 ");
        StringBuilder countHql = new StringBuilder("select count(*) from IconEntity i where 1 = 1 ");
        StringBuilder condition = new StringBuilder();
        Map<String, Object> parameter = new HashMap<>();
        // A null dto, or one whose fields are all blank, adds no filter and pages over every icon.
        if (dto != null) {
            if (StringUtils.isNotBlank(dto.getIconCode())) {
                // Substring match with the value bound as a parameter, so iconCode "arr" matches
                // "arrow-up".
                condition.append(" AND i.iconCode like CONCAT('%',:iconCode,'%') ");
                parameter.put("iconCode", dto.getIconCode());
            }
            if (StringUtils.isNotBlank(dto.getIconName())) {
                condition.append(" AND i.iconName like CONCAT('%',:iconName,'%') ");
                parameter.put("iconName", dto.getIconName());
            }
            if (StringUtils.isNotBlank(dto.getIconType())) {
                condition.append(" AND i.iconType = :iconType ");
                parameter.put("iconType", dto.getIconType());
            }
        }
        // Ordering goes on the data query only; the count query needs none.
        hql.append(condition).append(" order by i.createTime desc ");
        countHql.append(condition);
        return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameter, pageable, false, null);
    }
}
