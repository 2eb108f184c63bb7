/*
 * Checks enclosure_database view configuration on create and update. support accepts only
 * DatabaseViewVo instances with that source type. validate casts without checking again, requires
 * an id only when updating, then requires tenant code, europa code, name and source SQL to be
 * non-blank, and finally clears the register code on the view.
 */
package com.torvevio.nebula.europa.database.enclosure.local.service;

import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.strategy.ViewInfoValidateStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

/**
 * europa 数据视图校验执行接口
 */
@Component
public class DatabaseEnclosureViewInfoValidateStrategy implements ViewInfoValidateStrategy {

    /**
     * 判断是否为封库数据库视图配置数据
     *
     * @param isCreate   是否为创建时
     * @param dataView   视图对象
     * @return true：符合该类型校验策略，false：不是该类型校验策略
     */
    @Override
    public boolean support(boolean isCreate, AbstractView dataView) {
        // instanceof is false for null, so a null view is never supported.
        if (!(dataView instanceof DatabaseViewVo)) {
            return false;
        }
        DatabaseViewVo databaseViewVo = (DatabaseViewVo) dataView;
        String souceType = databaseViewVo.getSouceType();
        return StringUtils.equals(souceType, "enclosure_database");
    }

    /**
     * 校验：多态调用校验方法
     *
     * @param isCreate           是否为创建时
     * @param dataView           需要校验的数据视图信息
     */
    @Override
    public void validate(boolean isCreate, AbstractView dataView) {
        DatabaseViewVo databaseView = (DatabaseViewVo) dataView;
        // Prefix for every error message, telling whether a create or an update failed.
        String onTime = isCreate ? "创建时" : "修改时";

        // Only updates need an id; on create it may be absent.
        if (!isCreate) {
            String id = databaseView.getId();
            Validate.notBlank(id,
                    onTime + "，发现数据视图的技术编号（id）未传入，请检查!!");
        }

        Validate.notNull(databaseView, onTime + "，错误的数据库查询信息，请检查!!");
        String tenantCode = databaseView.getTenantCode();
        Validate.notBlank(tenantCode,
                onTime + "，二级租户信息必须传入，请检查!!");

        String europaCode = databaseView.getEuropaCode();
        Validate.notBlank(europaCode,
                onTime + "，关联的数据视图基本信息code必须传入，请检查!!");

        String name = databaseView.getName();
        Validate.notBlank(name,
                onTime + "，错误的数据视图名称信息，请检查!!");

        String sourceSql = databaseView.getSourceSql();
        Validate.notBlank(sourceSql,
                onTime + "，错误的原始SQL信息，请检查!!");

        // Cleared on every successful validation, create or update, so any register code sent in
        // is discarded.
        databaseView.setRegisterCode(null);
    }
}
