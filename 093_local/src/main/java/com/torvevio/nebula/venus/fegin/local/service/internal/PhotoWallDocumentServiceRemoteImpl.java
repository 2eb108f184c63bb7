/*
 * Forwards photo-wall document submit, resubmit and dismiss actions to an injected remote client
 * and checks each ResponseModel reply. A reply whose success flag is null or false becomes an
 * IllegalArgumentException carrying the remote error message. Any RuntimeException, whether thrown
 * by the client or by that check, is logged with its stack trace and rethrown unchanged, so
 * callers still see the failure. Paged searching is not available through this class.
 */
package com.torvevio.nebula.venus.fegin.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.fegin.local.feign.PhotoWallDocumentServiceFeign;
import com.torvevio.nebula.venus.sdk.service.PhotoWallDocumentService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class PhotoWallDocumentServiceRemoteImpl implements PhotoWallDocumentService {
	
	@Autowired
	private PhotoWallDocumentServiceFeign photoWallDocumentServiceFeign;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PhotoWallDocumentServiceRemoteImpl.class);

	@Override
	public void up(String[] fileCodes, String code, JSONObject form) {
		try {
			ResponseModel responseModel = photoWallDocumentServiceFeign.up(fileCodes, code, form);
			Boolean success = responseModel.getSuccess();
			// The null test must come first, because !success unboxes the Boolean and would throw
			// NullPointerException on null.
			if(success == null || !success) {
				throw new IllegalArgumentException(responseModel.getErrorMsg());
			}
		} catch(RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}		
	}

	@Override
	public void reUp(String[] fileCodes, String code, JSONObject form) {
		try {
			ResponseModel responseModel = photoWallDocumentServiceFeign.reUp(fileCodes, code, form);
			Boolean success = responseModel.getSuccess();
			if(success == null || !success) {
				throw new IllegalArgumentException(responseModel.getErrorMsg());
			}
		} catch(RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}		
	}

	@Override
	public void dismiss(String code, String billCode) {
		try {
			ResponseModel responseModel = photoWallDocumentServiceFeign.dismiss(code, billCode);
			Boolean success = responseModel.getSuccess();
			if(success == null || !success) {
				throw new IllegalArgumentException(responseModel.getErrorMsg());
			}
		} catch(RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}		
	}

	/**
	 * Always throws; only the three action methods reach the remote side.
	 */
	@Override
	public Page<?> findByConditions(Pageable pageable, PhotoWallDocumentDto condition) {
		throw new UnsupportedOperationException("PhotoWallRegisterService.findByConditions方法不支持远程调用");
	}

}
