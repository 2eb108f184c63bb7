/*
 * Stores, rewrites, removes and reads data views together with four kinds of child rows: metadata
 * conditions, parameter conditions, sort orders and external fields. Create and update both pick a
 * matching ViewInfoValidateStrategy, resolve the optional data source by code within the current
 * tenant and save the view entity. They then call the child builders, which check each child VO,
 * copy it into an entity linked to the view, save it and write the new id back into the VO. Update
 * replaces children by deleting every stored child of the view and rebuilding them from the VO, so
 * the VO must carry the complete set. The read method returns a VO copy with its children and data
 * source code filled in.
 */
package com.torvevio.nebula.europa.database.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.local.entity.DataSourceEntity;
import com.torvevio.nebula.europa.database.local.entity.DatabaseViewEntity;
import com.torvevio.nebula.europa.database.local.entity.DatabaseViewExternalFieldEntity;
import com.torvevio.nebula.europa.database.local.entity.DatabaseViewMateDataConditionEntity;
import com.torvevio.nebula.europa.database.local.entity.DatabaseViewOrderEntity;
import com.torvevio.nebula.europa.database.local.entity.DatabaseViewParameterConditionEntity;
import com.torvevio.nebula.europa.database.local.repository.DataSourceRepository;
import com.torvevio.nebula.europa.database.local.repository.DatabaseViewExternalFieldRepository;
import com.torvevio.nebula.europa.database.local.repository.DatabaseViewMateDataConditionRepository;
import com.torvevio.nebula.europa.database.local.repository.DatabaseViewOrderRepository;
import com.torvevio.nebula.europa.database.local.repository.DatabaseViewParameterConditionRepository;
import com.torvevio.nebula.europa.database.local.repository.DatabaseViewRepository;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseViewVoService;
import com.torvevio.nebula.europa.database.sdk.strategy.ExternalQueryInterceptor;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewExternalFieldVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewMateDataConditionVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewOrderVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewParameterConditionVo;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.strategy.ViewInfoValidateStrategy;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据库查询视图服务实现
 */
@Service("databaseViewVoService")
public class DatabaseViewVoServiceImpl implements DatabaseViewVoService {

	@Autowired
	private DatabaseViewRepository databaseViewRepository;
	@Autowired
	private DataSourceRepository dataSourceRepository;
	@Autowired
	private DatabaseViewParameterConditionRepository databaseViewParameterConditionRepository;
	@Autowired
	private DatabaseViewMateDataConditionRepository databaseViewMateDataConditionRepository;
	@Autowired
	private DatabaseViewOrderRepository databaseViewOrderRepository;
	@Autowired
	private DatabaseViewExternalFieldRepository databaseViewExternalFieldRepository;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	/**
	 * Optional; when absent or empty, both create and update fail, because the view must be
	 * accepted by one of these strategies.
	 */
	@Autowired(required = false)
	private List<ViewInfoValidateStrategy> viewInfoValidateStrateies;

	/**
	 * Optional; its codes are the only interceptor codes an external field may reference, and
	 * without any interceptor no external field can be saved.
	 */
	@Autowired(required = false)
	@Lazy
	private List<ExternalQueryInterceptor> externalQueryInterceptors;

	/**
	 * The bind types of these strategies are the allowed valueBindType values for metadata
	 * conditions.
	 */
	@Autowired
	@Lazy
	private List<ParameterValueBindingStrategy> parameterValueBindingStrateies;

