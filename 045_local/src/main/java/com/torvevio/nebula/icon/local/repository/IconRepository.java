package com.torvevio.nebula.icon.local.repository;

import com.torvevio.nebula.icon.local.entity.IconEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 图标 dao层
 *
 */
@Repository
public interface IconRepository extends IconRepositoryCustom, JpaRepository<IconEntity, String>, JpaSpecificationExecutor<IconEntity> {

    /**
     * 根据编码查询
     * @param iconCode 图标编码
     * @return 大于0为图标编码存在
     */
    Integer countByIconCode(String iconCode);

    /**
     * 根据id或者编码查询
     * @param id id
     * @param iconCode 编码
     * @return 图标信息
     */
    IconEntity findByIdOrIconCode(String id, String iconCode);
    /**
     * 根据主键查询查询
     * @param id 主键id
     * @return 大于0为id存在
     */
    Integer countById(String id);
    /**
     * 根据图标编码查询
     * @param iconCode 图标编码
     * @return 图标信息集合
     */
    List<IconEntity> findIdByIconCode(String iconCode);

    /**
     * 根据主键删除
     * @param ids 主键集合
     */
    void deleteByIdIn(List<String> ids);

    /**
     * 根据图标编码查询
     * @param code 图标编码集合
     * @return 图标信息
     */
    List<IconEntity> findByIconCodeIn(List<String> code);

}
