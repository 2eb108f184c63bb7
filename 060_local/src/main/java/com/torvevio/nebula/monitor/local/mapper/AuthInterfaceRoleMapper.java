/*
 * MyBatis-Plus mapper giving the generic BaseMapper statements for AuthInterfaceRole; it declares
 * nothing of its own.
 */
package com.torvevio.nebula.monitor.local.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.torvevio.nebula.monitor.local.entity.AuthInterfaceRole;

public interface AuthInterfaceRoleMapper extends BaseMapper<AuthInterfaceRole> {

}
