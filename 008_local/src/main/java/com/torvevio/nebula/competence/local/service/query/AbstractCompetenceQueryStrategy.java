/*
 * Holds shared helpers for the query strategies. It picks a CompetenceRegister by type from the
 * injected register set and hands the cloning of competences and buttons to that register. The
 * public helper then rewrites the role codes on the copy. Admins get the fixed override list.
 * Anyone else keeps only the role part of stored "tenant|role" codes whose tenant prefix matches.
 * Both the lookup and the cloning fail through Validate when the register set is empty or no
 * register matches the type, so every subclass's clone and filterButton need that set to be filled
 * before use.
 */
package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 菜单功能数据查询策略抽象
 */
public abstract class AbstractCompetenceQueryStrategy {

    /**
     * 工具类
     **/
    protected NebulaToolkitService nebulaToolkitService = new NebulaToolkitService();

    /**
     * 注入所有的CompetenceRegister实例
     */
    @Autowired
    private Set<CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo>> competenceRegisters;

    /**
     * 选择指定匹配的CompetenceRegister，进行对象的克隆操作
     *
     * @param sourceCompetence：需要克隆的对象
     * @return 插件执行后的结果
     */
    @SuppressWarnings("unchecked")
    private CompetenceVo cloneCompetence(CompetenceVo sourceCompetence) {
        // The register is chosen by the source's own type, so a blank type falls back to the
        // "default" register inside findCompetenceRegister.
        String type = sourceCompetence.getType();
        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this.findCompetenceRegister(type);
        // The unchecked cast lets a wildcard-typed register accept the base CompetenceVo; it
        // relies on the register for this type handling the runtime object it is given.
        return ((CompetenceRegister<CompetenceVo, ButtonVo>) matchedCompetenceRegister).cloneCompetence(sourceCompetence);
    }

    /**
     * 在进行CompetenceVo相关查询后对其进行的一系列克隆操作
     *
     * @param sourceCompetence：需要克隆的CompetenceVo对象
     * @param tenantCode：用于过滤的租户编码
     * @param isAdmin：                   是否为管理员
     * @param ignoreMethodCheckRoles：管理员时强行设定的角色编码列表
     * @return 克隆后的对象
     */
    protected CompetenceVo cloneCompetence(CompetenceVo sourceCompetence, String tenantCode, Boolean isAdmin, String[] ignoreMethodCheckRoles) {
        // The role codes are read from the source, not the copy, so the tenant filter always works
        // on the stored "tenant|role" codes whatever the register's clone copies.
        Set<String> targetRoleCodes = sourceCompetence.getRoleCodes();

        CompetenceVo copyCompetence = null;
        Set<String> matchedRolesReuslts = Sets.newHashSet();
        copyCompetence = this.cloneCompetence(sourceCompetence);
        // A null isAdmin counts as not admin, so strategies that pass null here always take the
        // tenant-filter branch.
        if (isAdmin != null && isAdmin.booleanValue()) {
            copyCompetence.setRoleCodes(Sets.newHashSet(ignoreMethodCheckRoles));
        } else if (!CollectionUtils.isEmpty(targetRoleCodes)) {
            // For example, {"t1|a","t1|b","t2|c"} with tenantCode t1 gives {"a","b"}; codes of
            // other tenants are dropped.
            matchedRolesReuslts = targetRoleCodes
                .stream()
                .filter((item) -> StringUtils.equals(StringUtils.split(item, "|")[0], tenantCode))
                .map((item) -> StringUtils.split(item, "|")[1])
                .collect(Collectors.toSet());
            copyCompetence.setRoleCodes(matchedRolesReuslts);
        }
        // When the source has no role codes and the caller is not an admin, the copy keeps
        // whatever role codes the register's clone gave it.
        return copyCompetence;
    }

    /**
     * 选择指定匹配的CompetenceRegister，进行按钮对象的克隆操作
     *
     * @param sourceButton：需要克隆的按钮对象
     * @return 插件执行后的结果
     */
    @SuppressWarnings("unchecked")
    protected ButtonVo cloneButton(ButtonVo sourceButton) {
        String type = sourceButton.getType();
        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = this.findCompetenceRegister(type);
        return ((CompetenceRegister<CompetenceVo, ButtonVo>) matchedCompetenceRegister).cloneButton(sourceButton);
    }


    /**
     * 根据给定的功能类型信息，匹配对应的处理逻辑注册登录对象
     * @param type            功能的类型
     * @return                注册登记对象
     */
    protected CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> findCompetenceRegister(String type) {
        //如果传入的类型是空字符串，则返回类型为default的注册登记
        if (StringUtils.isBlank(type)) {
            type = "default";
        }
        // A null or empty register set fails here with IllegalArgumentException, before any
        // lookup.
        Validate.isTrue(!CollectionUtils.isEmpty(competenceRegisters), "错误的CompetenceRegister信息，请检查!!");
        CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> matchedCompetenceRegister = null;
        // The first register whose type equals the requested type wins; if several share a type,
        // the set's iteration order decides which one is used.
        for (CompetenceRegister<? extends CompetenceVo, ? extends ButtonVo> competenceRegister : this.competenceRegisters) {
            if (StringUtils.equals(type, competenceRegister.getType())) {
                matchedCompetenceRegister = competenceRegister;
                break;
            }
        }
        // When no register matches, Validate.notNull throws NullPointerException with this
        // message.
        Validate.notNull(matchedCompetenceRegister, "未匹配任何CompetenceRegister信息，请检查!!");
        return matchedCompetenceRegister;
    }
}
