/*
 * Manages role records for the current tenant. It creates roles with a generated or validated
 * uppercase code, and updates them while guarding against code clashes, protected roles and parent
 * cycles. It also switches role status on or off and reads roles back. Writes take the tenant from
 * TenantUtils and check codes against one pattern: a letter followed by letters or digits. Reads
 * fetch from the repository and pass each result through buildCopyRole. rbacCustomProperties
 * supplies the role codes that update and disable refuse to touch.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.service.CodeGeneratorService;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.RoleService;
import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;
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

/**
 * 角色服务实现
 */
@Service
public class RoleServiceImpl implements RoleService {
	/**
	 * Used for lookups by id, by tenant plus code and by conditions, and for saves.
	 */
	@Autowired
	private RoleRepository roleRepository;
	@Autowired
	private CodeGeneratorService codeGeneratorService;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	/**
	 * Its getDeleteDenys list names the role codes that update and disable reject; null means no
	 * codes are protected.
	 */
	@Autowired
	private RbacCustomProperties rbacCustomProperties;
	/**
	 * Supplies the tenant code for the code-based finders when the caller passes a blank one.
	 */
	@Autowired
	private SimpleTenantProperties simpleTenantProperties;

	@Override
	@Transactional
	public RoleEntity create(RoleEntity role) {
		// The tenant is read once and reused for the generator key and the entity, so the
		// duplicate check during validation searches within this tenant.
		String tenantCode = TenantUtils.getTenantCode();

		if (StringUtils.isBlank(role.getRoleCode())) {
			// Reached only when no code was supplied; the generator key embeds the tenant code, so
			// it differs per tenant.
			String code = codeGeneratorService.generate(String.format("role:code:index:%s", tenantCode), "JS", null, 1L, 6);
			role.setRoleCode(StringUtils.upperCase(code));
		}
		role.setTenantCode(tenantCode);
		// Runs after the tenant is set because it requires a tenant code and searches for
		// duplicates within it; it also fills timestamps, accounts, comment and status on the
		// passed entity.
		this.validateRoleBeforeCreate(role);
		// saveAndFlush forces the insert now, so database constraint failures surface inside this
		// call.
		roleRepository.saveAndFlush(role);
		return role;
	}

	private void validateRoleBeforeCreate(RoleEntity role) {
		Validate.notNull(role, "角色信息不能为空!");
		Validate.notBlank(role.getRoleName(), "角色名称不能为空!");
		Validate.notBlank(role.getTenantCode(), "租户信息/系统信息 不能为空!");
		Validate.notBlank(role.getRoleCode(), "添加角色时，角色业务编号必须填写!");
		// The code is uppercased before matching: "adm1" becomes "ADM1" and passes, while "1adm"
		// becomes "1ADM" and fails because the first character must be a letter.
		role.setRoleCode(StringUtils.upperCase(role.getRoleCode()));
		String roleCode = role.getRoleCode();
		String pattern = "^[A-Z]{1}[A-Z0-9]*$";
		Validate.matchesPattern(roleCode, pattern, "添加角色时，角色只能是字母和数字构成，且首字母不能是数字，最终角色业务编码都将被大写.");
		RoleEntity oldRole = roleRepository.findByTenantCodeAndRoleCode(role.getTenantCode(), roleCode);
		Validate.isTrue(oldRole == null, "当前设定的角色编号（role code[%s]）已经被使用，请更换!", roleCode);
		Date currentTime = new Date();
		role.setCreateTime(currentTime);
		role.setModifyTime(currentTime);
		// Creator and modifier come from the authenticated principal only when no creator is
		// given; with no authentication and no creator, the check below fails.
		if (StringUtils.isBlank(role.getCreateAccount())) {
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if (authentication != null) {
				role.setCreateAccount(authentication.getName());
				role.setModifyAccount(authentication.getName());
			}
		}
		// A caller-supplied creator without a modifier also fails here, since the modifier is
		// filled only together with the creator.
		Validate.isTrue(StringUtils.isNotBlank(role.getCreateAccount()) && StringUtils.isNotBlank(role.getModifyAccount()), "角色创建人和修改人信息不能为空");
		if (StringUtils.isBlank(role.getComment())) {
			role.setComment("[未填写]");
		}
		// Status may be null or 1; any other value is rejected, and the role is then forced to
		// status 1.
		Validate.isTrue(role.getTstatus() == null || role.getTstatus() == 1, "当前角色必须是状态正常的");
		role.setTstatus(1);
		// Only checks that the referenced parent exists; no cycle walk runs on create.
		if (role.getParent() != null) {
			Validate.notBlank(role.getParent().getId(), "未找到该角色的父级角色的id，请检查！");
			RoleEntity parentRole = roleRepository.findById(role.getParent().getId()).orElse(null);
			Validate.notNull(parentRole, "未找到角色的父级角色");
		}
	}

