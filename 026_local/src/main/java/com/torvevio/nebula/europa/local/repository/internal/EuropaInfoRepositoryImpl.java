/*
 * Builds paged queries over EuropaInfoEntity for one tenant, with an optional exact code filter
 * and a partial name filter. The first method builds one condition string and parameter map,
 * appends them to both a row query and a count query, and passes both to the inherited
 * queryByConditions with the injected EntityManager. The second method wraps a bare tenant code in
 * a DTO and delegates to the first, so only the tenant filter applies.
 */
package com.torvevio.nebula.europa.local.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.sdk.dto.EuropaInfoDto;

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
 * @description 全局欧佩菲信息repository扩展类
 */
@Repository
public class EuropaInfoRepositoryImpl implements EuropaInfoRepositoryCustom, PageRepositoryImpl {

    @Autowired
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<EuropaInfoEntity> findByConditions(Pageable pageable, EuropaInfoDto europaInfo) {
        // The always-true "1 = 1" lets every filter start with AND, whichever filters are present.
        StringBuilder hql = new StringBuilder("from EuropaInfoEntity r where 1 = 1 ");
        StringBuilder countHql = new StringBuilder("select count(*) from EuropaInfoEntity r where 1 = 1 ");

        StringBuilder condition = new StringBuilder();
        Map<String, Object> parameter = new HashMap<String, Object>();

        condition.append(" AND r.tenantCode = :tenantCode ");
        parameter.put("tenantCode", europaInfo.getTenantCode());

        if (StringUtils.isNotBlank(europaInfo.getCode())) {
            condition.append(" AND r.code = :code ");
            parameter.put("code", europaInfo.getCode());
        }
        if (StringUtils.isNotBlank(europaInfo.getName())) {
            // Name matches when it contains the given text anywhere; for example "ab" matches
            // "xabz".
            condition.append(" AND r.name like CONCAT('%',:name,'%') ");
            parameter.put("name", europaInfo.getName());
        }

        // Only the row query gets ordering, while the count query gets the same condition so its
        // total counts the same filtered rows.
        hql.append(condition)
                .append(" order by r.name desc");

        countHql.append(condition);

        return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameter, pageable, false, null);
    }

    @Override
    public Page<EuropaInfoEntity> findByConditions(String tenantCode, Pageable pageable) {
        EuropaInfoDto europaInfo = new EuropaInfoDto();
        europaInfo.setTenantCode(tenantCode);
        return this.findByConditions(pageable, europaInfo);
    }
}
