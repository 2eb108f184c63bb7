/*
 * Refreshes a JWT that is close to expiry. It echoes the request's jwt header into the response,
 * and when the decoded token has no more than the refresh window left, it overwrites that header
 * with a newly encoded token of the same content. Decoding failures are only logged, and the chain
 * is always called, so this filter never rejects a request.
 */
package com.torvevio.nebula.security.local.transform;

import com.torvevio.nebula.security.local.utils.JWTContext;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.constant.Constants;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * jwt即将过期时重新生成并通过响应头返回的过滤器
 */
@Component
public class JwtRefreshAuthorizationFilter extends OncePerRequestFilter {

	/**
	 * 报文头中JWT内容的key
	 */
	private static final String JWT_HEADER = "jwt";

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	private static final Logger LOGGER = LoggerFactory.getLogger(JwtRefreshAuthorizationFilter.class);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {
		String jwtText = request.getHeader(JWT_HEADER);
		if (StringUtils.isBlank(jwtText)) {
			filterChain.doFilter(request, response);
			return;
		}
		// The incoming token is echoed first, so an expired, undecodable or not-yet-due token
		// still comes back unchanged in the response.
		response.setHeader(JWT_HEADER, jwtText);
		try {
			JWTContext jwtContent = JwtUtils.decode(jwtText, simpleSecurityProperties.getSecretKey());
			if (Objects.isNull(jwtContent.getExpiration())) {
				// A return inside the try still runs the finally block, so the request continues.
				return;
			}
			// This is the number of milliseconds left before expiry. A token that expires 5
			// minutes from now gives 300000, which is refreshed when the window is 600000.
			long remainValidTime = jwtContent.getExpiration().getTime() - System.currentTimeMillis();
			if (remainValidTime < 0) {
				return;
			}
			int jwtRefreshTime = simpleSecurityProperties.getJwtRefreshTime();
			// Only a negative setting falls back to the default. Zero is kept, and then only a
			// token expiring in this very millisecond is refreshed.
			jwtRefreshTime = jwtRefreshTime < 0 ? Constants.DEFAULT_JWT_REFRESH_TIME : jwtRefreshTime;
			if (remainValidTime <= jwtRefreshTime) {
				// The token's own ttl is reused when present, so a refresh keeps the original
				// lifetime; otherwise the configured ttl applies.
				int ttl = Objects.nonNull(jwtContent.getTtl()) ? jwtContent.getTtl() :
						simpleSecurityProperties.getJwtttl();
				String rebuildJwt = JwtUtils.encode(jwtContent, ttl, simpleSecurityProperties.getSecretKey());
				response.setHeader(JWT_HEADER, rebuildJwt);
			}
		}catch (Exception e){
			LOGGER.error("刷新jwt信息出现异常:{}", e.getMessage());
		} finally {
			// Every path, a failed refresh included, passes the request on here once, and an
			// error further down the chain is not caught above.
			filterChain.doFilter(request, response);
		}
	}
}
