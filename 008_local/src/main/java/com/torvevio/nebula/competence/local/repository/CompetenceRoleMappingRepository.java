package com.torvevio.nebula.competence.local.repository;

import com.torvevio.nebula.competence.local.entity.CompetenceRoleMappingEntity;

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
 * 专用于描述与引擎中权限有关的数据仓库操作
 * </p>
 * 
 */
@Repository
public interface CompetenceRoleMappingRepository extends JpaRepository<CompetenceRoleMappingEntity, String>, JpaSpecificationExecutor<CompetenceRoleMappingEntity> {

	/**
	 * 系统中将以指定的角色编码与指定的权限 id 进行解绑
	 * 
	 * @param roleCode
	 *            待解绑的角色编码
	 * @param tenantCode
	 * 			待解绑的租户编码
	 * @param competenceId
	 *            待解绑的权限 id 值
	 */
	@Modifying
	@Query(value = "delete from engine_role_competence_mapping where role_code = :roleCode and competence_id = :competenceId and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByRoleCodeAndCompetenceId(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode, @Param("competenceId") String competenceId);

	/**
	 * 解绑指定租户下指定角色编码与所有权限的绑定关系
	 *
	 * @param roleCode
	 *            待解绑的角色编码
	 * @param tenantCode
	 * 		 待解绑的租户编码
	 */
	@Modifying
	@Query(value = "delete from engine_role_competence_mapping where role_code = :roleCode and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByRoleCode(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode);

	/**
	 * 将指定的与权限有关的 Mapping 关联信息进行解绑
	 * 
	 * @param competenceId
	 *            权限的 id 值
	 * @param tenantCode
	 *            解绑的租户code
	 */
	@Modifying
	@Query(value = "delete from engine_role_competence_mapping where competence_id = :competenceId and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByCompetenceId(@Param("competenceId") String competenceId, @Param("tenantCode") String tenantCode);

	/**
	 * 通过权限 id 与租户信息获取对应的 CompetenceRoleMapping 信息，仅包含角色状态为 1 的数据
	 * 
	 * @param competenceId
	 * 			权限 ID
	 * @param tenantCode
	 *            租户编码
	 * @return 权限与角色间Mapping关联数据集合
	 */
	@Query(value = "select r.* from engine_role_competence_mapping r left join engine_role er on r.role_code = er.role_code where r.competence_id = :competenceId and r.tenant_code = :tenantCode and er.tstatus ='1'", nativeQuery = true)
	Set<CompetenceRoleMappingEntity> findByCompetenceIdAndTenantCode(@Param("competenceId") String competenceId, @Param("tenantCode") String tenantCode);

	/**
	 * 查询指定的角色编码与指定的权限 id 之间的匹配数量，用于查询出指定的角色与权限之间的配置的关联数量
	 * 
	 * @param roleCode
	 *            待查询的角色编码
	 * @param competenceId
	 *            待查询的权限 id 值
	 * @param tenantCode
	 *            待查询的租户编码
	 * @return 查询出来指定的角色与权限之间的配置数量
	 */
	@Query(value = "select count(*) from engine_role_competence_mapping where role_code = :roleCode and competence_id = :competenceId and tenant_code = :tenantCode ", nativeQuery = true)
	long countByRoleCodeAndCompetenceIdAndTenantCode(@Param("roleCode") String roleCode, @Param("competenceId") String competenceId, @Param("tenantCode") String tenantCode);

	/**
	 * 根据角色属性获取权限ids
	 *
	 * @param roleCode
	 * @param tenantCode
	 * @return
	 */
	@Query(
			value = "select m.competence_id from engine_role_competence_mapping m where m.role_code = :roleCode and m.tenant_code = :tenantCode ",
			nativeQuery = true
	)
	List<String> findCompetenceIdsByRoleCode(@Param("roleCode") String roleCode, @Param("tenantCode") String tenantCode);

}
