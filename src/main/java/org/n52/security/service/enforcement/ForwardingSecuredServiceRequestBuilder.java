/*
 * Turns a request to an enforcement point into the request sent to the protected service. It keeps
 * the method, the whole body and the Content-Type, and appends the path that follows the
 * enforcement point, then the query string, to the configured endpoint. The endpoint must be set
 * before build; left null, the target begins with null and new URL throws MalformedURLException.
 */
package org.n52.security.service.enforcement;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.enforcement.chain.SecuredServiceRequest;

/**
 * Builds the request to the protected service from the request to an enforcement point.
 */
public class ForwardingSecuredServiceRequestBuilder {

    private final EnforcementServiceRequest m_request;

    private URL m_protectedServiceEndpoint;

    private String m_redirectionAuthenticationUrl;

    public ForwardingSecuredServiceRequestBuilder(EnforcementServiceRequest request) {
        m_request = request;
    }

    public void setProtectedServiceEndpoint(URL protectedServiceEndpoint) {
        m_protectedServiceEndpoint = protectedServiceEndpoint;
    }

    public void setRedirectionAuthenticationUrl(String redirectionAuthenticationUrl) {
        m_redirectionAuthenticationUrl = redirectionAuthenticationUrl;
    }

    /**
     * Same method, body and Content-Type; the effective path info and the query string are
     * appended to the endpoint.
     */
    public SecuredServiceRequest build(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String query = req.getQueryString() == null ? "" : "?" + req.getQueryString();
        URL target = new URL(m_protectedServiceEndpoint + m_request.getEffectivePathInfo() + query);
        // Reads the whole body into memory; a request without a body yields an empty array.
        SecuredServiceRequest secRequest = new SecuredServiceRequest(req.getMethod(), target,
                req.getInputStream().readAllBytes(), m_redirectionAuthenticationUrl);
        // Without a Content-Type the forwarded request carries none.
        if (req.getContentType() != null) {
            secRequest.addAttribute(new SimpleTransferAttribute("Content-Type", req.getContentType()));
        }
        return secRequest;
    }
}
