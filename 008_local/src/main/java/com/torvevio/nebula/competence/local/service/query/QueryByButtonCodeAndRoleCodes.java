/*
 * Selects competences for the operations back end by display flag, by whether they contain a given
 * button code, and by the caller's roles. It then clones the kept items and their buttons with
 * role codes cut down to this tenant. filterCompetence checks the viewItem flag first, then the
 * button code, then roles. An admin passes any item that gets that far. Anyone else needs at least
 * one code built as "tenant|role" from the requested roles to appear in the item's set.
 * filterButton returns a new copy carrying bare role names, or the override list for admins, and
 * returns null to drop a button.
 */
package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/*
 * @Description(描述) 用于系统操作后台，通过角色+按钮编码进行的查询
 */
public class QueryByButtonCodeAndRoleCodes extends AbstractCompetenceQueryStrategy implements CompetenceQueryStrategy {

    /**
     * 二级租户编号
     */
    private String tenantCode;

    /**
     * 给定角色的编码列表
     */
    private String[] roleCodes;

    /**
     * 是否需要对功能显示属性进行筛选：TRUE，显示功能；FALSE，隐藏功能；NULL,表示禁止筛选
     */
    private Boolean viewItem;

    /**
     * 给定功能下按钮的编码
     */
    private String buttonCode;

    /**
     * 是否为管理员
     */
    private boolean isAdmin;

    /**
     * 管理员时强行设定的角色编码列表
     */
    private String[] ignoreMethodCheckRoles;

    /**
     * Validate.notBlank runs after the assignment, but it still throws IllegalArgumentException,
     * so no instance exists with a blank tenant.
     */
    public QueryByButtonCodeAndRoleCodes(String tenantCode, String[] roleCodes, Boolean viewItem, String buttonCode, boolean isAdmin, String[] ignoreMethodCheckRoles) {
        this.tenantCode = tenantCode;
        Validate.notBlank(tenantCode, "进行查询时，二级租户编号必须指定");
        this.roleCodes = roleCodes;
        this.viewItem = viewItem;
        this.buttonCode = buttonCode;
        this.isAdmin = isAdmin;
        this.ignoreMethodCheckRoles = ignoreMethodCheckRoles;
    }

    @Override
    public boolean filterCompetence(CompetenceVo competence) {
        //如果viewItem传入的是false，则要求被检查对象的viewItem属性必须也是false
        Integer targetViewItem = competence.getViewItem();
        // A TRUE viewItem keeps only items whose value is 1, and FALSE keeps any other value; a
        // null viewItem skips this check.
        if (viewItem != null && viewItem.booleanValue() != (targetViewItem.intValue() == 1)) {
            return false;
        }
        List<ButtonVo> buttons = competence.getButtons();
        // A blank button code, or an item with no buttons, skips the button check, so the item
        // passes this test.
        if (!StringUtils.isBlank(this.buttonCode) && !CollectionUtils.isEmpty(buttons)) {
            //如果判断进入到此处，说明两者不为空，那么需要判断此功能下是否拥有此按钮信息
            long matchedResultCount = buttons
                    .stream()
                    .filter((item) -> StringUtils.equals(item.getCode(), this.buttonCode))
                    .count();
            //如果结果个数为0，则表示需要将此功能进行过滤
            if (matchedResultCount == 0) {
                return false;
            }
        }

        //验证角色信息是否合法
        Set<String> targetRoleCodes = competence.getRoleCodes();
        // Admins pass before any role check, even for items that carry no role codes.
        if (this.isAdmin) {
            return true;
        }
        if (CollectionUtils.isEmpty(targetRoleCodes)) {
            return false;
        }

        //如果roleCodes要求的并不为空，则判断两者的值列表交叉是否为空
        if (this.roleCodes != null && this.roleCodes.length > 0) {
            // For example, tenant t1 with roles {"a","b"} builds {"t1|a","t1|b"}; an item holding
            // {"t1|b","t2|a"} intersects on "t1|b" and is kept.
            Set<String> matchTargetRoles = Sets.newLinkedHashSet();
            for (String roleCode : roleCodes) {
                matchTargetRoles.add(StringUtils.join(new String[]{this.tenantCode, "|", roleCode}));
            }
            Sets.SetView<String> setView = Sets.intersection(matchTargetRoles, targetRoleCodes);
            //如果两者的值交叉为空，则说明没有指定的角色编码信息，需要将此功能进行筛除
            return !CollectionUtils.isEmpty(setView);
        }
        // A non-admin who asks for no roles keeps any item that has some role codes.
        return true;
    }

    @Override
    public CompetenceVo clone(CompetenceVo sourceCompetence) {
        return this.cloneCompetence(sourceCompetence, this.tenantCode, this.isAdmin, this.ignoreMethodCheckRoles);
    }


    @Override
    public ButtonVo filterButton(ButtonVo button) {
        Set<String> targetRoleCodes = button.getRoleCodes();

        // Admin buttons are always cloned and given the override roles; no role check applies to
        // them.
        if (this.isAdmin) {
            ButtonVo copyButton = this.cloneButton(button);
            copyButton.setRoleCodes(Sets.newHashSet(this.ignoreMethodCheckRoles));
            return copyButton;
        }
        // The constructor has already rejected a blank tenant, so in practice only a button
        // without role codes is dropped here.
        if (CollectionUtils.isEmpty(targetRoleCodes) || StringUtils.isBlank(this.tenantCode)) {
            return null;
        }
        Set<String> matchedRolesReuslts = Sets.newLinkedHashSet();
        if (this.roleCodes != null && this.roleCodes.length > 0) {
            Set<String> matchTargetRoles = Sets.newLinkedHashSet();
            for (String roleCode : roleCodes) {
                matchTargetRoles.add(StringUtils.join(new String[]{this.tenantCode, "|", roleCode}));
            }
            // The intersection is a live view over both sets and is read at once, before either
            // set can change.
            Sets.SetView<String> setView = Sets.intersection(matchTargetRoles, Sets.newHashSet(targetRoleCodes));
            //如果两者交集为空，则不在进行克隆
            if (CollectionUtils.isEmpty(setView)) {
                return null;
            }
            //如果交集不为空，则进行克隆
            matchedRolesReuslts = setView.stream().map((item) -> StringUtils.split(item, "|")[1]).collect(Collectors.toSet());
        } else {
            // With no requested roles, the button keeps all of its role names for this tenant and
            // is returned even when that set ends up empty.
            matchedRolesReuslts = targetRoleCodes
                    .stream()
                    .filter((item) -> StringUtils.equals(StringUtils.split(item, "|")[0], this.tenantCode))
                    //二级租户过滤
                    .map((item) -> StringUtils.split(item, "|")[1])
                    //将二级租户过滤后的角色编码取出来，放置到列表中
                    .collect(Collectors.toSet());
        }
        ButtonVo copyButton = this.cloneButton(button);
        copyButton.setRoleCodes(matchedRolesReuslts);
        return copyButton;
    }

}
