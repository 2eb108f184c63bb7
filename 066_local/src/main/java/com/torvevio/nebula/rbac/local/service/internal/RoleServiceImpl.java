/*
 * Manages tenant-scoped roles: creating, updating, enabling, disabling and reading them. Create
 * and update both go through validateRoleBase, which uppercases the role code, checks it against a
 * pattern and for uniqueness within the tenant, applies defaults and checks that the parent
 * exists, before the role is saved through RoleRepository. The tenant code comes from TenantUtils
 * for create, update and condition search, while lookups by code take a tenant argument and fall
 * back to the configured default tenant. Every read passes entities through buildCopyRole, so
 * callers receive copies rather than the repository's own instances. Role codes listed in the
 * deleteDenys property cannot be updated or disabled.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.service.CodeGeneratorService;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.RoleService;
import com.torvevio.nebula.security.sdk.AuthenticationUserService;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleServiceImpl implements RoleService {

    private static final Logger log = LoggerFactory.getLogger(RoleServiceImpl.class);

    /**
     * Each dependency is injected only if a matching bean exists, and the methods dereference them
     * directly, so any method that uses one needs that bean to be present.
     */
    @Autowired(required = false)
    private RoleRepository roleRepository;
    @Autowired(required = false)
    private CodeGeneratorService codeGeneratorService;
    @Autowired(required = false)
    private NebulaToolkitService nebulaToolkitService;
    @Autowired(required = false)
    private RbacCustomProperties rbacCustomProperties;
    @Autowired(required = false)
    private SimpleTenantProperties simpleTenantProperties;
    @Autowired(required = false)
    private AuthenticationUserService authenticationUserService;

    /**
     * A blank role code is filled from the code generator using a key that embeds the current
     * tenant code, so each tenant has its own key. The tenant is stamped before validation because
     * validateRoleBase rejects a blank tenant code and checks code uniqueness within that tenant.
     */
    @Override
    @Transactional
    public RoleEntity create(RoleEntity role) {
        String tenantCode = TenantUtils.getTenantCode();
        if (StringUtils.isBlank(role.getRoleCode())) {
            // 自动生成业务码
            String code = codeGeneratorService.generate(
                    String.format("role:code:index:%s", tenantCode),
                    "JS", null, 1l, 6);
            role.setRoleCode(StringUtils.upperCase(code));
        }
        role.setTenantCode(tenantCode);
        this.validateRoleBeforeCreate(role);
        // saveAndFlush writes to the database at once, so constraint errors surface inside this
        // call rather than at commit.
        roleRepository.saveAndFlush(role);
        return role;
    }

    /**
     * 新增角色时候，检查数据准确性
     */
    private void validateRoleBeforeCreate(RoleEntity role) {
        // Timestamps are set only after the shared checks pass, and creation and modification time
        // start out equal.
        this.validateRoleBase("新增角色", role);
        Date currentTime = new Date();
        role.setCreateTime(currentTime);
        role.setModifyTime(currentTime);
        // 构建当前用户信息
        if (StringUtils.isBlank(role.getCreateAccount())) {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if (authentication != null) {
                role.setCreateAccount(authentication.getName());
                role.setCreateName(authentication.getName());
                role.setModifyAccount(authentication.getName());
                role.setModifyName(authentication.getName());
            }
        }
        // With no authentication and no accounts supplied, this throws, so a role cannot be stored
        // without both a create account and a modify account.
        Validate.isTrue(StringUtils.isNotBlank(role.getCreateAccount()) && StringUtils.isNotBlank(role.getModifyAccount()), "角色创建人和修改人信息不能为空");
        // 角色描述的默认填写
        if (StringUtils.isBlank(role.getComment())) {
            role.setComment("[未填写]");
        }
        // 父级角色逻辑判断
        if (role.getParent() != null) {
            Validate.notBlank(role.getParent().getId(), "未找到该角色的父级角色的id，请检查！");
            RoleEntity parentRole = roleRepository.findById(role.getParent().getId()).orElse(null);
            Validate.notNull(parentRole, "未找到角色的父级角色");
        }
    }

    /**
     * 判断角色的实体数据是否准确性抽出方法处理
     */
    private void validateRoleBase(String msg, RoleEntity role) {
        Validate.notNull(role, "角色信息不能为空!");
        Validate.notBlank(role.getRoleName(), "角色名称不能为空!");
        Validate.notBlank(role.getTenantCode(), "租户信息/系统信息 不能为空!");
        // msg carries the caller's action into the error text, so the same check reports either
        // the create or the update wording.
        Validate.notBlank(role.getRoleCode(), msg + "，角色业务编号必须填写!");
        // 角色编号也转为大写
        role.setRoleCode(StringUtils.upperCase(role.getRoleCode()));
        String roleCode = role.getRoleCode();
        // The code is uppercased first, so "ab_1" becomes "AB_1" and passes, while "1AB" fails
        // because the first character must be a letter.
        String pattern = "^[A-Z]{1}[A-Z0-9_]*$";
        Validate.matchesPattern(roleCode, pattern,
                "，角色只能是字母、数字和下划线构成，且首字母不能是数字，最终角色业务编码都将被大写.");
        // On create the incoming id is empty, so any existing role with this tenant and code fails
        // the check. On update, a match passes only when it is the same role, which lets a role
        // keep its own code.
        RoleEntity oldRole = roleRepository.findByTenantCodeAndRoleCode(role.getTenantCode(), roleCode);
        Validate.isTrue(oldRole == null || oldRole.getId()
                        .equals(role.getId()), "当前设定的角色编号（role code[%s]）已经被使用，请更换!",
                roleCode);
        // 角色描述的默认填写
        if (StringUtils.isBlank(role.getComment())) {
            role.setComment("[未填写]");
        }
        // 状态未设定时默认为启用
        role.setTstatus(role.getTstatus() == null ? 1 : role.getTstatus());
        if (role.getParent() != null) {
            Validate.notBlank(role.getParent().getId(), "未找到该角色的父级角色的id，请检查！");
            RoleEntity parentRole = roleRepository.findById(role.getParent().getId()).orElse(null);
            Validate.notNull(parentRole, "未找到角色的父级角色");
            // 禁止将该角色本身设置为上级角色
            if (StringUtils.isNotEmpty(role.getId())) {
                Validate.isTrue(!parentRole.getId().equals(role.getId()), "禁止将该角色本身设置为上级角色");
            }
        }
    }

    /**
     * 修改角色时候，检查数据准确性
     */
    private void validateRoleBeforeUpdate(RoleEntity role) {
        this.validateRoleBase("修改角色", role);
        String roleId = role.getId();
        // The id is checked after the shared validation, so a request with no id can fail earlier
        // on the name, tenant, code or uniqueness checks.
        Validate.notEmpty(roleId, "角色不存在，请检查!");
    }

    @Override
    @Transactional
    public RoleEntity update(RoleEntity role) {
        // 校验角色数据准确性
        this.validateRoleBeforeUpdate(role);
        String roleId = role.getId();
        String updateComment = role.getComment();
        Optional<RoleEntity> op = roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "未找到该角色");
        RoleEntity currentRole = op.get();
        // A role that belongs to another tenant is reported with the same "not found" message as a
        // missing one.
        Validate.isTrue(StringUtils.equals(currentRole.getTenantCode(), TenantUtils.getTenantCode()), "未找到该角色");

        // 角色编码不允许修改
        Validate.isTrue(StringUtils.isNotEmpty(role.getRoleCode()), "角色编码不能为空！");
        String roleCode = role.getRoleCode();
        String dbRoleCode = currentRole.getRoleCode();
        // The comparison ignores case, so input "admin" against stored "ADMIN" passes, but any
        // other code is rejected.
        Validate.isTrue(roleCode.equalsIgnoreCase(dbRoleCode), "角色编码【%s】不允许修改!", roleCode);
        // 判断是否是不允许删除的角色之一，如果是，抛出异常，不允许修改
        if (rbacCustomProperties.getDeleteDenys() != null) {
            for (String deleteDeny : rbacCustomProperties.getDeleteDenys()) {
                if (StringUtils.equals(deleteDeny, currentRole.getRoleCode())) {
                    throw new AccessDeniedException("这个角色为系统特定默认角色，不允许修改！");
                }
            }
        }
        // 备注不为空时才更新
        if (!StringUtils.isBlank(updateComment)) {
            currentRole.setComment(updateComment);
        }

        // The new parent must not already be a descendant. Example: A is the parent of B, and the
        // request sets A's parent to B. The stack starts as {B}, the walk reaches child B of A,
        // and the update fails.
        if (role.getParent() != null) {
            RoleEntity parentRole = roleRepository.findById(role.getParent().getId()).orElse(null);
            currentRole.setParent(parentRole);
            // 创建该设定角色的父级角色组成的Set，检查是否由继承成环的问题
            Set<String> roleStack = new HashSet<>();
            roleStack.add(role.getParent().getId());
            this.handleCircular(currentRole, roleStack);
        } else {
            currentRole.setParent(null);
        }
        // The remaining fields are copied from the input as they are, so an extend field left null
        // in the request clears the stored value.
        currentRole.setTstatus(role.getTstatus());
        currentRole.setRoleName(role.getRoleName());
        currentRole.setRoleType(role.getRoleType());
        currentRole.setIsDeny(role.getIsDeny());
        currentRole.setExtend1(role.getExtend1());
        currentRole.setExtend2(role.getExtend2());
        currentRole.setExtend3(role.getExtend3());
        currentRole.setExtend4(role.getExtend4());
        currentRole.setExtend5(role.getExtend5());
        currentRole.setExtend6(role.getExtend6());
        currentRole.setExtend7(role.getExtend7());
        currentRole.setExtend8(role.getExtend8());
        currentRole.setExtend9(role.getExtend9());
        currentRole.setExtend10(role.getExtend10());
        // 更新一些辅助信息
        currentRole.setTenantCode(TenantUtils.getTenantCode());
        this.setModifyInfo(currentRole);
        roleRepository.saveAndFlush(currentRole);
        return currentRole;
    }

    /**
     * 设置修改人与修改时间
     */
    private void setModifyInfo(RoleEntity roleEntity) {
        // 构建修改人
        UserIdentity identity = authenticationUserService.getLoginUser();
        roleEntity.setModifyName(identity.getRealName());
        // 构建修改时间
        roleEntity.setModifyTime(new Date());
        // 构建修改人账号
        roleEntity.setModifyAccount(authenticationUserService.getLoginAccountName());
    }

    /**
     * 检查设定的父级角色，是否由角色继承成环的问题
     */
    private void handleCircular(RoleEntity parent, Set<String> roleStack) {
        // The recursion stops at roles that have no children.
        if (CollectionUtils.isEmpty(parent.getChildren())) {
            return;
        }
        for (RoleEntity roleEntity : parent.getChildren()) {
            // Each visited descendant is added to the stack, so the parent id seeded by update is
            // compared against every role in the subtree.
            Validate.isTrue(!roleStack.contains(roleEntity.getId()), "形成循环依赖，更新失败，请检查！");
            roleStack.add(roleEntity.getId());
            this.handleCircular(roleEntity, roleStack);
        }
    }

    @Override
    @Transactional
    public void enable(List<String> roleIds) {
        // Each id must exist, must not be a deny role and must currently have status 0. Any
        // failure throws, and the transaction rolls back the roles already enabled: for ids [a, b]
        // where b is already enabled, a stays disabled.
        Validate.notEmpty(roleIds, "角色id不能为空!");
        Set<String> tenantCodes = Sets.newHashSet();
        for (String roleId : roleIds) {
            RoleEntity currentRole = roleRepository.findById(roleId).orElse(null);
            Validate.notNull(currentRole, "未找到指定的角色信息，请检查!!");
            Validate.isTrue(!currentRole.getIsDeny(), "角色【%s】系统角色不允许启用禁用",
                    currentRole.getRoleName());
            Validate.isTrue(0 == currentRole.getTstatus(), "角色【%s】已启用", currentRole.getRoleName());
            currentRole.setTstatus(1);
            this.setModifyInfo(currentRole);
            roleRepository.save(currentRole);
            tenantCodes.add(currentRole.getTenantCode());
        }
    }

    @Override
    @Transactional
    public void disable(List<String> roleIds) {
        // Same batch rules as enable, except that each role must currently have status 1, and any
        // role whose code is in the protected list aborts the whole call.
        Validate.notEmpty(roleIds, "角色id不能为空!");
        Set<String> tenantCodes = Sets.newHashSet();
        for (String roleId : roleIds) {
            RoleEntity currentRole = roleRepository.findById(roleId).orElse(null);
            Validate.notNull(currentRole, "未找到指定的角色信息，请检查!!");
            Validate.isTrue(!currentRole.getIsDeny(), "角色【%s】系统角色不允许启用禁用",
                    currentRole.getRoleName());
            Validate.isTrue(1 == currentRole.getTstatus(), "角色【%s】已禁用", currentRole.getRoleName());
            // 判断是否是不允许删除的角色之一，如果是，抛出异常，不允许禁用
            if (rbacCustomProperties.getDeleteDenys() != null) {
                if (StringUtils.equalsAny(currentRole.getRoleCode(), rbacCustomProperties.getDeleteDenys())) {
                    throw new AccessDeniedException("至少有一个角色被不能禁用！");
                }
            }
            tenantCodes.add(currentRole.getTenantCode());
            // The modify info and the new status are written in the same save.
            this.setModifyInfo(currentRole);
            currentRole.setTstatus(0); // 停用
            roleRepository.save(currentRole);
        }
    }

    @Override
    public RoleEntity findDetailsById(String id) {
        // Returns null for a blank id or an unknown role. No tenant filter is applied in this
        // lookup.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        RoleEntity role = roleRepository.findById(id).orElse(null);
        if (role == null) {
            return null;
        }
        // 最终构造一个浅复制对象，并返回
        return this.buildCopyRole(role);
    }

    @Override
    public Set<RoleEntity> findDetailsByIds(List<String> ids) {
        // Returns an empty ordered set for empty input or no hits. Otherwise the copies keep the
        // repository's iteration order.
        if (CollectionUtils.isEmpty(ids)) {
            return Sets.newLinkedHashSet();
        }
        Set<RoleEntity> resutls = roleRepository.findByIds(ids);
        if (CollectionUtils.isEmpty(resutls)) {
            return Sets.newLinkedHashSet();
        }
        Set<RoleEntity> targetResutls = Sets.newLinkedHashSet();
        for (RoleEntity role : resutls) {
            targetResutls.add(this.buildCopyRole(role));
        }
        return targetResutls;
    }

    @Override
    public RoleEntity findDetailsByCode(String tenantCode, String roleCode) {
        // A blank tenant falls back to the configured default tenant, so a lookup without a tenant
        // reads from that tenant.
        if (StringUtils.isBlank(tenantCode)) {
            tenantCode = simpleTenantProperties.getDefaultTenantCode();
        }
        RoleEntity roleEntity = roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode);
        if (roleEntity == null) {
            return null;
        }
        return this.buildCopyRole(roleEntity);
    }

    @Override
    public Set<RoleEntity> findDetailsByCodes(String tenantCode, List<String> roleCodes) {
        if (CollectionUtils.isEmpty(roleCodes)) {
            return Sets.newLinkedHashSet();
        }
        if (StringUtils.isBlank(tenantCode)) {
            tenantCode = simpleTenantProperties.getDefaultTenantCode();
        }
        // The codes are copied into a LinkedHashSet, which drops duplicates and keeps their
        // first-seen order.
        Set<RoleEntity> resutls = roleRepository.findByTenantCodeAndRoleCodes(tenantCode, Sets.newLinkedHashSet(roleCodes));
        Set<RoleEntity> targetResutls = Sets.newLinkedHashSet();
        for (RoleEntity role : resutls) {
            targetResutls.add(this.buildCopyRole(role));
        }
        return targetResutls;
    }

    @Override
    public Page<RoleEntity> findByConditions(RoleConditionDto conditions, Pageable pageable) {
        Pageable pageableValue = pageable;
        // A missing pageable defaults to the first page with 20 rows.
        if (pageableValue == null) {
            pageableValue = PageRequest.of(0, 20);
        }
        if (conditions == null) {
            conditions = new RoleConditionDto();
        }
        // 自动填充租户编码
        conditions.setTenantCode(TenantUtils.getTenantCode());
        Page<RoleEntity> results = roleRepository.findByConditions(conditions, pageableValue);
        if (results == null || CollectionUtils.isEmpty(results.getContent())) {
            // An empty result returns Page.empty(), which carries no page request, instead of an
            // empty page built from pageableValue.
            return Page.empty();
        }
        List<RoleEntity> contents = results.getContent();
        List<RoleEntity> targetContents = Lists.newArrayList();
        for (RoleEntity content : contents) {
            RoleEntity targetContent = this.buildCopyRole(content);
            targetContents.add(targetContent);
        }
        // The total comes from the repository result, so the page count reflects every matching
        // row, not just the copies on this page.
        return new PageImpl<>(targetContents, pageableValue, results.getTotalElements());
    }

    /**
     * 构造浅克隆对象，克隆本身信息与父级信息，不包括子级
     */
    private RoleEntity buildCopyRole(RoleEntity roleEntity) {
        // The parent is copied with the same call and attached to the copy, so callers can read
        // parent fields from the returned role.
        RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleEntity, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
        RoleEntity parentEntity = roleEntity.getParent();
        if (parentEntity != null) {
            RoleEntity targetParentEntity = nebulaToolkitService.copyObjectByWhiteList(parentEntity, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
            targetRole.setParent(targetParentEntity);
        }
        return targetRole;
    }
}
