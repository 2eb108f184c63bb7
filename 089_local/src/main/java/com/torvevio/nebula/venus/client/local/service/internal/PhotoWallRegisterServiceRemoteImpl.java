/*
 * Checks a photo wall document structure locally, then sends it for saving through the Feign
 * client, and turns an unsuccessful response into an exception. The two lookup methods are not
 * offered remotely and always throw UnsupportedOperationException. @Primary makes this bean the
 * preferred choice when several PhotoWallRegisterService beans exist.
 */
package com.torvevio.nebula.venus.client.local.service.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.venus.client.local.feign.PhotoWallRegisterServiceFeign;
import com.torvevio.nebula.venus.sdk.service.PhotoWallRegisterService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureFieldVo;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 照片墙结构信息服务远程接口实现类
 */
@Primary
@Component("photoWallRegisterServiceRemote")
public class PhotoWallRegisterServiceRemoteImpl implements PhotoWallRegisterService {

    @Autowired
    private PhotoWallRegisterServiceFeign photoWallRegisterServiceFeign;

    private static final Logger LOGGER = LoggerFactory.getLogger(PhotoWallRegisterServiceRemoteImpl.class);

    @Override
    public void saveIndex(PhotoWallDocumentStructureVo photoWallDocumentStructure) {
        // All checks run before the remote call, so a missing structure, a blank code or name, or
        // an empty field list fails fast and nothing is sent.
        Validate.notNull(photoWallDocumentStructure, "照片墙类型结构不能为null，请检查!!");
        String code = photoWallDocumentStructure.getCode();
        String name = photoWallDocumentStructure.getName();
        Validate.notBlank(code, "照片墙类型code（编号），必须传入，请检查!!");
        Validate.notBlank(name, "照片墙类型name（名称），必须传入，请检查!!");

        List<PhotoWallDocumentStructureFieldVo> photoWallDocumentStructureFields =
            photoWallDocumentStructure.getPhotoWallDocumentStructureFields();
        Validate.isTrue(!CollectionUtils.isEmpty(photoWallDocumentStructureFields),
            "照片墙类型对应的表单字段信息必须传入，请检查!!");

        try {
            ResponseModel responseModel = photoWallRegisterServiceFeign.saveIndex(photoWallDocumentStructure);
            Boolean success = responseModel.getSuccess();
            // A null success flag counts as failure, so only an explicit true passes; the server's
            // error message becomes the exception text.
            if (success == null || !success) {
                throw new IllegalArgumentException(responseModel.getErrorMsg());
            }
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public List<PhotoWallDocumentStructureVo> findAll() {
        // Callers that need lookups must use a different implementation, because this bean rejects
        // every call.
        throw new UnsupportedOperationException("PhotoWallRegisterService.findAll方法不支持远程调用");
    }

    @Override
    public PhotoWallDocumentStructureVo findDetailsByCode(String code) {
        throw new UnsupportedOperationException("PhotoWallRegisterService.findDetailsByCode方法不支持远程调用");
    }

}
