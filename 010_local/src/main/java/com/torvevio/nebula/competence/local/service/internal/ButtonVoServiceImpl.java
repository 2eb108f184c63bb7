/*
 * Creates, updates, deletes and looks up buttons, storing each as a ButtonEntity and returning it
 * as the ButtonVo subclass that belongs to its type. For JSON input, the CompetenceRegister whose
 * getType equals the json "type" supplies the concrete class to parse into. On reads, stored
 * entities are grouped by type and each group's register builds view objects, which are then
 * filled from the stored rows. Create and update stamp audit fields from the Spring Security
 * context, check code uniqueness, save and flush, then sync role bindings through
 * ButtonRoleMappingService and notify any ButtonEventListener beans.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.ButtonRoleMappingEntity;
import com.torvevio.nebula.competence.local.repository.ButtonRepository;
import com.torvevio.nebula.competence.sdk.config.CompetenceCustomProperties;
import com.torvevio.nebula.competence.sdk.event.ButtonEventListener;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.ButtonVoService;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ButtonVoServiceImpl implements ButtonVoService {

	@Autowired
	private ButtonRepository buttonRepository;
	@Autowired
	private ButtonRoleMappingService buttonRoleMappingService;
	@Autowired
	private CompetenceCustomProperties competenceCustomProperties;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	@Autowired
	private RbacCustomProperties rbacCustomProperties;

	/**
	 * Optional; every notification loop checks it for emptiness before iterating, so running
	 * without listeners is fine.
	 */
	@Autowired(required = false)
	@Lazy
	private List<ButtonEventListener> buttonEventListeners;

	/**
	 * Searched in the set's iteration order and the first register with an equal type wins, so two
	 * registers sharing a type leave the choice to that order.
	 */
	@Autowired
	@Lazy
	private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;

	private static final Logger LOGGER = LoggerFactory.getLogger(ButtonVoServiceImpl.class);

	@Override
	@Transactional
	public ButtonVo create(JSONObject buttonJson) {
		// The JSON is first turned into the register's concrete class, then goes through the same
		// path as a ButtonVo argument.
		ButtonVo buttonVo = this.convertButtonVo(buttonJson, "创建时");
		return this.createHandle(buttonVo);
	}

	@Transactional
	public ButtonVo create(ButtonVo buttonVo) {
		return this.createHandle(buttonVo);
	}

	@Override
	@Transactional
	public List<ButtonVo> create(JSONArray buttons) {
		// A null or empty array is rejected outright; otherwise elements are converted and created
		// in order, and a failing element throws out of the transactional method.
		Validate.isTrue(!CollectionUtils.isEmpty(buttons), "添加时，发现错误的多条按钮信息，请检查!!");
		List<ButtonVo> buttonVos = Lists.newArrayList();

		for (int index = 0; index < buttons.size(); index++) {
			JSONObject buttonJson = buttons.getJSONObject(index);
			ButtonVo buttonVo = this.convertButtonVo(buttonJson, "创建时");
			buttonVos.add(this.createHandle(buttonVo));
		}

		return buttonVos;
	}

	@Transactional
	public List<ButtonVo> create(List<ButtonVo> buttons) {
		Validate.isTrue(!CollectionUtils.isEmpty(buttons), "添加时，发现错误的多按钮能信息，请检查!!");
		for (ButtonVo button : buttons) {
			this.createHandle(button);
		}
		return buttons;
	}

	private ButtonVo createHandle(ButtonVo buttonVo) {
		Class<?> buttonVoClass = buttonVo.getClass();
		boolean isAbs = Modifier.isAbstract(buttonVoClass.getModifiers());
		Validate.isTrue(!isAbs, "添加功能时，指定的按钮信息不能是抽象的，必须有某一个具体的按钮实现模块所支持!!");

		// One timestamp serves as both create and modify time, so the two are equal on a new row.
		Date nowDate = new Date();
		buttonVo.setCreateTime(nowDate);
		buttonVo.setCreateAccount(this.findCurrentAccount());
		buttonVo.setModifyTime(nowDate);
		buttonVo.setModifyAccount(this.findCurrentAccount());
		buttonVo.setEffective(true);
		// Clearing the id means createValidation's no-ID check passes, and the duplicate count
		// receives a null id, so it counts every row with this code.
		buttonVo.setId(null);

		this.createValidation(buttonVo);

		// Role codes are not stored here; they are bound through the mapping service once the
		// button row exists.
		ButtonEntity buttonEntity = nebulaToolkitService.copyObjectByWhiteList(buttonVo, ButtonEntity.class,
				LinkedHashSet.class, ArrayList.class, new String[] { "roleCodes" });
		this.buttonRepository.save(buttonEntity);
		// The flush makes the generated id available, and it surfaces insert errors before roles
		// are bound to the button.
		this.buttonRepository.flush();
		buttonVo.setId(buttonEntity.getId());

		// Each role is bound under the current tenant, one bindRole call per role with this
		// button's code as the only entry.
		String tenantCode = TenantUtils.getTenantCode();
		Set<String> roleCodes = buttonVo.getRoleCodes();
		if (!CollectionUtils.isEmpty(roleCodes)) {
			for (String roleCode : roleCodes) {
				buttonRoleMappingService.bindRole(roleCode, tenantCode, new String[] { buttonEntity.getCode() });
			}
		}
		// Listeners run after roles are bound and receive the view object carrying the generated
		// id.
		if (!CollectionUtils.isEmpty(buttonEventListeners)) {
			for (ButtonEventListener buttonEventListener : buttonEventListeners) {
				buttonEventListener.onCreated(buttonVo);
			}
		}

		return buttonVo;
	}

	private ButtonVo convertButtonVo(JSONObject json, String onTime) {
		// Example: {"type":"default","code":"b1","name":"Save"} finds the register whose type is
		// "default" and parses the whole JSON into that register's button class; a missing or
		// blank type throws before any lookup.
		Validate.notNull(json, onTime + "，错误的json格式信息");
		String type = json.getString("type");
		Validate.notBlank(type, onTime + "，错误的按钮/功能类型信息，请检查!!");
		CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this
				.getCompetenceRegister(type);

		Class<? extends ButtonVo> currentButtonClass = matchedCompetenceRegister.getButtonClass();
		ButtonVo currentButtonVo = JSON.parseObject(json.toJSONString(), currentButtonClass);
		return currentButtonVo;
	}

	private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
		// A blank type falls back to the register whose type is "default".
		if (StringUtils.isBlank(type)) {
			type = "default";
		}
		// Throws when no registers are available, and again below when none matches the type.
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

	private void createValidation(ButtonVo button) {
		Validate.notNull(button, "保存的按钮对象不能为空!");
		Validate.notBlank(button.getCode(), "按钮编码不能为空，请检查!");
		Validate.notBlank(button.getName(), "按钮名称不能为空，请检查!");

		// Missing optional values are filled before saving: system defaults to false and a blank
		// description becomes an empty string.
		if (button.getSystem() == null) {
			button.setSystem(false);
		}
		if (StringUtils.isBlank(button.getButtonDesc())) {
			button.setButtonDesc("");
		}

		Validate.isTrue(button.getId() == null, "创建数据不能有ID");

		long countByCode = this.buttonRepository.countByCodeWithoutId(button.getCode(), button.getId());
		Validate.isTrue(countByCode == 0L, "按钮的编码重复，请检查!");
	}

	@Override
	@Transactional
	public ButtonVo update(JSONObject buttonJson) {
		ButtonVo buttonVo = this.convertButtonVo(buttonJson, "修改时");
		return this.updateHandle(buttonVo);
	}

	@Transactional
	public ButtonVo update(ButtonVo buttonVo) {
		return this.updateHandle(buttonVo);
	}

	/**
	 * Loads the stored row and copies onto it only name, description, icon, code, modify fields
	 * and method; type, system, effective, the create fields and the extend fields keep their
	 * stored values.
	 */
	private ButtonVo updateHandle(ButtonVo buttonVo) {
		Validate.notNull(buttonVo, "修改时，将要修改的按钮信息必须传入!!");
		Date nowDate = new Date();
		buttonVo.setModifyTime(nowDate);
		buttonVo.setModifyAccount(this.findCurrentAccount());
		ButtonEntity updateButton = this.buttonRepository.findById(buttonVo.getId()).orElse(null);
		Validate.notNull(updateButton, "未在数据层找到对应的按钮信息!!");
		// Validation runs after the lookup, so an unknown id fails with the not-found message
		// before code checks.
		this.updateValidation(buttonVo);

		updateButton.setName(buttonVo.getName());
		updateButton.setButtonDesc(buttonVo.getButtonDesc());
		updateButton.setIcon(buttonVo.getIcon());
		updateButton.setCode(buttonVo.getCode());
		updateButton.setModifyTime(buttonVo.getModifyTime());
		updateButton.setModifyAccount(buttonVo.getModifyAccount());
		updateButton.setButtonMethod(buttonVo.getButtonMethod());

		this.buttonRepository.save(updateButton);
		this.buttonRepository.flush();

		// Unlike create, listeners are told of the change before role bindings are touched.
		if (!CollectionUtils.isEmpty(buttonEventListeners)) {
			for (ButtonEventListener buttonEventListener : buttonEventListeners) {
				buttonEventListener.onUpdate(buttonVo);
			}
		}
		String tenantCode = TenantUtils.getTenantCode();
		Set<String> roleCodes = buttonVo.getRoleCodes();
		// Example: with roleCodes null and reBindOnRoleUpdate false, bindings are left as they
		// are; with the flag true, rebindRole gets an empty array for this code; with {"r1"}, it
		// is called with ["r1"] whatever the flag.
		if (CollectionUtils.isEmpty(roleCodes)) {
			roleCodes = Sets.newLinkedHashSet();
		}
		if (CollectionUtils.isEmpty(roleCodes) && !competenceCustomProperties.getReBindOnRoleUpdate()) {
			return buttonVo;
		}

		// The entity already holds the new code at this point, so bindings follow a renamed
		// button.
		this.buttonRoleMappingService.rebindRole(roleCodes.toArray(new String[] {}), tenantCode, updateButton.getCode());
		return buttonVo;
	}

	private void updateValidation(ButtonVo button) {
		Validate.notBlank(button.getCode(), "按钮编码不能为空，请检查!");
		Validate.notBlank(button.getName(), "按钮名称不能为空，请检查!");
		Validate.notBlank(button.getId(), "修改数据必须要有ID");

		// The current id is passed so that keeping the button's own code is not counted as a
		// duplicate.
		long countByCode = this.buttonRepository.countByCodeWithoutId(button.getCode(), button.getId());
		Validate.isTrue(countByCode == 0L, "按钮的编码重复，请检查!");
	}

	@Transactional
	public void deleteById(String id) {
		Validate.notNull(id, "删除必须要给定主键信息!");
		ButtonEntity button = this.buttonRepository.findById(id).orElse(null);
		Validate.notNull(button, "删除时，未找到指定的按钮信息，请检查!!");
		Validate.isTrue(button.getSystem() == false, "系统按钮不能删除");

		long count = this.buttonRoleMappingService.countByButtonCode(button.getCode());
		Validate.isTrue(count == 0L, "删除按钮时，发现该按钮至少和一个角色已经绑定，请检查!!");

		// Captured before removal because findByCode would return null once the row is gone.
		ButtonVo currentButtonVo = this.findByCode(button.getCode());

		this.buttonRepository.unbindAllByButtonId(id);
		this.buttonRepository.flush();
		this.buttonRepository.delete(button);
		// Listeners are skipped when no view object could be built for the button.
		if (currentButtonVo != null && !CollectionUtils.isEmpty(buttonEventListeners)) {
			for (ButtonEventListener buttonEventListener : buttonEventListeners) {
				buttonEventListener.onDeleted(currentButtonVo);
			}
		}
	}

	@Override
	@Transactional
	public void deleteByCode(String code) {
		Validate.notNull(code, "删除必须要给定按钮编码信息!");
		ButtonEntity button = this.buttonRepository.findByCode(code);
		Validate.notNull(button, "删除时，未找到指定的按钮信息，请检查!!");
		Validate.isTrue(button.getSystem() == false, "系统按钮不能删除");

		this.deleteById(button.getId());
	}

	@Transactional
	public void batchDelete(String[] ids) {
		Validate.isTrue(ids != null && ids.length > 0, "进行按钮删除时，必须传入要删除的按钮技术编号!!");
		for (String id : ids) {
			this.deleteById(id);
		}
	}

	private String findCurrentAccount() {
		// With no authentication in the security context, the account is recorded as "admin".
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		String account = "admin";
		if (authentication != null) {
			account = authentication.getName();
		}
		return account;
	}

	@Override
	public ButtonVo findByCode(String code) {
		// Returns null for a blank code, an unknown code, or when no view object could be built.
		if (StringUtils.isBlank(code)) {
			return null;
		}
		ButtonEntity buttonEntity = this.buttonRepository.findByCode(code);
		if (buttonEntity == null) {
			return null;
		}

		List<ButtonVo> buttonVos = this.convertPracticalButtonVos(Lists.newArrayList(buttonEntity));
		if (CollectionUtils.isEmpty(buttonVos)) {
			return null;
		}
		return buttonVos.get(0);
	}

	/**
	 * Converts entities into typed view objects while keeping input order. Entities with a blank
	 * type are left out of both maps, and codes must be unique among the rest or toMap throws
	 * IllegalStateException. Example: A(type x), B(type y), C(type x) give groups x:[A,C] and
	 * y:[B]; their views are collected group by group and then reassembled by code as [A,B,C]. An
	 * input entity with no matching view yields a null element, so the result always has the
	 * input's size.
	 */
	private List<ButtonVo> convertPracticalButtonVos(List<ButtonEntity> currentButtons) {
		Map<String, List<ButtonEntity>> buttonsGroupForType = currentButtons.stream()
				.filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.groupingBy(e -> {
					return e.getType();
				}));
		Map<String, ButtonEntity> buttonEntitesMappingForCode = currentButtons.stream()
				.filter(item -> StringUtils.isNotBlank(item.getType()))
				.collect(Collectors.toMap(e -> e.getCode(), e -> e));

		List<ButtonVo> buttonVos = Lists.newArrayList();
		for (Map.Entry<String, List<ButtonEntity>> buttonsGroupItems : buttonsGroupForType.entrySet()) {
			List<ButtonEntity> groupButtons = buttonsGroupItems.getValue();
			if (CollectionUtils.isEmpty(groupButtons)) {
				continue;
			}
			String type = buttonsGroupItems.getKey();
			CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this
					.getCompetenceRegister(type);
			// Each returned view must carry a code from this group's entities, otherwise the call
			// throws. When the register returns nothing, a fresh instance of its button class is
			// created through the no-arg constructor and filled from each entity instead.
			Set<? extends ButtonVo> practicalButtonVos = matchedCompetenceRegister.onRequestButtonVos(
					groupButtons.stream().map(ButtonEntity::getCode).collect(Collectors.toList()));
			if (!CollectionUtils.isEmpty(practicalButtonVos)) {
				for (ButtonVo buttonVo : practicalButtonVos) {
					ButtonEntity buttonBaseEntity = buttonEntitesMappingForCode.get(buttonVo.getCode());
					Validate.notNull(buttonBaseEntity,
							"在具体的competenceRegister中，返回了错误的ButtonVo具体实现信息[%s]，请检查!!", buttonVo.getCode());
					this.perfectInformation(buttonVo, buttonBaseEntity);
					buttonVos.add(buttonVo);
				}
			} else {
				for (ButtonEntity buttonBaseEntity : groupButtons) {
					ButtonVo buttonVo = null;
					try {
						buttonVo = matchedCompetenceRegister.getButtonClass().newInstance();
						this.perfectInformation(buttonVo, buttonBaseEntity);
						buttonVos.add(buttonVo);
					} catch (InstantiationException | IllegalAccessException e) {
						LOGGER.error(e.getMessage(), e);
						throw new IllegalArgumentException(
								"在具体的competenceRegister中，没有返回正确的的ButtonVo具体实现信息时，试图直接初始化具体的ButtonVo失败，请检查!!");
					}
				}
			}
		}

		// When a code occurs twice the first view is kept; views with a blank type are skipped.
		Map<String, ButtonVo> buttonVosMappingForCode = buttonVos.stream()
				.filter(item -> StringUtils.isNotBlank(item.getType()))
				.collect(Collectors.toMap(e -> e.getCode(), e -> e, (k1, k2) -> k1));

		List<ButtonVo> sortedButtons = Lists.newArrayList();
		for (ButtonEntity currentButton : currentButtons) {
			sortedButtons.add(buttonVosMappingForCode.get(currentButton.getCode()));
		}

		return sortedButtons;
	}

	/**
	 * Overwrites the view's shared fields with the stored values, so the register contributes only
	 * its type-specific data.
	 */
	private void perfectInformation(ButtonVo buttonVo, ButtonEntity buttonBaseEntity) {
		buttonVo.setButtonDesc(buttonBaseEntity.getButtonDesc());
		buttonVo.setCreateTime(buttonBaseEntity.getCreateTime());
		buttonVo.setCreateAccount(buttonBaseEntity.getCreateAccount());
		buttonVo.setEffective(buttonBaseEntity.getEffective());
		buttonVo.setIcon(buttonBaseEntity.getIcon());
		buttonVo.setId(buttonBaseEntity.getId());
		buttonVo.setModifyAccount(buttonBaseEntity.getModifyAccount());
		buttonVo.setModifyTime(buttonBaseEntity.getModifyTime());
		buttonVo.setName(buttonBaseEntity.getName());
		buttonVo.setSystem(buttonBaseEntity.getSystem());
		buttonVo.setType(buttonBaseEntity.getType());
		buttonVo.setExtend1(buttonBaseEntity.getExtend1());
		buttonVo.setExtend2(buttonBaseEntity.getExtend2());
		buttonVo.setExtend3(buttonBaseEntity.getExtend3());
		buttonVo.setExtend4(buttonBaseEntity.getExtend4());
		buttonVo.setExtend5(buttonBaseEntity.getExtend5());
		buttonVo.setExtend6(buttonBaseEntity.getExtend6());
		buttonVo.setExtend7(buttonBaseEntity.getExtend7());
		buttonVo.setExtend8(buttonBaseEntity.getExtend8());
		buttonVo.setExtend9(buttonBaseEntity.getExtend9());
		buttonVo.setExtend10(buttonBaseEntity.getExtend10());
		buttonVo.setExtend11(buttonBaseEntity.getExtend11());
		buttonVo.setButtonMethod(buttonBaseEntity.getButtonMethod());
	}

	@Override
	public List<ButtonVo> findByCompetenceCode(String competenceCode) {
		// Returns null, not an empty list, for a blank code or when the competence has no buttons.
		if (StringUtils.isBlank(competenceCode)) {
			return null;
		}
		List<ButtonEntity> buttonEntities = this.buttonRepository.findByCompetenceCode(competenceCode);
		if (CollectionUtils.isEmpty(buttonEntities)) {
			return null;
		}
		return this.convertPracticalButtonVos(buttonEntities);
	}

	@Override
	public List<ButtonVo> findByRoleCodesAndCompetenceCodes(String[] roleCodes, String[] competenceCodes) {
		// Returns null, not an empty list, when either array is missing or empty, or when no
		// button passes the role filter.
		if (roleCodes == null || roleCodes.length == 0 || competenceCodes == null || competenceCodes.length == 0) {
			return null;
		}

		Set<String> roleCodsSets = Sets.newHashSet(roleCodes);
		// A caller holding any role configured in ignoreMethodCheckRoles sees every button of the
		// given competences without role filtering.
		boolean isAdmin = this.comfirmAdmin(roleCodes);

		List<ButtonEntity> allButtonEntities = this.buttonRepository
				.findByCompetenceCodes(Sets.newHashSet(competenceCodes));
		List<ButtonEntity> resultsButtonEntities = null;
		if (isAdmin) {//如果是系统管理员，则直接添加
			resultsButtonEntities = allButtonEntities;
		} else {
			resultsButtonEntities = Lists.newArrayList();
			// Other callers keep a button only when at least one of its mapped roles is among
			// theirs; roles {r1,r2} against mappings {r2,r3} keep it, and buttons with no mappings
			// are never returned.
			for (ButtonEntity buttonEntity : allButtonEntities) {
				Set<ButtonRoleMappingEntity> buttonRoleMappings = buttonEntity.getRoleMappings();
				if (CollectionUtils.isEmpty(buttonRoleMappings)) {
					continue;
				}

				Set<String> buttonRoleCodes = buttonRoleMappings.stream().map(ButtonRoleMappingEntity::getRoleCode)
						.collect(Collectors.toSet());
				if (!Sets.intersection(buttonRoleCodes, roleCodsSets).isEmpty()) {
					resultsButtonEntities.add(buttonEntity);
				}
			}
		}

		if (CollectionUtils.isEmpty(resultsButtonEntities)) {
			return null;
		}

		List<ButtonVo> buttonVos = this.convertPracticalButtonVos(resultsButtonEntities);
		return buttonVos;
	}

	/**
	 * 判定指定的角色中是否存在系统管理员
	 */
	private boolean comfirmAdmin(String[] roleCodes) {
		// True when at least one given role appears in the configured ignoreMethodCheckRoles; null
		// or empty input yields false.
		boolean isAdmin = false;
		if (roleCodes != null && roleCodes.length > 0) {
			Sets.SetView<String> intersections = Sets.intersection(
					Sets.newHashSet(rbacCustomProperties.getIgnoreMethodCheckRoles()), Sets.newHashSet(roleCodes));
			isAdmin = !CollectionUtils.isEmpty(intersections);
		}
		return isAdmin;
	}
}
