/*
 * Keeps a per-tenant cache of competence trees in a static map and answers permission queries
 * against it by copying the parts that match. A load runs under the write lock of a shared
 * ReentrantReadWriteLock. It queries the root items and the non-visible default items from the
 * repository, hands them as task beans to a thread pool, and puts the merged result maps in as the
 * tenant's entry with one put. Queries hold the read lock and reload when the tenant's map is
 * missing or empty. A strategy bean decides which items and buttons match and produces their
 * copies. The tree query rebuilds the path from each matched item up to its top-level ancestor,
 * while the resource query returns a flat set.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.local.repository.task.CompetenceEntityCacheQueryTask;
import com.torvevio.nebula.competence.local.service.ButtonCacheService;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.local.service.query.CompetenceQueryStrategy;
import com.torvevio.nebula.competence.local.service.query.QueryByResourcesAndMethodAndRoleCodes;
import com.torvevio.nebula.competence.local.service.query.QueryByViewItemAndRoleCodesAndCodeOrComment;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.Redisson;
import org.redisson.api.RTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 功能树缓存Service接口实现类
 */
@Service
public class CompetenceCacheServiceImpl implements CompetenceCacheService {
    private static final Logger log = LoggerFactory.getLogger(CompetenceCacheServiceImpl.class);

    /**
     * Bean Factory
     */
    @Autowired
    private ApplicationContext applicationContext;
    
    /**
     * 全局的配置
     */
    @Autowired
    private RbacCustomProperties rbacCustomProperties;
    
    /**
     * Used only to publish refresh notices on a Redis topic.
     */
    @Autowired
    private Redisson redisson;

    /**
     * 功能持久化接口类
     */
    @Autowired
    private CompetenceRepository competenceRepository;

    /**
     * 按钮缓存接口
     */
    @Autowired
    private ButtonCacheService buttonCacheService;

    /**
     * 功能树遍历使用的线程池
     */
    @Autowired
    @Qualifier("_competenceCacheQueryExecutor")
    private ThreadPoolExecutor competenceCacheQueryExecutor;

    /**
     * 当前功能缓存刷新所在的线程信息
     */
    private volatile Thread flashingThread = null;

    /**
     * 进行缓存刷新的线程引用
     */
    private AtomicReference<Thread> atomicReference = new AtomicReference<>(null);

    /**
     * 查询功能树任务的最大步进，即要求当一个子任务最多查多少条数据库记录
     */
    private static Integer MAX_STEPPING = 200;

    /**
     * 查询功能树任务所允许的最小步进
     */
    private static Integer MIN_STEPPING = 50;

    /**
     * 功能树缓存加载期间的操作锁
     */
    private static ReentrantReadWriteLock competenceloadLock = new ReentrantReadWriteLock();

    /**
     * 功能树缓存Map
     */
    private static Map<String, Map<String, CompetenceVo>> competencesCacheMapping = Maps.newConcurrentMap();

    /**
     * Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
     * blank input, before anything is notified.
     */
    @Override
    public void notifyCacheRefresh(String appCode){
    	//要求清理缓存必须传入操作码
		Validate.notBlank(appCode, "要求清理功能树缓存时，必须传入appCode");
		log.info("功能：已通知进行appcode为{}的缓存更新", appCode);
    	//首先，通知按钮进行缓存清理操作
		buttonCacheService.notifyCacheClear(appCode);
		
		//组织并输出所有的功能树缓存刷新通知
		RTopic topic = redisson.getTopic("_ALL_COMPETENCE_NOTIFY");
		// Only the appCode is sent on the topic; this method does not touch the local map itself.
		topic.publish(appCode);
	}
	
    @Override
	public void clearCache(String appCode){
    	//要求清理缓存必须传入操作码
		Validate.notBlank(appCode, "要求清理功能树缓存时，必须传入appCode");
    	
		//在清理前，必须获得读锁
		ReadLock readLock = competenceloadLock.readLock();
		// The map is emptied while the read lock is held, and the reload below then swaps that
		// read lock for the write lock.
		try {
		    readLock.lock();
			log.info("功能：进行appcode为{}的缓存清理 start", appCode);
			Map<String, CompetenceVo> competencesCache = competencesCacheMapping.get(appCode);
			if (competencesCache!= null){
				competencesCache.clear();
			}
			//缓存加载
			findDetailsFromRepository(1, 1); 
			log.info("功能：进行appcode为{}的缓存清理 end", appCode);
		} finally {
		    readLock.unlock();
		}
	}
	
