/*
 * Serves a permission tree from an in-memory cache keyed by app code, then by node code. The first
 * query for an app code, or the first query after clearCache empties its map, loads the whole tree
 * from the competence, role and button stores. The cache and its lock are static, so all instances
 * share them. Each query builds a CompetenceQueryStrategy, takes the read lock, and walks the
 * cached nodes, letting the strategy return filtered copies so cached objects are never handed
 * out. Tree queries keep the nesting and drop rejected subtrees, while list queries flatten
 * matches into an ordered set.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.CompetenceRepository;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.strategy.CompetenceQueryStrategy;
import com.torvevio.nebula.rbac.local.service.strategy.QueryByButtonCodeAndRoleCodes;
import com.torvevio.nebula.rbac.local.service.strategy.QueryByParentNull;
import com.torvevio.nebula.rbac.local.service.strategy.QueryByResourcesAndMethodAndRoleCodes;
import com.torvevio.nebula.rbac.local.service.strategy.QueryByViewItemAndRoleCodes;
import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;
import com.torvevio.nebula.rbac.sdk.service.ButtonVoService;
import com.torvevio.nebula.rbac.sdk.service.CompetenceVoService;
import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;
import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.Redisson;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.CollectionUtils;

/**
 * 功能树服务实现
 */
public class CompetenceVoServiceImpl implements CompetenceVoService {
	@Autowired
	private CompetenceRepository competenceRepository;
	@Autowired
	private RoleRepository roleRepository;
	@Autowired
	private ButtonVoService buttonVoService;
	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	@Autowired
	private RbacCustomProperties rbacCustomProperties;
	/**
	 * Used only by notifyCacheRefresh, to publish on a Redis topic.
	 */
	@Autowired
	private Redisson redisson;

	/**
	 * 当前正在从数据库刷新缓存的线程
	 */
	private volatile Thread flashingThread = null;

	/**
	 * 更新 原子性管理对象
	 */
	private AtomicReference<Thread> atomicReference = new AtomicReference<Thread>(null);

	/**
	 * 当前 功能树缓存
	 */
	private static Map<String, Map<String, CompetenceVo>> competencesCacheMapping = Maps.newConcurrentMap();

	/**
	 * Queries hold the read lock while walking competencesCacheMapping, while reloads and
	 * clearCache take the write lock.
	 */
	private static ReentrantReadWriteLock competenceloadLock = new ReentrantReadWriteLock();

