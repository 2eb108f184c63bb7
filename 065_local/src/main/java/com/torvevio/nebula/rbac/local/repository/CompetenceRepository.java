/*
 * Data access for competence records. Some queries are derived by Spring Data from method names
 * and others are JPQL. Links between roles and competences are written, removed and counted with
 * native SQL on the role-competence join table. Most list queries order by sortIndex and use left
 * join fetch on parent, roles or buttons, so those associations come back loaded with the
 * competences. The count methods allow duplicate checks: an existing role link, a reused code, or
 * a comment already used within a view item, optionally ignoring the record being edited.
 */
package com.torvevio.nebula.rbac.local.repository;

import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;
import com.torvevio.nebula.rbac.local.repository.internal.CompetenceRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * RBAC权限应用顶级接口
 * 
 */
@Repository
public interface CompetenceRepository
		extends CompetenceRepositoryCustom, JpaRepository<CompetenceEntity, String>, JpaSpecificationExecutor<CompetenceEntity> {
	/**
	 * 通过normal sql在数据库中绑定角色和权限之间的关系
	 * 
	 * @param roleId
	 *            角色ID
	 * @param competenceId
	 *            待绑定的权限ID
	 */
	@Modifying
	@Query(value = "insert into engine_role_competence_mapping(role_id,competence_id) values (:roleId,:competenceId)", nativeQuery = true)
	public void bindRole(@Param("roleId") String roleId, @Param("competenceId") String competenceId);

	/**
	 * 通过normal sql在数据库中解绑角色和权限之间的关系
	 * 
	 * @param roleId
	 *            角色ID
	 * @param competenceId
	 *            待解绑的权限ID
	 */
	@Modifying
	@Query(value = "delete from engine_role_competence_mapping where role_id = :roleId and competence_id = :competenceId", nativeQuery = true)
	public void unbindRole(@Param("roleId") String roleId, @Param("competenceId") String competenceId);

	/**
	 * 通过功能范围进行查询
	 * 
	 * @param viewItem
	 *            功能范围
	 */
	@Query("from CompetenceEntity ce left join fetch ce.parent cep where ce.viewItem = :viewItem order by ce.sortIndex ")
	public List<CompetenceEntity> findByViewItem(@Param("viewItem") Integer viewItem);

	/**
	 * Same as findByViewItem with an added status filter; the left join keeps root competences
	 * whose parent is null.
	 */
	@Query("from CompetenceEntity ce left join fetch ce.parent cep where ce.viewItem = :viewItem and ce.tstatus = :tstatus order by ce.sortIndex")
	public List<CompetenceEntity> findByViewItemAndStatus(@Param("viewItem") Integer viewItem, @Param("tstatus") Integer tstatus);

	/**
	 * 根据功能范围和功能状态查询最顶层的功能
	 * 
	 * @param viewItem
	 *            功能范围
	 * @param tstatus
	 *            功能状态
	 * @return 功能集合
	 */
	@Query("select c from CompetenceEntity c where c.viewItem = :viewItem and c.tstatus = :tstatus and c.parent is null  order by c.sortIndex asc ")
	public List<CompetenceEntity> findByViewItemAndTstatusAndParentNull(@Param("viewItem") Integer viewItem, @Param("tstatus") Integer tstatus);

	/**
	 * 查询功能范围为viewItem，且为根节点的功能
	 * 
	 * @param viewItem
	 * @return
	 */
	@Query("select c from CompetenceEntity c where c.viewItem = :viewItem and c.parent is null  order by c.sortIndex asc ")
	public List<CompetenceEntity> findByViewItemAndParentNull(@Param("viewItem") Integer viewItem);

	/**
	 * Derived from the method name: exact equality on both resource and tstatus.
	 */
	public List<CompetenceEntity> findByResourceAndTstatus(String resource, Integer tstatus);

	/**
	 * Substring match, since the value is wrapped in % on both sides; e.g. "/user" matches
	 * "/v1/user/list". A % or _ inside the argument also acts as a wildcard.
	 */
	@Query("from CompetenceEntity ce where ce.resource like concat('%',:resource,'%') and ce.tstatus = :tstatus")
	public List<CompetenceEntity> findByResourceAndTstatusLike(@Param("resource") String resource, @Param("tstatus") Integer tstatus);

	/**
	 * 通过URL进行查询
	 * 
	 * @param resource
	 * @return
	 */
	public List<CompetenceEntity> findByResource(String resource);

	/**
	 * 通过描述进行查询
	 * 
	 * @param comment
	 * @return
	 */
	public List<CompetenceEntity> findByComment(String comment);

	/**
	 * 查询指定功能视图+指定角色集合+指定状态下的功能数据
	 * 
	 * @param viewItem
	 *            查询功能的视图
	 * @param roleNames
	 *            查询的角色列表
	 * @param status
	 *            功能状态
	 * @return 符合条件的功能集合
	 */
	@Query("select distinct c from CompetenceEntity c left join fetch c.parent p left join fetch c.roles r "
			+ "where r.roleName in (:roleNames) and c.viewItem = :viewItem and c.tstatus = :status order by c.sortIndex")
	List<CompetenceEntity> findByViewItemAndRoleNamesAndStatus(@Param("viewItem") Integer viewItem, @Param("roleNames") String[] roleNames,
			@Param("status") Integer status);

	/**
	 * 查询指定功能视图+指定角色集合下的功能数据
	 * 
	 * @param viewItem
	 *            功能视图
	 * @param roleNames
	 *            查询的角色列表
	 * @return 符合条件的功能集合
	 */
	@Query("select distinct c from CompetenceEntity c left join fetch c.parent p left join fetch c.roles r "
			+ "where r.roleName in (:roleNames) and c.viewItem = :viewItem order by c.sortIndex")
	List<CompetenceEntity> findByViewItemAndRoleNames(@Param("viewItem") Integer viewItem, @Param("roleNames") String[] roleNames);

	/**
	 * 这是一个level=n的查询， level接下来的范围，即，符合条件的功能的父节点为第一级节点以后
	 * 
	 * @param parentId
	 *            查询功能的父功能ID
	 * @return 符合条件的功能集合
	 */
	@Query("select distinct c from CompetenceEntity c left join fetch c.buttons buttons where c.parent.id = :parentId order by c.sortIndex")
	List<CompetenceEntity> findByParentId(@Param("parentId") String parentId);

	/**
	 * Direct children of one parent with the given status, ordered by sortIndex; unlike
	 * findByParentId, buttons are not fetched.
	 */
	@Query("from CompetenceEntity c where c.parent.id = :parentId and c.tstatus = :tstatus order by c.sortIndex")
	List<CompetenceEntity> findByParentIdAndStatus(@Param("parentId") String parentId, @Param("tstatus") Integer tstatus);

	/**
	 * 根据描述和按钮功能模式查询指定功能
	 * 
	 * @param comment
	 * @param viewItem
	 */
	@Query("select c from CompetenceEntity c inner join c.parent cp where c.comment = :comment and c.viewItem = :viewItem and cp.id = :parentId")
	CompetenceEntity findByCommentAndViewItemAndParent(@Param("comment") String comment, @Param("viewItem") int viewItem,
			@Param("parentId") String parentId);

	/**
	 * 根据描述和按钮功能模式查询指定功能
	 * 
	 * @param comment
	 * @param viewItem
	 */
	@Query("select c from CompetenceEntity c where c.comment = :comment and c.viewItem = :viewItem and c.parent.id is null ")
	CompetenceEntity findByCommentAndViewItemAndNullParent(@Param("comment") String comment, @Param("viewItem") int viewItem);

	/**
	 * The inner join means only competences linked to that button are returned, as a set.
	 */
	@Query("select c from CompetenceEntity c inner join c.buttons b where b.id = :buttonId ")
	Set<CompetenceEntity> findByButtonId(@Param("buttonId") String buttonId);

	/**
	 * Derived single-result query on the exact resource and methods pair: no row gives null, and
	 * more than one matching row makes the call fail rather than pick one.
	 */
	CompetenceEntity findByResourceAndMethods(String resource,String methods);

	/**
	 * Exact comment match within one view item; distinct removes repeated rows.
	 */
	@Query("select distinct c from  CompetenceEntity c where c.viewItem = :viewItem and c.comment = :comment")
	List<CompetenceEntity> findByCommentAndViewItem(@Param("comment") String comment, @Param("viewItem") Integer viewItem);

	/**
	 * The where condition on r.id drops competences with no roles. The result is each competence
	 * linked to the role with its parent loaded, ordered by sortIndex.
	 */
	@Query(" select distinct c from CompetenceEntity c "
			+ " left  join fetch c.parent "
			+ " left join fetch c.roles r "
			+ " where r.id = :roleId order by c.sortIndex")
	List<CompetenceEntity> findByRoleId(@Param("roleId") String roleId);

	/**
	 * 根据角色标识查询该角色所拥有的最顶级功能权限数据
	 * 
	 * @param roleId
	 *            角色标识
	 * @return 功能数据
	 */
	@Query("select distinct c from CompetenceEntity c  inner join c.roles r where r.id = :roleId and c.parent is null  order by c.sortIndex asc ")
	public List<CompetenceEntity> findByRoleIdAndParentNot(@Param("roleId") String roleId);

	/**
	 * Number of competences in the given view item; 0 when the view item has none.
	 */
	@Query("select count(c.id) from CompetenceEntity c "
			+ "where c.viewItem = :viewItem")
	long countByViewItem(@Param("viewItem") int viewItem);

	/**
	 * A result of 0 means the code is not used by any competence yet.
	 */
	@Query("select count(c.id) from CompetenceEntity c "
			+ "where c.code = :code")
	long countByCode(@Param("code") String code);

	/**
	 * Reads the join table directly; a non-zero result means bindRole would add a second row for
	 * the same pair.
	 */
	@Query(value = "select count(*) from engine_role_competence_mapping where role_id = :roleId and competence_id = :competenceId", nativeQuery = true)
	long countByRoleIdAndCompetenceId(@Param("roleId") String roleId, @Param("competenceId") String competenceId);

	/**
	 * Counts competences linked to the role that have no parent.
	 */
	@Query("select count(c.id) from CompetenceEntity c inner join c.roles r"
			+ " where r.id = :roleId and c.parent is null")
	long countByRoleIdAndParentNot(@Param("roleId") String roleId);

	/**
	 * Counts comments already used in the view item; any result above 0 means the comment is
	 * taken.
	 */
	@Query("select count(c.id) from CompetenceEntity c "
			+ "where c.viewItem = :viewItem and c.comment = :comment")
	long countByCommentAndViewItem(@Param("comment") String comment, @Param("viewItem") Integer viewItem);

	/**
	 * Same check, but ignoring the record with the given id, so editing a competence without
	 * changing its comment returns 0.
	 */
	@Query("select count(c.id) from CompetenceEntity c "
			+ "where c.viewItem = :viewItem and c.comment = :comment and c.id <> :id ")
	long countByCommentAndViewItemAndExceptId(@Param("id") String id,
											  @Param("comment") String comment, @Param("viewItem") Integer viewItem);
}
