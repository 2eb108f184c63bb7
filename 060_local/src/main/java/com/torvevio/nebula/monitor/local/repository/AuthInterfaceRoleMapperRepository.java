/*
 * Spring bean that wraps AuthInterfaceRoleMapper in MyBatis-Plus ServiceImpl, so callers get its
 * generic save, update and saveOrUpdate methods for AuthInterfaceRole rows.
 */
package com.torvevio.nebula.monitor.local.repository;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;
import com.torvevio.nebula.monitor.local.mapper.AuthInterfaceRoleMapper;

import org.springframework.stereotype.Component;

@Component
public class AuthInterfaceRoleMapperRepository extends ServiceImpl<AuthInterfaceRoleMapper, AuthInterfaceRole> {
}
