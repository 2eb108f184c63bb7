/*
 * Manages personalization templates, each pairing an EuropaInfo record with a style file and a
 * mapping of dimension keys to values; each key is handled by the strategy whose getName() equals
 * it. Writes validate the input, save the entity, run per-key strategy callbacks and event
 * listeners, and register a Redis topic publish that runs only after the transaction commits.
 * Reads rebuild a template's mapping by asking every strategy in list order. The per-user lookup
 * caches its match in a local map keyed tenant_view_account. Cache access is guarded by a
 * read/write lock shared per tenant and view pair, and clearCache drops that pair's entries under
 * the write lock.
 */
package com.torvevio.nebula.europa.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.local.entity.PersonalizationTemplateEntity;
import com.torvevio.nebula.europa.local.repository.EuropaInfoRepository;
import com.torvevio.nebula.europa.local.repository.PersonalizationTemplateRepository;
import com.torvevio.nebula.europa.sdk.event.PersonalizationTemplateEventListener;
import com.torvevio.nebula.europa.sdk.service.EuropaInfoVoService;
import com.torvevio.nebula.europa.sdk.service.PersonalizationTemplateVoService;
import com.torvevio.nebula.europa.sdk.service.strategy.PersonalizationTemplateStrategy;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.europa.sdk.vo.PersonalizationTemplateVo;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.api.RedissonClient;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ConcurrentReferenceHashMap;

/**
 * 个性化样式服务类
 */
@Service
public class PersonalizationTemplateVoServiceImpl implements PersonalizationTemplateVoService {

	@Autowired
	private PersonalizationTemplateRepository personalizationTemplateRepository;

	@Autowired
	private EuropaInfoRepository europaInfoRepository;

	@Autowired
	private EuropaInfoVoService europaInfoVoService;

	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	@Autowired
	private RedissonClient redisson;

	/**
	 * 本地缓存，用于存储当前用户有效的个性化样式信息
	 */
	private Map<String, PersonalizationTemplateVo> cache = new ConcurrentReferenceHashMap<>();

	/**
	 * Optional and lazy: with no strategy beans this stays null, and validate rejects every create
	 * and update because of it.
	 */
	@Autowired(required = false)
	@Lazy
	private List<PersonalizationTemplateStrategy> personalizationTemplateStrategies;

	/**
	 * Optional listeners, notified after each successful create or update inside the same
	 * transaction; an exception from one aborts the write.
	 */
	@Autowired(required = false)
	@Lazy
	private List<PersonalizationTemplateEventListener> personalizationTemplateEventListeners;

