package com.torvevio.nebula.competence.local.repository;

import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.repository.internal.CompetenceRepositoryCustom;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 能力标识管理数据层接口
 */
@Repository
public interface CompetenceRepository
	extends CompetenceRepositoryCustom, JpaRepository<CompetenceEntity, String>, JpaSpecificationExecutor<CompetenceEntity> {

	/**
	 * 根据父主键来查询所有的子能力标识
	 *
	 * @param parentId 父节点主键
	 * @return 返回对应的子列表
	 */
	@Query(value = "select distinct c from CompetenceEntity c left join fetch c.buttons buttons where c.parentId = :parentId order by c.sortIndex,c.id")
	List<CompetenceEntity> findByParentId(@Param("parentId") String parentId);

	/**
	 * 根据能力标识的说明和叶子节点标识来获取能力标识信息
	 *
	 * @param comment 能力标识说明
	 * @param viewItem  叶子节点标识
	 * @param parentId 父节点主键
	 * @return 返回对应的能力标识实体
	 */
	@Query(value = "select c from CompetenceEntity c "
		+ " where c.comment = :comment "
		+ " and c.viewItem = :viewItem "
		+ " and c.parentId = :parentId ")
	CompetenceEntity findByCommentAndViewItemAndParent(@Param("comment") String comment,
		@Param("viewItem") int viewItem, @Param("parentId") String parentId);

	/**
	 * 根据叶子节点标识和能力标识状态以及父为空来获取能力标识信息
	 *
	 * @param viewItem  叶子节点标识
	 * @param tstatus 能力标识状态
	 * @return 返回对应的能力标识列表
	 */
	@Query(value = "select c from CompetenceEntity c "
		+ " where c.viewItem = :viewItem "
		+ " and c.tstatus = :tstatus "
		+ " and c.parentId is null order by c.sortIndex ,c.id")
	List<CompetenceEntity> findByViewItemAndNullParent(@Param("viewItem") int viewItem, 
		@Param("tstatus") int tstatus);

	/**
	 * 根据能力标识的code字段来进行查询
	 *
	 * @param code 数据编码
	 */
	@Query("from CompetenceEntity c left join fetch c.roleMappings rmp where c.code = :code ")
	CompetenceEntity findByCode(@Param("code") String code);

	/**
	 * 根据叶子节点标识统计能力标识个数
	 * 
	 * @param viewItem 是否叶子节点
	 * @return 返回对应树叶子节点个数
	 */
	@Query("select count(c.id) from CompetenceEntity c where c.viewItem = :viewItem")
	public long countByViewItem(@Param("viewItem") int viewItem);

	/**
	 * 根据能力标识的多个编号获取对应的能力标识信息
	 * 
	 * @param codes 能力标识编号集合
	 * 
	 * @return 能力标识编号对应能力标识集合
	 */
	@Query("select c from CompetenceEntity c where c.code in (:codes) ")
	List<CompetenceEntity> findByCodes(@Param("codes") List<String> codes);
	
	/**
	 * 根据能力标识的多个主键编号来查询
	 * @param ids 被查询的能力标识的多个主键
	 * @return 返回与主键匹配的能力标识集合
	 */
	@Query("select c from CompetenceEntity c where c.id in (:ids) ")
	List<CompetenceEntity> findByIds(@Param("ids") List<String> ids);
}
