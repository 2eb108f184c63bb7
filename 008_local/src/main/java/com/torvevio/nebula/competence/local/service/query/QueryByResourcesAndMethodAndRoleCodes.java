/*
 * Matches competences for the operations back end against one or more resource addresses, with an
 * optional method and exact or like matching, plus status, type and role checks. filterCompetence
 * runs the status, type, resource and role checks in that order and stops at the first failure.
 * Resource matching is handed to the register found for the competence's type, and one matching
 * resource is enough. clone keeps the full stored role codes on non-admin copies, while admins get
 * the override roles. filterButton adds a status check against the button's effective flag, then
 * narrows roles the same way as the button-code strategy.
 */
package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/*
 * @Description(描述) 用于给系统操作后台，更具对象+地址+方法(可选)+角色进行的刷选
 */
public class QueryByResourcesAndMethodAndRoleCodes extends AbstractCompetenceQueryStrategy implements CompetenceQueryStrategy {

    /**
     * 资源地址数组
     */
    private String[] resources;

    /**
     * 资源地址是否需要模糊查询
     */
    private boolean like;

    /**
     * 功能对象的访问方式
     */
    private String method;

    /**
     * 状态：1/生效。0：/非生效
     */
    private Integer status;

    /**
     * 二级租户编号
     */
    private String tenantCode;

    /**
     * 给定角色的编码列表
     */
    private String[] roleCodes;

    /**
     * 功能类型
     */
    private String type;

    /**
     * 是否为管理员
     */
    private boolean isAdmin;

    /**
     * 管理员时强行设定的角色编码列表
     */
    private String[] ignoreMethodCheckRoles;

    public QueryByResourcesAndMethodAndRoleCodes(String[] resources, boolean like, String method, Integer status, String tenantCode, String[] roleCodes, String type, boolean isAdmin, String[] ignoreMethodCheckRoles) {
        this.resources = resources;
        // A null or empty resource array throws IllegalArgumentException at once; method, status,
        // type and roleCodes may all be null.
        if (resources == null || resources.length == 0) {
            throw new IllegalArgumentException("进行菜单/功能匹配时，必须传入基于比较的功能信息");
        }
        this.like = like;
        this.method = method;
        this.status = status;
        this.tenantCode = tenantCode;
        Validate.notBlank(tenantCode, "进行查询时，二级租户编号必须指定");
        this.roleCodes = roleCodes;
        this.isAdmin = isAdmin;
        this.ignoreMethodCheckRoles = ignoreMethodCheckRoles;
        this.type = type;
    }

    @Override
    public boolean filterCompetence(CompetenceVo competence) {
        Integer targetStatus = competence.getTstatus();
        Set<String> targetRoleCodes = competence.getRoleCodes();

        // A null status skips this check; otherwise a missing or different status on the item
        // drops it.
        if (status != null && (targetStatus == null || status.intValue() != targetStatus.intValue())) {
            return false;
        }

        //验证是否满足类型需求
        if (StringUtils.isNotBlank(this.type) && !StringUtils.equals(this.type, competence.getType())) {
            return false;
        }
        //验证资源及方法是否满足需求，任一资源匹配即可
        boolean canContinue = false;
        // The register is looked up per item, so a type with no register throws here, even for an
        // admin.
        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister = this.findCompetenceRegister(competence.getType());
        for (String resource : resources) {
            // The method, the like flag and the tenant are passed to the register as they are; how
            // they are compared is decided inside that register.
            if (competenceRegister.matchedResources(competence, resource, this.method, this.like, this.tenantCode)) {
                canContinue = true;
                break;
            }
        }
        if (!canContinue) {
            return false;
        }

        //验证角色信息是否合法
        if (this.isAdmin) {
            // An admin is accepted only after the status, type and resource checks have all
            // passed.
            return true;
        }
        if (CollectionUtils.isEmpty(targetRoleCodes)) {
            return false;
        }

        //如果roleCodes要求的并不为空，则判断两者的值列表交叉是否为空
        if (this.roleCodes != null && this.roleCodes.length > 0) {
            // For example, tenant t1 with roles {"a"} builds {"t1|a"}; an item holding only
            // {"t2|a"} has an empty intersection and is dropped.
            Set<String> matchTargetRoles = Sets.newLinkedHashSet();
            for (String roleCode : roleCodes) {
                matchTargetRoles.add(StringUtils.join(new String[]{this.tenantCode, "|", roleCode}));
            }
            // The item's role codes are copied into a new HashSet before the intersection is
            // taken.
            Sets.SetView<String> setView = Sets.intersection(matchTargetRoles, Sets.newHashSet(targetRoleCodes));
            //如果两者的值交叉为空，则说明没有指定的角色编码信息，需要将此功能进行筛除
            return !CollectionUtils.isEmpty(setView);
        }
        // A non-admin who asks for no roles keeps any matching item that has role codes.
        return true;
    }

