package com.torvevio.nebula.competence.local.repository;

import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.repository.internal.ButtonRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 引擎模块按钮实体操作仓库定义
 * </p>
 * 
 */
@Repository
public interface ButtonRepository extends ButtonRepositoryCustom, JpaRepository<ButtonEntity, String>, JpaSpecificationExecutor<ButtonEntity> {

	/**
	 * 将指定的按钮于权限进行绑定
	 * 
	 * @param buttonId
	 *            按钮的 id 值
	 * @param competenceId
	 *            权限的 id 值
	 */
	@Modifying
	@Query(value = "insert into engine_button_competence_mapping(button_id,competence_id) values (:buttonId,:competenceId)", nativeQuery = true)
	void bindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 将指定的按钮与权限进行解绑
	 * 
	 * @param buttonId
	 *            按钮的 id 值
	 * @param competenceId
	 *            权限的 id 值
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	void unbindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);
	
	/**
	 * 解绑指定按钮下的所有权限
	 * 
	 * @param buttonId
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId", nativeQuery = true)
	void unbindAllByButtonId(@Param("buttonId") String buttonId);
	
	/**
	 * 解绑所有外部引用指定权限的mapping关联实体
	 * @param competenceId
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where competence_id = :competenceId", nativeQuery = true)
	void unbindAllByCompetenceId(@Param("competenceId") String competenceId);

	/**
	 * 判定绑定数量是否存在，如果存在则返回
	 * 
	 * @param buttonId
	 *            按钮的 id 值
	 * @param competenceId
	 *            权限的 id 值
	 * @return 如果存在，则返回 1，否则返回 0
	 */
	@Query(value = "select count(*) from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	long countByCompetenceIdAndButtonId(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 判定是否存在除了当前传入的实体 id 值之外的其它的按钮 code
	 * 
	 * @param code
	 *            按钮的 code 值
	 * @param id
	 *            按钮的 id 值
	 * @return 其它的按钮 code 值相同的实体的数量
	 */
	@Query("select count(b.id) from ButtonEntity b where b.code = :code and b.id <> :id")
	long countByCodeWithoutId(@Param("code") String code, @Param("id") String id);

	/**
	 * 判定是否存在指定的 code 值的按钮
	 * 
	 * @param code
	 *            按钮的 code 值
	 * @return 指定的 code 值的实体数量
	 */
	@Query("select count(b.id) from ButtonEntity b where b.code = :code")
	long countByCode(@Param("code") String code);

	/**
	 * 查询全部的按钮定义实体
	 * 
	 * @return 全部的按钮定义实体
	 */
	@Override
	@Query("select distinct b from ButtonEntity b " + " left join fetch b.roleMappings rmp " + " left join fetch b.competences c ")
	List<ButtonEntity> findAll();

	/**
	 * 通过 code 查询指定的按钮定义信息
	 * 
	 * @param code
	 *            按钮的 code
	 * @return 指定 code 的按钮实体
	 */
	@Query("select distinct b from ButtonEntity b " + " left join fetch b.roleMappings rmp " + " left join fetch b.competences c " + " where b.code = :code ")
	ButtonEntity findByCode(@Param("code") String code);

	/**
	 * 通过 competenceCode 查询指定的按钮定义信息
	 *
	 * @param competenceCode
	 *            权限的 code
	 * @return 指定 competence code 的按钮实体
	 */
	@Query("select distinct b from ButtonEntity b " + " left join fetch b.roleMappings rmp " + " left join fetch b.competences c " + " where c.code = :competenceCode ")
	List<ButtonEntity> findByCompetenceCode(@Param("competenceCode") String competenceCode);

    /**
     * 通过 competenceCodes 查询指定的按钮定义信息
     *
     * @param competenceCodes
     *            权限的 codes
     * @return 指定 competence code 的按钮实体
     */
    @Query("select distinct b from ButtonEntity b  left join fetch b.roleMappings rmp  left join fetch b.competences c  where c.code in (:competenceCodes) ")
    List<ButtonEntity> findByCompetenceCodes(@Param("competenceCodes") Set<String> competenceCodes);

	/**
	 * 使用ids查找全部按钮
	 * @param ids
	 * @return
	 */
	@Query("select c from ButtonEntity c where c.id in(:ids)")
	List<ButtonEntity> findByIds(@Param("ids") List<String> ids);
}