	@Override
	public void clearCache(String appCode) {
		// Throws IllegalArgumentException for a null or blank appCode.
		Validate.notBlank(appCode, "要求清理功能树缓存时，必须传入appCode");
		ReentrantReadWriteLock.WriteLock writeLock = competenceloadLock.writeLock();

		try {
			writeLock.lock();
			// The inner map is emptied, not removed, and either way the next query finds it empty
			// and reloads; an app code with no cache yet is left as it is.
			Map<String, CompetenceVo> competencesCache = competencesCacheMapping.get(appCode);
			if (competencesCache != null) {
				competencesCache.clear();
			}
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void notifyCacheRefresh(String appCode) {
		Validate.notBlank(appCode, "要求清理功能树缓存时，必须传入appCode");

		// Only sends the app code to this topic's subscribers; this method leaves the local cache
		// as it is.
		RTopic topic = redisson.getTopic("_ALL_COMPETENCE_NOTIFY");
		topic.publish(appCode);
	}

	/**
	 * Reloads the tree for the current app code. Precondition: the caller holds the read lock
	 * once, because the first step releases it, as a ReentrantReadWriteLock read lock cannot be
	 * upgraded to the write lock. Every exit path takes the read lock again so the caller's
	 * finally-unlock stays balanced.
	 */
	private void findDetailsFromRepository() {
		String appCode = TenantUtils.getAppCode();
		ReentrantReadWriteLock.ReadLock readLock = competenceloadLock.readLock();
		// 释放读锁
		readLock.unlock();

		// 强制让多个线程，只有一个更新，而别的线程需要等待那个更新的线程完成后，再继续执行查询
		final Thread currentThread = Thread.currentThread();
		// True only for the thread whose compareAndSet moved atomicReference from null to itself.
		boolean isFlashingThread = false;

		// The compareAndSet lets exactly one thread win and reload from the database. Every other
		// thread spins until atomicReference goes back to null.
		if (isFlashingThread = atomicReference.compareAndSet(null, currentThread)) {
			// 如果是当前flashingThread，那么一定是当前线程
			flashingThread = currentThread;
		} else {
			// 让线程主动放弃当前时间段内的运动机会
			Thread.yield();
		}

		// 不是flashing线程时，等待刷新完成后重新获取读锁并返回
		if (!isFlashingThread) {
			// 忙等
			while (atomicReference.get() != null) {
				// 让线程主动放弃当前时间段内的运动机会
				Thread.yield();
			}
			// 如果flashingThread为空，那么说明从数据库更新的过程已完成，在这里，
			// 我们使用readLock来获取当前从数据库更新完成后的数据，毕竟其余的线程可能
			// 是在前面等待
			readLock.lock();
			// If the winning thread's reload failed and left no map, this thread retries the
			// reload itself; the recursive call starts by releasing the read lock just taken.
			if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
				this.findDetailsFromRepository();
			}
			// Returns holding the read lock, which the calling query method releases.
			return;
		}

		// The write lock waits until every read hold is gone; waiting threads dropped theirs at
		// the top of this method, but readers still walking the cache can delay it.
		ReentrantReadWriteLock.WriteLock writeLock = competenceloadLock.writeLock();
		try {
			writeLock.lock();
			// Filled as a fresh map and swapped in at the end, so a failure below leaves the app's
			// previous entry in place.
			Map<String, CompetenceVo> competenceCacheMapping = Maps.newConcurrentMap();
			// 当前所有的功能树对象
			List<CompetenceEntity> allCompetences = competenceRepository.findAll();
			// An empty table throws IllegalArgumentException; the finally block still clears
			// atomicReference and retakes the read lock before the exception reaches the caller.
			Validate.isTrue(!CollectionUtils.isEmpty(allCompetences), "菜单信息为空，请联系管理员!!");

			// 当前所有的顶层功能树对象
			List<CompetenceEntity> currentTopCompetences = allCompetences.stream()
					.filter(e -> e.getViewItem().intValue() == 1).collect(Collectors.toList());
			Validate.isTrue(!CollectionUtils.isEmpty(currentTopCompetences), "发现错误的顶层菜单信息，请联系管理员!!");

			// Entities with viewItem 1 are the roots, copied with "parent" named in the white
			// list.
			List<CompetenceVo> topCompetences = Lists.newArrayList(nebulaToolkitService.copyCollectionByWhiteList(
					currentTopCompetences, CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class,
					ArrayList.class, "parent"));

			// Every root needs a non-blank code, since the code is its key in the cache map.
			Validate.isTrue(topCompetences.stream().noneMatch(item -> StringUtils.isBlank(item.getCode())),
					"发现错误的顶层菜单信息(没有唯一业务编号)，请联系管理员!!");

			CompetenceVo topCompetence = null;
			List<CompetenceEntity> currentCompetenceEntitys = null;
			if (!CollectionUtils.isEmpty(topCompetences)) {
				for (Iterator<CompetenceVo> ite = topCompetences.iterator(); ite.hasNext();) {
					topCompetence = ite.next();
					// The subtree is built from the repositories before the root is stored under
					// its code.
					this.recursiveLoadCompetence(topCompetence);
					competenceCacheMapping.put(topCompetence.getCode(), topCompetence);
				}
			}

			// 恢复非顶层节点
			currentCompetenceEntitys = allCompetences.stream().filter(e -> e.getViewItem().intValue() == 0)
					.collect(Collectors.toList());
			// Entities with viewItem 0 are loaded with their subtrees and stored too, so the map
			// holds entries of both kinds.
			if (!CollectionUtils.isEmpty(currentCompetenceEntitys)) {
				topCompetences = Lists.newArrayList(nebulaToolkitService.copyCollectionByWhiteList(
						currentCompetenceEntitys, CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class,
						ArrayList.class));
				CompetenceVo currentCompetence = null;
				for (Iterator<CompetenceVo> ite = topCompetences.iterator(); ite.hasNext();) {
					currentCompetence = ite.next();
					this.recursiveLoadCompetence(currentCompetence);
					// Put after the roots, so an entry whose code equals a root's replaces that
					// root in the map.
					competenceCacheMapping.put(currentCompetence.getCode(), currentCompetence);
				}
			}
			// 更新缓存
			competencesCacheMapping.put(appCode, competenceCacheMapping);
		} finally {
			// flashing线程刷新完成
			atomicReference.compareAndSet(currentThread, null);
			// Resetting atomicReference above releases the spinning threads. They then block in readLock.lock
			// until the write lock below is released, so they only read after the new map is in
			// place.
			flashingThread = null;
			// 先释放写锁
			writeLock.unlock();
			// 再上读锁
			readLock.lock();
		}
	}

	/**
	 * 进行功能树结构结构的递归恢复。在这个过程中，会将功能树的子功能设置在
	 * CompetenceVo对象的children属性上，并将自身设置为子功能的parent
	 *
	 * @param competence 当前功能对象
	 */
	private void recursiveLoadCompetence(CompetenceVo competence) {
		// 初始化按钮信息
		String competenceId = competence.getId();
		// Each node costs three lookups (buttons, roles, children), and a node reachable from
		// several cached entries is loaded again under each of them as a separate object.
		Set<ButtonVo> buttonVos = buttonVoService.findByTopCompetenceId(competenceId);
		// Buttons are set only when some were found, so a node without any keeps the value the
		// copy gave it.
		if (!CollectionUtils.isEmpty(buttonVos)) {
			competence.setButtons(buttonVos);
		}

		// 对功能设置关联的角色
		List<RoleEntity> roles = roleRepository.findByCompetenceId(competenceId);
		if (!CollectionUtils.isEmpty(roles)) {
			// Example: roles (tenant "t1", role "admin") and (tenant "t2", role "user") become
			// "t1|admin,t2|user"; distinct drops repeats of the same pair.
			List<String> roleCodes = roles.stream().map(item -> {
				return StringUtils.join(new String[] { item.getTenantCode(), "|", item.getRoleCode() });
			}).distinct().collect(Collectors.toList());
			competence.setRoles(StringUtils.join(roleCodes, ","));
		}

		// 有可能没有儿子界面，因此这里使用的是findByParent
		List<CompetenceEntity> childrens = competenceRepository.findByParentId(competenceId);
		// Leaf nodes end here, with children left as the copy gave them.
		if (CollectionUtils.isEmpty(childrens)) {
			return;
		}

		// 复制子功能
		Set<CompetenceVo> childrenVos = Sets.newLinkedHashSet(nebulaToolkitService.copyCollectionByWhiteList(childrens,
				CompetenceEntity.class, CompetenceVo.class, LinkedHashSet.class, ArrayList.class, "buttons"));

		if (!CollectionUtils.isEmpty(childrenVos)) {
			for (Iterator<CompetenceVo> ite = childrenVos.iterator(); ite.hasNext();) {
				CompetenceVo childCompetence = ite.next();
				// Each child's subtree is finished before its parent link is set; the set keeps
				// repository order.
				this.recursiveLoadCompetence(childCompetence);
				childCompetence.setParent(competence);
			}
		}
		competence.setChildren(childrenVos);
	}

	@Override
	public Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String tenantCode,
			String[] roleCodes, Integer status) {
		String appCode = TenantUtils.getAppCode();
		// Returns null, not an empty set, when no role codes are given or when tenantCode or the
		// current app code is blank.
		if (roleCodes == null || roleCodes.length == 0 || StringUtils.isAnyBlank(tenantCode, appCode)) {
			return null;
		}

		ReentrantReadWriteLock.ReadLock readLock = competenceloadLock.readLock();
		// True when any given role code is among the configured ignore-method-check roles; the
		// strategy gets this flag and that role list.
		boolean isAdmin = this.comfirmAdmin(roleCodes);

		// 构建查询策略
		CompetenceQueryStrategy competenceQueryStrategy = new QueryByViewItemAndRoleCodes(viewItem, isAdmin, tenantCode,
				roleCodes, status, rbacCustomProperties.getIgnoreMethodCheckRoles());

		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		try {
			readLock.lock();
			List<CompetenceVo> sortedTopCompetences;
			// Called while holding the read lock; findDetailsFromRepository drops and retakes it,
			// so another thread may do the loading in between.
			if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
				this.findDetailsFromRepository();
			}
			Collection<CompetenceVo> topCompetences = competencesCacheMapping.get(appCode).values();
			if (topCompetences != null && topCompetences.size() > 0) {
				// Only entries whose parent is null or has a blank id count as roots, ordered by
				// ascending sortIndex, which must be non-null because comparingInt unboxes it.
				sortedTopCompetences = topCompetences.stream()
						.filter(e -> e.getParent() == null || StringUtils.isBlank(e.getParent().getId()))
						.sorted(Comparator.comparingInt(CompetenceVo::getSortIndex)).collect(Collectors.toList());
				CompetenceVo copyTopCompetence = null;
				for (Iterator<CompetenceVo> ite = sortedTopCompetences.iterator(); ite.hasNext();) {
					CompetenceVo topCompetence = ite.next();
					copyTopCompetence = this.recursiveQueryCompetenceForTree(competenceQueryStrategy, topCompetence);
					// A null copy means the strategy rejected this root, and its whole subtree is
					// left out.
					if (copyTopCompetence != null) {
						results.add(copyTopCompetence);
					}
				}
			}
			return results;
		} finally {
			// 释放读锁
			readLock.unlock();
		}
	}

	@Override
	public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem) {
		// The tenant comes from TenantUtils, the role codes from the authority strings of the
		// current authentication, and status is passed as null.
		String tenantCode = TenantUtils.getTenantCode();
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
		// Collecting into a set removes repeated authority names before they become the role code
		// array.
		Set<String> roleCodes = authorities.stream().map(item -> item.getAuthority()).collect(Collectors.toSet());
		if (CollectionUtils.isEmpty(roleCodes)) {
			return null;
		}
		return this.findByViewItemAndRoleCodesAndStatus(viewItem, tenantCode, roleCodes.toArray(new String[0]), null);
	}

	@Override
	public Set<CompetenceVo> findByViewItemAndStatusAndParentNull(Boolean viewItem, String tenantCode, Integer status) {
		String appCode = TenantUtils.getAppCode();
		// No roles are checked in this query; a null viewItem or a blank tenant or app code
		// returns null.
		if (viewItem == null || StringUtils.isAnyBlank(tenantCode, appCode)) {
			return null;
		}
		ReentrantReadWriteLock.ReadLock readLock = competenceloadLock.readLock();

		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		try {
			readLock.lock();
			if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
				this.findDetailsFromRepository();
			}
			Collection<CompetenceVo> topCompetences = competencesCacheMapping.get(appCode).values();
			if (topCompetences != null && topCompetences.size() > 0) {
				// Same root selection and ordering as the role-based tree query, but the strategy
				// is built without role codes.
				CompetenceQueryStrategy queryByParentNull = new QueryByParentNull(viewItem, tenantCode, status);
				List<CompetenceVo> sortedTopCompetences = topCompetences.stream()
						.filter(e -> e.getParent() == null || StringUtils.isBlank(e.getParent().getId()))
						.sorted(Comparator.comparingInt(CompetenceVo::getSortIndex)).collect(Collectors.toList());
				CompetenceVo copyTopCompetence = null;
				for (Iterator<CompetenceVo> ite = sortedTopCompetences.iterator(); ite.hasNext();) {
					CompetenceVo topCompetence = ite.next();
					copyTopCompetence = this.recursiveQueryCompetenceForTree(queryByParentNull, topCompetence);
					if (copyTopCompetence != null) {
						results.add(copyTopCompetence);
					}
				}
			}
			return results;
		} finally {
			// 释放读锁
			readLock.unlock();
		}
	}

	/**
	 * 通过当前树的结构，构建其副本对象
	 *
	 * @param competenceQueryStrategy 查询策略
	 * @param competence              功能对象
	 * @return 筛选后的副本对象，不符合条件时为null
	 */
	private CompetenceVo recursiveQueryCompetenceForTree(CompetenceQueryStrategy competenceQueryStrategy,
			CompetenceVo competence) {
		// 数据是一个复制品，绝对不会是原始的对象，必须保证深度copy后的对象，不会发生数据修改
		CompetenceVo copyCompetence = competenceQueryStrategy.filterCompetence(competence);
		// A rejected node ends the recursion here, so none of its descendants appear even if they
		// would match.
		if (copyCompetence == null) {
			return null;
		}
		// The strategy must return a new object; getting the cached instance back throws
		// IllegalArgumentException, because the setters below would otherwise change the shared
		// cache.
		Validate.isTrue(copyCompetence != competence, "进行功能树查询和构建时，必须使用中拷副本");
		// 复制按钮
		Set<ButtonVo> buttons = competence.getButtons();
		Set<ButtonVo> copyButtons = Sets.newLinkedHashSet();
		ButtonVo copyButton = null;
		if (!CollectionUtils.isEmpty(buttons)) {
			for (Iterator<ButtonVo> iterator = buttons.iterator(); iterator.hasNext();) {
				ButtonVo buttonVo = iterator.next();
				copyButton = competenceQueryStrategy.filterButton(buttonVo);
				if (copyButton != null) {
					copyButtons.add(copyButton);
				}
			}
		}
		// The copy always gets a fresh button set, empty when no button passes the filter.
		copyCompetence.setButtons(copyButtons);

		// 子功能
		Set<CompetenceVo> children = competence.getChildren();

		// 子功能的副本集合
		Set<CompetenceVo> copyChildren = Sets.newLinkedHashSet();
		CompetenceVo copyChild = null;

		// Children are replaced only when the cached node has some; otherwise the copy keeps
		// whatever children the strategy's copy carries.
		if (!CollectionUtils.isEmpty(children)) {
			// 遍历子结构，并通过子结构，请创建新的子结构
			for (Iterator<CompetenceVo> childIte = children.iterator(); childIte.hasNext();) {
				CompetenceVo child = childIte.next();
				copyChild = this.recursiveQueryCompetenceForTree(competenceQueryStrategy, child);
				if (copyChild != null) {
					copyChildren.add(copyChild);
				}
			}
			// 重新设置新的子功能
			copyCompetence.setChildren(copyChildren);
		}
		return copyCompetence;
	}

	/**
	 * 判定当前操作的用户角色，是否管理员角色
	 *
	 * @param roleCodes 当前用户所属的角色编号
	 * @return 是否管理员角色
	 */
	private boolean comfirmAdmin(String[] roleCodes) {
		// Example: configured roles {"ADMIN"} and roleCodes {"ADMIN","USER"} intersect in
		// {"ADMIN"}, giving true; a null or empty array gives false without reading the
		// configuration.
		boolean isAdmin = false;
		if (roleCodes != null && roleCodes.length > 0) {
			Sets.SetView<String> intersections = Sets.intersection(
					Sets.newHashSet(rbacCustomProperties.getIgnoreMethodCheckRoles()), Sets.newHashSet(roleCodes));
			isAdmin = !CollectionUtils.isEmpty(intersections);
		}
		return isAdmin;
	}

	@Override
	public Set<CompetenceVo> findByResource(String resource, Integer tstatus) {
		if (StringUtils.isBlank(resource)) {
			return null;
		}
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		// No method, tenant or roles are given, so comfirmAdmin yields false and the strategy gets
		// null roles.
		this.findByResources(new String[] { resource }, null, tstatus, null, null, results);
		return results;
	}

	public Set<CompetenceVo> findByResourceLike(String resource, Integer status) {
		if (StringUtils.isBlank(resource)) {
			return null;
		}
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		// Passes the same arguments as findByResource, so both return the same set for the same
		// input.
		this.findByResources(new String[] { resource }, null, status, null, null, results);
		return results;
	}

	public Set<CompetenceVo> findByResources(String[] resources, String tenantCode, String[] roleCodes) {
		if (resources == null || resources.length == 0) {
			return null;
		}

		// 集合，用于存放查询而来的数据
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		// Status and method are null here, so only resources, tenant and roles reach the strategy.
		this.findByResources(resources, null, null, tenantCode, roleCodes, results);
		return results;
	}

	public CompetenceVo findByResourceAndMethods(String resource, String methods, Integer status) {
		if (StringUtils.isBlank(resource)) {
			return null;
		}

		// 集合，用于存放查询而来的数据
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		this.findByResources(new String[] { resource }, methods, status, null, null, results);

		if (CollectionUtils.isEmpty(results)) {
			return null;
		}
		// Returns the first match in walk order: entries by sortIndex, each followed depth-first
		// by its descendants.
		return results.iterator().next();
	}

	@Override
	public Set<CompetenceVo> findByResourcesAndCurrentAccount(String[] resources) {
		if (resources == null || resources.length == 0) {
			return null;
		}
		String tenantCode = TenantUtils.getTenantCode();
		// the roles of the current account, as findByViewItemAndCurrentAccount reads them
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null || CollectionUtils.isEmpty(authentication.getAuthorities())) {
			return null;
		}
		// Unlike findByViewItemAndCurrentAccount, repeated authority names stay in this array.
		String[] roleCodes = authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);

		// 集合，用于存放查询而来的数据
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		this.findByResources(resources, null, null, tenantCode, roleCodes, results);

		// Returns null rather than an empty set when nothing matches.
		if (CollectionUtils.isEmpty(results)) {
			return null;
		}
		return results;
	}

	/**
	 * 通过资源和角色，查询对应的功能，并通过顶层功能的结构，进行筛选和复制新的结构
	 *
	 * @param resources  需要查询的资源
	 * @param method     对应的请求方法
	 * @param status     对应的生效状态
	 * @param tenantCode 对应的租户编号
	 * @param roleCodes  如果传入了角色，那么可以直接用于判断，其中是否存在管理员，如果是，那么将不再进行后续的角色的判定
	 * @param results    新建的集合，用于存储所有查询而来的数据
	 */
	private void findByResources(String[] resources, String method, Integer status, String tenantCode,
			String[] roleCodes, Set<CompetenceVo> results) {
		String appCode = TenantUtils.getAppCode();
		if (resources == null || resources.length == 0) {
			return;
		}
		// A null roleCodes array gives false here.
		boolean isAdmin = this.comfirmAdmin(roleCodes);
		CompetenceQueryStrategy competenceQueryStrategy = new QueryByResourcesAndMethodAndRoleCodes(resources, false,
				method, status, tenantCode, roleCodes, isAdmin, rbacCustomProperties.getIgnoreMethodCheckRoles());

		ReentrantReadWriteLock.ReadLock readLock = competenceloadLock.readLock();
		try {
			readLock.lock();
			if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
				this.findDetailsFromRepository();
			}
			Collection<CompetenceVo> topCompetences = competencesCacheMapping.get(appCode).values();
			if (topCompetences != null && topCompetences.size() > 0) {
				// Every cached entry is walked, not only roots, so a node cached on its own and
				// also under another entry is visited more than once; the result set merges
				// repeats only as far as CompetenceVo equality does. sortIndex must be non-null,
				// since it is unboxed.
				List<CompetenceVo> sortedTopCompetences = topCompetences.stream()
						.sorted((source, target) -> source.getSortIndex().intValue() - target.getSortIndex().intValue())
						.collect(Collectors.toList());
				for (Iterator<CompetenceVo> ite = sortedTopCompetences.iterator(); ite.hasNext();) {
					CompetenceVo topCompetence = ite.next();
					this.recursiveQueryCompetenceForList(competenceQueryStrategy, topCompetence, results);
				}
			}
		} finally {
			// 释放读锁
			readLock.unlock();
		}
	}

	@Override
	public Set<CompetenceVo> findByButtonCode(String buttonCode) {
		if (StringUtils.isBlank(buttonCode)) {
			return null;
		}

		// 集合，用于存放查询而来的数据
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		// Every filter except buttonCode is null, so no roles are checked.
		this.findByButtonCodeAndRoleCodes(buttonCode, null, null, null, results);
		return results;
	}

	public Set<CompetenceVo> findByRoleCodes(String tenantCode, String[] roleCodes) {
		if (StringUtils.isBlank(tenantCode) || roleCodes == null || roleCodes.length == 0) {
			return null;
		}

		// 集合，用于存放查询而来的数据
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		this.findByButtonCodeAndRoleCodes(null, tenantCode, roleCodes, null, results);
		return results;
	}

	public Set<CompetenceVo> findByRoleCodesAndParentNull(String tenantCode, String[] roleCodes) {
		if (StringUtils.isBlank(tenantCode) || roleCodes == null || roleCodes.length == 0) {
			return null;
		}

		// 集合，用于存放查询而来的数据
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		// Passes true as viewItem to the strategy.
		this.findByButtonCodeAndRoleCodes(null, tenantCode, roleCodes, true, results);
		if (CollectionUtils.isEmpty(results)) {
			return results;
		}

		// Keeps only copies whose parent is null, in the order the results already had.
		return Sets.newLinkedHashSet(
				results.stream().filter(item -> item.getParent() == null).collect(Collectors.toList()));
	}

	/**
	 * 通过业务编号和按钮编号，以及租户编号和角色代码进行查询
	 *
	 * @param buttonCode 需要查询的按钮编号
	 * @param tenantCode 租户编号
	 * @param roleCodes  角色代码数组
	 * @param viewItem   是否菜单
	 * @param results    集合，用于存放查询而来的数据
	 */
	private void findByButtonCodeAndRoleCodes(String buttonCode, String tenantCode, String[] roleCodes,
			Boolean viewItem, Set<CompetenceVo> results) {
		String appCode = TenantUtils.getAppCode();
		boolean isAdmin = this.comfirmAdmin(roleCodes);
		CompetenceQueryStrategy competenceQueryStrategy = new QueryByButtonCodeAndRoleCodes(tenantCode, roleCodes,
				viewItem, buttonCode, isAdmin, roleCodes);

		ReentrantReadWriteLock.ReadLock readLock = competenceloadLock.readLock();
		try {
			readLock.lock();
			// Same cache check and reload as the other queries, made while holding the read lock.
			if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
				this.findDetailsFromRepository();
			}
			Collection<CompetenceVo> topCompetences = competencesCacheMapping.get(appCode).values();
			if (topCompetences != null && topCompetences.size() > 0) {
				// Walks all cached entries by ascending sortIndex, like findByResources, so
				// repeated visits are possible here too.
				List<CompetenceVo> sortedTopCompetences = topCompetences.stream()
						.sorted((source, target) -> source.getSortIndex().intValue() - target.getSortIndex().intValue())
						.collect(Collectors.toList());
				for (Iterator<CompetenceVo> ite = sortedTopCompetences.iterator(); ite.hasNext();) {
					CompetenceVo topCompetence = ite.next();
					this.recursiveQueryCompetenceForList(competenceQueryStrategy, topCompetence, results);
				}
			}
		} finally {
			// 释放读锁
			readLock.unlock();
		}
	}

	/**
	 * 通过当前树的结构，构建最终的集合结构
	 *
	 * @param competenceQueryStrategy 查询策略
	 * @param competence              功能对象
	 * @param queryResult             新建的集合，用于存储所有查询而来的数据
	 */
	private void recursiveQueryCompetenceForList(CompetenceQueryStrategy competenceQueryStrategy,
			CompetenceVo competence, Set<CompetenceVo> queryResult) {
		// 数据是一个复制品，绝对不会是原始的对象，必须保证深度copy后的对象，不会发生数据修改
		CompetenceVo copyCompetence = competenceQueryStrategy.filterCompetence(competence);
		// Unlike the tree walk, a rejected node does not stop the recursion: its children are
		// still visited, so matches below a rejected node still appear.
		if (copyCompetence != null) {
			Validate.isTrue(copyCompetence != competence, "进行功能树查询和构建时，必须使用中拷副本");
			queryResult.add(copyCompetence);
		}

		// 复制按钮
		if (copyCompetence != null) {
			Set<ButtonVo> buttons = competence.getButtons();
			Set<ButtonVo> copyButtons = Sets.newLinkedHashSet();
			ButtonVo copyButton = null;
			if (!CollectionUtils.isEmpty(buttons)) {
				for (Iterator<ButtonVo> iterator = buttons.iterator(); iterator.hasNext();) {
					ButtonVo buttonVo = iterator.next();
					copyButton = competenceQueryStrategy.filterButton(buttonVo);
					if (copyButton != null) {
						copyButtons.add(copyButton);
					}
				}
			}
			// Each accepted copy gets a fresh button set holding only the buttons the strategy
			// accepted.
			copyCompetence.setButtons(copyButtons);
		}

		// 递归处理子功能
		Set<CompetenceVo> children = competence.getChildren();
		if (!CollectionUtils.isEmpty(children)) {
			// 遍历子结构，并通过子结构，请创建新的子结构
			for (Iterator<CompetenceVo> childIte = children.iterator(); childIte.hasNext();) {
				CompetenceVo child = childIte.next();
				// Every match from the whole walk goes into the one shared queryResult set, in
				// pre-order.
				this.recursiveQueryCompetenceForList(competenceQueryStrategy, child, queryResult);
			}
		}
	}
}
