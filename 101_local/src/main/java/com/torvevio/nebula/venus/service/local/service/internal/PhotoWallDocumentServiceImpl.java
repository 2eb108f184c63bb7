/*
 * Stores photo-wall entries as Elasticsearch documents, one document per attachment code, in an
 * index derived from the photo wall type code, and removes or searches them again. Writing and
 * searching both first load the type's document structure from the repository and stop if it is
 * absent or has no fields. The structure's analyzer-flagged fields decide which fields a free-text
 * search covers. Re-uploading deletes every document of the same business bill in that index and
 * then indexes the new set. Apart from the injected clients and the repository, the service keeps
 * no state between calls.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.sdk.service.PhotoWallDocumentService;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentDto;
import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureEntity;
import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureFieldEntity;
import com.torvevio.nebula.venus.service.local.repository.PhotoWallDocumentStructureRepository;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PhotoWallDocumentServiceImpl implements PhotoWallDocumentService {

    /**
     * 文件查找服务
     */
    @Autowired
    private FileHandleService fileHandleService;

    /**
     * ES操作顶级类
     */
    @Autowired
    private RestHighLevelClient highRestClient;
    /**
     * 照片墙文档结构实体数据持久层
     */
    @Autowired
    private PhotoWallDocumentStructureRepository photoWallDocumentStructureRepository;

    private static final Logger LOGGER = LoggerFactory.getLogger(PhotoWallDocumentServiceImpl.class);

    /**
     * Indexes without removing earlier documents for the bill, and every document gets a fresh
     * random id, so repeating a call with the same attachments leaves duplicate documents in the
     * index.
     */
    @Override
    public void up(String[] fileCodes, String code, JSONObject form) {
        this.up(fileCodes, code, form, false);
    }

    /**
     * 照片上墙操作的实现
     *
     * @param fileCodes 附件编号信息（可能一次性对N个附件进行归档）
     * @param code      照片墙类型code
     * @param form      上墙的分类表单信息
     * @param rebuild   是否为重新构建
     */
    private void up(String[] fileCodes, String code, JSONObject form, boolean rebuild) {
        // Every check runs before anything is deleted or indexed, so a rejected request leaves the
        // index untouched. The checks cover the type code, the form, billCode, a non-empty
        // attachment list in which each attachment exists, a structure with fields, and both
        // accounts.
        Validate.notBlank(code, "照片上墙操作必须指定照片墙类型code，请检查!!");
        Validate.notNull(form, "照片上墙操作必须指定照片描述信息，请检查!!");
        String billCode = form.getString("billCode");
        Validate.notBlank(billCode, "照片上墙操作必须指定对应的业务单据信息，请检查!!");
        Validate.isTrue(fileCodes != null && fileCodes.length > 0, "照片上墙操作必须指定至少一个照片附件信息，请检查!!");
        for (String fileCode : fileCodes) {
            Validate.notNull(fileHandleService.findById(fileCode), "照片上墙操作关联的照片附件【%s】信息必须存在，请检查!!", fileCode);
        }
        PhotoWallDocumentStructureEntity photoWallDocumentStructure =
                photoWallDocumentStructureRepository.findDetailsByCode(code);
        Validate.notNull(photoWallDocumentStructure, "未找到指定的照片墙类型文档结构【%s】，请检查!!", code);
        // The structure fields are only checked for presence here; the form's content is not
        // matched against them.
        List<PhotoWallDocumentStructureFieldEntity> structureFields = photoWallDocumentStructure.getPhotoWallDocumentStructureFields();
        Validate.isTrue(!CollectionUtils.isEmpty(structureFields), "未找到指定照片墙类型文档结构下的任何字段信息，请检查!!");

        String createAccount = form.getString("createAccount");
        Validate.notBlank(createAccount, "未发现照片文档的创建者信息");
        String modifyAccount = form.getString("modifyAccount");
        Validate.notBlank(modifyAccount, "未发现照片文档的修改者信息");

        // Missing timestamps get one shared instant and are written into the caller's form object
        // itself, so when both are absent createTime equals modifyTime.
        Date now = new Date();
        Date createTime = form.getDate("createTime");
        if (createTime == null) {
            form.put("createTime", now);
        }
        Date modifyTime = form.getDate("modifyTime");
        if (modifyTime == null) {
            form.put("modifyTime", now);
        }
        // The delete runs only after validation has passed. If a later index call fails, the
        // deleted documents are not restored, and attachments indexed earlier in the loop stay in
        // the index.
        if (rebuild) {
            this.dismiss(code, billCode);
        }
        //依次把每个附件都单独再次上墙
        for (String fileCode : fileCodes) {
            // One form object serves every attachment and only fileCode changes, so each document
            // carries the whole form plus its own fileCode.
            form.put("fileCode", fileCode);
            // The pieces are joined with no separator; for example, code "Inspect" gives the index
            // "photo_wall_es_prefix_inspect".
            String index = StringUtils.join(new String[]{
                    "photo_wall_es_prefix_",
                    StringUtils.lowerCase(code),
            });
            String id = UUID.randomUUID().toString();
            IndexRequest indexRequest =
                    new IndexRequest(index).id(id).source(form, XContentType.JSON);
            try {
                IndexResponse response = highRestClient.index(indexRequest, RequestOptions.DEFAULT);
                // Only a CREATED status counts as success. With a random id every request should
                // create a new document rather than update one.
                if (response.status() != RestStatus.CREATED) {
                    LOGGER.error(response.toString());
                    throw new IllegalArgumentException("更新照片墙文档时，发生错误，请检查！！");
                }
            } catch (IOException | RuntimeException  e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }

    /**
     * Replaces the bill's photos: everything matching billCode in the type's index is deleted,
     * then each given attachment is indexed again.
     */
    @Override
    public void reUp(String[] fileCodes, String code, JSONObject form) {
        this.up(fileCodes, code, form, true);
    }

    @Override
    public void dismiss(String code, String billCode) {
        // Only billCode is checked. The index name is built from code exactly as in up, so both
        // methods address the same index.
        Validate.notBlank(billCode, "进行照片墙信息删除时，必须传递业务编号信息!");
        String index = StringUtils.join(new String[]{
                "photo_wall_es_prefix_",
                StringUtils.lowerCase(code),
        });
        try {
            DeleteByQueryRequest deleteByQueryRequest =
                    new DeleteByQueryRequest(new String[]{index});
            // The match query requires every term of billCode, so which documents are removed
            // depends on how billCode is analyzed in the index.
            QueryBuilder queryBuilder = new MatchQueryBuilder("billCode", billCode).operator(Operator.AND);
            deleteByQueryRequest.setQuery(queryBuilder);
            BulkByScrollResponse response =
                    highRestClient.deleteByQuery(deleteByQueryRequest, RequestOptions.DEFAULT);
            // A delete that matches nothing logs a count of zero and is not treated as an error.
            LOGGER.info("基于业务编号{} 进行原有照片附件的删除操作，被删除的数量为：{}", billCode, response.getDeleted());
        } catch (IOException | RuntimeException  e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public Page<?> findByConditions(Pageable pageable, PhotoWallDocumentDto condition) {
        // With no paging given, the first page of 50 hits is used.
        if (pageable == null) {
            pageable = PageRequest.of(0, 50);
        }
        String code = condition.getCode();
        // A blank code, a missing structure or a structure without fields returns null rather than
        // an empty page, so callers must check for null.
        if (StringUtils.isAnyBlank(code)) {
            return null;
        }
        PhotoWallDocumentStructureEntity photoWallDocumentStructure =
                photoWallDocumentStructureRepository.findDetailsByCode(code);
        if (photoWallDocumentStructure == null) {
            return null;
        }
        List<PhotoWallDocumentStructureFieldEntity> structureFields =
                photoWallDocumentStructure.getPhotoWallDocumentStructureFields();
        if (CollectionUtils.isEmpty(structureFields)) {
            return null;
        }
        String index = StringUtils.join(new String[]{
                "photo_wall_es_prefix_",
                StringUtils.lowerCase(code),
        });
        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        //构建查询条件
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        //附件的租户编号信息
        String tenantCode = condition.getTenantCode();
        LOGGER.debug("tenantCode = " + tenantCode);
        // Each filled-in condition adds a must clause, so all given conditions have to hold
        // together; blank or null conditions are skipped.
        if (StringUtils.isNotBlank(tenantCode)) {
            queryBuilder.must(QueryBuilders.matchQuery("tenantCode", tenantCode).operator(Operator.AND));
        }
        //添加时间起始与结束
        if (condition.getCreateTimeStart() != null) {
            // The start and end bounds are separate inclusive range clauses, so a start alone
            // gives an open-ended range, and start equal to end keeps only that exact time.
            queryBuilder.must(QueryBuilders.rangeQuery("createTime").gte(condition.getCreateTimeStart()));
        }
        //添加时间起始与结束
        if (condition.getCreateTimeEnd() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("createTime").lte(condition.getCreateTimeEnd()));
        }
        //追加修改时间起始与结束
        if (condition.getModifyTimeStart() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("modifyTime").gte(condition.getModifyTimeStart()));
        }
        //追加修改时间起始与结束
        if (condition.getModifyTimeEnd() != null) {
            queryBuilder.must(QueryBuilders.rangeQuery("modifyTime").lte(condition.getModifyTimeEnd()));
        }
        //创建者账号
        if (StringUtils.isNotBlank(condition.getCreateAccount())) {
            queryBuilder.must(QueryBuilders.matchQuery("createAccount", condition.getCreateAccount())
                    .operator(Operator.AND));
        }
        //修改人账号
        if (StringUtils.isNotBlank(condition.getModifyAccount())) {
            queryBuilder.must(QueryBuilders.matchQuery("modifyAccount", condition.getModifyAccount())
                    .operator(Operator.AND));
        }
        //关联的业务编号信息
        if (StringUtils.isNotBlank(condition.getBillCode())) {
            // Unlike dismiss, this match uses the default operator, so a billCode that analyzes
            // into several terms can match documents that share any one of them.
            queryBuilder.must(
                    QueryBuilders.matchQuery("billCode", condition.getBillCode())
            );
        }
        //构造查询的结构信息
        List<String> structureAnalyzerFieldCodes = structureFields.stream().filter(
                item -> item.getAnalyzer() != null && item.getAnalyzer()).map(
                item -> item.getFieldCode()).collect(Collectors.toList());
        //判断是否有【分词】字段信息，如果存在，则需要将其添加到查询条件中
        if (StringUtils.isNotBlank(condition.getContent()) && !CollectionUtils.isEmpty(structureAnalyzerFieldCodes)) {
            queryBuilder.must(QueryBuilders.multiMatchQuery(
                    condition.getContent(), structureAnalyzerFieldCodes.toArray(new String[]{})
            ));
        }
        // Offset is page number times page size; for example, page 2 of size 50 starts at hit 100.
        int from = pageable.getPageNumber() * pageable.getPageSize();
        searchSourceBuilder.from(from);
        searchSourceBuilder.size(pageable.getPageSize());
        searchSourceBuilder.query(queryBuilder);
        // Newest createTime comes first, which relies on up always filling createTime.
        searchSourceBuilder.sort("createTime", SortOrder.DESC);

        searchRequest.source(searchSourceBuilder);
        //执行查找
        SearchHits searchHits = null;
        SearchHit[] hits = null;
        try {
            SearchResponse searchResponse = highRestClient.search(searchRequest, RequestOptions.DEFAULT);
            searchHits = searchResponse.getHits();
            // An empty result also yields null instead of an empty page. An IOException from the
            // search is logged and turned into null, while runtime errors from the client
            // propagate to the caller.
            if (searchHits == null) {
                return null;
            }
            hits = searchHits.getHits();
            if (hits == null || hits.length == 0) {
                return null;
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
        // The page content is the raw SearchHit objects rather than mapped DTOs, and the total
        // count comes from the response's total-hits value, not from the number of hits returned.
        long totalHits = searchHits.getTotalHits().value;
        return new PageImpl(Lists.newArrayList(hits), pageable, totalHits);
    }
}