	@Override
	@Transactional
	public RoleEntity update(RoleEntity role) {
		Validate.notNull(role, "角色信息不能为空");
		String roleId = role.getId();
		String updateComment = role.getComment();
		Validate.notEmpty(roleId, "角色不存在，请检查!");
		Optional<RoleEntity> op = roleRepository.findById(roleId);
		Validate.isTrue(op.isPresent(), "未找到该角色");
		RoleEntity currentRole = op.get();
		// A role belonging to another tenant is reported as not found, the same as a missing one.
		Validate.isTrue(StringUtils.equals(currentRole.getTenantCode(), TenantUtils.getTenantCode()), "未找到该角色");
		Validate.isTrue(!StringUtils.isAnyBlank(role.getRoleCode(), currentRole.getRoleCode()), "角色编码不能为空！");
		role.setRoleCode(StringUtils.upperCase(role.getRoleCode()));
		String roleCode = role.getRoleCode();
		String pattern = "^[A-Z]{1}[A-Z0-9]*$";
		Validate.matchesPattern(roleCode, pattern, "添加角色时，角色只能是字母和数字构成，且首字母不能是数字，最终角色业务编码都将被大写.");
		// 查看是否发生了编码变更
		String dbRoleCode = currentRole.getRoleCode();
		// Uniqueness is checked only when the code changes, so resaving a role with its own code
		// does not find itself as a clash.
		if (!StringUtils.equals(dbRoleCode, roleCode)) {
			RoleEntity roleEntity = roleRepository.findByTenantCodeAndRoleCode(TenantUtils.getTenantCode(), roleCode);
			Validate.isTrue(roleEntity == null, "角色编码【%s】已经存在", roleCode);
		}

		// 查询当前的角色信息
		String currentRoleCode = currentRole.getRoleCode();
		// Protection is keyed on the stored code, not the requested one, so a protected role
		// cannot leave the list by being given a new code.
		if (rbacCustomProperties.getDeleteDenys() != null) {
			for (String deleteDeny : rbacCustomProperties.getDeleteDenys()) {
				if (StringUtils.equals(currentRoleCode, deleteDeny)) {
					throw new AccessDeniedException("这个角色为系统特定默认角色，不允许修改！");
				}
			}
		}
		// A blank comment in the request keeps the stored comment.
		if (!StringUtils.isBlank(updateComment)) {
			currentRole.setComment(updateComment);
		}
		if (role.getParent() != null) {
			Validate.notBlank(role.getParent().getId(), "未找到该角色的父级角色的id，请检查！");
			RoleEntity parentRole = roleRepository.findById(role.getParent().getId()).orElse(null);
			Validate.notNull(parentRole, "未找到角色的父级角色");
			// This rejects direct self-parenting; longer loops are caught by handleCircular.
			Validate.isTrue(!role.getId().equals(parentRole.getId()), "禁止将该角色本身设置为上级角色");
			currentRole.setParent(parentRole);
			// 处理无穷循环依赖
			Set<String> roleStack = new HashSet<String>();
			roleStack.add(role.getParent().getId());
			this.handleCircular(currentRole, roleStack);
		} else {
			// A request with no parent detaches the role from its parent.
			currentRole.setParent(null);
		}
		currentRole.setRoleCode(roleCode);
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
		// Changes are applied to the loaded entity, not the argument, and the tenant is set again
		// from the context it was checked against above.
		currentRole.setTenantCode(TenantUtils.getTenantCode());
		roleRepository.saveAndFlush(currentRole);
		return role;
	}

	/**
	 * Recursive depth-first walk over getChildren. Each visited id is added to the set, so any id
	 * met a second time later in the walk also fails. Recursion depth equals the hierarchy depth.
	 */
	private void handleCircular(RoleEntity parent, Set<String> roleStack) {
		if (CollectionUtils.isEmpty(parent.getChildren())) {
			return;
		}
		for (RoleEntity roleEntity : parent.getChildren()) {
			Validate.isTrue(!roleStack.contains(roleEntity.getId()), "形成循环依赖，更新失败，请检查！");
			roleStack.add(roleEntity.getId());
			handleCircular(roleEntity, roleStack);
		}
	}

	@Override
	@Transactional
	public void enable(String[] roleIds) {
		// Ids are handled in order and the first missing or deny-flagged role throws; the method
		// is transactional, so status changes made earlier in the same call roll back.
		Validate.notEmpty(roleIds, "角色id不能为空!");
		Set<String> tenantCodes = Sets.newHashSet();
		for (String roleId : roleIds) {
			RoleEntity currentRole = roleRepository.findById(roleId).orElse(null);
			Validate.notNull(currentRole, "未找到指定的角色信息，请检查!!");
			// Roles whose isDeny flag is true cannot have their status changed.
			Validate.isTrue(!currentRole.getIsDeny(), "角色【%s】系统角色不允许启用禁用", currentRole.getRoleName());
			currentRole.setTstatus(1);
			roleRepository.save(currentRole);
			tenantCodes.add(currentRole.getTenantCode());
		}
	}

