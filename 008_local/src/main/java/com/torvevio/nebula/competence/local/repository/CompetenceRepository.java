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
 * <p>
 * 引擎系统中立权限对象的定义操作
 * </p>
 * 
 */
@Repository
public interface CompetenceRepository extends CompetenceRepositoryCustom, JpaRepository<CompetenceEntity, String>, JpaSpecificationExecutor<CompetenceEntity> {

	/**
	 * 根据父级权限 id 查询其下的所有权限
	 *
	 * @param parentId
	 *            父级权限id
	 * @return 该父级下按 sortIndex 排序的权限集合
	 */
	@Query("select distinct c from CompetenceEntity c left join fetch c.buttons buttons where c.parent.id = :parentId order by c.sortIndex")
	List<CompetenceEntity> findByParentId(@Param("parentId") String parentId);

	/**
	 * 通过 comment 信息，查找指定的注释的对象数据
	 * 
	 * @param comment
	 *            权限或者权限分组的备注
	 * @param viewItem
	 *            是否为权限项，如果为权限项，则为1，如为权限分组，则为0
	 * @param parentId
	 *            父级权限或者权限分组的 id 值
	 * @return 引擎系统中指定备注与指定父级权限分组的数据信息
	 */
	@Query("select c from CompetenceEntity c inner join c.parent cp" + " where c.comment = :comment " + " and c.viewItem = :viewItem " + " and cp.id = :parentId")
	CompetenceEntity findByCommentAndViewItemAndParent(@Param("comment") String comment, @Param("viewItem") int viewItem, @Param("parentId") String parentId);

	/**
	 * 查询所有顶级权限分组对象
	 * 
	 * @return 引擎系统中所有的顶级权限对象
	 */
	@Query("select c from CompetenceEntity c where c.viewItem = :viewItem and c.parent.id is null order by c.sortIndex ")
	List<CompetenceEntity> findByViewItemAndNullParent(@Param("viewItem") int viewItem);

	/**
	 * 通过 code 查询权限信息，此方法会将对应的父级与 Role 角色信息一并获取
	 * 
	 * @param code
	 *            权限的 code 值，也可以是权限分组的 code 值
	 * @return 指定 code 的权限对象信息
	 */
	@Query("from CompetenceEntity c left join fetch c.parent p left join fetch c.roleMappings rmp where c.code = :code ")
	CompetenceEntity findByCode(@Param("code") String code);

	/**
	 * 通过 viewItem 值获取到对应的权限信息的数量
	 * 
	 * @param viewItem
	 *            权限项标识
	 * @return 指定 viewItem 的权限对象数量
	 */
	@Query("select count(c.id) from CompetenceEntity c where c.viewItem = :viewItem")
	long countByViewItem(@Param("viewItem") int viewItem);

	/**
	 * 通过 code 集合查询权限信息
	 * 
	 * @param codes
	 *            待查询的权限信息 code 集合
	 * @return 指定 code 的集合的权限信息
	 */
	@Query("select c from CompetenceEntity c where c.code in (:codes) ")
	List<CompetenceEntity> findByCodes(@Param("codes") List<String> codes);
	
	/**
	 * 使用ids查找权限
	 * @param ids
	 * @return
	 */
	@Query("select c from CompetenceEntity c where c.id in (:ids) ")
	List<CompetenceEntity> findByIds(@Param("ids") List<String> ids);

}
