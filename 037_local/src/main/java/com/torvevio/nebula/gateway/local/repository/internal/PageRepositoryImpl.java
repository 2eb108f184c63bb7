/*
 * Default methods that repository implementations mix in to run a paged query and to turn a Sort
 * into an order by clause. queryByConditions builds a data query and a count query from two
 * strings and binds the same parameter map to both. It runs the count first and runs the data
 * query only when rows exist. getSort stands alone and only produces text for the caller to
 * append.
 */
package com.torvevio.nebula.gateway.local.repository.internal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * 分页与自定义排序实现
 *
 */
public interface PageRepositoryImpl {
    /**
     * 根据hql语句分页查询
     *
     * @param entityManager
     * @param sql           查询sql
     * @param countSql      统计sql
     * @param parameter     参数列表
     * @param pageable      分页信息
     * @param nativeQuery   是否是nativeQuery
     * @param resultClazz   返回类型
     * @param <T>           实体类型
     * @return 实体列表分页信息
     */
    default <T> Page<T> queryByConditions(EntityManager entityManager, String sql, String countSql, Map<String, Object> parameter, Pageable pageable, boolean nativeQuery, Class<T> resultClazz) {
        Query query;
        Query countQuery;
        if (nativeQuery) {

            // Native rows have no entity mapping, so a bean class is required; aliasToBean fills
            // its properties from the column aliases.
            Validate.notNull(resultClazz, "resultClazz不能为空");
            //主语句
            query = entityManager.createNativeQuery(sql);
            //设置返回实体类型
            query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.aliasToBean(resultClazz));
            //统计总数的语句
            countQuery = entityManager.createNativeQuery(countSql);
        } else {
            //主语句
            query = entityManager.createQuery(sql);
            //统计总数的语句
            countQuery = entityManager.createQuery(countSql);
        }

        //设置查询参数值
        parameter.forEach((k, v) -> {
            // Every parameter is set on both queries, so each name in the map must appear in both
            // strings, or setParameter rejects it.
            query.setParameter(k, v);
            countQuery.setParameter(k, v);
        });
        // The offset is page number times page size with zero-based pages; for example, page 2 of
        // size 20 starts at row 40.
        query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
        query.setMaxResults(pageable.getPageSize());
        long count;
        if (nativeQuery) {
            // A native count arrives here as BigInteger, while the HQL count below is read as
            // Long.
            count = ((BigInteger) countQuery.getResultList().get(0)).longValue();
        } else {
            //计算数据总数
            count = (Long) countQuery.getResultList().get(0);
        }
        List<T> result;
        // When the count is zero the data query is never run and an empty list is paged instead.
        if (count > 0) {
            //查看查询数据
            result = query.getResultList();
        } else {
            result = new ArrayList<>();
        }
        //返回分页数据
        return new PageImpl<>(result, pageable, count);
    }

    /**
     * 获取排序语句
     *
     * @param pageable    默认的分页
     * @param defaultSort 默认的排序
     * @param alias       表别名
     * @return sql排序语句
     */
    default String getSort(Pageable pageable, Sort defaultSort, String alias) {
        // defaultSort must be non-null even when the Pageable carries its own sort.
        Validate.notNull(defaultSort, "默认排序不能为空");
        Sort sort = pageable.getSortOr(defaultSort);
        // An unsorted result yields an empty string, so callers can append the return value
        // unconditionally.
        if (sort.isUnsorted()) {
            return "";
        }
        Iterator<Sort.Order> iterator = sort.iterator();
        List<String> orders = new ArrayList<>();
        while (iterator.hasNext()) {
            Sort.Order order = iterator.next();
            String property = order.getProperty();
            // Each property must be a dotted identifier path such as user.name. Anything with
            // spaces, quotes or other symbols is rejected before it is spliced into query text.
            Validate.matchesPattern(property, "[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*", "排序字段不合法");
            // With alias "t" and property "name" descending, this yields "t.name DESC".
            String sql = StringUtils.isBlank(alias) ? property : StringUtils.join(alias, ".", property);
            sql = StringUtils.join(sql, " ", order.getDirection().name());
            orders.add(sql);
        }
        // Orders are joined with commas, giving for example " order by t.name DESC,t.id ASC".
        return StringUtils.join(" order by ", StringUtils.join(orders, ","));
    }
}
