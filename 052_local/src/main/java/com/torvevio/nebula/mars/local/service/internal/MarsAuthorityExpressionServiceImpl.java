/*
 * Creates, updates and looks up the permission expression that the current tenant has attached to
 * a list (control) code. Each tenant and list code pair holds at most one such record. Creating
 * one requires that the list already has at least one non-default authority in
 * MarsAuthorityRepository. Expression types 1 to 3 are accepted, and only type 3 keeps its custom
 * text. After a save, any registered event listeners get the result; on update they get both the
 * old and the new state, each tagged with the id of the list's first non-default authority.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityExpressionEntity;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityExpressionRepository;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityRepository;
import com.torvevio.nebula.mars.sdk.event.MarsAuthorityExpressionEventListener;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;
import com.torvevio.nebula.security.sdk.AuthenticationUserService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据记录权限公式信息服务实现
 */
@Service
public class MarsAuthorityExpressionServiceImpl implements MarsAuthorityExpressionService {

	@Autowired
	private MarsAuthorityExpressionRepository marsAuthorityExpressionRepository;
	@Autowired
	private MarsAuthorityRepository marsAuthorityRepository;
	@Autowired
	private AuthenticationUserService authenticationUserService;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	/**
	 * Optional injection: this stays null when no listener beans exist, which is why every
	 * notification is guarded by CollectionUtils.isEmpty.
	 */
	@Autowired(required = false)
	private List<MarsAuthorityExpressionEventListener> eventListeners;

	/**
	 * 根据列表（控件）编码获取当前租户下的公式信息
	 * 
	 * @param listCode
	 *            列表（控件）编码
	 * @return 符合查询条件的公式信息
	 */
	@Override
	public MarsAuthorityExpressionVo findByListCode(String listCode) {
		// A blank code returns null before reaching the repository, the same result as when no
		// record exists.
		if (StringUtils.isBlank(listCode)) {
			return null;
		}
		// The tenant comes from the current context, so the same list code can resolve to
		// different records for different tenants.
		final String tenantCode = TenantUtils.getTenantCode();
		final MarsAuthorityExpressionEntity marsAuthorityExpression = marsAuthorityExpressionRepository
				.findByTenantCodeAndListCode(tenantCode, listCode);
		if (marsAuthorityExpression == null) {
			return null;
		}
		final MarsAuthorityExpressionVo marsAuthorityExpressionVo = nebulaToolkitService.copyObjectByWhiteList(
				marsAuthorityExpression,
				MarsAuthorityExpressionVo.class, LinkedHashSet.class, LinkedList.class, "");
		return marsAuthorityExpressionVo;
	}

	@Override
	@Transactional
	public MarsAuthorityExpressionVo create(MarsAuthorityExpressionVo marsAuthorityExpression) {
		Validate.notNull(marsAuthorityExpression, "进行公式信息创建时，需传入值");
		String expression = marsAuthorityExpression.getExpression();
		final Integer expressionType = marsAuthorityExpression.getExpressionType();
		final String listCode = marsAuthorityExpression.getListCode();
		Validate.notBlank(listCode, "指定的列表（控件）编码必须传入（listCode）");
		final String tenantCode = TenantUtils.getTenantCode();
		final MarsAuthorityExpressionEntity currentMarsAuthorityExpression = marsAuthorityExpressionRepository
				.findByTenantCodeAndListCode(tenantCode, listCode);
		// Only one expression may exist per tenant and list code, so a second create for the same
		// list fails here and callers must use update instead.
		Validate.isTrue(currentMarsAuthorityExpression == null, "指定的列表（控件）已经设置了公式，您可以进行公式修改，但是不能重复创建");
		// Only non-default authorities count (defaultScope false). The first entry of this list is
		// reused later to tag the listener event.
		List<MarsAuthorityEntity> marsAuthorityEntities = marsAuthorityRepository
				.findByListCodeAndTenantCodeAndDefaultScope(listCode, tenantCode, false);
		Validate.isTrue(!CollectionUtils.isEmpty(marsAuthorityEntities),
				"指定的列表（控件）并没有设置任何数据权限（默认的不算），请先设定数据权限，再设定公式");
		Validate.notNull(expressionType, "指定的公式类型必须传入");
		// Type values outside 1 to 3 fail here. For types 1 and 2 any supplied text is discarded:
		// type 2 with "a and b" is stored as "".
		Validate.inclusiveBetween(1, 3, expressionType.intValue(), "公式类型值不正确，请检查");
		if (expressionType == 3) {
			Validate.notBlank(expression, "自定义公式信息必须设定，请检查!!");
		} else {
			expression = "";
		}

		// The account is written into both the account and the name fields, and create and modify
		// times share one Date, so they are equal on a new record.
		final String account = authenticationUserService.findCurrentAccount();
		final Date time = new Date();
		final MarsAuthorityExpressionEntity marsAuthorityExpressionEntity = new MarsAuthorityExpressionEntity();
		marsAuthorityExpressionEntity.setCreateAccount(account);
		marsAuthorityExpressionEntity.setCreateName(account);
		marsAuthorityExpressionEntity.setCreateTime(time);
		marsAuthorityExpressionEntity.setModifyAccount(account);
		marsAuthorityExpressionEntity.setModifyName(account);
		marsAuthorityExpressionEntity.setModifyTime(time);
		marsAuthorityExpressionEntity.setExpression(expression);
		marsAuthorityExpressionEntity.setExpressionType(expressionType);
		marsAuthorityExpressionEntity.setListCode(listCode);
		marsAuthorityExpressionEntity.setTenantCode(tenantCode);
		marsAuthorityExpressionRepository.save(marsAuthorityExpressionEntity);

		final MarsAuthorityExpressionVo marsAuthorityExpressionVo = nebulaToolkitService.copyObjectByWhiteList(
				marsAuthorityExpressionEntity,
				MarsAuthorityExpressionVo.class, LinkedHashSet.class, LinkedList.class, "");

		// The marsAuthorityId is filled in only on this branch. When no listeners are registered,
		// the returned value carries no authority id.
		if (!CollectionUtils.isEmpty(eventListeners)) {
			MarsAuthorityEntity marsAuthorityEntity = Lists.newArrayList(marsAuthorityEntities).get(0);
			marsAuthorityExpressionVo.setMarsAuthorityId(marsAuthorityEntity.getId());
			eventListeners.forEach(eventListener -> eventListener.onCreated(marsAuthorityExpressionVo));
		}
		return marsAuthorityExpressionVo;
	}

