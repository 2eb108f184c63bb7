/*
 * Lets an application submit, resubmit or dismiss photo wall documents for a business bill, and
 * hands the storage to PhotoWallDocumentService. For up and reUp, validate finds the photo wall
 * type code by matching the form's runtime class against the PhotoWallRegister beans in the
 * context, and the form is converted to a JSONObject before it is passed on. dismiss instead
 * checks that the given type code belongs to one of those registers. When there are no register
 * beans, every operation fails validation.
 */
package com.torvevio.nebula.venus.client.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.venus.client.sdk.register.PhotoWallRegister;
import com.torvevio.nebula.venus.client.sdk.service.PhotoWallService;
import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;
import com.torvevio.nebula.venus.sdk.service.PhotoWallDocumentService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 照片墙相关服务类
 */
@Service
public class PhotoWallServiceImpl implements PhotoWallService {

	@Autowired
	private PhotoWallDocumentService photoWallDocumentService;

	/**
	 * Optional injection: the list stays null when no PhotoWallRegister beans exist, and
	 * CollectionUtils.isEmpty then turns that into an IllegalArgumentException.
	 */
	@Autowired(required = false)
	private List<PhotoWallRegister<? extends PhotoWallRegisterForm>> photoWallRegisters;

	@Override
	public void up(String[] fileCodes, PhotoWallRegisterForm form) {
		String currentPhotoWallRegisterCode = this.validate(fileCodes, form);
		// fastjson serializes the form's properties into a JSONObject, so the document service
		// gets plain fields instead of the concrete form class.
		photoWallDocumentService.up(fileCodes, currentPhotoWallRegisterCode, (JSONObject) JSONObject.toJSON(form));
	}

	/**
	 * Checks the form, bill code, registers and file codes in that order, and returns the type
	 * code of the register whose form class matches.
	 */
	private String validate(String[] fileCodes, PhotoWallRegisterForm form) {
		Validate.notNull(form, "错误的照片墙内容信息，请检查!!");
		String billCode = form.getBillCode();
		Validate.notBlank(billCode, "错误的业务编号信息，请检查!!");
		String currentPhotoWallRegisterCode = null;
		Validate.isTrue(!CollectionUtils.isEmpty(photoWallRegisters), "在当前应用程序中，未找到任何照片墙注册信息，请检查!!");
		for (PhotoWallRegister<? extends PhotoWallRegisterForm> photoWallRegister : photoWallRegisters) {
			// The match needs the exact same class: a subclass of a registered form class does not
			// match, and if two registers share a class, the first one in list order wins.
			if (photoWallRegister.formClass() == form.getClass()) {
				currentPhotoWallRegisterCode = photoWallRegister.code();
				break;
			}
		}
		Validate.notBlank(currentPhotoWallRegisterCode, "在当前应用程序中，未找到任何照片墙注册信息(code)，请检查!!");

		// File codes are checked last, so a request with an unknown form type and no files reports
		// the register error first.
		Validate.isTrue(fileCodes != null && fileCodes.length > 0, "图片附件编号不能为null");
		return currentPhotoWallRegisterCode;
	}

	@Override
	public void reUp(String[] fileCodes, PhotoWallRegisterForm form) {
		String currentPhotoWallRegisterCode = this.validate(fileCodes, form);
		photoWallDocumentService.reUp(fileCodes, currentPhotoWallRegisterCode, (JSONObject) JSONObject.toJSON(form));
	}

	@Override
	public void dismiss(String code, String billCode) {
		Validate.notBlank(billCode, "必须传入业务编号，请检查!!");
		Validate.notBlank(code, "必须传入照片墙类型编号，请检查!!");
		Validate.isTrue(!CollectionUtils.isEmpty(photoWallRegisters), "在当前应用程序中，未找到任何照片墙注册信息，请检查!!");
		boolean found = false;
		for (PhotoWallRegister<? extends PhotoWallRegisterForm> photoWallRegister : photoWallRegisters) {
			// Matching is by code only, and no register lookup by form class happens here, unlike
			// in validate.
			if (StringUtils.equals(photoWallRegister.code(), code)) {
				found = true;
				break;
			}
		}
		Validate.isTrue(found, "未在当前应用程序中发现指定的照片墙类型，请检查!!");
		photoWallDocumentService.dismiss(code, billCode);
	}
}
