/*
 * Binds the security configuration block into one Spring bean shared by the login, jwt,
 * anonymous-access and fixed-user settings. Fields default to the login and logout URLs, a
 * 30-minute jwt lifetime, login type 1 and anonymous access turned off, while ignoreUrls,
 * secretKey and the independency user fields stay null until configured. DEFAULT_IGNOREURLS is a
 * separate constant and is not merged into ignoreUrls here, and the array getters hand out the
 * stored arrays themselves.
 */
package com.torvevio.nebula.security.sdk.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Security模块的设定信息
 */
@Component
@ConfigurationProperties(prefix = "security")
public class SimpleSecurityProperties {

    /**
     * 默认的不鉴权地址：接口文档页面及其资源、错误页
     */
    public static final String[] DEFAULT_IGNOREURLS = new String[]{"/doc.html", "/webjars/**", "/swagger-resources/**",
            "/v2/api-docs/**", "/favicon.ico", "/error"};

    /**
     * 表单登录的地址
     */
    private String loginUrl = "/v1/security/login";
    /**
     * 登出的地址
     */
    private String logoutUrl = "/v1/security/logout";
    /**
     * 不进行鉴权的地址（ant风格）
     */
    private String[] ignoreUrls;
    /**
     * 为true时，不鉴权地址上携带的jwt依然会被解析
     */
    private Boolean ignoreUrlsButJwt = false;
    /**
     * jwt签名的密钥
     */
    private String secretKey;
    /**
     * jwt的有效期（毫秒）；-1为长期有效，0为7天
     */
    private int jwtttl = 30 * 60 * 1000;
    /**
     * jwt剩余有效期不超过该值（毫秒）时重新颁发jwt；负数时使用默认值
     */
    private int jwtRefreshTime = -1;
    /**
     * 登录表单没有type时使用的登录类型
     */
    private Integer defaultLoginType = 1;
    /**
     * 是否允许仅有匿名角色的访问者访问
     */
    private Boolean allowAnonymous = false;
    /**
     * 独立运行时的固定用户账号
     */
    private String independencyUser;
    /**
     * 独立运行时固定用户的登录密码（由passwordEncoder编码后的内容）
     */
    private String independencyPassword;
    /**
     * 独立运行时固定用户的角色
     */
    private String[] independencyRoles;
    /**
     * 登录表单中用户名、账户、密码和手机号的AES密钥，与前端加密时使用的密钥一致
     */
    private String loginAesKey = "REPLACE_ME_KEY16";
    /**
     * aes2PasswordEncoder加密密码时使用的AES密钥
     */
    private String passwordAesKey = "abcdefgh12345678";

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    /**
     * Returns null when nothing is configured; DEFAULT_IGNOREURLS is not substituted here.
     */
    public String[] getIgnoreUrls() {
        return ignoreUrls;
    }

    public void setIgnoreUrls(String[] ignoreUrls) {
        this.ignoreUrls = ignoreUrls;
    }

    public Boolean getIgnoreUrlsButJwt() {
        return ignoreUrlsButJwt;
    }

    public void setIgnoreUrlsButJwt(Boolean ignoreUrlsButJwt) {
        this.ignoreUrlsButJwt = ignoreUrlsButJwt;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * The default 30 * 60 * 1000 evaluates to 1,800,000 ms, i.e. 30 minutes; because the field is
     * an int, a lifetime above Integer.MAX_VALUE ms (about 24.8 days) cannot be represented.
     */
    public int getJwtttl() {
        return jwtttl;
    }

    public void setJwtttl(int jwtttl) {
        this.jwtttl = jwtttl;
    }

    public int getJwtRefreshTime() {
        return jwtRefreshTime;
    }

    public void setJwtRefreshTime(int jwtRefreshTime) {
        this.jwtRefreshTime = jwtRefreshTime;
    }

    public Integer getDefaultLoginType() {
        return defaultLoginType;
    }

    public void setDefaultLoginType(Integer defaultLoginType) {
        this.defaultLoginType = defaultLoginType;
    }

    public Boolean getAllowAnonymous() {
        return allowAnonymous;
    }

    public void setAllowAnonymous(Boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public String getIndependencyUser() {
        return independencyUser;
    }

    public void setIndependencyUser(String independencyUser) {
        this.independencyUser = independencyUser;
    }

    /**
     * Holds the already-encoded password, which is why the venus login strategy compares it with
     * PasswordEncoder.matches rather than string equality.
     */
    public String getIndependencyPassword() {
        return independencyPassword;
    }

    public void setIndependencyPassword(String independencyPassword) {
        this.independencyPassword = independencyPassword;
    }

    /**
     * Read by the venus login strategy, the role listener and the role register, so one setting
     * here drives the user identity, the role codes and the role membership alike.
     */
    public String[] getIndependencyRoles() {
        return independencyRoles;
    }

    public void setIndependencyRoles(String[] independencyRoles) {
        this.independencyRoles = independencyRoles;
    }

    /**
     * Must equal the key the front end encrypts with, so changing only one side makes the
     * encrypted login fields undecryptable.
     */
    public String getLoginAesKey() {
        return loginAesKey;
    }

    public void setLoginAesKey(String loginAesKey) {
        this.loginAesKey = loginAesKey;
    }

    public String getPasswordAesKey() {
        return passwordAesKey;
    }

    public void setPasswordAesKey(String passwordAesKey) {
        this.passwordAesKey = passwordAesKey;
    }
}
