/*
 * Declares the role operations: creating and updating a role, enabling or disabling roles in
 * batches by id, and reading role details by id or by tenant code and role code. It also offers a
 * paged search that takes the same condition object the repository uses.
 */
package com.torvevio.nebula.rbac.local.service;

import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface RoleService {
    RoleEntity create(RoleEntity roleEntity);

    RoleEntity update(RoleEntity roleEntity);

    void enable(List<String> ids);

    void disable(List<String> ids);

    RoleEntity findDetailsById(String id);

    Set<RoleEntity> findDetailsByIds(List<String> ids);

    RoleEntity findDetailsByCode(String tenantCode, String roleCode);

    Set<RoleEntity> findDetailsByCodes(String tenantCode, List<String> roleCodes);

    Page<RoleEntity> findByConditions(RoleConditionDto roleConditionDto, Pageable pageable);
}
