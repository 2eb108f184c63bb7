/*
 * Manages competence records, which form a parent-child menu tree, and their links to roles and
 * buttons, backed by the competence, role and button repositories. Each change validates its
 * input, loads and checks the referenced rows, writes through the repository, and then asks
 * CompetenceVoService to refresh its cache for the current tenant's app code. Create and delete
 * also pass a CompetenceVo copy of the entity to any registered CompetenceEventListener beans.
 * Most writes refresh the cache only after their last database change, so a failed validation
 * throws before any refresh happens. The finder methods mostly delegate to the repository, and
 * some of them return whitelist copies instead of the managed entities.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.entity.UuidEntity;
import com.torvevio.nebula.common.enums.NormalStatusEnum;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.dto.CompetenceConditionDto;
import com.torvevio.nebula.rbac.local.entity.ButtonEntity;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.ButtonRepository;
import com.torvevio.nebula.rbac.local.repository.CompetenceRepository;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.CompetenceService;
import com.torvevio.nebula.rbac.sdk.event.CompetenceEventListener;
import com.torvevio.nebula.rbac.sdk.service.CompetenceVoService;
import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 功能信息核心接口实现类
 */
@Service
public class CompetenceServiceImpl implements CompetenceService {

  @Autowired
  private CompetenceRepository competenceRepository;

  @Autowired
  private ButtonRepository buttonRepository;

  @Autowired
  private RoleRepository roleRepository;

  /**
   * Used only to signal a cache refresh for an app code after writes; it is never read from here.
   */
  @Autowired
  private CompetenceVoService competenceVoService;

  /**
   * 菜单监听器
   */
  @Autowired(required = false)
  private List<CompetenceEventListener> competenceListeners;

  /**
   * Turns managed entities into detached copies, either CompetenceVo objects for listeners or
   * CompetenceEntity copies for some finders, with set and list types chosen per call.
   */
  @Autowired
  private NebulaToolkitService nebulaToolkitService;

  /**
   * Saving and listener calls happen in currentCreate; the cache refresh is kept here so the batch
   * overload can refresh once after all of its items.
   */
  @Override
  @Transactional
  public CompetenceEntity create(CompetenceEntity comp) {
    this.currentCreate(comp);
    // 通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
    return comp;
  }

