/*
 * Fallback for the excluded-field Feign client. When a remote call fails, Spring Cloud OpenFeign
 * calls create with the failure and sends that call to the returned object. Both methods of that
 * object throw, so callers get an exception rather than a null or empty ResponseModel.
 */
package com.torvevio.nebula.mars.fegin.local.feign.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.fegin.local.feign.MarsAuthorityExcludedFieldDetailServiceFeign;

import java.util.Set;

import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;

/**
 * MarsAuthorityExcludedFieldDetailServiceFeign的熔断器实现
 */
@Component
public class MarsAuthorityExcludedFieldDetailServiceFeignImpl implements FallbackFactory<MarsAuthorityExcludedFieldDetailServiceFeign> {

	@Override
	public MarsAuthorityExcludedFieldDetailServiceFeign create(Throwable cause) {
		// A new anonymous client is built for each failure, and the cause is not kept.
		return new MarsAuthorityExcludedFieldDetailServiceFeign() {

			@Override
			public ResponseModel findByMarsAuthorityCodes(Set<String> marsAuthorityCodes) {
				throw new UnsupportedOperationException("远程调用MarsAuthorityExcludedFieldDetailServiceFeign.findByMarsAuthorityCodes方法失败");
			}

			@Override
			public ResponseModel findByListCode(String listCode) {
				throw new UnsupportedOperationException("远程调用MarsAuthorityExcludedFieldDetailServiceFeign.findByListCode方法失败");
			}

		};
	}

}
