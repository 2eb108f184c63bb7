/*
 * Handles account-and-password logins against one fixed configured user. decide compares the
 * submitted account with independencyUser and the submitted password with the encoded
 * independencyPassword, and on a match builds a VenusUserIdentity from that user, the tenant code
 * of the current request and the configured roles. Any blank value or mismatch yields null,
 * meaning no such user.
 */
package com.torvevio.nebula.venus.boot.login;

import com.torvevio.nebula.common.event.RequestTenantInfoEventListener;
import com.torvevio.nebula.common.vo.AbstractTenantInfo;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.AuthenticationDecisionStrategy;
import com.torvevio.nebula.security.sdk.login.DecisionTypes;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.torvevio.nebula.venus.boot.transform.VenusUserIdentity;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 账号、密码登录策略：独立运行的venus只有一个固定用户（independencyUser），
 * 其密码为passwordEncoder编码后的independencyPassword，角色为independencyRoles
 */
@Component
public class VenusAuthenticationDecisionStrategy implements AuthenticationDecisionStrategy {

    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private RequestTenantInfoEventListener requestTenantInfoEventListener;

    @Override
    public Integer type() {
        return DecisionTypes.ACCOUNTANDPASSWORD.getCode();
    }

    /**
     * 账号、密码与固定用户不一致时，返回null（未发现指定的用户）
     */
    @Override
    public UserIdentity decide(LoginDetails details, Integer decisionType) {
        final String user = simpleSecurityProperties.getIndependencyUser();
        final String encodedPassword = simpleSecurityProperties.getIndependencyPassword();
        // The blank check runs first, so an unset user or encoded password returns null without
        // calling passwordEncoder.matches; the account match is case-sensitive, so a configured
        // user admin with a submitted account Admin fails.
        if (StringUtils.isAnyBlank(user, encodedPassword, details.getAccount(), details.getPassword())
                || !StringUtils.equals(user, details.getAccount())
                || !passwordEncoder.matches(details.getPassword(), encodedPassword)) {
            return null;
        }
        // 登录用户所属的租户，取自当前请求
        AbstractTenantInfo tenantInfo = requestTenantInfoEventListener.onBuildTenantInfo();
        // A missing tenant leaves tenantCode null rather than failing the login.
        String tenantCode = tenantInfo == null ? null : tenantInfo.getTenantCode();
        // Roles come straight from configuration and are null when independencyRoles is unset.
        return new VenusUserIdentity(user, tenantCode, simpleSecurityProperties.getIndependencyRoles());
    }
}
