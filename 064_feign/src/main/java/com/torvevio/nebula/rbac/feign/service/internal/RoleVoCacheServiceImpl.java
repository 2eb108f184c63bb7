/*
 * Implements the role cache contract for this client module by refusing every operation. Each
 * method throws UnsupportedOperationException, whether it clears the cache, notifies a refresh, or
 * reads roles by tenant, role code, user account or tree. Callers of this bean therefore get an
 * exception rather than an empty or null result.
 */
package com.torvevio.nebula.rbac.feign.service.internal;

import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 角色缓存接口的不支持远程调用的实现类
 * <p>
 *
 */
@Service
public class RoleVoCacheServiceImpl implements RoleVoCacheService {

    private static final Logger log = LoggerFactory.getLogger(RoleVoCacheServiceImpl.class);

    @Override
    public void clearCache(String tenantCode) {
        // Throws whatever the argument is, including a null or blank tenant code, because nothing
        // is checked first.
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public void clearCache(String tenantCode, String roleCode) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public void notifyCacheRefresh(String tenantCode) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public void notifyCacheRefresh(String tenantCode, String roleCode) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public String findBaseRoleCode() {
        // Takes no arguments, yet fails the same way as the tenant-scoped methods.
        throw new UnsupportedOperationException("不支远程调用!");
    }


	@Override
	public RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode) {
		throw new UnsupportedOperationException("不支远程调用!");
	}

	/**
	 * A null or empty code set is not treated specially and also leads to the exception.
	 */
	@Override
	public Set<RoleVo> findByTenantCodeAndRoleCodes(String tenantCode, Set<String> roleCodeList) {
		throw new UnsupportedOperationException("不支远程调用!");
	}

	@Override
	public Set<RoleVo> findByTenantCodeAndUserAccount(String tenantCode, String userAccount) {
		throw new UnsupportedOperationException("不支远程调用!");
	}

	/**
	 * Both findRoleTree overloads fail alike, with or without a role code.
	 */
	@Override
	public Set<RoleVo> findRoleTree(String tenantCode) {
		throw new UnsupportedOperationException("不支远程调用!");
	}

	@Override
	public Set<RoleVo> findRoleTree(String tenantCode, String roleCode) {
		throw new UnsupportedOperationException("不支远程调用!");
	}
}
