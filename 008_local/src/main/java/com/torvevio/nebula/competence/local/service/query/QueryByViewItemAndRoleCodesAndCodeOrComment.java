/*
 * Decides, for one tenant, which competence and button records a caller may see, filtering by view
 * flag, status, code or comment text and role membership. Role checks build "tenant|role" keys
 * from the requested role codes and intersect them with the keys stored on each record.
 * filterCompetence returns a keep-or-drop flag, while filterButton returns null to drop or a copy
 * whose role codes are rewritten. Admin callers skip role matching, and the tenant code must be
 * non-blank when the strategy is constructed.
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

/**
 * 按视图元素、角色编号以及编码或说明进行查询的策略
 */
public class QueryByViewItemAndRoleCodesAndCodeOrComment extends
        AbstractCompetenceQueryStrategy implements CompetenceQueryStrategy {
    private Boolean viewItem;
    private boolean isAdmin;
    private String tenantCode;
    private String[] roleCodes;
    private Integer status;
    private String codeOrComment;
    private String[] ignoreMethodCheckRoles;

    public QueryByViewItemAndRoleCodesAndCodeOrComment(Boolean viewItem, boolean isAdmin, String tenantCode, String[] roleCodes, Integer status, String codeOrComment,
            String[] ignoreMethodCheckRoles) {
        this.viewItem = viewItem;
        this.isAdmin = isAdmin;
        this.tenantCode = tenantCode;
        // Throws when the tenant code is blank, so no instance exists without a tenant to prefix
        // role keys with.
        Validate.notBlank(tenantCode, "进行查询时，二级租户编号必须指定");
        this.roleCodes = roleCodes;
        this.status = status;
        this.codeOrComment = codeOrComment;
        this.ignoreMethodCheckRoles = ignoreMethodCheckRoles;
    }

    @Override
    public boolean filterCompetence(CompetenceVo competence) {
        // A blank search text disables this filter; otherwise the text must occur case-sensitively
        // inside either the code or the comment.
        if (StringUtils.isNotBlank(codeOrComment)) {
            String code = competence.getCode();
            String comment = competence.getComment();
            if (StringUtils.indexOf(code, codeOrComment) == -1 && StringUtils.indexOf(comment, codeOrComment) == -1) {
                return false;
            }
        }

        Integer competenceStatus = competence.getTstatus();
        Integer competenceViewItem = competence.getViewItem();
        Set<String> targetRoleCodes = competence.getRoleCodes();

        // Only an explicit true restricts results to records whose view item is 1; null or false
        // leaves them all in.
        if (viewItem != null && viewItem == true && competenceViewItem.intValue() != 1) {
            return false;
        }

        // When a status is requested, a record with no status is dropped as a mismatch.
        if (status != null && (competenceStatus == null || status.intValue() != competenceStatus.intValue())) {
            return false;
        }

        if (isAdmin) {
            return true;
        } else {
            // A non-admin never sees a record that carries no roles, even when no role codes were
            // requested.
            if (CollectionUtils.isEmpty(targetRoleCodes)) {
                return false;
            } else {
                // Example: tenant t1 with roles r1 and r2 gives keys t1|r1 and t1|r2; stored roles
                // t1|r2 and t2|r1 share t1|r2, so the record is kept.
                if (roleCodes != null && roleCodes.length > 0) {
                    Set<String> matchTargetRoles = Sets.newLinkedHashSet();
                    for (String roleCode : roleCodes) {
                        matchTargetRoles.add(StringUtils.join(new String[] { this.tenantCode, "|", roleCode }));
                    }

                    Set<String> matchedRolesReuslts = Sets.intersection(matchTargetRoles, Sets.newHashSet(targetRoleCodes));
                    if (CollectionUtils.isEmpty(matchedRolesReuslts)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public CompetenceVo clone(CompetenceVo sourceCompetence) {
        // Passes this query's tenant, admin flag and ignored roles to the inherited copy routine.
        return cloneCompetence(sourceCompetence, this.tenantCode, this.isAdmin, this.ignoreMethodCheckRoles);
    }

    @Override
    public ButtonVo filterButton(ButtonVo button) {
        boolean effective = button.getEffective();
        Set<String> targetRoleCodes = button.getRoleCodes();

        // Only status 1 hides non-effective buttons; any other status, or none, keeps them.
        if (status != null && status.intValue() == 1 && effective == false) {
            return null;
        }

        if (isAdmin) {
            ButtonVo copyButton = this.cloneButton(button);
            // The admin copy carries the ignored roles instead of the button's own role codes.
            copyButton.setRoleCodes(Sets.newHashSet(ignoreMethodCheckRoles));
            return copyButton;
        } else {
            if (CollectionUtils.isEmpty(targetRoleCodes) || StringUtils.isBlank(tenantCode)) {
                return null;
            } else {
                Set<String> matchedRolesReuslts = Sets.newLinkedHashSet();
                if (roleCodes != null && roleCodes.length > 0) {
                    Set<String> matchTargetRoles = Sets.newLinkedHashSet();
                    for (String roleCode : roleCodes) {
                        matchTargetRoles.add(StringUtils.join(new String[] { this.tenantCode, "|", roleCode }));
                    }

                    Set<String> intersection = Sets.intersection(matchTargetRoles, Sets.newHashSet(targetRoleCodes));
                    if (CollectionUtils.isEmpty(intersection)) {
                        return null;
                    }
                    // Splitting on the separator strips the tenant prefix, so t1|r2 becomes r2 in
                    // the returned set.
                    matchedRolesReuslts = intersection.stream().map(item -> StringUtils.split(item, "|")[1]).collect(Collectors.toSet());
                } else {
                    // With no requested roles, every stored role of this tenant is kept, again
                    // without its tenant prefix.
                    matchedRolesReuslts = targetRoleCodes.stream().filter(item -> StringUtils.equals(StringUtils.split(item, "|")[0], tenantCode)).map(item -> {
                        return StringUtils.split(item, "|")[1];
                    }).collect(Collectors.toSet());
                }

                // The filtered roles are set on the result of cloneButton rather than on the
                // button passed in.
                ButtonVo copyButton = this.cloneButton(button);
                copyButton.setRoleCodes(matchedRolesReuslts);
                return copyButton;
            }
        }
    }

}
