/*
 * Makes Spring Security attach a WebLoginDetails, built from the incoming request, as the details
 * of each authentication request; this is the object the login provider later casts to
 * LoginDetails.
 */
package com.torvevio.nebula.security.local.service;

import com.torvevio.nebula.security.sdk.vo.WebLoginDetails;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class SimpleAuthenticationDetailsSource implements AuthenticationDetailsSource<HttpServletRequest, WebAuthenticationDetails> {

    public SimpleAuthenticationDetailsSource() {
    }

    @Override
    public WebAuthenticationDetails buildDetails(HttpServletRequest context) {
        // Returned as WebAuthenticationDetails, so WebLoginDetails is necessarily a subtype of it.
        WebLoginDetails loginDetails = new WebLoginDetails(context);
        return loginDetails;
    }
}
