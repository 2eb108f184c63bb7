/*
 * Collects the tenant codes to initialize and submits one asynchronous initialization task for
 * each. The codes come from the data sources returned by findByTstatus, plus the configured
 * default tenant when that option is enabled.
 */
package com.torvevio.nebula.init.service;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.service.AppDataSourceService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class InitProcessEnvironmentHandle {

    @Autowired
    private SimpleTenantProperties simpleTenantProperties;

    @Autowired
    private InitProcessEnvironmentForAppCodeTask initProcessEnvironmentForAppCodeTask;

    @Autowired
    private AppDataSourceService appDataSourceService;

    /**
     * 初始化应用内部所有的租户
     */
    public void initAll() {
        List<AppDataSource> appDataSources = appDataSourceService.findByTstatus();
        if (CollectionUtils.isEmpty(appDataSources)) {
            appDataSources = Lists.newArrayList();
        }
        // A set, so a code shared by several data sources, or equal to the default tenant, is
        // initialized only once.
        Set<String> appCodes = appDataSources.stream()
                .map(AppDataSource::getAppCode)
                .collect(Collectors.toSet());
        if (simpleTenantProperties.getIncludeDefaultAppcode()) {
            String defaultAppCode = simpleTenantProperties.getDefaultTenantCode();
            appCodes.add(defaultAppCode);
        }
        for (String appCode : appCodes) {
            // Each call returns at once; the work itself runs on the init thread pool.
            initProcessEnvironmentForAppCodeTask.init(appCode);
        }
    }

    /**
     * 初始化方法
     */
    public void initForAppCode(String appCode) {
        // NOTHING.
    }

}
