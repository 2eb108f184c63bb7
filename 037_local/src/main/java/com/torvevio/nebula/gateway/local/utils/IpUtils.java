/*
 * Checks whether text is an IPv4 or IPv6 literal using string rules alone, with no name lookup.
 * The text is routed by the separators it contains. IPv6 text with "::" is expanded to eight
 * groups, then checked in the same way as the full form.
 */
package com.torvevio.nebula.gateway.local.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * IP地址工具类
 */
public class IpUtils {

    private IpUtils() {
    }

    /**
     * 判断给定的字符串是否为合法的IPv4（点分十进制）或者IPv6地址，不进行任何域名解析
     *
     * @param ip 待验证的IP地址
     * @return true：合法的IP地址；false：不合法
     */
    public static boolean validIPAddress(String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        if (ip.indexOf('.') != -1) {
            return validIPv4(ip);
        }
        if (ip.indexOf(':') != -1) {
            return validIPv6(ip);
        }
        return false;
    }

    private static boolean validIPv4(String ip) {
        // A limit of -1 keeps trailing empty parts, so "1.2.3." yields four parts with an empty
        // last one and is rejected.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // 每段1到3位数字，不允许前导0（单独的0除外），取值0-255
            if (part.isEmpty() || part.length() > 3 || !StringUtils.isNumeric(part)) {
                return false;
            }
            // "01" is rejected while "0" passes.
            if (part.length() > 1 && part.charAt(0) == '0') {
                return false;
            }
            // At most three digits, so parseInt cannot overflow; "256" fails here.
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    private static boolean validIPv6(String ip) {
        int compress = ip.indexOf("::");
        if (compress != -1) {
            // 最多允许出现一次"::"，表示省略的连续全0段，展开后再按完整形式校验
            if (ip.indexOf("::", compress + 1) != -1) {
                return false;
            }
            String head = ip.substring(0, compress);
            String tail = ip.substring(compress + 2);
            // For "fe80::1", head and tail hold one group each, so fill is 6 and the text becomes
            // "fe80:0:0:0:0:0:0:1"; "::" alone fills 8 zero groups.
            int fill = 8 - countGroups(head) - countGroups(tail);
            // Fill below 1 means "::" would stand for no group, for example next to seven other
            // groups.
            if (fill < 1) {
                return false;
            }
            StringBuilder sb = new StringBuilder(head);
            for (int i = 0; i < fill; i++) {
                // With an empty head, no leading colon is written before the first zero.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append('0');
            }
            if (!tail.isEmpty()) {
                sb.append(':').append(tail);
            }
            ip = sb.toString();
        }
        // A stray single colon left after expansion, as in "1::2:", produces an empty part and
        // fails the check below.
        String[] parts = ip.split(":", -1);
        if (parts.length != 8) {
            return false;
        }
        for (String part : parts) {
            // 每段1到4位十六进制字符
            if (part.isEmpty() || part.length() > 4) {
                return false;
            }
            for (char c : part.toCharArray()) {
                if (Character.digit(c, 16) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int countGroups(String s) {
        // "a:b" counts 2, "a:" counts 2 because of its empty trailing part, and the empty string
        // counts 0.
        return s.isEmpty() ? 0 : s.split(":", -1).length;
    }
}
