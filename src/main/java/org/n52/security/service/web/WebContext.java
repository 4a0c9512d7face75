/*
 * Pairs the servlet request and response of one call so they travel through the processor chain as
 * one value; both are held as given and never replaced.
 */
package org.n52.security.service.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebContext {

    private final HttpServletRequest m_request;

    private final HttpServletResponse m_response;

    public WebContext(HttpServletRequest request, HttpServletResponse response) {
        m_request = request;
        m_response = response;
    }

    public HttpServletRequest getRequest() {
        return m_request;
    }

    public HttpServletResponse getResponse() {
        return m_response;
    }
}