	/**
	 * The bind types of these strategies are the allowed targetOpType values for parameter
	 * conditions.
	 */
	@Autowired
	@Lazy
	private List<ParameterOperatorBindingStrategy> parameterOperatorBindingStrateies;

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	@Override
	@Transactional
	public DatabaseViewVo create(DatabaseViewVo databaseView) {
		// The VO itself is updated in place and returned, so callers get back the same object with
		// the generated ids filled in.
		Validate.notNull(databaseView, "创建时，错误的数据库查询信息，请检查!!");

		// The tenant always comes from the current context, not from the caller, and the id is
		// cleared so the save below inserts a new row.
		String tenantCode = TenantUtils.getTenantCode();
		databaseView.setTenantCode(tenantCode);
		databaseView.setId(null);

		SecurityContext securityContext = SecurityContextHolder.getContext();
		Authentication authentication = securityContext.getAuthentication();
		// The account comes from a UserIdentity in the authentication details; for any other kind
		// of details it falls back to the configured independency user. Create and modify fields
		// get the same account and the same timestamp.
		Object authDetailsObject = authentication.getDetails();
		String account = null;
		if (authDetailsObject instanceof UserIdentity) {
			UserIdentity userIdentity = (UserIdentity) authDetailsObject;
			account = userIdentity.getAccount();
		} else {
			account = simpleSecurityProperties.getIndependencyUser();
		}
		Date date = new Date();
		databaseView.setCreateAccount(account);
		databaseView.setCreateTime(date);
		databaseView.setModifyAccount(account);
		databaseView.setModifyTime(date);

		// Only the first strategy in list order whose support(true, view) returns true runs
		// validate. If no strategy matches, or the list is empty, the isTrue check below throws.
		boolean validate = false;
		if (!CollectionUtils.isEmpty(viewInfoValidateStrateies)) {
			ViewInfoValidateStrategy matchedViewInfoValidateStrategy = null;
			for (ViewInfoValidateStrategy viewInfoValidateStrategy : viewInfoValidateStrateies) {
				if (viewInfoValidateStrategy.support(true, databaseView)) {
					matchedViewInfoValidateStrategy = viewInfoValidateStrategy;
					break;
				}
			}
			if (matchedViewInfoValidateStrategy != null) {
				matchedViewInfoValidateStrategy.validate(true, databaseView);
				validate = true;
			}
		}
		Validate.isTrue(validate, "创建时，未发现数据视图匹配的验证逻辑，最可能的情况是数据视图源类型没有填写!!");

		// The data source is optional: a blank code leaves it null, but a non-blank code must
		// resolve to a data source of the same tenant or creation fails.
		String databaseCode = databaseView.getDatasouceCode();
		DataSourceEntity databaseSource = null;
		if (StringUtils.isNotBlank(databaseCode)) {
			databaseSource = this.dataSourceRepository.findByCodeAndTenantCode(databaseCode, tenantCode);
			Validate.notNull(databaseSource, "创建时，未找到数据库设置信息!!");
		}

		DatabaseViewEntity databaseViewEntity = this.nebulaToolkitService.copyObjectByWhiteList(databaseView,
				DatabaseViewEntity.class, LinkedHashSet.class, ArrayList.class);
		databaseViewEntity.setDataSource(databaseSource);

		// The view row is saved before its children, because each child entity is linked to this
		// saved entity.
		this.databaseViewRepository.save(databaseViewEntity);
		databaseView.setId(databaseViewEntity.getId());

		// Order matters for external fields: they are checked against the target field names of
		// the parameter conditions and orders in the same VO.
		this.createQueryCondition(databaseViewEntity, databaseView);
		this.createOrder(databaseViewEntity, databaseView);
		this.createExternalQueryFields(databaseViewEntity, databaseView);

		return databaseView;
	}

	/**
	 * Metadata conditions are handled before parameter conditions; either set may be null or empty
	 * and is then skipped.
	 */
	private void createQueryCondition(DatabaseViewEntity databaseViewEntity, DatabaseViewVo databaseView) {
		Set<String> paramNames = Sets.newHashSet();

		Set<DatabaseViewMateDataConditionVo> databaseViewMateDataConditions = databaseView
				.getDatabaseViewMateDataConditions();
		if (!CollectionUtils.isEmpty(databaseViewMateDataConditions)) {
			paramNames.addAll(databaseViewMateDataConditions.stream()
					.map(DatabaseViewMateDataConditionVo::getParamName).collect(Collectors.toSet()));

			createParametersForMatedata(databaseViewEntity, databaseViewMateDataConditions);
		}
		Set<DatabaseViewParameterConditionVo> databaseViewParameterConditions = databaseView
				.getDatabaseViewParameterConditions();
		if (!CollectionUtils.isEmpty(databaseViewParameterConditions)) {
			paramNames.addAll(databaseViewParameterConditions.stream()
					.map(DatabaseViewParameterConditionVo::getParamName).collect(Collectors.toSet()));

			createParametersForParameter(databaseViewEntity, databaseViewParameterConditions);
		}
	}