	@Override
	@Transactional
	public void create(PersonalizationTemplateVo personalizationTemplate) {
		// validate also fills in the tenant code from TenantUtils when it is blank, so tenantCode
		// read below is never blank afterwards.
		final EuropaInfoVo europaInfoVo = this.validate(personalizationTemplate, "创建个性化样式时");

		final String tenantCode = personalizationTemplate.getTenantCode();
		final String europaInfoCode = personalizationTemplate.getEuropaInfoCode();
		final Map<String, String> mathedMapping = personalizationTemplate.getMathedMapping();
		// The id is cleared so the save always produces a fresh record, whose generated id is
		// copied back onto the caller's object after the save.
		personalizationTemplate.setId(null);

		String code = personalizationTemplate.getCode();
		// The duplicate check resolves the tenant through TenantUtils, not through the template's
		// own tenant code.
		PersonalizationTemplateVo existPersonalizationTemplate = this.findDetailsByCode(code);
		Validate.isTrue(existPersonalizationTemplate == null, "创建个性化样式时，发现已经被使用的个性化样式业务编号，请检查!!");

		// 当有数据新增时，刷新缓存信息
		this.notifyCacheRefreshAfterCommit(tenantCode, europaInfoCode);

		PersonalizationTemplateEntity personalizationTemplateEntity = nebulaToolkitService.copyObjectByBlankList(
				personalizationTemplate, PersonalizationTemplateEntity.class, LinkedHashSet.class, ArrayList.class);
		// 关联数据视图基本信息
		EuropaInfoEntity europaInfoEntity = new EuropaInfoEntity();
		europaInfoEntity.setId(europaInfoVo.getId());
		personalizationTemplateEntity.setEuropaInfo(europaInfoEntity);
		// 保存
		personalizationTemplateRepository.save(personalizationTemplateEntity);
		personalizationTemplate.setId(personalizationTemplateEntity.getId());

		// 回调业务
		boolean matched = false;
		// Each strategy is paired with the mapping key equal to its name. Example: mapping
		// {account=alice, role=admin} with strategies named account and org calls onMappingCreate
		// once, for account with alice; role has no strategy and is skipped without error.
		for (PersonalizationTemplateStrategy personalizationTemplateStrategy : personalizationTemplateStrategies) {
			for (Map.Entry<String, String> entryItem : mathedMapping.entrySet()) {
				String key = entryItem.getKey();
				String value = entryItem.getValue();
				if (StringUtils.equals(personalizationTemplateStrategy.getName(), key)) {
					personalizationTemplateStrategy.onMappingCreate(europaInfoVo, personalizationTemplate, key, value);
					matched = true;
					break;
				}
			}
		}
		// Validate throws an unchecked IllegalArgumentException, so under @Transactional the save
		// above is rolled back when no key matched any strategy.
		Validate.isTrue(matched, "创建时，未找到任何合适的个性化设置维度匹配策略PersonalizationTemplateStrategy，请检查!!");

		if (!CollectionUtils.isEmpty(this.personalizationTemplateEventListeners)) {
			for (PersonalizationTemplateEventListener personalizationTemplateEventListener : this.personalizationTemplateEventListeners) {
				personalizationTemplateEventListener.onCreate(personalizationTemplate);
			}
		}
	}

	/**
	 * Shared precondition check for create and update; onTime prefixes every message so the caller
	 * can tell which operation failed, and the resolved EuropaInfoVo is returned for the strategy
	 * callbacks.
	 */
	private EuropaInfoVo validate(PersonalizationTemplateVo personalizationTemplate, String onTime) {
		// Checked first, so a service without strategies fails before any input is examined.
		Validate.isTrue(!CollectionUtils.isEmpty(this.personalizationTemplateStrategies),
				onTime + "，至少需要指定一种业务扩展策略，请参见PersonalizationTemplateStrategy说明");
		Validate.notNull(personalizationTemplate, onTime + "，创建个性化样式时，样式基本信息必须传入");
		String europaInfoCode = personalizationTemplate.getEuropaInfoCode();
		String fileName = personalizationTemplate.getFileName();
		String relativeLocal = personalizationTemplate.getRelativeLocal();
		String tenantCode = personalizationTemplate.getTenantCode();
		// Mutates the caller's object: the defaulted tenant code stays on it and is what create
		// and update read back.
		if (StringUtils.isBlank(tenantCode)) {
			tenantCode = TenantUtils.getTenantCode();
			personalizationTemplate.setTenantCode(tenantCode);
		}
		String code = personalizationTemplate.getCode();
		final Map<String, String> mathedMapping = personalizationTemplate.getMathedMapping();

		Validate.notBlank(europaInfoCode, onTime + "，必须指定数据视图基本信息业务编号!!");
		// The EuropaInfo record must exist under this tenant; the same code under another tenant
		// does not satisfy it.
		EuropaInfoVo europaInfoVo = this.europaInfoVoService.findByTenantCodeAndCode(tenantCode, europaInfoCode);
		Validate.notNull(europaInfoVo, onTime + "，未找到指定数据视图基本信息!!");
		Validate.notBlank(fileName, onTime + "，样式文件名信息必须填写");
		Validate.notBlank(relativeLocal, onTime + "，样式文件路径信息必须填写");
		Validate.notBlank(code, onTime + "，样式文件信息的业务编号必须传入!!");
		Validate.isTrue(!CollectionUtils.isEmpty(mathedMapping),
				onTime + "，至少指定一个样式信息匹配的业务维度，请检查!!");
		return europaInfoVo;
	}

