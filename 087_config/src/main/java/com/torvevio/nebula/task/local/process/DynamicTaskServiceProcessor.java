/*
 * Schedules annotated no-argument bean methods on a cron in two phases. As each bean finishes
 * initialization, postProcessAfterInitialization scans its target class for DynamicTaskService
 * methods, rejects ones with parameters or an invalid cron expression, and queues a runnable with
 * its expression in the shared tasks map. When this bean's own context finishes refreshing,
 * onApplicationEvent fetches the platform_dynamicTaskScheduler bean, schedules every queued task
 * and empties the map. A bean created after that refresh is queued but not scheduled until a later
 * refresh of the same context.
 */
package com.torvevio.nebula.task.local.process;

import com.torvevio.nebula.task.annotations.DynamicTaskService;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.MethodIntrospector;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.stereotype.Component;

/**
 * 动态任务的装载：收集各bean上标记了DynamicTaskService的方法，在容器刷新完成后按其cron表达式
 * 交给platform_dynamicTaskScheduler定时运行
 */
@Component
public class DynamicTaskServiceProcessor implements BeanPostProcessor, ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicTaskServiceProcessor.class);

    /**
     * 待调度的任务及其cron表达式
     */
    private final Map<ScheduledMethodRunnable, String> tasks = new LinkedHashMap<>();

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Looks behind any AOP proxy so annotations declared on the real class are found.
        Class<?> targetClass = AopUtils.getTargetClass(bean);
        Map<Method, DynamicTaskService> methods = MethodIntrospector.selectMethods(targetClass,
                (MethodIntrospector.MetadataLookup<DynamicTaskService>) method -> AnnotatedElementUtils.findMergedAnnotation(method, DynamicTaskService.class));
        for (Map.Entry<Method, DynamicTaskService> entry : methods.entrySet()) {
            Method method = entry.getKey();
            DynamicTaskService dynamicTask = entry.getValue();
            // Validate.isTrue throws IllegalArgumentException, so a task method with parameters
            // aborts that bean's creation.
            Validate.isTrue(method.getParameterCount() == 0, "动态任务方法[%s.%s]不能有参数", targetClass.getName(), method.getName());
            // the cron expression is checked here, so a wrong one stops the start
            new CronTrigger(dynamicTask.cornExpression());
            // The LinkedHashMap is not thread-safe, so every access to it, here and in the refresh
            // listener, locks on the map.
            synchronized (tasks) {
                // selectInvocableMethod maps the found method onto the bean's actual, possibly
                // proxied, class so each run goes through the proxy and its advice.
                tasks.put(new ScheduledMethodRunnable(bean, AopUtils.selectInvocableMethod(method, bean.getClass())), dynamicTask.cornExpression());
            }
            LOGGER.info("发现动态任务：{}.{}（{}）：{}", targetClass.getName(), method.getName(), dynamicTask.cornExpression(), dynamicTask.taskDesc());
        }
        return bean;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Refresh events from child contexts also reach listeners in the parent; this check reacts
        // only to this bean's own context, so tasks are not scheduled once per context.
        if (event.getApplicationContext() != this.applicationContext) {
            return;
        }
        // getBean throws if no ThreadPoolTaskScheduler named platform_dynamicTaskScheduler exists,
        // so that bean must be defined for startup to finish.
        ThreadPoolTaskScheduler scheduler = applicationContext.getBean("platform_dynamicTaskScheduler", ThreadPoolTaskScheduler.class);
        synchronized (tasks) {
            // Tasks start in discovery order because the map keeps insertion order.
            tasks.forEach((task, cron) -> scheduler.schedule(task, new CronTrigger(cron)));
            // Clearing after scheduling stops a second refresh from scheduling the same tasks
            // again.
            tasks.clear();
        }
    }
}
