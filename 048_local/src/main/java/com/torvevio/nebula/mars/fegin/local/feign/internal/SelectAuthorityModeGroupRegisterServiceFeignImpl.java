/*
 * Fallback for the authority-mode group register Feign client, which Spring Cloud OpenFeign looks
 * up when a remote call fails. create ignores the cause and returns a client whose two lookups, by
 * one group code or by an array of them, both throw UnsupportedOperationException instead of
 * returning data.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.SelectAuthorityModeGroupRegisterServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * SelectAuthorityModeGroupRegisterServiceFeign的熔断器实现
 */
@Component
public class SelectAuthorityModeGroupRegisterServiceFeignImpl implements FallbackFactory<SelectAuthorityModeGroupRegisterServiceFeign> {

	@Override
	public SelectAuthorityModeGroupRegisterServiceFeign create(Throwable cause) {
		return new SelectAuthorityModeGroupRegisterServiceFeign() {

			@Override
			public ResponseModel findByGroupCode(String groupCode) {
				throw new UnsupportedOperationException("远程调用SelectAuthorityModeGroupRegisterService.findByGroupCode方法失败");
			}

			@Override
			public ResponseModel findByGroupCodes(String[] groupCodes) {
				throw new UnsupportedOperationException("远程调用SelectAuthorityModeGroupRegisterService.findByGroupCodes方法失败");
			}

		};
	}

}
