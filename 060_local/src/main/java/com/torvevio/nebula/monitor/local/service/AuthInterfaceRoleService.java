/*
 * Role-level interface access: checkRoleUrl answers whether a role may call a URL and method, and
 * autoAuthorization records such a grant.
 */
package com.torvevio.nebula.monitor.local.service;

import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;

public interface AuthInterfaceRoleService {
    Boolean checkRoleUrl(String roleCode, AuthInterfaceModel model);

    void autoAuthorization(String roleCode, AuthInterfaceModel model);
}