	@Override
	@Transactional
	public void update(MarsAuthorityExpressionVo marsAuthorityExpression) {
		Validate.notNull(marsAuthorityExpression, "进行公式信息修改时，需传入值");
		final String id = marsAuthorityExpression.getId();
		Validate.notBlank(id, "进行公式信息修改时，id编号必须传入");
		String expression = marsAuthorityExpression.getExpression();
		final Integer expressionType = marsAuthorityExpression.getExpressionType();
		final String listCode = marsAuthorityExpression.getListCode();

		// The tenant check below reuses the not-found message, so a record owned by another tenant
		// looks the same to the caller as a missing one.
		MarsAuthorityExpressionEntity currentMarsAuthorityExpression = marsAuthorityExpressionRepository.findById(id)
				.orElse(null);
		Validate.notNull(currentMarsAuthorityExpression, "进行公式信息修改时，未发现指定的公式信息，请检查!!");
		Validate.isTrue(StringUtils.equals(TenantUtils.getTenantCode(), currentMarsAuthorityExpression.getTenantCode()),
				"进行公式信息修改时，未发现指定的公式信息，请检查!!");
		// The list code cannot be changed through update: the caller must send the stored value,
		// and a null listCode fails against a stored non-null one.
		Validate.isTrue(StringUtils.equals(listCode, currentMarsAuthorityExpression.getListCode()),
				"修改公式信息时，发现列表（控件）编号listCode不一致，请检查!!");

		// The type and expression rules repeat those of create, so an update that switches a
		// record to type 1 or 2 clears its custom text.
		Validate.notNull(expressionType, "指定的公式类型必须传入");
		Validate.inclusiveBetween(1, 3, expressionType.intValue(), "公式类型值不正确，请检查");
		if (expressionType == 3) {
			Validate.notBlank(expression, "自定义公式信息必须设定，请检查!!");
		} else {
			expression = "";
		}

		// The snapshot must be taken before the setters below run, because it is the "old" value
		// passed to onUpdate.
		MarsAuthorityExpressionVo oldMarsAuthorityExpression = nebulaToolkitService.copyObjectByWhiteList(
				currentMarsAuthorityExpression,
				MarsAuthorityExpressionVo.class, LinkedHashSet.class, ArrayList.class);
		final String account = authenticationUserService.findCurrentAccount();
		final Date time = new Date();
		// Only the modify fields, the expression and the type change; the create fields, list code
		// and tenant keep their stored values.
		currentMarsAuthorityExpression.setModifyAccount(account);
		currentMarsAuthorityExpression.setModifyName(account);
		currentMarsAuthorityExpression.setModifyTime(time);
		currentMarsAuthorityExpression.setExpression(expression);
		currentMarsAuthorityExpression.setExpressionType(expressionType);
		marsAuthorityExpressionRepository.save(currentMarsAuthorityExpression);

		if (!CollectionUtils.isEmpty(eventListeners)) {
			// Unlike create, update does not require non-default authorities. If none remain, the
			// save above still happens but no listener is called.
			List<MarsAuthorityEntity> marsAuthorityEntities = marsAuthorityRepository
					.findByListCodeAndTenantCodeAndDefaultScope(listCode, TenantUtils.getTenantCode(), false);
			if (!CollectionUtils.isEmpty(marsAuthorityEntities)) {
				// The record is read again by id after saving so that the "new" snapshot reflects
				// the stored state rather than the caller's input.
				MarsAuthorityExpressionEntity expressionEntity = marsAuthorityExpressionRepository.findById(id)
						.orElse(null);
				MarsAuthorityExpressionVo newMarsAuthorityExpression = nebulaToolkitService.copyObjectByWhiteList(
						expressionEntity,
						MarsAuthorityExpressionVo.class, LinkedHashSet.class, ArrayList.class);
				MarsAuthorityEntity marsAuthorityEntity = Lists.newArrayList(marsAuthorityEntities).get(0);
				newMarsAuthorityExpression.setMarsAuthorityId(marsAuthorityEntity.getId());
				// Both snapshots get the same authority id, so listeners can compare them for the
				// same authority.
				oldMarsAuthorityExpression.setMarsAuthorityId(marsAuthorityEntity.getId());
				eventListeners.forEach(
						eventListener -> eventListener.onUpdate(oldMarsAuthorityExpression, newMarsAuthorityExpression));
			}
		}
	}

}