    @Override
    public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status, String codeOrComment){
    	// The tenant code comes from the thread's tenant context, which is also where the callee
    	// takes its cache key, so both are the same value on this path.
    	String tenantCode = TenantUtils.getTenantCode();
    	SecurityContext securityContext = SecurityContextHolder.getContext();
        
        // Each missing piece of the security context ends the call with null, not an empty set.
        if(securityContext == null){
            return null;
        }
        
        Authentication authentication = securityContext.getAuthentication();
        
        if(authentication == null){
            return null;
        }
        
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
        
        if(CollectionUtils.isEmpty(authorities)){
            return null;
        }
        
        // Every granted authority string is treated as a role code, and duplicates collapse in the
        // set.
        Set<String> roleCodes = authorities.stream().map(grantedAuthority -> {
            return grantedAuthority.getAuthority();
        }).collect(Collectors.toSet());
    	
    	if(CollectionUtils.isEmpty(roleCodes)){
    		return null;
    	}
    	
    	// The status is normalized: null stays null, 1 stays 1, and any other value becomes 0, so
    	// a status of 2 is sent as 0.
    	return this.findByViewItemAndRoleCodesAndStatus(viewItem,tenantCode,roleCodes.toArray(new String[0]),status == null ? null:(status == 1 ? 1 : 0),codeOrComment);
    }
    
    @Override
	public Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String tenantCode, String[] roleCodes, Integer status, String codeOrComment){
		// The cache key comes from the tenant context, while the tenantCode parameter is only
		// passed to the strategy.
		String appCode = TenantUtils.getTenantCode();
		if(roleCodes == null || roleCodes.length == 0 || StringUtils.isAnyBlank(tenantCode, appCode)){
			return null;
		}

		//在任何情况下，都需要进行锁的判定
		ReadLock readLock = competenceloadLock.readLock();
		
		// An admin verdict is worked out here and passed to the strategy, which then decides how
		// much it matches.
		boolean isAdmin = confirmAdmin(roleCodes);

        // The strategy is created through the application context with constructor arguments, so
        // it carries this call's filter values.
        QueryByViewItemAndRoleCodesAndCodeOrComment competenceQueryStrategy = applicationContext.getBean(QueryByViewItemAndRoleCodesAndCodeOrComment.class, viewItem, isAdmin,tenantCode, roleCodes, status, codeOrComment, rbacCustomProperties.getIgnoreMethodCheckRoles());
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		// The lock is taken inside the try block, and the finally unlock balances it; the reload
		// below hands the read lock back before it returns.
		try {
            readLock.lock();
            //如果缓存为空，则需要重新加载
			if(CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))){
				// A reload happens only when this tenant's map is missing or empty. It loads
				// visible, enabled items whatever was requested, as the other loads do.
				findDetailsFromRepository(1, 1);
			}
			// The map is read again, because a reload puts in a new map object.
			Map<String, CompetenceVo> competenceVoMap = competencesCacheMapping.get(appCode);
			if(CollectionUtils.isEmpty(competenceVoMap)){
				return results;
			}
			// Top-level items are those with a blank parent code, sorted by sortIndex with null
			// counted as 0; indexes 3, null and 1 come out in the order null, 1, 3.
			List<CompetenceVo> sortedTopCompetences = competenceVoMap.values().stream()
					.filter(e -> StringUtils.isBlank(e.getParentCode()))
					.sorted(Comparator.comparingInt((CompetenceVo e) -> e.getSortIndex() == null ? 0 : e.getSortIndex())).collect(Collectors.toList());
			// LinkedList.push adds at the head, so index 0 is always the node being visited and
			// the last index is its top-level ancestor.
			LinkedList<MatchedCompetenceNode> stack = Lists.newLinkedList();
			//匹配到的克隆功能映射关系
			Map<String, CompetenceVo> matchedCloneCompetenceMapping = Maps.newLinkedHashMap();
            for (CompetenceVo topCompetence: sortedTopCompetences) {
				//递归判定
				recursiveQueryCompetenceForTree(competenceQueryStrategy, topCompetence, stack, matchedCloneCompetenceMapping);
			}
			if(!CollectionUtils.isEmpty(matchedCloneCompetenceMapping)) {
				// The mapping holds every copied node, so only the copies with an empty parent
				// code are returned; the children hang inside them.
				results.addAll(matchedCloneCompetenceMapping.values().stream().filter(item -> StringUtils.isEmpty(item.getParentCode())).collect(Collectors.toList()));
			}
		} finally{
            readLock.unlock();
		}
		return results;
	}

	private void recursiveQueryCompetenceForTree(CompetenceQueryStrategy competenceQueryStrategy, CompetenceVo competence,LinkedList<MatchedCompetenceNode> stack,Map<String, CompetenceVo> matchedCloneCompetenceMapping) {
		// The strategy judges each cached node once per visit, and its copy stays null until
		// buildSubtree reaches it.
		MatchedCompetenceNode matchedCompetenceNode = new MatchedCompetenceNode(competenceQueryStrategy.filterCompetence(competence), competence);
    	stack.push(matchedCompetenceNode);
		List<ButtonVo> buttons = competence.getButtons();
		List<ButtonVo> copyButtons = Lists.newArrayList();
		// Buttons are filtered before the children are visited, but they are attached only at the
		// end, once it is known whether a copy exists.
		if(!CollectionUtils.isEmpty(buttons)) {
			for(ButtonVo buttonVo : buttons) {
				ButtonVo copyButton = competenceQueryStrategy.filterButton(buttonVo);
				if(copyButton != null) {
					copyButtons.add(copyButton);
				}
			}
		}
		List<CompetenceVo> children = competence.getChildren();
		if(!CollectionUtils.isEmpty(children)) {
			for(CompetenceVo competenceVo : children) {
				recursiveQueryCompetenceForTree(competenceQueryStrategy,competenceVo,stack,matchedCloneCompetenceMapping);
			}
		} else{
			// A leaf triggers a scan of the path from the leaf (index 0) up to the root, which
			// finds which uncopied stretch of the path to copy.
			Integer begin = null,end = null;
			String parentCompetenceCode = null;
			for(int index = 0; index < stack.size(); index ++){
				MatchedCompetenceNode nodeItem = stack.get(index);
				CompetenceVo sourceCompetence = nodeItem.competence;
				String competenceCode = sourceCompetence.getCode();
				// begin is the deepest matched node that has no copy yet and lies below any
				// already-copied ancestor.
				if(nodeItem.matched && begin == null && nodeItem.cloneCompetence == null && StringUtils.isBlank(parentCompetenceCode)){
				    begin = index;
				}
				// end is the node just below the nearest ancestor that already has a copy, so the
				// new chain stops where an existing copy can take it.
				if(matchedCloneCompetenceMapping.get(competenceCode) != null && end == null && stack.get(index - 1).cloneCompetence == null){
					end = index - 1;
				}
				// If no ancestor has a copy, the chain reaches up to the root. For example, in
				// A→B→C with only C matched, the stack is [C,B,A], begin is 0 and end is 2, and
				// the whole path is copied.
				if(index == stack.size() - 1 && end == null && stack.get(index).cloneCompetence == null) {
					end = index;
				}
				// The nearest copied ancestor becomes the parent that the new chain is attached
				// to. For a matched sibling D under the now-copied B, begin and end are both 0 and
				// D's copy joins B's copy.
				if(matchedCloneCompetenceMapping.get(competenceCode) != null && StringUtils.isBlank(parentCompetenceCode)) {
					parentCompetenceCode = competenceCode;
				}
			}
			// Without a matched node on the path, begin stays null and nothing is built for this
			// leaf. A matched inner node is therefore copied through the scan of its leaves.
			if(end != null && begin != null) {
				MatchedCompetenceNode subTreeNode = buildSubtree(competenceQueryStrategy,end, begin, stack,matchedCloneCompetenceMapping);
				if(StringUtils.isNotBlank(parentCompetenceCode)) {
					CompetenceVo parentCompetence = matchedCloneCompetenceMapping.get(parentCompetenceCode);
					List<CompetenceVo> currentChildren = parentCompetence.getChildren();
					if(currentChildren == null){
						currentChildren = Lists.newArrayList();
						parentCompetence.setChildren(currentChildren);
					}
					currentChildren.add(subTreeNode.cloneCompetence);
					// Siblings are ordered by sortIndex, with null as 0, and ties are ordered by
					// comment; StringUtils.compare puts null comments first.
					currentChildren.sort(new Comparator<CompetenceVo>() {
						@Override
						public int compare(CompetenceVo source, CompetenceVo target) {
							int sourceIndex = source.getSortIndex() == null ? 0 : source.getSortIndex();
							int targetIndex = target.getSortIndex() == null ? 0 : target.getSortIndex();
							if(sourceIndex - targetIndex != 0) return sourceIndex - targetIndex;
							return StringUtils.compare(source.getComment(), target.getComment());
						}
					});
				}
			}
		}
		// The node's clone (made here or for one of its descendants) carries only the buttons the
		// strategy let through.
		if(matchedCompetenceNode.cloneCompetence != null) {
			matchedCompetenceNode.cloneCompetence.setButtons(copyButtons);
		}

    	// Popping keeps the stack equal to the path from the root to the node being visited.
    	stack.pop();
	}

	/**
	 * Copies the stack entries from index down to mixNodeIndex and links each copy as the child of
	 * the one above it. It returns the node at index, whose copy heads the chain.
	 */
	private MatchedCompetenceNode buildSubtree(CompetenceQueryStrategy competenceQueryStrategy, int index,int mixNodeIndex, LinkedList<MatchedCompetenceNode> stack,Map<String, CompetenceVo> matchedCloneCompetenceMapping){
    	MatchedCompetenceNode currentNode = stack.get(index);
    	// A node that already has a copy keeps it, so one node never gets two copies when several
    	// leaves share it.
    	if(currentNode.cloneCompetence == null){
    		currentNode.cloneCompetence = competenceQueryStrategy.clone(currentNode.competence);
    	}

    	// Every copy is registered by code, so later leaf scans recognize it as an already-copied
    	// ancestor.
    	matchedCloneCompetenceMapping.put(currentNode.cloneCompetence.getCode(),currentNode.cloneCompetence);

    	// Recursion stops at mixNodeIndex; because indexes drop toward the leaf, each step links
    	// the next deeper node as a child.
    	if(index > mixNodeIndex) {
			List<CompetenceVo> children = currentNode.cloneCompetence.getChildren();
			if(children == null){
				children = Lists.newArrayList();
				currentNode.cloneCompetence.setChildren(children);
			}
			children.add(buildSubtree(competenceQueryStrategy,index - 1, mixNodeIndex, stack,matchedCloneCompetenceMapping).cloneCompetence);
			children.sort(new Comparator<CompetenceVo>() {
				@Override
				public int compare(CompetenceVo source, CompetenceVo target) {
					int sourceIndex = source.getSortIndex() == null ? 0 : source.getSortIndex();
					int targetIndex = target.getSortIndex() == null ? 0 : target.getSortIndex();
					if(sourceIndex - targetIndex != 0) return sourceIndex - targetIndex;
					return StringUtils.compare(source.getComment(), target.getComment());
				}
			});
		}
		return currentNode;
	}

	/**
	 * Returns true if any role equals "admin" ignoring case, or if any role is in the configured
	 * ignore-method-check roles. ["ADMIN"] gives true, ["ops"] with configured ["ops","audit"]
	 * gives true, and null or empty gives false.
	 */
	private boolean confirmAdmin(String[] roleCodes){
		boolean isAdmin = false;
		
		if(roleCodes != null && roleCodes.length > 0){
			for(String roleCode : roleCodes){
				if("admin".equalsIgnoreCase(roleCode)){
					isAdmin = true;
					return isAdmin;
				}
			}
			
			Sets.SetView<String> intersections = Sets.intersection(
					Sets.newHashSet(rbacCustomProperties.getIgnoreMethodCheckRoles()), 
					Sets.newHashSet(roleCodes));
			
			isAdmin = !CollectionUtils.isEmpty(intersections);
		}
		return isAdmin;
	}

    /**
     * 从数据库中提取指定条件的功能信息
     * 
     * @param viewItem 是否可视
     * @param status 当前状态
     */
    private void findDetailsFromRepository(int viewItem, int status) {
    	// The cache key and the tenant code passed to the tasks come from the same tenant context.
    	String appCode = TenantUtils.getTenantCode();
        String tenantCode = TenantUtils.getTenantCode();
        
        ReadLock readLock = competenceloadLock.readLock();
        //释放调用方持有的读锁，以便获取写锁
        readLock.unlock();
        Thread currentThread = Thread.currentThread();
        //首先获得写锁，一个时刻只允许一个线程进行缓存加载操作，其他操作都需要进行等待
        WriteLock writeLock = competenceloadLock.writeLock();
        
        try {
            // Waits until every other reader and writer has let go. The cache is reloaded even if
            // another thread loaded it while this thread was waiting.
            writeLock.lock();
            log.info("功能：正在进行appcode为{}的缓存加载", appCode);
            //获取到写锁以后，则进行缓存加载
            List<Future<Map<String, CompetenceVo>>> taskFutures = Lists.newArrayList();
            List<CompetenceEntity> roots = competenceRepository.findByViewItemAndNullParent(viewItem, status);
            // With no roots, an empty map is stored and the non-visible defaults are skipped; an
            // empty map makes the next query load again.
            if (CollectionUtils.isEmpty(roots)) {
                competencesCacheMapping.put(appCode, Maps.newConcurrentMap());
                return;
            }
            // Each root gets its own task, which loads that root's tree.
            for (CompetenceEntity root : roots) {
                CompetenceEntityCacheQueryTask menuTask = applicationContext.getBean(CompetenceEntityCacheQueryTask.class,
                        Lists.newArrayList(root), tenantCode, appCode);
                taskFutures.add(competenceCacheQueryExecutor.submit(menuTask));
            }

            //查询非可视的默认功能
            CompetenceDto competenceDto = new CompetenceDto();
            competenceDto.setTstatus(status);
            competenceDto.setViewItem(false);
            competenceDto.setType("default");

            List<CompetenceEntity> pageCompetences = competenceRepository.findAllByConditions(competenceDto);

            if (!CollectionUtils.isEmpty(pageCompetences)) {
                //拆分并并行处理
                Lists.partition(pageCompetences, MAX_STEPPING).forEach((List<CompetenceEntity> subList) -> {
                    CompetenceEntityCacheQueryTask task = applicationContext.getBean(CompetenceEntityCacheQueryTask.class, subList,
                            tenantCode, appCode);
                    taskFutures.add(competenceCacheQueryExecutor.submit(task));
                });
            }

            //汇总所有任务的结果后，整体替换该应用的功能树缓存
            Map<String, CompetenceVo> competenceCacheMappingItem = Maps.newConcurrentMap();
            for (Future<Map<String, CompetenceVo>> future : taskFutures) {
                // get blocks until each task finishes, and a failed task surfaces here as
                // ExecutionException.
                Map<String, CompetenceVo> data = future.get();
                if (!CollectionUtils.isEmpty(data)) {
                    // Results are merged in submission order, so for a key that appears twice the
                    // later task's entry wins.
                    competenceCacheMappingItem.putAll(data);
                }
            }
            // Readers find either no map, the map that was there before, or the complete new one,
            // never a half-filled one.
            competencesCacheMapping.put(appCode, competenceCacheMappingItem);
        } catch (RuntimeException | ExecutionException | InterruptedException e) {
            // On any failure the tenant's current map is emptied and the cause is rethrown as
            // IllegalArgumentException, so the next query tries to load again.
            if(competencesCacheMapping.get(appCode) != null) {
            	competencesCacheMapping.get(appCode).clear();
            }
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            atomicReference.compareAndSet(currentThread, null);
            flashingThread = null;
            //在最后进行写锁操作的释放，并重新获得调用方所需的读锁
            writeLock.unlock();
            // The read lock is taken again so the caller's own finally unlock stays balanced, even
            // after a failure.
            readLock.lock();
        }
    }

	@Override
	public Set<CompetenceVo> findByResource(String resource, Integer tstatus) {
		if(StringUtils.isBlank(resource)) return null;
		Set<CompetenceVo> results = Sets.newLinkedHashSet();
		String tenantCode = TenantUtils.getTenantCode();
		// With no role codes the admin verdict is false, and method and type are passed as null.
		findByResources(new String[] {resource}, null, tstatus, tenantCode, null, null, results);
		return results;
	}

	private void findByResources(String[] resources, String method, Integer status, String tenantCode, String[] roleCodes,
			String type, Set<CompetenceVo> results) {
		String appCode = TenantUtils.getTenantCode();
		if(resources == null || resources.length == 0) {
			return;
		}
		
		boolean isAdmin = confirmAdmin(roleCodes);

        CompetenceQueryStrategy competenceQueryStrategy = applicationContext.getBean(QueryByResourcesAndMethodAndRoleCodes.class, resources, false,method, status, tenantCode, roleCodes, type, isAdmin, rbacCustomProperties.getIgnoreMethodCheckRoles());
        //在任何情况下，都需要进行锁的判定
        ReadLock readLock = competenceloadLock.readLock();
        try {
            readLock.lock();
            if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
                findDetailsFromRepository(1, 1);
            }
            // Every cached entry is scanned, not only the top-level ones, because child menus are
            // entries of the map too.
            Collection<CompetenceVo> cachedCompetences = competencesCacheMapping.get(appCode).values();
            List<CompetenceVo> sortedCachedCompetences = cachedCompetences.stream()
                    .sorted((source, target) -> Integer.compare(source.getSortIndex() == null ? 0 : source.getSortIndex(), target.getSortIndex() == null ? 0 : target.getSortIndex())).collect(Collectors.toList());
            for (CompetenceVo cacheCompetence : sortedCachedCompetences) {
                recursiveQueryCompetenceForList(competenceQueryStrategy, cacheCompetence, results);
            }
        } finally {
            readLock.unlock();
        }
	}

	/**
	 * Flat traversal: every matching cached node is added on its own, with only its filtered
	 * buttons. Child menus are entries of the cache too, so children are not walked again.
	 */
	private void recursiveQueryCompetenceForList(CompetenceQueryStrategy competenceQueryStrategy, CompetenceVo competence, Set<CompetenceVo> queryResult){
		CompetenceVo copyCompetence = null;
		if(competenceQueryStrategy.filterCompetence(competence)){
			copyCompetence = competenceQueryStrategy.clone(competence);
		}
		if(copyCompetence != null) {
			// A copy that is the cached object itself is rejected, because setting its buttons
			// below would change the cache.
			Validate.isTrue(copyCompetence != competence, "进行功能树查询和构建时，必须使用中拷副本");
			queryResult.add(copyCompetence);
		}
		if (copyCompetence != null) {
			List<ButtonVo> buttons = competence.getButtons();
			List<ButtonVo> copyButtons = Lists.newArrayList();
			if (!CollectionUtils.isEmpty(buttons)) {
				for (ButtonVo buttonVo : buttons) {
					ButtonVo copyButton = competenceQueryStrategy.filterButton(buttonVo);
					if (copyButton != null) {
						copyButtons.add(copyButton);
					}
				}
			}
			copyCompetence.setButtons(copyButtons);
		}
	}

	/**
	 * One entry of the traversal stack: the cached node, the strategy's match verdict for it, and
	 * its copy once one is built.
	 */
	private static class MatchedCompetenceNode{
    	private boolean matched;
    	private CompetenceVo competence;
    	private CompetenceVo cloneCompetence;
    	public MatchedCompetenceNode(boolean matched, CompetenceVo competence) {
			this.matched = matched;
			this.competence = competence;
		}
	}

	@Override
	public CompetenceVo findCacheByCompetenceCode(String competenceCode) {
		if (StringUtils.isBlank(competenceCode)) {
			return null;
		}
		// The configured ignore-method-check roles are used as role codes, so the lookup runs with
		// the admin verdict whenever that list is non-empty, restricted to visible, enabled items.
		Set<CompetenceVo> competenceVoSet = this.findByViewItemAndRoleCodesAndStatus(true,TenantUtils.getTenantCode(),rbacCustomProperties.getIgnoreMethodCheckRoles(),1,competenceCode);
		if (CollectionUtils.isEmpty(competenceVoSet)) {
			return null;
		}
		return getThisCompetenceVo(new ArrayList<CompetenceVo>(competenceVoSet), competenceCode,"");
	}

	/**
	 * Searches the copied trees depth-first for the first item with the code. Along the way it
	 * records on each visited item a breadcrumb of comments joined with "-": under parent
	 * "System", child "Users" gets "System-Users", and a child with a blank comment keeps
	 * "System".
	 */
	private CompetenceVo getThisCompetenceVo(List<CompetenceVo> competenceVos,String competenceCode,String comment){
		if (CollectionUtils.isEmpty(competenceVos)||StringUtils.isBlank(competenceCode)) {
			return null;
		}
		String parentComment = StringUtils.stripToEmpty(comment);
		for (CompetenceVo vo : competenceVos) {
			String thisComment = StringUtils.stripToEmpty(vo.getComment());
			// The breadcrumb is reset from the parent's value for each sibling, so siblings do not
			// pick up each other's comments.
			comment = parentComment;
			if (StringUtils.isNotEmpty(thisComment)) {
				if (StringUtils.isNotEmpty(comment)) {
					comment += "-";
				}
				comment += thisComment;
			}
			vo.setParentCodeAllComment(comment);
			if (StringUtils.equals(competenceCode, vo.getCode())) {
				return vo;
			}
			if (!CollectionUtils.isEmpty(vo.getChildren())) {
				CompetenceVo child = getThisCompetenceVo(vo.getChildren(), competenceCode, comment);
				if (child!=null) {
					return child;
				}
			}
		}
		return null;
	}
}
