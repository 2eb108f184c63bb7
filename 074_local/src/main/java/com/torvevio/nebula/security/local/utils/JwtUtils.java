/*
 * Builds and reads HS512-signed, GZIP-compressed JWTs that carry a user's identity. Both encode
 * methods put the account, identity type, ttl and tenant code in the JWS header and a "userinfo"
 * JSON object in the claims. Decode reads those same header keys back into a JWTContext. The
 * expiration comes from buildExpireDate. Encoding and decoding derive the signing key from the
 * secret string in the same way, so a token only verifies with the secret it was signed with.
 */
package com.torvevio.nebula.security.local.utils;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Maps;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.CompressionCodecs;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.util.Base64Utils;

/**
 * @description JWT加密解密工具类
 */
public class JwtUtils {

	private JwtUtils() {
	}

	/**
	 * Signs a token from a live identity, using fastjson to turn the whole identity into the
	 * userinfo claim; ttl sets both the header value and the expiration.
	 */
	public static String encode(UserIdentity userIdentity, int ttl, String secretKey) {
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;

		Map<String, Object> jwsHeader = Maps.newHashMap();
		jwsHeader.put(JwsHeader.ALGORITHM, signatureAlgorithm.getValue());
		jwsHeader.put(JwsHeader.KEY_ID, userIdentity.getAccount());
		jwsHeader.put(Header.TYPE, userIdentity.getIdentityType());
		jwsHeader.put("ttl", ttl);
		jwsHeader.put("tenantCode", userIdentity.getTenantCode());

		JSONObject userJson = (JSONObject) JSONObject.toJSON(userIdentity);
		Claims claims = Jwts.claims();
		claims.put("userinfo", userJson);

		Date expiration = buildExpireDate(ttl);

		// The key given to jjwt is the Base64 text of the secret's bytes in the platform charset;
		// decode repeats this step, so both sides must share the secret and the charset.
		String base64EncodedSecretKey = Base64Utils.encodeToString(secretKey.getBytes());
		JwtBuilder builder = Jwts.builder()
				.compressWith(CompressionCodecs.GZIP)
				.setHeader(jwsHeader)
				.setClaims(claims)
				.setExpiration(expiration)
				.signWith(signatureAlgorithm, base64EncodedSecretKey);

		return builder.compact();
	}

	/**
	 * The header ttl comes from the context's getTtl, while the expiration uses the ttl parameter,
	 * so the two can differ.
	 */
	public static String encode(JWTContext jwtContent, int ttl, String secretKey) {
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;

		Date issuedAt = new Date(); // 签发时间

		Map<String, Object> jwsHeader = Maps.newHashMap();
		jwsHeader.put(JwsHeader.ALGORITHM, signatureAlgorithm.getValue());
		jwsHeader.put(JwsHeader.KEY_ID, jwtContent.getAccount());
		jwsHeader.put(Header.TYPE, jwtContent.getIdentityType());
		jwsHeader.put("ttl", jwtContent.getTtl());
		jwsHeader.put("tenantCode", jwtContent.getTenantCode());

		JSONObject userJson = jwtContent.getUserInfo();
		Claims claims = Jwts.claims();
		claims.put("userinfo", userJson);

		Date expiration = buildExpireDate(ttl);

		String base64EncodedSecretKey = Base64Utils.encodeToString(secretKey.getBytes());
		JwtBuilder builder = Jwts.builder()
				.compressWith(CompressionCodecs.GZIP)
				.setHeader(jwsHeader)
				.setClaims(claims)
				.setExpiration(expiration)
				.signWith(signatureAlgorithm, base64EncodedSecretKey);

		return builder.compact();
	}

	/**
	 * 解密Jwt信息
	 * @param jwt jwt
	 * @param secretKey
	 * @return
	 * @throws JwtException
	 * @throws IllegalArgumentException
	 */
	public static JWTContext decode(String jwt, String secretKey) throws JwtException, IllegalArgumentException {
		String base64EncodedSecretKey = Base64Utils.encodeToString(secretKey.getBytes());
		// parseClaimsJws verifies the signature, inflates the GZIP payload and throws a
		// JwtException subtype for an expired, malformed or wrongly signed token.
		Jws<Claims> decodeJwt = Jwts.parser().setSigningKey(base64EncodedSecretKey).parseClaimsJws(jwt);

		JwsHeader header = decodeJwt.getHeader();
		// Validate.notNull throws NullPointerException with this message, so a token without these
		// header fields is rejected even when its signature is valid.
		Validate.notNull(header.get(JwsHeader.KEY_ID), "not jwt KEY_ID !!");
		String account = header.get(JwsHeader.KEY_ID).toString();
		Validate.notNull(header.get(Header.TYPE), "not jwt TYPE !!");
		String identityType = header.get(Header.TYPE).toString();
		Validate.notNull(header.get("tenantCode"), "not jwt tenantCode !!");
		String tenantCode = header.get("tenantCode").toString();
		// ttl is optional and stays null when absent; it is parsed through its string form, so any
		// numeric header value becomes an Integer.
		Integer ttl = Objects.nonNull(header.get("ttl")) ? Integer.parseInt(header.get("ttl").toString()) : null;

		Claims claims = decodeJwt.getBody();
		Object userinfoValue = claims.get("userinfo");
		Validate.notNull(userinfoValue, "jwt userinfo is null");
		JSONObject userObject = (JSONObject) JSONObject.toJSON(userinfoValue);

		Date expiration = claims.getExpiration();

		JWTContext jwtObject = new JWTContext(tenantCode, identityType, account, userObject, expiration, ttl);
		return jwtObject;
	}

	/**
	 * ttl must not be null, since unboxing it would throw. For example, 3600000 gives one hour
	 * from now, -1 gives 87600 hours (about ten years), and 0 or -5 gives 168 hours (seven days).
	 */
	public static Date buildExpireDate(Integer ttl) {
		Date now = new Date();
		Date expiration = null;
		if (ttl > 0) {
			expiration = DateUtils.addMilliseconds(now, ttl);
		} else if (ttl == -1) {
			expiration = DateUtils.addHours(now, 24 * 365 * 10);
		} else {
			expiration = DateUtils.addHours(now, 24 * 7);
		}
		return expiration;
	}
}
