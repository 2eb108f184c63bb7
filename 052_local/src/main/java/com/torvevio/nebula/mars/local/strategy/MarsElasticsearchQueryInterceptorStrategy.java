/*
 * Restricts an Elasticsearch search to the documents the current user's data authorities allow, by
 * wrapping the request's query in a bool filter. intercept reads the list code and matched
 * authority codes from MarsAuthorityContext; when no codes are set, it loads the user's
 * authorities, keeps the codes of those with status 1, and stores both back on the context. It
 * then looks up the registered select modes for those codes and has the helper build an AND/OR
 * expression tree. convertRegisterModelValue walks that tree, converting each mode value with the
 * converter whose key matches and dropping any entry that cannot be converted.
 * analysisMarsAuthorityDetail reads the single index's top-level field names, turns the surviving
 * entries into a nested bool query through buildBoolQueryBuilder, and adds that query as a filter
 * beside the original query.
 */
package com.torvevio.nebula.mars.local.strategy;

import com.torvevio.nebula.common.interceptor.ElasticsearchQueryInterceptorStrategy;
import com.torvevio.nebula.common.service.es.ElasticsearchQueryService;
import com.torvevio.nebula.mars.local.service.helper.MarsAuthorityServiceHelper;
import com.torvevio.nebula.mars.local.vo.MarsExpressionOperatorVo;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;
import com.torvevio.nebula.mars.sdk.converter.MarsAuthoritySqlConverter;
import com.torvevio.nebula.mars.sdk.converter.MarsElasticsearchAuthorityAstConverter;
import com.torvevio.nebula.mars.sdk.enums.MarsAuthorityOperatorTypeEnum;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.GetMappingsResponse;
import org.elasticsearch.cluster.metadata.MappingMetadata;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * Description: 基于Elasticsearch的数据权限拦截逻辑
 * </p>
 *
 */
