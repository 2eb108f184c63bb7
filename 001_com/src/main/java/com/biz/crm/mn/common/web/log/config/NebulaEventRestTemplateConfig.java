/*
 * Defines the RestTemplate bean named "nebulaEventRestTemplate", load-balanced so that hosts
 * resolve through Spring Cloud service names. One interceptor on that bean forwards the caller's
 * identity: before each request it signs the current login user into a JWT and sends it in the
 * "jwt" header. Both dependencies are optional beans, so the identity is only attached when a
 * LoginUserService exists.
 */
package com.biz.crm.mn.common.web.log.config;

import com.biz.crm.business.common.sdk.model.AbstractCrmUserIdentity;
import com.biz.crm.business.common.sdk.service.LoginUserService;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.google.common.collect.Lists;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

@Configuration
public class NebulaEventRestTemplateConfig {

    @Autowired(required = false)
    private SimpleSecurityProperties simpleSecurityProperties;
    @Autowired(required = false)
    private LoginUserService loginUserService;

    @LoadBalanced
    @Bean("nebulaEventRestTemplate")
    public RestTemplate restTemplate(){
        RestTemplate restTemplate = new RestTemplate();
        // Runs on every outgoing request from this template, before the request executes.
        restTemplate.setInterceptors(Lists.newArrayList((httpRequest, bytes, clientHttpRequestExecution) -> {
            HttpHeaders headers = httpRequest.getHeaders();
            // A "jwt" header the caller has already set is kept unchanged, and no new token is
            // made.
            if(!headers.containsKey("jwt") && loginUserService != null) {
                AbstractCrmUserIdentity userIdentity = loginUserService.getAbstractLoginUser();
                if(null != userIdentity) {
                    // Signs the user with the configured secret key. When no user is logged in,
                    // the request goes out without a token.
                    String jwtContent = JwtUtils.encode(userIdentity, 0, simpleSecurityProperties.getSecretKey());
                    headers.add("jwt", jwtContent);
                }
            }
            // Passes the request, with or without the added header, along the chain.
            return clientHttpRequestExecution.execute(httpRequest, bytes);
        }));
        return restTemplate;
    }
}
