/*
 * Turns a login HTTP request into a LoginDetails by choosing one of the injected
 * LoginValidateStrategy beans. buildDetails reads the type parameter, or the configured default
 * login type when the parameter is blank, then asks each strategy in list order whether it matches
 * the request and type. The first strategy that matches converts the request. No strategies, no
 * type, no match or a null result each end in a Validate exception rather than a null return.
 */
package com.torvevio.nebula.security.local.loginform;

import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.torvevio.nebula.security.sdk.loginform.LoginValidateStrategy;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 这是一个登录表单信息封装的数据来源定义器<br/>
 * 主要用于在登录过程中，通过HTTP请求获取提交的登录信息<br/>
 * <p>
 * 1、这个类的核心任务就是构建LoginDetails<br/>
 * 2、根据请求参数中的type（或默认的登录类型）选择匹配的LoginValidateStrategy<br/>
 * 3、在有需要的情况下，可以自定义LoginValidateStrategy实现类，用于定义自己的验证和转换方式<br/>
 *
 */
@Component
public class NebulaSecurityLoginFormDetailsSource implements AuthenticationDetailsSource<HttpServletRequest, LoginDetails> {

    /**
     * Holds every LoginValidateStrategy bean; list order decides which one wins when several
     * accept the same type.
     */
    @Autowired
    private List<LoginValidateStrategy> loginValidateStrategies;
    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    /**
     * 根据登录请求构建登录表单信息
     *
     * @param request 登录请求
     * @return 匹配的验证和转换策略生成的登录表单信息
     */
    @Override
    public LoginDetails buildDetails(HttpServletRequest request) {
        Validate.isTrue(!CollectionUtils.isEmpty(loginValidateStrategies), "未找到任何登录表单验证和转换策略，请检查设置!!");
        String typeObject = request.getParameter("type");
        Integer type = null;
        if (!StringUtils.isBlank(typeObject)) {
            // A non-blank type that is not a valid integer, e.g. "abc", makes parseInt throw
            // NumberFormatException, which is not caught here.
            type = Integer.parseInt(typeObject);
        } else {
            // Used only when the parameter is absent or blank; it may itself be null, and the next
            // check rejects that.
            type = simpleSecurityProperties.getDefaultLoginType();
        }
        Validate.notNull(type, "未发现描述登录表单类型的（type）信息，请检查!!");

        LoginValidateStrategy matchedLoginValidateStrategy = null;
        //循环判断所有的登录表单验证和转换策略，并且逐一进行判断，最终获得一个匹配的验证和转换器
        for (LoginValidateStrategy loginValidateStrategy : loginValidateStrategies) {
            if (loginValidateStrategy.matched(request, type)) {
                matchedLoginValidateStrategy = loginValidateStrategy;
                // Stops at the first match, so later strategies that accept the same type are
                // never consulted.
                break;
            }
        }
        Validate.notNull(matchedLoginValidateStrategy, "错误的登录表单转换和验证测了，请检查!!");

        //通过验证器将HttpServletRequest转换为LoginDetails
        LoginDetails loginDetails = matchedLoginValidateStrategy.validateAndTransform(request);
        Validate.notNull(loginDetails, "错误的登录表单描述，请检查!!");
        return loginDetails;
    }
}
