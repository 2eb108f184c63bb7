package com.torvevio.nebula.security.sdk.event;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.security.core.Authentication;

/**
 * 登陆成功后，输出之前的处理
 *
 */
public interface NebulaSecurityAuthenticationSuccessPrinter extends Ordered {

    /**
     * 登陆成功后，输出之前的处理
     *
     * @param printerContext
     * @param httpServletRequest
     * @param httpServletResponse
     * @param authentication
     */
    void print(SuccessPrinterContext printerContext, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Authentication authentication);
}
