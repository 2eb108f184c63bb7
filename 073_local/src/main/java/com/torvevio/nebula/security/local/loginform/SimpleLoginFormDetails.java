/*
 * Holds one login form submission, built from a request and an AES key on top of Spring's
 * WebAuthenticationDetails. The constructor does all the parsing. type and appType become Integers
 * only when they are all digits. username, account, password and phone are AES-decrypted with the
 * given key (CBC, PKCS7 padding) when non-blank. The remaining parameters are copied as sent.
 * Getters return the stored values, and setters replace them without any decryption.
 */
package com.torvevio.nebula.security.local.loginform;

import com.torvevio.nebula.common.util.Aes128Utils;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;

import io.swagger.annotations.ApiModelProperty;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * 这是一个典型的简单登录表单数据的对象<br/>
 * 在这个类中，用于保存登录信息<br/>
 * 可以自行定义其中的内容，以用于更丰富的登录信息内容描述<br/>
 * <p>
 * 1、由SimpleLoginValidateStrategy构建<br/>
 * 2、username、account、password、phone参数在请求中是加密传输的，构建时进行解密<br/>
 *
 */
public class SimpleLoginFormDetails extends WebAuthenticationDetails implements LoginDetails {
    private static final long serialVersionUID = -8625616527276142212L;

    /**
     * Stays null when the type parameter is missing, not all digits, or too large for an int;
     * getType exposes it through LoginDetails.
     */
    @ApiModelProperty("1-6种登录方式已经被标品占据，如果项目级别还需要其他登录方式，可以直接使用其它数值")
    private Integer type = null;

    @ApiModelProperty("登录端类型, 商城 小程序  后台 APP等")
    private Integer appType = null;

    @ApiModelProperty
    private String username;

    @ApiModelProperty("输入的账户信息")
    private String account;

    @ApiModelProperty("输入的明文密码")
    private String password;

    @ApiModelProperty("输入的校验码")
    private String checkCode;

    @ApiModelProperty("输入的短信验证码")
    private String smsVerificationCode;

    @ApiModelProperty("输入的手机号")
    private String phone;

    @ApiModelProperty("微信登录时，传递的openId")
    private String openId;
    /**
     * 用户在上下文会话中的唯一标识
     */
    @ApiModelProperty("用户在上下文会话中的唯一标识")
    private String sessionId;

    @ApiModelProperty()
    private String miniSource;

    public SimpleLoginFormDetails(HttpServletRequest request, String aesKey) {
        super(request);
        String typeValue = request.getParameter("type");
        // isNumeric rejects signs, spaces and letters first, so "3" gives 3 while "-1" or " 3"
        // leave the field null instead of throwing.
        if (!StringUtils.isBlank(typeValue) && isNumeric(typeValue)) {
            try {
                this.type = Integer.parseInt(typeValue);
            } catch (NumberFormatException e) {
                this.type = null;
            }
        }
        String appTypeValue = request.getParameter("appType");
        if (!StringUtils.isBlank(appTypeValue) && isNumeric(appTypeValue)) {
            try {
                this.appType = Integer.parseInt(appTypeValue);
            } catch (NumberFormatException e) {
                this.appType = null;
            }
        }
        // getSession() creates a session when the request has none, so each details object built
        // here carries a session id.
        this.sessionId = request.getSession().getId();
        this.username = request.getParameter("username");
        if (StringUtils.isNotBlank(username)) {
            // Decrypts only when non-blank; a missing or blank parameter is stored as sent. Any
            // exception thrown by decrypt propagates out of the constructor.
            this.username = Aes128Utils.decrypt(this.username,
                    aesKey,
                    Aes128Utils.EncodeType.CBC,
                    Aes128Utils.Padding.PKCS_7_PADDING);
        }
        this.account = request.getParameter("account");
        if (StringUtils.isNotBlank(account)) {
            this.account = Aes128Utils.decrypt(this.account,
                    aesKey,
                    Aes128Utils.EncodeType.CBC,
                    Aes128Utils.Padding.PKCS_7_PADDING);
        }
        this.password = request.getParameter("password");
        if (StringUtils.isNotBlank(password)) {
            this.password = Aes128Utils.decrypt(this.password,
                    aesKey,
                    Aes128Utils.EncodeType.CBC,
                    Aes128Utils.Padding.PKCS_7_PADDING);
        }
        // checkCode and smsVerificationCode are stored as sent, without decryption, unlike the
        // fields around them.
        this.checkCode = request.getParameter("checkCode");
        this.smsVerificationCode = request.getParameter("smsVerificationCode");
        this.phone = request.getParameter("phone");
        if (StringUtils.isNotBlank(phone)) {
            this.phone = Aes128Utils.decrypt(this.phone,
                    aesKey,
                    Aes128Utils.EncodeType.CBC,
                    Aes128Utils.Padding.PKCS_7_PADDING);
        }

        // openId and miniSource are likewise copied as sent.
        this.openId = request.getParameter("openId");
        this.miniSource = request.getParameter("miniSource");
    }

    private boolean isNumeric(String str) {
        // The pattern is compiled on each call; ^ and $ anchor the digit run to both ends of the
        // string, so find() rejects any non-digit character.
        Pattern pattern = Pattern.compile("^[0-9]+$");

        return pattern.matcher(str).find();
    }

    @Override
    public Integer getType() {
        return this.type;
    }

    public Integer getAppType() {
        return this.appType;
    }

    public String getUsername() {
        return this.username;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getSmsVerificationCode() {
        return smsVerificationCode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getAccount() {
        return account;
    }

    public String getCheckCode() {
        return checkCode;
    }

    /**
     * Setters store values as given and never decrypt, so a value set here is used as plaintext.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setSmsVerificationCode(String smsVerificationCode) {
        this.smsVerificationCode = smsVerificationCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMiniSource() {
        return miniSource;
    }

    public void setMiniSource(String miniSource) {
        this.miniSource = miniSource;
    }

    @Override
    public String toString() {
        // Shows password, checkCode and smsVerificationCode as ****** when present and as null
        // when absent; the other fields, including the decrypted account, username and phone, are
        // printed as held.
        return "LoginDetails [type=" + type + ", appType=" + appType + ", account=" + account + ", username="
                + username + ", password=" + (password == null ? null : "******") + ", checkCode="
                + (checkCode == null ? null : "******") + ", smsVerificationCode="
                + (smsVerificationCode == null ? null : "******") + ", phone=" + phone + ", openId=" + openId + ", sessionId=" + sessionId
                + ", miniSource=" + miniSource + "]";
    }

}
