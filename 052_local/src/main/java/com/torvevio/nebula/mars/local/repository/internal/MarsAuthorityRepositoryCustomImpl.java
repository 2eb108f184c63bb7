/*
 * Builds two HQL strings that share one set of filter clauses: a fetch query for authorities with
 * their select details, and a count query. Both are passed, with named parameters, to the
 * inherited queryByConditions helper for paging. The tenant filter is added on every call; the
 * code, name, competence name and list name filters are added only when their values are
 * non-blank.
 */
package com.torvevio.nebula.mars.local.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.vo.MarsAuthorityQueryVo;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 授权资源-自定义查询接口实现程序
 *
 */
@Repository(value = "MarsAuthorityRepositoryCustomImpl")
public class MarsAuthorityRepositoryCustomImpl implements MarsAuthorityRepositoryCustom, PageRepositoryImpl {

    /**
     * The JPA context that both the fetch query and the count query run against.
     */
    @Autowired
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<MarsAuthorityEntity> findByConditions(Pageable pageable, MarsAuthorityQueryVo condition) {
        // The fetch join returns one row per detail, so distinct is needed; without it, an
        // authority with three details would be listed three times.
        StringBuilder hql = new StringBuilder(
            "select distinct dt from MarsAuthorityEntity dt " +
                "left join fetch dt.marsSelectDetails dts " +
                "where 1 = 1"
        );
        // The count query leaves out the fetch join, so it counts authorities rather than
        // authority-detail pairs.
        StringBuilder countHql = new StringBuilder(
            "select count(*) from MarsAuthorityEntity dt " +
                "where 1 = 1"
        );
        StringBuilder condition4where = new StringBuilder();
        Map<String, Object> parameters = new HashMap<String, Object>();
        String tenantCode = condition.getTenantCode();
        // Unlike the other filters, this one is added unconditionally, so each query built here is
        // limited to one tenant code.
        condition4where.append(" AND dt.tenantCode = :tenantCode ");
        parameters.put("tenantCode", tenantCode);

        String code = condition.getCode();
        if(StringUtils.isNotBlank(code)) {
            condition4where.append(" AND dt.code = :code ");
            parameters.put("code", code);
        }

        String name = condition.getName();
        if(StringUtils.isNotBlank(name)) {
            // Substring match: the name abc becomes the pattern %abc%, so any name containing abc
            // is returned.
            condition4where.append(" AND dt.name like CONCAT('%',CONCAT(:name,'%')) ");
            parameters.put("name", name);
        }

        String competenceName = condition.getCompetenceName();
        if(StringUtils.isNotBlank(competenceName)) {
            condition4where.append(" AND dt.competenceName like CONCAT('%',CONCAT(:competenceName,'%')) ");
            parameters.put("competenceName", competenceName);
        }

        String listName = condition.getListName();
        if(StringUtils.isNotBlank(listName)) {
            condition4where.append(" AND dt.listName like CONCAT('%',CONCAT(:listName,'%')) ");
            parameters.put("listName", listName);
        }

        // The same where clause goes into both queries, so the total agrees with the pages. Only
        // the fetch query is ordered, newest createTime first.
        hql.append(condition4where).append(" order by dt.createTime desc ");
        countHql.append(condition4where);

        return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false,
                null);
    }

}