@Component
public class MarsElasticsearchQueryInterceptorStrategy implements ElasticsearchQueryInterceptorStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsElasticsearchQueryInterceptorStrategy.class);
    @Autowired
    private MarsAuthorityService marsAuthorityService;

    @Autowired
    private SelectAuthorityModeRegisterService selectAuthorityModeRegisterService;

    @Autowired
    private MarsAuthorityServiceHelper marsAuthorityServiceHelper;

    @Autowired
    private ElasticsearchQueryService elasticsearchQueryService;

    /**
     * Optional: with no converter beans this stays null, the lookup returns null, and
     * convertRegisterModelValue drops every mode entry, so no filter is ever added.
     */
    @Autowired(required = false)
    private List<MarsElasticsearchAuthorityAstConverter> marsElasticsearchAuthorityAstConverters;

    @Autowired(required = false)
    private List<MarsAuthoritySqlConverter> marsAuthoritySqlConverters;

    /**
     * Used only by matchFieldName to map a mode's group code to the field names it may apply to.
     */
    @Autowired
    private SelectAuthorityModeGroupRegisterService groupRegisterService;

    @Override
    public int sort() {
        return 0;
    }

    /**
     * Rewrites searchRequest.source() in place. Each early return leaves the request unchanged, so
     * the search runs with its original query; only a failed mapping lookup stops it, with an
     * exception.
     */
    @Override
    public void intercept(SearchRequest searchRequest) {
        if (Objects.isNull(searchRequest) || Objects.isNull(searchRequest.source())) {
            //如果搜索请求对象或者源对象为空,则直接进行返回
            return;
        }
        String[] indices = searchRequest.indices();
        if(Objects.isNull(indices) || indices.length != 1) {
            //如果索引选择为空或者索引数量不等于1,则不进行数据权限匹配,理论上也不支持这种查询,直接返回
            return;
        }
        // The codes and authorities loaded below are stored back on this context, so later
        // interceptions that see the same context reuse them instead of querying the authority
        // service again.
        MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
        String listCode = marsAuthorityContext.getListCode();
        if (StringUtils.isBlank(listCode)) {
            //如果没有列表查询编码,则直接退出，不需要进行权限控制
            return;
        }
        //数据权限编码集合中的有效数据权限编码,不过滤就没有
        Set<String> marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
        // An empty cached set counts the same as a missing one, so when no authority has status 1
        // the stored empty set makes the next interception reload the authorities.
        if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
            //如果已匹配过滤的编码为空,则进行从新获取具有用户以及对应权限数据集合
            Set<MarsAuthority> matchedMarsAuthoritys = marsAuthorityService.findByListCodeAndCurrentUser(listCode);
            if (CollectionUtils.isEmpty(matchedMarsAuthoritys)) {
                //如果获取的已匹配数据为空，则直接返回
                return;
            }
            //过滤生效数据,然后收集数据权限编码
            marsAuthorityCodes = matchedMarsAuthoritys.stream().filter(item -> item.getStatus() == 1)
                    .map(MarsAuthority::getCode).collect(Collectors.toSet());
            //设置有效数据权限编码集合
            marsAuthorityContext.setMatchedMarsAuthorityCodes(marsAuthorityCodes);
            //设置有效权限集合
            marsAuthorityContext.setMatchedMarsAuthoritys(matchedMarsAuthoritys);
        }

        //根据数据权限编码集合查询注册模式实体集合对象
        Map<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueMapping =
                selectAuthorityModeRegisterService.findByAuthorityCodes(marsAuthorityCodes);
        if (CollectionUtils.isEmpty(selectAuthorityModeValueMapping)) {
            //如果没有注册模式实体集合,则直接返回,不进行权限控制
            return;
        }
        //构建表达式操作树,包含模式值转换等等数据
        MarsExpressionOperatorVo marsExpressionOperatorVo = this.marsAuthorityServiceHelper.buildExpressionOperator(
                marsAuthorityContext, selectAuthorityModeValueMapping);
        //转换注册模式值
        this.convertRegisterModelValue(marsExpressionOperatorVo);
        // Conversion can empty the tree; for example, a tree whose only two modes both lack a
        // converter ends here.
        if (CollectionUtils.isEmpty(marsExpressionOperatorVo.getModeRegisterList())
                && CollectionUtils.isEmpty(marsExpressionOperatorVo.getChildrenList())) {
            LOGGER.warn("ES构建数据权限表达式运算信息为空,请检查!");
            return;
        }
        // This guards only against null; buildBoolQueryBuilder also rejects any type other than
        // AND or OR by returning null, and then no filter is added.
        if(Objects.isNull(marsExpressionOperatorVo.getOperatorType())) {
            LOGGER.warn("ES构建数据权限表达式运算符为空,请检查!");
            return;
        }
        this.analysisMarsAuthorityDetail(searchRequest, marsExpressionOperatorVo);
    }

    /**
     * Linear scan that returns the first converter whose key equals the argument, or null.
     * StringUtils.equals treats two nulls as equal, so a null key matches a converter that reports
     * a null key.
     */
    private MarsElasticsearchAuthorityAstConverter findMarsElasticsearchAuthorityAstConverter(String converterKey) {
        if (CollectionUtils.isEmpty(this.marsElasticsearchAuthorityAstConverters)) {
            return null;
        }
        for (MarsElasticsearchAuthorityAstConverter marsAuthorityValueAstConverter :
                this.marsElasticsearchAuthorityAstConverters) {
            String currentConverterKey = marsAuthorityValueAstConverter.converterKey();
            if (StringUtils.equals(currentConverterKey, converterKey)) {
                return marsAuthorityValueAstConverter;
            }
        }
        return null;
    }

    /**
     * 转换注册模式值
     **/
    private void convertRegisterModelValue(MarsExpressionOperatorVo marsExpressionOperatorVo) {
        // Rebuilds the mode list from scratch, keeping only the entries that convert successfully,
        // and replaces the node's list with it.
        if (!CollectionUtils.isEmpty(marsExpressionOperatorVo.getModeRegisterList())) {
            List<SelectAuthorityModeRegisterVo> list = Lists.newArrayList();
            for (SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo :marsExpressionOperatorVo.getModeRegisterList()) {
                String converterKey = selectAuthorityModeRegisterVo.getConverterKey();
                boolean isArrayValue = selectAuthorityModeRegisterVo.getArrayValue();
                Object value = selectAuthorityModeRegisterVo.getModeValue();
                String modeValueClass = selectAuthorityModeRegisterVo.getModeValueClass();
                // Stays null when no class name is registered, and null is then passed to support
                // and converter as the source class.
                Class<?> sourceClass = null;
                if (StringUtils.isNotBlank(modeValueClass)) {
                    try {
                        sourceClass = Class.forName(selectAuthorityModeRegisterVo.getModeValueClass());
                    } catch (ClassNotFoundException e) {
                        //理论上不会出现这种情况, 因为在findByAuthorityCodes方法中
                        // 已经对找不到对应类的数据进行了过滤
                        LOGGER.warn("经过findByAuthorityCodes方法，不会出现这种情况");
                        continue;
                    }
                }
                MarsElasticsearchAuthorityAstConverter marsElasticsearchAuthorityAstConverter = this.findMarsElasticsearchAuthorityAstConverter(converterKey);
                if (marsElasticsearchAuthorityAstConverter == null) {
                    LOGGER.warn("未找到数据权限值转换器实现converterKey:{}", converterKey);
                    continue;
                }
                // The converter decides from the source class and the array flag; an unsupported
                // pair drops the entry instead of failing the search.
                if (marsElasticsearchAuthorityAstConverter.support(sourceClass, isArrayValue)) {
                    Object valueAstResults = marsElasticsearchAuthorityAstConverter.converter(sourceClass,
                            isArrayValue, value);
                    if(Objects.isNull(valueAstResults)) {
                        LOGGER.warn("数据权限值转换器转换结果值为空converterKey:{}", converterKey);
                        continue;
                    }
                    // The converted value is stored on the same object and is later handed to
                    // converter.op in buildBoolQueryBuilder.
                    selectAuthorityModeRegisterVo.setConverterModeValue(valueAstResults);
                } else {
                    LOGGER.warn("数据权限值转换器实现不支持对应数据类型converterKey:{}", converterKey);
                    continue;
                }
                // Only entries that reach this line survive. For example, with three entries where
                // one has an unknown key and one converts to null, the node keeps a list of one.
                list.add(selectAuthorityModeRegisterVo);
            }
            //转换结果赋值
            marsExpressionOperatorVo.setModeRegisterList(list);
        }
        // Recurses depth-first so every child node is converted in place; a child with no
        // survivors keeps empty lists and later builds to null.
        if (!CollectionUtils.isEmpty(marsExpressionOperatorVo.getChildrenList())) {
            marsExpressionOperatorVo.getChildrenList().forEach(this::convertRegisterModelValue);
        }
    }

    private void analysisMarsAuthorityDetail(SearchRequest searchRequest,
                                             MarsExpressionOperatorVo marsExpressionOperatorVo) {
        // intercept has already checked that there is exactly one index, so element 0 is that
        // index.
        String indexName = searchRequest.indices()[0];
        Set<String> indexFieldNames = this.analysisIndexFieldNames(indexName);
        // A missing or empty mapping means no field can be matched, so the request is left
        // untouched.
        if(CollectionUtils.isEmpty(indexFieldNames)) {
            LOGGER.warn("ES数据权限匹配,没有获取到索引[{}]的字段信息,请检查!", indexName);
            return;
        }
        BoolQueryBuilder addQueryBuilder = this.buildBoolQueryBuilder(searchRequest,
                marsExpressionOperatorVo, indexFieldNames);
        if(Objects.nonNull(addQueryBuilder)) {
            SearchSourceBuilder searchSourceBuilder = searchRequest.source();
            // Given an original query q and an authority query A, the result is bool{filter:[A],
            // must:[q]}: q still drives scoring, while A only excludes documents. With no original
            // query, the filter alone selects the documents.
            BoolQueryBuilder resultQueryBuilder = QueryBuilders.boolQuery();
            QueryBuilder originalQueryBuilder = searchSourceBuilder.query();
            resultQueryBuilder.filter(addQueryBuilder);
            if (Objects.nonNull(originalQueryBuilder)) {
                resultQueryBuilder.must(originalQueryBuilder);
            }
            searchSourceBuilder.query(resultQueryBuilder);
        }
    }

    /**
     * Queries the mapping on every intercepted search. Only top-level property names are returned,
     * so fields inside objects cannot match. A missing mapping yields null and no filter is added;
     * a failing mapping request throws, so the search does not run.
     */
    private Set<String> analysisIndexFieldNames(String indexName) {
        try {
            GetMappingsRequest mappingsRequest = new GetMappingsRequest().indices(indexName);
            GetMappingsResponse fieldMapping = this.elasticsearchQueryService.queryWithMapping(mappingsRequest);
            if(Objects.isNull(fieldMapping) || Objects.isNull(fieldMapping.mappings()) || fieldMapping.mappings().isEmpty()) {
                return null;
            }
            MappingMetadata mappingMetadata = fieldMapping.mappings().get(indexName);
            if(Objects.isNull(mappingMetadata)) {
                //别名或通配符查询时,响应以实际索引名为键
                mappingMetadata = fieldMapping.mappings().values().iterator().next();
            }
            if(Objects.isNull(mappingMetadata)) {
                return null;
            }
            Map<String, Object> sourceAsMap = mappingMetadata.getSourceAsMap();
            if(Objects.isNull(sourceAsMap) || sourceAsMap.isEmpty()) {
                return null;
            }
            Map<String, Object> propertiesMap = (Map) sourceAsMap.get("properties");
            if(Objects.isNull(propertiesMap) || propertiesMap.isEmpty()) {
                return null;
            }
            return propertiesMap.keySet();
        } catch (Exception e) {
            LOGGER.error("数据权限获取索引[{}]字段信息异常,请检查!", indexName, e);
            throw new IllegalStateException("数据权限获取索引[" + indexName + "]字段信息异常", e);
        }
    }

    /**
     * Recursive: each node becomes one bool query whose clauses are its leaf queries plus its
     * children's bool queries, joined by must for AND or by should for OR.
     */
    private BoolQueryBuilder buildBoolQueryBuilder(SearchRequest searchRequest,
                                                MarsExpressionOperatorVo marsExpressionOperatorVo,
                                                Set<String> indexFieldNames) {
        //数据权限表达式类型为null或者既不是AND也不是OR,则返回null
        Integer operatorType = marsExpressionOperatorVo.getOperatorType();
        if (!Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.AND.getType()) &&
                !Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.OR.getType())) {
            LOGGER.warn("不支持的数据权限表达公式类型:{}, 请检查!", operatorType);
            return null;
        }

        List<QueryBuilder> conditionQueryBuilders = Lists.newArrayList();
        List<SelectAuthorityModeRegisterVo> modeRegisterList = marsExpressionOperatorVo.getModeRegisterList();
        if (!CollectionUtils.isEmpty(modeRegisterList)) {
            for (SelectAuthorityModeRegisterVo modeRegisterVo : modeRegisterList) {
                // The converter is looked up again by key here; entries kept by
                // convertRegisterModelValue already found one during conversion.
                MarsElasticsearchAuthorityAstConverter converter = this.findMarsElasticsearchAuthorityAstConverter(modeRegisterVo.getConverterKey());
                if(Objects.isNull(converter)) {
                    LOGGER.warn("未找到ES数据权限值转换器[{}],请检查!", modeRegisterVo.getConverterKey());
                    continue;
                }
                // An entry whose group names no field of this index adds no condition.
                String matchFieldName = this.matchFieldName(modeRegisterVo, indexFieldNames);
                if(StringUtils.isNotBlank(matchFieldName)) {
                    QueryBuilder queryBuilder = converter.op(matchFieldName, modeRegisterVo.getConverterModeValue());
                    conditionQueryBuilders.add(queryBuilder);
                }
            }
        }
        List<MarsExpressionOperatorVo> childrenList = marsExpressionOperatorVo.getChildrenList();
        if (!CollectionUtils.isEmpty(childrenList)) {
            for (MarsExpressionOperatorVo operatorVo: childrenList) {
                // A child that returns null is skipped, so it neither narrows an AND node nor adds
                // a branch to an OR node.
                BoolQueryBuilder queryBuilder = this.buildBoolQueryBuilder(searchRequest, operatorVo, indexFieldNames);
                if(Objects.nonNull(queryBuilder)) {
                    conditionQueryBuilders.add(queryBuilder);
                }
            }
        }
        // With no conditions the node returns null. For example, an AND node whose only mode
        // matches no index field returns null, and the caller then adds no filter.
        if(CollectionUtils.isEmpty(conditionQueryBuilders)) {
            return null;
        }
        // The operator type is AND or OR here because of the check above. An OR node with leaves a
        // and b gives bool{should:[a,b]}. With no must or filter clause, Elasticsearch requires at
        // least one should clause to match, so a document must satisfy a or b.
        BoolQueryBuilder builder = QueryBuilders.boolQuery();
        for (QueryBuilder conditionQueryBuilder: conditionQueryBuilders) {
            if(Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.AND.getType())) {
                builder.must(conditionQueryBuilder);
            } else if (Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.OR.getType())) {
                builder.should(conditionQueryBuilder);
            }
        }
        return builder;
    }

    /**
     * Returns the index's own spelling of the first field that equals a candidate from the mode's
     * group, ignoring case. For example, candidate "ORG_CODE" and index field "org_code" give
     * "org_code". When several fields match, the one returned follows the iteration order of
     * indexFieldNames.
     */
    private String matchFieldName(SelectAuthorityModeRegisterVo modeRegisterVo, Set<String> indexFieldNames) {
        // The group is fetched through the service again for every mode entry on every search.
        SelectAuthorityModeGroupRegisterVo groupRegisterVo = this.groupRegisterService.findByGroupCode(modeRegisterVo.getGroupCode());
        if (Objects.isNull(groupRegisterVo)) {
            LOGGER.warn("未找到数据权限分组信息[{}],请检查!", modeRegisterVo.getGroupCode());
            return null;
        }
        Set<String> possibleFieldNames = groupRegisterVo.getRepositoryFieldNames();
        // A null candidate set becomes empty, so the loops find nothing and the method returns
        // null.
        possibleFieldNames = (Set<String>) ObjectUtils.defaultIfNull(possibleFieldNames, Sets.newHashSet());
        for (String indexFiledName : indexFieldNames) {
            for(String possibleFieldName: possibleFieldNames) {
                if(StringUtils.equalsAnyIgnoreCase(indexFiledName, possibleFieldName)) {
                    return indexFiledName;
                }
            }
        }
        return null;
    }
}