	@Override
	@Transactional
	public void update(PersonalizationTemplateVo personalizationTemplate) {
		final EuropaInfoVo europaInfoVo = this.validate(personalizationTemplate, "修改个性化样式时");
		final String tenantCode = personalizationTemplate.getTenantCode();
		final String europaInfoCode = personalizationTemplate.getEuropaInfoCode();
		final Map<String, String> mathedMapping = personalizationTemplate.getMathedMapping();

		String code = personalizationTemplate.getCode();
		String id = personalizationTemplate.getId();

		// Unlike create, update needs the id to load the stored row, and the code must match it,
		// so a template can never be renamed by update.
		Validate.notBlank(id, "修改个性化样式设定时，原有个性化样式的id编号必须传入!!");
		PersonalizationTemplateEntity oldPersonalizationTemplateEntity = personalizationTemplateRepository
				.findById(id).orElse(null);
		Validate.notNull(oldPersonalizationTemplateEntity, "修改个性化样式时，未找到指定的个性化样式信息");
		Validate.isTrue(StringUtils.equals(oldPersonalizationTemplateEntity.getCode(), code),
				"修改个性化样式时，其业务编号信息不允许修改");
		// The old mapping has to be read before the save and the strategy callbacks below, because
		// it is rebuilt from the strategies' current state and is the baseline for the diff.
		PersonalizationTemplateVo oldPersonalizationTemplate = this.findDetailsByTenantCodeAndCode(tenantCode, code);

		// 当有数据修改时，刷新缓存信息
		this.notifyCacheRefreshAfterCommit(tenantCode, europaInfoCode);

		// Only the file name and relative path are copied onto the stored entity; every other
		// field keeps its stored value.
		oldPersonalizationTemplateEntity.setFileName(personalizationTemplate.getFileName());
		oldPersonalizationTemplateEntity.setRelativeLocal(personalizationTemplate.getRelativeLocal());
		personalizationTemplateRepository.save(oldPersonalizationTemplateEntity);

		this.updateForMapping(mathedMapping, personalizationTemplate, oldPersonalizationTemplate, europaInfoVo);
		if (!CollectionUtils.isEmpty(this.personalizationTemplateEventListeners)) {
			for (PersonalizationTemplateEventListener personalizationTemplateEventListener : this.personalizationTemplateEventListeners) {
				personalizationTemplateEventListener.onUpdate(personalizationTemplate);
			}
		}
	}

