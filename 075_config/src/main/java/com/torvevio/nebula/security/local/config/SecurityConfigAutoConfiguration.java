/*
 * Builds the Spring Security filter chain and the default security beans. CORS is open to any
 * origin without credentials. Preflight requests pass freely and every other request must be
 * authenticated, with access decided by a single-voter AffirmativeBased manager. Form login and
 * logout use configured URLs, CSRF is off, and JWT, refresh and tenant filters sit ahead of the
 * username/password filter. The handler, voter, encoder, login strategy and listener beans
 * declared here are meant as fallbacks under @ConditionalOnMissingBean, and the autowired handler
 * and manager fields can be filled by these same beans.
 */
package com.torvevio.nebula.security.local.config;

import com.torvevio.nebula.common.filters.CleanupTenantFilter;
import com.torvevio.nebula.common.filters.TenantFilter;
import com.torvevio.nebula.security.local.login.DefaultAuthenticationUserEventListener;
import com.torvevio.nebula.security.local.login.NebulaSecurityAuthenticationFailureHandler;
import com.torvevio.nebula.security.local.login.NebulaSecurityAuthenticationSuccessHandler;
import com.torvevio.nebula.security.local.login.SimpleNebulaSecurityAuthenticationSuccessPrinter;
import com.torvevio.nebula.security.local.loginform.SimpleLoginValidateStrategy;
import com.torvevio.nebula.security.local.transform.JwtRefreshAuthorizationFilter;
import com.torvevio.nebula.security.local.transform.JwtSecurityAuthorizationFilter;
import com.torvevio.nebula.security.local.voter.DefaultAuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.local.voter.NebulaSecurityAccessDecisionVoter;
import com.torvevio.nebula.security.local.voter.SimpleAccessDeniedHandler;
import com.torvevio.nebula.security.sdk.config.CustomFilterAfterConfig;
import com.torvevio.nebula.security.sdk.config.CustomFilterBeforeConfig;
import com.torvevio.nebula.security.sdk.config.NebulaWebSecurityConfigurerAdapter;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.torvevio.nebula.security.sdk.password.Aes2PasswordEncoder;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.crypto.password.Pbkdf2PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.util.CollectionUtils;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.CorsUtils;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

/**
 * Security服务配置
 */
@Configuration
@EnableWebSecurity
@ComponentScan(basePackages = "com.torvevio.nebula.security")
public class SecurityConfigAutoConfiguration {

    /**
     * Source of the AuthenticationManager exposed by authenticationManager(); Spring Security
     * builds that manager from the registered authentication providers and user details.
     */
    @Autowired
    private AuthenticationConfiguration authenticationConfiguration;
    /**
     * Supplies the login and logout URLs used in filterChain and the two AES keys passed to the
     * login strategy and the AES password encoder.
     */
    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    //登录认证详情来源
    @Autowired
    private AuthenticationDetailsSource<HttpServletRequest, LoginDetails> authenticationDetailsSource;
    //登录认证成功处理器
    @Autowired
    private AuthenticationSuccessHandler authenticationSuccessHandler;
    //登录认证失败处理器
    @Autowired
    private AuthenticationFailureHandler authenticationFailureHandler;
    //登出成功处理器
    @Autowired
    private LogoutSuccessHandler logoutSuccessHandler;
    //拒绝访问处理器
    @Autowired
    private SimpleAccessDeniedHandler simpleAccessDeniedHandler;
    //自定义安全配置器
    @Autowired(required = false)
    private NebulaWebSecurityConfigurerAdapter nebulaWebSecurityConfigurerAdapter;
    //JWT安全认证过滤器
    @Autowired
    private JwtSecurityAuthorizationFilter jwtSecurityAuthorizationFilter;
    //JWT安全认证刷新过滤器
    @Autowired
    private JwtRefreshAuthorizationFilter jwtRefreshAuthorizationFilter;
    //访问决策管理器
    @Autowired
    private AccessDecisionManager accessDecisionManager;
    //清理租户信息的过滤器
    @Autowired
    private CleanupTenantFilter cleanupTenantFilter;
    //租户信息过滤器（在jwt认证之后，以便使用登录用户的租户）
    @Autowired
    private TenantFilter tenantFilter;

