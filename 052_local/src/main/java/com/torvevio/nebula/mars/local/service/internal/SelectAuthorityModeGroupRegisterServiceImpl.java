/*
 * Looks up registered select-authority mode groups from the optional
 * SelectAuthorityModeGroupRegister beans and turns them into value objects through build.
 * findByGroupCode scans for the first register whose groupCode matches. findByGroupCodes calls
 * findByGroupCode once per code and drops the misses. findByViewFieldNames instead returns each
 * register whose view field names overlap the given names. The registers are read again on each
 * call, and no results are cached.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeGroupRegister;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeGroupRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeGroupRegisterVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Lazy
@Component(value = "selectAuthorityModeGroupRegisterService")
public class SelectAuthorityModeGroupRegisterServiceImpl implements SelectAuthorityModeGroupRegisterService {

    /**
     * Because the registers are optional, this list is null when no register beans exist;
     * findByGroupCode checks for that before scanning.
     */
    @Autowired(required = false)
    @Lazy
    private List<SelectAuthorityModeGroupRegister> selectAuthorityModeGroupRegisters;

    @Override
    public SelectAuthorityModeGroupRegisterVo findByGroupCode(String groupCode) {
        if (StringUtils.isBlank(groupCode) || CollectionUtils.isEmpty(selectAuthorityModeGroupRegisters)) {
            return null;
        }
        for (SelectAuthorityModeGroupRegister selectAuthorityModeGroupRegister : selectAuthorityModeGroupRegisters) {
            String currentGroupCode  = selectAuthorityModeGroupRegister.groupCode();
            // The first match wins, so later registers with the same group code are never returned
            // here.
            if (StringUtils.equals(currentGroupCode, groupCode)) {
                return build(selectAuthorityModeGroupRegister);
            }
        }
        
        return null;
    }

    @Override
    public List<SelectAuthorityModeGroupRegisterVo> findByGroupCodes(String[] groupCodes) {
        // A null or empty array gives null, but codes that are given and all miss give an empty
        // list.
        if (groupCodes == null || groupCodes.length == 0) {
            return null;
        }

        List<SelectAuthorityModeGroupRegisterVo> selectAuthorityModeGroupRegisters = Lists.newArrayList();
        for (String groupCode : groupCodes) {
            // A repeated code yields the same group twice; for example, [a, a] gives two
            // separately built vos.
            SelectAuthorityModeGroupRegisterVo item = findByGroupCode(groupCode);
            if (item != null) {
                selectAuthorityModeGroupRegisters.add(item);
            }
        }

        return selectAuthorityModeGroupRegisters;
    }

    private SelectAuthorityModeGroupRegisterVo build(SelectAuthorityModeGroupRegister selectAuthorityModeGroupRegister) {
        String groupCode = selectAuthorityModeGroupRegister.groupCode();
        String groupName  = selectAuthorityModeGroupRegister.groupName();
        Set<String> viewFieldNames = selectAuthorityModeGroupRegister.viewFieldNames();
        Set<String> repositoryFieldNames = selectAuthorityModeGroupRegister.repositoryFieldNames();

        SelectAuthorityModeGroupRegisterVo selectAuthorityModeGroupRegisterVo = new SelectAuthorityModeGroupRegisterVo();
        selectAuthorityModeGroupRegisterVo.setGroupCode(groupCode);
        selectAuthorityModeGroupRegisterVo.setGroupName(groupName);
        selectAuthorityModeGroupRegisterVo.setRepositoryFieldNames(repositoryFieldNames);
        selectAuthorityModeGroupRegisterVo.setViewFieldNames(viewFieldNames);

        return selectAuthorityModeGroupRegisterVo;
    }

    @Override
    public List<SelectAuthorityModeGroupRegisterVo> findByViewFieldNames(String[] viewFiledNames, Boolean includeDefault) {
        if (viewFiledNames == null || viewFiledNames.length == 0) {
            return null;
        }

        // Using a set makes the overlap test ignore duplicates in the input.
        Set<String> sourceViewFiledNames = Sets.newHashSet(viewFiledNames);
        List<SelectAuthorityModeGroupRegisterVo> results = Lists.newArrayList();

        for (SelectAuthorityModeGroupRegister selectAuthorityModeGroupRegister : selectAuthorityModeGroupRegisters) {
            Set<String> targetViewFieldNames = selectAuthorityModeGroupRegister.viewFieldNames();
            if (CollectionUtils.isEmpty(targetViewFieldNames)) {
                continue;
            }

            // One shared name is enough. For example, input [x, y] matches a register with {y, z}.
            // Each matching register is added once, in list order.
            if  (!Sets.intersection(sourceViewFiledNames, targetViewFieldNames).isEmpty()) {
                results.add(build(selectAuthorityModeGroupRegister));
            }
        }

        return results;
    }

}