  /**
   * Shared by both create overloads, and it never refreshes the cache itself. It fills the audit
   * fields, the status and the default sort order, checks the parent, flushes the row, and then
   * notifies the listeners.
   */
  private void currentCreate(CompetenceEntity comp) {
    // 合法性校验
    this.validCompetence(comp);

    // 如果是需要显示功能项到菜单中，必须要输入菜单编码且不能重复
    if (comp.getViewItem().equals(NormalStatusEnum.ENABLE.getStatus())) {
      String code = comp.getCode();
      Validate.notNull(code, "菜单编码不能为空");
      long count = competenceRepository.countByCode(comp.getCode());
      Validate.isTrue(count == 0, "菜单编码不能重复");
    }

    // 菜单主键，自动化生成
    comp.setId(null);
    // The current user's name, or "admin" when there is no authentication, is written to both the
    // create and modify account fields.
    String account = this.findOpUser();
    // 转换为大写
    comp.setMethods(comp.getMethods().toUpperCase());

    // A new competence always starts enabled, whatever status the caller sent.
    comp.setTstatus(NormalStatusEnum.ENABLE.getStatus());

    comp.setCreateTime(new Date());
    comp.setModifyTime(new Date());

    comp.setCreateAccount(account);
    comp.setModifyAccount(account);

    // A missing sort index falls back to 100; a value the caller supplies is kept.
    if (comp.getSortIndex() == null) {
      comp.setSortIndex(100);
    }

    // The parent row must exist, but the reference passed by the caller is stored on the entity
    // rather than the loaded cParent.
    CompetenceEntity parent = comp.getParent();
    if (parent != null) {
      String parentId = parent.getId();
      Validate.notBlank(parentId, "创建菜单时，可以指定上级菜单，但指定的上级菜单需要指定编号信息!!");
      CompetenceEntity cParent = competenceRepository.findById(parentId).orElse(null);
      Validate.notNull(cParent, "未找到上级菜单");
      Validate.isTrue(!parentId.equals(comp.getId()), "不能将自身设置为上级菜单");
      comp.setParent(parent);
    } else {
      comp.setParent(null);
    }
    // Flushing here writes the row before the listeners get their copy of the entity.
    competenceRepository.saveAndFlush(comp);

    // 如果存在菜单监听器
    if (!CollectionUtils.isEmpty(competenceListeners)) {
      // Listeners receive a copied CompetenceVo instead of the managed entity; this block is
      // skipped when no listener beans are registered.
      CompetenceVo competenceVo = nebulaToolkitService.copyObjectByWhiteList(comp,
          CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
      competenceListeners.forEach((item) -> item.onCreated(competenceVo));
    }
  }

  /**
   * Resource may be an empty string but not null; methods and comment must be non-blank; viewItem
   * is required; a given parent must carry a non-blank id. Failures throw NullPointerException or
   * IllegalArgumentException.
   */
  private void validCompetence(CompetenceEntity comp) {
    Validate.notNull(comp, "功能对象不能为空！");

    String resource = comp.getResource();
    Validate.notNull(resource, "功能URL串不能为空! 如果没有功能的url，请传递空字符串!");

    String method = comp.getMethods();
    Validate.notBlank(method, "方法描述不能为空！");

    String comment = comp.getComment();
    Validate.notBlank(comment, "功能备注不能为空！");

    Validate.notNull(comp.getViewItem(), "功能项是否显示在菜单树中必传");

    if (comp.getParent() != null) {
      Validate.notBlank(comp.getParent().getId(), "设置上级菜单必须传入上级菜单id");
    }
  }

  /**
   * All items go through one transaction. If item three fails validation, the runtime exception
   * rolls back items one and two, but their listeners have already been called and the cache is
   * never refreshed.
   */
  @Override
  @Transactional
  public List<CompetenceEntity> create(List<CompetenceEntity> comps) {
    Validate.isTrue(comps != null && !comps.isEmpty(), "批量添加功能时，必须进行批量传参");
    for (CompetenceEntity competence : comps) {
      this.currentCreate(competence);
    }
    // 通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
    return comps;
  }

  /**
   * Only resource, methods, comment, description, type, icon, sort index and parent are copied
   * onto the loaded row. Code, viewItem and status keep their stored values.
   */
  @Override
  @Transactional
  public CompetenceEntity update(CompetenceEntity comp) {
    Validate.notNull(comp, "必须传入需要修改的功能信息!!");
    String compId = comp.getId();
    Validate.notBlank(compId, "错误的功能信息编号，请检查!!");
    this.validCompetence(comp);
    Optional<CompetenceEntity> op = competenceRepository.findById(compId);
    Validate.isTrue(op.isPresent(), "id为%s的功能对象在数据库中不存在！", compId);
    CompetenceEntity currentComp = op.get();

    // 如果是需要显示功能项到菜单中，菜单备注名不能重复
    if (comp.getViewItem().equals(NormalStatusEnum.ENABLE.getStatus())) {
      long count = competenceRepository.countByCommentAndViewItemAndExceptId(currentComp.getId(), comp.getComment(),
          comp.getViewItem());
      Validate.isTrue(count == 0, "菜单备注名重复，请重新输入菜单名!!");
    }

    String account = this.findOpUser();

    currentComp.setResource(comp.getResource());
    currentComp.setMethods(comp.getMethods());
    currentComp.setComment(comp.getComment());
    currentComp.setDescription(comp.getDescription());
    currentComp.setType(comp.getType());

    currentComp.setModifyAccount(account);
    currentComp.setModifyTime(new Date());

    // Unlike create, a null sort index here overwrites the stored value with 100 instead of
    // keeping it.
    if (comp.getSortIndex() == null) {
      currentComp.setSortIndex(100);
    } else {
      currentComp.setSortIndex(comp.getSortIndex());
    }

    currentComp.setIcon(comp.getIcon());

    currentComp.setModifyTime(new Date());
    // Methods are uppercased after being copied, which matches how create stores them.
    currentComp.setMethods(currentComp.getMethods().toUpperCase());

    CompetenceEntity parent = comp.getParent();
    CompetenceEntity oldParent = currentComp.getParent();
    // The parent is only checked when it changes. If the old parent is A and the new one is A,
    // nothing is checked and A stays. A null parent makes the row a root. Any other parent is
    // loaded, checked against self-reference, and walked for cycles.
    if (parent != null && (oldParent == null || !oldParent.getId().equals(parent.getId()))) {
      CompetenceEntity entity = competenceRepository.findById(parent.getId()).orElse(null);
      Validate.notNull(entity, "未找到上级菜单");
      Validate.isTrue(!parent.getId().equals(currentComp.getId()), "不能将自身设置为上级菜单");
      // The set starts with the row's own id, and then the ancestors of the new parent are walked.
      // Example: A is the parent of B and B is the parent of C, and C is set as A's parent. The
      // set is {A}; C's parent B is added; B's parent A is already in the set, so the update
      // throws.
      Set<String> compStack = new HashSet<String>();
      compStack.add(currentComp.getId());
      this.validCompetenceCircular(entity, compStack);
      currentComp.setParent(entity);
    } else if (parent == null) {
      currentComp.setParent(null);
    }

    competenceRepository.saveAndFlush(currentComp);

    // 通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
    return currentComp;
  }

  /**
   * The walk ends at a root, the first ancestor with no parent. Each step adds one id, so a loop
   * already stored above the new parent also stops with an exception instead of recursing forever.
   */
  private void validCompetenceCircular(CompetenceEntity competence, Set<String> compStack) {
    Validate.notNull(competence, "必须传入菜单信息");
    CompetenceEntity parent = competence.getParent();
    if (parent == null) {
      return;
    }
    Validate.isTrue(!compStack.contains(parent.getId()), "形成循环依赖，更新失败，请检查！");
    compStack.add(parent.getId());
    this.validCompetenceCircular(parent, compStack);
  }

  /**
   * A blank id or a null flag throws before any lookup. Otherwise the whole subtree under id is
   * changed before the cache is refreshed.
   */
  @Override
  @Transactional
  public void updateStatus(String id, Boolean flag) {
    if (StringUtils.isEmpty(id) || flag == null) {
      throw new IllegalArgumentException("updateStatus操作时参数错误！");
    }
    this.recursiveUpdateStatus(id, flag);
    // 通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * Depth-first: each node's status becomes 1 for true or 0 for false and is saved, then each
   * child found by parent id is handled. Example: enabling A, which has child B and grandchild C,
   * writes A, B and C in that order. A missing id anywhere throws and rolls back the transaction.
   */
  private void recursiveUpdateStatus(String parentCompetenceId, Boolean flag) {
    Optional<CompetenceEntity> op = competenceRepository.findById(parentCompetenceId);
    Validate.isTrue(op.isPresent(), "指定的功能信息不存在！");
    CompetenceEntity competenceEntity = op.get();
    if (Boolean.TRUE.equals(flag)) {
      competenceEntity.setTstatus(1);
    } else {
      competenceEntity.setTstatus(0);
    }
    competenceEntity.setModifyTime(new Date());
    this.competenceRepository.save(competenceEntity);
    List<CompetenceEntity> childList = this.competenceRepository.findByParentId(parentCompetenceId);
    // A null child list is handled like an empty one, so leaf nodes end the recursion.
    for (int index = 0; childList != null && index < childList.size(); index++) {
      this.recursiveUpdateStatus(childList.get(index).getId(), flag);
    }
  }

  /**
   * Falls back to "admin" when the security context has no Authentication, for example for calls
   * made outside a request.
   */
  private String findOpUser() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    String account = "admin";
    if (authentication != null) {
      account = authentication.getName();
    }
    return account;
  }

  /**
   * Each id is checked for existence, and a link is inserted only when no role-competence link
   * exists yet. A duplicate id in the array or an existing binding is skipped, and an unknown id
   * throws, which rolls back the links already added.
   */
  @Override
  @Transactional
  public void bindRole(String roleId, String[] competenceIds) {
    Validate.notBlank(roleId, "进行功能和角色绑定时，必须指定当前角色技术编号!!");
    Optional<RoleEntity> op = roleRepository.findById(roleId);
    Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
    Validate.isTrue(competenceIds != null && competenceIds.length > 0, "进行功能和角色绑定时，必须至少指定一个功能编号!!");
    for (String competenceId : competenceIds) {
      Optional<CompetenceEntity> opCompetence = competenceRepository.findById(competenceId);
      Validate.isTrue(opCompetence.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
      long count = competenceRepository.countByRoleIdAndCompetenceId(roleId, competenceId);
      if (count == 0) {
        competenceRepository.bindRole(roleId, competenceId);
      }
    }
    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * Removes every current link of the role, then binds the given ids. A null or empty array leaves
   * the role with no competences at all; the existence checks still apply to both phases.
   */
  @Override
  @Transactional
  public void reBindRole(String roleId, String[] competenceIds) {
    Validate.notBlank(roleId, "进行功能和角色绑定时，必须指定当前角色技术编号!!");
    Optional<RoleEntity> op = roleRepository.findById(roleId);
    Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");

    List<CompetenceEntity> competences = competenceRepository.findByRoleId(roleId);
    if (!CollectionUtils.isEmpty(competences)) {
      String[] exsitCompetenceIds = competences.stream()
          .map(UuidEntity::getId).toArray(String[]::new);

      for (String competenceId : exsitCompetenceIds) {
        Optional<CompetenceEntity> optional = competenceRepository.findById(competenceId);
        Validate.isTrue(optional.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
        competenceRepository.unbindRole(roleId, competenceId);
      }
    }
    // After the removal above the count check usually finds zero, but it still stops the same id
    // appearing twice in the array from being inserted twice.
    if (competenceIds != null && competenceIds.length != 0) {
      for (String competenceId : competenceIds) {
        Optional<CompetenceEntity> opCompetence = competenceRepository.findById(competenceId);
        Validate.isTrue(opCompetence.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
        long count = competenceRepository.countByRoleIdAndCompetenceId(roleId, competenceId);
        if (count == 0) {
          competenceRepository.bindRole(roleId, competenceId);

        }
      }
    }
    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * The role and every id must exist; unbindRole is called for each id even when no link is
   * stored.
   */
  @Override
  @Transactional
  public void unbindRole(String roleId, String[] competenceIds) {
    Validate.notBlank(roleId, "进行功能和角色解绑时，必须指定当前角色编号!!");
    Optional<RoleEntity> op = roleRepository.findById(roleId);
    Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
    Validate.isTrue(competenceIds != null && competenceIds.length > 0, "进行功能和角色解绑时，必须至少指定一个功能编号!!");
    for (String competenceId : competenceIds) {
      Optional<CompetenceEntity> optional = competenceRepository.findById(competenceId);
      Validate.isTrue(optional.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
      this.competenceRepository.unbindRole(roleId, competenceId);
    }
    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * When the role has no competences, it returns early, so this path skips the cache refresh.
   */
  @Override
  @Transactional
  public void unbindAllRoles(String roleId) {
    Validate.notBlank(roleId, "角色主键不能为空");
    Optional<RoleEntity> op = roleRepository.findById(roleId);
    Validate.isTrue(op.isPresent(), "没有发现指定的角色信息");
    List<CompetenceEntity> competences = this.competenceRepository.findByRoleId(roleId);
    if (CollectionUtils.isEmpty(competences)) {
      // 这种情况下没有需要解绑的功能项
      return;
    }
    String[] competenceIds = competences.stream()
        .map(UuidEntity::getId).toArray(String[]::new);
    for (String competenceId : competenceIds) {
      Optional<CompetenceEntity> optional = competenceRepository.findById(competenceId);
      Validate.isTrue(optional.isPresent(), "没有发现指定的功能信息[%s]，请检查!!", competenceId);
      this.competenceRepository.unbindRole(roleId, competenceId);
    }

    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * Inserts a button-competence link only when the count query returns zero, so repeated ids are
   * skipped; an unknown id throws and rolls back.
   */
  @Override
  @Transactional
  public void bindButtons(String buttonId, String[] competenceIds) {
    Validate.notBlank(buttonId, "进行按钮和接口绑定时，必须指定当前按钮编号!!");
    Optional<ButtonEntity> op = buttonRepository.findById(buttonId);
    Validate.isTrue(op.isPresent(), "没有发现指定的按钮信息");
    Validate.notEmpty(competenceIds, "进行按钮和接口绑定时，必须至少指定一个按钮编号!!");
    for (String competenceId : competenceIds) {
      CompetenceEntity opCompetence = competenceRepository.findById(competenceId).orElse(null);
      Validate.notNull(opCompetence, "没有发现指定的接口信息[%s]，请检查!!", competenceId);
      long count = buttonRepository.countByCompetenceIdAndButtonId(buttonId, competenceId);
      if (count == 0) {
        buttonRepository.bindCompetence(buttonId, competenceId);
      }
    }

    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * Clears all links of the button first, then binds each id with no existing-link check, so an id
   * given twice is passed to bindCompetence twice. A null or empty array just leaves the button
   * unbound.
   */
  @Override
  @Transactional
  public void reBindButtons(String buttonId, String[] competenceIds) {
    Validate.notBlank(buttonId, "按钮ID不能为空");
    ButtonEntity button = buttonRepository.findById(buttonId).orElse(null);
    Validate.notNull(button, "按钮不存在，请检查！！");

    this.buttonRepository.unbindAllByButtonId(buttonId);

    if (competenceIds != null && competenceIds.length > 0) {
      for (String competenceId : competenceIds) {
        CompetenceEntity opCompetence = competenceRepository.findById(competenceId).orElse(null);
        Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceId);
        this.buttonRepository.bindCompetence(buttonId, competenceId);
      }
    }

    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  @Override
  @Transactional
  public void unbindButtons(String buttonId, String[] competenceIds) {
    Validate.notBlank(buttonId, "进行按钮和接口解绑时，必须指定当前按钮编号!!");
    Optional<ButtonEntity> op = buttonRepository.findById(buttonId);
    Validate.isTrue(op.isPresent(), "没有发现指定的按钮信息");
    Validate.notEmpty(competenceIds, "进行按钮和接口解绑时，必须至少指定一个按钮编号!!");
    for (String competenceId : competenceIds) {
      CompetenceEntity opCompetence = competenceRepository.findById(competenceId).orElse(null);
      Validate.notNull(opCompetence, "没有发现指定的接口信息[%s]，请检查!!", competenceId);
      this.buttonRepository.unbindCompetence(buttonId, competenceId);
    }

    // 授权变化，通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * Deletion is refused while the competence is linked to any role, has any child, or is linked to
   * any button. Listeners are called after the delete, with a copy made from the entity object
   * still held in memory.
   */
  @Override
  @Transactional
  public void deleteById(String competenceId) {
    Validate.notBlank(competenceId, "删除功能时，指定的功能编号必须传递!!");
    Optional<CompetenceEntity> op = competenceRepository.findById(competenceId);
    Validate.isTrue(op.isPresent(), "未发现指定功能编号的功能，请检查参数!!");
    CompetenceEntity currentCompetence = op.get();
    Set<RoleEntity> roles = currentCompetence.getRoles();
    Validate.isTrue(CollectionUtils.isEmpty(roles), "指定的功能已经绑定角色，不能进行删除!!");
    List<CompetenceEntity> childs = competenceRepository.findByParentId(competenceId);
    Validate.isTrue(CollectionUtils.isEmpty(childs), "指定的功能存在子级功能，不能进行删除!!");
    Set<ButtonEntity> buttons = currentCompetence.getButtons();
    Validate.isTrue(CollectionUtils.isEmpty(buttons), "指定的功能已经绑定按钮，不能进行删除!!");
    competenceRepository.delete(currentCompetence);
    // 在删除后通知菜单监听器
    if (!CollectionUtils.isEmpty(competenceListeners)) {
      CompetenceVo competenceVo = nebulaToolkitService.copyObjectByWhiteList(currentCompetence,
          CompetenceVo.class, LinkedHashSet.class, ArrayList.class);
      competenceListeners.forEach((item) -> item.onDeleted(competenceVo));
    }
    // 通知刷新功能缓存
    String appCode = TenantUtils.getAppCode();
    competenceVoService.notifyCacheRefresh(appCode);
  }

  /**
   * A null pageable falls back to page 0 with 50 rows; the condition DTO goes to the repository
   * query unchanged.
   */
  @Override
  public Page<CompetenceEntity> findByConditions(CompetenceConditionDto competence, Pageable pageable) {
    if (pageable == null) {
      pageable = PageRequest.of(0, 50);
    }
    return competenceRepository.findByConditions(pageable, competence);
  }

  /**
   * A blank comment or parent id returns null without a query. A match is returned as a whitelist
   * copy rather than the managed entity.
   */
  @Override
  public CompetenceEntity findByCommentAndViewItemAndParent(String comment, int viewItem, String parentId) {
    if (StringUtils.isAnyBlank(comment, parentId)) {
      return null;
    }
    CompetenceEntity competence = this.competenceRepository.findByCommentAndViewItemAndParent(comment, viewItem, parentId);
    return competence == null ? null
        : nebulaToolkitService.copyObjectByWhiteList(competence, CompetenceEntity.class, HashSet.class, ArrayList.class);
  }

  /**
   * Same as the parent-scoped lookup above, but it matches only root rows, those with no parent.
   */
  @Override
  public CompetenceEntity findByCommentAndViewItemAndParentNull(String comment, int viewItem) {
    if (StringUtils.isBlank(comment)) {
      return null;
    }
    CompetenceEntity competence = this.competenceRepository.findByCommentAndViewItemAndNullParent(comment, viewItem);
    return competence == null ? null
        : nebulaToolkitService.copyObjectByWhiteList(competence, CompetenceEntity.class, HashSet.class, ArrayList.class);
  }

  /**
   * Returns managed entities from the repository directly, with no copy and no paging.
   */
  @Override
  public List<CompetenceEntity> findAll() {
    return this.competenceRepository.findAll();
  }

  /**
   * Counts rows whose viewItem equals the given value.
   */
  @Override
  public long countByViewItem(int viewItem) {
    return this.competenceRepository.countByViewItem(viewItem);
  }

  /**
   * Counts all competence rows, with no filter applied in the code shown.
   */
  @Override
  public long count() {
    return this.competenceRepository.count();
  }
}
