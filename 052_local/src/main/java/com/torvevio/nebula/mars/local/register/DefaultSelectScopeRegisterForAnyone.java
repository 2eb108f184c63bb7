/*
 * Registers the default select scope, whose scope key and control key both equal its Spring bean
 * name, and whose matched check accepts every user.
 */
package com.torvevio.nebula.mars.local.register;

import com.torvevio.nebula.mars.sdk.register.SelectScopeRegister;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import org.springframework.stereotype.Component;

/**
 * 系统默认的「查询匹配所有管控员工」范围注册器
 *
 */
@Component("defaultSelectScopeRegisterForAnyone")
public class DefaultSelectScopeRegisterForAnyone implements SelectScopeRegister {

    @Override
    public Boolean defaultScope() {
        return true;
    }

    @Override
    public String scopeKey() {
        return "defaultSelectScopeRegisterForAnyone";
    }

    @Override
    public String selectName() {
        return "默认匹配所有人员";
    }

    @Override
    public String controlKey() {
        return "defaultSelectScopeRegisterForAnyone";
    }

    @Override
    public String controlName() {
        return "无控件";
    }

    @Override
    public boolean matched(UserIdentity loginDetails, String[] scopeValues) {
        // Neither argument is read, so null login details and a null or empty value array still
        // give true.
        return true;
    }

}
