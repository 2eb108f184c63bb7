/*
 * Runs once after the Spring application has started and reloads three injected services by
 * calling refresh on each, in the fixed order tenant info, gateway domain, tenant flow. An
 * exception from any refresh propagates out of run, and Spring Boot then treats startup as failed.
 */
package com.torvevio.nebula.gateway.local.init;

import com.torvevio.nebula.gateway.sdk.service.GatewayDomainVoService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoFlowService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class GatewayInit implements ApplicationRunner {

    @Autowired
    private TenantInfoVoService tenantInfoVoService;
    @Autowired
    private GatewayDomainVoService gatewayDomainVoService;
    @Autowired
    private TenantInfoFlowService tenantInfoFlowService;

    @Override
    public void run(final ApplicationArguments args) throws Exception {
        tenantInfoVoService.refresh();
        gatewayDomainVoService.refresh();
        tenantInfoFlowService.refresh();
    }
}
