/*
 * Registers photo-wall document structures: saveIndex validates a structure and its field list,
 * makes sure an Elasticsearch index named after the structure code exists, then replaces any
 * stored structure with the same code by deleting it and its fields and saving new entities. A
 * Redis mutex keyed by the index name keeps saves of one code apart, and the lock is released only
 * after the surrounding transaction completes. findDetailsByCode and findAll read structures back
 * from the repositories and copy them into view objects, returning null rather than empty results
 * when nothing is found.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.venus.sdk.service.PhotoWallRegisterService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureFieldVo;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;
import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureEntity;
import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureFieldEntity;
import com.torvevio.nebula.venus.service.local.repository.PhotoWallDocumentStructureFieldRepository;
import com.torvevio.nebula.venus.service.local.repository.PhotoWallDocumentStructureRepository;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.elasticsearch.client.IndicesClient;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

/**
 * 照片墙类型结构的服务实现类
 * @see com.torvevio.nebula.venus.sdk.service.PhotoWallRegisterService
 *
 */
@Service
public class PhotoWallRegisterServiceImpl implements PhotoWallRegisterService {

    @Autowired
    private RestHighLevelClient highRestClient;

    @Autowired
    private PhotoWallDocumentStructureRepository photoWallDocumentStructureRepository;
    @Autowired
    private PhotoWallDocumentStructureFieldRepository photoWallDocumentStructureFieldRepository;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    @Autowired
    private RedisMutexService redisMutexService;

    private static final Logger LOGGER = LoggerFactory.getLogger(PhotoWallRegisterServiceImpl.class);

