package com.torvevio.nebula.icon.sdk.service;

import com.torvevio.nebula.icon.sdk.dto.IconPaginationDto;
import com.torvevio.nebula.icon.sdk.vo.IconVo;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 图标 服务接口
 */
public interface IconVoService {

    /**
     * 根据id或者iconCode查询VO
     */
    IconVo findByIdOrIconCode(String id, String iconCode);

    /**
     * 根据iconCode查询vo集合
     */
    List<IconVo> findByIconCodeIn(List<String> iconCodeList);

    /**
     * 分页查询
     */
    Page<IconVo> findByCondition(Pageable pageable, IconPaginationDto iconPaginationDto);
}
