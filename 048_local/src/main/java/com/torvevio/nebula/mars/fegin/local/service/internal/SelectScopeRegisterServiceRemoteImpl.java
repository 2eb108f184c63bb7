/*
 * Answers remote scope-matching questions through a Feign client and reduces bad input, runtime
 * exceptions from the call and missing data to false. findRegisters is not offered remotely and
 * throws.
 */
package com.torvevio.nebula.mars.fegin.local.service.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.SelectScopeRegisterServiceFeign;
import com.torvevio.nebula.mars.sdk.service.SelectScopeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.SelectScopeRegisterVo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * @class SelectScopeRegisterService's Remote Invoke Implement
 * 
 * 自定义范围的远程调用实现类
 * 
 */
@Primary
@Component("selectScopeRegisterServiceRemote")
public class SelectScopeRegisterServiceRemoteImpl implements SelectScopeRegisterService {

	@Autowired
	private SelectScopeRegisterServiceFeign selectScopeRegisterServiceFeign;

	private static final Logger LOGGER = LoggerFactory.getLogger(SelectScopeRegisterServiceRemoteImpl.class);

	@Override
	public List<SelectScopeRegisterVo> findRegisters() {
		throw new UnsupportedOperationException("远程调用SelectScopeRegisterService不支持findRegisters方法，请改用本地实现");
	}

	@Override
	public boolean matched(String scopeKey, String[] scopeValues) {
		// A blank key, a null values array or an empty values array returns false before any
		// remote call.
		if (StringUtils.isBlank(scopeKey) || scopeValues == null || scopeValues.length == 0) {
			return false;
		}
		ResponseModel responseModel = null;
		// A RuntimeException from the Feign call is logged with its stack trace and turned into a
		// false match, so a failed remote call does not propagate to callers.
		try {
			responseModel = selectScopeRegisterServiceFeign.matched(scopeKey, scopeValues);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		if (responseModel.getData() == null) {
			return false;
		} else {
			// Boolean.parseBoolean returns true only for the text "true", ignoring case. Any other
			// payload text, such as "1" or "yes", counts as no match.
			return Boolean.parseBoolean(responseModel.getData().toString());
		}
	}
}
