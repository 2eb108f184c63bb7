/*
 * Default paging helpers that repositories mix in. queryByConditions builds a data query and a
 * paired count query from caller-supplied strings, binds to each only the named parameters it
 * uses, applies the page window, and wraps the rows and total in a Page. getSort builds an order
 * by suffix from the Pageable's sort, or from a default, for callers to append to their SQL.
 * Property names are filtered because they are concatenated straight into the query text.
 */
package com.torvevio.nebula.common.repository;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Parameter;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * @DESCRIPTION: 分页实现，提供最基础的分页查询功能
 **/
public interface PageRepositoryImpl {

    /**
     * 分页查询，包含了关联query的建立
     *
     * @param entityManager 当前持Repository持有的EntityManager对象
     * @param sql           分页查询需要的主体SQL
     * @param countSql      和上述SQL一体的的总数查询SQL
     * @param parameter     Query的参数值
     * @param nativeQuery   true里设置query将为NativeQuery，否则为Query
     * @param resultClazz   当前nativeQuery为true，构建这个结果集自动从Map转到Bean的映射关系
     * @return Page对象
     */
    default <T> Page<T> queryByConditions(EntityManager entityManager, String sql, String countSql, Map<String, Object> parameter, Pageable pageable, boolean nativeQuery, Class<T> resultClazz) {
        Query query;
        Query countQuery;
        if (nativeQuery) {
            Validate.notNull(resultClazz, "resultClazz不能为空");
            query = entityManager.createNativeQuery(sql);
            // Native rows are mapped onto resultClazz by column alias, so select aliases must
            // match the bean's property names. The count query gets no transformer because it
            // yields a single scalar.
            query.unwrap(NativeQuery.class).setResultTransformer(Transformers.aliasToBean(resultClazz));
            countQuery = entityManager.createNativeQuery(countSql);
        } else {
            query = entityManager.createQuery(sql);
            countQuery = entityManager.createQuery(countSql);
        }
        // 绑定参数：只绑定SQL里真正出现的参数
        bindParamsSafely(query, sql, parameter);
        // Both queries draw from the same map, so it may hold names used by only one of them
        // without failing on the other.
        bindParamsSafely(countQuery, countSql, parameter);
        //设置起始页
        query.setFirstResult((int) pageable.getOffset());
        query.setMaxResults(pageable.getPageSize());
        // 执行计数查询
        Object countObj = countQuery.getSingleResult();
        long count;
        // 处理计数结果
        if (countObj instanceof BigInteger) {
            count = ((BigInteger) countObj).longValue();
        } else if (countObj instanceof Number) {
            count = ((Number) countObj).longValue();
        } else {
            count = Long.parseLong(String.valueOf(countObj));
        }
        // query 在 count == 0 时可不执行
        List<T> result = count > 0 ? query.getResultList() : Collections.emptyList();
        return new PageImpl<>(result, pageable, count);
    }

    /**
     * 这个方法用于获取SQL语句中的order by子句，用于分页查询，
     * 可以保持其它不变，只修改其排序方式，这样在做条件修改时，可以
     * 让SQL主体保持不变，而只动order by子句
     *
     * @param pageable    原生pageable对象
     * @param defaultSort 默认排序
     * @param alias       别名，可以为null
     * @return 生成的order by排序子句，如果pageable排序为空，这里会返回空字符串
     */
    default String getSort(Pageable pageable, Sort defaultSort, String alias) {
        Validate.notNull(defaultSort, "默认排序不能为空");
        Sort sort = pageable.getSortOr(defaultSort);
        if (sort.isUnsorted()) {
            return "";
        }
        Iterator<Sort.Order> iterator = sort.iterator();
        List<String> orders = new ArrayList<>();
        while (iterator.hasNext()) {
            Sort.Order order = iterator.next();
            String property = order.getProperty();
            // 排序字段会直接拼入SQL，只接受合法的字段名
            if (property == null || !property.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                continue;
            }
            // For example, alias "t" with createTime DESC yields "t.createTime DESC", and the
            // final result is " order by t.createTime DESC".
            String sql = StringUtils.isBlank(alias) ? property : StringUtils.join(alias, ".", property);
            sql = StringUtils.join(sql, " ", order.getDirection().name());
            orders.add(sql);
        }
        // If every order was filtered out, the result is the same empty string as for an unsorted
        // request.
        if (orders.isEmpty()) {
            return "";
        }
        return StringUtils.join(" order by ", StringUtils.join(orders, ","));
    }

    /**
     * 只绑定 Query 中真正存在的命名参数，避免 “Parameter named xxx not defined”
     */
    default void bindParamsSafely(Query q, String hqlOrSql, Map<String, Object> params) {
        Set<String> names = new HashSet<>();
        // 优先：从 Query 自身识别
        try {
            for (Parameter<?> p : q.getParameters()) {
                if (p.getName() != null) {
                    names.add(p.getName());
                }
            }
        } catch (IllegalStateException ignore) {
            // 拿不到 parameters 时，后面用正则兜底
        }
        // 兜底：从原串里用正则抓取 :name
        if (names.isEmpty()) {
            names = extractParamNamesByRegex(hqlOrSql);
        }
        // 只绑定命中的参数
        for (String n : names) {
            // Names missing from the map are left unbound. params must be non-null, or containsKey
            // fails.
            if (params.containsKey(n)) {
                q.setParameter(n, params.get(n));
            }
        }
    }

    static Set<String> extractParamNamesByRegex(String hqlOrSql) {
        Set<String> out = new HashSet<>();
        // The pattern requires a letter or underscore after the colon, so ":1" is ignored but
        // ":userId" yields "userId".
        Matcher m = Pattern.compile(":[a-zA-Z_][a-zA-Z0-9_]*").matcher(hqlOrSql);
        while (m.find()) {
            out.add(m.group().substring(1));
        }
        return out;
    }
}
