/*
 * Declares a Boolean check of an interface path and request method.
 */
package com.torvevio.nebula.monitor.local.service;

import com.torvevio.nebula.monitor.local.model.AuthInterfaceModel;

/**
 * 接口权限url服务
 *
 */
public interface AuthInterfaceService {

    Boolean checkUrl(AuthInterfaceModel authInterfaceModel);
}
