/*
 * Refresh strategy that accepts an authentication object that is already a FacturerUserDetails and
 * hands it back as the UserIdentity. Its order is one step ahead of the catch-all default
 * strategy, so real users keep their own details instead of being replaced by the system user.
 */
package com.biz.crm.mn.common.web.log.login.refresh;

import com.biz.crm.business.common.identity.FacturerUserDetails;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.refresh.AuthenticationRefreshStrategy;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

@Component
public class CurrLoginUserRefreshStrategy implements AuthenticationRefreshStrategy {
    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE - 1;  // 仅高于默认策略
    }

    @Override
    public boolean matched(Object info) {
        // 不能为空
        if (Objects.isNull(info)) return false;
        // The null check above returns false early; instanceof would also be false for null.
        return  info instanceof FacturerUserDetails;
    }

    @Override
    public UserIdentity refresh(Object userInfo) {
        // Only reached after matched returned true, so the cast cannot fail; the same object is
        // returned, not a copy.
        return (FacturerUserDetails) userInfo;
    }
}
