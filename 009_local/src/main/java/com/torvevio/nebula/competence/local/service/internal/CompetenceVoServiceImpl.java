/*
 * Handles create, update, status change, delete and lookup for competence records, converting
 * between CompetenceEntity rows in CompetenceRepository and concrete CompetenceVo objects. Each
 * record carries a type string that selects a CompetenceRegister. The register supplies the
 * concrete VO and button classes used when parsing JSON, and it may supply the VOs returned by
 * reads. Create and update check codes and parents (update also checks for cycles), stamp audit
 * fields from the Spring Security user, save, bind or rebind roles through
 * CompetenceRoleMappingService, and notify any CompetenceEventListener beans; delete also
 * notifies, status changes do not. Reads filter by roles, tenant, status and display flag, drop
 * the role filter for configured roles, and assemble the results into sorted trees whose missing
 * ancestors are loaded by code.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.common.enums.NormalStatusEnum;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceRoleMappingEntity;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.sdk.config.CompetenceCustomProperties;
import com.torvevio.nebula.competence.sdk.event.CompetenceEventListener;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 基础的功能接口视图服务实现
 *
 */
@Service
public class CompetenceVoServiceImpl implements CompetenceVoService {

    /**
     * Supplies the ignoreMethodCheckRoles list that comfirmAdmin checks to decide whether a read
     * drops its role filter.
     */
    @Autowired
    private RbacCustomProperties rbacCustomProperties;
    @Autowired
    private CompetenceRepository competenceRepository;
    @Autowired
    private CompetenceRoleMappingService competenceRoleMappingService;
    /**
     * All CompetenceRegister beans; getCompetenceRegister picks the first one whose getType equals
     * a record's type, so every type string used in stored data or incoming JSON needs a matching
     * register or the call fails.
     */
    @Autowired
    private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;
    /**
     * Optional and lazily resolved, so this may be null when no listener bean exists; every use is
     * guarded by CollectionUtils.isEmpty, which treats null as empty.
     */
    @Autowired(required = false)
    @Lazy
    private List<CompetenceEventListener> competenceListeners;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    /**
     * Its getReBindOnRoleUpdate flag decides whether an update that carries no role codes still
     * rebinds roles.
     */
    @Autowired
    private CompetenceCustomProperties competenceCustomProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceVoServiceImpl.class);

    /**
     * The JSON is first turned into the concrete VO class of its type, and createHandle then fills
     * that same instance with the new id, which is the object returned.
     */
    @Override
    @Transactional
    public CompetenceVo create(JSONObject competenceJson) {
        Validate.notNull(competenceJson, "添加功能时，发现错误的功能信息，请检查!!");

        CompetenceVo currentCompetenceVo = this.convertCompetenceVo(competenceJson, "创建时");

        this.createHandle(currentCompetenceVo);

        return currentCompetenceVo;
    }

    /**
     * For callers that already hold a concrete VO; it skips JSON parsing and goes straight to
     * createHandle.
     */
    @Transactional
    public CompetenceVo create(CompetenceVo competence) {
        return this.createHandle(competence);
    }

    /**
     * Shared insert path. It requires a non-blank code that no stored record uses yet and a
     * non-null viewItem, and it resolves the parent by code. It then saves, writes the generated
     * id back into the given VO, binds each role code and finally tells the listeners, so callers
     * see the new id on the object they passed in.
     */
    private CompetenceVo createHandle(CompetenceVo competence) {
        Validate.notNull(competence, "必须传入需要添加的功能信息!!");
        Class<?> competenceClass = competence.getClass();
        boolean isAbs = Modifier.isAbstract(competenceClass.getModifiers());
        Validate.isTrue(!isAbs, "添加功能时，指定的功能信息不能是抽象的，必须有某一个具体的功能实现模块所支持!!");

        // The entity is built from the VO first. Code, icon, viewItem, sort index and parent are
        // then checked or set on it below, before anything is saved.
        CompetenceEntity comp = nebulaToolkitService
            .copyObjectByWhiteList(
                competence,
                CompetenceEntity.class, LinkedHashSet.class, ArrayList.class);

        // Audit fields use the authenticated name, or "admin" when there is no authentication;
        // creator and modifier start out identical.
        String account = this.findOpUser();
        comp.setTstatus(NormalStatusEnum.ENABLE.getStatus());
        comp.setCreateTime(new Date());
        comp.setModifyTime(new Date());
        comp.setCreateAccount(account);
        comp.setCreateName("超级管理员");
        comp.setModifyAccount(account);
        comp.setModifyName("超级管理员");

        String code = competence.getCode();
        Validate.notBlank(code, "添加时，菜单/功能的业务编号必须传入!!");
        // A code already present in the repository is rejected here, before any write happens.
        CompetenceEntity existCompetence = competenceRepository.findByCode(code);
        Validate.isTrue(existCompetence == null, "添加时发现，菜单/功能的业务编号已被使用，请检查!!");
        comp.setIcon(competence.getIcon());
        Validate.notNull(competence.getViewItem(), "功能项是否显示在菜单树中必传");
        comp.setViewItem(competence.getViewItem());
        // The entity's sortIndex is only set here when the VO has none. For example, a VO with a
        // null sortIndex is stored at 100 and so sorts after siblings at 0 to 99 in trees built on
        // reads.
        if (competence.getSortIndex() == null) {
            comp.setSortIndex(100);
        }

        String parentCode = competence.getParentCode();
        // A blank parent code makes the record a root. Otherwise the parent must already exist,
        // and its id and code are taken from the stored parent.
        if (StringUtils.isNotBlank(parentCode)) {
            CompetenceEntity cParent = competenceRepository.findByCode(parentCode);
            Validate.notNull(cParent, "未找到上级菜单");
            Validate.isTrue(
                !StringUtils.equals(parentCode, competence.getCode()),
                "不能将自身设置为上级菜单"
            );

            comp.setParentId(cParent.getId());
            comp.setParentCode(cParent.getCode());
        } else {
            comp.setParentId(null);
        }

        // The id is assigned by the save, so it can only be copied back into the VO after this
        // point; role binding below runs once the row is written.
        competenceRepository.saveAndFlush(comp);
        competenceRepository.flush();
        competence.setId(comp.getId());

        Set<String> roleCodes = competence.getRoleCodes();

        if (!CollectionUtils.isEmpty(roleCodes)) {
            // Each role code is bound through its own call, each time with this single competence
            // code.
            for (String roleCode : roleCodes) {
                competenceRoleMappingService.bindRole(roleCode, new String[]{comp.getCode()});
            }
        }

        // Listeners receive the caller's VO, now carrying the generated id, after the save and the
        // role bindings.
        if (!CollectionUtils.isEmpty(this.competenceListeners)) {
            competenceListeners.forEach(item -> {
                item.onCreated(competence);
            });
        }
        return competence;
    }

    /**
     * Each element is parsed with its own type's register and inserted in array order. A null or
     * empty array is refused, and the first element that fails parsing or validation stops the
     * loop with an exception, so no list is returned.
     */
    @Override
    @Transactional
    public List<CompetenceVo> create(JSONArray comps) {
        Validate.isTrue(!CollectionUtils.isEmpty(comps), "添加时，发现错误的多条功能信息，请检查!!");

        List<CompetenceVo> competenceVos = Lists.newArrayList();
        for (int index = 0; index < comps.size(); index++) {
            JSONObject comp = comps.getJSONObject(index);

            CompetenceVo currentCompetenceVo = this.convertCompetenceVo(comp, "创建时");

            competenceVos.add(this.create(currentCompetenceVo));
        }

        return competenceVos;
    }

    /**
     * Same as the JSON array form but without parsing; the given list itself is returned, with
     * each element now holding its new id.
     */
    @Transactional
    public List<CompetenceVo> create(List<CompetenceVo> comps) {
        Validate.isTrue(!CollectionUtils.isEmpty(comps), "添加时，发现错误的多条功能信息，请检查!!");

        for (CompetenceVo competence : comps) {
            this.createHandle(competence);
        }

        return comps;
    }


    private String findOpUser() {
        Authentication authentication = SecurityContextHolder
            .getContext()
            .getAuthentication();

        // Fallback account used when the security context holds no authentication.
        String account = "admin";
        if (authentication != null) {
            account = authentication.getName();
        }
        return account;
    }

    /**
     * Parses a JSON object into the concrete VO class registered for its "type" field; the type
     * must be non-blank and match a register, and onTime only prefixes the validation messages.
     */
    private CompetenceVo convertCompetenceVo(JSONObject json, String onTime) {
        Validate.notNull(json, onTime + "，错误的json格式信息");

        String type = json.getString("type");
        Validate
            .notBlank(type, onTime + "，错误的按钮/功能类型信息，请检查!!");

        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this.getCompetenceRegister(type);

        final Class<? extends ButtonVo> currentButtonClass = matchedCompetenceRegister.getButtonClass();
        final Class<? extends CompetenceVo> currentCompetenceClass = matchedCompetenceRegister.getCompetenceClass();

        // Per-call parser config that redirects deserializer lookups for the abstract CompetenceVo
        // and ButtonVo types to the register's concrete classes. The top-level object and any
        // nested value declared as ButtonVo are therefore built as those concrete types, and every
        // other type uses the normal lookup.
        ParserConfig parserConfig = new ParserConfig() {
            @Override
            public ObjectDeserializer getDeserializer(Type type) {
                if (type == ButtonVo.class) {
                    return super.getDeserializer(currentButtonClass);
                }

                if (type == CompetenceVo.class) {
                    return super.getDeserializer(currentCompetenceClass);
                } else {
                    return super.getDeserializer(type);
                }
            }
        };

        // Serializing to text and parsing again lets the custom config drive the whole conversion,
        // starting from the declared CompetenceVo type.
        CompetenceVo currentCompetenceVo = JSON
            .parseObject(
                json.toJSONString(),
                CompetenceVo.class, parserConfig
            );

        return currentCompetenceVo;
    }

    /**
     * Parses like create, then updates the stored record identified by the id carried in the JSON.
     */
    @Override
    @Transactional
    public CompetenceVo update(JSONObject competenceJson) {
        Validate.notNull(competenceJson, "修改功能时，发现错误的功能信息，请检查!!");

        CompetenceVo currentCompetenceVo = this.convertCompetenceVo(competenceJson, "修改时");

        return this.updateHandle(currentCompetenceVo);
    }

    /**
     * For callers that already hold a VO; it skips parsing.
     */
    @Transactional
    public CompetenceVo update(CompetenceVo competence) {
        return this.updateHandle(competence);
    }

    /**
     * Updates an existing record found by id. Only audit fields, sortIndex, icon, comment,
     * viewItem and the parent link are written, and code and type stay as stored. After saving it
     * notifies the listeners first and then, depending on the role codes and the configuration,
     * rebinds roles for the current tenant.
     */
    private CompetenceVo updateHandle(CompetenceVo competence) {
        Validate.notNull(competence, "必须传入需要修改的功能信息!!");
        Class<?> competenceClass = competence.getClass();
        boolean isAbs = Modifier.isAbstract(competenceClass.getModifiers());
        Validate.isTrue(!isAbs, "修改功能时，指定的功能信息不能是抽象的，必须有某一个具体的功能实现模块所支持!!");

        String compId = competence.getId();
        Validate.notBlank(compId, "错误的功能信息编号，请检查!!");
        // 功能项是否显示在菜单树中的字段必须传入
        Validate.notNull(competence.getViewItem(), "功能项是否显示在菜单树中必传");

        Optional<CompetenceEntity> op = competenceRepository.findById(compId);
        Validate.isTrue(op.isPresent(), "id为%s的功能对象在数据库中不存在！", compId);
        CompetenceEntity currentComp = op.get();

        String account = this.findOpUser();
        currentComp.setModifyAccount(account);
        currentComp.setModifyTime(new Date());

        // A null sortIndex resets the stored value to 100 instead of keeping it. For example, an
        // update that omits sortIndex moves a record stored at 5 to 100.
        if (competence.getSortIndex() == null) {
            currentComp.setSortIndex(100);
        } else {
            currentComp.setSortIndex(competence.getSortIndex());
        }
        currentComp.setIcon(competence.getIcon());
        currentComp.setComment(competence.getComment());
        currentComp.setViewItem(competence.getViewItem());

        String parentCode = competence.getParentCode();
        // A blank parent code detaches the record and clears both parent fields, which makes it a
        // root.
        if (StringUtils.isNotBlank(parentCode)) {
            CompetenceEntity parentEntity = competenceRepository.findByCode(parentCode);
            Validate.notNull(parentEntity, "未找到上级菜单");
            Validate
                .isTrue(
                    !parentCode.equals(currentComp.getCode()),
                    "不能将自身设置为上级菜单"
                );

            // 校验是否有循环依赖
            Set<String> compStack = new HashSet<>();
            // The set starts with this record's own id, and the walk goes up from the new parent.
            // Meeting that id means the record would become its own ancestor. Example: with A
            // above B above C, making C the parent of A adds B, then finds B's parent A already in
            // the set and fails.
            compStack.add(currentComp.getId());
            validCompetenceCircular(parentEntity, compStack);

            currentComp.setParentId(parentEntity.getId());
            currentComp.setParentCode(parentEntity.getCode());
        } else {
            currentComp.setParentId(null);
            currentComp.setParentCode(null);
        }

        competenceRepository.saveAndFlush(currentComp);
        competenceRepository.flush();

        if (!CollectionUtils.isEmpty(this.competenceListeners)) {
            this.competenceListeners.forEach(item -> {
                item.onUpdate(competence);
            });
        }

        // A null role set is replaced by an empty one so the array conversion below always has a
        // set to work on.
        String tenantCode = TenantUtils.getTenantCode();
        Set<String> roleCodes = competence.getRoleCodes();
        if (CollectionUtils.isEmpty(roleCodes)) {
            roleCodes = Sets.newLinkedHashSet();
        }
        // Rebinding happens when role codes are given. It also happens when none are given and
        // getReBindOnRoleUpdate is set, in which case an empty array is passed. With no codes and
        // the flag off, the existing bindings are left as they are.
        if (!CollectionUtils.isEmpty(roleCodes) || competenceCustomProperties.getReBindOnRoleUpdate()) {
            competenceRoleMappingService.reBindRole(roleCodes.toArray(new String[0]), tenantCode, competence.getId());
        }
        return competence;
    }

    /**
     * 校验菜单关联关系是否循环
     *
     * @param competence
     * @param compStack
     */
    private void validCompetenceCircular(CompetenceEntity competence, Set<String> compStack) {
        Validate.notNull(competence, "必须传入菜单信息");
        String parentId = competence.getParentId();
        // The recursion ends at a record with no parent id. Each step adds the parent's id to the
        // set, so the walk fails on the first id it meets twice.
        if (StringUtils.isBlank(parentId)) {
            return;
        }

        CompetenceEntity parent = competenceRepository.getById(parentId);
        Validate.notNull(parent, "未找到上级菜单");
        Validate.isTrue(
            !compStack.contains(parentId),
            "形成循环依赖，更新失败，请检查！");

        compStack.add(parentId);
        validCompetenceCircular(parent, compStack);
    }

    /**
     * Sets a record to enabled (true) or disabled (false) and, through recursiveUpdateStatus,
     * applies the same value to all of its descendants. A null or empty code, or a null flag, is
     * rejected before any lookup.
     */
    @Override
    @Transactional
    public void updateStatus(String code, Boolean flag) {
        if (StringUtils.isEmpty(code) || flag == null) {
            throw new IllegalArgumentException("updateStatus操作时参数错误！");
        }
        this.recursiveUpdateStatus(code, flag);
    }

    /**
     * Writes tstatus 1 or 0 and a new modify time on the record found by code and saves it. It
     * then recurses into each child found by parent id, looking each child up again by its code,
     * and a code with no record fails the whole call.
     */
    private void recursiveUpdateStatus(String parentCompetenceCode, Boolean flag) {
        CompetenceEntity competenceEntity = this.competenceRepository.findByCode(parentCompetenceCode);
        Validate.isTrue(competenceEntity != null, "updateStatus操作时参数错误！");
        if (Boolean.TRUE.equals(flag)) {
            competenceEntity.setTstatus(1);
        } else {
            competenceEntity.setTstatus(0);
        }

        competenceEntity.setModifyTime(new Date());

        this.competenceRepository.save(competenceEntity);

        List<CompetenceEntity> childList = this.competenceRepository.findByParentId(competenceEntity.getId());

        for (int index = 0; childList != null && index < childList.size(); index++) {
            this.recursiveUpdateStatus(childList.get(index).getCode(), flag);
        }
    }

    /**
     * Deletes one record by code, but only when it has no role mappings, no children and no
     * buttons; each of these conditions throws before the delete. Listeners then receive a VO
     * built from the in-memory entity through the same register conversion used by reads.
     */
    @Override
    @Transactional
    public void deleteByCode(String competenceCode) {
        Validate.notBlank(competenceCode, "删除功能时，指定的功能业务编号必须传递!!");

        CompetenceEntity currentCompetence = competenceRepository.findByCode(competenceCode);
        Validate.notNull(currentCompetence, "未发现指定功能编号的功能，请检查参数!!");

        // 如果当前目录结构下，关联了角色，则表示不能删除功能，需要清空关联角色（取消绑定），才能进行删除任务
        Set<CompetenceRoleMappingEntity> roles = currentCompetence.getRoleMappings();
        Validate.isTrue(CollectionUtils.isEmpty(roles), "指定的功能已经绑定角色，不能进行删除!!");

        // 如果当前目录结构下，存在子目录，则不能删除，必须将子目录删除以后，才能删除
        List<CompetenceEntity> childs = competenceRepository.findByParentId(currentCompetence.getId());
        Validate.isTrue(CollectionUtils.isEmpty(childs), "指定的功能存在子级功能，不能进行删除!!");
        // 按钮
        Set<ButtonEntity> buttons = currentCompetence.getButtons();
        Validate.isTrue(CollectionUtils.isEmpty(buttons), "指定的功能已经绑定按钮，不能进行删除!!");


        competenceRepository.delete(currentCompetence);

        if (!CollectionUtils.isEmpty(this.competenceListeners)) {
            List<CompetenceVo> competenceList = this
                .convertPracticalCompetenceVos(
                    Lists.newArrayList(currentCompetence)
                );
            this.competenceListeners.forEach(item -> {
                item.onDeleted(competenceList.get(0));
            });
        }
    }

    /**
     * Returns the VO for one code through the same register-based conversion used by list reads.
     * It returns null when the code is blank or unknown, or when the conversion yields nothing, as
     * for a record with a blank type, which the conversion skips.
     */
    @Override
    public CompetenceVo findByCompetenceCode(String competenceCode) {
        if (StringUtils.isBlank(competenceCode)) {
            return null;
        }

        CompetenceEntity competenceEntity = competenceRepository.findByCode(competenceCode);
        if (competenceEntity == null) {
            return null;
        }

        List<CompetenceVo> results = this.convertPracticalCompetenceVos(
            Lists.newArrayList(competenceEntity)
        );
        if (CollectionUtils.isEmpty(results)) {
            return null;
        }

        return results.get(0);
    }

    /**
     * A blank type falls back to the register typed "default". The match is exact and
     * case-sensitive, and having no registers or no match throws.
     */
    private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
        if (StringUtils.isBlank(type)) {
            type = "default";
        }

        Validate
            .isTrue(
                !CollectionUtils.isEmpty(competenceRegisters),
                "错误的CompetenceRegister信息，请检查!!"
            );

        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
        for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : competenceRegisters) {
            if (StringUtils.equals(type, competenceRegister.getType())) {
                matchedCompetenceRegister = competenceRegister;
                break;
            }
        }
        Validate
            .notNull(
                matchedCompetenceRegister,
                "未匹配任何CompetenceRegister信息，请检查!!");

        return matchedCompetenceRegister;
    }

    /**
     * 实际操作为：执行匹配的CompetenceRegister的onRequestCompetenceVos
     * 方法，获取相对于具体服务的功能权限元数据信息； 若CompetenceRegister未返回信息，回退默认：直接初始化具体的CompetenceVo
     */
    @Override
    public Set<CompetenceVo> findByViewItemAndCurrentAccount(Boolean viewItem, Integer status,
        String codeOrComment) {
        // Role codes are the current user's granted authority strings. A missing context,
        // authentication or authority list yields null, while a query that finds no rows yields an
        // empty set, so callers must handle both.
        final String tenantCode = TenantUtils.getTenantCode();
        final SecurityContext securityContext = SecurityContextHolder.getContext();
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

        Set<String> roleCodes = authorities.stream()
            .map(GrantedAuthority::getAuthority)
            .collect(Collectors.toSet());

        if (CollectionUtils.isEmpty(roleCodes)) {
            return null;
        }
        return this.findByViewItemAndRoleCodesAndStatus(viewItem, tenantCode, roleCodes.toArray(new String[0]), status,
            codeOrComment);
    }

    /**
     * 实际操作为：执行匹配的CompetenceRegister的onRequestCompetenceVos
     * 方法，获取相对于具体服务的功能权限元数据信息； 若CompetenceRegister未返回信息，回退默认：直接初始化具体的CompetenceVo
     */
    @Override
    public Set<CompetenceVo> findByRoleCodes(String tenantCode, String[] roleCodes) {
        // A blank tenant or no roles gives null. Otherwise only records with viewItem true are
        // read, with no status or text filter.
        if (StringUtils.isBlank(tenantCode) || roleCodes == null || roleCodes.length == 0) {
            return null;
        }
        return this.findByViewItemAndRoleCodesAndStatus(true, tenantCode, roleCodes, null, null);
    }

    /**
     * Queries with the given filters, converts the rows to concrete VOs and assembles them into
     * trees, returning only the root nodes; every other result sits in its parent's children list.
     * Filters given as null are passed to findAllByConditions as null.
     */
    @Override
    public Set<CompetenceVo> findByViewItemAndRoleCodesAndStatus(Boolean viewItem, String tenantCode,
        String[] roleCodes, Integer status, String codeOrComment) {
        CompetenceDto competenceConditions = new CompetenceDto();
        competenceConditions.setCodeOrComment(codeOrComment);
        competenceConditions.setRoleCodes(roleCodes == null ? null : Sets.newHashSet(roleCodes));
        competenceConditions.setTenantCode(tenantCode);
        competenceConditions.setTstatus(status);
        competenceConditions.setViewItem(viewItem);
        // If any given role is listed in ignoreMethodCheckRoles, ignoring case, the role filter is
        // set to null, while the tenant, status, viewItem and text filters stay as given.
        if (roleCodes != null && this.comfirmAdmin(roleCodes)) {
            competenceConditions.setRoleCodes(null);
        }

        List<CompetenceEntity> competenceEntities = competenceRepository
            .findAllByConditions(competenceConditions);
        if (CollectionUtils.isEmpty(competenceEntities)) {
            return Sets.newHashSet();
        }

        List<CompetenceVo> queryResultCompetences = this
            .convertPracticalCompetenceVos(competenceEntities);

        // Index of the query results by code, keeping the first VO when codes repeat. The tree
        // builder adds ancestors it loads later into this same map, so each ancestor is loaded at
        // most once per call.
        Map<String, CompetenceVo> exsitQueryCompetenceMapping = queryResultCompetences
            .stream()
            .collect(
                Collectors.toMap(CompetenceVo::getCode, item -> {
                    return item;
                }, (n, o) -> {
                    return n;
                })
            );

        // Roots are ordered by sortIndex, with null counted as 0, then by comment. Because a
        // TreeSet treats a comparison result of 0 as equal, two roots with the same sortIndex and
        // comment are held only once.
        Set<CompetenceVo> buildedCompetenceRoots = new TreeSet<>((source, target) -> {
            int sourceIndex = source.getSortIndex() == null ? 0 : source.getSortIndex();
            int targetIndex = target.getSortIndex() == null ? 0 : target.getSortIndex();
            if ((sourceIndex - targetIndex) != 0) {
                return sourceIndex - targetIndex;
            }
            return StringUtils.compare(source.getComment(), target.getComment());
        });

        // 最后根据目前的结果，将目录结构组装回去
        for (CompetenceVo queryResultCompetence : queryResultCompetences) {
            // Each result is attached to its parent or added as a root; a result handled later may
            // find its parent already linked by an earlier one.
            this.recursiveButildCompetenceForTree(queryResultCompetence, exsitQueryCompetenceMapping,
                buildedCompetenceRoots);
        }

        return buildedCompetenceRoots;
    }

    /**
     * True when any given role code equals any configured ignoreMethodCheckRoles entry, ignoring
     * case; for example, a role "Admin" matches a configured "ADMIN".
     */
    private boolean comfirmAdmin(String[] roleCodes) {
        if (roleCodes != null) {
            for (String roleCode : roleCodes) {
                for (String ignoreMethodCheckRole : rbacCustomProperties.getIgnoreMethodCheckRoles()) {
                    if (ignoreMethodCheckRole.equalsIgnoreCase(roleCode)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Links one VO into the tree, and a blank parent code makes it a root. Otherwise the parent
     * comes from the map, or is loaded with findByCompetenceCode and cached there. That load looks
     * up by code only, so an ancestor appears even if it fails the query's status, viewItem or
     * role filters. A VO whose parent cannot be found at all is left out of the result.
     */
    private void recursiveButildCompetenceForTree(
        CompetenceVo queryResultCompetence,
        Map<String, CompetenceVo> exsitQueryCompetenceMapping,
        Set<CompetenceVo> buildedCompetenceRoots) {
        String parentCode = queryResultCompetence.getParentCode();

        if (StringUtils.isBlank(parentCode)) {
            buildedCompetenceRoots.add(queryResultCompetence);
            return;
        }

        CompetenceVo parantCompetence = exsitQueryCompetenceMapping.get(parentCode);
        if (parantCompetence == null) {
            parantCompetence = this.findByCompetenceCode(parentCode);
            if (parantCompetence != null) {
                exsitQueryCompetenceMapping.put(parantCompetence.getCode(), parantCompetence);
            }
        }
        if (parantCompetence == null) {
            return;
        }

        List<CompetenceVo> children = parantCompetence.getChildren();
        if (children == null) {
            children = Lists.newArrayList();
            parantCompetence.setChildren(children);
        }

        // 如果在上级功能点下没有该功能，则将功能添加到上级功能点下
        final long count = children.stream().filter(item -> StringUtils.equals(item.getCode(), queryResultCompetence.getCode()))
                .count();
        // The child is added only when no child with the same code is already there, so reaching
        // the same node twice does not duplicate it.
        if (count == 0L) {
            children.add(queryResultCompetence);
        }

        // 使用sortIndex属性进行排序
        children.sort((source, target) -> {
            // Siblings use the same order as roots: by sortIndex with null as 0, then by comment.
            // For example, siblings with 100, null and 20 end up in the order null, 20, 100.
            int sourceIndex = source.getSortIndex() == null ? 0 : source.getSortIndex();
            int targetIndex = target.getSortIndex() == null ? 0 : target.getSortIndex();
            if (sourceIndex - targetIndex != 0) {
                return sourceIndex - targetIndex;
            }

            return StringUtils.compare(source.getComment(), target.getComment());
        });

        // A size of 1 means this parent has just received its first child, so the parent itself is
        // linked upward now; later children find it already linked. Example: only C is returned
        // and its parent B and grandparent A are not. B is loaded and gets C, then A is loaded and
        // gets B, and A, having no parent, becomes a root.
        if (children.size() == 1) {
            this.recursiveButildCompetenceForTree(parantCompetence, exsitQueryCompetenceMapping,
                buildedCompetenceRoots);
        }
    }

    /**
     * Turns entities into concrete VOs. They are grouped by type, so each register is asked once
     * per type with that group's codes, and entities with a blank type are skipped. The result
     * follows the order of the input list, and any entity for which no VO was produced is left
     * out.
     */
    private List<CompetenceVo> convertPracticalCompetenceVos(List<CompetenceEntity> currentMenuCompetences) {
        Map<String, List<CompetenceEntity>> competencesGroupForType = currentMenuCompetences
            .stream().filter(item -> StringUtils.isNotBlank(item.getType()))
            .collect(Collectors.groupingBy(CompetenceEntity::getType));

        // Code lookup used to check the VOs that registers return; when codes repeat, the first
        // entity wins.
        Map<String, CompetenceEntity> competenceEntitesMappingForCode = currentMenuCompetences
            .stream().filter(item -> StringUtils.isNotBlank(item.getType()))
            .collect(Collectors.toMap(CompetenceEntity::getCode, item -> {
                return item;
            }, (n, o1) -> {
                return n;
            }));

        List<CompetenceVo> menuCompetences = Lists.newArrayList();
        for (Map.Entry<String, List<CompetenceEntity>> menuCompetencesGroupItems : competencesGroupForType
            .entrySet()) {
            List<CompetenceEntity> groupMenuCompetences = menuCompetencesGroupItems.getValue();
            if (CollectionUtils.isEmpty(groupMenuCompetences)) {
                continue;
            }

            String type = menuCompetencesGroupItems.getKey();

            CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this
                .getCompetenceRegister(type);

            // The register may build its own VOs for these codes, and each VO it returns must
            // carry a code from the input or the call fails. When it returns some VOs, entities in
            // the group that it did not cover get no VO.
            final Set<? extends CompetenceVo> practicalCompetenceVos = matchedCompetenceRegister
                .onRequestCompetenceVos(
                    groupMenuCompetences.stream()
                        .map(CompetenceEntity::getCode)
                        .collect(Collectors.toList())
                );

            if (!CollectionUtils.isEmpty(practicalCompetenceVos)) {
                for (CompetenceVo competenceVo : practicalCompetenceVos) {
                    CompetenceEntity competenceBaseEntity = competenceEntitesMappingForCode
                        .get(competenceVo.getCode());
                    Validate
                        .notNull(
                            competenceBaseEntity,
                            "在具体的competenceRegister中，返回了错误的CompetenceVo具体实现信息[%s]，请检查!!",
                            competenceVo.getCode());

                    this.perfectInformation(competenceVo, competenceBaseEntity);

                    menuCompetences.add(competenceVo);
                }
            } else {
                // When the register returns nothing, one VO of the register's competence class is
                // created per entity with the no-argument constructor. A class that cannot be
                // instantiated that way is logged and turned into an IllegalArgumentException.
                for (CompetenceEntity competenceBaseEntity : groupMenuCompetences) {
                    CompetenceVo competenceVo = null;

                    try {
                        competenceVo = matchedCompetenceRegister.getCompetenceClass()
                            .newInstance();

                        this.perfectInformation(competenceVo, competenceBaseEntity);

                        menuCompetences.add(competenceVo);
                    } catch (InstantiationException | IllegalAccessException e) {
                        LOGGER.error(e.getMessage(), e);
                        throw new IllegalArgumentException(
                            "在具体的competenceRegister中，没有返回正确的的CompetenceVo具体实现信息时，试图直接初始化具体的CompetenceVo失败，请检查!!"
                        );
                    }
                }
            }
        }

        // The VOs are indexed by code, first wins, and read back in input order. This lets
        // single-entity callers such as deleteByCode and findByCompetenceCode take element 0.
        Map<String, CompetenceVo> competenceVosMappingForCode = menuCompetences
            .stream()
            .filter(item -> StringUtils.isNotBlank(item.getType()))
            .collect(
                Collectors.toMap(CompetenceVo::getCode, item -> {
                    return item;
                }, (n, o1) -> {
                    return n;
                })
            );

        List<CompetenceVo> sortedMenuCompetences = Lists.newArrayList();
        for (CompetenceEntity currentCompetence : currentMenuCompetences) {
            CompetenceVo currentCompetenceVo = competenceVosMappingForCode
                .get(currentCompetence.getCode());
            if (currentCompetenceVo != null) {
                sortedMenuCompetences.add(currentCompetenceVo);
            }
        }

        return sortedMenuCompetences;
    }

    /**
     * 完善临时对象的数据信息
     *
     * @param competenceVo
     * @param competenceBaseEntity
     */
    private void perfectInformation(final CompetenceVo competenceVo, final CompetenceEntity competenceBaseEntity) {
        // Base fields from the stored row always overwrite those on the VO, including any a
        // register had set; children and buttons are not touched here.
        competenceVo.setId(competenceBaseEntity.getId());
        competenceVo.setType(competenceBaseEntity.getType());
        competenceVo.setCode(competenceBaseEntity.getCode());
        competenceVo.setComment(competenceBaseEntity.getComment());
        competenceVo.setViewItem(competenceBaseEntity.getViewItem());
        competenceVo.setTstatus(competenceBaseEntity.getTstatus());
        competenceVo.setSortIndex(competenceBaseEntity.getSortIndex());
        competenceVo.setIcon(competenceBaseEntity.getIcon());
        // Role codes are replaced only when the entity has mappings; otherwise whatever the
        // register had put on the VO stays.
        Set<CompetenceRoleMappingEntity> roleMappings = competenceBaseEntity.getRoleMappings();
        if (!CollectionUtils.isEmpty(roleMappings)) {
            final Set<String> roleCodes = roleMappings.stream()
                .map(CompetenceRoleMappingEntity::getRoleCode)
                .collect(Collectors.toSet());

            competenceVo.setRoleCodes(roleCodes);
        }
        competenceVo.setParentCode(competenceBaseEntity.getParentCode());
    }

}
