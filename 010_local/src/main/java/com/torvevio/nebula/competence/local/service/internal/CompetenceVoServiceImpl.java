/*
 * Persists and reads menu/function records ("competences") and returns them as concrete
 * CompetenceVo subtypes chosen by a type string. Incoming JSON is mapped to the subtype supplied
 * by the matching CompetenceRegister. Create and update then copy that VO into a CompetenceEntity,
 * check code uniqueness and parent links, save it, bind roles and notify optional
 * CompetenceEventListener beans. Status changes and deletes walk the subtree through
 * findByParentId. Queries load entities by conditions, let each register build its own VOs, and
 * link them into sorted parent/child trees, loading missing ancestors by code.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.torvevio.nebula.common.enums.NormalStatusEnum;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceRoleMappingEntity;
import com.torvevio.nebula.competence.local.repository.ButtonRepository;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.sdk.config.CompetenceCustomProperties;
import com.torvevio.nebula.competence.sdk.event.CompetenceEventListener;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Holds no state beyond injected beans; each public write method is transactional, so the
 * repository writes and role bindings of one call share a transaction.
 */
@Service
public class CompetenceVoServiceImpl implements CompetenceVoService {
	/**
	 * Supplies getIgnoreMethodCheckRoles, the role codes that comfirmAdmin treats as seeing every
	 * competence.
	 */
	@Autowired
	private RbacCustomProperties rbacCustomProperties;
	@Autowired
	private CompetenceRepository competenceRepository;
	@Autowired
	private ButtonRepository buttonRepository;
	@Autowired
	private CompetenceRoleMappingService competenceRoleMappingService;

