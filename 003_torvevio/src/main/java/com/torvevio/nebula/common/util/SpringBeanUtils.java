/*
 * Exposes the Spring application context through a static getter for code that is not itself a
 * bean; Spring fills it by calling setApplicationContext when it creates this component.
 */
package com.torvevio.nebula.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 供非Spring管理的对象（例如工具类、拦截器）静态获取Spring容器的工具类
 */
@Component
public class SpringBeanUtils implements ApplicationContextAware {

    /**
     * Null until Spring has created this bean.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // An instance callback writes the shared static field, so any later context that creates
        // this bean replaces the one all static callers see.
        SpringBeanUtils.applicationContext = applicationContext;
    }

    /**
     * @return 当前的Spring容器，容器尚未启动时为null
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
