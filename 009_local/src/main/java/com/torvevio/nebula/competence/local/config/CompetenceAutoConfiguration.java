/*
 * Registers the local competence module's Spring beans. It scans the module's entity, repository
 * and component packages, and defines two named thread pools for cache queries and a primary
 * authentication event listener. It also declares lazy prototype factories for cache query tasks
 * and query objects. Those factories take their criteria as bean-method arguments, so each lookup
 * yields a fresh object bound to one set of values rather than a shared singleton.
 */
package com.torvevio.nebula.competence.local.config;

import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.notifier.AuthenticationCompetenceEventListenerImpl;
import com.torvevio.nebula.competence.local.repository.task.ButtonEntityCacheQueryTask;
import com.torvevio.nebula.competence.local.repository.task.CompetenceEntityCacheQueryTask;
import com.torvevio.nebula.competence.local.service.query.QueryByButtonCodeAndRoleCodes;
import com.torvevio.nebula.competence.local.service.query.QueryByCompetenceCode;
import com.torvevio.nebula.competence.local.service.query.QueryByCompetenceTypeAndStatus;
import com.torvevio.nebula.competence.local.service.query.QueryByParentNull;
import com.torvevio.nebula.competence.local.service.query.QueryByResourcesAndMethodAndRoleCodes;
import com.torvevio.nebula.competence.local.service.query.QueryByViewItemAndRoleCodesAndCodeOrComment;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * @see
 *      program com.torvevio.nebula.competence.local.config.CompetenceAutoConfiguration
 * @see Description: 提供注入bean的配置类
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.nebula.competence.local.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.competence.local.repository")
@ComponentScan(basePackages = "com.torvevio.nebula.competence.local")
@Component("competenceAutoConfiguration")
public class CompetenceAutoConfiguration {

    /**
     * 提供一个方法, 返回ButtonEntityCacheQueryTask
     */
    @Bean
    @Lazy
    @Scope("prototype")
    public ButtonEntityCacheQueryTask getButtonEntityCacheQueryTask(String tenantCode, String appCode, List<ButtonEntity> buttonEntities) {
        // Prototype scope gives each lookup its own task holding one tenant, one app and one
        // button list, and @Lazy keeps Spring from building it eagerly at startup.
        return new ButtonEntityCacheQueryTask(tenantCode, appCode, buttonEntities);
    }

    /**
     * 提供一个方法，返回CompetenceEntityCacheQueryTask
     */
    @Bean
    @Lazy
    @Scope("prototype")
    public CompetenceEntityCacheQueryTask getCompetenceEntityCacheQueryTask(List<CompetenceEntity> sourceCompetences, String tenantCode, String appCode) {
        return new CompetenceEntityCacheQueryTask(sourceCompetences,tenantCode, appCode);
    }

