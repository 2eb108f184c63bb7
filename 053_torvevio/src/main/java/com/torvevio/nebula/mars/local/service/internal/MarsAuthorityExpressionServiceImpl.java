/*
 * Looks up, creates and updates a list's permission-combination formula, always within the tenant
 * returned by TenantUtils. Create first checks that the tenant has no formula yet for the list and
 * that the list has at least one non-default authority. Update loads the row by id, treats a row
 * owned by another tenant as missing and never changes listCode. Both methods check that the type
 * is between 1 and 3, require formula text only for type 3 and blank it for the other types, and
 * stamp the current account and time. Every check throws a runtime exception from Validate, and
 * the controller turns these into error responses.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityExpressionEntity;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityExpressionRepository;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityRepository;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;
import com.torvevio.nebula.security.sdk.AuthenticationUserService;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 针对一个listCode设定的多个数据权限，在进行执行时的连接表达式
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

	@Override
	public MarsAuthorityExpressionVo findByListCode(String listCode) {
		// A blank code returns null without querying the repository.
		if (StringUtils.isBlank(listCode)) {
			return null;
		}
		String tenantCode = TenantUtils.getTenantCode();
		MarsAuthorityExpressionEntity marsAuthorityExpression = this.marsAuthorityExpressionRepository
				.findByTenantCodeAndListCode(tenantCode, listCode);
		if (marsAuthorityExpression == null) {
			return null;
		}
		return nebulaToolkitService.copyObjectByWhiteList(marsAuthorityExpression, MarsAuthorityExpressionVo.class,
				LinkedHashSet.class, LinkedList.class, new String[] { "" });
	}

	@Override
	@Transactional
	public void create(MarsAuthorityExpressionVo marsAuthorityExpression) {
		Validate.notNull(marsAuthorityExpression, "进行公式信息创建时，需传入值");
		String expression = marsAuthorityExpression.getExpression();
		Integer expressionType = marsAuthorityExpression.getExpressionType();
		String listCode = marsAuthorityExpression.getListCode();
		Validate.notBlank(listCode, "指定的列表（控件）编码必须传入（listCode）");
		String tenantCode = TenantUtils.getTenantCode();
		MarsAuthorityExpressionEntity currentMarsAuthorityExpression = this.marsAuthorityExpressionRepository
				.findByTenantCodeAndListCode(tenantCode, listCode);
		// The unique index would also reject a duplicate, but checking here gives a readable
		// message before any save is attempted.
		Validate.isTrue(currentMarsAuthorityExpression == null, "指定的列表（控件）已经设置了公式，您可以进行公式修改，但是不能重复创建");
		// Only authorities with defaultScope false are counted, so a list that has only default
		// authorities is rejected.
		Set<MarsAuthorityEntity> marsAuthorityEntities = this.marsAuthorityRepository
				.findByListCodeAndTenantCodeAndDefaultScope(listCode, tenantCode, false);
		Validate.isTrue(!CollectionUtils.isEmpty(marsAuthorityEntities), "指定的列表（控件）并没有设置任何数据权限（默认的不算），请先设定数据权限，再设定公式");
		Validate.notNull(expressionType, "指定的公式类型必须传入");
		// The Integer is widened to long for this check, so a value of 0 or 4 fails here before
		// the type branch runs.
		Validate.inclusiveBetween(1L, 3L, expressionType, "公式类型值不正确，请检查");
		// The Integer unboxes here, so this compares values and not references.
		if (expressionType == 3) {
			Validate.notBlank(expression, "自定义公式信息必须设定，请检查!!");
		} else {
			// Type 1 or 2 discards any formula that was sent: type 1 with "[a] OR [b]" saves empty
			// text.
			expression = "";
		}
		String account = this.authenticationUserService.findCurrentAccount();
		// One Date is used for both the create and the modify stamps, so a new row starts with
		// equal times.
		Date time = new Date();
		MarsAuthorityExpressionEntity marsAuthorityExpressionEntity = new MarsAuthorityExpressionEntity();
		marsAuthorityExpressionEntity.setCreateAccount(account);
		marsAuthorityExpressionEntity.setCreateTime(time);
		marsAuthorityExpressionEntity.setModifyAccount(account);
		marsAuthorityExpressionEntity.setModifyTime(time);
		marsAuthorityExpressionEntity.setExpression(expression);
		marsAuthorityExpressionEntity.setExpressionType(expressionType);
		marsAuthorityExpressionEntity.setListCode(listCode);
		marsAuthorityExpressionEntity.setTenantCode(tenantCode);
		this.marsAuthorityExpressionRepository.save(marsAuthorityExpressionEntity);
	}

	@Override
	@Transactional
	public void update(MarsAuthorityExpressionVo marsAuthorityExpression) {
		Validate.notNull(marsAuthorityExpression, "进行公式信息修改时，需传入值");
		String id = marsAuthorityExpression.getId();
		Validate.notBlank(id, "进行公式信息修改时，id编号必须传入");
		String expression = marsAuthorityExpression.getExpression();
		Integer expressionType = marsAuthorityExpression.getExpressionType();
		String listCode = marsAuthorityExpression.getListCode();
		String tenantCode = TenantUtils.getTenantCode();
		// Filtering by tenant makes an id that belongs to another tenant behave exactly like an id
		// that does not exist.
		MarsAuthorityExpressionEntity currentMarsAuthorityExpression = this.marsAuthorityExpressionRepository.findById(id)
				.filter(item -> StringUtils.equals(item.getTenantCode(), tenantCode))
				.orElse(null);
		Validate.notNull(currentMarsAuthorityExpression, "进行公式信息修改时，未发现指定的公式信息，请检查!!");
		// StringUtils.equals(null, stored) is false, so a request without listCode fails here, and
		// listCode itself is never rewritten.
		Validate.isTrue(StringUtils.equals(listCode, currentMarsAuthorityExpression.getListCode()),
				"修改公式信息时，发现列表（控件）编号listCode不一致，请检查!!");
		Validate.notNull(expressionType, "指定的公式类型必须传入");
		Validate.inclusiveBetween(1L, 3L, expressionType, "公式类型值不正确，请检查");
		if (expressionType == 3) {
			Validate.notBlank(expression, "自定义公式信息必须设定，请检查!!");
		} else {
			expression = "";
		}
		String account = this.authenticationUserService.findCurrentAccount();
		Date time = new Date();
		// The create account and create time are left as they were; only the modify stamps, the
		// type and the expression change.
		currentMarsAuthorityExpression.setModifyAccount(account);
		currentMarsAuthorityExpression.setModifyTime(time);
		currentMarsAuthorityExpression.setExpression(expression);
		currentMarsAuthorityExpression.setExpressionType(expressionType);
		this.marsAuthorityExpressionRepository.save(currentMarsAuthorityExpression);
	}
}
