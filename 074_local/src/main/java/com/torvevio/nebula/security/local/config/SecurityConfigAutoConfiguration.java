/*
 * Sets up Spring Security for the local module: the HTTP filter chain, the single authentication
 * provider, and default beans that an application can replace by defining its own bean of the same
 * type. configure(HttpSecurity) merges the configured and default open URLs. It places a custom
 * interceptor where FilterSecurityInterceptor would run, so access decisions come from the
 * injected metadata source and decision manager. It then adds the application, tenant and optional
 * extension filters around the form-login filter. The bean methods below reach that chain only
 * through the autowired fields, and an optional extension adapter gets the last word on the
 * HttpSecurity.
 */
package com.torvevio.nebula.security.local.config;

import com.torvevio.nebula.common.filters.AppFilter;
import com.torvevio.nebula.common.filters.TenantFilter;
import com.torvevio.nebula.security.local.notifier.DefaultAuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.local.notifier.DefaultAuthenticationUserEventListener;
import com.torvevio.nebula.security.local.service.CustomAccessDecisionManager;
import com.torvevio.nebula.security.local.service.CustomFilterInvocationSecurityMetadataSource;
import com.torvevio.nebula.security.local.service.CustomFilterSecurityInterceptor;
import com.torvevio.nebula.security.local.service.SimpleAuthenticationDetailsSource;
import com.torvevio.nebula.security.local.service.SimpleAuthenticationProvider;
import com.torvevio.nebula.security.local.service.handle.SimpleAccessDeniedHandler;
import com.torvevio.nebula.security.local.service.handle.SimpleAuthenticationFailureHandler;
import com.torvevio.nebula.security.local.service.handle.SimpleAuthenticationSuccessHandler;
import com.torvevio.nebula.security.sdk.config.CustomFilterAfterConfig;
import com.torvevio.nebula.security.sdk.config.CustomFilterBeforeConfig;
import com.torvevio.nebula.security.sdk.config.NebulaWebSecurityConfigurerAdapter;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.torvevio.nebula.security.sdk.password.Aes2PasswordEncoder;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.crypto.password.Pbkdf2PasswordEncoder;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.util.CollectionUtils;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.CorsUtils;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

/**
 * @description: security配置类
 */
@Configuration
@EnableWebSecurity
@ComponentScan(basePackages = "com.torvevio.nebula.security")
public class SecurityConfigAutoConfiguration extends WebSecurityConfigurerAdapter {

    /**
     * Used only by the two default listener bean methods, to warn when a default implementation is
     * created.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityConfigAutoConfiguration.class);

    /**
     * Supplies the URL settings read in configure(HttpSecurity), the key passed to
     * aes2PasswordEncoder and the settings given to the access-denied handler.
     */
    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    @Autowired
    private AuthenticationSuccessHandler authenticationSuccessHandler;

    @Autowired
    private AuthenticationFailureHandler authenticationFailureHandler;

    @Autowired
    private LogoutSuccessHandler logoutSuccessHandler;

    @Autowired
    private AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource;

    @Autowired
    private AccessDecisionManager accessDecisionManager;

    @Autowired
    private SimpleAuthenticationProvider authenticationProvider;

    @Autowired
    private FilterInvocationSecurityMetadataSource securityMetadataSource;

    /**
     * Optional; when no such bean exists the field stays null and the final extension step in
     * configure(HttpSecurity) is skipped.
     */
    @Autowired(required = false)
    private NebulaWebSecurityConfigurerAdapter nebulaWebSecurityConfigurerAdapter;

    @Autowired
    private AppFilter appFilter;

    @Autowired
    private TenantFilter tenantFilter;

    /**
     * Both lists are optional and stay null when no bean of the element type exists, which is why
     * each loop below sits behind CollectionUtils.isEmpty, which treats null as empty.
     */
    @Autowired(required = false)
    private List<CustomFilterBeforeConfig> customFilterBeforeConfigs;

    @Autowired(required = false)
    private List<CustomFilterAfterConfig> customFilterAfterConfigs;

