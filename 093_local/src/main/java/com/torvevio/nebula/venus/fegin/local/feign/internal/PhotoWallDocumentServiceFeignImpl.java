/*
 * Supplies a failure-time replacement for the photo wall document client: each of up, reUp and
 * dismiss throws UnsupportedOperationException naming the remote method, so no photo wall change
 * is reported as done.
 */
package com.torvevio.nebula.venus.fegin.local.feign.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.PhotoWallDocumentServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * @desc 照片墙业务
 */
@Component
public class PhotoWallDocumentServiceFeignImpl implements FallbackFactory<PhotoWallDocumentServiceFeign> {

    /**
     * The throwable argument is unused, so the exception raised by a replacement method carries no
     * cause; each create call returns a fresh stateless object.
     */
    @Override
    public PhotoWallDocumentServiceFeign create(Throwable throwable) {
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
