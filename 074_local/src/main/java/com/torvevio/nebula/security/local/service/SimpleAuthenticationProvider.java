/*
 * Authenticates a login by running the decision strategy whose type code equals the login type,
 * then turns the account's role codes into granted authorities. The type comes from the
 * LoginDetails attached to the authentication, or from the configured default when unset, and must
 * lie in 1 to 7. After the strategy succeeds, tenant code, account and password must all be
 * non-blank, and the user listener must return at least one role. The result is a token holding
 * the account, the password and the upper-cased roles.
 */
package com.torvevio.nebula.security.local.service;

import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationDecisionStrategy;
import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.torvevio.nebula.security.sdk.vo.LoginDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 按登录方式选择对应的鉴权策略完成登录，并根据用户角色生成授权信息
 */
@Component
public class SimpleAuthenticationProvider implements AuthenticationProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleAuthenticationProvider.class);

    private static final String ERROR_TYPE = "目前用户鉴权模式支持6中方式：1、典型的账户名+密码方式；2、典型的账户名 + 密码 + 校验码方式；3、用户名 + 短信验证码 + 校验码方式； 4、手机号 + 密码方式；5、手机号 + 短信验证码；6、手机号 + 短信验证码 + 校验码方式；7、业务系统自定的其它登录方式";
    private static final String ERROR_USER = "未发现指定的用户信息或其数据存储编号，也可能是因为指定的鉴权方式暂未实现";
    private static final String ERROR_ROLE = "未发现指定的用户带有任何角色信息，请检查用户权限设定";

    /**
     * Optional; when none are registered, every login fails before its details are read.
     */
    @Autowired(required = false)
    private List<AuthenticationDecisionStrategy> authenticationDecisions;
    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;
    @Autowired
    private AuthenticationUserEventListener authenticationEventListener;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        if (CollectionUtils.isEmpty(authenticationDecisions)) {
            throw new AuthenticationCredentialsNotFoundException("本应用系统/微服务，禁止任何形式的登录(没有任何登录策略)!!");
        }

        // Cast without a check, so the authentication's details must be a LoginDetails, as
        // attached by the details source.
        final LoginDetails loginDetails = (LoginDetails) authentication.getDetails();
        LOGGER.debug("当前有用户正在进行经典登录鉴权 =  " + loginDetails.toString());

        Integer type = loginDetails.getType();
        // Example: a login without a type falls back to the configured default; a type of 0 or 8
        // fails Validate.isTrue with IllegalArgumentException carrying ERROR_TYPE.
        if (type == null) {
            type = simpleSecurityProperties.getDefaultLoginType();
        }
        Validate.isTrue(
                type > 0 && type <= 7,
                ERROR_TYPE);

        // Only the first strategy whose code equals the type runs; when none matches, success
        // stays false and the login fails below as user-not-found.
        boolean success = false;
        try {
            for (AuthenticationDecisionStrategy authenticationDecisionStrategy : authenticationDecisions) {
                Integer currentCode = authenticationDecisionStrategy.type().getCode();
                if (!currentCode.equals(type)) {
                    continue;
                }
                success = authenticationDecisionStrategy.onAuthenticate(loginDetails);
                break;
            }
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new AuthenticationCredentialsNotFoundException(e.getMessage(), e);
        }

        // These values are read from the details after the strategy has run; any blank one fails
        // the login even when the strategy returned true.
        if (!success || StringUtils.isAnyBlank(loginDetails.getTenantCode(), loginDetails.getAccount(), loginDetails.getPassword())) {
            throw new UsernameNotFoundException(ERROR_USER);
        }

        if (authenticationEventListener != null) {
            //principal，password，authorities
            Set<String> roleCodes = authenticationEventListener.onRequestRoleCodes(loginDetails.getTenantCode(), loginDetails.getAccount());
            // A null or empty role set is rejected, so each issued token carries at least one
            // authority.
            if (CollectionUtils.isEmpty(roleCodes)) {
                throw new BadCredentialsException(ERROR_ROLE);
            }
            List<SimpleGrantedAuthority> authorities = new ArrayList<>();
            for (String roleCode : roleCodes) {
                // Codes are upper-cased, e.g. admin becomes ADMIN; the metadata source compares
                // exempt roles ignoring case.
                SimpleGrantedAuthority authoritie = new SimpleGrantedAuthority(StringUtils.upperCase(roleCode));
                authorities.add(authoritie);
            }
            // The constructor taking authorities marks the token authenticated, with the account
            // as principal and the password as credentials.
            return new UsernamePasswordAuthenticationToken(loginDetails.getAccount(), loginDetails.getPassword(), authorities);
        } else {
            throw new BadCredentialsException("未配置nebula-security组件的实现模块，请检查配置!!");
        }

    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Claims every authentication type, so this provider is offered every authentication
        // request the manager handles.
        return true;
    }
}
