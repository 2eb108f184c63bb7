package com.torvevio.nebula.icon.local.service;

import com.torvevio.nebula.icon.sdk.dto.IconDto;

import java.util.List;

/**
 * 图标 业务层
 *
 */
public interface IconService {


    /**
     * 新增图标
     * @param iconDto 图标dto
     */
    void createByIconDto(IconDto iconDto);
    /**
     * 编辑图标
     * @param iconDto 图标dto
     */
    void updateByIconDto(IconDto iconDto);
    /**
     * id集合删除
     * @param ids id集合
     */
    void deleteByIdIn(List<String> ids);

}
