package com.torvevio.nebula.venus.sdk.service;

import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import java.util.List;

/**
 * 图片墙ES数据注册Service
 */
public interface PhotoWallRegisterService {

    /**
     * 图片墙ES领域前缀
     */
    public static final String PHOTO_WALL_ES_PREFIX = "photo_wall_es_prefix_";

    /**
     * ES存储
     *
     * @param structure           ES数据源
     */
    public void saveIndex(PhotoWallDocumentStructureVo structure);

    /**
     * 数据查询
     *
     * @param code                Code
     * @return com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo
     */
    public PhotoWallDocumentStructureVo findDetailsByCode(String code);

    /**
     * 查询所有
     * @return java.util.List<com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo>
     */
    public List<PhotoWallDocumentStructureVo> findAll();

}