	private void createParametersForParameter(DatabaseViewEntity databaseViewEntity,
			Set<DatabaseViewParameterConditionVo> databaseViewParameterConditions) {
		// The loop checks every condition and saves it in turn, so a bad entry throws after
		// earlier entries of the set are already saved. The transaction started by create or
		// update covers the rollback.
		for (DatabaseViewParameterConditionVo databaseViewParameterCondition : databaseViewParameterConditions) {
			databaseViewParameterCondition.setId(null);

			String targetOpType = databaseViewParameterCondition.getTargetOpType();
			boolean matched = false;
			// The loop does not stop at the first hit; a condition passes if any strategy's bind
			// type equals targetOpType.
			for (ParameterOperatorBindingStrategy parameterOperatorBindingStrategy : this.parameterOperatorBindingStrateies) {
				if (StringUtils.equals(parameterOperatorBindingStrategy.getBindType(), targetOpType)) {
					matched = true;
				}
			}
			Validate.isTrue(matched, "创建时，传入的查询参数必须匹配一种参数操作符策略(%s)", targetOpType);

			String targetFieldName = databaseViewParameterCondition.getTargetFieldName();
			Validate.notBlank(targetFieldName, "创建时，必须传入查询条件的目标字段信息!!");

			DatabaseViewParameterConditionEntity databaseViewParameterConditionEntity = this.nebulaToolkitService
					.copyObjectByWhiteList(databaseViewParameterCondition, DatabaseViewParameterConditionEntity.class,
							LinkedHashSet.class, ArrayList.class);
			databaseViewParameterConditionEntity.setDataView(databaseViewEntity);
			databaseViewParameterConditionEntity.setId(null);

			// Blank alias, table and op type are stored as empty strings instead of null. The
			// field-name branch never triggers, because the blank check above already rejects that
			// case.
			if (StringUtils.isBlank(databaseViewParameterCondition.getTargetAlias())) {
				databaseViewParameterConditionEntity.setTargetAlias("");
			}
			if (StringUtils.isBlank(databaseViewParameterCondition.getTargetTableName())) {
				databaseViewParameterConditionEntity.setTargetTableName("");
			}
			if (StringUtils.isBlank(databaseViewParameterCondition.getTargetFieldName())) {
				databaseViewParameterConditionEntity.setTargetFieldName("");
			}
			if (StringUtils.isBlank(databaseViewParameterCondition.getTargetOpType())) {
				databaseViewParameterConditionEntity.setTargetOpType("");
			}

			this.databaseViewParameterConditionRepository.save(databaseViewParameterConditionEntity);
			// The saved id is copied back so the returned VO shows the persisted condition.
			databaseViewParameterCondition.setId(databaseViewParameterConditionEntity.getId());
		}
	}

	private void createParametersForMatedata(DatabaseViewEntity databaseViewEntity,
			Set<DatabaseViewMateDataConditionVo> databaseViewMateDataConditions) {
		// Word characters only: for example "user_id1" is accepted, while "user-id" or "user id"
		// fails the matches check below, since the whole name must match.
		Pattern pattern = Pattern.compile("[\\w]+");
		for (DatabaseViewMateDataConditionVo databaseViewMateDataCondition : databaseViewMateDataConditions) {
			databaseViewMateDataCondition.setId(null);

			String valueBindType = databaseViewMateDataCondition.getValueBindType();
			Validate.notBlank(valueBindType, "必须传入参数绑定类型");
			boolean matched = false;
			// As with operator strategies, a bind type is valid when any registered value binding
			// strategy reports the same bind type.
			for (ParameterValueBindingStrategy parameterValueBindingStrategy : parameterValueBindingStrateies) {
				if (StringUtils.equals(parameterValueBindingStrategy.getBindType(), valueBindType)) {
					matched = true;
				}
			}
			Validate.isTrue(matched, "创建时，传入的查询参数必须匹配一种参数转换策略(%s)", valueBindType);

			String paramName = databaseViewMateDataCondition.getParamName();
			Validate.notBlank(paramName, "创建时，传入的查询参数名必须传入!!");

			Validate.isTrue(pattern.matcher(paramName).matches(), "创建时，传入的查询参数名只能是数字 + 英文字母 + “_”的组合格式!!");

			String valueType = databaseViewMateDataCondition.getValueType();
			Validate.notBlank(valueType, "创建时，查询参数的值类型必须填写!!");

			Boolean nullable = databaseViewMateDataCondition.getNullable();
			// A missing nullable flag is set to false on the VO before copying, so the entity and
			// the returned VO both carry false.
			if(nullable == null) {
				databaseViewMateDataCondition.setNullable(false);
			}

			DatabaseViewMateDataConditionEntity databaseViewMateDataConditionEntity = this.nebulaToolkitService
					.copyObjectByWhiteList(databaseViewMateDataCondition, DatabaseViewMateDataConditionEntity.class,
							LinkedHashSet.class, ArrayList.class);
			databaseViewMateDataConditionEntity.setDataView(databaseViewEntity);
			databaseViewMateDataConditionEntity.setId(null);

			this.databaseViewMateDataConditionRepository.save(databaseViewMateDataConditionEntity);
			databaseViewMateDataCondition.setId(databaseViewMateDataConditionEntity.getId());
		}
	}

