/*
 * Registers the sample photo wall type as a Spring component, supplying its fixed code, display
 * name and form class through the PhotoWallRegister methods.
 */
package com.torvevio.nebula.venus.client.local.simple.register;

import com.torvevio.nebula.venus.client.local.simple.vo.PhotoWallSimpleForm;
import com.torvevio.nebula.venus.client.sdk.register.PhotoWallRegister;

import org.springframework.stereotype.Component;

/**
 * 示例照片墙类型
 *
 */
@Component
public class PhotoWallSimpleRegister implements PhotoWallRegister<PhotoWallSimpleForm> {

    @Override
    public String code() {
        return "PhotoWallSimpleRegister";
    }

    @Override
    public String name() {
        return "示例照片墙类型";
    }

    @Override
    public Class<PhotoWallSimpleForm> formClass() {
        // Matches the generic argument declared on the class, so both name the same form type.
        return PhotoWallSimpleForm.class;
    }
}
