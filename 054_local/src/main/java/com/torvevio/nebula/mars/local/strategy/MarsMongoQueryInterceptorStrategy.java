/*
 * Adds data-authority filters to a MongoDB Query before it runs, for the list code held in the
 * current MarsAuthorityContext. intercept checks the query, list code and target collection, loads
 * the user's enabled authority codes (cached on the context), and asks the helper to build an
 * AND/OR expression tree of mode registrations. convertRegisterModelValue then rewrites each
 * registration's value through a converter chosen by key, pruning entries that cannot be
 * converted. buildQueryCriteria walks the tree recursively into nested Criteria, using
 * matchFieldName to bind each registration to a real collection field. analysisMarsAuthorityDetail
 * attaches the result only when the query does not already hold a criterion under the same key.
 */
package com.torvevio.nebula.mars.local.strategy;

import com.torvevio.nebula.common.interceptor.MongoQueryInterceptorStrategy;
import com.torvevio.nebula.common.service.mongo.MongoQueryService;
import com.torvevio.nebula.mars.local.service.helper.MarsAuthorityServiceHelper;
import com.torvevio.nebula.mars.local.vo.MarsExpressionOperatorVo;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;
import com.torvevio.nebula.mars.sdk.converter.MarsMongoAuthorityAstConverter;
import com.torvevio.nebula.mars.sdk.enums.MarsAuthorityOperatorTypeEnum;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.CriteriaDefinition;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 数据查询拦截策略类<br>
 */
