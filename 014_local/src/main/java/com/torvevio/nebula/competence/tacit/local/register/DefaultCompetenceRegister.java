/*
 * Plugs the default competence type into the SDK register: it names the type, exposes its VO
 * classes, clones competences and buttons, turns codes into VOs, and decides whether a competence
 * matches a request. Competence VOs are rebuilt from rows in the default-competence table, while
 * button VOs are built from the codes alone. Each method that takes a CompetenceVo or ButtonVo
 * casts it to the default subtype, so any other subtype throws ClassCastException. One
 * matchedResources overload compares a resource and method; the other compares the request method
 * and tenant-prefixed role codes.
 */
package com.torvevio.nebula.competence.tacit.local.register;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.competence.tacit.local.entity.DefaultCompetenceEntity;
import com.torvevio.nebula.competence.tacit.local.repository.DefaultCompetenceRepository;
import com.torvevio.nebula.competence.tacit.local.vo.DefaultButtonVo;
import com.torvevio.nebula.competence.tacit.local.vo.DefaultCompetenceVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * 基于 SDK 的配置化默认功能适配器
 */
@Component
public class DefaultCompetenceRegister implements CompetenceRegister<DefaultCompetenceVo, DefaultButtonVo> {

    /**
     * 固定值为 default
     */
    public static final String DEFAULT_TYPE = "default";

    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    @Autowired
    private DefaultCompetenceRepository defaultCompetenceRepository;

    @Override
    public String getType() {
        return DEFAULT_TYPE;
    }

    @Override
    public String getComment() {
        return "默认";
    }

    @Override
    public Class<DefaultCompetenceVo> getCompetenceClass() {
        return DefaultCompetenceVo.class;
    }

    @Override
    public Class<DefaultButtonVo> getButtonClass() {
        return DefaultButtonVo.class;
    }

    @Override
    public DefaultCompetenceVo cloneCompetence(CompetenceVo sourceCompetence) {
        DefaultCompetenceVo sourceDefaultCompetence = (DefaultCompetenceVo) sourceCompetence;
        // The competence is copied first and its button list is then rebuilt. Each button is
        // copied using its own runtime class, so subclasses keep their concrete type.
        DefaultCompetenceVo copyDefaultCompetence = nebulaToolkitService.copyObjectByWhiteList(sourceDefaultCompetence, DefaultCompetenceVo.class, LinkedHashSet.class, ArrayList.class, new String[] {});
        List<ButtonVo> buttonVos = sourceDefaultCompetence.getButtons();
        List<ButtonVo> copyButtons = Lists.newArrayList();
        // When the source button list is null or empty, the copy's buttons stay as
        // copyObjectByWhiteList returned them.
        if(!CollectionUtils.isEmpty(buttonVos)) {
            for(ButtonVo buttonVo : buttonVos) {
                copyButtons.add(nebulaToolkitService.copyObjectByWhiteList(buttonVo, buttonVo.getClass(), LinkedHashSet.class, ArrayList.class, new String[] {}));
            }
            copyDefaultCompetence.setButtons(copyButtons);
        }
        return copyDefaultCompetence;
    }

    @Override
    public DefaultButtonVo cloneButton(ButtonVo sourceButton) {
        DefaultButtonVo sourceDefaultButton = (DefaultButtonVo) sourceButton;
        DefaultButtonVo copyDefaultButton = nebulaToolkitService.copyObjectByBlankList(sourceDefaultButton, DefaultButtonVo.class, LinkedHashSet.class, ArrayList.class, new String[] {});
        return copyDefaultButton;
    }

    @Override
    public Set<DefaultButtonVo> onRequestButtonVos(List<String> buttonCodes) {
        // Each code maps to a new VO with both code and buttonCode set to that value, and no
        // repository lookup is made. A null list throws NullPointerException in the loop.
        Set<DefaultButtonVo> defaultButtonVos = Sets.newLinkedHashSet();
        for(String buttonCode : buttonCodes) {
            DefaultButtonVo defaultButtonVo = new DefaultButtonVo();
            defaultButtonVo.setCode(buttonCode);
            defaultButtonVo.setButtonCode(buttonCode);
            defaultButtonVos.add(defaultButtonVo);
        }
        return defaultButtonVos;
    }

