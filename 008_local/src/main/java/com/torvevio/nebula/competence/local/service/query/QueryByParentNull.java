/*
 * Serves the menu maintenance of the system design platform. It keeps competences by display flag
 * and an optional status, and clones them with tenant-filtered role names. A null viewItem makes
 * the strategy return nothing: filterCompetence rejects every item and filterButton returns null
 * for every button. Buttons are not checked by role; each one is copied, with its roles narrowed
 * to this tenant, or set to null when it had none.
 */
package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/*
 * @Description(描述) 功能查询：用于系统设计平台的菜单功能查询，主要用于维护系统的功能及菜单结构
 */
public class QueryByParentNull extends AbstractCompetenceQueryStrategy implements CompetenceQueryStrategy {

    /**
     * 对功能显示属性进行筛选：TRUE，显示功能；FALSE，隐藏功能；NULL，不返回任何功能
     */
    private Boolean viewItem;

    /**
     * 二级租户编号
     */
    private String tenantCode;

    /**
     * 状态：1/生效。0：/非生效
     */
    private Integer status;

    public QueryByParentNull(Boolean viewItem, String tenantCode, Integer status) {
        this.viewItem = viewItem;
        this.tenantCode = tenantCode;
        // Only the tenant is required; viewItem and status may be null.
        Validate.notBlank(tenantCode, "进行查询时，二级租户编号必须指定");
        this.status = status;
    }

    @Override
    public boolean filterCompetence(CompetenceVo competence) {
        //如果viewItem传入的是false，则要求被检查对象的viewItem属性必须也是false
        //viewItem为空时，不返回任何功能
        if (this.viewItem == null) {
            return false;
        }
        Integer targetViewItem = competence.getViewItem();
        // With TRUE, only items whose viewItem is 1 pass; with FALSE, items with 0 or any other
        // non-1 value pass.
        if (this.viewItem.booleanValue() != (targetViewItem.intValue() == 1)) {
            return false;
        }
        // A null status accepts any item; otherwise an item whose status is null or different is
        // dropped.
        if (status != null && (competence.getTstatus() == null || status.intValue() != competence.getTstatus().intValue())) {
            return false;
        }
        return true;
    }

    @Override
    public CompetenceVo clone(CompetenceVo sourceCompetence) {
        return this.cloneCompetence(sourceCompetence, tenantCode, null, null);
    }

    /**
     * 按钮数据过滤
     */
    @Override
    public ButtonVo filterButton(ButtonVo button) {
        // The constructor already rejects a blank tenant, so in practice only a null viewItem
        // drops the button here.
        if (this.viewItem == null || StringUtils.isBlank(this.tenantCode)) {
            return null;
        }
        Set<String> targetRoleCodes = button.getRoleCodes();
        // The copy is taken before the roles are worked out, and the roles set below always
        // replace the ones it was cloned with.
        ButtonVo copyButton = this.cloneButton(button);
        //给级联集合设置二级租户过滤下的角色编号值
        Set<String> matchedRolesReuslts = Sets.newHashSet();
        if (!CollectionUtils.isEmpty(targetRoleCodes)) {
            matchedRolesReuslts = targetRoleCodes
                    .stream()
                    .filter((item) -> StringUtils.equals(StringUtils.split(item, "|")[0], this.tenantCode))
                    //二级租户过滤
                    .map((item) -> StringUtils.split(item, "|")[1])
                    //将二级租户过滤后的角色编码取出来，放置到列表中
                    .collect(Collectors.toSet());
            copyButton.setRoleCodes(matchedRolesReuslts);
        } else {
            // Null, rather than an empty set, marks a button that carried no role codes at all.
            copyButton.setRoleCodes(null);
        }
        return copyButton;
    }


}
