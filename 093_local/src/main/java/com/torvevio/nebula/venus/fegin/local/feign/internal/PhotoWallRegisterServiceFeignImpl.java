/*
 * Supplies a failure-time replacement for the photo wall register client, whose saveIndex throws
 * UnsupportedOperationException naming the failed remote method.
 */
package com.torvevio.nebula.venus.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.PhotoWallRegisterServiceFeign;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * @desc 照片墙业务
 */
@Component
public class PhotoWallRegisterServiceFeignImpl implements FallbackFactory<PhotoWallRegisterServiceFeign> {

  /**
   * The throwable is not read, so the thrown exception carries only the fixed message; each call
   * builds a new stateless instance.
   */
  @Override
  public PhotoWallRegisterServiceFeign create(Throwable throwable) {
    return new PhotoWallRegisterServiceFeign() {
      @Override
      public ResponseModel saveIndex(PhotoWallDocumentStructureVo photoWallDocumentStructure) {
        throw new UnsupportedOperationException("远程调用PhotoWallRegisterService.saveIndex方法失败");
      }
    };
  }
}
