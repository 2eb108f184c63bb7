/*
 * Registers a default authority mode group, flagged as the default, whose group code equals its
 * Spring bean name. Its view field set and its repository field set each hold the same four
 * letter-case spellings of the id field.
 */
package com.torvevio.nebula.mars.local.register;

import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeGroupRegister;
import com.google.common.collect.Sets;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component("defaultIdSelectAuthorityModeGroupRegisterForAnyone")
public class DefaultIdSelectAuthorityModeGroupRegisterForAnyone implements SelectAuthorityModeGroupRegister {

    @Override
    public Boolean defaultGroup() {
        return true;
    }

    @Override
    public String groupCode() {
        return "defaultIdSelectAuthorityModeGroupRegisterForAnyone";
    }

    @Override
    public String groupName() {
        return "按照数据基础属性进行默认管控";
    }

    @Override
    public Set<String> viewFieldNames() {
        // Holds each upper- and lower-case combination of the two letters, so an exact membership
        // test finds an id field however it is cased.
        return Sets.newHashSet("id", "ID", "Id", "iD");
    }

    @Override
    public Set<String> repositoryFieldNames() {
        return Sets.newHashSet("id", "ID", "Id", "iD");
    }

}
