package com.torvevio.nebula.script.repository;

import com.torvevio.nebula.script.entity.ScriptEntity;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 脚本实体自定义接口
 *
 */
@Repository("ScriptRepositoryCustom")
public interface ScriptRepositoryCustom {

    /**
     * 根据条件分页查询脚本信息
     *
     * @param pageable   分页条件
     * @param conditions 查询条件
     * @return Page<ScriptEntity>
     */
    Page<ScriptEntity> findByConditions(Pageable pageable, Map<String, Object> conditions);
}