    /**
     * Optional: stays null when no CustomFilterBeforeConfig beans exist, which is why filterChain
     * checks it with CollectionUtils.isEmpty, treating null and empty alike.
     */
    @Autowired(required = false)
    private List<CustomFilterBeforeConfig> customFilterBeforeConfigs;
    /**
     * Optional like the list above; each entry's filter is appended after
     * FilterSecurityInterceptor in filterChain.
     */
    @Autowired(required = false)
    private List<CustomFilterAfterConfig> customFilterAfterConfigs;

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityConfigAutoConfiguration.class);

    /**
     * Publishes the manager assembled by AuthenticationConfiguration as a bean so other components
     * can inject it directly.
     */
    @Bean
    public AuthenticationManager authenticationManager() throws Exception {
        AuthenticationManager authenticationManager = authenticationConfiguration.getAuthenticationManager();
        return authenticationManager;
    }

    /**
     * 安全过滤器链配置
     */
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // The same login URL serves as both login page and processing URL, so a POST to that path
        // performs the form authentication. Both the login and logout URLs are marked permitAll,
        // so they bypass the authenticated() rule.
        String loginUrl = simpleSecurityProperties.getLoginUrl();
        String logoutUrl = simpleSecurityProperties.getLogoutUrl();
        //具体配置请自行搜索SpringSecurity参数解析
        http.cors().configurationSource(corsConfigurationSource()).and()
                //关闭X-Frame-Options
                .headers().frameOptions().disable().and()
                .sessionManagement().enableSessionUrlRewriting(true).and()
                //放行跨域预检请求
                .authorizeRequests().requestMatchers(CorsUtils::isPreFlightRequest).permitAll()
                //其余请求均需认证
                .anyRequest().authenticated().and().authorizeRequests()
                .accessDecisionManager(accessDecisionManager)
                .and().exceptionHandling().authenticationEntryPoint(simpleAccessDeniedHandler).accessDeniedHandler(simpleAccessDeniedHandler).and()
                //表单登录方式
                .formLogin().loginPage(loginUrl).loginProcessingUrl(loginUrl)
                //登录成功的处理类
                .successHandler(authenticationSuccessHandler)
                //登陆失败的处理类
                .failureHandler(authenticationFailureHandler).authenticationDetailsSource(authenticationDetailsSource).permitAll().and()
                .logout().logoutUrl(logoutUrl).logoutSuccessHandler(logoutSuccessHandler).permitAll()
                .and().csrf().disable()
                //jwt的配置
                .addFilterBefore(jwtSecurityAuthorizationFilter, UsernamePasswordAuthenticationFilter.class)
                .addFilterBefore(jwtRefreshAuthorizationFilter, JwtSecurityAuthorizationFilter.class)
                .addFilterBefore(cleanupTenantFilter, JwtSecurityAuthorizationFilter.class)
                .addFilterBefore(tenantFilter, UsernamePasswordAuthenticationFilter.class);

        // Each custom "before" filter is placed ahead of UsernamePasswordAuthenticationFilter, so
        // it runs before form login handles the request. This is the same reference point used for
        // the JWT and tenant filters above.
        if (!CollectionUtils.isEmpty(this.customFilterBeforeConfigs)) {
            for (CustomFilterBeforeConfig customFilterBeforeConfig : customFilterBeforeConfigs)
                http.addFilterBefore(customFilterBeforeConfig.getCustomFilterBefore(), UsernamePasswordAuthenticationFilter.class);
        }
        // Custom "after" filters sit behind FilterSecurityInterceptor, so they run only for
        // requests that passed the access decision; a denied request stops at the interceptor.
        if (!CollectionUtils.isEmpty(this.customFilterAfterConfigs)) {
            for (CustomFilterAfterConfig customFilterAfterConfig : customFilterAfterConfigs)
                http.addFilterAfter(customFilterAfterConfig.getCustomFilterAfter(), FilterSecurityInterceptor.class);
        }

        // The application's adapter runs last, after every setting above, so it can add to or
        // override them before the chain is built.
        if (nebulaWebSecurityConfigurerAdapter != null) {
            //通过httpSecurity来初始化自定义的配置
            nebulaWebSecurityConfigurerAdapter.configure(http);
        }

        // build() turns the accumulated configuration into the chain; calls on http after this
        // point no longer affect it.
        return http.build();
    }

    /**
     * 解决跨域问题
     */
    private CorsConfigurationSource corsConfigurationSource() {
        // Wildcard origins, methods and headers with credentials disabled: cross-origin pages
        // cannot read responses using the browser's cookies, but requests carrying the JWT header
        // still work.
        CorsConfiguration corsConfiguration = new CorsConfiguration();
        //1,允许任何来源
        corsConfiguration.setAllowedOriginPatterns(Arrays.asList("*"));
        //2,允许任何方法（post、get等）
        corsConfiguration.setAllowedMethods(Arrays.asList("*"));
        //3,允许任何请求头
        corsConfiguration.setAllowedHeaders(Arrays.asList("*"));
        //4,不允许凭证：其他来源的页面不能带着会话cookie读取响应，jwt请求头照常可用
        corsConfiguration.setAllowCredentials(false);

        //对所有接口都有效
        UrlBasedCorsConfigurationSource urlBasedCorsConfigurationSource = new UrlBasedCorsConfigurationSource();

        urlBasedCorsConfigurationSource.registerCorsConfiguration("/**", corsConfiguration);
        return urlBasedCorsConfigurationSource;
    }

    @Bean
    @ConditionalOnMissingBean
    public NebulaSecurityAccessDecisionVoter getNebulaSecurityAccessDecisionVoter() {
        // Created only when no other NebulaSecurityAccessDecisionVoter bean exists; the result is
        // the sole voter in accessDecisionManager.
        return new NebulaSecurityAccessDecisionVoter();
    }

    @Bean
    public AccessDecisionManager accessDecisionManager(NebulaSecurityAccessDecisionVoter nebulaSecurityAccessDecisionVoter) {
        // AffirmativeBased grants access when any voter grants, so with one voter that voter
        // decides alone. If it abstains, the manager's default is to deny.
        List<AccessDecisionVoter<? extends Object>> decisionVoters = Lists.newArrayList(nebulaSecurityAccessDecisionVoter);
        return new AffirmativeBased(decisionVoters);
    }

    /**
     * 登录认证成功处理器
     *
     * @return AuthenticationSuccessHandler
     */
    @Bean("nebulaSecurityAuthenticationSuccessHandler")
    @ConditionalOnMissingBean
    public AuthenticationSuccessHandler getAuthenticationSuccessHandler() {
        // Any other AuthenticationSuccessHandler bean suppresses this one, and the successHandler
        // field then receives that bean instead.
        return new NebulaSecurityAuthenticationSuccessHandler();
    }

    /**
     * 登录认证失败处理器
     *
     * @return AuthenticationFailureHandler
     */
    @Bean("nebulaSecurityAuthenticationFailureHandler")
    @ConditionalOnMissingBean
    public AuthenticationFailureHandler getAuthenticationFailureHandler() {
        // Same fallback rule as the success handler: another AuthenticationFailureHandler bean
        // replaces this one in the form-login setup.
        return new NebulaSecurityAuthenticationFailureHandler();
    }

    /**
     * 登录验证策略
     *
     * @return SimpleLoginValidateStrategy
     */
    @Bean("SimpleLoginValidateStrategy")
    @ConditionalOnMissingBean
    public SimpleLoginValidateStrategy getLoginValidateStrategy() {
        // The login AES key is read from the properties once, when the bean is created; a later
        // property change does not reach the strategy.
        return new SimpleLoginValidateStrategy(simpleSecurityProperties.getLoginAesKey());
    }

    /**
     * 登录成功打印策略
     *
     * @return SimpleNebulaSecurityAuthenticationSuccessPrinter
     */
    @Bean("SimpleNebulaSecurityAuthenticationSuccessPrinter")
    @ConditionalOnMissingBean
    public SimpleNebulaSecurityAuthenticationSuccessPrinter getSimpleNebulaSecurityAuthenticationSuccessPrinter() {
        return new SimpleNebulaSecurityAuthenticationSuccessPrinter();
    }

    /**
     * 密码编码器
     *
     * @return PasswordEncoder
     */
    @Bean(name = "passwordEncoder")
    @ConditionalOnMissingBean
    public PasswordEncoder passwordEncoder() {
        // Default PBKDF2 settings. Stored hashes only match while the same encoder settings are
        // used, so changing this bean invalidates existing password hashes.
        return new Pbkdf2PasswordEncoder();
    }


    @Bean(name = "aes2PasswordEncoder")
    @ConditionalOnMissingBean
    public Aes2PasswordEncoder aes2PasswordEncoder() {
        // A separate encoder from passwordEncoder, keyed with passwordAesKey rather than the login
        // AES key.
        return new Aes2PasswordEncoder(simpleSecurityProperties.getPasswordAesKey());
    }

    @Bean
    @ConditionalOnMissingBean
    public AuthenticationCompetenceEventListener getDefaultAuthenticationCompetenceEventListener() {
        // The warning is logged only when this default is actually created, that is, when the
        // application supplies no AuthenticationCompetenceEventListener of its own.
        LOGGER.warn(" ==== 当前应用程序使用了默认的AuthenticationCompetenceEventListener监听接口实现" +
                "com.torvevio.nebula.security.local.notifier.AuthenticationCompetenceEventListener，" +
                "该实现默认所有的方法都可以访问，如果需要限制方法权限，请自行实现AuthenticationCompetenceEventListener监听接口" +
                "（若已使用@Primary注解，则可以忽略该警告）!! ");
        return new DefaultAuthenticationCompetenceEventListener();
    }

    @Bean
    @ConditionalOnMissingBean
    public AuthenticationUserEventListener getDefaultAuthenticationUserEventListener() {
        // Logged only when the default user listener is created; supplying any
        // AuthenticationUserEventListener bean skips both this bean and the warning.
        LOGGER.warn(" ==== 当前应用程序使用了默认的AuthenticationUserEventListener监听接口实现" +
                "com.torvevio.nebula.security.local.notifier.DefaultAuthenticationUserEventListener，" +
                "该实现默认所有的操作者都拥有ADMIN角色，如需要限制用户的角色，请自行实现AuthenticationUserEventListener监听接口" +
                "(若已使用@Primary注解，则可以忽略该警告)!! ");
        return new DefaultAuthenticationUserEventListener();
    }


}
