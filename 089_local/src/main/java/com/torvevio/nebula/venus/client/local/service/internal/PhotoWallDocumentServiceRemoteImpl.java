/*
 * Implements PhotoWallDocumentService by forwarding up, reUp and dismiss to
 * PhotoWallDocumentServiceFeign. Each forwarded call treats a null or false success flag as an
 * IllegalArgumentException carrying the remote error message. Any RuntimeException, whether from
 * that check or from the Feign call itself, is logged with its stack trace and rethrown unchanged.
 * Paged search by conditions is not forwarded and throws UnsupportedOperationException.
 */
package com.torvevio.nebula.venus.client.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.PhotoWallDocumentServiceFeign;
import com.torvevio.nebula.venus.sdk.service.PhotoWallDocumentService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 照片墙远程调用接口实现
 *
 */
@Service
public class PhotoWallDocumentServiceRemoteImpl implements PhotoWallDocumentService {

  @Autowired
  private PhotoWallDocumentServiceFeign photoWallDocumentServiceFeign;
  private static final Logger LOGGER = LoggerFactory.getLogger(PhotoWallDocumentServiceRemoteImpl.class);

  @Override
  public void up(String[] fileCodes, String code, JSONObject form) {
    try {
      // The file codes, type code and form are passed on as received; no local checks are made
      // before the call.
      ResponseModel responseModel = photoWallDocumentServiceFeign.up(fileCodes, code, form);
      Boolean success = responseModel.getSuccess();
      if (success == null || !success) {
        throw new IllegalArgumentException(responseModel.getErrorMsg());
      }
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      // Rethrowing the same exception keeps its type, so callers still see the original failure
      // after it has been logged.
      throw e;
    }
  }

  @Override
  public void reUp(String[] fileCodes, String code, JSONObject form) {
    try {
      ResponseModel responseModel = photoWallDocumentServiceFeign.reUp(fileCodes, code, form);
      Boolean success = responseModel.getSuccess();
      if (success == null || !success) {
        throw new IllegalArgumentException(responseModel.getErrorMsg());
      }
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      throw e;
    }
  }

  @Override
  public void dismiss(String code, String billCode) {
    try {
      ResponseModel responseModel = photoWallDocumentServiceFeign.dismiss(code, billCode);
      Boolean success = responseModel.getSuccess();
      if (success == null || !success) {
        throw new IllegalArgumentException(responseModel.getErrorMsg());
      }
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      throw e;
    }
  }

  @Override
  public Page<?> findByConditions(Pageable pageable, PhotoWallDocumentDto condition) {
    // Paged queries are not forwarded; callers get UnsupportedOperationException.
    throw new UnsupportedOperationException("PhotoWallRegisterService.findByConditions\u65b9\u6cd5\u4e0d\u652f\u6301\u8fdc\u7a0b\u8c03\u7528");
  }

}
