/*
 * Fallback for the authority Feign client. Spring Cloud OpenFeign calls create with the failure of
 * a remote call and sends that call to the returned object. Each of its three methods throws
 * UnsupportedOperationException with a message naming the remote method, so a failed lookup shows
 * up as an exception, never as an empty result.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityServiceFeign;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * MarsAuthorityServiceFeign的熔断器实现
 */
@Component
public class MarsAuthorityServiceFeignImpl implements FallbackFactory<MarsAuthorityServiceFeign> {

	@Override
	public MarsAuthorityServiceFeign create(Throwable cause) {
		return new MarsAuthorityServiceFeign() {

			@Override
			public ResponseModel findByCode(String code) {
				throw new UnsupportedOperationException("远程调用MarsAuthorityService.findByCode方法失败");
			}

			@Override
			public ResponseModel findByListCode(String listCode) {
				throw new UnsupportedOperationException("远程调用MarsAuthorityService.findByListCode方法失败");
			}

			@Override
			public ResponseModel findByListCodeAndCurrentUser(String listCode) {
				throw new UnsupportedOperationException("远程调用MarsAuthorityService.findByListCodeAndCurrentUser方法失败");
			}

		};
	}

}
