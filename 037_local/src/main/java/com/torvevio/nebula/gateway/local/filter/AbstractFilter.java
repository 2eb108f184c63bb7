/*
 * Holds helpers that the gateway's global filters share. They map a request host to a configured
 * target host, find the gateway domain record for a host, and rebuild the request URI for a new
 * scheme, host and port. When the URI is rebuilt, the query is re-encoded through
 * analysisQueryParams. The two whitelist arrays and the domain service are injected by Spring, and
 * this class only reads them.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.sdk.service.GatewayDomainVoService;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * @description AbstractFilter
 */
public abstract class AbstractFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFilter.class);

    /**
     * Source and target hosts are paired by index. With sourceHost "a,b" and targetHost "x,y",
     * host "b" maps to "y".
     */
    @Value("${gateway.whitelist.sourceHost:}")
    private String[] whitelistSourceHosts;

    @Value("${gateway.whitelist.targetHost:}")
    private String[] whitelistTargetHosts;

    @Autowired
    private GatewayDomainVoService gatewayDomainVoService;


    /**
     * 匹配白名单
     *
     * @return 返回null未命中
     */
    protected String matchWhitelist(String hostName) {
        // Pairing is only used when both lists are non-empty and equally long. If the lengths
        // differ, every lookup returns null.
        if (whitelistSourceHosts != null && whitelistSourceHosts.length > 0 && whitelistTargetHosts != null && whitelistTargetHosts.length > 0 && whitelistSourceHosts.length == whitelistTargetHosts.length) {
            for (int index = 0; index < whitelistSourceHosts.length; index++) {
                // The first matching entry wins, so a repeated source host uses its earliest
                // target.
                if (StringUtils.equals(whitelistSourceHosts[index], hostName)) {
                    return whitelistTargetHosts[index];
                }
            }
        }
        return null;
    }


    protected GatewayDomainVo existInLoadBalancerDomain(String hostName) {
        // The external domain is looked up first, and the internal domain only when that finds
        // nothing, so a host registered as both resolves to its external record.
        GatewayDomainVo gatewayDomain = this.gatewayDomainVoService.findByExternalDomain(hostName);
        if (gatewayDomain == null) {
            gatewayDomain = this.gatewayDomainVoService.findByInternalDomain(hostName);
        }
        return gatewayDomain;

    }


    /**
     * Splits the raw query into parameters, decodes each key and value, then re-encodes them as
     * UTF-8 form data. For example, "name=a%20b&x=1" becomes "name=a+b&x=1". Parameters with no "="
     * are dropped; "k=" is kept.
     */
    protected String analysisQueryParams(String sourceQuery) throws UnsupportedEncodingException {
        String targetQuery = sourceQuery;
        String[] targetQueryParams = StringUtils.split(targetQuery, "\\&");
        List<String> targetEncodeQueryParams = Lists.newArrayList();
        for (String targetQueryParam : targetQueryParams) {

            // A limit of 2 keeps any later "=" inside the value, so "k=a=b" gives the value "a=b".
            // It also keeps an empty value, so "k=" gives two tokens while a bare "flag" gives one
            // and is dropped.
            String[] paramValuesMapping = StringUtils.splitPreserveAllTokens(targetQueryParam, "=",2);
            if (paramValuesMapping != null && paramValuesMapping.length == 2) {
                String key = URLEncoder.encode(URLDecoder.decode(paramValuesMapping[0], Charsets.UTF_8.name()), Charsets.UTF_8.name());
                String value = URLDecoder.decode(paramValuesMapping[1], Charsets.UTF_8.name());
                // A value that decodes to nothing but whitespace is written as empty, so "k=%20"
                // becomes "k=".
                if (StringUtils.isNotBlank(value)) {
                    value = URLEncoder.encode(value, Charsets.UTF_8.name());
                } else {
                    value = "";
                }
                targetEncodeQueryParams.add(StringUtils.join(new String[]{key, "=", value}));

            }


        }
        targetQuery = StringUtils.join(targetEncodeQueryParams.toArray(new String[]{}), "&");
        return targetQuery;
    }


    protected URI toTargetUri(URI sourceUri, String scheme, Integer targetPort, String targetHost) {
        try {
            String sourceQuery = sourceUri.getRawQuery();
            String targetQuery = null;
            if (StringUtils.isNotBlank(sourceQuery)) {
                targetQuery = analysisQueryParams(sourceQuery);
            }
            // The query is kept out of this constructor because the constructor quotes every "%",
            // which would turn "a%26b" into "a%2526b". The already-encoded query is appended to
            // the string form instead.
            URI targetUri = new URI(scheme, sourceUri.getUserInfo(), targetHost, targetPort, sourceUri.getPath(), null, sourceUri.getFragment());
            if (StringUtils.isNotBlank(sourceQuery)) {
                return new URI(StringUtils.join(new String[]{targetUri.toString(), "?", targetQuery}));
            } else {
                return new URI(targetUri.toString());
            }
        }catch (URISyntaxException | UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

}
