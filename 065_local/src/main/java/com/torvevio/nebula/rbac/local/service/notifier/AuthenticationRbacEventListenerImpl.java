/*
 * Supplies the security layer with role data for authorizing a request, using RbacCustomProperties
 * and CompetenceVoService. onRequestIgnoreMethodCheckRoles turns the configured roles into a set.
 * onRequestRoleCodes gathers the competences registered for every path pattern of the matched
 * request mappings. It keeps those whose methods contain the current HTTP method and pulls out the
 * roles stored as tenant|role pairs for the current tenant.
 */
package com.torvevio.nebula.rbac.local.service.notifier;

import com.torvevio.nebula.rbac.sdk.config.RbacCustomProperties;
import com.torvevio.nebula.rbac.sdk.service.CompetenceVoService;
import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;
import com.torvevio.nebula.security.sdk.event.AuthenticationRbacEventListener;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * 用户能力接口的授权监测实现
 */
public class AuthenticationRbacEventListenerImpl implements AuthenticationRbacEventListener {

    @Autowired
    private RbacCustomProperties rbacCustomProperties;
    @Autowired
    private CompetenceVoService  competenceVoService;

    @Override
    public Set<String> onRequestIgnoreMethodCheckRoles() {
        String[] ignoreMethodCheckRoles = rbacCustomProperties.getIgnoreMethodCheckRoles();
        // A null or empty configured array yields null, not an empty set, and duplicate entries
        // collapse into one.
        if (ignoreMethodCheckRoles != null && ignoreMethodCheckRoles.length != 0) {
            return Sets.newHashSet(ignoreMethodCheckRoles);
        }
        return null;
    }

    @Override
    public Set<String> onRequestRoleCodes(List<RequestMappingInfo> matchedRequestMappings, String tenantCode,
            String currentMethod) {
        Set<String> resultRoleCodes = Sets.newHashSet();
        List<CompetenceVo> currentCompetences = Lists.newArrayList();
        // Competences from all patterns of all matched mappings are pooled in one list, so a
        // competence found under two patterns is visited twice; the result set absorbs the
        // repeated roles.
        for (RequestMappingInfo requestMappingInfo : matchedRequestMappings) {
            Set<String> resources = requestMappingInfo.getPatternsCondition().getPatterns();
            if (resources == null || resources.isEmpty()) {
                continue;
            }
            for (String resource : resources) {
                Set<CompetenceVo> cacheCompetences = competenceVoService.findByResource(resource, 1);
                if (cacheCompetences == null || cacheCompetences.isEmpty()) {
                    continue;
                }
                currentCompetences.addAll(cacheCompetences);
            }
        }
        if (currentCompetences.isEmpty()) {// 如果没有查询到任何权限，则将当前系统中可以的所有可用的角色都给予访问
            // This branch runs only when no competence was found at all. A path whose competences
            // grant no role to this tenant instead ends with an empty set, so the caller can tell
            // the two cases apart.
            resultRoleCodes.add("ANONYMOUS");
            return resultRoleCodes;
        }
        // Roles are stored comma-separated as tenant|role. With tenant t1 the prefix is t1|, so
        // t1|admin yields admin and t2|admin is skipped.
        String matchedFix = tenantCode + "|";
        for (CompetenceVo competence : currentCompetences) {
            String methods = competence.getMethods();
            // This is a substring test: GET is found in GET,POST, and a null methods string gives
            // -1 and is skipped.
            if (StringUtils.indexOf(methods, currentMethod) == -1) {
                continue;
            }
            String tenantAndRoleCodes = competence.getRoles();
            if (StringUtils.isBlank(tenantAndRoleCodes)) {
                continue;
            }
            String[] tenantAndRoleCodeArray = StringUtils.split(tenantAndRoleCodes, ",");
            if (tenantAndRoleCodeArray == null || tenantAndRoleCodeArray.length == 0) {
                continue;
            }
            for (String tenantAndRoleCode : tenantAndRoleCodeArray) {
                // 能匹配上当前请求的租户编码
                if (StringUtils.indexOf(tenantAndRoleCode, matchedFix) == 0) {
                    String currentRoleCode = StringUtils.substringAfterLast(tenantAndRoleCode, matchedFix);
                    // 能匹配上当前租户下的角色，则自动加入结果集
                    resultRoleCodes.add(currentRoleCode);
                }
            }
        }

        return resultRoleCodes;
    }

}