    /** 提供功能缓存查询的线程池 */
    @Bean("_competenceCacheQueryExecutor")
    public ThreadPoolExecutor getCompetenceCacheQueryExecutor(){
        // Keeps 20 core threads, allows up to 30, and lets threads above the core idle for one
        // minute. The LinkedBlockingDeque has no capacity bound, so once 20 threads are busy,
        // further tasks wait in the queue instead of starting threads 21 to 30.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            20,30,1,
            TimeUnit.MINUTES,
            new LinkedBlockingDeque<>(),
            new ThreadFactory() {
                // Each factory has its own counter starting at 1, so this pool numbers its threads
                // independently of the button pool.
                private AtomicInteger atomicInteger = new AtomicInteger(1);
                @Override
                public Thread newThread(Runnable r) {
                    Thread currentThread = new Thread(r);
                    // getAndIncrement returns the value before adding one, so threads are named
                    // c_query_executor-1, c_query_executor-2 and so on, which sets this pool's
                    // threads apart in thread dumps and logs.
                    currentThread.setName("c_query_executor-" + atomicInteger.getAndIncrement());
                    return currentThread;
                }
            }
        );
        return threadPoolExecutor;
    }

    /**
     * Same sizing and queueing as the competence pool, but a separate bean so button and
     * competence cache queries do not share threads. Both beans are ThreadPoolExecutor, so
     * injecting by type alone would be ambiguous and one must be selected by its bean name.
     */
    @Bean("_buttonCacheQueryExecutor")
    public ThreadPoolExecutor getButtonCacheQueryExecutor(){
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            20,30,1,
            TimeUnit.MINUTES,
            new LinkedBlockingDeque<>(),
            new ThreadFactory() {
                private AtomicInteger atomicInteger = new AtomicInteger(1);
                @Override
                public Thread newThread(Runnable r) {
                    Thread currentThread = new Thread(r);
                    currentThread.setName("b_query_executor-" + atomicInteger.getAndIncrement());
                    return currentThread;
                }
            }
        );
        return threadPoolExecutor;
    }

    @Bean
    @Primary
    public AuthenticationCompetenceEventListener getAuthenticationCompetenceEventListener(){
        return new AuthenticationCompetenceEventListenerImpl();
    }

    /**
     * The query factories below share one pattern: prototype scope gives each call a fresh object
     * with its own filter values, and lazy init stops startup creation. Arguments are forwarded in
     * declaration order.
     */
    @Lazy
    @Bean
    @Scope("prototype")
    public QueryByViewItemAndRoleCodesAndCodeOrComment getQueryByViewItemAndRoleCodesAndCodeOrComment(
        Boolean viewItem, boolean isAdmin, String tenantCode, String[] roleCodes, Integer status, String codeOrComment, String[] ignoreMethodCheckRoles) {
        return new QueryByViewItemAndRoleCodesAndCodeOrComment(viewItem, isAdmin, tenantCode, roleCodes, status, codeOrComment, ignoreMethodCheckRoles);
    }

    @Lazy
    @Bean
    @Scope("prototype")
    public QueryByResourcesAndMethodAndRoleCodes getQueryByResourcesAndMethodAndRoleCodes(
        String[] resources, boolean like, String method, Integer status, String tenantCode, String[] roleCodes, String type,
        boolean isAdmin, String[] ignoreMethodCheckRoles) {
        // Nine arguments are forwarded positionally, so resources, like, method, status, tenant,
        // roles, type, admin flag and exempt roles must stay in the order the constructor expects.
        return new QueryByResourcesAndMethodAndRoleCodes(resources, like, method, status, tenantCode, roleCodes, type, isAdmin, ignoreMethodCheckRoles);
    }

    @Lazy
    @Bean
    @Scope("prototype")
    public QueryByCompetenceTypeAndStatus getQueryByCompetenceTypeAndStatus(
        String type, Integer status, String tenantCode) {
        return new QueryByCompetenceTypeAndStatus(type, status, tenantCode);
    }

    @Lazy
    @Bean
    @Scope("prototype")
    public QueryByParentNull getQueryByParentNull(Boolean viewItem, String tenantCode, Integer status) {
        return new QueryByParentNull(viewItem, tenantCode, status);
    }

    @Lazy
    @Bean
    @Scope("prototype")
    public QueryByCompetenceCode getQueryByCompetenceCode(String competenceCode, String tenantCode) {
        return new QueryByCompetenceCode(competenceCode, tenantCode);
    }

    @Lazy
    @Bean
    @Scope("prototype")
    public QueryByButtonCodeAndRoleCodes getQueryByButtonCodeAndRoleCodes(
        String tenantCode, String[] roleCodes, Boolean viewItem, String buttonCode, boolean isAdmin, String[] ignoreMethodCheckRoles) {
        // Here the tenant code comes first, unlike most other query factories, and it is forwarded
        // in that same position.
        return new QueryByButtonCodeAndRoleCodes(tenantCode, roleCodes, viewItem, buttonCode, isAdmin, ignoreMethodCheckRoles);
    }
}
