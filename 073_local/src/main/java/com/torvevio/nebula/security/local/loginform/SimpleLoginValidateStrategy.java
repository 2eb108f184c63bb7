package com.torvevio.nebula.security.local.loginform;

import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.torvevio.nebula.security.sdk.loginform.LoginValidateStrategy;

import javax.servlet.http.HttpServletRequest;

/**
 * 定义一个提供简单的登录表单验证和转换功能的策略实现类<br/>
 * 主要对标品登录表单内的公共数据进行解析和包装<br/>
 * <p>
 * 1、是一个标准的验证和转换策略实现<br/>
 * 2、在其中构建了SimpleLoginFormDetails对象<br/>
 * 3、这个对象是一个LoginDetails对象<br/>
 *
 */
public class SimpleLoginValidateStrategy implements LoginValidateStrategy {

    /**
     * 登录表单中加密字段的AES密钥
     */
    private final String loginAesKey;

    public SimpleLoginValidateStrategy(String loginAesKey) {
        this.loginAesKey = loginAesKey;
    }

    /**
     * 判断当前验证器是否是有效的验证和转换器判断方法<br/>
     * <p>
     * 1、主要对标品范围中的登录表单的类型进行判断<br/>
     * 2、本类处理1-6共六种登录表单类型<br/>
     * 3、如果本类的验证和格式转换不满足需求，需要自定义其它标准的登录表单<br/>
     * 4、则在开发中应该实现LoginValidateStrategy类，要在matched方法中判断是否是1-6以外的数字<br/>
     *
     * @param request http请求对象
     * @param type    登录的方式信息的参数，即请求参数中的type参数，请遵循标品的命名要求
     * @return boolean 登录方式为1-6时，返回true，否则返回false
     */
    @Override
    public boolean matched(HttpServletRequest request, Integer type) {
        return type >= 1 && type <= 6;
    }

    /**
     * 不做额外验证，直接基于请求构建SimpleLoginFormDetails对象<br/>
     *
     * @param request http请求对象
     * @return 构建的SimpleLoginFormDetails对象
     */
    @Override
    public LoginDetails validateAndTransform(HttpServletRequest request) {
        return new SimpleLoginFormDetails(request, this.loginAesKey);
    }
}
