/*
 * Keeps only the competence whose code equals the requested code. It clones that competence and
 * its buttons, and each copy keeps only the role names that belong to the tenant. No admin
 * override applies, because clone passes null for both admin arguments, and no button is ever
 * dropped.
 */
package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/*
 * @Description(描述) 功能编码查询
 */
public class QueryByCompetenceCode extends AbstractCompetenceQueryStrategy implements CompetenceQueryStrategy {

    /**
     * 业务编码
     */
    private String competenceCode;

    /**
     * 二级租户编号
     */
    private String tenantCode;

    /**
     * Both values are required, and a blank one throws IllegalArgumentException.
     */
    public QueryByCompetenceCode(String competenceCode, String tenantCode) {
        this.competenceCode = competenceCode;
        Validate.notBlank(competenceCode, "进行查询时，功能业务编号必须指定");
        this.tenantCode = tenantCode;
        Validate.notBlank(tenantCode, "进行查询时，二级租户编号必须指定");
    }

    @Override
    public boolean filterCompetence(CompetenceVo competence) {
        String code = competence.getCode();
        // StringUtils.equals is null-safe, and competenceCode is never blank, so an item with a
        // null code never matches.
        if (!StringUtils.equals(code, this.competenceCode)) {
            return false;
        }
        return true;
    }

    @Override
    public CompetenceVo clone(CompetenceVo sourceCompetence) {
        // The null admin flag sends the base helper down the tenant-filter path, so only this
        // tenant's role names stay on the copy.
        return this.cloneCompetence(sourceCompetence, this.tenantCode, null, null);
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
        // Every button is returned, even when no role belongs to this tenant and the set ends up
        // empty.
        Set<String> matchedRolesReuslts = targetRoleCodes
                .stream()
                .filter((item) -> StringUtils.equals(StringUtils.split(item, "|")[0], this.tenantCode))
                //二级租户过滤
                .map((item) -> StringUtils.split(item, "|")[1])
                //将二级租户过滤后的角色编码取出来，放置到列表中
                .collect(Collectors.toSet());
        // The clone is made after the roles are filtered; for example, {"t1|a","t2|b"} with tenant
        // t2 sets {"b"} on the copy.
        ButtonVo copyButton = this.cloneButton(button);
        copyButton.setRoleCodes(matchedRolesReuslts);
        return copyButton;
    }
}
