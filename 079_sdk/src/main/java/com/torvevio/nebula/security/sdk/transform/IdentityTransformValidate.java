package com.torvevio.nebula.security.sdk.transform;

import com.torvevio.nebula.security.sdk.login.UserIdentity;

/**
 * 切换身份拓展校验接口
 */
public interface IdentityTransformValidate {

    /**
     * 是否切换时进行校验
     *
     * @param identity
     * @return
     */
    boolean matched(UserIdentity identity);

    /**
     * 切换时校验条件
     *
     * @param identity
     */
    void validate(UserIdentity identity);

}