	/**
	 * Diffs the old and new mapping keys and sends each difference to the strategy named by the
	 * key. Example: old {a=1, b=2}, new {b=3, c=4} gives delete a=1 (old value), create c=4 and
	 * modify b=3.
	 */
	private void updateForMapping(final Map<String, String> mathedMapping,
			final PersonalizationTemplateVo personalizationTemplate, PersonalizationTemplateVo oldPersonalizationTemplate,
			final EuropaInfoVo europaInfoVo) {
		Map<String, String> mustCreateMapping = Maps.newLinkedHashMap();
		Map<String, String> mustUpdateMapping = Maps.newLinkedHashMap();
		Map<String, String> mustDeleteMapping = Maps.newLinkedHashMap();

		// Guava SetViews are live over these key sets, so each view is drained into a plain map
		// straight away.
		Set<String> currentMapping = mathedMapping.keySet();
		Set<String> oldMapping = oldPersonalizationTemplate.getMathedMapping().keySet();

		Sets.SetView<String> mustCreateKeys = Sets.difference(currentMapping, oldMapping);
		if (!CollectionUtils.isEmpty(mustCreateKeys)) {
			for (String mustCreateKey : mustCreateKeys) {
				mustCreateMapping.put(mustCreateKey, mathedMapping.get(mustCreateKey));
			}
		}

		Sets.SetView<String> mustDeleteKeys = Sets.difference(oldMapping, currentMapping);
		if (!CollectionUtils.isEmpty(mustDeleteKeys)) {
			for (String mustDeleteKey : mustDeleteKeys) {
				// Deletions carry the old value, since the new mapping no longer has one for that
				// key.
				mustDeleteMapping.put(mustDeleteKey, oldPersonalizationTemplate.getMathedMapping().get(mustDeleteKey));
			}
		}

		Sets.SetView<String> mustUpdateKeys = Sets.intersection(currentMapping, oldMapping);
		if (!CollectionUtils.isEmpty(mustUpdateKeys)) {
			for (String mustUpdateKey : mustUpdateKeys) {
				// Keys present on both sides are always sent as modifications, even when the value
				// is unchanged.
				mustUpdateMapping.put(mustUpdateKey, mathedMapping.get(mustUpdateKey));
			}
		}

		// For each strategy the order is delete, then create, then modify; keys with no strategy
		// of that name are ignored, and nothing here requires any key to match.
		for (PersonalizationTemplateStrategy personalizationTemplateStrategy : this.personalizationTemplateStrategies) {
			String name = personalizationTemplateStrategy.getName();
			for (Map.Entry<String, String> mustDeleteItem : mustDeleteMapping.entrySet()) {
				String mustDeleteItemKey = mustDeleteItem.getKey();
				String mustDeleteItemValue = mustDeleteItem.getValue();
				if (StringUtils.equals(mustDeleteItemKey, name)) {
					personalizationTemplateStrategy.onMappingDelete(europaInfoVo, personalizationTemplate,
							mustDeleteItemKey, mustDeleteItemValue);
				}
			}
			for (Map.Entry<String, String> mustCreateItem : mustCreateMapping.entrySet()) {
				String mustCreateItemKey = mustCreateItem.getKey();
				String mustCreateItemValue = mustCreateItem.getValue();
				if (StringUtils.equals(mustCreateItemKey, name)) {
					personalizationTemplateStrategy.onMappingCreate(europaInfoVo, personalizationTemplate,
							mustCreateItemKey, mustCreateItemValue);
				}
			}
			for (Map.Entry<String, String> mustUpdateItem : mustUpdateMapping.entrySet()) {
				String mustUpdateItemKey = mustUpdateItem.getKey();
				String mustUpdateItemValue = mustUpdateItem.getValue();
				if (StringUtils.equals(mustUpdateItemKey, name)) {
					personalizationTemplateStrategy.onMappingModify(europaInfoVo, personalizationTemplate,
							mustUpdateItemKey, mustUpdateItemValue);
				}
			}
		}
	}

