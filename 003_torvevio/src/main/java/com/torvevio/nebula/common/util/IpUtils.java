/*
 * Picks an IPv4 address for the current node by scanning its network interfaces. Only interfaces
 * that are up, non-loopback and non-virtual are considered. The first site-local IPv4 address
 * found wins at once; failing that, the first other IPv4 address seen is used; failing both, the
 * address of the local host name. Socket or host lookup failures become IllegalStateException.
 */
package com.torvevio.nebula.common.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * IP地址工具类
 */
public class IpUtils {

    private IpUtils() {
    }

    /**
     * 查找当前节点的内网IP（IPv4）：优先取已启用的非回环网卡上的站点本地地址（10.x、172.16-31.x、192.168.x），
     * 其次取其上的其它IPv4地址，都没有时取本机主机名对应的地址
     *
     * @return 当前节点的内网IP
     */
    public static String findInternalIp() {
        // Holds the first non-site-local IPv4 address met; later ones are ignored, so interface
        // enumeration order decides this fallback.
        String candidate = null;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found, so the loop is
            // guarded and control falls through to the host-name lookup.
            while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback() || networkInterface.isVirtual()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) {
                        continue;
                    }
                    // Example: if a public address is seen first and a 10.x address later, the
                    // public one is only kept as candidate and the 10.x address is returned.
                    if (address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                    if (candidate == null) {
                        candidate = address.getHostAddress();
                    }
                }
            }
            if (candidate != null) {
                return candidate;
            }
            // Reached only when no qualifying IPv4 address exists on any interface.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (SocketException | UnknownHostException e) {
            throw new IllegalStateException("无法获取当前节点的内网IP", e);
        }
    }
}