    @Override
    public CompetenceVo clone(CompetenceVo sourceCompetence) {
        // The base helper first narrows a non-admin copy's roles to bare names, and the next step
        // replaces them.
        CompetenceVo copyCompetence = this.cloneCompetence(sourceCompetence, tenantCode, this.isAdmin, this.ignoreMethodCheckRoles);
        // A resource match keeps the stored "tenant|role" codes: the authentication listener and
        // the registers' matchedResources read the tenant from them.
        if (!this.isAdmin && sourceCompetence.getRoleCodes() != null) {
            // A new set is built, so later changes to the copy's roles leave the source's set
            // untouched.
            copyCompetence.setRoleCodes(Sets.newHashSet(sourceCompetence.getRoleCodes()));
        }
        return copyCompetence;
    }

    /**
     * 按钮数据过滤
     */
    @Override
    public ButtonVo filterButton(ButtonVo button) {
        boolean effective = button.getEffective();
        Set<String> targetRoleCodes = button.getRoleCodes();

        // A true effective flag counts as 1 and false as 0; for example, status 0 keeps only
        // buttons that are not effective.
        if (status != null && status.intValue() != (effective ? 1 : 0)) {
            return null;
        }

        // Admins skip the role checks, but not the status check above.
        if (this.isAdmin) {
            ButtonVo copyButton = this.cloneButton(button);
            copyButton.setRoleCodes(Sets.newHashSet(this.ignoreMethodCheckRoles));
            return copyButton;
        }
        // The tenant cannot be blank after the constructor, so only a button without role codes is
        // dropped here.
        if (CollectionUtils.isEmpty(targetRoleCodes) || StringUtils.isBlank(this.tenantCode)) {
            return null;
        }
        Set<String> matchedRolesReuslts = Sets.newLinkedHashSet();
        if (this.roleCodes != null && this.roleCodes.length > 0) {
            Set<String> matchTargetRoles = Sets.newLinkedHashSet();
            for (String roleCode : roleCodes) {
                matchTargetRoles.add(StringUtils.join(new String[]{this.tenantCode, "|", roleCode}));
            }
            // The result holds full "tenant|role" codes, and the next step maps them to the role
            // part only; for example, "t1|a" becomes "a".
            Sets.SetView<String> setView = Sets.intersection(matchTargetRoles, Sets.newHashSet(targetRoleCodes));
            //如果两者交集为空，则不在进行克隆
            if (CollectionUtils.isEmpty(setView)) {
                return null;
            }
            //如果交集不为空，则进行克隆
            matchedRolesReuslts = setView.stream().map((item) -> StringUtils.split(item, "|")[1]).collect(Collectors.toSet());
        } else {
            // With no requested roles, the button keeps all of its role names for this tenant and
            // is returned even when that set is empty.
            matchedRolesReuslts = targetRoleCodes
                    .stream()
                    .filter((item) -> StringUtils.equals(StringUtils.split(item, "|")[0], this.tenantCode))
                    //二级租户过滤
                    .map((item) -> StringUtils.split(item, "|")[1])
                    //将二级租户过滤后的角色编码取出来，放置到列表中
                    .collect(Collectors.toSet());
        }
        // Unlike clone, the button copy always holds bare role names, not the stored "tenant|role"
        // codes.
        ButtonVo copyButton = this.cloneButton(button);
        copyButton.setRoleCodes(matchedRolesReuslts);
        return copyButton;
    }
}
