/*
 * Gives repositories default helpers for paged JPA queries: queryByConditions runs a data query
 * and a separate count query with the same named parameters and wraps the page of rows and the
 * total in a PageImpl, while getSort builds an order by clause from the Pageable's sort or a
 * fallback. The sort text can be appended to the data query before it is handed to
 * queryByConditions, and is empty when there is no ordering.
 */
package com.torvevio.nebula.common.repository;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Parameter;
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
 * 分页实现器
 *
 */
public interface PageRepositoryImpl {

    /**
     * 分页条件查询
     *
     * @param entityManager 持久化管理器
     * @param sql           sql语句
     * @param countSql      需要统计的sql语句
     * @param parameter     请求参数信息
     * @param pageable      分页器
     * @param nativeQuery   是否是原生sql查询
     * @param resultClazz   返回的类型
     * @param <T>           泛型
     * @return 分页对象
     */
    default <T> Page<T> queryByConditions(
        EntityManager entityManager,
        String sql,
        String countSql,
        Map<String, Object> parameter,
        Pageable pageable,
        boolean nativeQuery,
        Class<T> resultClazz) {
        //返回的执行查询集合
        Query query;
        //返回的执行统计的查询
        Query countQuery;
        if (nativeQuery) {
            // Native rows are mapped through Hibernate's aliasToBean transformer, which sets
            // properties of resultClazz named after the column aliases, so a class is required
            // here; the JPQL branch does not use resultClazz.
            Validate.notNull(resultClazz, "resultClazz不能为空");
            query = entityManager.createNativeQuery(sql);
            NativeQueryImpl nativeQueryImpl = query.unwrap(NativeQueryImpl.class);
            nativeQueryImpl.setResultTransformer(Transformers.aliasToBean(resultClazz));
            countQuery = entityManager.createNativeQuery(countSql);
        } else {
            query = entityManager.createQuery(sql);
            countQuery = entityManager.createQuery(countSql);
        }

        // The count query may leave out the ordering of the query, so it gets only the parameters
        // it names.
        Set<String> countParameterNames = countQuery.getParameters().stream().map(Parameter::getName).collect(Collectors.toSet());
        // Every map entry is bound on the data query, so a key the data query does not declare
        // makes setParameter throw IllegalArgumentException.
        parameter.forEach((k, v) -> {
            query.setParameter(k, v);
            if (countParameterNames.contains(k)) {
                countQuery.setParameter(k, v);
            }
        });

        // The offset is page number times page size: page 2 of size 20 starts at row 40 and
        // fetches at most 20 rows.
        query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
        query.setMaxResults(pageable.getPageSize());
        long count;
        // The count query must return a row whose first value is the total; native counts arrive
        // as BigInteger and JPQL counts as Long, hence the two casts.
        if (nativeQuery) {
            //原生sql执行统计
            count = ((BigInteger) countQuery.getResultList().get(0)).longValue();
        } else {
            count = (Long) countQuery.getResultList().get(0);
        }
        List<T> result;
        // When the total is zero the data query is not run and an empty list is returned.
        if (count > 0) {
            result = (List<T>) query.getResultList();
        } else {
            result = new ArrayList<>();
        }

        return new PageImpl<>(result, pageable, count);
    }

    /**
     * 构造排序语句，如果包含 asc ,desc 后面需要添加,或者在规则里加
     *
     * @param pageable    分页器
     * @param defaultSort 默认排序
     * @param alias       表别名 没有可以不传
     */
    default String getSort(Pageable pageable, Sort defaultSort, String alias) {
        Validate.notNull(defaultSort, "默认排序不能为空");
        //排序
        Sort sort = pageable.getSortOr(defaultSort);
        // getSortOr uses the Pageable's own sort when it has one and defaultSort otherwise, so an
        // empty string comes back only when both are unsorted.
        if (sort.isUnsorted()) {
            return "";
        }

        Iterator<Sort.Order> iterator = sort.iterator();
        List<String> orders = new ArrayList<>();
        while (iterator.hasNext()) {
            Sort.Order order = iterator.next();
            String property = order.getProperty();
            // Each property may hold only letters, digits and underscores, optionally
            // dot-separated, because it is pasted into the query text; anything else, such as a
            // space or parenthesis, fails with IllegalArgumentException.
            Validate.matchesPattern(property, "[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*", "排序字段不合法");
            String sql = StringUtils.isBlank(alias) ? property : StringUtils.join(alias, ".", property);
            sql = StringUtils.join(sql, " ", order.getDirection().name());
            orders.add(sql);
        }
        // For alias "t" and orders name ascending then id descending this gives " order by t.name
        // ASC,t.id DESC", with a leading space so it can follow the rest of the query.
        return StringUtils.join(" order by ", StringUtils.join(orders, ","));
    }


}
