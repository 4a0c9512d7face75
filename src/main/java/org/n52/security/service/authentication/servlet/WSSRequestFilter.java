/*
 * Hands DoService requests on rewritten: the parameters are collected under upper-case names with
 * only their first value, and when REQUEST equals DoService in any case the request is replaced by
 * one built from those parameters; other requests pass on unchanged.
 */
package org.n52.security.service.authentication.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Hands a WSS DoService request on as the request that its protocol parameters describe.
 */
public class WSSRequestFilter implements Filter {

    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // the parameters under upper-case names, first value
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            // This way request=doservice is read as REQUEST; names that differ only in case share
            // one entry, and the one iterated last wins.
            params.put(param.getKey().toUpperCase(), param.getValue()[0]);
        }
        if ("DoService".equalsIgnoreCase(params.get("REQUEST"))) {
            request = WSSHttpServletRequest.build((HttpServletRequest) request, params);
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
