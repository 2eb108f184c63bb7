/*
 * Filters menu and page competences by type and an optional status. It clones the kept items with
 * their role codes narrowed to this tenant's role names. The constructor requires a type, so
 * filterCompetence always compares types. filterButton never drops a button: it copies each one
 * and narrows its roles only when roles are present.
 */
package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/*
 * @Description(描述) 用于给菜单数据、页面数据更具type 、status进行的刷选
 */
public class QueryByCompetenceTypeAndStatus extends AbstractCompetenceQueryStrategy implements CompetenceQueryStrategy {
    /**
     * 业务编码
     */
    private String type;

    /**
     * 二级租户编号
     */
    private String tenantCode;

    /**
     * 状态
     */
    private Integer status;

    public QueryByCompetenceTypeAndStatus(String type, Integer status, String tenantCode) {
        this.type = type;
        // A blank type or tenant throws IllegalArgumentException; status may be null.
        Validate.notBlank(type, "进行查询时，功能业务编号必须指定");
        this.status = status;
        this.tenantCode = tenantCode;
        Validate.notBlank(tenantCode, "进行查询时，二级租户编号必须指定");
    }

    @Override
    public boolean filterCompetence(CompetenceVo competence) {
        Integer targetStatus = competence.getTstatus();
        // A null status skips the check. Otherwise an item with a null status is dropped: status 1
        // keeps items with Tstatus 1 and drops those with 0 or null.
        if (status != null && (targetStatus == null || status.intValue() != targetStatus.intValue())) {
            return false;
        }

        // The type comparison is exact and case-sensitive.
        if (StringUtils.isNotBlank(this.type) && !StringUtils.equals(this.type, competence.getType())) {
            return false;
        }
        return true;
    }

    @Override
    public CompetenceVo clone(CompetenceVo sourceCompetence) {
        // No admin flag is passed, so the copy of the competence always gets tenant-filtered role
        // names.
        return this.cloneCompetence(sourceCompetence, tenantCode, null, null);
    }

    /**
     * 按钮数据过滤
     */
    @Override
    public ButtonVo filterButton(ButtonVo button) {
        Set<String> targetRoleCodes = button.getRoleCodes();
        // A button without role codes is cloned as it is.
        if (targetRoleCodes == null) {
            return this.cloneButton(button);
        }
        // The button is always cloned and keeps only this tenant's role parts: {"t1|a", "t2|b"}
        // with tenant t1 gives {"a"}.
        Set<String> matchedRolesReuslts = targetRoleCodes
                .stream()
                .filter((item) -> StringUtils.equals(StringUtils.split(item, "|")[0], this.tenantCode))
                .map((item) -> StringUtils.split(item, "|")[1])
                .collect(Collectors.toSet());

        ButtonVo copyButton = this.cloneButton(button);
        copyButton.setRoleCodes(matchedRolesReuslts);
        return copyButton;
    }
}
