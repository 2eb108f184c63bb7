/*
 * Keeps, per tenant code, an in-memory map of competence entries loaded from the repository, and
 * answers tree and flat queries against it for a set of role codes. Queries take the static read
 * lock and, when the map for the current tenant code is empty, call findDetailsFromRepository.
 * That method drops the read lock, lets one compare-and-set winner rebuild the map under the write
 * lock with parallel load tasks, and retakes the read lock before returning. The tree query walks
 * the cached tree with an explicit node stack and copies matched nodes, with the ancestors on
 * their path, into a new tree; the list query clones every match into a flat set. Refresh is
 * spread through a Redisson topic, and clearCache empties one app code's map and triggers a
 * reload.
 */
package com.torvevio.nebula.competence.local.service.internal;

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
import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;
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

@Service
public class CompetenceCacheServiceImpl implements CompetenceCacheService {
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private RbacCustomProperties rbacCustomProperties;
    @Autowired
    private Redisson redisson;
    @Autowired
    private CompetenceRepository competenceRepository;
    @Autowired
    private ButtonCacheService buttonCacheService;
    @Autowired
    @Qualifier("_competenceCacheQueryExecutor")
    private ThreadPoolExecutor competenceCacheQueryExecutor;
    private volatile Thread flashingThread = null;
    /**
     * Holds the thread currently rebuilding the cache, or null; compare-and-set on it elects one
     * loader, and the other threads spin until it returns to null.
     */
    private AtomicReference<Thread> atomicReference = new AtomicReference<Thread>(null);
    private static Integer MAX_STEPPING = 200; //查询功能树的最大分页大小
    private static Integer MIN_STEPPING = 50;//查询功能树的最小分页大小
    /**
     * Static, so every instance shares it: queries hold the read lock while walking the cache and
     * the rebuild holds the write lock, so a rebuild waits for running queries to finish and
     * blocks new ones.
     */
    private static ReentrantReadWriteLock competenceloadLock = new ReentrantReadWriteLock();
    /**
     * Maps the code from TenantUtils.getTenantCode() to a map of competence code to cached
     * CompetenceVo; an absent or empty inner map is what triggers a reload.
     */
    private static Map<String, Map<String, CompetenceVo>> competencesCacheMapping = Maps.newConcurrentMap();

    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceCacheServiceImpl.class);

    /**
     * 出发消息，通知各个服务节点进行功能树的缓存更新
     */
    @Override
    public void notifyCacheRefresh(String appCode) {
        Validate.notBlank(appCode, "要求清理功能树缓存时，必须传入appCode");
        LOGGER.info("功能：已通知进行appcode为{}的缓存更新", appCode);
        // The button cache is told to clear before the competence topic is published.
        this.buttonCacheService.notifyCacheClear(appCode);
        // Publishes the app code on the Redisson topic named here; every node subscribed to that
        // topic receives the code.
        RTopic topic = redisson.getTopic("_ALL_COMPETENCE_NOTIFY");
        topic.publish(appCode);
    }

    /**
     * 清理缓存
     */
    @Override
    public void clearCache(String appCode) {
        Validate.notBlank(appCode, "要求清理功能树缓存时，必须传入appCode");
        // The read lock is required because findDetailsFromRepository unlocks it on entry and
        // locks it again before returning; calling that method without holding it makes
        // ReentrantReadWriteLock throw IllegalMonitorStateException.
        ReadLock readLock = competenceloadLock.readLock();
        try {
            readLock.lock();
            LOGGER.info("功能：正在进行appcode为{}的缓存清理", appCode);
            Map<String, CompetenceVo> competencesCache = competencesCacheMapping.get(appCode);
            if (competencesCache != null) {
                competencesCache.clear();
            }
            // The reload is keyed by TenantUtils.getTenantCode(), not by the appCode parameter, so
            // it refills the current tenant's map.
            this.findDetailsFromRepository();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 查询当前登录用户正常状态的所有bigMenu功能
     *
     * @param viewItem   true为bigMenu，否则传null
     * @return 所有正常状态的功能点
     */
    @Override
    public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status, String codeOrComment) {
        // Role codes come from the Spring Security authorities of the current Authentication; each
        // missing piece ends the lookup with null rather than an empty set.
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
        Set<String> roleCodes = authorities.stream().map(GrantedAuthority::getAuthority).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(roleCodes)) {
            return null;
        }
        // Status is reduced to three cases: null stays null, 1 stays 1, and any other value, such
        // as 2 or -1, becomes 0.
        return this.findByViewItemAndRoleCodesAndStatus(viewItem, tenantCode, roleCodes.toArray(new String[]{}), (status == null ? null : (status == 1 ? 1 : 0)), codeOrComment);
    }

    /**
     * 查询符合条件的所有功能树(如果viewItem为true，表示为bigMenu，否则为一般功能)
     *
     * @param viewItem      true为bigMenu，否则传null
     * @param roleCodes     角色code集合
     * @param status        状态
     * @param codeOrComment 功能编码或说明
     * @return 所有正常状态的功能点
     */
    @Override
    public Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String tenantCode, String[] roleCodes, Integer status, String codeOrComment) {
        // The cache key comes from TenantUtils again, not from the tenantCode parameter, which is
        // only handed to the strategy; null is returned when roles are absent or either code is
        // blank.
        String appCode = TenantUtils.getTenantCode();
        if (roleCodes == null || roleCodes.length == 0 ||
            StringUtils.isAnyBlank(tenantCode, appCode)) {
            return null;
        }
        //定义一个读锁，目的是为了缓存不被重复重载
        ReadLock readLock = competenceloadLock.readLock();

        // Admin means at least one role code also appears in the configured ignore-method-check
        // roles; the strategy receives that flag.
        boolean isAdmin = this.comfirmAdmin(roleCodes);
        //定义一个基本的策略工具类，然后后续会根据缓存的实际情况
        //重新进行重复
        CompetenceQueryStrategy competenceQueryStrategy = applicationContext.getBean(
                QueryByViewItemAndRoleCodesAndCodeOrComment.class,
                viewItem, isAdmin, tenantCode, roleCodes, status, codeOrComment, this.rbacCustomProperties.getIgnoreMethodCheckRoles());
        //定义返回结果，用来存放查询返回结果
        Set<CompetenceVo> results = Sets.newLinkedHashSet();
        //首先进行缓存的查找,定义一个栈，用来存放递归是得节点信息
        try {
            readLock.lock();
            // An empty or absent map for this key makes this thread rebuild it, or wait for the
            // thread that is rebuilding it; the read lock is held again when the call returns.
            if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
                this.findDetailsFromRepository();
            }
            //所有顶层菜单全部拿出来
            Collection<CompetenceVo> topCompetences = competencesCacheMapping.get(appCode).values();
            // Only entries with a blank parent code are walked as roots, ordered by sortIndex with
            // null counted as 0.
            List<CompetenceVo> sortedTopCompetences = topCompetences.stream().filter(e -> StringUtils.isBlank(e.getParentCode())).sorted(Comparator.comparingInt((CompetenceVo e) -> e.getSortIndex() == null ? 0 : e.getSortIndex())).collect(Collectors.toList());
            //重新对功能树进行查询，定义一个栈空间
            LinkedList<MatchedCompetenceNode> stack = Lists.newLinkedList();
            // Shared by every root walk: maps a competence code to its clone in the result tree,
            // so later leaves can find an ancestor that is already built and hang new branches
            // under it.
            Map<String, CompetenceVo> matchedCloneCompetenceMapping = Maps.newLinkedHashMap();
            for (CompetenceVo topCompetence : sortedTopCompetences) {
                recursiveQueryCompetenceForTree(competenceQueryStrategy, topCompetence, stack, matchedCloneCompetenceMapping);
            }
            if (!CollectionUtils.isEmpty(matchedCloneCompetenceMapping)) {
                // Only clones with a blank parent code are returned; every other clone reaches the
                // caller as a descendant of one of them. The LinkedHashMap keeps the order in
                // which roots were first cloned, which follows the sorted root order.
                results.addAll(matchedCloneCompetenceMapping.values().stream().filter(item -> StringUtils.isBlank(item.getParentCode())).collect(Collectors.toList()));
            }
        } finally {
            readLock.unlock();
        }
        return results;
    }

    /**
     * 以树的方式递归调用功能字典缓存信息，并返回
     *
     * @param competenceQueryStrategy     查询策略信息，放置不同查询模式的需求
     * @param competence                  当前正在查询的菜单对象信息
     * @param stack                       入栈点
     * @param matchedCloneCompetenceMapping 记录最终该方法返回的结果集合
     */
    private void recursiveQueryCompetenceForTree(CompetenceQueryStrategy competenceQueryStrategy, CompetenceVo competence, LinkedList<MatchedCompetenceNode> stack, Map<String, CompetenceVo> matchedCloneCompetenceMapping) {
        // Pairs the cached entry with its match result; cloneCompetence stays null until
        // buildSubtree copies the node into the result tree.
        MatchedCompetenceNode matchedCompetenceNode = new MatchedCompetenceNode(competenceQueryStrategy.filterCompetence(competence), competence);
        // push adds at the head of the LinkedList, so index 0 is always the node being visited and
        // the highest index is the root of this walk.
        stack.push(matchedCompetenceNode);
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
        //一层层去组织功能树，直到组织数非空
        List<CompetenceVo> children = competence.getChildren();
        // Matching is only resolved when a leaf is reached: the whole path from root to leaf is
        // then on the stack, so matched inner nodes are copied during the walk of their descendant
        // leaves.
        if (!CollectionUtils.isEmpty(children)) {
            for (CompetenceVo competenceVo : children) {
                recursiveQueryCompetenceForTree(competenceQueryStrategy, competenceVo, stack, matchedCloneCompetenceMapping);
            }
        } else {
            //如果当前时子结点了，那么就准备回头了，我们尝试从栈中找到符合条件的，
            // 但是不管怎样，我们最后会把当前的节点弹出
            Integer begin = null, end = null;
            String parentCompetenceCode = null;
            // Scans from the leaf at index 0 toward the root. begin becomes the deepest matched
            // node that is not yet cloned and lies below any ancestor already in the result; end
            // becomes the node just under the deepest ancestor already in the result, or the root
            // if there is none; parentCompetenceCode becomes that ancestor's code.
            for (int index = 0; index < stack.size(); index++) {
                MatchedCompetenceNode nodeItem = stack.get(index);
                CompetenceVo sourceCompetence = nodeItem.competence;
                String competenceCode = sourceCompetence.getCode();
                //从左往右找到第一个匹配点
                //1、第一个匹配点
                if (nodeItem.matched && begin == null && nodeItem.cloneCompetence == null && StringUtils.isBlank(parentCompetenceCode)) {
                    begin = index;
                }
                //2、最后一个匹配点
                if (matchedCloneCompetenceMapping.get(competenceCode) != null && end == null && stack.get(index - 1).cloneCompetence == null) {
                    end = index - 1;
                }
                if (index == (stack.size() - 1) && end == null && stack.get(index).cloneCompetence == null) {
                    end = index;
                }
                //3、找到第一个parent点
                if (matchedCloneCompetenceMapping.get(competenceCode) != null && StringUtils.isBlank(parentCompetenceCode)) {
                    parentCompetenceCode = competenceCode;
                }
            }
            // Example: root A (no match) with child B (match) and leaf C (no match) gives the
            // stack [C, B, A]; begin is 1, no ancestor is cloned, so end is 2, and buildSubtree
            // clones A and B with B under A. A later matching leaf D under B gives [D, B, A];
            // begin is 0, B is in the mapping, so end is 0 and parentCompetenceCode is B's code,
            // and D's clone is added under B's clone. With no match on the path, begin stays null
            // and nothing is built.
            if (end != null && begin != null) {
                MatchedCompetenceNode subTreeNode = buildSubtree(competenceQueryStrategy, end, begin, stack, matchedCloneCompetenceMapping);
                //如果找到了最终的parentCompetenceCode，需要对当前的子树进行挂载工作
                if (StringUtils.isNotBlank(parentCompetenceCode)) {
                    // The new branch is attached to the ancestor's clone held in the mapping, and
                    // the children are then re-sorted so that branches added by different leaves
                    // stay in sortIndex order.
                    CompetenceVo parentCompetence = matchedCloneCompetenceMapping.get(parentCompetenceCode);
                    List<CompetenceVo> currentChildren = parentCompetence.getChildren();
                    if (currentChildren == null) {
                        currentChildren = Lists.newArrayList();
                        parentCompetence.setChildren(currentChildren);
                    }
                    currentChildren.add(subTreeNode.cloneCompetence);
                    // Orders by sortIndex with null counted as 0, then by comment through
                    // StringUtils.compare, which puts a null comment first.
                    currentChildren.sort(new Comparator<CompetenceVo>() {
                        @Override
                        public int compare(CompetenceVo source, CompetenceVo target) {
                            int sourceIndex = (source.getSortIndex() == null ? 0 : source.getSortIndex());
                            int targetIndex = (target.getSortIndex() == null ? 0 : target.getSortIndex());
                            if ((sourceIndex - targetIndex) != 0) {
                                return sourceIndex - targetIndex;
                            }
                            return StringUtils.compare(source.getComment(), target.getComment());
                        }
                    });
                }
            }
        }
        // Popping on every path, leaf or not, keeps the stack equal to the root-to-node path when
        // the recursion returns to the parent.
        stack.pop();
    }

    /**
     * @param competenceQueryStrategy  查询策略
     * @param index                  缓存的最低节点在栈中的层级
     * @param mixNodeIndex                    表示最高的节点的层级
     * @param stack                  这是一个链表，当前方法的递归中，会一次往下获取index方向的节点
     * @param matchedCloneCompetenceMapping 表示一个镜像集合信息，方便后续查询获取对应的parent信息，将实际结果存入
     * @return 返回的是从左侧某一个点组成的一棵子树
     */
    private MatchedCompetenceNode buildSubtree(CompetenceQueryStrategy competenceQueryStrategy, int index, int mixNodeIndex, LinkedList<MatchedCompetenceNode> stack, Map<String, CompetenceVo> matchedCloneCompetenceMapping) {
        // Builds downward from the higher stack index (end) to the lower one (begin): each step
        // clones the node if needed, registers the clone under its code, and adds the clone of the
        // next deeper node as its child.
        MatchedCompetenceNode currentNode = stack.get(index);
        // A node already cloned by an earlier leaf is reused, so its clone keeps the children it
        // already has.
        if (currentNode.cloneCompetence == null) {
            currentNode.cloneCompetence = competenceQueryStrategy.clone(currentNode.competence);
        }
        matchedCloneCompetenceMapping.put(currentNode.cloneCompetence.getCode(), currentNode.cloneCompetence);
        // Recursion stops when index reaches mixNodeIndex; when end equals begin, only that one
        // node is cloned and returned.
        if (index > mixNodeIndex) {
            List<CompetenceVo> children = currentNode.cloneCompetence.getChildren();
            if (children == null) {
                children = Lists.newArrayList();
                currentNode.cloneCompetence.setChildren(children);
            }
            children.add(buildSubtree(competenceQueryStrategy, (index - 1), mixNodeIndex, stack, matchedCloneCompetenceMapping).cloneCompetence);
            // Same ordering as the attachment in recursiveQueryCompetenceForTree: sortIndex with
            // null as 0, then comment.
            children.sort(new Comparator<CompetenceVo>() {
                @Override
                public int compare(CompetenceVo source, CompetenceVo target) {
                    int sourceIndex = (source.getSortIndex() == null ? 0 : source.getSortIndex());
                    int targetIndex = (target.getSortIndex() == null ? 0 : target.getSortIndex());
                    if ((sourceIndex - targetIndex) != 0) {
                        return sourceIndex - targetIndex;
                    }
                    return StringUtils.compare(source.getComment(), target.getComment());
                }
            });
        }
        return currentNode;
    }

    /**
     * 确认是否时管理员角色
     */
    private boolean comfirmAdmin(String[] roleCodes) {
        boolean isAdmin = false;
        if (roleCodes != null && roleCodes.length > 0) {
            // Example: configured roles {ADMIN} and role codes {ADMIN, USER} intersect in ADMIN,
            // so the result is true; a null or empty roleCodes array returns false without reading
            // the configuration.
            Sets.SetView<String> intersections = Sets.intersection(Sets.newHashSet(rbacCustomProperties.getIgnoreMethodCheckRoles()), Sets.newHashSet(roleCodes));
            isAdmin = !CollectionUtils.isEmpty(intersections);
        }
        return isAdmin;
    }

    /**
     * 内部实现进行的全局组织当前租户的功能缓存信息
     */
    private void findDetailsFromRepository() {
        // Both codes come from the same TenantUtils call, so the map key and the tenant handed to
        // every load task are the same value.
        String appCode = TenantUtils.getTenantCode();
        String tenantCode = TenantUtils.getTenantCode();
        // Precondition: the caller holds the read lock. It is released first because a thread
        // holding the read lock of a ReentrantReadWriteLock cannot take the write lock, so the
        // loader below would otherwise wait on itself.
        ReadLock readLock = competenceloadLock.readLock();
        //在方法开始时，释放掉读锁，不然的话，线程在重载功能树缓存过程中，出现等待锁自旋的情况，导致无法为写锁而休眠
        //进一步导致后续清理动作的失败
        readLock.unlock();

        Thread currentThread = Thread.currentThread();
        //加入线程设计时，一个高并发的设计，这个算法基本设计位：在缓存时效后，必然会存在缓存穿透的情况，此时
        //并行的请求访问过来之时，就会进行缓存的重载工作，虽然使用读写锁可以保证一定程度上的体验，但是此时
        //仍然会出现，只要缓存时效过期，会出现上千个线程进行线程的自旋，同时不断通过读写锁在执行高并发的缓存器在构建
        //工作，这种现象类似于缓存击穿，但是实际行为都是自己点的，总之说起来就是痛苦~~~，所以这里考虑增加一个
        boolean isFlashingThread = false;
        // Only the thread that wins this compare-and-set reloads the cache. Every other caller
        // yields until atomicReference goes back to null, then takes its read lock again and reads
        // whatever the winner stored.
        if (isFlashingThread = this.atomicReference.compareAndSet(null, currentThread)) {
            this.flashingThread = currentThread;
        } else {
            //非重载功能树缓存的线程会继续自旋，但是明确的提示他让出动作，省的自己不停的自旋占着CPU不动
            Thread.yield();
        }
        // Losing threads do not load: they yield until the winner clears atomicReference in its
        // finally block, then retake the read lock and return, so their caller reads the map the
        // winner stored. readLock.lock() blocks until the winner has also released the write lock.
        if (!isFlashingThread) {
            // atomicReference is set by the winning compare-and-set itself, so this spin sees it at
            // once and also sees the reset made in the finally block.
            while (this.atomicReference.get() != null) {
                Thread.yield();
            }
            readLock.lock();
            return;
        }
        //定义写锁
        WriteLock writeLock = competenceloadLock.writeLock();
        try {
            // The write lock waits until every other thread has released its read lock, so no
            // query walks the map while it is replaced.
            writeLock.lock();
            LOGGER.info("功能：正在进行appcode为{}的缓存加载", appCode);
            List<Future<Map<String, CompetenceVo>>> taskFutures = Lists.newArrayList();
            //进行主菜单的分批次查询
            List<CompetenceEntity> roots = competenceRepository.findByViewItemAndNullParent(1);
            if (CollectionUtils.isEmpty(roots)) {
                // An empty map is stored when there are no roots; because the query methods treat
                // an empty map as missing, the next query runs this load again.
                competencesCacheMapping.put(appCode, Maps.newConcurrentMap());
                return;
            }
            for (CompetenceEntity root : roots) {
                CompetenceEntityCacheQueryTask menuTask = applicationContext.getBean(
                        CompetenceEntityCacheQueryTask.class,
                        Lists.newArrayList(root), tenantCode, appCode
                );
                taskFutures.add(competenceCacheQueryExecutor.submit(menuTask));
            }
            //非顶层菜单，进行分批次拿取数据
            int count = (int) competenceRepository.countByViewItem(0);
            // The page size is the non-view-item count split over the available processors,
            // clamped to the MIN_STEPPING..MAX_STEPPING range of 50 to 200.
            int availableProcessors = Runtime.getRuntime().availableProcessors();
            availableProcessors = availableProcessors <= 0 ? 1 : availableProcessors;
            // Example: 1000 rows on 8 processors gives 125, kept as is; 1000 rows on 2 processors
            // gives 500, cut to 200; 30 rows on 4 processors gives 7, raised to 50. The lower
            // bound also keeps the division below from ever dividing by zero.
            int steppingCount = count / availableProcessors;
            steppingCount = steppingCount > MAX_STEPPING ? MAX_STEPPING : (steppingCount < MIN_STEPPING ? MIN_STEPPING : steppingCount);
            CompetenceDto competenceDto = new CompetenceDto();
            competenceDto.setTstatus(null);
            competenceDto.setViewItem(false);
            List<CompetenceEntity> pageCompetences = competenceRepository.findAllByConditions(competenceDto);
            // One extra page is always added: 1000 rows at 125 gives 9 pages, eight full ones and
            // a last subList(1000, size), which is empty when the list holds exactly 1000 rows.
            // The pages are views of one list fetched in a single query, so that list must hold at
            // least steppingCount * (pageCount - 1) rows, or subList throws.
            int pageCount = (count / steppingCount) + 1;
            for (int index = 0; index < pageCount; index++) {
                List<CompetenceEntity> subList = null;
                // Every page but the last has exactly steppingCount rows; the last takes whatever
                // remains up to the list size.
                if ((index + 1) < pageCount) {
                    subList = pageCompetences.subList(steppingCount * index, (steppingCount * (index + 1)));
                } else {
                    subList = pageCompetences.subList(steppingCount * index, ((pageCompetences.size())));
                }
                CompetenceEntityCacheQueryTask task = applicationContext.getBean(
                        CompetenceEntityCacheQueryTask.class,
                        subList, tenantCode, appCode);
                taskFutures.add(competenceCacheQueryExecutor.submit(task));
            }
            //进行多线程处理
            Map<String, CompetenceVo> competenceCacheMappingItem = Maps.newConcurrentMap();
            // future.get() waits for each task in submission order; a code returned by more than
            // one task keeps the value from the later task.
            for (Future<Map<String, CompetenceVo>> future : taskFutures) {
                competenceCacheMappingItem.putAll(future.get());
            }
            // Only a complete map is stored: if any task fails, this put is never reached.
            competencesCacheMapping.put(appCode, competenceCacheMappingItem);
        } catch (RuntimeException | ExecutionException | InterruptedException e) {
            // On failure the existing map for the key is emptied, so the next query retries the
            // load, and the cause is rethrown wrapped in IllegalArgumentException.
            if (competencesCacheMapping.get(appCode) != null) {
                competencesCacheMapping.get(appCode).clear();
            }
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            // atomicReference is reset before the write lock is released; waiting threads then
            // leave their spin but block in readLock.lock() until the unlock below.
            atomicReference.compareAndSet(currentThread, null);
            this.flashingThread = null;
            writeLock.unlock();
            // Retaking the read lock restores what the caller held on entry, so the caller's own
            // finally can unlock it; this also runs on the empty-roots return and on the failure
            // path.
            readLock.lock();
        }
    }

    /**
     * <p>
     * Description:依据资源位置查找功能清单
     * </p>
     *
     * @param resource 资源位置
     * @param tstatus  状态
     */
    @Override
    public Set<CompetenceVo> findByResource(String resource, Integer tstatus) {
        // A blank resource gives null; otherwise the results set is filled by findByResources with
        // no method, roles or type.
        if (StringUtils.isBlank(resource)) {
            return null;
        }
        Set<CompetenceVo> results = Sets.newLinkedHashSet();
        String tenantCode = TenantUtils.getTenantCode();
        this.findByResources(new String[]{resource}, null, tstatus, tenantCode, null, null, results);
        return results;
    }

    @Override
    public CompetenceVo findCacheByCompetenceCode(String competenceCode) {
        if (StringUtils.isBlank(competenceCode)) {
            return null;
        }
        // Passing the ignore-method-check roles as the role codes makes the lookup run as admin,
        // limited to view items with status 1 and filtered with the code as codeOrComment. If
        // those configured roles are empty, the inner call returns null, and so does this method.
        Set<CompetenceVo> competenceVoSet = this.findByViewItemAndRoleCodesAndStatus(true, TenantUtils.getTenantCode(),
                rbacCustomProperties.getIgnoreMethodCheckRoles(), 1, competenceCode);
        if (CollectionUtils.isEmpty(competenceVoSet)) {
            return null;
        }
        // The filtered tree is searched for the exact code, and the match is returned with its
        // comment path filled in.
        return getThisCompetenceVo(new ArrayList<>(competenceVoSet), competenceCode, "");
    }

    /**
     * <p>
     * Description: 根据资源路径集合、功能类型清单、租户集合、角色集合查找功能信息集合.
     * </p>
     */
    private void findByResources(String[] resources, String method, Integer status, String tenantCode, String[] roleCodes, String type, Set<CompetenceVo> results) {
        String appCode = TenantUtils.getTenantCode();
        if (resources == null || resources.length == 0) {
            return;
        }
        // roleCodes is null when called from findByResource, which makes isAdmin false.
        boolean isAdmin = this.comfirmAdmin(roleCodes);
        //定义一个基本的策略工具类，然后后续会根据缓存的实际情况
        //重新进行重复
        CompetenceQueryStrategy competenceQueryStrategy = applicationContext.getBean(
                QueryByResourcesAndMethodAndRoleCodes.class,
                resources, false, method, status, tenantCode, roleCodes, type, isAdmin, this.rbacCustomProperties.getIgnoreMethodCheckRoles());
        //首先进行缓存的查找
        ReadLock readLock = competenceloadLock.readLock();
        try {
            readLock.lock();
            // Same reload rule as the tree query: an empty or absent map is rebuilt while this
            // thread's read lock is released, and the lock is retaken afterwards.
            if (CollectionUtils.isEmpty(competencesCacheMapping.get(appCode))) {
                this.findDetailsFromRepository();
            }
            //所有缓存的功能全部拿出来
            Collection<CompetenceVo> cachedCompetences = competencesCacheMapping.get(appCode).values();
            // Every cached entry is walked here, not only roots, ordered by sortIndex with null as
            // 0; each walk also descends into that entry's children.
            List<CompetenceVo> sortedCachedCompetences = cachedCompetences.stream()
                    .sorted((source, target) -> (source.getSortIndex() == null ? 0 : source.getSortIndex()) - (target.getSortIndex() == null ? 0 : target.getSortIndex())).collect(Collectors.toList());
            for (CompetenceVo cacheCompetence : sortedCachedCompetences) {
                this.recursiveQueryCompetenceForList(competenceQueryStrategy, cacheCompetence, results);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 以树的方式递归调用功能字典缓存信息，并返回
     *
     * @param competenceQueryStrategy 查询策略信息，放置不同查询模式的需求
     * @param competence              当前正在查询的菜单对象信息
     * @param queryResult             查询结果集
     */
    private void recursiveQueryCompetenceForList(CompetenceQueryStrategy competenceQueryStrategy, CompetenceVo competence, Set<CompetenceVo> queryResult) {
        // Children are visited whether or not this entry matches, so matches deeper in the tree
        // are found under non-matching parents.
        CompetenceVo copyCompetence = null;
        if (competenceQueryStrategy.filterCompetence(competence)) {
            copyCompetence = competenceQueryStrategy.clone(competence);
        }
        if (copyCompetence != null) {
            // The strategy must return a distinct object, so setButtons below changes only the
            // copy and never the cached entry.
            Validate.isTrue(copyCompetence != competence, "进行功能树查询和构建时，必须使用中拷贝本");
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
            // The copy gets only the buttons for which the strategy's filterButton returned
            // non-null; an entry with no buttons gets an empty list.
            copyCompetence.setButtons(copyButtons);
        }
        //一层层去组织功能树，直到组织数非空
        List<CompetenceVo> children = competence.getChildren();
        if (!CollectionUtils.isEmpty(children)) {
            for (CompetenceVo child : children) {
                this.recursiveQueryCompetenceForList(competenceQueryStrategy, child, queryResult);
            }
        }
    }

    /**
     * 递归时候，需要专用的查询结果树的实体结构，以保证逻辑的清晰，所以这里用这个实体定义一颗多路树的结构
     */
    private static class MatchedCompetenceNode {
        /**
         * Result of the strategy's filterCompetence for the cached entry.
         */
        private boolean matched;
        private CompetenceVo competence;
        /**
         * Clone placed in the result tree; null until buildSubtree copies the node, and a non-null
         * value marks a node that later leaves attach to instead of copying again.
         */
        private CompetenceVo cloneCompetence;

        public MatchedCompetenceNode(boolean matched, CompetenceVo competence) {
            this.matched = matched;
            this.competence = competence;
        }
    }

    /**
     * 获取功能对象,需要返回功能点的Comment信息，其中带"-"说明这个功能是在一个目录结构中
     *
     * @param competenceVos 功能集合
     * @param competenceCode 功能code
     */
    private CompetenceVo getThisCompetenceVo(List<CompetenceVo> competenceVos, String competenceCode, String comment) {
        // Depth-first pre-order search that returns the first entry whose code equals
        // competenceCode; returns null for an empty list, a blank code, or no match.
        if (CollectionUtils.isEmpty(competenceVos) || StringUtils.isBlank(competenceCode)) return null;
        for (CompetenceVo vo : competenceVos) {
            String thisComment = StringUtils.stripToEmpty(vo.getComment());
            // The path is rebuilt from the parent's path for each sibling, so siblings never add
            // to each other's path. Example: parent path "System" and comment "Users" give
            // "System-Users"; a blank comment leaves the parent path unchanged.
            String path = StringUtils.stripToEmpty(comment);
            if (StringUtils.isNotEmpty(thisComment)) {
                if (StringUtils.isNotEmpty(path)) path += "-";
                path += thisComment;
            }
            // The path is written onto every entry visited, including ones whose code does not
            // match.
            vo.setParentCodeAllComment(path);
            if (StringUtils.equals(competenceCode, vo.getCode())) {
                return vo;
            }
            if (!CollectionUtils.isEmpty(vo.getChildren())) {
                CompetenceVo child = getThisCompetenceVo(vo.getChildren(), competenceCode, path);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

}