	/**
	 * A null or empty order set means the view has no sort settings and nothing is saved.
	 */
	private void createOrder(DatabaseViewEntity databaseViewEntity, DatabaseViewVo databaseView) {
		Set<DatabaseViewOrderVo> databaseViewOrders = databaseView.getDatabaseViewOrders();
		if (CollectionUtils.isEmpty(databaseViewOrders)) {
			return;
		}
		// All entries are checked before any is saved, so one order with a blank target field name
		// stops the method before it writes a single order row.
		for (DatabaseViewOrderVo databaseViewOrder : databaseViewOrders) {
			String targetFieldName = databaseViewOrder.getTargetFieldName();
			Validate.notBlank(targetFieldName, "发现至少一个可排序字段的设定信息不正确，请检查!!");
		}

		for (DatabaseViewOrderVo databaseViewOrderVo : databaseViewOrders) {
			DatabaseViewOrderEntity databaseViewOrderEntity = this.nebulaToolkitService
					.copyObjectByWhiteList(databaseViewOrderVo, DatabaseViewOrderEntity.class, LinkedHashSet.class,
							ArrayList.class);
			databaseViewOrderEntity.setDataView(databaseViewEntity);
			databaseViewOrderEntity.setId(null);

			// Blank alias and table become empty strings, and a missing defaultFieldName becomes
			// false.
			if (StringUtils.isBlank(databaseViewOrderEntity.getTargetAlias())) {
				databaseViewOrderEntity.setTargetAlias("");
			}
			if (StringUtils.isBlank(databaseViewOrderEntity.getTargetTableName())) {
				databaseViewOrderEntity.setTargetTableName("");
			}
			if (StringUtils.isBlank(databaseViewOrderEntity.getTargetFieldName())) {
				databaseViewOrderEntity.setTargetFieldName("");
			}
			if (databaseViewOrderEntity.getDefaultFieldName() == null) {
				databaseViewOrderEntity.setDefaultFieldName(false);
			}

			this.databaseViewOrderRepository.save(databaseViewOrderEntity);
			databaseViewOrderVo.setId(databaseViewOrderEntity.getId());
		}
	}

