/*
 * Exposes the SelectScopeRegister beans in the context, either as a list of option descriptions or
 * as a match test for the current user. findRegisters copies each register's control and scope
 * labels into a SelectScopeRegisterVo. matched finds a register by scope key through
 * findRegisterByScopeKey. It then delegates to that register's matched method, passing the
 * UserIdentity taken from the calling thread's SecurityContext.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.mars.sdk.register.SelectScopeRegister;
import com.torvevio.nebula.mars.sdk.service.SelectScopeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectScopeRegisterVo;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Lazy
@Component("selectScopeRegisterService")
public class SelectScopeRegisterServiceImpl implements SelectScopeRegisterService {

    /**
     * Optional and lazily injected, so it may be null when no scope registers are defined; both
     * lookups treat null like an empty list.
     */
    @Autowired(required = false)
    @Lazy
    private List<SelectScopeRegister> selectScopeRegisters;

    /**
     * 检索定型数据权限统配枚举选项列表
     *
     * @return 定型数据权限统配枚举选项列表
     */
    @Override
    public List<SelectScopeRegisterVo> findRegisters() {
        if (CollectionUtils.isEmpty(this.selectScopeRegisters)) {
            // Returns null rather than an empty list when no registers exist, so callers must
            // handle null.
            return null;
        }
        // Results follow the order of the injected register list, one VO per register, and no
        // entries are filtered out.
        List<SelectScopeRegisterVo> results = Lists.newArrayList();
        for (SelectScopeRegister selectScopeRegister : this.selectScopeRegisters) {
            String controlKey = selectScopeRegister.controlKey();
            String controlName = selectScopeRegister.controlName();
            String scopeKey = selectScopeRegister.scopeKey();
            String selectName = selectScopeRegister.selectName();

            SelectScopeRegisterVo vo = new SelectScopeRegisterVo();
            vo.setControlKey(controlKey);
            vo.setControlName(controlName);
            vo.setScopeKey(scopeKey);
            vo.setSelectName(selectName);
            results.add(vo);
        }

        return results;
    }

    /**
     * 依据统配code依次在定型统配列表中搜索，如果找到，则执行<code>SelectScopeRegister.matched</code>方法
     *
     * @param scopeKey
     *            统配背后唯一码
     * @param scopeValues
     *            统配值集合
     * @return 如果匹配成功，则返回<code>true</code>，否则返回<code>false</code>
     * @see com.torvevio.nebula.mars.sdk.register.SelectScopeRegister#matched
     */
    @Override
    public boolean matched(String scopeKey, String[] scopeValues) {
        // Any blank element in scopeValues gives false. With commons-lang3 semantics, a null or
        // empty array does not count as blank, so it passes this check and reaches the register.
        if (StringUtils.isBlank(scopeKey) || StringUtils.isAnyBlank(scopeValues)) {
            return false;
        }

        SelectScopeRegister selectScopeRegister = this.findRegisterByScopeKey(scopeKey);
        if (selectScopeRegister == null) {
            return false;
        }
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        Object authenticationDetails = authentication == null ? null : authentication.getDetails();
        // Without an authenticated UserIdentity the answer is false, so anonymous calls never
        // match a scope.
        if (authenticationDetails == null || !(authenticationDetails instanceof UserIdentity)) {
            return false;
        }
        UserIdentity loginDetails = (UserIdentity) authenticationDetails;
        // The result is whatever the register decides for this user and these values; nothing is
        // cached between calls.
        return selectScopeRegister.matched(loginDetails, scopeValues);
    }

    /**
     * 依据统配code依次在定型统配列表中搜索对应的统配注册器
     *
     * @param scopeKey
     *            统配背后唯一码
     * @return 如果成功发现，则返回scopeKey对应的统配注册器，否则返回null
     * @see com.torvevio.nebula.mars.sdk.register.SelectScopeRegister#scopeKey
     */
    private SelectScopeRegister findRegisterByScopeKey(String scopeKey) {
        if (CollectionUtils.isEmpty(this.selectScopeRegisters) || StringUtils.isBlank(scopeKey)) {
            return null;
        }

        // Returns the first register with an equal scope key, so if two beans share a key, the
        // earlier one in the injected list hides the later.
        for (SelectScopeRegister selectScopeRegister : this.selectScopeRegisters) {
            String currentScopeKey = selectScopeRegister.scopeKey();
            if (StringUtils.equals(currentScopeKey, scopeKey)) {
                return selectScopeRegister;
            }
        }
        return null;
    }
}
