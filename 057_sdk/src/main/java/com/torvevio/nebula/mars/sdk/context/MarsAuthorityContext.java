package com.torvevio.nebula.mars.sdk.context;

import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;

import java.util.Set;

/**
 * 游标上下文，当游标调用过程中，可以为游标渲染一些参数
 * 
 * 
 */
public interface MarsAuthorityContext {

    /**
     * 是否正在进行游标的构建
     * 
     * @return
     */
    public Boolean building();

    /**
     * 设置游标的构建结果
     * 
     * @param building
     */
    public void setBuilding(Boolean building);

    /**
     * 获取当前的匹配用到的权限代码
     * 
     * @return
     */
    public Set<String> getMatchedMarsAuthorityCodes();

    /**
     * 设置匹配用到的权限项的代码
     * 
     * @param matchedMarsAuthorityCodes
     */
    public void setMatchedMarsAuthorityCodes(Set<String> matchedMarsAuthorityCodes);

    /**
     * 获取数据权限列表代码
     * 
     * @return
     */
    public String getListCode();

    /**
     * 设置数据权限列表代码
     * 
     * @param listCode
     */
    public void setListCode(String listCode);

    /**
     * 设置匹配上的权限
     * 
     * @param matchedMarsAuthoritys
     */
    public void setMatchedMarsAuthoritys(Set<MarsAuthority> matchedMarsAuthoritys);

    /**
     * 获取匹配上的权限
     * 
     * @return
     */
    public Set<MarsAuthority> getMatchedMarsAuthoritys();

}
