/*
 * Exposes a POST endpoint under /v1/security/jwt. It asks the injected JWT token service to
 * rebuild the current user's token and returns the resulting string inside the base controller's
 * response model.
 */
package com.torvevio.nebula.security.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.security.sdk.AuthenticationJwtTokenService;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Security模块用户身份访问接口
 * 
 * <p>
 * 本控制层用来为需要使用Nebula-Security的模块提供用户身份的查询支持
 *
 */
@RestController
@RequestMapping("/v1/security/jwt")
public class SecurityUserIdentityController extends BaseController {

	@Autowired
	private AuthenticationJwtTokenService authenticationJwtTokenService;

	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityUserIdentityController.class);

	/**
	 * 为当前用户重新生成JWT信息
	 */
	@ApiOperation("\u67e5\u8be2\u5728\u5f53\u524d\u5e94\u7528\u7a0b\u5e8f\u4e0b\uff0c\u4e3a\u5f53\u524d\u79df\u6237\u670d\u52a1\u7684\u52a8\u6001\u4efb\u52a1\u8282\u70b9\u60c5\u51b5\uff0c\u5305\u62ec\u4e3b\u8282\u70b9\u4fe1\u606f")
	@RequestMapping(value = "/rebuildJwt", method = RequestMethod.POST)
	public ResponseModel rebuildJwt() {
		// A RuntimeException from the token service is logged with its stack trace and returned as
		// an exception response, so it does not propagate out of the endpoint.
		try {
			String jwtEncodeContent = authenticationJwtTokenService.rebuildJwt();
			return this.buildHttpResultW(jwtEncodeContent);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
}