	@Override
	public PersonalizationTemplateVo findEffectiveByCurrentUser(final String europaInfoCode) {
		// Blank input yields null rather than the default template.
		if (StringUtils.isBlank(europaInfoCode)) {
			return null;
		}
		final String tenantCode = TenantUtils.getTenantCode();
		final String account = this.findCurrentAccount();
		// Anonymous callers get the default and are never cached, since the cache key needs an
		// account.
		if (StringUtils.isBlank(account)) {
			return this.findDefaultByEuropaInfoCode(tenantCode, europaInfoCode);
		}
		String key = StringUtils.join(tenantCode, "_", europaInfoCode, "_", account);
		// The lock is per tenant and view, so clearCache for that pair waits for readers and
		// blocks new reads while it runs.
		java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock readLock = this.getReadLockByEuropaCode(tenantCode, europaInfoCode);
		try {
			readLock.lock();
			PersonalizationTemplateVo currentPersonalizationTemplate = this.cache.get(key);
			if (currentPersonalizationTemplate != null) {
				return currentPersonalizationTemplate;
			}
		} finally {
			readLock.unlock();
		}

		// Cache miss: all templates of the view are loaded and each is asked, per strategy,
		// whether it applies to this account.
		Set<PersonalizationTemplateEntity> personalizationTemplates = personalizationTemplateRepository
				.findByTenantCodeAndEuropaInfoCode(tenantCode, europaInfoCode);
		if (CollectionUtils.isEmpty(personalizationTemplates)) {
			return this.findDefaultByEuropaInfoCode(tenantCode, europaInfoCode);
		}
		Set<PersonalizationTemplateVo> personalizationTemplateVos = Sets.newLinkedHashSet();
		for (PersonalizationTemplateEntity personalizationTemplate : personalizationTemplates) {
			PersonalizationTemplateVo personalizationTemplateVo = nebulaToolkitService.copyObjectByBlankList(
					personalizationTemplate, PersonalizationTemplateVo.class, LinkedHashSet.class, ArrayList.class);
			personalizationTemplateVo.setEuropaInfoCode(personalizationTemplate.getEuropaInfo().getCode());
			personalizationTemplateVos.add(personalizationTemplateVo);
		}

		// Strategies form the outer loop, so strategy order decides precedence: the first
		// strategy, and within it the first template, returning a non-blank value wins and later
		// ones are not consulted.
		for (PersonalizationTemplateStrategy personalizationTemplateStrategy : personalizationTemplateStrategies) {
			for (PersonalizationTemplateVo personalizationTemplateVo : personalizationTemplateVos) {
				String mappingKey = personalizationTemplateStrategy.getName();
				String value = null;
				if (StringUtils
						.isNotBlank(value = personalizationTemplateStrategy
								.onRequestByAccount(personalizationTemplateVo, account, tenantCode, mappingKey))) {
					Map<String, String> currentMathedMapping = Maps.newLinkedHashMap();
					currentMathedMapping.put(mappingKey, value);
					// The mapping of the returned copy holds only the one dimension that matched,
					// not the template's full mapping.
					personalizationTemplateVo.setMathedMapping(currentMathedMapping);
					java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock writeLock = this.getWriteLockByEuropaCode(tenantCode, europaInfoCode);
					try {
						writeLock.lock();
						// Only a matched result is cached; when the default is returned, the next
						// call queries the repository again.
						this.cache.put(key, personalizationTemplateVo);
					} finally {
						writeLock.unlock();
					}
					return personalizationTemplateVo;
				}
			}
		}

		return this.findDefaultByEuropaInfoCode(tenantCode, europaInfoCode);
	}

	/**
	 * Builds an unsaved fallback with code default from the EuropaInfo record's own file name and
	 * path; it has no id and no mapping, and null is returned when either code is blank or no
	 * record exists.
	 */
	private PersonalizationTemplateVo findDefaultByEuropaInfoCode(String tenantCode,
																  String europaInfoCode) {
		if (StringUtils.isAnyBlank(tenantCode, europaInfoCode)) {
			return null;
		}
		EuropaInfoEntity europaInfo = this.europaInfoRepository.findByTenantCodeAndCode(tenantCode, europaInfoCode);
		if (europaInfo == null) {
			return null;
		}
		PersonalizationTemplateVo personalizationTemplate = new PersonalizationTemplateVo();
		personalizationTemplate.setCode("default");
		personalizationTemplate.setEuropaInfoCode(europaInfoCode);
		personalizationTemplate.setFileName(europaInfo.getFileName());
		personalizationTemplate.setRelativeLocal(europaInfo.getRelativeLocal());
		personalizationTemplate.setTenantCode(tenantCode);
		return personalizationTemplate;
	}

	@Override
	public PersonalizationTemplateVo findDetailsByCode(String code) {
		if (StringUtils.isBlank(code)) {
			return null;
		}
		// The tenant always comes from TenantUtils, so this can only find templates of the current
		// tenant.
		String tenantCode = TenantUtils.getTenantCode();
		return this.findDetailsByTenantCodeAndCode(tenantCode, code);
	}

