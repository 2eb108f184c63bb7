/*
 * Supplies extra column values for a query result by building one Object[] per result row, with
 * one entry per requested field name. Each entry is a placeholder string tagged with the row
 * index. The code and name methods identify the interceptor. Process reads only the results list
 * and fieldNames, and does not use the entity manager, metadata or info objects.
 */
package com.torvevio.nebula.europa.database.simple.interceptor;

import com.torvevio.nebula.europa.database.sdk.strategy.ExternalQueryInterceptor;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 数据查询外部动态字段追加示例
 *
 */
@Component
public class SimpleExternalQueryInterceptor implements ExternalQueryInterceptor {

    private static final Logger log = LoggerFactory.getLogger(SimpleExternalQueryInterceptor.class);

    @Override
    public String code() {
        return "_europa_query_code_interceptor";
    }

    @Override
    public String name() {
        return "示例数据视图-补充field列和field列";
    }

    @Override
    public List<Object[]> process(EntityManager currentEntityManager, MetaData metadata, EuropaInfoVo europaInfoVo, ExecuteContent queryContent, String... fieldNames) {
        log.info("fieldNames = " + StringUtils.join(fieldNames, ","));
        List<Map<String, Object>> resutls = queryContent.getResults();
        // Returns null, not an empty list, when results are null or empty or every row is null; if
        // any row is non-null, entries are built for all rows, null rows included.
        if (CollectionUtils.isEmpty(resutls)
                || 0 == resutls.stream().filter(row -> row != null).count()) {
            return null;
        }
        //这里是假设，就是我根据metaData或者其他查询方式，拿到这里的内容，这里假设field
        List<Object[]> externalContents = Lists.newArrayList();
        for (int index = 0; index < resutls.size(); index++) {
            List<Object> itemList = Lists.newArrayList();
            for (String externalFieldName : fieldNames) {
                if (StringUtils.equals(externalFieldName, "fieldA")) {
                    // StringUtils.join concatenates with no separator, so fieldA at index 2 gives
                    // "field_valueA_2"; any other name gets the B prefix, e.g. "field_valueB_2".
                    itemList.add(StringUtils.join(new Serializable[]{"field_valueA_", index}));
                } else {
                    itemList.add(StringUtils.join(new Serializable[]{"field_valueB_", index}));
                }
            }
            // Array positions follow fieldNames order, so each value lines up with the name
            // requested at the same position.
            externalContents.add(itemList.toArray(new Object[0]));
        }
        return externalContents;
    }
}