    @Override
    public Set<DefaultCompetenceVo> onRequestCompetenceVos(List<String> competenceCodes) {
        Set<DefaultCompetenceEntity> defaultCompetences = Sets.newLinkedHashSet();

        // Codes are queried in batches of at most 990, so 2500 codes become three queries of 990,
        // 990 and 520. The results are merged in query order.
        Lists.partition(competenceCodes, 990).forEach((subCompentenceCodes) -> {
            Set<DefaultCompetenceEntity> defaultCompetenceEntities = defaultCompetenceRepository.findByCompetenceCodes(subCompentenceCodes);
            if(!CollectionUtils.isEmpty(defaultCompetenceEntities)) {
                defaultCompetences.addAll(defaultCompetenceEntities);
            }
        });
        // When no rows match, the method returns a new empty set, never null.
        if(CollectionUtils.isEmpty(defaultCompetences)){
            return Sets.newLinkedHashSet();
        }
        Set<DefaultCompetenceVo> defaultCompetenceVos = Sets.newLinkedHashSet();
        // Each row becomes a VO that carries its id, with the stored competence code written to
        // both code and competenceCode.
        for(DefaultCompetenceEntity defaultCompetence : defaultCompetences){
            DefaultCompetenceVo defaultCompetenceVo = new DefaultCompetenceVo();
            defaultCompetenceVo.setId(defaultCompetence.getId());
            defaultCompetenceVo.setCode(defaultCompetence.getCompetenceCode());
            defaultCompetenceVo.setCompetenceCode(defaultCompetence.getCompetenceCode());
            defaultCompetenceVo.setExtractUri(defaultCompetence.getExtractUri());
            defaultCompetenceVo.setMethods(defaultCompetence.getMethods());
            defaultCompetenceVo.setResource(defaultCompetence.getResource());
            defaultCompetenceVo.setTag(defaultCompetence.getTag());
            defaultCompetenceVos.add(defaultCompetenceVo);
        }
        return defaultCompetenceVos;
    }

    @Override
    public boolean matchedResources(CompetenceVo competence, String resource, String method, boolean like, String tenantCode) {
        DefaultCompetenceVo defaultCompetenceVo = (DefaultCompetenceVo) competence;
        String targetResource = defaultCompetenceVo.getResource();
        String targetMethods = defaultCompetenceVo.getMethods();
        Integer targetStatus = defaultCompetenceVo.getTstatus();
        // 空路径既不删除，也不插入，根本不应该出现忽略掉。
        if(StringUtils.isAnyBlank(targetResource, targetMethods)) {
            return false;
        }
        // A null tstatus rejects the match; any non-null value passes this check.
        if(targetStatus == null){
            return false;
        }
        // The method check is a substring test and is skipped when the method is blank. With
        // targetMethods "GET,POST", the method "POST" is found at index 4 and passes, while
        // "DELETE" returns false.
        if(!StringUtils.isBlank((method)) && StringUtils.indexOf(targetMethods,method)==-1){
            return false;
        }
        // Exact mode needs equal strings. Like mode needs the stored resource to appear inside the
        // requested one, so "/api/users/list" matches a stored "/api/users". A null resource fails
        // both modes.
        if(!like && StringUtils.equals(resource, targetResource)) {
            return true;
        }else if(like && StringUtils.indexOf(resource, targetResource) != -1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean matchedResources(CompetenceVo competence, RequestMappingInfo requestMappingInfo, String tenantCode, HttpServletRequest request) {
        DefaultCompetenceVo defaultCompetenceVo = (DefaultCompetenceVo) competence;
        String methods = defaultCompetenceVo.getMethods();
        String currentMethod = request.getMethod();
        // Role codes are matched on the prefix tenantCode plus "|". For tenant "t1", the entry
        // "t1|admin" matches, while "t10|admin" does not because of the separator.
        String matchedFix = tenantCode + "|";
        // Missing methods never match here. The other overload likewise returns false on a blank
        // value.
        if(StringUtils.indexOf(methods, currentMethod) == -1){
            return false;
        }
        Set<String> tenantAndRoleCodes = competence.getRoleCodes();
        // A competence with no role codes never matches, even when the method does.
        if(CollectionUtils.isEmpty(tenantAndRoleCodes)) {
            return false;
        }
        for(String tenantAndRoleCode : tenantAndRoleCodes) {
            // A single role code that starts at index 0 with the prefix is enough to return true.
            if(StringUtils.indexOf(tenantAndRoleCode, matchedFix) == 0) {
                return true;
            }
        }
        return false;
    }
}
