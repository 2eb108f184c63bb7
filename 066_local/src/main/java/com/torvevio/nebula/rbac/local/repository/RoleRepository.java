package com.torvevio.nebula.rbac.local.repository;

import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.internal.RoleRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 角色信息数据层接口，角色的父级随角色一并查出
 */
@Repository
public interface RoleRepository
	extends RoleRepositoryCustom, JpaRepository<RoleEntity, String>, JpaSpecificationExecutor<RoleEntity> {

	/**
	 * 根据租户编号和角色编号查询唯一的角色
	 *
	 * @param tenantCode 租户编号
	 * @param roleCode   角色编号
	 * @return 角色信息
	 */
	@Query("select r from RoleEntity r left join fetch r.parent where r.tenantCode = :tenantCode and r.roleCode = :roleCode")
	RoleEntity findByTenantCodeAndRoleCode(@Param("tenantCode") String tenantCode, @Param("roleCode") String roleCode);

	/**
	 * 根据租户编号和多个角色编号查询角色
	 *
	 * @param tenantCode 租户编号
	 * @param roleCodes  角色编号集合
	 * @return 角色集合
	 */
	@Query("select distinct r from RoleEntity r left join fetch r.parent where r.tenantCode = :tenantCode and r.roleCode in (:roleCodes)")
	Set<RoleEntity> findByTenantCodeAndRoleCodes(@Param("tenantCode") String tenantCode, @Param("roleCodes") Set<String> roleCodes);

	/**
	 * 根据多个角色主键查询角色
	 *
	 * @param ids 角色主键集合
	 * @return 角色集合
	 */
	@Query("select distinct r from RoleEntity r left join fetch r.parent where r.id in (:ids)")
	Set<RoleEntity> findByIds(@Param("ids") List<String> ids);

	/**
	 * 查询租户下没有父级的（根）角色
	 *
	 * @param tenantCode 租户编号
	 * @return 根角色集合
	 */
	@Query("select r from RoleEntity r where r.tenantCode = :tenantCode and r.parent is null")
	Set<RoleEntity> findByTenantCodeAndParentIsNull(@Param("tenantCode") String tenantCode);

	/**
	 * 查询租户下指定父级角色的直接下级角色
	 *
	 * @param tenantCode 租户编号
	 * @param parentId   父级角色主键
	 * @return 下级角色集合
	 */
	@Query("select distinct r from RoleEntity r left join fetch r.parent where r.tenantCode = :tenantCode and r.parent.id = :parentId")
	Set<RoleEntity> findByTenantCodeAndParent(@Param("tenantCode") String tenantCode, @Param("parentId") String parentId);
}
