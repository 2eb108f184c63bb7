/*
 * Provides, through create, a PhotoWallRegisterServiceFeign whose single method saveIndex throws
 * UnsupportedOperationException, leaving the triggering cause unused.
 */
package com.torvevio.nebula.venus.client.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.PhotoWallRegisterServiceFeign;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class PhotoWallRegisterServiceFeignImpl implements FallbackFactory<PhotoWallRegisterServiceFeign> {

    @Override
    public PhotoWallRegisterServiceFeign create(Throwable cause) {
        return new PhotoWallRegisterServiceFeign() {
            // Nothing is saved here, and the caller gets the exception instead of a ResponseModel.
            @Override
            public ResponseModel saveIndex(PhotoWallDocumentStructureVo photoWallDocumentStructure) {
                throw new UnsupportedOperationException("远程调用PhotoWallRegisterService.saveIndex方法失败");
            }
        };
    }

}
