package com.torvevio.nebula.script.repository;

import com.torvevio.nebula.script.entity.ScriptEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * ScriptRepository Repository 类
 *
 */
@Repository("ScriptRepository")
public interface ScriptRepository extends JpaRepository<ScriptEntity, String>, JpaSpecificationExecutor<ScriptEntity>, ScriptRepositoryCustom {

    /**
     * 根据脚本名称查询脚本内容
     *
     * @param name 脚本名称
     * @return ScriptEntity
     */
    ScriptEntity findByName(String name);

}