	/**
	 * External fields are optional; when present, at least one interceptor bean must exist.
	 */
	private void createExternalQueryFields(DatabaseViewEntity databaseViewEntity, DatabaseViewVo databaseView) {
		Set<DatabaseViewExternalFieldVo> databaseViewExternalFields = databaseView.getDatabaseViewExternalFields();
		if (CollectionUtils.isEmpty(databaseViewExternalFields)) {
			return;
		}

		if (CollectionUtils.isEmpty(this.externalQueryInterceptors)) {
			throw new IllegalArgumentException("当前系统未发现任何扩展字段拦截器的设定，不能添加扩展字段，请联系管理员!!");
		}
		Set<String> currentExternalQueryInterceptorCodes = this.externalQueryInterceptors.stream()
				.map(ExternalQueryInterceptor::code).collect(Collectors.toSet());

		// Names already produced by the view are the non-blank target field names of the VO's
		// parameter conditions and orders. For example, if a parameter condition targets "age", an
		// external field named "age" is rejected.
		Set<String> existingFieldNames = Sets.newHashSet();

		Set<DatabaseViewParameterConditionVo> databaseViewParameterConditions = databaseView
				.getDatabaseViewParameterConditions();
		if (!CollectionUtils.isEmpty(databaseViewParameterConditions)) {
			existingFieldNames.addAll(databaseViewParameterConditions.stream()
					.map(DatabaseViewParameterConditionVo::getTargetFieldName)
					.filter(item -> StringUtils.isNotBlank(item)).distinct().collect(Collectors.toSet()));
		}

		Set<DatabaseViewOrderVo> databaseViewOrders = databaseView.getDatabaseViewOrders();
		if (!CollectionUtils.isEmpty(databaseViewOrders)) {
			existingFieldNames.addAll(databaseViewOrders.stream().map(DatabaseViewOrderVo::getTargetFieldName)
					.filter(item -> StringUtils.isNotBlank(item)).distinct().collect(Collectors.toSet()));
		}

		for (DatabaseViewExternalFieldVo databaseViewExternalFieldVo : databaseViewExternalFields) {
			String currentFieldName = databaseViewExternalFieldVo.getFieldName();
			Validate.notBlank(currentFieldName, "传入的扩展字段名，不能为空，请检查!!");
			Validate.isTrue(!existingFieldNames.contains(currentFieldName),
					"传入的扩展字段名【%s】，和SQL中输出的字段名重复，请更换!!", currentFieldName);
			
			String fieldCnName = databaseViewExternalFieldVo.getFieldCnName();
			Validate.notBlank(fieldCnName, "传入的扩展字段中文说明，不能为空，请检查!!");

			String interceptorCode = databaseViewExternalFieldVo.getInterceptorCode();
			Validate.notBlank(interceptorCode, "传入的扩展字段查询拦截器编号，不能为空，请检查!!");

			// The interceptor code must match the code() of one of the injected interceptors.
			Validate.isTrue(currentExternalQueryInterceptorCodes.contains(interceptorCode),
					"未发现编号为【%s】的扩展字段查询拦截器，请检查!!", interceptorCode);

			DatabaseViewExternalFieldEntity databaseViewExternalField = this.nebulaToolkitService
					.copyObjectByWhiteList(databaseViewExternalFieldVo, DatabaseViewExternalFieldEntity.class,
							LinkedHashSet.class, ArrayList.class);

			databaseViewExternalField.setDataView(databaseViewEntity);
			databaseViewExternalField.setId(null);

			this.databaseViewExternalFieldRepository.save(databaseViewExternalField);
			databaseViewExternalFieldVo.setId(databaseViewExternalField.getId());
		}
	}

	@Override
	@Transactional
	public DatabaseViewVo update(DatabaseViewVo databaseView) {
		// Validation runs before the stored view is loaded, using support(false, ...) and
		// validate(false, ...), with the same first-match rule as create.
		boolean validate = false;
		if (!CollectionUtils.isEmpty(viewInfoValidateStrateies)) {
			ViewInfoValidateStrategy matchedViewInfoValidateStrategy = null;
			for (ViewInfoValidateStrategy viewInfoValidateStrategy : viewInfoValidateStrateies) {
				if (viewInfoValidateStrategy.support(false, databaseView)) {
					matchedViewInfoValidateStrategy = viewInfoValidateStrategy;
					break;
				}
			}
			if (matchedViewInfoValidateStrategy != null) {
				matchedViewInfoValidateStrategy.validate(false, databaseView);
				validate = true;
			}
		}
		Validate.isTrue(validate, "修改时，未发现数据视图匹配的验证逻辑，最可能的情况是数据视图源类型没有填写!!");

		String id = databaseView.getId();
		// The view is found by id only. Name, data source and source SQL are the only values
		// copied onto the stored row; the other columns keep their stored values.
		DatabaseViewEntity currentDatabaseView = this.databaseViewRepository.findDetailsById(id);
		Validate.notNull(currentDatabaseView, "修改时，未找到指定的数据库查询视图，请检查!!");
		currentDatabaseView.setName(databaseView.getName());

		String databaseCode = databaseView.getDatasouceCode();
		String tenantCode = TenantUtils.getTenantCode();
		DataSourceEntity databaseSource = null;
		// A blank code clears the data source; a non-blank code must resolve within the current
		// tenant.
		if (StringUtils.isNotBlank(databaseCode)) {
			databaseSource = dataSourceRepository.findByCodeAndTenantCode(databaseCode, tenantCode);
			Validate.notNull(databaseSource, "创建时，未找到数据库设置信息!!");
		}
		currentDatabaseView.setDataSource(databaseSource);
		currentDatabaseView.setSourceSql(databaseView.getSourceSql());
		this.databaseViewRepository.save(currentDatabaseView);

		// Children are replaced, not merged: every stored child of the view is deleted and rebuilt
		// from the VO, so rebuilt rows get new ids. Each flush writes the deletes to the database
		// before the new rows of that kind are saved.
		this.databaseViewMateDataConditionRepository.deleteByDataView(currentDatabaseView.getId());
		this.databaseViewParameterConditionRepository.deleteByDataView(currentDatabaseView.getId());
		this.databaseViewParameterConditionRepository.flush();
		createQueryCondition(currentDatabaseView, databaseView);

		this.databaseViewOrderRepository.deleteByDataView(currentDatabaseView.getId());
		this.databaseViewOrderRepository.flush();
		createOrder(currentDatabaseView, databaseView);

		this.databaseViewExternalFieldRepository.deleteByDataView(currentDatabaseView.getId());
		this.databaseViewExternalFieldRepository.flush();
		// External fields are rebuilt last, after the VO's parameter conditions and orders are in
		// place, because their names are checked against those.
		createExternalQueryFields(currentDatabaseView, databaseView);
		return databaseView;
	}

