/*
 * Contract for registering a photo wall under a globally unique code and a name.
 */
package com.torvevio.nebula.venus.client.sdk.register;

import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;

/**
 * T ties formClass to the PhotoWallRegisterForm subtype this registration receives.
 */
public interface PhotoWallRegister<T extends PhotoWallRegisterForm> {
    /**
     * 注册photo code，全局唯一
     * @return
     */
    String code();

    /**
     * 注册名称
     * @return
     */
    String name();

    /**
     * 接收form类
     * @return
     */
    Class<T> formClass();
}
