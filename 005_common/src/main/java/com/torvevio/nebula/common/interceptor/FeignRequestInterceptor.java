/*
 * Acts as the Feign RequestInterceptor bean and hands each outgoing request template to every
 * NebulaFeignRequestInterceptor in the injected list, in list order, so each can add headers or
 * other data before the call is sent.
 */
package com.torvevio.nebula.common.interceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * APPLICATION_NAME: 资源共享中心项目<br/>
 * 当前模块：class<br/>
 * 远程调用前数据请求拦截器<br/>
 *
 */
@Component
public class FeignRequestInterceptor implements RequestInterceptor {

    /**
     * 这里进行非强制性注入
     */
    @Autowired(required = false)
    private List<NebulaFeignRequestInterceptor> nebulaFeignRequestInterceptor;

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // isEmpty treats a null list, left when no delegate bean exists, like an empty one, so the
        // request then passes through unchanged.
        if (!CollectionUtils.isEmpty(nebulaFeignRequestInterceptor)) {
            for (NebulaFeignRequestInterceptor interceptor : nebulaFeignRequestInterceptor) {
                interceptor.apply(requestTemplate);
            }
        }
    }

}
