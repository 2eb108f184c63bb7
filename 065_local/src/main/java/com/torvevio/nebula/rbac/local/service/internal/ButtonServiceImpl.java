/*
 * Manages buttons through ButtonRepository: create, update, delete and binding buttons to roles,
 * with each step checked by Validate before anything is written. Create and delete copy the entity
 * into a ButtonVo and hand it to every registered ButtonEventListener. Update and delete refresh
 * the competence cache for the current app code and the role cache for each tenant owning a role
 * bound to the button. Role binding changes refresh only the role's own tenant cache. Every public
 * method is transactional, and a failed Validate throws a runtime exception, so the writes already
 * made in that call are rolled back.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.entity.UuidEntity;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.entity.ButtonEntity;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.ButtonRepository;
import com.torvevio.nebula.rbac.local.repository.CompetenceRepository;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.ButtonService;
import com.torvevio.nebula.rbac.sdk.event.ButtonEventListener;
import com.torvevio.nebula.rbac.sdk.service.CompetenceVoService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ButtonServiceImpl implements ButtonService {

    @Autowired
    private ButtonRepository buttonRepository;
    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private CompetenceRepository competenceRepository;
    @Autowired
    private CompetenceVoService competenceVoService;
    /**
     * Role cache notifier, refreshed per tenant code after any change that affects role-to-button
     * bindings.
     */
    @Autowired
    private RoleVoCacheService roleVoService;
    /**
     * Optional injection: stays null when no listener beans exist, which is why every listener
     * loop is guarded by CollectionUtils.isEmpty.
     */
    @Autowired(required = false)
    private List<ButtonEventListener> buttonEventListeners;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Transactional
    @Override
    public ButtonEntity create(ButtonEntity button) {
        // Server-controlled fields are overwritten regardless of input; clearing the id first
        // means the no-ID rule in createValidation always passes for this path.
        final Date nowDate = new Date();
        button.setId(null);
        button.setCreateTime(nowDate);
        button.setModifyTime(nowDate);
        button.setSystem(false);
        button.setEffective(true);

        createValidation(button);

        buttonRepository.save(button);

        // The value object is copied only after the save, so listeners are notified of a button
        // that has already been written.
        ButtonVo buttonVo = nebulaToolkitService.copyObjectByWhiteList(button, ButtonVo.class, LinkedHashSet.class, ArrayList.class);
        if (!CollectionUtils.isEmpty(buttonEventListeners)) {
            for (ButtonEventListener buttonEventListener : buttonEventListeners) {
                buttonEventListener.onCreated(buttonVo);
            }
        }

        return button;
    }

    /**
     * Rejects a null button, a missing parent competence or blank parent id, a blank code or name,
     * a preset id, a parent id not found in the repository, or a code already stored. The code
     * check takes only the code, so it spans all competences.
     */
    private void createValidation(ButtonEntity button) {
        Validate.notNull(button, "保存的按钮对象不能为空!");
        Validate.notNull(button.getTopCompetence(), "菜单对象为空，请检查!");
        Validate.notBlank(button.getTopCompetence().getId(), "菜单ID不能为空");
        Validate.notBlank(button.getCode(), "按钮编码不能为空，请检查!");
        Validate.notBlank(button.getName(), "按钮名称不能为空，请检查!");
        Validate.isTrue(button.getId() == null, "创建数据不能有ID");
        CompetenceEntity competence = competenceRepository.findById(button.getTopCompetence().getId()).orElse(null);
        Validate.notNull(competence, "未查询到该菜单!");
        long countByCode = buttonRepository.countByCode(button.getCode());
        Validate.isTrue(countByCode == 0, "按钮的编码重复，请检查!");
    }

    @Transactional
    @Override
    public void batchCreate(Set<ButtonEntity> buttons) {
        Validate.notEmpty(buttons, "批量创建按钮时，必须至少有一个按钮!!");
        // Saving is deferred until every button passes validation, so one bad entry stops the
        // whole batch before any write.
        Set<ButtonEntity> buttonSet = new HashSet<>();
        // 业务唯一性校验
        Set<String> codes = new HashSet<>();
        for (ButtonEntity button : buttons) {
            createValidation(button);
            Validate.isTrue(!codes.contains(button.getCode()), "传入按钮数据（按钮业务编号）有重复，请检查！");
            codes.add(button.getCode());
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            // Falls back to the account "admin" when the security context holds no Authentication.
            String account = "admin";
            if (authentication != null) {
                account = authentication.getName();
            }
            button.setCreateTime(new Date());
            button.setCreateAccount(account);
            button.setModifyTime(new Date());
            button.setModifyAccount(account);
            button.setSystem(false);
            buttonSet.add(button);
        }
        buttonRepository.saveAll(buttonSet);

        // Listeners run per button only after saveAll has finished.
        for (ButtonEntity button : buttonSet) {
            ButtonVo buttonVo = nebulaToolkitService.copyObjectByWhiteList(button, ButtonVo.class, LinkedHashSet.class, ArrayList.class);

            if (!CollectionUtils.isEmpty(buttonEventListeners)) {
                for (ButtonEventListener buttonEventListener : buttonEventListeners) {
                    buttonEventListener.onCreated(buttonVo);
                }
            }
        }
    }

    @Transactional
    @Override
    public ButtonEntity update(ButtonEntity button) {
        // Validation runs before the row is loaded; countByCodeWithoutId leaves out this button's
        // own id, so resubmitting its current code passes while a code held by another button
        // fails.
        updateValidation(button);
        ButtonEntity updateButton = buttonRepository.findById(button.getId()).orElse(null);
        Validate.notNull(updateButton, "未在数据层找到对应的按钮信息!!");
        // Buttons flagged as system cannot be edited.
        Validate.isTrue(!updateButton.getSystem(), "系统按钮不能更新");
        // A null description keeps the stored value, whereas name and code are always replaced.
        if (button.getButtonDesc() != null) {
            updateButton.setButtonDesc(button.getButtonDesc());
        }
        updateButton.setName(button.getName());
        updateButton.setCode(button.getCode());
        updateButton.setModifyTime(new Date());
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String account = "admin";
        if (authentication != null) {
            account = authentication.getName();
        }
        updateButton.setModifyAccount(account);
        buttonRepository.save(updateButton);
        // Tenant codes come from the roles bound to this button; the set collapses duplicates, so
        // two roles in tenant "t1" lead to one refresh for "t1".
        Set<RoleEntity> roles = updateButton.getRoles();
        Set<String> tenantCodes = Sets.newHashSet();
        if (!CollectionUtils.isEmpty(roles)) {
            roles.forEach(item -> tenantCodes.add(item.getTenantCode()));
        }
        notifyCacheClear(tenantCodes, updateButton);
        return updateButton;
    }

    private void updateValidation(ButtonEntity button) {
        Validate.notBlank(button.getCode(), "按钮编码不能为空，请检查!");
        Validate.notBlank(button.getName(), "按钮名称不能为空，请检查!");
        Validate.notBlank(button.getId(), "修改数据必须要有ID");
        long countByCode = buttonRepository.countByCodeWithoutId(button.getCode(), button.getId());
        Validate.isTrue(countByCode == 0, "按钮的编码重复，请检查!");
    }

    /**
     * Always refreshes the competence cache for the current app code, then the role cache once for
     * each collected tenant code.
     */
    private void notifyCacheClear(Set<String> tenantCodes, ButtonEntity button) {
        String appCode = TenantUtils.getAppCode();
        this.competenceVoService.notifyCacheRefresh(appCode);

        if (!CollectionUtils.isEmpty(tenantCodes)) {
            for (String tenantCode : tenantCodes) {
                this.roleVoService.notifyCacheRefresh(tenantCode);
            }
        }
    }

    @Transactional
    @Override
    public void deleteById(String id) {
        Validate.notNull(id, "删除必须要给定主键信息!");
        ButtonEntity button = buttonRepository.findById(id).orElse(null);
        Validate.notNull(button, "删除时，未找到指定的按钮信息，请检查!!");
        Validate.isTrue(!button.getSystem(), "系统按钮不能删除");
        // Tenant codes are gathered from the loaded entity before the bindings are removed, so the
        // caches of every affected tenant are still known afterwards.
        Set<RoleEntity> roles = button.getRoles();
        Set<String> tenantCodes = Sets.newHashSet();
        if (!CollectionUtils.isEmpty(roles)) {
            roles.forEach(item -> tenantCodes.add(item.getTenantCode()));
        }

        // Both repository unbind calls clear the button's links before the row itself is deleted.
        buttonRepository.unbindAllByButtonId(id);
        buttonRepository.unbindAllRoleByButtonId(id);
        buttonRepository.delete(button);

        // Listeners get a copy of the entity loaded before deletion, so its fields are still
        // filled in.
        if (!CollectionUtils.isEmpty(buttonEventListeners)) {
            ButtonVo buttonVo = nebulaToolkitService.copyObjectByWhiteList(button, ButtonVo.class, LinkedHashSet.class, ArrayList.class);
            for (ButtonEventListener buttonEventListener : buttonEventListeners) {
                buttonEventListener.onDeleted(buttonVo);
            }
        }

        notifyCacheClear(tenantCodes, button);
    }

    /**
     * Each id goes through deleteById inside this one transaction; a missing or system button
     * anywhere in the array throws and undoes the deletions already done.
     */
    @Transactional
    @Override
    public void batchDelete(String[] buttonIds) {
        Validate.isTrue((buttonIds != null && buttonIds.length > 0), "进行按钮删除时，必须传入要删除的按钮技术编号!!");
        for (String id : buttonIds) {
            this.deleteById(id);
        }
    }

    /**
     * Requires an existing role and at least one existing button id; the role's tenant cache is
     * refreshed once at the end.
     */
    @Transactional
    @Override
    public void bindRole(String roleId, String[] buttonIds) {
        Validate.notBlank(roleId, "进行按钮和角色绑定时，必须指定当前角色编号!!");
        Optional<RoleEntity> op = roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
        Validate.isTrue((buttonIds != null && buttonIds.length > 0), "进行按钮和角色绑定时，必须至少指定一个功能编号!!");
        for (String buttonId : buttonIds) {
            Optional<ButtonEntity> opButton = buttonRepository.findById(buttonId);
            Validate.isTrue(opButton.isPresent(), "没有发现指定的按钮信息[%s]，请检查!!", buttonId);
            // Skipping pairs that already exist makes the call repeatable: binding "b1" to a role
            // that already has it writes nothing new.
            long count = buttonRepository.countByRoleIdAndButtonId(roleId, buttonId);
            if (count == 0) {
                buttonRepository.bindRole(roleId, buttonId);
            }
        }

        RoleEntity currentRole = op.get();
        this.roleVoService.notifyCacheRefresh(currentRole.getTenantCode());
    }

    /**
     * Replaces the role's button set: every current binding is removed first, then each given id
     * is bound. A null array leaves the role with no buttons.
     */
    @Transactional
    @Override
    public void rebindRole(String roleId, String[] buttonIds) {
        Validate.notBlank(roleId, "角色主键不能为空");
        RoleEntity currentRole = roleRepository.findById(roleId).orElse(null);
        Validate.notNull(currentRole, "没有发现指定的角色信息");
        Set<ButtonEntity> buttons = buttonRepository.findByRoleId(roleId);
        if (!CollectionUtils.isEmpty(buttons)) {
            String[] exsitButtonIds = buttons.stream().map(UuidEntity::getId).toArray(String[]::new);
            if (exsitButtonIds != null) {
                for (String exsitButtonId : exsitButtonIds) {
                    buttonRepository.unbindRole(roleId, exsitButtonId);
                }
            }
        }

        if (buttonIds != null) {
            for (String buttonId : buttonIds) {
                // An unknown id here throws after the earlier unbinds, and the transaction rolls
                // those unbinds back.
                Optional<ButtonEntity> opButton = buttonRepository.findById(buttonId);
                Validate.isTrue(opButton.isPresent(), "没有发现指定的按钮信息[%s]，请检查!!", buttonId);
                buttonRepository.bindRole(roleId, buttonId);
            }
        }
        this.roleVoService.notifyCacheRefresh(currentRole.getTenantCode());
    }

    /**
     * Every id must refer to an existing button, whether or not it is currently bound to the role.
     */
    @Transactional
    @Override
    public void unbindRole(String roleId, String[] buttonIds) {
        Validate.notBlank(roleId, "进行按钮和角色解绑时，必须指定当前角色编号!!");
        Optional<RoleEntity> op = roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
        Validate.isTrue((buttonIds != null && buttonIds.length > 0), "进行按钮和角色解绑时，必须至少指定一个功能编号!!");
        for (String buttonId : buttonIds) {
            Optional<ButtonEntity> opButton = buttonRepository.findById(buttonId);
            Validate.isTrue(opButton.isPresent(), "没有发现指定的按钮信息[%s]，请检查!!", buttonId);
            buttonRepository.unbindRole(roleId, buttonId);
        }

        RoleEntity currentRole = op.get();
        this.roleVoService.notifyCacheRefresh(currentRole.getTenantCode());
    }

    /**
     * Removes all button bindings of one role by passing the role's current button ids to
     * unbindRole.
     */
    @Transactional
    @Override
    public void unbindAllRoles(String roleId) {
        Validate.notBlank(roleId, "角色主键不能为空");
        Optional<RoleEntity> op = roleRepository.findById(roleId);
        Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");

        Set<ButtonEntity> buttons = buttonRepository.findByRoleId(roleId);
        // Returns early with no cache refresh when nothing is bound, because unbindRole rejects an
        // empty id array.
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }
        String[] buttonIds = buttons.stream().map(UuidEntity::getId).toArray(String[]::new);

        this.unbindRole(roleId, buttonIds);

        RoleEntity currentRole = op.get();
        this.roleVoService.notifyCacheRefresh(currentRole.getTenantCode());
    }

}