    /**
     * super.authenticationManager() returns the manager built from
     * configure(AuthenticationManagerBuilder), so the custom interceptor authenticates through
     * SimpleAuthenticationProvider; the property values are read once, while the chain is being
     * built.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // 自定义拦截器
        CustomFilterSecurityInterceptor filterSecurityInterceptor
                = new CustomFilterSecurityInterceptor(securityMetadataSource, accessDecisionManager, super.authenticationManager());
        // The CORS source is created here instead of being exposed as a bean, so only this chain
        // uses it.
        CorsConfigurationSource configurationSource = corsConfigurationSource();
        // One handler instance serves below as both authentication entry point and access-denied
        // handler, so unauthenticated and forbidden requests are answered by the same code.
        SimpleAccessDeniedHandler simpleAccessDeniedHandler = new SimpleAccessDeniedHandler(simpleSecurityProperties);

        String[] ignoreUrls = simpleSecurityProperties.getIgnoreUrls();
        String loginUrl = simpleSecurityProperties.getLoginUrl();
        String logoutUrl = simpleSecurityProperties.getLogoutUrl();
        String loginPageUrl = simpleSecurityProperties.getLoginPageUrl();
        String logoutSuccessRedirect = simpleSecurityProperties.getLogoutSuccessRedirect();

        // 不进行拦截的地址
        List<String> currentIgnoreUrls = new ArrayList<String>();
        if (ignoreUrls != null && ignoreUrls.length > 0) {
            currentIgnoreUrls.addAll(Lists.newArrayList(ignoreUrls));
        }
        currentIgnoreUrls.addAll(Lists.newArrayList(SimpleSecurityProperties.DEFAULT_IGNOREURLS));
        // Blank or null values are skipped so no empty pattern reaches antMatchers. The logout
        // redirect and login page are added so those pages stay reachable without authentication,
        // since anyRequest() below requires it.
        if (StringUtils.isNotBlank(logoutSuccessRedirect)) {
            currentIgnoreUrls.add(logoutSuccessRedirect);
        }
        if (StringUtils.isNotBlank(loginPageUrl)) {
            currentIgnoreUrls.add(loginPageUrl);
        }
        // Rules under authorizeRequests() are tried in order and the first match decides, so
        // preflight requests and the ignore list must stay ahead of anyRequest().authenticated().
        // The login page given to formLogin is fixed here and is not the loginPageUrl property,
        // which only feeds the ignore list. appFilter is placed before the username/password
        // filter and tenantFilter after it.
        http.addFilterAt(filterSecurityInterceptor, FilterSecurityInterceptor.class).cors().configurationSource(configurationSource)
                .and()
                //允许同iframe访问
                .headers().frameOptions().disable()
                .and()
                // 允许sessionId在url中传递
                .sessionManagement().enableSessionUrlRewriting(true)
                .and()
                .authorizeRequests()
                .requestMatchers(CorsUtils::isPreFlightRequest).permitAll()
                // 不拦截以下网址
                .antMatchers(currentIgnoreUrls.toArray(new String[0])).permitAll()
                .anyRequest().authenticated()
                .and()
                .exceptionHandling()
                .authenticationEntryPoint(simpleAccessDeniedHandler)
                .accessDeniedHandler(simpleAccessDeniedHandler)
                .and()
                .formLogin()
                .loginPage("/v1/rbac/loginFail")
                .loginProcessingUrl(loginUrl)
                .successHandler(authenticationSuccessHandler)
                .failureHandler(authenticationFailureHandler)
                .authenticationDetailsSource(authenticationDetailsSource)
                .permitAll()
                .and()
                // 退出
                .logout().logoutUrl(logoutUrl).logoutSuccessHandler(logoutSuccessHandler).permitAll()
                .and()
                .csrf().disable()
                // 自定义拦截器
                .addFilterBefore(appFilter, UsernamePasswordAuthenticationFilter.class)
                .addFilterAfter(tenantFilter, UsernamePasswordAuthenticationFilter.class);

        // Each extra "before" filter is anchored to UsernamePasswordAuthenticationFilter, the same
        // anchor as appFilter.
        if (!CollectionUtils.isEmpty(customFilterBeforeConfigs)) {
            for (CustomFilterBeforeConfig customFilterBeforeConfig : customFilterBeforeConfigs) {
                http.addFilterBefore(customFilterBeforeConfig.getCustomFilterBefore(), UsernamePasswordAuthenticationFilter.class);
            }
        }

        // Extra "after" filters are anchored to FilterSecurityInterceptor's position, which the
        // custom interceptor occupies, so they run after the access decision.
        if (!CollectionUtils.isEmpty(customFilterAfterConfigs)) {
            for (CustomFilterAfterConfig customFilterAfterConfig : customFilterAfterConfigs) {
                http.addFilterAfter(customFilterAfterConfig.getCustomFilterAfter(), FilterSecurityInterceptor.class);
            }
        }

        // Runs last so the application's adapter works on the chain as fully configured above and
        // can add to it.
        if (nebulaWebSecurityConfigurerAdapter != null) {
            nebulaWebSecurityConfigurerAdapter.configure(http);
        }
    }

    /**
     * Registers SimpleAuthenticationProvider as the only provider on this builder; the manager
     * handed to the custom interceptor is built from it.
     */
    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        auth.authenticationProvider(authenticationProvider);
    }

    /**
     * 认证成功处理器
     *
     * @return
     */
    @Bean("simpleAuthenticationSuccessHandler")
    @ConditionalOnMissingBean
    public AuthenticationSuccessHandler getAuthenticationSuccessHandler() {
        // Default success handler, created only when no other AuthenticationSuccessHandler bean
        // exists; the autowired field above receives whichever bean is present.
        return new SimpleAuthenticationSuccessHandler();
    }

    /**
     * 认证失败处理
     *
     * @return
     */
    @Bean("simpleAuthenticationFailureHandler")
    @ConditionalOnMissingBean
    public AuthenticationFailureHandler getAuthenticationFailureHandler() {
        // Same rule for the failure handler: an application bean of the same type takes this one's
        // place.
        return new SimpleAuthenticationFailureHandler();
    }

    /**
     * 密码加密
     *
     * @return
     */
    @Bean(name = "passwordEncoder")
    @ConditionalOnMissingBean
    public PasswordEncoder passwordEncoder() {
        // PBKDF2 encoder with the library's default settings; hashes stored with other settings
        // will not verify against it.
        return new Pbkdf2PasswordEncoder();
    }

    /**
     * 密码AES2加密
     *
     * @return
     */
    @Bean(name = "aes2PasswordEncoder")
    @ConditionalOnMissingBean
    public Aes2PasswordEncoder aes2PasswordEncoder() { return new Aes2PasswordEncoder(simpleSecurityProperties.getPasswordAesKey()); }

    /**
     * Decision manager used by the custom interceptor; replacing this bean changes which
     * authenticated requests are allowed through.
     */
    @Bean(name = "customAccessDecisionManager")
    @ConditionalOnMissingBean
    public AccessDecisionManager getCustomAccessDecisionManager() {
        return new CustomAccessDecisionManager();
    }

    /**
     * Supplies the attributes the interceptor passes to the decision manager for each request;
     * replacing it changes what each URL requires.
     */
    @Bean(name = "customFilterInvocationSecurityMetadataSource")
    @ConditionalOnMissingBean
    public FilterInvocationSecurityMetadataSource getCustomFilterInvocationSecurityMetadataSource() {
        return new CustomFilterInvocationSecurityMetadataSource();
    }

    /**
     * Default details source, passed to formLogin through the autowired field so each login
     * attempt carries details built from the request.
     */
    @Bean(name = "authenticationDetailsSource")
    @ConditionalOnMissingBean
    public AuthenticationDetailsSource<HttpServletRequest, WebAuthenticationDetails> getAuthenticationDetailsSource() {
        return new SimpleAuthenticationDetailsSource();
    }

    /**
     * Allows any origin pattern, any method and any header. Origin patterns are used because they
     * accept "*". With credentials disabled, browsers reject responses to credentialed
     * cross-origin requests.
     */
    private CorsConfigurationSource corsConfigurationSource() {
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOriginPatterns(Arrays.asList("*"));
        configuration.setAllowedMethods(Arrays.asList("*"));
        configuration.setAllowedHeaders(Arrays.asList("*"));
        configuration.setAllowCredentials(false);
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }

    /**
     * The warning is logged only when this method runs, which happens only when no other
     * AuthenticationCompetenceEventListener bean exists.
     */
    @Bean
    @ConditionalOnMissingBean
    public AuthenticationCompetenceEventListener getDefaultAuthenticationCompetenceEventListener() {
        LOGGER.warn(" ==== 当前应用程序使用了默认的AuthenticationCompetenceEventListener监听接口实现com.torvevio.nebula.security.local.notifier.AuthenticationCompetenceEventListener，该实现默认所有的方法都可以访问，如果需要限制方法权限，请自行实现AuthenticationCompetenceEventListener监听接口（若已使用@Primary注解，则可以忽略该警告）!! ");
        return new DefaultAuthenticationCompetenceEventListener();
    }

    /**
     * Same rule for the user listener: the warning appears only when this default is the bean
     * actually created.
     */
    @Bean
    @ConditionalOnMissingBean
    public AuthenticationUserEventListener getDefaultAuthenticationUserEventListener() {
        LOGGER.warn(" ==== 当前应用程序使用了默认的AuthenticationUserEventListener监听接口实现com.torvevio.nebula.security.local.notifier.DefaultAuthenticationUserEventListener，该实现默认所有的操作者都拥有ADMIN角色，如需要限制用户的角色，请自行实现AuthenticationUserEventListener监听接口(若已使用@Primary注解，则可以忽略该警告)!! ");
        return new DefaultAuthenticationUserEventListener();
    }
}
