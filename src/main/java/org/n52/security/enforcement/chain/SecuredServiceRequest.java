package org.n52.security.enforcement.chain;

import java.net.URL;

import org.n52.security.common.artifact.Transferable;

/**
 * A request to a protected service: its body is the payload, its String attributes are the
 * headers sent on.
 */
public class SecuredServiceRequest extends Transferable {

    /**
     * Sent on as the HTTP method of the forwarded request.
     */
    private final String m_method;

    private final URL m_targetUrl;

    private final String m_redirectionAuthenticationUrl;

    /**
     * The redirection URL may be null; it is then left out of the refusal message.
     */
    public SecuredServiceRequest(String method, URL targetUrl, byte[] body,
            String redirectionAuthenticationUrl) {
        super(body);
        m_method = method;
        m_targetUrl = targetUrl;
        m_redirectionAuthenticationUrl = redirectionAuthenticationUrl;
    }

    public String getMethod() {
        return m_method;
    }

    public URL getTargetUrl() {
        return m_targetUrl;
    }

    public String getRedirectionAuthenticationUrl() {
        return m_redirectionAuthenticationUrl;
    }
}
