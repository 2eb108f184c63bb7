/*
 * Supplies, from create, a PhotoWallDocumentServiceFeign whose up, reUp and dismiss methods each
 * throw UnsupportedOperationException with a message naming that method.
 */
package com.torvevio.nebula.venus.client.local.feign.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.PhotoWallDocumentServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

@Component
public class PhotoWallDocumentServiceFeignImpl implements FallbackFactory<PhotoWallDocumentServiceFeign> {

    /**
     * A new anonymous instance is built on each call, and the cause parameter is ignored, so the
     * exception carries no trace of the original error.
     */
    @Override
    public PhotoWallDocumentServiceFeign create(Throwable cause) {
        return new PhotoWallDocumentServiceFeign() {
            @Override
            public ResponseModel up(String[] fileCodes, String code, JSONObject form) {
                throw new UnsupportedOperationException("远程调用PhotoWallDocumentServiceFeign.up方法失败");
            }

            @Override
            public ResponseModel reUp(String[] fileCodes, String code, JSONObject form) {
                throw new UnsupportedOperationException("远程调用PhotoWallDocumentServiceFeign.reUp方法失败");
            }

            @Override
            public ResponseModel dismiss(String code, String billCode) {
                throw new UnsupportedOperationException("远程调用PhotoWallDocumentServiceFeign.dismiss方法失败");
            }
        };
    }

}
