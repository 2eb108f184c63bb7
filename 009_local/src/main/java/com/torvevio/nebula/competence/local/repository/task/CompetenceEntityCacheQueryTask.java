/*
 * Builds, for one tenant, a map from code to competence value objects out of a list of competence
 * entities, run as a Callable so it can be submitted to an executor. call() first handles menu
 * entries (viewItem 1), converting them through the CompetenceRegister matching each entry's type
 * and recursively attaching buttons, tenant role codes and child menus. It then handles function
 * entries (viewItem 0), which get only buttons and role codes. convertPracticalCompetenceVos is
 * shared by both passes and by the recursion, and the tenant set in call() stays in
 * TenantContextHolder while the repositories and the button cache are queried.
 */
package com.torvevio.nebula.competence.local.repository.task;

import com.torvevio.nebula.common.entity.UuidEntity;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceRoleMappingEntity;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.local.repository.CompetenceRoleMappingRepository;
import com.torvevio.nebula.competence.local.service.ButtonCacheService;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class CompetenceEntityCacheQueryTask implements Callable<Map<String, CompetenceVo>> {
	/**
	 * 租户编号
	 */
	private String tenantCode;

	/**
	 * 需要处理的CompetenceEntity实体关系
	 */
	private List<CompetenceEntity> sourceCompetences;

	@Autowired
	private ButtonCacheService buttonCacheService;

	@Autowired
	private CompetenceRepository competenceRepository;

	@Autowired
	private CompetenceRoleMappingRepository competenceRoleMappingRepository;

	/**
	 * All registered converters; getCompetenceRegister scans them linearly by getType().
	 */
	@Autowired
	private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;

	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceEntityCacheQueryTask.class);

	/**
	 * 构建指定租户 指定应用下的 菜单资源树形结构
	 *
	 * @param sourceCompetences List<CompetenceEntity>
	 *            需要处理的CompetenceEntity实体关系
	 * @param tenantCode
	 *            租户编号
	 * @param appCode
	 *            应用编号
	 */
	public CompetenceEntityCacheQueryTask(List<CompetenceEntity> sourceCompetences, String tenantCode,
			String appCode) {
		this.sourceCompetences = sourceCompetences;
		this.tenantCode = tenantCode;
	}

	@Override
	public Map<String, CompetenceVo> call() throws Exception {
		// Guava returns a ConcurrentHashMap here; every put uses a code that was checked non-blank
		// or copied from such an entity.
		Map<String, CompetenceVo> competenceResultMapping = Maps.newConcurrentMap();
		SimpleTenantInfo simpleTenantInfo = new SimpleTenantInfo(tenantCode);
		// The tenant is bound to the current thread for the whole task and always cleared in the
		// finally block, so a pooled thread does not carry it into its next task.
		TenantContextHolder.setTenantInfo(simpleTenantInfo);
		try {
			// 处理菜单资源
			List<CompetenceEntity> currentMenuEntitesCompetences = sourceCompetences.stream()
					.filter(e -> e.getViewItem().intValue() == 1).collect(Collectors.toList());
			if (CollectionUtils.isEmpty(currentMenuEntitesCompetences)) {
				currentMenuEntitesCompetences = Lists.newArrayList();
			} else {
				// Any menu entry with a blank code fails the whole task with
				// IllegalArgumentException before conversion starts.
				Validate.isTrue(
						currentMenuEntitesCompetences.stream()
								.noneMatch(item -> org.apache.commons.lang3.StringUtils.isBlank(item.getCode())),
						"发现错误的顶层菜单信息(没有唯一业务编号)，请联系管理员!!");
			}

			List<CompetenceVo> currentMenuCompetences = convertPracticalCompetenceVos(currentMenuEntitesCompetences);
			// 构建代码到菜单的映射
			Map<String, CompetenceVo> competenceVosMappingForCode = currentMenuCompetences.stream()
					.filter(item -> StringUtils.isNotBlank(item.getType()))
					.collect(Collectors.toMap(CompetenceVo::getCode, item -> item, (n, o2) -> n));
			// perfectInformation does not copy parentCode, so it is copied here from the entity
			// for top-level menus.
			for (CompetenceEntity currentCompetenceEntity : currentMenuEntitesCompetences) {
				if (StringUtils.isNotBlank(currentCompetenceEntity.getParentCode())) {
					CompetenceVo currentCompetenceVo = competenceVosMappingForCode
							.get(currentCompetenceEntity.getCode());
					if (currentCompetenceVo != null) {
						currentCompetenceVo.setParentCode(currentCompetenceEntity.getParentCode());
					}
				}
			}
			// 循环构建递归结构，完成父子关联
			for (CompetenceVo menuCompetence : currentMenuCompetences) {
				// The stack holds the codes of the current ancestor chain; recursion refuses to
				// descend into a code already on it, which stops cycles.
				LinkedList<String> stackCodes = Lists.newLinkedList();
				stackCodes.push(menuCompetence.getCode());
				// 递归加载
				recursiveLoadCompetence(competenceResultMapping, menuCompetence, tenantCode, 1, stackCodes);
				stackCodes.pop();

				// Stored only after its subtree is loaded, so the value in the map already carries
				// children, buttons and role codes.
				competenceResultMapping.put(menuCompetence.getCode(), menuCompetence);
			}

			//先取出所有功能项目，并对递归结构进行处理
			List<CompetenceEntity> currentCompetenceEntitys = sourceCompetences.stream()
					.filter(e -> e.getViewItem().intValue() == 0).collect(Collectors.toList());
			// Function entries are processed after menus, so a function sharing a code with a menu
			// replaces that menu in the result map.
			List<CompetenceVo> menuCompetences = Lists.newArrayList();
			if (!CollectionUtils.isEmpty(currentCompetenceEntitys)) {
				menuCompetences = convertPracticalCompetenceVos(currentCompetenceEntitys);
				for (CompetenceVo currentCompetence : menuCompetences) {
					if (currentCompetence == null) {
						String[] ids = currentCompetenceEntitys.stream().map(UuidEntity::getId).toArray(String[]::new);
						LOGGER.warn(
								"在一组功能id集合中'{}'，发现一个未正确转换VO的功能信息，很可能是具体的功能/按钮实现类中，功能/按钮VO转换出现了问题，请检查数据",
								StringUtils.join(ids, ","));
						continue;
					}
					if (org.apache.commons.lang3.StringUtils.isBlank(currentCompetence.getCode())) {
						LOGGER.warn(
								"功能基本信息id为‘{}\u2019的功能，没有发现业务编号，很可能是具体的功能/按钮实现类中，功能/按钮VO转换出现了问题",
								currentCompetence.getId());
						continue;
					}
					LinkedList<String> stackCodes = Lists.newLinkedList();
					stackCodes.push(currentCompetence.getCode());
					// 递归加载
					recursiveLoadCompetence(competenceResultMapping, currentCompetence, tenantCode, 0, stackCodes);
					stackCodes.pop();
					competenceResultMapping.put(currentCompetence.getCode(), currentCompetence);
				}
			}
		} finally {
			TenantContextHolder.clean();
		}
		return competenceResultMapping;
	}

	private List<CompetenceVo> convertPracticalCompetenceVos(List<CompetenceEntity> currentMenuCompetences) {
		// Groups entries by type so each register is called once per type; entries with a blank
		// type are skipped and never appear in the output.
		Map<String, List<CompetenceEntity>> competencesGroupForType = currentMenuCompetences.stream()
				.filter(item -> StringUtils.isNotBlank(item.getType()))
				.collect(Collectors.groupingBy(CompetenceEntity::getType));
		Map<String, CompetenceEntity> competenceEntitesMappingForCode = currentMenuCompetences.stream()
				.filter(item -> StringUtils.isNotBlank(item.getType()))
				.collect(Collectors.toMap(CompetenceEntity::getCode, item -> item, (n, o1) -> n));
		List<CompetenceVo> menuCompetences = Lists.newArrayList();
		for (Map.Entry<String, List<CompetenceEntity>> menuCompetencesGroupItems : competencesGroupForType.entrySet()) {
			List<CompetenceEntity> groupMenuCompetences = menuCompetencesGroupItems.getValue();
			if (CollectionUtils.isEmpty(groupMenuCompetences)) {
				continue;
			}
			String type = menuCompetencesGroupItems.getKey();
			CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = getCompetenceRegister(
					type);

			// The register receives the codes of its group and may return fully built VOs of its
			// own class.
			Set<? extends CompetenceVo> practicalCompetenceVos = matchedCompetenceRegister
					.onRequestCompetenceVos(groupMenuCompetences.stream().map(CompetenceEntity::getCode)
							.collect(Collectors.toList()));
			// When the register returns nothing, a bare instance of its VO class is created for
			// each entity and filled from the entity alone.
			if (CollectionUtils.isEmpty(practicalCompetenceVos)) {
				// 无法获取具体的集合信息，但至少我们可以获取一个专有类型的实现
				for (CompetenceEntity competenceBaseEntity : groupMenuCompetences) {
					CompetenceVo competenceVo = null;
					try {
						// Class.newInstance needs an accessible no-argument constructor; failures
						// of that kind become IllegalArgumentException, while exceptions thrown by
						// the constructor itself propagate unchanged.
						competenceVo = matchedCompetenceRegister.getCompetenceClass().newInstance();
						perfectInformation(competenceVo, competenceBaseEntity);
						menuCompetences.add(competenceVo);
					} catch (InstantiationException | IllegalAccessException e) {
						LOGGER.error(e.getMessage(), e);
						throw new IllegalArgumentException(
								"在具体的competenceRegister中，没有返回正确的的CompetenceVo具体实现信息时，试图直接初始化具体的CompetenceVo失败，请检查!!");
					}
				}
			} else {
				for (CompetenceVo competenceVo : practicalCompetenceVos) {
					CompetenceEntity competenceBaseEntity = competenceEntitesMappingForCode
							.get(competenceVo.getCode());
					// Every VO a register returns must match an input code; otherwise
					// Validate.notNull throws NullPointerException naming that code.
					Validate.notNull(competenceBaseEntity,
							"在具体的competenceRegister中，返回了错误的CompetenceVo具体实现信息[%s]，请检查!!", competenceVo.getCode());
					perfectInformation(competenceVo, competenceBaseEntity);
					menuCompetences.add(competenceVo);
				}
			}
		}

		// 构建代码到菜单的映射
		Map<String, CompetenceVo> competenceVosMappingForCode = menuCompetences.stream()
				.filter(item -> org.apache.commons.lang3.StringUtils.isNotBlank(item.getType()))
				.collect(Collectors.toMap(CompetenceVo::getCode, item -> item, (n, o1) -> n));
		List<CompetenceVo> sortedMenuCompetences = Lists.newArrayList();
		// An entity whose code appears twice in the input adds the same VO twice to the returned
		// list.
		for (CompetenceEntity currentCompetence : currentMenuCompetences) {
			CompetenceVo currentCompetenceVo = competenceVosMappingForCode.get(currentCompetence.getCode());
			if (currentCompetenceVo != null) {
				sortedMenuCompetences.add(currentCompetenceVo);
			}
		}
		return sortedMenuCompetences;
	}

	/**
	 * Copies the eight base fields from the entity, overwriting whatever the register set for
	 * them; parentCode, buttons, role codes and children are filled elsewhere.
	 */
	private void perfectInformation(CompetenceVo competenceVo, CompetenceEntity competenceBaseEntity) {
		competenceVo.setId(competenceBaseEntity.getId());
		competenceVo.setType(competenceBaseEntity.getType());
		competenceVo.setCode(competenceBaseEntity.getCode());
		competenceVo.setComment(competenceBaseEntity.getComment());
		competenceVo.setViewItem(competenceBaseEntity.getViewItem());
		competenceVo.setTstatus(competenceBaseEntity.getTstatus());
		competenceVo.setSortIndex(competenceBaseEntity.getSortIndex());
		competenceVo.setIcon(competenceBaseEntity.getIcon());
	}

	/**
	 * 递归加载子资源
	 *
	 * @param competenceResultMapping
	 *            已加载资源的结果映射
	 * @param competence
	 *            上级菜单资源
	 * @param tenantCode
	 *            租户编号
	 * @param viewItem
	 *            为0时只加载按钮和角色信息，不加载子资源
	 * @param stackCodes
	 *            递归栈信息
	 */
	private void recursiveLoadCompetence(Map<String, CompetenceVo> competenceResultMapping, CompetenceVo competence,
			String tenantCode, Integer viewItem, LinkedList<String> stackCodes) {
		String competenceCode = competence.getCode();
		String competenceId = competence.getId();

		// Buttons and role codes are set only when found, so an empty lookup leaves any value the
		// register already put on the VO.
		List<ButtonVo> buttonVos = this.buttonCacheService.findByCompetenceCode(competenceCode);
		if (!CollectionUtils.isEmpty(buttonVos)) {
			competence.setButtons(buttonVos);
		}

		Set<CompetenceRoleMappingEntity> roleMappings = this.competenceRoleMappingRepository
				.findByCompetenceIdAndTenantCode(competenceId, tenantCode);
		if (!CollectionUtils.isEmpty(roleMappings)) {
			// Each role code is prefixed with its tenant, e.g. tenant "t1" and role "admin" give
			// "t1|admin".
			Set<String> roleCodes = roleMappings.stream()
					.map(item -> StringUtils.join(item.getTenantCode(), "|", item.getRoleCode())).distinct()
					.collect(Collectors.toSet());
			competence.setRoleCodes(roleCodes);
		}

		if (viewItem == 0) {
			return;
		}

		// Children are looked up by the parent's id, not its code, and are converted through the
		// same per-type registers.
		List<CompetenceEntity> children = competenceRepository.findByParentId(competenceId);
		if (CollectionUtils.isEmpty(children)) {
			return;
		}

		List<CompetenceVo> practicalChildren = convertPracticalCompetenceVos(children);
		for (CompetenceVo childCompetence : practicalChildren) {
			// Only menu children not already among the ancestors are descended into. Example: for
			// a chain A to B whose child is A again, the stack while loading B is [B, A], so A is
			// skipped there. Function children stay in the children list but are not loaded
			// further or added to the result map.
			if (childCompetence.getViewItem().intValue() == 1
					&& !stackCodes.contains(childCompetence.getCode())) {
				stackCodes.push(childCompetence.getCode());
				recursiveLoadCompetence(competenceResultMapping, childCompetence, tenantCode, viewItem, stackCodes);
				stackCodes.pop();
				competenceResultMapping.put(childCompetence.getCode(), childCompetence);
				// The parent code is set from the parent VO because the converted child does not
				// carry it.
				childCompetence.setParentCode(competence.getCode());
			}
		}
		// All converted children are attached, including the ones skipped above for being on the
		// stack.
		competence.setChildren(practicalChildren);
	}

	/**
	 * 根据给定的类型，获取遵循其接口的具体实现，若未找到则抛出异常
	 *
	 * @param type String 类型，为空时使用default
	 * @return 匹配的CompetenceRegister
	 */
	private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
		// A blank type falls back to the register whose type is "default"; callers in this class
		// always pass a non-blank type, since blank types are filtered first.
		if (StringUtils.isBlank(type)) {
			type = "default";
		}
		// An empty or null register set fails with IllegalArgumentException before any matching.
		Validate.isTrue(!CollectionUtils.isEmpty(competenceRegisters), "错误的CompetenceRegister信息，请检查!!");

		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
		// The first register in the set's iteration order whose type equals the requested one
		// wins; no match ends in a NullPointerException from Validate.notNull.
		for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : competenceRegisters) {
			if (StringUtils.equals(type, competenceRegister.getType())) {
				matchedCompetenceRegister = competenceRegister;
				break;
			}
		}
		Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");
		return matchedCompetenceRegister;
	}
}
