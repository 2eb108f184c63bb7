package com.torvevio.nebula.europa.local.service;

import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 数据视图管理服务接口
 */
public interface EuropaInfoService {

    /**
     * 根据条件查询数据视图的列表
     *
     * @param pageable - 分页参数
     * @return - 返回欧罗巴对象分页数据
     */
    Page<EuropaInfoEntity> findByConditions(Pageable pageable);
}
