/*
 * Turns a list of button entities for one tenant and app into a map from button code to ButtonVo,
 * run as a Callable task. call sets the tenant context, runs doTask and always clears the context
 * afterwards. convertPracticalButtonVos groups typed entities by type, asks the CompetenceRegister
 * whose type matches for concrete VOs, copies entity fields onto them through perfectInformation,
 * and returns them in input order. doTask then adds role and competence codes and keys the VOs by
 * code; entities with a blank type get no VO.
 */
package com.torvevio.nebula.competence.local.repository.task;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.ButtonRoleMappingEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 按钮相关的查询缓存对象的计算
 * </br>注意：允许产生IllegalArgumentException异常。
 *
 */
public class ButtonEntityCacheQueryTask implements Callable<Map<String, ButtonVo>> {

    /**
     * 针对的那个租户下
     */
    private String tenantCode;
    /**
     * 针对的那个子系统下
     */
    private String appCode;
    /**
     * 当前需要处理的按钮集合
     */
    private List<ButtonEntity> buttonEntities;
    
    /**
     * Registers searched by type in getCompetenceRegister; if this set is null or empty when call
     * runs, the lookup throws and no button is converted.
     */
    @Autowired
    private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ButtonEntityCacheQueryTask.class);

    /**
     * Arguments are stored unchecked; blank tenant or app codes are only rejected once doTask
     * runs.
     */
    public ButtonEntityCacheQueryTask(String tenantCode, String appCode, List<ButtonEntity> buttonEntities) {
        this.tenantCode = tenantCode;
        this.appCode = appCode;
        this.buttonEntities = buttonEntities;
    }

    /**
     * The tenant info is set before doTask so the work inside runs under this tenant, and the
     * finally block clears it on success and failure alike. Runtime exceptions are logged and
     * rethrown; checked exceptions pass through without logging.
     */
    @Override
    @Transactional
    public Map<String, ButtonVo> call() throws Exception {
        try {
            SimpleTenantInfo simpleTenantInfo = new SimpleTenantInfo(this.tenantCode);
            TenantContextHolder.setTenantInfo(simpleTenantInfo);

            return this.doTask();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw e;
        } finally {
            TenantContextHolder.clean();
        }
    }

    private Map<String, ButtonVo> doTask() throws RuntimeException {
        // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
        // empty or whitespace-only values.
        Validate.notBlank(this.tenantCode, "错误的参数设定，不能启动查询过程");
        Validate.notBlank(this.appCode, "错误的参数设定，不能启动查询过程");
        List<ButtonEntity> buttonEntities = this.buttonEntities;
        // A null or empty list returns a new empty HashMap without touching any register.
        if (CollectionUtils.isEmpty(buttonEntities)) {
            return Maps.newHashMap();
        }else{
            List<ButtonVo> resultButtons = this.convertPracticalButtonVos(buttonEntities);
            // Only entities with a non-blank type are indexed; for a duplicate code the merge
            // function keeps the entity seen first.
            Map<String, ButtonEntity> buttonEntitesMappingForCode = buttonEntities.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.toMap(ButtonEntity::getCode, item -> item, (n, o) -> n));
            for(ButtonVo buttonVo: resultButtons){
                //构造角色以及资质的信息
                if(Objects.isNull(buttonVo)){
                    continue;
                }
                ButtonEntity buttonEntity = buttonEntitesMappingForCode.get(buttonVo.getCode());
                Set<ButtonRoleMappingEntity> roleMappings = buttonEntity.getRoleMappings();
                if(!CollectionUtils.isEmpty(roleMappings)){
                    // Each role becomes tenant code, a pipe and role code joined with no
                    // separator, so tenant "t1" and role "admin" give "t1|admin".
                    Set<String> roleCodes = roleMappings.stream().map(item -> StringUtils.join(new String[] { item.getTenantCode(), "|", item.getRoleCode() })).distinct().collect(Collectors.toSet());
                    buttonVo.setRoleCodes(roleCodes);
                }
                // Any runtime error while reading competences is logged as a warning, and the
                // button is kept without competence codes.
                try {
	                Set<CompetenceEntity> competenceEntities = buttonEntity.getCompetences();
	                if(!CollectionUtils.isEmpty(competenceEntities)) {
	                	Set<String> competenceCodes = competenceEntities.stream().map(CompetenceEntity::getCode).collect(Collectors.toSet());
	                    buttonVo.setCompetenceCodes(competenceCodes);
	                }
                }catch(RuntimeException e) {
                    LOGGER.warn(e.getMessage());
                }
            }
            // Null entries and blank codes are dropped; for a repeated code the first VO in list
            // order is kept.
            Map<String, ButtonVo> result = resultButtons.stream().filter(item -> Objects.nonNull(item) && StringUtils.isNotBlank(item.getCode())).collect(Collectors.toMap(ButtonVo::getCode, item -> item, (k1, k2) -> k1));
            return result;
        }
    }

    /**
     * 将待算数出来的ButtonBaseEntity，转换为具体的实际计算：返回的list集合<strong>一定要按照currentButtons的顺序</strong>
     * 
     * @param currentButtons
     */
    private List<ButtonVo> convertPracticalButtonVos(List<ButtonEntity> currentButtons) {
        // Entities with a blank type are left out here, so they never reach a register and end up
        // as null in the ordered result.
        Map<String, List<ButtonEntity>> buttonsGroupForType = currentButtons.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.groupingBy(ButtonEntity::getType));
        // Used to match each VO a register returns back to its entity by code.
        Map<String, ButtonEntity> buttonEntitesMappingForCode = currentButtons.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.toMap(ButtonEntity::getCode, item -> item, (n, o) -> n));
        List<ButtonVo> buttonVos = Lists.newArrayList();
        for (Map.Entry<String, List<ButtonEntity>> buttonsGroupItems : buttonsGroupForType.entrySet()) {
            List<ButtonEntity> groupButtons = buttonsGroupItems.getValue();
            if (CollectionUtils.isEmpty(groupButtons)) {
                continue;
            }
            String type = buttonsGroupItems.getKey();
            // 找到第一个类型符合的注册者，就直接接收了
            CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this.getCompetenceRegister(type);
            // The register receives only the codes of this type's group.
            Set<? extends ButtonVo> practicalButtonVos = matchedCompetenceRegister.onRequestButtonVos(groupButtons.stream().map(ButtonEntity::getCode).collect(Collectors.toList()));
            if (!CollectionUtils.isEmpty(practicalButtonVos)) {
                for (ButtonVo buttonVo : practicalButtonVos) {
                    ButtonEntity buttonBaseEntity = buttonEntitesMappingForCode.get(buttonVo.getCode());
                    // Validate.notNull throws NullPointerException when a returned code matches no
                    // typed input entity; the lookup spans all typed entities, not only this
                    // group.
                    Validate.notNull(buttonBaseEntity, "在具体的competenceRegister中，返回了错误的ButtonVo具体实现信息[%s]，请检查!!", buttonVo.getCode());
                    this.perfectInformation(buttonVo, buttonBaseEntity);
                    buttonVos.add(buttonVo);
                }
            } else {
                // When the register returns null or an empty set, one new instance of its button
                // class per entity is created through the no-argument constructor.
                for (ButtonEntity buttonBaseEntity : groupButtons) {
                    ButtonVo buttonVo = null;
                    try {
                        buttonVo = matchedCompetenceRegister.getButtonClass().newInstance();
                        this.perfectInformation(buttonVo, buttonBaseEntity);
                        buttonVos.add(buttonVo);
                    } catch (InstantiationException | IllegalAccessException e) {
                        LOGGER.error(e.getMessage(), e);
                        throw new IllegalArgumentException("在具体的competenceRegister中，没有返回正确的的ButtonVo具体实现信息时，试图直接初始化具体的ButtonVo失败，请检查!!");
                    }
                }
            }
        }

        // The type filter keeps every VO built above, since perfectInformation copied a non-blank
        // type onto it; for a repeated code the first VO is kept.
        Map<String, ButtonVo> buttonVosMappingForCode = buttonVos.stream().filter(item -> StringUtils.isNotBlank(item.getType())).collect(Collectors.toMap(ButtonVo::getCode, item -> item, (k1, k2) -> k1));
        List<ButtonVo> sortedButtons = Lists.newArrayList();
        // The output has the same size and order as the input: entities A (type x), B (blank type)
        // and C (type y) give [voA, null, voC].
        for (ButtonEntity currentButton : currentButtons) {
            sortedButtons.add(buttonVosMappingForCode.get(currentButton.getCode()));
        }
        return sortedButtons;
    }

    /**
     * 按钮附加信息
     * 
     * @param buttonVo
     * @param buttonBaseEntity
     */
    private void perfectInformation(ButtonVo buttonVo, ButtonEntity buttonBaseEntity) {
        // Overwrites id, type, audit fields and extend fields with entity values, so
        // register-supplied values for these fields are replaced; role and competence codes are
        // not set here.
        buttonVo.setButtonDesc(buttonBaseEntity.getButtonDesc());
        buttonVo.setCreateTime(buttonBaseEntity.getCreateTime());
        buttonVo.setCreateAccount(buttonBaseEntity.getCreateAccount());
        buttonVo.setCreateName(buttonBaseEntity.getCreateName());
        buttonVo.setEffective(buttonBaseEntity.getEffective());
        buttonVo.setIcon(buttonBaseEntity.getIcon());
        buttonVo.setId(buttonBaseEntity.getId());
        buttonVo.setModifyAccount(buttonBaseEntity.getModifyAccount());
        buttonVo.setModifyName(buttonBaseEntity.getModifyName());
        buttonVo.setModifyTime(buttonBaseEntity.getModifyTime());
        buttonVo.setName(buttonBaseEntity.getName());
        buttonVo.setSystem(buttonBaseEntity.getSystem());
        buttonVo.setType(buttonBaseEntity.getType());
        buttonVo.setExtend1(buttonBaseEntity.getExtend1());
        buttonVo.setExtend2(buttonBaseEntity.getExtend2());
        buttonVo.setExtend3(buttonBaseEntity.getExtend3());
        buttonVo.setExtend4(buttonBaseEntity.getExtend4());
        buttonVo.setExtend5(buttonBaseEntity.getExtend5());
        buttonVo.setExtend6(buttonBaseEntity.getExtend6());
        buttonVo.setExtend7(buttonBaseEntity.getExtend7());
        buttonVo.setExtend8(buttonBaseEntity.getExtend8());
        buttonVo.setExtend9(buttonBaseEntity.getExtend9());
        buttonVo.setExtend10(buttonBaseEntity.getExtend10());
        buttonVo.setExtend11(buttonBaseEntity.getExtend11());
    }

    /**
     * 通过具体的type类型获取一个注册对象，该过程是具体的类型校验，该方法不允许为null，必须找出一个真实实现类的类
     * 
     * @param type
     * @return
     */
    private CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> getCompetenceRegister(String type) {
        // A blank type falls back to the register type "default".
        if (StringUtils.isBlank(type)) {
            type = "default";
        }
        // A null or empty register set raises IllegalArgumentException before any matching.
        Validate.isTrue(!CollectionUtils.isEmpty(this.competenceRegisters), "错误的CompetenceRegister信息，请检查!!");

        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
        // The first register whose type equals the requested one wins, so when several share a
        // type the set's iteration order decides which is used.
        for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : this.competenceRegisters) {
            if (StringUtils.equals(type, competenceRegister.getType())) {
                matchedCompetenceRegister = competenceRegister;
                break;
            }
        }
        // Validate.notNull throws NullPointerException when no register matched.
        Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");
        return matchedCompetenceRegister;
    }

}
