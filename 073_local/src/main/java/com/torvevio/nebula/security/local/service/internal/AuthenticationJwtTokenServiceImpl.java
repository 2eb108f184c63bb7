/*
 * Issues a fresh JWT for the user signed in on the current thread, built from the UserIdentity
 * stored as the authentication details and signed with the configured time-to-live and secret key.
 */
package com.torvevio.nebula.security.local.service.internal;

import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.AuthenticationJwtTokenService;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationJwtTokenServiceImpl implements AuthenticationJwtTokenService {

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationJwtTokenServiceImpl.class);

	@Override
	public String rebuildJwt() {
		try {
			SecurityContext securityContext = SecurityContextHolder.getContext();
			Authentication authentication = securityContext.getAuthentication();
			// With no authentication in the context this call throws NullPointerException, which
			// the catch below handles like any other runtime failure.
			Object authenticationObject = authentication.getDetails();
			Validate.isTrue(authenticationObject instanceof UserIdentity, "no User Identity");
			String jwtEncodeContent = JwtUtils.encode((UserIdentity) authenticationObject,
					simpleSecurityProperties.getJwtttl(), simpleSecurityProperties.getSecretKey());
			return jwtEncodeContent;
		}catch (RuntimeException e){
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e);
		}
	}
}
