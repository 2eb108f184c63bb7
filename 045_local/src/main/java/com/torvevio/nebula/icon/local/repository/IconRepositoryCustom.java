package com.torvevio.nebula.icon.local.repository;

import com.torvevio.nebula.icon.local.entity.IconEntity;
import com.torvevio.nebula.icon.sdk.dto.IconPaginationDto;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 图标表
 *
 */
@Repository
public interface IconRepositoryCustom {

    /**
     * 分页查看
     * @param pageable 分页信息
     * @param dto 图标查询dto
     * @return 分页结果
     */
    Page<IconEntity> findByCondition(Pageable pageable, IconPaginationDto dto);

}
