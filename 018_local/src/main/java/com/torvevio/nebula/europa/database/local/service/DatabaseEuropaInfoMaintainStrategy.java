/*
 * Plugs database-backed views into the generic europa info lifecycle. validate claims EuropaInfoVo
 * records whose source type is "database". create, update and delete forward the attached
 * DatabaseViewVo, or the record's codes, to DatabaseViewVoService, and request looks up the view
 * for the current tenant. The write methods are marked @Transactional, so each service call runs
 * inside a transaction.
 */
package com.torvevio.nebula.europa.database.local.service;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseViewVoService;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.service.strategy.EuropaInfoMaintainStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("databaseEuropaInfoMaintainStrategy")
public class DatabaseEuropaInfoMaintainStrategy implements EuropaInfoMaintainStrategy {

    @Autowired
    private DatabaseViewVoService databaseViewVoService;

    @Override
    public boolean validate(EuropaInfoVo europaInfoVo) {
        // 判定当前是否是数据库数据视图
        String sourceType = europaInfoVo.getSourceType();
        // Only the exact, case-sensitive value "database" passes; null, blank or "Database" all
        // return false.
        if (StringUtils.isBlank(sourceType) || !StringUtils.equals(sourceType, "database")) {
            return false;
        }
        return true;
    }

    @Transactional
    @Override
    public void create(EuropaInfoVo europaInfo) {
        AbstractView abstractView = europaInfo.getView();
        Validate.notNull(abstractView, "错误的数据视图扩展信息!!");
        // A missing view fails fast, since Validate.notNull throws NullPointerException. A view of
        // another subtype is silently ignored.
        if (!(abstractView instanceof DatabaseViewVo)) {
            return;
        }
        DatabaseViewVo databaseViewVo = (DatabaseViewVo) abstractView;
        // The view takes its europa code from the owning record, which is the key request later
        // uses in findByEuropaCodeAndTenantCode.
        databaseViewVo.setEuropaCode(europaInfo.getCode());
        databaseViewVoService.create(databaseViewVo);
    }

    @Transactional
    @Override
    public void update(EuropaInfoVo europaInfo) {
        AbstractView abstractView = europaInfo.getView();
        Validate.notNull(abstractView, "错误的数据视图扩展信息!!");
        if (!(abstractView instanceof DatabaseViewVo)) {
            return;
        }
        DatabaseViewVo databaseViewVo = (DatabaseViewVo) abstractView;
        // Unlike create, update also copies the tenant code and name from the owning record onto
        // the view before delegating.
        databaseViewVo.setTenantCode(europaInfo.getTenantCode());
        databaseViewVo.setName(europaInfo.getName());
        databaseViewVo.setEuropaCode(europaInfo.getCode());
        databaseViewVoService.update(databaseViewVo);
    }

    @Transactional
    @Override
    public void delete(EuropaInfoVo europaInfoVo) {
        String tenantCode = europaInfoVo.getTenantCode();
        String europaCode = europaInfoVo.getCode();
        databaseViewVoService.delete(europaCode, tenantCode);
    }

    @Override
    public AbstractView request(String sourceType, String europaInfoCode) {
        // Any other source type gets null; the tenant comes from TenantUtils rather than from the
        // caller.
        if (!StringUtils.equals("database", sourceType)) {
            return null;
        }
        String tenantCode = TenantUtils.getTenantCode();
        DatabaseViewVo databaseViewVo = databaseViewVoService.findByEuropaCodeAndTenantCode(europaInfoCode, tenantCode);
        return databaseViewVo;
    }
}
