package com.torvevio.nebula.venus.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentDto;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 图片墙上墙业务
 */
public interface PhotoWallDocumentService {
    /**
     * 单据上墙操作
     * @param documentCodes 单据Code集合
     * @param tenantCode 租户Code
     * @param param 上墙需要的参数
     */
    public void up(String[] documentCodes, String tenantCode, JSONObject param);

    /**
     * 再次上墙
     * @param documentCodes 单据Code集合
     * @param tenantCode 租户Code
     * @param param 上墙需要的参数
     */
    public void reUp(String[] documentCodes, String tenantCode, JSONObject param);

    /**
     * 下墙
     * @param documentCode 单据code
     * @param tenantCode 租户Code
     */
    public void dismiss(String documentCode,String tenantCode);

    /**
     * 根据条件,查询上墙单据
     * @param pageable
     * @param queryVo
     * @return org.springframework.data.domain.Page
     */
    public Page<?> findByConditions(Pageable pageable, PhotoWallDocumentDto queryVo);

}
