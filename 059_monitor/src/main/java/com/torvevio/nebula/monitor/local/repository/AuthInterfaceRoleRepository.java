/*
 * Spring Data JPA repository for AuthInterfaceRole rows keyed by String id, adding one lookup of a
 * role's rows within a tenant.
 */
package com.torvevio.nebula.monitor.local.repository;

import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.query.Param;

public interface AuthInterfaceRoleRepository extends JpaRepository<AuthInterfaceRole, String>, JpaSpecificationExecutor<AuthInterfaceRole> {
  /**
   * Spring Data derives this query from the method name: it returns rows whose tenantCode and
   * roleCode both equal the arguments, or an empty list when none match.
   */
  List<AuthInterfaceRole> findByTenantCodeAndRoleCode(@Param("tenantCode") String tenantCode, @Param("roleCode") String roleCode);
}
