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
 * 角色与能力标识之间的对应关系管理数据层接口
 */
@Repository
public interface CompetenceRoleMappingRepository
	extends JpaRepository<CompetenceRoleMappingEntity, String>, JpaSpecificationExecutor<CompetenceRoleMappingEntity> {
	/**
	 * 删除某角色与能力标识之间的关联关系记录
	 *
	 * @param roleCode     角色标识
	 * @param tenantCode   租户标识
	 * @param competenceId 能力标识的主键
	 */
	@Modifying
	@Query(value = "delete from engine_role_com_mapping where role_code = :roleCode and competence_id = :competenceId and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByRoleCodeAndCompetenceId(@Param("roleCode") String roleCode, 
		@Param("tenantCode") String tenantCode,
		@Param("competenceId") String competenceId);

	/**
	 * 解除某角色在指定租户下与所有能力标识的关联
	 * @param roleCode 角色标识
	 * @param tenantCode 租户标识
	 */
	@Modifying
	@Query(value = "delete from engine_role_com_mapping where role_code = :roleCode and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByRoleCode(@Param("roleCode") String roleCode, 
		@Param("tenantCode") String tenantCode);

	/**
	 * 解除某能力标识在指定租户下与所有角色的关联
	 * @param competenceId 能力标识的主键
	 * @param tenantCode 租户标识
	 */
	@Modifying
	@Query(value = "delete from engine_role_com_mapping where competence_id = :competenceId and tenant_code = :tenantCode ", nativeQuery = true)
	void unbindByCompetenceId(@Param("competenceId") String competenceId, 
		@Param("tenantCode") String tenantCode);

	/**
	 * 查询某能力标识在指定租户下与启用状态角色的关联记录
	 * 
	 * @param competenceId 能力标识的主键
	 * @param tenantCode 租户标识
	 */
	@Query(value = "select r.* from engine_role_com_mapping r left join engine_role er on r.role_code = er.role_code " +
		"where r.competence_id = :competenceId and r.tenant_code = :tenantCode and er.tstatus ='1'", nativeQuery = true)
	public Set<CompetenceRoleMappingEntity> findByCompetenceIdAndTenantCode(@Param("competenceId") String competenceId, 
		@Param("tenantCode") String tenantCode);

	/**
	 * 用于查询一个能力标识与角色的关联关系是否存在
	 *
	 * @param roleCode     角色标识
	 * @param competenceId 查询某能力标识的主键
	 * @param tenantCode   租户标识
	 * @return 返回某角色与某能力标识存在的关联关系的个数
	 */
	@Query(value = "select count(*) from engine_role_com_mapping where role_code = :roleCode and competence_id = :competenceId and tenant_code = :tenantCode ", nativeQuery = true)
	long countByRoleCodeAndCompetenceIdAndTenantCode(@Param("roleCode") String roleCode,
		@Param("competenceId") String competenceId, @Param("tenantCode") String tenantCode);

	/**
	 * 该方法用于根据角色查询其在指定租户下关联的能力标识主键
	 * @param roleCode 角色标识
	 * @param tenantCode 租户标识
	 * @return 能力标识主键列表
	 */
	@Query(value = "select m.competence_id from engine_role_com_mapping m where m.role_code = :roleCode and m.tenant_code = :tenantCode ", nativeQuery = true)
	public List<String> findCompetenceIdsByRoleCode(@Param("roleCode") String roleCode, @Param("tenantCode") String
		tenantCode);
}
