/*
 * Acts as one enforcement point: it holds the protected service endpoint, an optional redirection
 * scheme and the user names allowed in. doService refuses anyone not listed with a service
 * exception. Otherwise it replays the request's method, String attributes and body over a
 * connection from the request's client factory, and returns the answer's body with its status and
 * Content-Type as attributes.
 */
package org.n52.security.service.wss;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.Principal;
import java.util.List;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.common.artifact.Transferable;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.support.net.client.HTTPClientFactory;

/**
 * An enforcement point: forwards the requests of its users to the protected service.
 */
public class PolicyEnforcementServiceImpl {

    private final String m_endpoint;

    private final String m_redirectionAuthenticationScheme;

    private final List<String> m_users;

    public PolicyEnforcementServiceImpl(String endpoint, String redirectionAuthenticationScheme,
            List<String> users) {
        m_endpoint = endpoint;
        m_redirectionAuthenticationScheme = redirectionAuthenticationScheme;
        m_users = users;
    }

    public String getEndpoint() {
        return m_endpoint;
    }

    public String getRedirectionAuthenticationScheme() {
        return m_redirectionAuthenticationScheme;
    }

    /**
     * Forwards the request through its "http.client.factory" when the user is one of the point's
     * users; the answer's body, status and Content-Type come back.
     */
    public Transferable doService(SecuredServiceRequest request, AuthenticationContext authCtx)
            throws ServiceException {
        Principal principal = authCtx.getPrincipal();
        // A request without a principal is checked as user null, which the lists the locator
        // builds from the config never contain, so anonymous callers are refused.
        String user = principal == null ? null : principal.getName();
        if (!m_users.contains(user)) {
            String message = String.format("User <%s> is not allowed to use this service", user);
            // The redirection URL, when given, tells the refused user where to authenticate.
            if (request.getRedirectionAuthenticationUrl() != null) {
                message += String.format("; authenticate at <%s>", request.getRedirectionAuthenticationUrl());
            }
            throw new ServiceException(message);
        }
        try {
            // The factory must be set as an attribute before the call; because its value is not a
            // String, it is not sent on as a header below.
            HTTPClientFactory clientFactory = (HTTPClientFactory) request.getAttributeValue("http.client.factory");
            HttpURLConnection connection = clientFactory.openConnection(request.getTargetUrl());
            connection.setRequestMethod(request.getMethod());
            for (SimpleTransferAttribute attribute : request.getAttributes()) {
                if (attribute.getValue() instanceof String) {
                    connection.setRequestProperty(attribute.getName(), (String) attribute.getValue());
                }
            }
            // An empty payload opens no output stream, so no body is sent.
            if (request.getPayload().length > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getPayload());
                }
            }
            int status = connection.getResponseCode();
            Transferable response;
            // Status 400 or above reads the error stream, which can be null and then gives an
            // empty body.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                response = new Transferable(in == null ? new byte[0] : in.readAllBytes());
            }
            // The servlet writer turns this Integer attribute into the response status.
            response.addAttribute(new SimpleTransferAttribute("status", status));
            if (connection.getContentType() != null) {
                response.addAttribute(new SimpleTransferAttribute("Content-Type", connection.getContentType()));
            }
            return response;
        } catch (IOException e) {
            // The exception's string, its class name and message, goes into the report, for
            // example java.net.ConnectException: refused.
            throw new ServiceException("Could not reach the protected service: " + e);
        }
    }
}
