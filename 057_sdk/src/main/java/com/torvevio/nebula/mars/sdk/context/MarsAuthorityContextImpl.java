/*
 * Mutable, unsynchronized holder behind MarsAuthorityContext. MarsAuthorityContextHolder creates
 * one instance per thread, so each instance is read and written only by its own thread. Every
 * getter returns what its setter last stored. building starts as false, while listCode and both
 * matched sets start as null until set. The sets are stored by reference, not copied.
 */
package com.torvevio.nebula.mars.sdk.context;

import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * 游标上下文
 * 
 * 
 */
@Component
class MarsAuthorityContextImpl implements MarsAuthorityContext {

    /**
     * 数据权限的代码
     */
    private String listCode;

    /**
     * 是否表明当前正在进行游标的注入过程
     */
    private Boolean building = false;

    /**
     * 已经参与运算的权限的代码
     */
    private Set<String> matchedMarsAuthorityCodes;

    /**
     * 已经参与运算的权限
     */
    private Set<MarsAuthority> matchedMarsAuthoritys;

    @Override
    public Boolean building() {
        // Returns null if setBuilding(null) was called, so unboxing the result into a boolean
        // would then throw.
        return building;
    }

    @Override
    public void setBuilding(Boolean building) {
        this.building = building;
    }

    @Override
    public Set<String> getMatchedMarsAuthorityCodes() {
        return matchedMarsAuthorityCodes;
    }

    @Override
    public void setMatchedMarsAuthorityCodes(Set<String> matchedMarsAuthorityCodes) {
        this.matchedMarsAuthorityCodes = matchedMarsAuthorityCodes;
    }

    @Override
    public String getListCode() {
        return listCode;
    }

    @Override
    public void setListCode(String listCode) {
        this.listCode = listCode;
    }

    @Override
    public void setMatchedMarsAuthoritys(Set<MarsAuthority> matchedMarsAuthoritys) {
        this.matchedMarsAuthoritys = matchedMarsAuthoritys;
    }

    @Override
    public Set<MarsAuthority> getMatchedMarsAuthoritys() {
        return matchedMarsAuthoritys;
    }

}
