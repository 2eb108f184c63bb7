/*
 * Declares the button lookups this module uses: a paged search that filters buttons by the fields
 * of a ButtonDto, and a batch fetch of button entities by a list of ids.
 */
package com.torvevio.nebula.competence.local.service;

import com.torvevio.nebula.competence.local.dto.ButtonDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ButtonService {
    /**
     * 按钮查询
     *
     * @param buttonVo
     * @param pageable
     * @return
     */
    public Page<ButtonEntity> findByConditions(ButtonDto buttonVo, Pageable pageable);

    /**
     * 根据id列表查询按钮列表信息
     *
     * @param ids
     * @return
     */
    public List<ButtonEntity> findByIds(List<String> ids);
}
