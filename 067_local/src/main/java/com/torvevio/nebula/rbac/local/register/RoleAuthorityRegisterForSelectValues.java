/*
 * Role-dimension mode whose value is a fixed list of role codes passed in, not read from the
 * logged-in user. It shares role_group and the array converter key with the current-user mode, and
 * it reports sort 2 where that mode reports 1. isStaticValue is true, and dynamicValue returns
 * null.
 */
package com.torvevio.nebula.rbac.local.register;

import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import org.springframework.stereotype.Component;

/**
 * 角色维度的值，固定的角色搜索
 *
 */
@Component("roleAuthorityRegisterForSelectValues")
public class RoleAuthorityRegisterForSelectValues implements SelectAuthorityModeRegister {
    @Override
    public String modeKey() {
        return "roleAuthorityRegisterForSelectValues";
    }

    @Override
    public String modeName() {
        return "按照固定的角色值进行角色维度的值确认";
    }

    @Override
    public String controlKey() {
        return "roleAuthorityRegisterForSelectValues_select";
    }

    @Override
    public int sort() {
        return 2;
    }

    @Override
    public String groupCode() {
        return "role_group";
    }

    @Override
    public Class<?> modeValueClass() {
        return String.class;
    }

    @Override
    public boolean isStaticValue() {
        return true;
    }

    @Override
    public boolean isArrayValue() {
        return true;
    }

    @Override
    public Object staticValue(String[] staticValues) {
        // The given array is returned as the same reference, unchanged; for example,
        // {"ADMIN","AUDIT"} stays {"ADMIN","AUDIT"}, and null stays null.
        return staticValues;
    }

    @Override
    public Object dynamicValue(UserIdentity loginDetails, String modeGroupCode) {
        return null;
    }

    @Override
    public String converterKey() {
        return "chartArrayMarsAuthorityAstConverter";
    }
}
