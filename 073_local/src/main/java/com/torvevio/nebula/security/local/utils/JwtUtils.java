/*
 * Builds and parses HS512-signed, GZIP-compressed JWTs. Both encode overloads put the account,
 * identity type, ttl and tenant code in the JWS header and the user info JSON under the "userinfo"
 * claim. They set an expiration derived from the ttl argument and sign with the Base64 form of the
 * secret's bytes. decode derives the key the same way, verifies the token, and reads those header
 * fields and the claim back into a JWTContext, so a token only decodes with the secret string it
 * was encoded with.
 */
package com.torvevio.nebula.security.local.utils;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Maps;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.CompressionCodecs;
import io.jsonwebtoken.Header;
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
 * JWT鉴权的工具类
 *
 */
public class JwtUtils {

	/**
	 * Only static methods are offered, so instances are never created.
	 */
	private JwtUtils() {
	}

	public static String encode(UserIdentity userIdentity, int ttl, String secretKey) {
		final SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;
		final Date now = new Date();
		Map<String, Object> jwsHeader = Maps.newHashMap();
		jwsHeader.put("alg", signatureAlgorithm.getValue());
		jwsHeader.put("kid", userIdentity.getAccount());
		jwsHeader.put("typ", userIdentity.getIdentityType());
		jwsHeader.put("ttl", ttl);
		jwsHeader.put("tenantCode", userIdentity.getTenantCode());
		// The whole identity bean is turned into a fastjson JSONObject and stored as the claim.
		JSONObject userJson = (JSONObject)JSONObject.toJSON(userIdentity);

		final Claims claims = Jwts.claims();
		claims.put("userinfo", userJson);

		Date expiration = null;
		// ttl is in milliseconds: 3600000 expires one hour from now, -1 gives 87600 hours (ten
		// years), and 0 or any other negative value gives 168 hours (seven days).
		if (ttl > 0) {
			expiration = DateUtils.addMilliseconds(now, ttl);
		} else if (ttl == -1) {
			expiration = DateUtils.addHours(now, (24 * 365 * 10));
		} else {
			expiration = DateUtils.addHours(now, (24 * 7));
		}
		// getBytes uses the platform default charset, so encoder and decoder must run with the
		// same charset for the derived key to match.
		String base64EncodedSecretKey = Base64Utils.encodeToString(secretKey.getBytes());

		// setExpiration must follow setClaims, because setClaims replaces the claims object and
		// would discard an "exp" value set earlier.
		JwtBuilder builder = Jwts.builder().compressWith(CompressionCodecs.GZIP).setHeader(jwsHeader).setClaims(claims).setExpiration(expiration)
				.signWith(signatureAlgorithm, base64EncodedSecretKey);
		return builder.compact();
	}

	public static String encode(JWTContext jwtContent, int ttl, String secretKey) {
		final SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;
		final Date now = new Date();
		Map<String, Object> jwsHeader = Maps.newHashMap();
		jwsHeader.put("alg", signatureAlgorithm.getValue());
		jwsHeader.put("kid", jwtContent.getAccount());
		jwsHeader.put("typ", jwtContent.getIdentityType());
		// The header ttl comes from the context and may be null, while the expiration below is
		// computed from the ttl parameter.
		jwsHeader.put("ttl", jwtContent.getTtl());
		jwsHeader.put("tenantCode", jwtContent.getTenantCode());
		JSONObject userJson = jwtContent.getUserInfo();

		final Claims claims = Jwts.claims();
		claims.put("userinfo", userJson);

		Date expiration = null;
		if (ttl > 0) {
			expiration = DateUtils.addMilliseconds(now, ttl);
		} else if (ttl == -1) {
			expiration = DateUtils.addHours(now, (24 * 365 * 10));
		} else {
			expiration = DateUtils.addHours(now, (24 * 7));
		}
		String base64EncodedSecretKey = Base64Utils.encodeToString(secretKey.getBytes());

		JwtBuilder builder = Jwts.builder().compressWith(CompressionCodecs.GZIP).setHeader(jwsHeader).setClaims(claims).setExpiration(expiration)
				.signWith(signatureAlgorithm, base64EncodedSecretKey);
		return builder.compact();
	}

	public static JWTContext decode(String jwt, String secretKey) throws JwtException, IllegalArgumentException {
		String base64EncodedSecretKey = Base64Utils.encodeToString(secretKey.getBytes());
		// The parser checks the signature and expiry and throws a JwtException for a bad signature
		// or an expired token.
		Jws<Claims> decodeJwt = Jwts.parser().setSigningKey(base64EncodedSecretKey).parseClaimsJws(jwt);
		Header header = decodeJwt.getHeader();
		// Validate.notNull throws NullPointerException with this message when the header entry is
		// missing.
		Validate.notNull(header.get("kid"), "not jwt KEY_ID !!");
		String account = header.get("kid").toString();
		Validate.notNull(header.get("typ"), "not jwt TYPE !!");
		String identityType = header.get("typ").toString();
		Validate.notNull(header.get("tenantCode"), "not jwt tenantCode !!");
		String tenantCode = header.get("tenantCode").toString();
		// The value is parsed through toString because the header is read back from JSON; a
		// non-integer value raises NumberFormatException.
		Integer ttl = (Objects.nonNull(header.get("ttl")) ? Integer.parseInt(header.get("ttl").toString()) : null);
		Claims claims = decodeJwt.getBody();
		Object userinfoValue = claims.get("userinfo");
		Validate.notNull(userinfoValue, "jwt userinfo is null");
		// The claim is read back as generic JSON data and converted again into a JSONObject for
		// the context.
		JSONObject userObject = (JSONObject) (JSONObject.toJSON(userinfoValue));
		Date expiration = claims.getExpiration();
		return new JWTContext(tenantCode, identityType, account, userObject, expiration, ttl);
	}
}
