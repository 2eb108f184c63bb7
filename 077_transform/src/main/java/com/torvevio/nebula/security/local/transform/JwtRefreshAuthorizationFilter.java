/*
 * Re-issues a token carried in the "jwt" request header when it is close to expiry, as a Spring
 * filter that runs once per request. Requests without the header pass straight through. Otherwise
 * the incoming token is echoed into the response header and decoded with the configured secret
 * key. If it has an expiration that has not yet passed and is within the refresh threshold, a new
 * token with the same content replaces that header. Failures are only logged, and the chain always
 * continues.
 */
package com.torvevio.nebula.security.local.transform;

import com.torvevio.nebula.security.local.utils.JWTContext;
import com.torvevio.nebula.security.local.utils.JwtUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.constant.SecurityConstant;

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
 * key为“jwt”的过滤器，负责给请求重新颁发jwt
 *
 */
@Component
public class JwtRefreshAuthorizationFilter extends OncePerRequestFilter {

	private static final String JWT_HEADER = "jwt";

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	private static final Logger LOGGER = LoggerFactory.getLogger(JwtRefreshAuthorizationFilter.class);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		String jwtText = request.getHeader(JWT_HEADER);
		// 请求头中获取不到jwt
		if (StringUtils.isBlank(jwtText)) {
			filterChain.doFilter(request, response);
			return;
		}
		//将旧jwt值返回给前端
		response.setHeader(JWT_HEADER, jwtText);
		// Because the old token is set before decoding, a client still gets a token back when
		// refresh is skipped or fails.
		try {
			JWTContext jwtContent = JwtUtils.decode(jwtText, simpleSecurityProperties.getSecretKey());
			// 解析到的jwt没有过期时间字段
			// 此时认为jwt无需刷新
			if (Objects.isNull(jwtContent.getExpiration())) {
				// Returning here still runs the finally block, so the request continues with only
				// the old token echoed.
				return;
			} else {
				// 计算jwt剩余有效期（毫秒）
				long remainValidTime = jwtContent.getExpiration().getTime() - System.currentTimeMillis();
				// jwt已过期
				// 此时认为jwt无法刷新
				if (remainValidTime < 0) {
					return;
				} else {
					// The threshold is compared directly against milliseconds left: with 600000
					// and 300000 ms remaining, a new token is issued, but with 900000 ms remaining
					// it is not.
					int jwtRefreshTime = simpleSecurityProperties.getJwtRefreshTime();
					// 刷新时间阈值异常
					if(jwtRefreshTime < 0){
						// A negative configured threshold is replaced by the constant default.
						jwtRefreshTime = SecurityConstant.DEFAULT_JWT_REFRESH_TIME;
					}
					// 剩余有效期不超过jwt刷新时间阈值时需要刷新
					if (remainValidTime <= jwtRefreshTime) {
						// 重新颁发jwt给响应
						// 需要获取jwt的有效期
						int ttl = Objects.nonNull(jwtContent.getTtl()) ? jwtContent.getTtl().intValue() : simpleSecurityProperties.getJwtttl();
						// 重新生成jwt
						String rebuildJwt = JwtUtils.encode(jwtContent, ttl, simpleSecurityProperties.getSecretKey());
						// 反馈一个jwt到响应
						response.setHeader(JWT_HEADER, rebuildJwt);
					}
				}
			}
		} catch (Exception e) {
			// 此时直接放行即可
			// 错误信息只需要打印在控制台即可
			LOGGER.error("刷新jwt信息出现异常:{}", e.getMessage());
		} finally {
			// Every path, a failed refresh included, passes the request on here once, and an
			// error further down the chain is not caught above.
			filterChain.doFilter(request, response);
		}
	}

}