	/**
	 * Every CompetenceRegister bean; getCompetenceRegister scans it for the entry whose getType
	 * equals the record type, and that register supplies the concrete VO and button classes.
	 */
	@Autowired
	private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;
	/**
	 * Optional and lazily injected, so it can be null when no listener exists; every use checks it
	 * with CollectionUtils.isEmpty first.
	 */
	@Autowired(required = false)
	@Lazy
	private List<CompetenceEventListener> competenceListeners;

	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	/**
	 * Supplies getReBindOnRoleUpdate, which decides whether an update with no role codes still
	 * rebinds roles.
	 */
	@Autowired
	private CompetenceCustomProperties competenceCustomProperties;
	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceVoServiceImpl.class);

	/**
	 * Entry for raw JSON: the "type" field selects the concrete VO class, and the returned object
	 * is that parsed VO with its id filled in by createHandle.
	 */
	@Transactional
	@Override
	public CompetenceVo create(JSONObject competenceJson) {
		Validate.notNull(competenceJson, "添加功能时，发现错误的功能信息，请检查!!");

		CompetenceVo currentCompetenceVo = convertCompetenceVo(competenceJson, "创建时");

		createHandle(currentCompetenceVo);

		return currentCompetenceVo;
	}

	/**
	 * Variant for an already typed VO; the same instance is returned after its id is set.
	 */
	@Transactional
	public CompetenceVo create(CompetenceVo competence) {
		createHandle(competence);
		return competence;
	}

	/**
	 * Shared insert path. Preconditions: a concrete VO class, a non-blank code not yet stored, a
	 * non-null viewItem and, when a parent code is given, an existing parent. Every failed check
	 * throws from Validate before anything is saved.
	 */
	private CompetenceVo createHandle(CompetenceVo competence) {
		Validate.notNull(competence, "必须传入需要添加的功能信息!!");

		Class<?> competenceClass = competence.getClass();
		boolean isAbs = Modifier.isAbstract(competenceClass.getModifiers());
		Validate.isTrue(!isAbs, "添加功能时，指定的功能信息不能是抽象的，必须有某一个具体的功能实现模块所支持!!");

		// Fields are copied by the toolkit; status, times and accounts are set afterwards, so any
		// client values for them are overridden.
		CompetenceEntity comp =
				nebulaToolkitService.copyObjectByWhiteList(competence, CompetenceEntity.class, LinkedHashSet.class, ArrayList.class);

		// Creator and modifier both get the current login name, or "admin" when no authentication
		// is present.
		String account = findOpUser();
		comp.setTstatus(NormalStatusEnum.ENABLE.getStatus());
		comp.setCreateTime(new Date());
		comp.setModifyTime(new Date());
		comp.setCreateAccount(account);
		comp.setModifyAccount(account);

		// 校验是否有重复业务code
		String code = competence.getCode();
		Validate.notBlank(code, "添加时，菜单/功能的业务编号必须传入!!");
		CompetenceEntity existCompetence = competenceRepository.findByCode(code);
		Validate.isTrue(existCompetence == null, "添加时发现，菜单/功能的业务编号已被使用，请检查!!");
		comp.setIcon(competence.getIcon());
		Validate.notNull(competence.getViewItem(), "功能项是否显示在菜单树中必传");
		comp.setViewItem(competence.getViewItem());
		// Only a missing sort index is defaulted to 100; a given value is left as the copy above
		// set it.
		if (competence.getSortIndex() == null) {
			comp.setSortIndex(100);
		}

		// 判断父功能是否存在
		String parentCode = competence.getParentCode();
		if (StringUtils.isNotBlank(parentCode)) {
			CompetenceEntity cParent = competenceRepository.findByCode(parentCode);
			Validate.notNull(cParent, "未找到上级菜单");
			Validate.isTrue(!StringUtils.equals(parentCode, competence.getCode()), "不能将自身设置为上级菜单");
			// The parent is set as a new entity holding only the id, which is what the link needs
			// on save.
			CompetenceEntity parentEntity = new CompetenceEntity();
			parentEntity.setId(cParent.getId());
			comp.setParent(parentEntity);
		} else {
			comp.setParent(null);
		}

		// The row is written so comp carries its id before it is copied back; role binding and
		// listeners below both need that id.
		competenceRepository.saveAndFlush(comp);
		competenceRepository.flush();

		// 回写功能ID
		competence.setId(comp.getId());

		// 判断角色是否存在，存在则绑定否则跳过
		Set<String> roleCodes = competence.getRoleCodes();
		// A null or empty set binds nothing; otherwise each code is passed to bindRole together
		// with the new id.
		if (!CollectionUtils.isEmpty(roleCodes)) {
			for (String roleCode : roleCodes) {
				// 绑定角色
				competenceRoleMappingService.bindRole(roleCode, comp.getId());
			}
		}

		// 触发创建的操作
		if (!CollectionUtils.isEmpty(competenceListeners)) {
			// Listeners receive the VO, which now carries the id, after the row has been flushed.
			competenceListeners
					.forEach(item -> item.onCreated(competence));
		}
		return competence;
	}

	/**
	 * Converts and inserts each element in order; a null or empty array is rejected up front, and
	 * a failure on one element throws after earlier elements were handled in the same transaction.
	 */
	@Transactional
	@Override
	public List<CompetenceVo> create(JSONArray comps) {
		Validate.isTrue(!CollectionUtils.isEmpty(comps), "添加时，发现错误的多条功能信息，请检查!!");
		List<CompetenceVo> competenceVos = Lists.newArrayList();
		for (int index = 0; index < comps.size(); index++) {
			JSONObject comp = comps.getJSONObject(index);

			CompetenceVo currentCompetenceVo = convertCompetenceVo(comp, "创建时");

			competenceVos.add(create(currentCompetenceVo));
		}
		return competenceVos;
	}

	/**
	 * Inserts typed VOs one by one and returns the same list, whose elements now hold their ids.
	 */
	@Transactional
	public List<CompetenceVo> create(List<CompetenceVo> comps) {
		Validate.isTrue(!CollectionUtils.isEmpty(comps), "添加时，发现错误的多条功能信息，请检查!!");
		for (CompetenceVo competence : comps) {
			// 创建角色菜单/功能信息
			createHandle(competence);
		}
		return comps;
	}

	/**
	 * 获取当前操作人登陆账号
	 *
	 * @return
	 */
	private String findOpUser() {
		// Uses the name of the current Authentication, falling back to "admin" when the security
		// context holds none.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		String account = "admin";
		if (authentication != null) {
			account = authentication.getName();
		}
		return account;
	}

	/**
	 * onTime only prefixes the error messages. The required "type" field picks the register; the
	 * custom ParserConfig then swaps any requested ButtonVo or CompetenceVo type for the
	 * register's concrete classes, so fastjson builds the subtype instead of the abstract base. A
	 * new ParserConfig is made per call because it captures that call's classes.
	 */
	private CompetenceVo convertCompetenceVo(JSONObject json, String onTime) {
		Validate.notNull(json, onTime + "，错误的json格式信息");
		String type = json.getString("type");
		Validate.notBlank(type, onTime + "，错误的按钮/功能类型信息，请检查!!");
		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = getCompetenceRegister(type);

		Class<? extends ButtonVo> currentButtonClass = matchedCompetenceRegister.getButtonClass();
		Class<? extends CompetenceVo> currentCompetenceClass = matchedCompetenceRegister.getCompetenceClass();

		ParserConfig parserConfig = new ParserConfig() {
			@Override
			public ObjectDeserializer getDeserializer(Type type) {
				if (type == ButtonVo.class) {
					return super.getDeserializer(currentButtonClass);
				}
				if (type == CompetenceVo.class) {
					return super.getDeserializer(currentCompetenceClass);
				}
				return super.getDeserializer(type);
			}
		};

		CompetenceVo currentCompetenceVo = JSON.parseObject(json.toJSONString(), CompetenceVo.class, parserConfig);
		return currentCompetenceVo;
	}

	/**
	 * Same flow as create(JSONObject) but through updateHandle; the JSON must carry the id of a
	 * stored record.
	 */
	@Transactional
	@Override
	public CompetenceVo update(JSONObject competenceJson) {
		Validate.notNull(competenceJson, "修改功能时，发现错误的功能信息，请检查!!");

		CompetenceVo currentCompetenceVo = convertCompetenceVo(competenceJson, "修改时");

		updateHandle(currentCompetenceVo);

		return currentCompetenceVo;
	}

	@Transactional
	public CompetenceVo update(CompetenceVo competence) {
		updateHandle(competence);
		return competence;
	}

	/**
	 * Changes only modifier info, sortIndex, icon, viewItem, comment and the parent of the stored
	 * entity; code, type and status are not touched. Requires a concrete VO, a non-blank id that
	 * exists and a non-null viewItem.
	 */
	private CompetenceVo updateHandle(CompetenceVo competence) {
		Validate.notNull(competence, "必须传入需要修改的功能信息!!");
		Class<?> competenceClass = competence.getClass();
		boolean isAbs = Modifier.isAbstract(competenceClass.getModifiers());
		Validate.isTrue(!isAbs, "修改功能时，指定的功能信息不能是抽象的，必须有某一个具体的功能实现模块所支持!!");
		String compId = competence.getId();
		Validate.notBlank(compId, "错误的功能信息编号，请检查!!");
		Validate.notNull(competence.getViewItem(), "功能项是否显示在菜单树中必传");
		Optional<CompetenceEntity> op = competenceRepository.findById(compId);
		Validate.isTrue(op.isPresent(), "id为%s的功能对象在数据库中不存在！", compId);
		CompetenceEntity currentComp = op.get();

		String account = findOpUser();
		currentComp.setModifyAccount(account);
		currentComp.setModifyTime(new Date());
		// Unlike create, a null sortIndex here resets the stored value to 100.
		if (competence.getSortIndex() == null) {
			currentComp.setSortIndex(100);
		} else {
			currentComp.setSortIndex(competence.getSortIndex());
		}
		currentComp.setIcon(competence.getIcon());
		currentComp.setViewItem(competence.getViewItem());
		currentComp.setComment(competence.getComment());

		String parentCode = competence.getParentCode();
		CompetenceEntity oldParent = currentComp.getParent();
		// The parent is re-resolved only when a non-blank code differs from the current parent's
		// code; the same code leaves the link untouched, and a blank code (next branch) detaches
		// the record.
		if (StringUtils.isNotBlank(parentCode) && (oldParent == null || !oldParent.getCode().equals(parentCode))) {
			CompetenceEntity entity = competenceRepository.findByCode(parentCode);
			Validate.notNull(entity, "未找到上级菜单");
			Validate.isTrue(!parentCode.equals(currentComp.getCode()), "不能将自身设置为上级菜单");
			// The stack starts with this record's id and validCompetenceCircular climbs from the
			// new parent; moving A under its grandchild C fails when the climb from C reaches A.
			Set<String> compStack = new HashSet<>();
			compStack.add(currentComp.getId());
			validCompetenceCircular(entity, compStack);
			currentComp.setParent(entity);
		} else if (StringUtils.isBlank(parentCode)) {
			currentComp.setParent(null);
		}

		// Written and flushed before the listeners are called.
		competenceRepository.saveAndFlush(currentComp);
		competenceRepository.flush();

		// 触发修改的操作
		if (!CollectionUtils.isEmpty(competenceListeners)) {
			competenceListeners
					.forEach(item -> item.onUpdate(competence));
		}

		String tenantCode = TenantUtils.getTenantCode();
		Set<String> roleCodes = competence.getRoleCodes();
		// Role handling comes after the listeners. A null set becomes an empty one; with
		// reBindOnRoleUpdate false an empty set leaves bindings as they are, while with it true
		// reBindRole is called with an empty array for the current tenant.
		if (CollectionUtils.isEmpty(roleCodes)) {
			roleCodes = Sets.newLinkedHashSet();
		}

		if (CollectionUtils.isEmpty(roleCodes) && !competenceCustomProperties.getReBindOnRoleUpdate()) {
			return competence;
		}
		// 重新绑定角色
		competenceRoleMappingService.reBindRole(roleCodes.toArray(new String[] {}), tenantCode, competence.getId());
		return competence;
	}

	/**
	 * Walks up the parent chain of the candidate parent, adding each ancestor id to compStack;
	 * meeting an id already in the stack throws. Recursion ends at a record with no parent, so n
	 * ancestors cost n steps.
	 */
	private void validCompetenceCircular(CompetenceEntity competence, Set<String> compStack) {
		Validate.notNull(competence, "必须传入菜单信息");
		CompetenceEntity parent = competence.getParent();
		if (parent == null) {
			return;
		}
		Validate.isTrue(!compStack.contains(parent.getId()), "形成循环依赖，更新失败，请检查！");
		compStack.add(parent.getId());
		validCompetenceCircular(parent, compStack);
	}

	/**
	 * Both arguments are required; a blank code or null flag throws IllegalArgumentException
	 * before any lookup.
	 */
	@Transactional
	@Override
	public void updateStatus(String code, Boolean flag) {
		if (!StringUtils.isEmpty(code) && flag != null) {
			// 进行菜单启用/停用信息的更新
			recursiveUpdateStatus(code, flag);
		} else {
			throw new IllegalArgumentException("updateStatus操作时参数错误！");
		}
	}

	/**
	 * 循环修改所属菜单及其子菜单
	 *
	 * @param parentCompetenceCode
	 * @param flag
	 */
	private void recursiveUpdateStatus(String parentCompetenceCode, Boolean flag) {
		// Sets Tstatus to 1 for true and 0 for false on the record and, depth first, on every
		// descendant found by findByParentId. Each child is looked up again by its code, and a
		// missing record throws, rolling back the whole call.
		CompetenceEntity competenceEntity = competenceRepository.findByCode(parentCompetenceCode);
		Validate.isTrue(competenceEntity != null, "updateStatus操作时参数错误！");
		if (Boolean.TRUE.equals(flag)) {
			competenceEntity.setTstatus(1);
		} else {
			competenceEntity.setTstatus(0);
		}
		competenceEntity.setModifyTime(new Date());

		// Saved without a flush; the writes reach the database at commit.
		competenceRepository.save(competenceEntity);

		List<CompetenceEntity> childList = competenceRepository.findByParentId(competenceEntity.getId());
		for (int i = 0; childList != null && i < childList.size(); i++) {
			recursiveUpdateStatus(childList.get(i).getCode(), flag);
		}
	}

	@Override
	@Transactional
	public void deleteByCode(String competenceCode) {
		// Deletes a record together with its whole subtree and their buttons. The subtree is
		// gathered first, so a rule broken by any node throws before anything is removed.
		Validate.notBlank(competenceCode, "删除功能时，指定的功能业务编号必须传递!!");
		CompetenceEntity currentCompetence = competenceRepository.findByCode(competenceCode);
		Validate.notNull(currentCompetence, "未发现指定功能编号的功能，请检查参数!!");
		List<CompetenceEntity> deleteList = Lists.newArrayList();

		Set<ButtonEntity> deleteButtonList = Sets.newHashSet();

		// getResultList递归查找当前功能下的功能和按钮
		getResultList(deleteList, deleteButtonList, currentCompetence);

		if (!CollectionUtils.isEmpty(deleteButtonList)) {
			// Buttons are removed before the competences that own them.
			buttonRepository.deleteAll(deleteButtonList);
		}

		competenceRepository.deleteAll(deleteList);

		if (!CollectionUtils.isEmpty(competenceListeners)) {
			// Conversion runs on the in-memory entities after deleteAll; listeners get the first
			// converted entry, which is the requested record since getResultList adds it first and
			// conversion keeps input order.
			List<CompetenceVo> competenceList = convertPracticalCompetenceVos(deleteList);
			competenceListeners
					.forEach(item -> item.onDeleted(competenceList.get(0)));
		}

	}

	/**
	 * Depth-first collection: each node must have no role mappings and Tstatus 0, then it and its
	 * buttons are added and its children follow. Buttons go into a set so the same button is
	 * listed once.
	 */
	private void getResultList(List<CompetenceEntity> deleteList, Set<ButtonEntity> deleteButtonList, CompetenceEntity currentCompetence) {
		Set<CompetenceRoleMappingEntity> roles = currentCompetence.getRoleMappings();
		Validate.isTrue(CollectionUtils.isEmpty(roles), "指定的功能已经绑定角色，不能进行删除!!");
		Validate.isTrue(Objects.equals(currentCompetence.getTstatus(), 0), "指定的功能不是禁用，不能进行删除!!");
		deleteList.add(currentCompetence);

		List<CompetenceEntity> childs = competenceRepository.findByParentId(currentCompetence.getId());
		Set<ButtonEntity> buttons = currentCompetence.getButtons();

		if (!CollectionUtils.isEmpty(buttons)) {
			deleteButtonList.addAll(buttons);
		}

		if (!CollectionUtils.isEmpty(childs)) {
			childs.forEach(item -> getResultList(deleteList, deleteButtonList, item));
		}
	}

	@Override
	public CompetenceVo findByCompetenceCode(String competenceCode) {
		// Returns null for a blank code, an unknown code or a record the registers could not
		// convert; otherwise the single converted VO with parentCode and roleCodes filled.
		if (StringUtils.isBlank(competenceCode)) {
			return null;
		}
		CompetenceEntity competenceEntity = competenceRepository.findByCode(competenceCode);
		if (competenceEntity == null) {
			return null;
		}

		List<CompetenceVo> results = convertPracticalCompetenceVos(Lists.newArrayList(competenceEntity));
		if (CollectionUtils.isEmpty(results)) {
			return null;
		}
		return results.get(0);
	}

	/**
	 * 获取当前菜单的具体实现模块
	 *
	 * @param type
	 * @return
	 */
	private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
		// A blank type falls back to "default". The first register in set iteration order whose
		// getType matches wins; no match, or no registers at all, throws.
		if (StringUtils.isBlank(type)) {
			type = "default";
		}

		Validate.isTrue(!CollectionUtils.isEmpty(competenceRegisters), "错误的CompetenceRegister信息，请检查!!");

		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
		for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : competenceRegisters) {
			if (StringUtils.equals(type, competenceRegister.getType())) {
				matchedCompetenceRegister = competenceRegister;
				break;
			}
		}

		Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");

		return matchedCompetenceRegister;
	}

	@Override
	public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status, String codeOrComment) {

		// 取出当前操作人的所有角色
		// 查询出当前功能
		String tenantCode = TenantUtils.getTenantCode();
		// Uses the granted authority strings of the current user as role codes. Returns null when
		// there is no context, authentication or authority, otherwise the tree built for the
		// current tenant.
		SecurityContext securityContext = SecurityContextHolder.getContext();
		if (securityContext == null) {
			return null;
		}
		Authentication authentication = securityContext.getAuthentication();
		if (authentication == null) {
			return null;
		}
		Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
		if (CollectionUtils.isEmpty(authorities)) {
			return null;
		}

		Set<String> roleCodes = authorities.stream().map(GrantedAuthority::getAuthority).collect(Collectors.toSet());
		if (CollectionUtils.isEmpty(roleCodes)) {
			return null;
		}

		return findByViewItemAndRoleCodesAndStatus(viewItem, tenantCode, roleCodes.toArray(new String[]{}), status, codeOrComment);
	}

	@Override
	public Set<CompetenceVo> findByRoleCodes(String tenantCode, String[] roleCodes) {
		// 参数校验
		if (StringUtils.isBlank(tenantCode) || roleCodes == null || roleCodes.length == 0) {
			return null;
		}

		return findByViewItemAndRoleCodesAndStatus(true, tenantCode, roleCodes, null, null);
	}

	@Override
	public Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(
			Boolean viewItem, String tenantCode, String[] roleCodes, Integer status, String codeOrComment) {

		// 构建查询对象
		CompetenceDto competenceConditions = new CompetenceDto();
		// Builds the condition DTO, lets the repository filter, converts the rows and links them
		// into a tree; the returned set holds only roots. An empty query result gives an empty
		// set, not null.
		competenceConditions.setCodeOrComment(codeOrComment);
		competenceConditions.setRoleCodes(roleCodes == null ? null : Sets.newHashSet(roleCodes));
		competenceConditions.setTenantCode(tenantCode);
		competenceConditions.setTstatus(status);
		competenceConditions.setViewItem(viewItem);

		// When any role code is in the configured ignore list, the role filter is dropped, e.g.
		// ignore list {R1} and roles {R1, R2} give no role condition at all.
		if (roleCodes != null && comfirmAdmin(roleCodes)) {
			competenceConditions.setRoleCodes(null);
		}

		// 按条件查询
		List<CompetenceEntity> competenceEntities = competenceRepository.findAllByConditions(competenceConditions);

		if (CollectionUtils.isEmpty(competenceEntities)) {
			return Sets.newHashSet();
		}

		List<CompetenceVo> queryResultCompetences =  convertPracticalCompetenceVos(competenceEntities);

		// 用于快速查询当前查询结果的缓存
		Map<String, CompetenceVo> exsitQueryCompetenceMapping =
				queryResultCompetences.stream().collect(Collectors.toMap(CompetenceVo::getCode, item -> item));

		// Roots are ordered by sortIndex with null counted as 0, then by comment; indexes 3 and 5
		// give 3 - 5 = -2, so 3 comes first. Two roots that compare equal count as one entry of
		// the set.
		Set<CompetenceVo> buildedCompetenceRoots = new TreeSet<>(new Comparator<CompetenceVo>() {
			@Override
			public int compare(CompetenceVo source, CompetenceVo target) {
				int sourceIndex = source.getSortIndex() == null ? 0 : source.getSortIndex();
				int targetIndex = target.getSortIndex() == null ? 0 : target.getSortIndex();
				if (sourceIndex - targetIndex != 0) {
					return sourceIndex - targetIndex;
				}
				return StringUtils.compare(source.getComment(), target.getComment());
			}
		});

		// Every query row is linked; order does not matter because linking reuses the same VO
		// objects held in the map.
		for (CompetenceVo queryResultCompetence : queryResultCompetences) {
			recursiveButildCompetenceForTree(queryResultCompetence, exsitQueryCompetenceMapping, buildedCompetenceRoots);
		}
		return buildedCompetenceRoots;
	}

	private boolean comfirmAdmin(String[] roleCodes) {
		boolean isAdmin = false;
		// True when at least one given code is in
		// rbacCustomProperties.getIgnoreMethodCheckRoles().
		if (roleCodes != null && roleCodes.length > 0) {
			Sets.SetView<String> intersections = Sets.intersection(Sets.newHashSet(rbacCustomProperties.getIgnoreMethodCheckRoles()), Sets.newHashSet(roleCodes));
			isAdmin = !CollectionUtils.isEmpty(intersections);
		}
		return isAdmin;
	}

	/**
	 * 递归构造树结构
	 * @param queryResultCompetence
	 * @param exsitQueryCompetenceMapping
	 * @param buildedCompetenceRoots
	 */
	private void recursiveButildCompetenceForTree(CompetenceVo queryResultCompetence, Map<String, CompetenceVo> exsitQueryCompetenceMapping, Set<CompetenceVo> buildedCompetenceRoots) {
		// Attaches one node to its parent, or adds it as a root when it has no parentCode. A
		// parent missing from the query result is loaded by findByCompetenceCode and cached in the
		// map; if it still cannot be found the node is left out of the tree.
		String parentCode = queryResultCompetence.getParentCode();
		if (StringUtils.isBlank(parentCode)) {
			// 无父编号，直接插入根节点
			buildedCompetenceRoots.add(queryResultCompetence);
			return;
		}
		CompetenceVo parantCompetence = exsitQueryCompetenceMapping.get(parentCode);
		if (parantCompetence == null) {
			// 在前面的查询中没有查询到，在缓存中也没有，需要额外查询父菜单信息
			parantCompetence = this.findByCompetenceCode(parentCode);
			// 如果成功查询，放入缓存
			if (parantCompetence != null) {
				exsitQueryCompetenceMapping.put(parantCompetence.getCode(), parantCompetence);
			}
		}
		if (parantCompetence == null) {
			// 依然没查询到数据，直接跳过当前数据，这是一种很脏的容错机制
			return;
		}

		List<CompetenceVo> children = parantCompetence.getChildren();
		if (children == null) {
			children = Lists.newArrayList();
			parantCompetence.setChildren(children);
		}
		// Codes are compared so a node reached twice is added once.
		if (children.stream().filter(item -> StringUtils.equals(item.getCode(), queryResultCompetence.getCode())).count() == 0) {
			children.add(queryResultCompetence);
		}

		// 将children进行排序
		children.sort(new Comparator<CompetenceVo>() {
			@Override
			public int compare(CompetenceVo source, CompetenceVo target) {
				int sourceIndex = source.getSortIndex() == null ? 0 : source.getSortIndex();
				int targetIndex = target.getSortIndex() == null ? 0 : target.getSortIndex();
				if (sourceIndex - targetIndex != 0) {
					return sourceIndex - targetIndex;
				}
				return StringUtils.compare(source.getComment(), target.getComment());
			}
		});

		// Size 1 means this parent just got its first child, so the parent itself is linked upward
		// now; later children skip this. Example: rows C and A, C's parent B absent, B's parent A;
		// C loads B, B links to A, A becomes a root, and A's own row later compares equal to it in
		// the set and is not added again.
		if (children.size() == 1) {
			// 当前是第一次进入构造方法，需要向上递归
			this.recursiveButildCompetenceForTree(parantCompetence, exsitQueryCompetenceMapping, buildedCompetenceRoots);
		}
	}

	/**
	 * 将Entity转为指定的VO
	 *
	 * @param currentMenuCompetences
	 * @return
	 */
	private List<CompetenceVo> convertPracticalCompetenceVos(List<CompetenceEntity> currentMenuCompetences) {
		// Groups entities by type so each register is asked once for all its codes; entities with
		// a blank type are left out of both maps and end up logged as unconverted. Duplicate codes
		// make toMap throw IllegalStateException.
		Map<String, List<CompetenceEntity>> competencesGroupForType =
				currentMenuCompetences.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.groupingBy(CompetenceEntity::getType));

		Map<String, CompetenceEntity> competenceEntitesMappingForCode =
				currentMenuCompetences.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.toMap(CompetenceEntity::getCode, item -> item));

		List<CompetenceVo> menuCompetences = Lists.newArrayList();
		for (Map.Entry<String, List<CompetenceEntity>> menuCompetencesGroupItems : competencesGroupForType.entrySet()) {
			List<CompetenceEntity> groupMenuCompetences = menuCompetencesGroupItems.getValue();
			if (CollectionUtils.isEmpty(groupMenuCompetences)) {
				continue;
			}
			String type = menuCompetencesGroupItems.getKey();
			CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this.getCompetenceRegister(type);
			// A register may return its own VOs for the codes; each must match a code from this
			// input. When it returns none, each entity of the group gets a new instance of the
			// register's competence class made through its no-arg constructor.
			Set<? extends CompetenceVo> practicalCompetenceVos = matchedCompetenceRegister.onRequestCompetenceVos(groupMenuCompetences.stream().map(CompetenceEntity::getCode).collect(Collectors.toList()));
			if (CollectionUtils.isEmpty(practicalCompetenceVos)) {
				for (CompetenceEntity competenceBaseEntity : groupMenuCompetences) {
					CompetenceVo competenceVo = null;
					try {
						competenceVo = (CompetenceVo)matchedCompetenceRegister.getCompetenceClass().newInstance();
						perfectInformation(competenceVo, competenceBaseEntity);
						menuCompetences.add(competenceVo);
					} catch (InstantiationException | IllegalAccessException e) {
						LOGGER.error(e.getMessage(), e);
						throw new IllegalArgumentException("在具体的competenceRegister中，没有返回正确的的CompetenceVo具体实现信息时，试图直接初始化具体的CompetenceVo失败，请检查!!");
					}
				}
			} else {
				for (CompetenceVo competenceVo : practicalCompetenceVos) {
					CompetenceEntity competenceBaseEntity = competenceEntitesMappingForCode.get(competenceVo.getCode());
					Validate.notNull(competenceBaseEntity, "在具体的competenceRegister中，返回了错误的CompetenceVo具体实现信息[%s]，请检查!!", competenceVo.getCode());
					perfectInformation(competenceVo, competenceBaseEntity);
					menuCompetences.add(competenceVo);
				}
			}
		}

		// Results are put back in input order; an entity without a converted VO is logged and left
		// out, so the list can be shorter than the input.
		Map<String, CompetenceVo> competenceVosMappingForCode =
				menuCompetences.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.toMap(CompetenceVo::getCode, item -> item));

		List<CompetenceVo> sortedMenuCompetences = Lists.newArrayList();
		for (CompetenceEntity currentCompetence : currentMenuCompetences) {
			CompetenceVo currentCompetenceVo = competenceVosMappingForCode.get(currentCompetence.getCode());
			if (currentCompetenceVo != null) {
				sortedMenuCompetences.add(currentCompetenceVo);
			} else {
				LOGGER.error("id为{}，type为{}的功能，未进行正确转换,请检查数据信息!!", currentCompetence.getId(), currentCompetence.getType());
			}
		}
		return sortedMenuCompetences;
	}

	/**
	 * 补全数据源信息
	 *
	 * @param competenceVo
	 * @param competenceBaseEntity
	 */
	private void perfectInformation(CompetenceVo competenceVo, CompetenceEntity competenceBaseEntity) {
		// Overwrites the VO's base fields with the stored values, so a register's VO always ends
		// with the stored id, code, type and status.
		competenceVo.setId(competenceBaseEntity.getId());
		competenceVo.setType(competenceBaseEntity.getType());
		competenceVo.setCode(competenceBaseEntity.getCode());
		competenceVo.setComment(competenceBaseEntity.getComment());
		competenceVo.setViewItem(competenceBaseEntity.getViewItem());
		competenceVo.setTstatus(competenceBaseEntity.getTstatus());
		competenceVo.setSortIndex(competenceBaseEntity.getSortIndex());
		competenceVo.setIcon(competenceBaseEntity.getIcon());
		// 补全功能与角色的关系
		Set<CompetenceRoleMappingEntity> roleMappings = competenceBaseEntity.getRoleMappings();
		// roleCodes is set only when mappings exist; otherwise the VO keeps whatever value it
		// already had.
		if (!CollectionUtils.isEmpty(roleMappings)) {
			Set<String> roleCodes = roleMappings.stream().map(CompetenceRoleMappingEntity::getRoleCode).distinct().collect(Collectors.toSet());
			competenceVo.setRoleCodes(roleCodes);
		}
		// A RuntimeException while reading the parent is logged as a warning and leaves parentCode
		// unset.
		try {
			if (competenceBaseEntity.getParent() != null) {
				competenceVo.setParentCode(competenceBaseEntity.getParent().getCode());
			}
		} catch (RuntimeException e) {
			LOGGER.warn(e.getMessage());
		}
	}
}
