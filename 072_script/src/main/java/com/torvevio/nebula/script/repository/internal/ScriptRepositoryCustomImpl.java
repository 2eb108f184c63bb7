/*
 * Builds two HQL strings for paged script search: a list query and a count query. Both share the
 * same condition text and the same parameter map. An optional name filter matches a contained
 * substring, and an optional language filter matches exactly. Newest rows by createTime come
 * first.
 */
package com.torvevio.nebula.script.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.script.entity.ScriptEntity;
import com.torvevio.nebula.script.repository.ScriptRepositoryCustom;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 脚本-自定义查询接口实现：name按包含匹配，language按等值匹配
 */
@Repository("ScriptRepositoryCustomImpl")
public class ScriptRepositoryCustomImpl implements ScriptRepositoryCustom, PageRepositoryImpl {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<ScriptEntity> findByConditions(Pageable pageable, Map<String, Object> conditions) {
        // "1 = 1" lets every optional condition start with AND, whether or not another one comes
        // before it.
        StringBuilder hql = new StringBuilder("from ScriptEntity s where 1 = 1 ");
        StringBuilder countHql = new StringBuilder("select count(*) from ScriptEntity s where 1 = 1 ");
        StringBuilder condition = new StringBuilder();
        Map<String, Object> parameter = new HashMap<>();
        // Filtering runs only for a non-null value. A null map, or a missing or null key, adds no
        // filter. An empty name becomes LIKE '%%', which matches every non-null name.
        if (conditions != null && conditions.get("name") != null) {
            condition.append(" AND s.name like CONCAT('%',:name,'%') ");
            parameter.put("name", conditions.get("name"));
        }
        if (conditions != null && conditions.get("language") != null) {
            condition.append(" AND s.language = :language ");
            parameter.put("language", conditions.get("language"));
        }
        // Ordering goes only on the list query. The count gets the same conditions, so the total
        // matches the rows paged through.
        hql.append(condition).append(" order by s.createTime desc ");
        countHql.append(condition);
        // Map keys equal the :name and :language placeholders. Both queries are passed the same
        // bindings.
        return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameter, pageable, false, null);
    }
}