    @Transactional
    @Override
    public void saveIndex(PhotoWallDocumentStructureVo photoWallDocumentStructure) {
        Validate.notNull(photoWallDocumentStructure, "照片墙类型结构不能为null，请检查!!");
        
        String code = photoWallDocumentStructure.getCode();
        String name = photoWallDocumentStructure.getName();
        Validate.notBlank(code, "照片墙类型code（编号），必须传入，请检查!!");
        Validate.notBlank(name, "照片墙类型name（名称），必须传入，请检查!!");

        // The index name doubles as the lock key, and the code is lowercased, so "Beach" and
        // "beach" both map to photo_wall_es_prefix_beach and contend for the same lock.
        String index = StringUtils.join(new String[] { "photo_wall_es_prefix_", StringUtils.lowerCase(code) });
        // When tryLock returns false, nothing is saved and the caller gets an error.
        if(!redisMutexService.tryLock(index, TimeUnit.SECONDS, 10)){
            throw new IllegalStateException("照片墙类型结构正在被其它操作保存，请稍后重试!!");
        }
        try{
            // The public method only manages the lock; all validation and writes happen in the
            // private overload, which is called directly on this and so runs inside this method's
            // transaction.
            this.saveIndex(photoWallDocumentStructure, index);
        } catch(RuntimeException e){
            throw e;
        }
        finally {
            // Runs whether the save succeeds or throws, so the lock is always released, once the
            // surrounding transaction has completed.
            if (TransactionSynchronizationManager.isSynchronizationActive()) {
                // Deferring unlock to afterCompletion keeps another save of the same code waiting
                // until this transaction's deletes and inserts are committed or rolled back;
                // afterCompletion runs for both outcomes.
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCompletion(int status) {
                        redisMutexService.unlock(index);
                    }
                });
            } else {
                // With no active transaction synchronisation there is no completion to wait for,
                // so the lock is released at once.
                redisMutexService.unlock(index);
            }
        }
    }

    private void saveIndex(PhotoWallDocumentStructureVo photoWallDocumentStructure, String index) {
        IndicesClient indicesClient = highRestClient.indices();

        String code = photoWallDocumentStructure.getCode();
        String name = photoWallDocumentStructure.getName();

        List<PhotoWallDocumentStructureFieldVo> photoWallDocumentStructureFields = photoWallDocumentStructure.getPhotoWallDocumentStructureFields();
        Validate.isTrue(!CollectionUtils.isEmpty(photoWallDocumentStructureFields), "照片墙类型对应的表单字段信息必须传入，请检查!!");
        // 照片墙的字段集合和字段代码需要保证唯一
        long distinctCount = photoWallDocumentStructureFields.stream().map(f -> f.getFieldCode())
                .filter(c -> StringUtils.isNotBlank(c)).distinct().count();
        // Blank and null field codes are filtered out before counting, so one equality check
        // rejects both duplicates and blanks: codes a, a and an empty one give a distinct count of
        // 1 against a size of 3.
        Validate.isTrue(photoWallDocumentStructureFields.size() == distinctCount, "照片墙结构分析时，发现至少一组字段的字段名重复或者没有填写，请检查!!");

        // 检查所有的字段类型是不是都正常 检查所有的字段的中文信息是不是都正常
        for (PhotoWallDocumentStructureFieldVo photoWallDocumentStructureFieldVo : photoWallDocumentStructureFields) {
            String esFieldType = photoWallDocumentStructureFieldVo.getEsFieldType();
            Validate.notBlank(esFieldType, "照片墙结构分析时，至少发现一个字段信息的ES类型没有传入，请检查!!");

            String fieldName = photoWallDocumentStructureFieldVo.getFieldName();
            Validate.notBlank(fieldName, "照片墙结构分析时，至少发现一个字段信息的中文信息没有传入，请检查!!");
            
            String fieldClass = photoWallDocumentStructureFieldVo.getFieldClass();
            Validate.notBlank(fieldClass, "照片墙结构分析时，至少发现一个字段信息的运行类型没有传入，请检查!!");
            try {
                // The run type must be a class name loadable here, fully qualified, such as
                // java.lang.String; a short name like String is not found and the save fails.
                Class.forName(fieldClass);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("照片墙结构分析时，至少发现一个字段信息的运行类型不存在，请保证所有字段均是简单类型!!");
            }
        }

        // The index is created with no mappings or settings, and because Elasticsearch is outside
        // the database transaction it remains even if the later database steps roll back.
        boolean exist = false;
        GetIndexRequest getIndexRequest = new GetIndexRequest(index);
        try {
            exist = indicesClient.exists(getIndexRequest, RequestOptions.DEFAULT);
            if (!exist) {
                CreateIndexRequest createIndexRequest = new CreateIndexRequest(index);
                indicesClient.create(createIndexRequest, RequestOptions.DEFAULT);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            // Callers see the IOException as an IllegalArgumentException carrying only its
            // message; the stack trace appears only in the log.
            throw new IllegalArgumentException(e.getMessage());
        }

        PhotoWallDocumentStructureEntity photoWallDocumentStructureEntity = photoWallDocumentStructureRepository
                .findDetailsByCode(code);

        /** 如果已经存在该照片墙类型结构，那么删除当前结构*/
        if (photoWallDocumentStructureEntity != null) {
            // Fields are deleted before their parent structure, and flush pushes both deletes to
            // the database before the replacement rows with the same code are inserted below.
            photoWallDocumentStructureFieldRepository.deleteByDocumentStructure(photoWallDocumentStructureEntity.getId());
            photoWallDocumentStructureRepository.delete(photoWallDocumentStructureEntity);
            photoWallDocumentStructureRepository.flush();
        }

        /**
         * 重新创建照片墙结构
         */
        String account = "admin";
        String fullName = "超级管理员";
        Date now = new Date();

        // Every save builds a fresh entity, so creator and modifier are always the fixed admin
        // account and name, and create and modify times are the same instant.
        photoWallDocumentStructureEntity = new PhotoWallDocumentStructureEntity();
        photoWallDocumentStructureEntity.setCode(code);
        photoWallDocumentStructureEntity.setName(name);
        photoWallDocumentStructureEntity.setCreateAccount(account);
        photoWallDocumentStructureEntity.setCreateName(fullName);
        photoWallDocumentStructureEntity.setCreateTime(now);
        photoWallDocumentStructureEntity.setModifyAccount(account);
        photoWallDocumentStructureEntity.setModifyName(fullName);
        photoWallDocumentStructureEntity.setModifyTime(now);
        photoWallDocumentStructureRepository.save(photoWallDocumentStructureEntity);

        // The field value objects are copied into entity instances, and each is then pointed at
        // the newly saved structure and saved one by one.
        Collection<PhotoWallDocumentStructureFieldEntity> photoWallDocumentStructureFieldEnties = this.nebulaToolkitService
                .copyCollectionByWhiteList(photoWallDocumentStructureFields,
                        PhotoWallDocumentStructureFieldVo.class, PhotoWallDocumentStructureFieldEntity.class,
                        LinkedHashSet.class, ArrayList.class);

        // 处理所有的字段实体建立关联
        for (PhotoWallDocumentStructureFieldEntity photoWallDocumentStructureFieldEntity : photoWallDocumentStructureFieldEnties) {
            photoWallDocumentStructureFieldEntity.setDocumentStructure(photoWallDocumentStructureEntity);
            photoWallDocumentStructureFieldRepository.save(photoWallDocumentStructureFieldEntity);
        }
    }

    @Override
    public PhotoWallDocumentStructureVo findDetailsByCode(String code) {
        // A blank code returns null without a repository call; a code with no stored structure
        // also returns null, so callers cannot tell the two apart.
        if (StringUtils.isBlank(code)) {
            return null;
        }

        PhotoWallDocumentStructureEntity photoWallDocumentStructure = this.photoWallDocumentStructureRepository
                .findDetailsByCode(code);

        if (photoWallDocumentStructure == null) {
            return null;
        }

        return this.nebulaToolkitService.copyObjectByWhiteList(photoWallDocumentStructure,
                PhotoWallDocumentStructureVo.class, LinkedHashSet.class, ArrayList.class,
                new String[] { "photoWallDocumentStructureFields" });
    }

    @Override
    public List<PhotoWallDocumentStructureVo> findAll() {
        // Sort.by defaults to ascending, so structures come back ordered by code A to Z.
        List<PhotoWallDocumentStructureEntity> structures = this.photoWallDocumentStructureRepository.findAll(Sort.by("code"));

        // An empty table yields null, not an empty list, so callers must check for null.
        if (CollectionUtils.isEmpty(structures)) {
            return null;
        }

        // Lists.newArrayList puts the copied collection into a new mutable ArrayList.
        return Lists.newArrayList(nebulaToolkitService.copyCollectionByWhiteList(structures,
                PhotoWallDocumentStructureEntity.class, PhotoWallDocumentStructureVo.class, LinkedHashSet.class,
                ArrayList.class));
    }
}
