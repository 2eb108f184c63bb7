package com.torvevio.nebula.rbac.local.repository.internal;

import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 角色信息的自定义查询，由RoleRepositoryImpl实现并合入RoleRepository
 */
public interface RoleRepositoryCustom {

	/**
	 * 按条件分页查询角色
	 *
	 * @param conditions 查询条件
	 * @param pageable   分页信息
	 * @return 角色分页数据
	 */
	Page<RoleEntity> findByConditions(RoleConditionDto conditions, Pageable pageable);
}
