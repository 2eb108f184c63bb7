/*
 * Serves role lookups by code or id by calling the remote role endpoints through RoleVoFeign and
 * unwrapping the ResponseModel. Every write operation and the tenant-scoped lookup throw
 * UnsupportedOperationException. Each lookup first returns early on blank or empty input without a
 * remote call. It then asserts that a response came back and that it reports success, using the
 * response message as the error text. Single lookups give null when the data is absent, and list
 * lookups give a new empty list.
 */
package com.torvevio.nebula.rbac.feign.service.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.feign.feign.RoleVoFeign;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 角色接口的实现类
 * <p>
 *
 */
@Service
public class RoleVoServiceImpl implements RoleVoService {

    private static final Logger log = LoggerFactory.getLogger(RoleVoServiceImpl.class);

    /**
     * The bean is not required, so the context can start without a RoleVoFeign. In that case the
     * field stays null, and any lookup with non-blank input fails at the call.
     */
    @Autowired(required = false)
    private RoleVoFeign roleVoFeign;

    @Override
    public RoleVo findByRoleCode(String roleCode) {
        // For example, null, "" and "  " all return null with no remote call.
        if (StringUtils.isBlank(roleCode)) {
            return null;
        }
        ResponseModel<RoleVo> responseModel = roleVoFeign.findByRoleCode(roleCode);
        // Spring's Assert throws IllegalArgumentException, so a missing response or a reported
        // failure reaches the caller as that exception carrying the given text.
        Assert.notNull(responseModel , "调用MDM角色模块失败!");
        Assert.isTrue(responseModel.getSuccess(), responseModel.getMessage());
        if (Objects.nonNull(responseModel.getData())) {
            return responseModel.getData();
        }
        return null;
    }

    @Override
    public List<RoleVo> findByRoleCodes(List<String> roleCodes) {
        if (CollectionUtils.isEmpty(roleCodes)) {
            return Lists.newArrayList();
        }
        ResponseModel<List<RoleVo>> responseModel = roleVoFeign.findByRoleCodes(roleCodes);
        Assert.notNull(responseModel , "调用MDM角色模块失败!");
        Assert.isTrue(responseModel.getSuccess(), responseModel.getMessage());
        // A successful response with null data becomes a new empty list, so callers can iterate
        // without a null check.
        if (Objects.nonNull(responseModel.getData())) {
            return responseModel.getData();
        }
        return Lists.newArrayList();
    }

    @Override
    public RoleVo findById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        ResponseModel<RoleVo> responseModel = roleVoFeign.findById(id);
        Assert.notNull(responseModel , "调用MDM角色模块失败!");
        Assert.isTrue(responseModel.getSuccess(), responseModel.getMessage());
        if (Objects.nonNull(responseModel.getData())) {
            return responseModel.getData();
        }
        return null;
    }

    @Override
    public List<RoleVo> findByIds(List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        ResponseModel<List<RoleVo>> responseModel = roleVoFeign.findByIds(ids);
        Assert.notNull(responseModel , "调用MDM角色模块失败!");
        Assert.isTrue(responseModel.getSuccess(), responseModel.getMessage());
        if (Objects.nonNull(responseModel.getData())) {
            return responseModel.getData();
        }
        return Lists.newArrayList();
    }

    /**
     * The unchecked exception marks any surrounding transaction for rollback under the default
     * javax.transaction rules.
     */
    @Transactional
    @Override
    public RoleVo create(RoleVo roleVo) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public RoleVo update(RoleVo roleVo) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public void delete(List<String> roleIds) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode) {
        // Returns null if either code is blank; for example ("t1", "") gives null. The call throws
        // only when both codes are non-blank.
        if (StringUtils.isAnyBlank(tenantCode, roleCode)) {
            return null;
        }
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public void copy(RoleVo vo) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    /**
     * enable, like disable, copy and delete, throws for any list, including an empty or null one.
     */
    @Override
    public void enable(List<String> roleIds) {
        throw new UnsupportedOperationException("不支远程调用!");
    }

    @Override
    public void disable(List<String> roleIds) {
        throw new UnsupportedOperationException("不支远程调用!");
    }
}
