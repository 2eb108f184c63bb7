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
 * 按钮管理数据层接口
 */
@Repository
public interface ButtonRepository
	extends ButtonRepositoryCustom, JpaRepository<ButtonEntity, String>, JpaSpecificationExecutor<ButtonEntity> {

	/**
	 * 方法，用于绑定按钮与能力标识之间的关系
	 *
	 * @param buttonId     按钮标识
	 * @param competenceId 能力标识
	 */
	@Modifying
	@Query(value = "insert into engine_button_com_map(button_id,competence_id) values (:buttonId,:competenceId)", nativeQuery = true)
	void bindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 方法，用于解绑按钮与能力标识之间的关系
	 *
	 * @param buttonId     按钮标识
	 * @param competenceId 能力标识
	 */
	@Modifying
	@Query(value = "delete from engine_button_com_map where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	void unbindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 解除某按钮与所有能力标识的关联
	 *
	 * @param buttonId 按钮标识
	 */
	@Modifying
	@Query(value = "delete from engine_button_com_map where button_id = :buttonId", nativeQuery = true)
	void unbindAllByButtonId(@Param("buttonId") String buttonId);

	/**
	 * 清空某能力标识下与按钮的关联
	 * 
	 * @param competenceId 能力标识的主键
	 */
	@Modifying
	@Query(value = "delete from engine_button_com_map where competence_id = :competenceId", nativeQuery = true)
	void unbindAllByCompetenceId(@Param("competenceId") String competenceId);

	/**
	 * 根据按钮id+能力标识id获取关联记录个数
	 * 
	 * @param buttonId     按钮id
	 * @param competenceId 能力标识id
	 * @return 关联记录个数
	 */
	@Query(value = "select count(*) from engine_button_com_map where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	long countByCompetenceIdAndButtonId(@Param("buttonId") String buttonId,
			@Param("competenceId") String competenceId);

	/**
	 * 根据code 进行排重（排除指定id的记录）
	 * 
	 * @param code 按钮编码
	 * @param id 需排除的按钮主键
	 * @return 除该id外使用此编码的按钮个数
	 */
	@Query("select count(b.id) from ButtonEntity b where b.code = :code and b.id <> :id")
	long countByCodeWithoutId(@Param("code") String code, @Param("id") String id);

	/**
	 * 重写的findAll方法，同时抓取按钮关联的角色映射与能力标识
	 */
	@Override
	@Query("select distinct b from ButtonEntity b "
		+ " left join fetch b.roleMappings rmp "
		+ " left join fetch b.competences c ")
	List<ButtonEntity> findAll();

	/**
	 * 根据按钮编码查找唯一的按钮实体
	 * @param code 数据编码
	 * @return 返回唯一的按钮实体
	 */
	@Query("select distinct b from ButtonEntity b "
		+ " left join fetch b.roleMappings rmp "
		+ " left join fetch b.competences c "
		+ " where b.code = :code ")
	ButtonEntity findByCode(@Param("code") String code);

	/**
	 * 根据能力标识查询所属的按钮列表
	 * @param competenceCode 能力标识编码
	 * @return 返回能力标识所含的按钮列表信息
	 */
	@Query("select distinct b from ButtonEntity b "
		+ " left join fetch b.roleMappings rmp "
		+ " left join fetch b.competences c "
		+ " where c.code = :competenceCode ")
	List<ButtonEntity> findByCompetenceCode(@Param("competenceCode") String competenceCode);

	/**
	 * 根据能力标识的可能多个编号获取按钮信息
	 * 
	 * @param competenceCodes 能力标识编号集合
	 * @return 按钮实体的列表集合
	 */
	@Query("select distinct b from ButtonEntity b "
		+ " left join fetch b.roleMappings rmp "
		+ " left join fetch b.competences c "
		+ " where c.code in (:competenceCodes) ")
	List<ButtonEntity> findByCompetenceCodes(@Param("competenceCodes") Set<String> competenceCodes);

	/**
	 * 根据按钮主键列表批量查找数据记录
	 * @param ids 按钮主键列表
	 * @return 返回按钮对象列表
	 */
	@Query("select c from ButtonEntity c where c.id in(:ids)")
	List<ButtonEntity> findByIds(@Param("ids") List<String> ids);
}