	@Override
	@Transactional
	public void delete(String europaCode, String tenantCode) {
		// Both codes are required; blank input throws instead of returning quietly.
		Validate.isTrue(!StringUtils.isAnyBlank(new CharSequence[] { europaCode, tenantCode }), "删除时，发现传入的参数错误，请检查!!");
		DatabaseViewEntity databaseView = this.databaseViewRepository.findByEuropaCodeAndTenantCode(europaCode,
				tenantCode);
		Validate.notNull(databaseView, "删除时，未发现指定的数据视图信息，请检查!!");

		// Child rows are deleted first and flushed before the view row itself is deleted.
		this.databaseViewMateDataConditionRepository.deleteByDataView(databaseView.getId());
		this.databaseViewParameterConditionRepository.deleteByDataView(databaseView.getId());
		this.databaseViewExternalFieldRepository.deleteByDataView(databaseView.getId());
		this.databaseViewOrderRepository.deleteByDataView(databaseView.getId());
		this.databaseViewOrderRepository.flush();
		this.databaseViewRepository.delete(databaseView);
	}

	@Override
	public DatabaseViewVo findByEuropaCodeAndTenantCode(String europaCode, String tenantCode) {
		// Blank input and a missing view both return null instead of throwing.
		if (StringUtils.isAnyBlank(new CharSequence[] { europaCode, tenantCode })) {
			return null;
		}
		DatabaseViewEntity databaseView = this.databaseViewRepository.findByEuropaCodeAndTenantCode(europaCode,
				tenantCode);
		if (databaseView == null) {
			return null;
		}

		// The four child collections are named in the whitelist, so they are copied into the VO as
		// well; the data source is mapped separately to its code.
		DatabaseViewVo databaseViewVo = this.nebulaToolkitService.copyObjectByWhiteList(databaseView,
				DatabaseViewVo.class, LinkedHashSet.class, ArrayList.class, "databaseViewMateDataConditions",
				"databaseViewParameterConditions", "databaseViewOrders", "databaseViewExternalFields");
		DataSourceEntity databaseSourceEntity = databaseView.getDataSource();
		if (databaseSourceEntity == null) {
			databaseViewVo.setDatasouceCode(null);
		} else {
			databaseViewVo.setDatasouceCode(databaseSourceEntity.getCode());
		}

		Set<DatabaseViewParameterConditionVo> currentParameterConditions = databaseViewVo
				.getDatabaseViewParameterConditions();
		// Parameter conditions are re-sorted by conditionName and stored in a LinkedHashSet to
		// keep that order. StringUtils.compare puts null first, so names "b", "a", null come back
		// as null, "a", "b".
		if (!CollectionUtils.isEmpty(currentParameterConditions)) {
			List<DatabaseViewParameterConditionVo> sorted = currentParameterConditions.stream()
					.sorted((s, t) -> StringUtils.compare(s.getConditionName(), t.getConditionName()))
					.collect(Collectors.toList());
			databaseViewVo.setDatabaseViewParameterConditions(Sets.newLinkedHashSet(sorted));
		}

		return databaseViewVo;
	}

}
