/*
 * Declares a Boolean check of an AuthInterfaceModel path and method against a given dataIfKey.
 */
package com.torvevio.nebula.monitor.local.service;

import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;

/**
 * @title: 角色地址权限服务
 */
public interface AuthInterfaceRoleService {

    Boolean checkRoleUrl(String dataIfKey, AuthInterfaceModel authInterfaceModel);
}