	private PersonalizationTemplateVo findDetailsByTenantCodeAndCode(String tenantCode, String code) {
		PersonalizationTemplateEntity personalizationTemplate = personalizationTemplateRepository
				.findByTenantCodeAndCode(tenantCode, code);
		if (personalizationTemplate == null) {
			return null;
		}
		PersonalizationTemplateVo personalizationTemplateVo = nebulaToolkitService
				.copyObjectByBlankList(personalizationTemplate, PersonalizationTemplateVo.class, LinkedHashSet.class,
						ArrayList.class);
		personalizationTemplateVo.setEuropaInfoCode(personalizationTemplate.getEuropaInfo().getCode());

		Map<String, String> currentMathedMapping = Maps.newLinkedHashMap();
		// The mapping is rebuilt by asking every strategy; blank answers are left out, so a
		// template matched by no strategy gets an empty map.
		for (PersonalizationTemplateStrategy personalizationTemplateStrategy : personalizationTemplateStrategies) {
			String mappingKey = personalizationTemplateStrategy.getName();
			String value = personalizationTemplateStrategy.onRequest(personalizationTemplateVo, tenantCode, mappingKey);
			if (StringUtils.isNotBlank(value)) {
				currentMathedMapping.put(mappingKey, value);
			}
		}
		personalizationTemplateVo.setMathedMapping(currentMathedMapping);
		return personalizationTemplateVo;
	}

	@Override
	public Set<PersonalizationTemplateVo> findDetailsByEuropaInfoCode(final String europaInfoCode) {
		// Null, not an empty set, is returned both for a blank code and when the view has no
		// templates, so callers must check for null.
		if (StringUtils.isBlank(europaInfoCode)) {
			return null;
		}
		String tenantCode = TenantUtils.getTenantCode();
		Set<PersonalizationTemplateEntity> personalizationTemplates = personalizationTemplateRepository
				.findByTenantCodeAndEuropaInfoCode(tenantCode, europaInfoCode);
		if (org.springframework.util.CollectionUtils.isEmpty(personalizationTemplates)) {
			return null;
		}
		Set<PersonalizationTemplateVo> personalizationTemplateVos = Sets.newLinkedHashSet();
		for (PersonalizationTemplateEntity personalizationTemplate : personalizationTemplates) {
			PersonalizationTemplateVo personalizationTemplateVo = nebulaToolkitService.copyObjectByBlankList(
					personalizationTemplate, PersonalizationTemplateVo.class, LinkedHashSet.class, ArrayList.class);
			personalizationTemplateVo.setEuropaInfoCode(personalizationTemplate.getEuropaInfo().getCode());
			personalizationTemplateVos.add(personalizationTemplateVo);
		}

		// Same per-strategy rebuild as the single lookup, done for each template; keys follow
		// strategy order.
		for (PersonalizationTemplateVo personalizationTemplateVo : personalizationTemplateVos) {
			Map<String, String> currentMathedMapping = Maps.newLinkedHashMap();
			for (PersonalizationTemplateStrategy personalizationTemplateStrategy : personalizationTemplateStrategies) {
				String mappingKey = personalizationTemplateStrategy.getName();
				String value = personalizationTemplateStrategy.onRequest(personalizationTemplateVo, tenantCode,
						mappingKey);
				if (StringUtils.isNotBlank(value)) {
					currentMathedMapping.put(mappingKey, value);
				}
			}
			personalizationTemplateVo.setMathedMapping(currentMathedMapping);
		}
		return personalizationTemplateVos;
	}

	/**
	 * Static, so the locks are shared by every instance in the JVM; one lock per tenant_view pair,
	 * and nothing in this class removes entries.
	 */
	private static Map<String, ReentrantReadWriteLock> europaLockMapping = Maps.newConcurrentMap();

	private ReentrantReadWriteLock.WriteLock getWriteLockByEuropaCode(final String tenantCode, final String europaCode) {

		String key;
		final ReentrantReadWriteLock lock;
		key = StringUtils.join(tenantCode, "_", europaCode);
		// Double-checked creation: the check under synchronized makes sure only one lock is ever
		// stored per key, so every thread gets the same lock object for a pair.
		while (europaLockMapping.get(key) == null) {
			synchronized (europaLockMapping) {
				if (europaLockMapping.get(key) == null) {
					europaLockMapping.put(key, new ReentrantReadWriteLock());
				}
			}
		}
		lock = europaLockMapping.get(key);
		return lock.writeLock();

	}