	@Override
	@Transactional
	public void disable(String[] roleIds) {
		Validate.notEmpty(roleIds, "角色id不能为空!");
		Set<String> tenantCodes = Sets.newHashSet();
		for (String roleId : roleIds) {
			RoleEntity currentRole = roleRepository.findById(roleId).orElse(null);
			Validate.notNull(currentRole, "未找到指定的角色信息，请检查!!");
			Validate.isTrue(!currentRole.getIsDeny(), "角色【%s】系统角色不允许启用禁用", currentRole.getRoleName());

			// Exact, case-sensitive match of the stored code against the protected list; any match
			// aborts the whole batch.
			if (rbacCustomProperties.getDeleteDenys() != null && StringUtils.equalsAny(currentRole.getRoleCode(), rbacCustomProperties.getDeleteDenys())) {
				throw new AccessDeniedException("至少有一个角色被不能禁用！");
			}
			tenantCodes.add(currentRole.getTenantCode());
			currentRole.setTstatus(0);
			roleRepository.save(currentRole);
		}
	}

	@Override
	public RoleEntity findDetailsById(String id) {
		// A blank id and a missing role both yield null rather than an exception.
		if (StringUtils.isBlank(id)) {
			return null;
		}

		RoleEntity role = roleRepository.findById(id).orElse(null);
		if (role == null) {
			return null;
		}

		return this.buildCopyRole(role);
	}

	@Override
	public Set<RoleEntity> findDetailsByIds(List<String> ids) {
		// Returns null both for empty input and for an empty repository result.
		if (CollectionUtils.isEmpty(ids)) {
			return null;
		}

		Set<RoleEntity> resutls = roleRepository.findByIds(ids);
		if (CollectionUtils.isEmpty(resutls)) {
			return null;
		}

		Set<RoleEntity> targetResutls = Sets.newLinkedHashSet();
		for (RoleEntity role : resutls) {
			targetResutls.add(this.buildCopyRole(role));
		}
		return targetResutls;
	}

	@Override
	public RoleEntity findDetailsByCode(String tenantCode, String roleCode) {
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
			return null;
		}

		// A blank tenant falls back to the configured default, whereas the writes always use
		// TenantUtils.
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = simpleTenantProperties.getDefaultTenantCode();
		}
		// Codes are deduplicated in their original order before the query; unlike
		// findDetailsByIds, an empty repository result yields an empty set rather than null.
		Set<RoleEntity> resutls = roleRepository.findByTenantCodeAndRoleCodes(tenantCode, Sets.newLinkedHashSet(roleCodes));
		Set<RoleEntity> targetResutls = Sets.newLinkedHashSet();
		for (RoleEntity role : resutls) {
			targetResutls.add(this.buildCopyRole(role));
		}
		return targetResutls;
	}

	@Override
	public Page<RoleEntity> findByConditions(RoleConditionDto conditions, Pageable pageable) {
		// A missing pageable defaults to the first page with 20 rows.
		Pageable effectivePageable = pageable;
		if (effectivePageable == null) {
			effectivePageable = PageRequest.of(0, 20);
		}

		if (conditions == null) {
			conditions = new RoleConditionDto();
		}
		// The tenant is always overwritten from the context, so conditions cannot select another
		// tenant.
		conditions.setTenantCode(TenantUtils.getTenantCode());

		Page<RoleEntity> results = roleRepository.findByConditions(conditions, effectivePageable);
		// An empty page returns null instead of an empty page.
		if (results == null || CollectionUtils.isEmpty(results.getContent())) {
			return null;
		}

		List<RoleEntity> contents = results.getContent();
		List<RoleEntity> targetContents = Lists.newArrayList();
		for (RoleEntity content : contents) {
			RoleEntity targetContent = this.buildCopyRole(content);
			targetContents.add(targetContent);
		}

		// The repository's total count is kept, so the paging metadata reflects all matches, not
		// just this page.
		return new PageImpl<RoleEntity>(targetContents, effectivePageable, results.getTotalElements());
	}

	/**
	 * Builds the result with copyObjectByWhiteList, passing the LinkedHashSet and ArrayList
	 * classes, then builds the parent the same way and attaches it, so the returned role carries
	 * one level of parent built this way.
	 */
	private RoleEntity buildCopyRole(RoleEntity roleEntity) {
		RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleEntity, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
		RoleEntity parentEntity = roleEntity.getParent();
		if (parentEntity != null) {
			RoleEntity targetParentEntity = this.nebulaToolkitService.copyObjectByWhiteList(parentEntity, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
			targetRole.setParent(targetParentEntity);
		}
		return targetRole;
	}

}
