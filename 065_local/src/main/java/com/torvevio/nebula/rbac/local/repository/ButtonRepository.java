/*
 * Spring Data JPA access to button entities. It mixes method-name and JPQL queries with native SQL
 * that inserts, deletes and counts rows in two join tables: one linking buttons to competences,
 * the other linking roles to buttons. The bind methods insert a row without any existence check,
 * so the matching count method is the way to detect a pair that is already linked. The unbind-all
 * methods clear every link of one button in a single table. The detail queries fetch-join the top
 * competence, competences and roles and use distinct, so each button comes back once with those
 * associations loaded.
 */
package com.torvevio.nebula.rbac.local.repository;

import com.torvevio.nebula.rbac.local.entity.ButtonEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Buttons use a String id. JpaSpecificationExecutor adds criteria-based queries built at call time
 * next to the fixed queries declared here. The native statements address the join tables by name,
 * so any rename of those tables or their button_id, competence_id and role_id columns must be made
 * in these strings too.
 */
@Repository
public interface ButtonRepository extends JpaRepository<ButtonEntity, String>, JpaSpecificationExecutor<ButtonEntity> {
	/**
	 * 通过normal sql在数据库中绑定权限和按钮之间的关系
	 * 
	 * @param buttonId
	 *            按钮ID
	 * @param competenceId
	 *            待绑定的权限ID
	 */
	@Modifying
	@Query(value = "insert into engine_button_competence_mapping(button_id,competence_id) values (:buttonId,:competenceId)", nativeQuery = true)
	public void bindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 通过normal sql在数据库中解绑按钮和权限之间的关系
	 * 
	 * @param buttonId
	 *            按钮ID
	 * @param competenceId
	 *            待解绑的权限ID
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	public void unbindCompetence(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 解绑某个按钮上全部的功能
	 * 
	 * @param buttonId
	 *            按钮ID
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId", nativeQuery = true)
	public void unbindAllByButtonId(@Param("buttonId") String buttonId);

	/**
	 * 通过normal sql在数据库中绑定角色和按钮之间的关系
	 * 
	 * @param roleId
	 *            待绑定的角色ID
	 * @param buttonId
	 *            待绑定的按钮ID
	 */
	@Modifying
	@Query(value = "insert into engine_role_button_mapping(role_id,button_id) values (:roleId,:buttonId)", nativeQuery = true)
	public void bindRole(@Param("roleId") String roleId, @Param("buttonId") String buttonId);

	/**
	 * 通过normal sql在数据库中解绑角色和按钮之间的关系
	 * 
	 * @param roleId
	 *            配置的角色ID
	 * @param buttonId
	 *            待解绑的按钮ID
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where role_id = :roleId and button_id = :buttonId", nativeQuery = true)
	public void unbindRole(@Param("roleId") String roleId, @Param("buttonId") String buttonId);

	/**
	 * 解绑某个按钮上全部的角色
	 * 
	 * @param buttonId
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where button_id = :buttonId", nativeQuery = true)
	public void unbindAllRoleByButtonId(@Param("buttonId") String buttonId);

	/**
	 * 通过normal sql在数据库按钮和功能之间的关系进行计数
	 * 
	 * @param competenceId
	 * @param buttonId
	 * @return
	 */
	@Query(value = "select count(*) from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	public long countByCompetenceIdAndButtonId(@Param("buttonId") String buttonId, @Param("competenceId") String competenceId);

	/**
	 * 通过code进行计算，判断对应结果是否唯一
	 * @param code 按钮code
	 * @return 按钮code对应的数据行数
	 */
	@Query("select count(b.id) from ButtonEntity b where b.code = :code")
	public long countByCode(@Param("code") String code);

	/**
	 * Counts buttons holding the code other than the one with the given id, which lets an edit
	 * keep its own code. Example: if only button "a" holds code "save", the result is 0 for id "a"
	 * and 1 for id "b".
	 */
	@Query("select count(b.id) from ButtonEntity b where b.code = :code and b.id <> :id")
	public long countByCodeWithoutId(@Param("code") String code, @Param("id") String id);

	/**
	 * 通过normal sql在数据库角色和按钮之间的关系进行计数
	 * 
	 * @param roleId
	 * @param buttonId
	 * @return
	 */
	@Query(value = "select count(*) from engine_role_button_mapping where role_id = :roleId and button_id = :buttonId", nativeQuery = true)
	public long countByRoleIdAndButtonId(@Param("roleId") String roleId, @Param("buttonId") String buttonId);

	/**
	 * 通过ID获取对应的按钮
	 * 
	 * @param id
	 */
	@Query("select distinct b from ButtonEntity b "
			+ " left join fetch b.topCompetence tc "
			+ " left join fetch b.competences c "
			+ " left join fetch b.roles r "
			+ " where b.id = :id order by b.createTime desc ")
	public ButtonEntity findDateilsById(@Param("id") String id);

	/**
	 * The where condition on r.id turns the left join into an inner one. Only buttons bound to
	 * that role are returned, each once because of distinct and the Set return type.
	 */
	@Query("select distinct b from ButtonEntity b "
			+ " left join fetch b.roles r "
			+ " where r.id = :roleId "
			)
	public Set<ButtonEntity> findByRoleId(@Param("roleId") String roleId);

	/**
	 * 通过code获取对应的按钮
	 * 
	 * @param code
	 */
	@Query("select distinct b from ButtonEntity b "
			+ " left join fetch b.topCompetence tc "
			+ " left join fetch b.competences c "
			+ " left join fetch b.roles r "
			+ " where b.code = :code ")
	ButtonEntity findByCode(@Param("code") String code);

	/**
	 * 通过父功能查询按钮
	 * 
	 * @param topCompetenceId
	 *            父功能标识
	 * @return 按钮数据集
	 */
	@Query("select distinct b from ButtonEntity b "
			+ " left join fetch b.topCompetence tc "
			+ " left join fetch b.competences c "
			+ " left join fetch b.roles r "
			+ " where tc.id = :topCompetenceId order by b.createTime desc ")
	Set<ButtonEntity> findByTopCompetenceId(@Param("topCompetenceId") String topCompetenceId);

	/**
	 * 通过用户所属的所有的角色查询这些角色所拥有的按钮
	 * 
	 * @param roleCodes
	 *            角色编号集合
	 * @param tenantCode
	 *            租户编号
	 * @return 按钮数据集
	 */
	@Query("select distinct b from ButtonEntity b "
			+ " left join fetch b.topCompetence tc "
			+ " left join fetch b.competences c "
			+ " left join fetch b.roles r "
			+ " where r.roleCode in (:roleCodes) and r.tenantCode = :tenantCode order by b.createTime desc")
	Set<ButtonEntity> findByRoleCodesAndTenantCode(@Param("roleCodes") List<String> roleCodes, @Param("tenantCode") String tenantCode);

	/**
	 * 通过角色和父功能查询当前角色所拥有的按钮
	 * 
	 * @param roleCode
	 *            角色编号
	 * @param topCompetenceId
	 *            父功能标识
	 * @param tenantCode
	 *            租户编号
	 * @return 按钮数据集合
	 */
	@Query("select distinct b from ButtonEntity b "
			+ " left join fetch b.topCompetence tc "
			+ " left join fetch b.competences c "
			+ " left join fetch b.roles r "
			+ " where r.roleCode = :roleCode and tc.id = :topCompetenceId and r.tenantCode = :tenantCode  order by b.createTime desc ")
	Set<ButtonEntity> findByRoleCodeAndTopCompetenceIdAndTenantCode(@Param("roleCode") String roleCode, @Param("topCompetenceId") String topCompetenceId,
			@Param("tenantCode") String tenantCode);
}