@Component
public class MarsMongoQueryInterceptorStrategy implements MongoQueryInterceptorStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(MarsMongoQueryInterceptorStrategy.class);

	@Autowired
	private MarsAuthorityService marsAuthorityService;
	@Autowired
	private SelectAuthorityModeRegisterService selectAuthorityModeRegisterService;
	@Autowired
	private MarsAuthorityServiceHelper marsAuthorityServiceHelper;
	@Autowired
	private MongoQueryService mongoQueryService;
	/**
	 * Optional injection, so this list is null when no converter beans exist; the converter lookup
	 * treats null and empty alike and finds nothing.
	 */
	@Autowired(required = false)
	private List<MarsMongoAuthorityAstConverter> marsMongoAuthorityAstConverters;
	@Autowired
	private SelectAuthorityModeGroupRegisterService groupRegisterService;
	@Autowired
	private MarsAuthorityExpressionService marsAuthorityExpressionService;

	@Override
	public int sort() {
		// Fixed ordering value reported to whatever runs the interceptor strategies.
		return 0;
	}

	/**
	 * 拦截后,可以对条件进行修改
	 * 
	 * @param query          条件
	 * @param collectionName 集合名称
	 */
	@Override
	public void intercept(Query query, String collectionName) {
		// Without a query or a collection name there is nothing to filter, so the query is left
		// untouched.
		if (Objects.isNull(query) || StringUtils.isBlank(collectionName)) {
			return;
		}
		// 判断是否有菜单code
		MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
		// The list code comes from the thread's authority context; with no list code the request
		// is not under data authority and passes through unfiltered.
		String listCode = marsAuthorityContext.getListCode();
		if (StringUtils.isBlank(listCode)) {
			return;
		}

		// 核心部分
		// 判断是否处于模型构建中
		if (marsAuthorityContext.building()) {
			// A query issued while the authority model is being built, such as one from the
			// services called below, must not be filtered again or it would recurse.
			return;
		}

		// 标记模型构建
		if (!marsAuthorityContext.building()) {
			// Set before any service call below so that Mongo queries made by those services hit
			// the building check above and return at once.
			marsAuthorityContext.setBuilding(true);
		}

		// 数据精准拦截
		MarsAuthorityExpressionVo marsAuthorityExpressionVo = marsAuthorityExpressionService
				.findByListCode(marsAuthorityContext.getListCode());
		// When the expression names its target tables, it only applies if that comma-separated set
		// equals exactly this one collection: "orders,items" against collection "orders" gives
		// unequal sets and the query stays unfiltered.
		if (Objects.nonNull(marsAuthorityExpressionVo)
				&& StringUtils.isNotBlank(marsAuthorityExpressionVo.getSelectTableNames())) {
			String selectTableNames = marsAuthorityExpressionVo.getSelectTableNames();
			Set<String> pointTableNames = Sets.newHashSet(selectTableNames.split(","));
			Set<String> sqlTableNames = Sets.newHashSet(collectionName);
			if (!pointTableNames.equals(sqlTableNames)) {
				return;
			}
		}

		// 获取数据权限详情
		Set<String> marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
		// Codes already matched earlier in this context are reused; otherwise they are looked up
		// by list code and current user and stored back on the context for later queries.
		if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
			// 若没有 则按列表编码和当前用户查找
			Set<MarsAuthority> matchedMarsAuthoritys = marsAuthorityService.findByListCodeAndCurrentUser(listCode);
			// 若还是没有 则不做任何处理
			if (CollectionUtils.isEmpty(matchedMarsAuthoritys)) {
				return;
			}
			// Only authorities whose status is 1 contribute codes, though the full matched set is
			// still stored on the context.
			marsAuthorityCodes = matchedMarsAuthoritys.stream()
					.filter(item -> item.getStatus().intValue() == 1)
					.map(MarsAuthority::getCode).collect(Collectors.toSet());
			marsAuthorityContext.setMatchedMarsAuthorityCodes(marsAuthorityCodes);
			marsAuthorityContext.setMatchedMarsAuthoritys(matchedMarsAuthoritys);
		}

		// Maps the authority codes to their registered mode values; with no registrations there is
		// nothing to filter on.
		Map<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueMapping = selectAuthorityModeRegisterService
				.findByAuthorityCodes(marsAuthorityCodes);
		if (CollectionUtils.isEmpty(selectAuthorityModeValueMapping)) {
			// 若没有值注册提供者 则不做任何处理
			return;
		}

		// The helper combines the context, the registrations and the optional expression into one
		// operator tree with AND/OR nodes, leaf registrations and child operators.
		MarsExpressionOperatorVo marsExpressionOperatorVo = marsAuthorityServiceHelper.buildExpressionOperator(
				marsAuthorityContext, selectAuthorityModeValueMapping, marsAuthorityExpressionVo);

		// 处理模式值转换
		convertRegisterModelValue(marsExpressionOperatorVo);
		// Conversion may drop every leaf, so emptiness is checked after converting, not before.
		if (CollectionUtils.isEmpty(marsExpressionOperatorVo.getModeRegisterList())
				&& CollectionUtils.isEmpty(marsExpressionOperatorVo.getChildrenList())) {
			LOGGER.warn("mongo构建数据权限表达式运算信息为空,请检查!");
			return;
		}

		// The root needs an operator type because buildQueryCriteria combines its conditions with
		// AND or OR.
		if (Objects.isNull(marsExpressionOperatorVo.getOperatorType())) {
			LOGGER.warn("mongo构建数据权限表达式运算符为空,请检查!");
			return;
		}

		// 修改查询条件
		analysisMarsAuthorityDetail(query, collectionName, marsExpressionOperatorVo);
	}

	/**
	 * 根据数据转换key查找对应的mongo值转换器
	 * 
	 * @param converterKey 数据转换key 用于查询对应的值数据转换器
	 * @return 对应的值转换器，未找到时返回null
	 */
	private MarsMongoAuthorityAstConverter findMarsMongoAuthorityAstConverter(String converterKey) {
		// Returns the first converter whose key equals the given key; StringUtils.equals makes a
		// null key match only a converter that also reports a null key.
		if (CollectionUtils.isEmpty(marsMongoAuthorityAstConverters)) {
			return null;
		}
		for (MarsMongoAuthorityAstConverter marsAuthorityValueAstConverter : marsMongoAuthorityAstConverters) {
			String currentConverterKey = marsAuthorityValueAstConverter.converterKey();
			if (StringUtils.equals(currentConverterKey, converterKey)) {
				return marsAuthorityValueAstConverter;
			}
		}
		return null;
	}

	/**
	 * 转换注册表达式中的值
	 * 
	 * @param marsExpressionOperatorVo 模式表达式运算符
	 */
	private void convertRegisterModelValue(MarsExpressionOperatorVo marsExpressionOperatorVo) {
		// Rebuilds the leaf list keeping only registrations that converted successfully, storing
		// the converted value on each kept entry.
		if (!CollectionUtils.isEmpty(marsExpressionOperatorVo.getModeRegisterList())) {
			List<SelectAuthorityModeRegisterVo> list = Lists.newArrayList();
			for (SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo : marsExpressionOperatorVo
					.getModeRegisterList()) {
				// 数据转换 key
				String converterKey = selectAuthorityModeRegisterVo.getConverterKey();
				// 是否为数组值
				boolean isArrayValue = selectAuthorityModeRegisterVo.getArrayValue();
				// 源值数据
				Object value = selectAuthorityModeRegisterVo.getModeValue();
				// 查询条件中的数据类型
				String modeValueClass = selectAuthorityModeRegisterVo.getModeValueClass();
				// A blank class name leaves sourceClass null, and the converter's support check
				// decides whether null is acceptable.
				Class<?> sourceClass = null;
				if (StringUtils.isNotBlank(modeValueClass)) {
					try {
						sourceClass = Class.forName(selectAuthorityModeRegisterVo.getModeValueClass());
					} catch (ClassNotFoundException e) {
						// 当前集合中无对应class
						LOGGER.warn("经过findByAuthorityCodes方法，不会出现这种情况");
						continue;
					}
				}

				// 处理值转换
				MarsMongoAuthorityAstConverter marsMongoAuthorityAstConverter = findMarsMongoAuthorityAstConverter(
						converterKey);
				if (marsMongoAuthorityAstConverter == null) {
					LOGGER.warn("未找到数据权限值转换器实现converterKey:{}", converterKey);
					continue;
				}

				// 是否支持对应的数据类型
				if (!marsMongoAuthorityAstConverter.support(sourceClass, isArrayValue)) {
					LOGGER.warn("数据权限值转换器实现不支持对应数据类型converterKey:{}", converterKey);
					continue;
				}
				// 转换结果值
				Object valueAstResults = marsMongoAuthorityAstConverter.converter(sourceClass, isArrayValue, value);
				if (Objects.isNull(valueAstResults)) {
					LOGGER.warn("数据权限值转换器转换结果值为空converterKey:{}", converterKey);
					continue;
				}
				selectAuthorityModeRegisterVo.setConverterModeValue(valueAstResults);
				list.add(selectAuthorityModeRegisterVo);
			}
			// The filtered list replaces the original, so skipped registrations never reach
			// criteria building.
			marsExpressionOperatorVo.setModeRegisterList(list);
		}
		if (!CollectionUtils.isEmpty(marsExpressionOperatorVo.getChildrenList())) {
			// Children are converted depth-first with the same rules, each pruning its own leaves.
			marsExpressionOperatorVo.getChildrenList().forEach(this::convertRegisterModelValue);
		}
	}

	/**
	 * 根据数据权限表达式修改mongo查询条件
	 * 
	 * @param query                    查询条件
	 * @param collectionName           集合名称
	 * @param marsExpressionOperatorVo 模式表达式运算符
	 */
	private void analysisMarsAuthorityDetail(Query query, String collectionName,
			MarsExpressionOperatorVo marsExpressionOperatorVo) {
		// Collection field names decide which registered fields can actually be filtered on;
		// without them no condition can be bound.
		List<String> collectionFieldNames = mongoQueryService.getCollectionFieldNames(collectionName);
		if (CollectionUtils.isEmpty(collectionFieldNames)) {
			LOGGER.warn("mongo数据权限匹配,没有获取到集合[{}]的字段信息,请检查!", collectionName);
			return;
		}
		Criteria newCriteria = buildQueryCriteria(marsExpressionOperatorVo, Sets.newHashSet(collectionFieldNames));
		// A null or empty criteria object means no leaf matched a field, so the query is left as
		// is.
		if (Objects.isNull(newCriteria) || newCriteria.getCriteriaObject().isEmpty()) {
			return;
		}
		try {
			/*
			 * 下面处理是防止重复
			 */
			Field privateField = Query.class.getDeclaredField("criteria");
			privateField.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, CriteriaDefinition> criteria = (Map<String, CriteriaDefinition>) privateField.get(query);
			// The new key is always "$expr", so a second interception of the same Query adds
			// nothing; a null map also skips the add.
			if (Objects.nonNull(criteria) && Objects.isNull(criteria.get(newCriteria.getKey()))) {
				query.addCriteria(newCriteria);
			}
		} catch (Exception e) {
			LOGGER.error("添加数据权限mongo过滤条件错误", e);
		}
	}

	/**
	 * @param marsExpressionOperatorVo 模式表达式运算符
	 * @param collectionFieldNames     集合字段
	 * @return 构建的查询条件，无可用条件时返回null
	 */
	private Criteria buildQueryCriteria(MarsExpressionOperatorVo marsExpressionOperatorVo,
			Set<String> collectionFieldNames) {
		// 运算类型
		Integer operatorType = marsExpressionOperatorVo.getOperatorType();
		// 只支持与、或运算
		if (!(Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.AND.getType())
				|| Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.OR.getType()))) {
			// Any other operator type makes this node, and thus its whole subtree, yield no
			// condition.
			LOGGER.warn("不支持的数据权限表达公式类型:{}, 请检查!", operatorType);
			return null;
		}
		// 条件体
		List<Criteria> conditionQueryCriteriaList = Lists.newArrayList();
		// 比较自身值
		// 条件转换start
		List<SelectAuthorityModeRegisterVo> modeRegisterList = marsExpressionOperatorVo.getModeRegisterList();
		if (!CollectionUtils.isEmpty(modeRegisterList)) {
			for (SelectAuthorityModeRegisterVo modeRegisterVo : modeRegisterList) {
				// 统一处理类型
				MarsMongoAuthorityAstConverter converter = findMarsMongoAuthorityAstConverter(
						modeRegisterVo.getConverterKey());
				// A leaf whose converter has disappeared since conversion is skipped rather than
				// failing the whole expression.
				if (Objects.isNull(converter)) {
					LOGGER.warn("未找到mongo数据权限值转换器[{}],请检查!", modeRegisterVo.getConverterKey());
					continue;
				}
				// 注册字段值对应请求字段名称
				String matchFieldName = matchFieldName(modeRegisterVo, collectionFieldNames);

				if (StringUtils.isNotBlank(matchFieldName)) {
					// The converter builds the comparison for the matched field using the value
					// converted earlier.
					Criteria queryCriteria = converter.op(matchFieldName, modeRegisterVo.getConverterModeValue());
					conditionQueryCriteriaList.add(queryCriteria);
				}
			}
		}
		// 条件转换end
		// 比较子值
		// 子条件转换start
		List<MarsExpressionOperatorVo> childrenList = marsExpressionOperatorVo.getChildrenList();
		if (!CollectionUtils.isEmpty(childrenList)) {
			for (MarsExpressionOperatorVo operatorVo : childrenList) {
				// Child operators become nested Criteria; children producing nothing are left out,
				// so they do not weaken the combination.
				Criteria queryCriteria = buildQueryCriteria(operatorVo, collectionFieldNames);
				if (Objects.nonNull(queryCriteria)) {
					conditionQueryCriteriaList.add(queryCriteria);
				}
			}
		}
		// 子条件转换end
		if (CollectionUtils.isEmpty(conditionQueryCriteriaList)) {
			return null;
		}
		Criteria criteria;
		if (Objects.equals(operatorType, MarsAuthorityOperatorTypeEnum.OR.getType())) {
			// Each node is anchored on "$expr" equal to true and then joined with OR or AND, which
			// gives every node the same key "$expr".
			criteria = Criteria.where("$expr").is(true).orOperator(conditionQueryCriteriaList);
		} else {
			criteria = Criteria.where("$expr").is(true).andOperator(conditionQueryCriteriaList);
		}
		return criteria;
	}

	/**
	 * @param modeRegisterVo  模式注册信息
	 * @param indexFieldNames 索引字段
	 * @return 匹配到的集合字段名，未匹配时返回null
	 */
	private String matchFieldName(SelectAuthorityModeRegisterVo modeRegisterVo, Set<String> indexFieldNames) {
		// 仓库分组对应的参与字段
		SelectAuthorityModeGroupRegisterVo groupRegisterVo = groupRegisterService
				.findByGroupCode(modeRegisterVo.getGroupCode());
		if (Objects.isNull(groupRegisterVo)) {
			LOGGER.warn("未找到数据权限分组信息[{}],请检查!", modeRegisterVo.getGroupCode());
			return null;
		}
		Set<String> possibleFieldNames = groupRegisterVo.getRepositoryFieldNames();
		possibleFieldNames = ObjectUtils.defaultIfNull(possibleFieldNames, Sets.newHashSet());
		// Returns the first collection field, in set iteration order, matching any group field
		// name case-insensitively, in the collection's own spelling: group {"WarehouseCode"} and
		// collection {"_id","warehouseCode"} give "warehouseCode".
		for (String indexFiledName : indexFieldNames) {
			for (String possibleFieldName : possibleFieldNames) {
				if (StringUtils.equalsAnyIgnoreCase(indexFiledName, possibleFieldName)) {
					return indexFiledName;
				}
			}
		}
		return null;
	}

}