	/**
	 * Same key and lock as the write variant, so read and write locks for a pair always belong to
	 * one ReentrantReadWriteLock.
	 */
	private ReentrantReadWriteLock.ReadLock getReadLockByEuropaCode(final String tenantCode, final String europaCode) {
		String key;
		final ReentrantReadWriteLock lock;
		key = StringUtils.join(tenantCode, "_", europaCode);
		while (europaLockMapping.get(key) == null) {
			synchronized (europaLockMapping) {
				if (europaLockMapping.get(key) == null) {
					europaLockMapping.put(key, new ReentrantReadWriteLock());
				}
			}
		}
		lock = europaLockMapping.get(key);
		return lock.readLock();
	}

	/**
	 * Returns the authenticated principal name, or null when there is no context or no
	 * authentication; the caller treats blank as anonymous.
	 */
	private String findCurrentAccount() {
		SecurityContext securityContext = SecurityContextHolder.getContext();
		if (securityContext == null) {
			return null;
		}
		Authentication authentication = securityContext.getAuthentication();
		if (authentication == null) {
			return null;
		}
		String account = authentication.getName();
		return account;
	}

	/**
	 * Sends the cache refresh after the current transaction commits, or at once outside a transaction.
	 */
	private void notifyCacheRefreshAfterCommit(final String tenantCode, final String europaInfoCode) {
		// Inside a transaction the publish waits for a successful commit, so a rollback sends
		// nothing; outside one it is sent at once.
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
				@Override
				public void afterCommit() {
					PersonalizationTemplateVoServiceImpl.this.notifyCacheRefresh(tenantCode, europaInfoCode);
				}
			});
		} else {
			this.notifyCacheRefresh(tenantCode, europaInfoCode);
		}
	}

	/**
	 * 通知其他所有的进程对缓存进行更新
	 *
	 * @param tenantCode     租户编号
	 * @param europaInfoCode 数据视图业务编号
	 */
	public void notifyCacheRefresh(final String tenantCode, final String europaInfoCode) {
		// Blank codes make this a silent no-op.
		if (StringUtils.isAnyBlank(tenantCode, europaInfoCode)) {
			return;
		}
		RTopic topic = redisson.getTopic("_EUROPAINFO_CODE_NOTIFY");
		// The message is tenantCode|europaInfoCode, separated by a pipe, unlike the underscore
		// used in cache and lock keys.
		topic.publish(StringUtils.join(tenantCode, "|", europaInfoCode));
	}

	@Override
	public void clearCache(final String tenantCode, final String europaInfoCode) {
		// Both codes are required here, unlike the lookups, which fall back to TenantUtils.
		Validate.notBlank(tenantCode, "清理数据视图个性样式缓存时，二级租户信息必须传入!!");
		Validate.notBlank(europaInfoCode, "清理数据视图个性样式缓存时，数据视图业务编号信息必须传入!!");
		String key = StringUtils.join(tenantCode, "_", europaInfoCode);
		java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock writeLock = this.getWriteLockByEuropaCode(tenantCode, europaInfoCode);
		try {
			writeLock.lock();
			if (CollectionUtils.isEmpty(this.cache)) {
				return;
			}
			Set<String> keys = this.cache.keySet();
			for (String keyItem : keys) {
				// Matching is by substring anywhere in the key. Example: tenant t1 and view v1
				// give t1_v1, which removes t1_v1_alice; any other key containing t1_v1 is removed
				// too.
				if (StringUtils.indexOf(keyItem, key) != -1) {
					// Removing while iterating the key set is allowed by
					// ConcurrentReferenceHashMap, and the write lock keeps lookups for this pair
					// out until the sweep ends.
					this.cache.remove(keyItem);
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

}
