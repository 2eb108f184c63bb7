package com.torvevio.nebula.competence.local.repository;

import com.torvevio.nebula.competence.local.entity.ButtonRoleMappingEntity;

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
 * 按钮与角色匹配关系实体的持久化操作定义
 * </p>
 * 
 */
@Repository
public interface ButtonRoleMappingRepository extends JpaRepository<ButtonRoleMappingEntity, String>, JpaSpecificationExecutor<ButtonRoleMappingEntity> {

	/**
	 * 系统中将以指定的角色编码与指定的按钮 id 进行解绑
	 * 
	 * @param roleCode
	 *            待解绑的角色编码
	 * @param tenantCode
	 * 			待解绑的租户编码
	 * @param buttonId
	 *            待解绑的按钮 id 值
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where role_code = :roleCode and button_id = :buttonId and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByRoleCodeAndButtonId(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode, @Param("buttonId") String buttonId);

	/**
	 * 解绑指定租户下指定角色编码与所有按钮的绑定关系
	 * 
	 * @param roleCode
	 *            待解绑的角色编码
	 * @param tenantCode
	 * 			待解绑的租户编码
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where role_code = :roleCode and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByRoleCode(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode);

	/**
	 * 解绑指定按钮 id 与所有角色的绑定关系（不区分租户）
	 * 
	 * @param buttonId
	 *            待解绑的按钮 id 值
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where button_id = :buttonId ", nativeQuery = true)
	void unbindByButtonId(@Param("buttonId") String buttonId);

	/**
	 * 解绑指定租户下指定按钮 id 与所有角色的绑定关系
	 * 
	 * @param buttonId
	 *            待解绑的按钮 id 值
	 * @param tenantCode
	 * 			待解绑的租户编码
	 */
	@Modifying
	@Query(value = "delete from engine_role_button_mapping where button_id = :buttonId and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByButtonId(@Param("buttonId") String buttonId, @Param("tenantCode") String tenantCode);

	/**
	 * 通过按钮的 id 值，查询出在 role_button_mapping 的数量
	 * 
	 * @param buttonId
	 *            按钮的 id 值
	 * @return 与按钮对应的 role_button_mapping 的数量
	 */
	@Query(value = "select count(*) from engine_role_button_mapping where button_id = :buttonId ", nativeQuery = true)
	long countByButtonId(@Param("buttonId") String buttonId);

	/**
	 * 查询对应的角色编码与按钮 id 的匹配对象，可用于进行查询角色与按钮的匹配关系
	 * 
	 * @param roleCode
	 *            待匹配的角色编码
	 * @param buttonId
	 *            待匹配的按钮 id
	 * @param tenantCode
	 *            待匹配的租户编码
	 * @return 是否存在匹配的数量
	 */
	@Query(value = "select count(*) from engine_role_button_mapping where role_code = :roleCode and button_id = :buttonId and tenant_code = :tenantCode ", nativeQuery = true)
	long countByRoleCodeAndButtonIdAndTenantCode(@Param("roleCode") String roleCode, @Param("buttonId") String buttonId, @Param("tenantCode") String tenantCode);

	/**
	 * 判定当前角色下，是否已有匹配关系
	 * 
	 * @param roleCode
	 *            待查询的角色 code
	 * @param tenantCode
	 * 			  待查询的租户 code
	 * @return 是否存在匹配角色的数量
	 */
	@Query(value = "select count(*) from engine_role_button_mapping where role_code = :roleCode and tenant_code = :tenantCode ", nativeQuery = true)
	long countByRoleCodeAndTenantCode(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode);
	
	/**
	 * 通过 roleCode 与租户信息获取对应的 对应关系 信息
	 * @param roleCodes
	 * @return
	 */
	@Query("select distinct r from ButtonRoleMappingEntity r "
			+ " where r.roleCode in (:roleCodes) and r.tenantCode = :tenantCode ")
	Set<ButtonRoleMappingEntity> findByRoleCodesAndTenantCode(@Param("roleCodes") List<String> roleCodes, @Param("tenantCode") String tenantCode);

	
	/**
	 * 通过 按钮ID 与租户信息获取对应的 对应关系 信息
	 *
	 * @param buttonIds
	 * @return
	 */
	@Query("select distinct r from ButtonRoleMappingEntity r " + " where r.button.id in (:buttonIds) and r.tenantCode = :tenantCode ")
	Set<ButtonRoleMappingEntity> findByButtonIdsAndTenantCode(@Param("buttonIds") List<String> buttonIds,@Param("tenantCode") String tenantCode);

	/**
	 * 根据角色属性获取按钮ids
	 *
	 * @param roleCode
	 * @param tenantCode
	 * @return
	 */
	@Query(
			value = "select m.button_id from engine_role_button_mapping m where m.role_code = :roleCode and m.tenant_code = :tenantCode ",
			nativeQuery = true
	)
	List<String> findButtonsIdsByRoleCode(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode);

}
