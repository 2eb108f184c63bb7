/*
 * Runs each registered InitProcessEnvironmentService for one tenant on the init thread pool, in
 * ascending sort order, while holding a Redis mutex keyed by tenant and application name. The
 * public init is the asynchronous entry: it orders the services, takes the lock and passes the
 * list to the private overload, which asks each service whether to run and lets each service
 * decide whether its failure aborts the rest.
 */
package com.torvevio.nebula.init.service;

import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class InitProcessEnvironmentForAppCodeTask {

    /**
     * Left null when no implementation exists; the isEmpty check below covers that case.
     */
    @Autowired(required = false)
    private List<InitProcessEnvironmentService> initProcessEnvironmentServices;

    @Autowired
    private RedisMutexService redisMutexService;

    @Value("${spring.application.name}")
    private String applicationName;

    private static final Logger LOGGER = LoggerFactory.getLogger(
            InitProcessEnvironmentForAppCodeTask.class
    );

    /**
     * 针对租户初始化过程的执行
     *
     * @param tenantCode 租户编码
     */
    @Async("initProcessThreadPoolExecutor")
    public void init(String tenantCode) {
        if (CollectionUtils.isEmpty(initProcessEnvironmentServices)) {
            return;
        }
        // Lowest sort runs first and services keeping DEFAULT_SORT run last; Integer.compare
        // avoids the overflow a subtraction would hit against Integer.MAX_VALUE.
        List<InitProcessEnvironmentService> queue = initProcessEnvironmentServices.stream()
                .sorted((t, s) -> Integer.compare(t.sort(), s.sort()))
                .collect(Collectors.toList());
        // For tenant t1 in application svc the key is _starting_init_t1_svc, so only runs for the
        // same tenant and application share this lock.
        String redisKey = StringUtils.join(new String[]{"_starting_init", "_", tenantCode, "_", applicationName});
        try {
            LOGGER.info("....appcode[{}] init process handing!", tenantCode);
            redisMutexService.lock(redisKey);
            init(queue, tenantCode);
            LOGGER.info("....appcode[{}] init process done!", tenantCode);
        } catch (RuntimeException e) {
            LOGGER.info("....appcode[{}] init process error!", tenantCode);
            // The method is async and void, so this exception does not reach the caller of
            // initAll; the finally block still releases the lock.
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            redisMutexService.unlock(redisKey);
            // Clears the tenant context before the pooled thread takes another task.
            TenantContextHolder.clean();
        }
    }

    /**
     * 开始针对租户执行初始化方法
     *
     * @param queue      需要执行的初始化方法
     * @param tenantCode 租户编码
     */
    private void init(List<InitProcessEnvironmentService> queue, String tenantCode) {
        for (InitProcessEnvironmentService initProcessService : queue) {
            try {
                boolean doProcess = initProcessService.doInitForAppCode(tenantCode);
                if (doProcess) {
                    initProcessService.initForAppCode(tenantCode);
                }
            } catch (RuntimeException e) {
                // A service returning true here aborts the remaining services for this tenant;
                // otherwise the failure is logged as a warning and the loop moves on.
                boolean stopOnException = initProcessService.stopOnException();
                if (!stopOnException) {
                    LOGGER.warn(e.getMessage(), e);
                } else {
                    LOGGER.error(e.getMessage(), e);
                    throw e;
                }
            }
        }
    }
}
