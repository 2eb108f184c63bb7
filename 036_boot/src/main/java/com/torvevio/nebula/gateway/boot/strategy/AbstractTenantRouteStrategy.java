/*
 * Rewrites an incoming request URI so it points at a chosen backend host and port. It keeps the
 * path, user info and fragment, and normalises the query by decoding and re-encoding each
 * parameter in UTF-8. toTargetUri builds the address without a query, then appends the output of
 * analysisQueryParams as raw text.
 */
package com.torvevio.nebula.gateway.boot.strategy;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTenantRouteStrategy {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTenantRouteStrategy.class);
  
  /**
   * Splits the raw query, then decodes and re-encodes each key and value. Parts with
   * no "=" are dropped. Splitting with a limit of 2 keeps any later "=" inside the value. Example:
   * "a=b%20c&flag" becomes "a=b+c".
   */
  protected String analysisQueryParams(String sourceQuery) throws UnsupportedEncodingException {
    String targetQuery;
    // split skips empty tokens, so "a=1&&b=2" yields only two parts.
    String[] targetQueryParams = StringUtils.split(sourceQuery, "&");
    List<String> targetEncodeQueryParams = Lists.newArrayList();;
    for(String targetQueryParam : targetQueryParams) {
      // splitPreserveAllTokens keeps an empty value, so "k=" gives ["k", ""] and is kept as "k=".
      String[] paramValuesMapping = StringUtils.splitPreserveAllTokens(targetQueryParam, "=", 2);
      if(paramValuesMapping == null || paramValuesMapping.length != 2) {
        continue;
      }
      String key = URLEncoder.encode(URLDecoder.decode(paramValuesMapping[0], Charsets.UTF_8.name()), Charsets.UTF_8.name());
      String value = URLDecoder.decode(paramValuesMapping[1], Charsets.UTF_8.name());
      // A value that is blank after decoding, such as "%20", is written as an empty string, so
      // "k=%20" becomes "k=".
      if(StringUtils.isNotBlank(value)) {
        value = URLEncoder.encode(value, Charsets.UTF_8.name());
      } else {
        value = StringUtils.EMPTY;
      }
      targetEncodeQueryParams.add(StringUtils.join(new String[] {key, "=", value}));
    }
    // If every part was dropped, the result is "", and toTargetUri still appends "?" with nothing
    // after it.
    targetQuery = StringUtils.join(targetEncodeQueryParams.toArray(new String[0]), "&");
    return targetQuery;
  }
  
  protected URI toTargetUri(URI sourceUri, String scheme, Integer targetPort, String targetHost) {
    try {
      String sourceQuery = sourceUri.getRawQuery();
      String targetQuery = null;
      if(StringUtils.isNotBlank(sourceQuery)) {
        targetQuery = analysisQueryParams(sourceQuery);
      }
      // 此处构建的时候，原始的queryParam不能用，否则会在第一次URI的构建自动进行encode，到时候如果queryParam当中存在中文或者其他特殊的字符，会导到程序编译出现异常，因此在此处，query设置为空值，后期直接将处理之后的URI和query按照url的规则构建起来
      URI targetUri = new URI(scheme, sourceUri.getUserInfo(), targetHost, targetPort, sourceUri.getPath(), null, sourceUri.getFragment());
      // Joining the strings and parsing them with the single-argument constructor keeps the
      // already encoded query as it is, instead of having the multi-argument constructor quote it
      // a second time.
      if(StringUtils.isNotBlank(sourceQuery)) {
        return new URI(StringUtils.join(new String[] {targetUri.toString(), "?", targetQuery}));
      }
      return new URI(targetUri.toString());
    } catch (URISyntaxException | UnsupportedEncodingException e) {
      // Any parse or encoding failure is logged and turned into a null result, so callers must
      // handle null.
      LOGGER.error(e.getMessage(), e);
      return null;
    }
  }
  
  
}
