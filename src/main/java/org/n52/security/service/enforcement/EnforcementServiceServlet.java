/*
 * Servlet entry point that routes a WSS request to a policy enforcement service and writes back
 * its response. init picks the enforcement service locator and the HTTP client factory from the
 * service configuration, falling back to defaults. Each request is parsed by the
 * WSSRequestUrlFactory into an enforcement point id and authentication scheme, the matching
 * service is located, and a SecuredServiceRequest aimed at that service's endpoint is built.
 * authorize then runs the service under the current authentication context and writes either its
 * response or its ServiceException to the servlet response.
 */
package org.n52.security.service.enforcement;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.common.artifact.Transferable;
import org.n52.security.common.util.ServletUtils;
import org.n52.security.common.util.TransferableServletWriter;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.SecurityConfigListener;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.AbstractSecurityServiceServlet;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;
import org.n52.security.service.wss.PolicyEnforcementServiceLocator;
import org.n52.security.service.wss.SecurityConfigPolicyEnforcementServiceLocator;
import org.n52.security.support.net.client.HTTPClientFactory;
import org.n52.security.support.net.client.jdk.JDKHTTPClientFactory;

/**
 * Implements the WSS-3 Policy Enforcement Service. 
 */
public class EnforcementServiceServlet extends AbstractSecurityServiceServlet
        implements SecurityConfigListener {

    private static final long serialVersionUID = 9085866663075970881L;

    private PolicyEnforcementServiceLocator m_pesLocator;

    private WSSRequestUrlFactory m_wssRequestUrlFactory = new WSSRequestUrlFactory();

    private HTTPClientFactory httpClientFactory;

    /**
     * Locator precedence: the configured service instance if it is a
     * PolicyEnforcementServiceLocator, then the "policyEnforcementServiceLocator" property, and
     * finally a locator built over this service configuration, so m_pesLocator is never left null.
     */
    protected void init(ServletConfig servletConfig,
            ServiceConfig serviceConfig, SecurityConfig secConfig) {

        if (serviceConfig.getInstance() instanceof PolicyEnforcementServiceLocator) {
            m_pesLocator = (PolicyEnforcementServiceLocator) serviceConfig.getInstance();
        }

        if (m_pesLocator == null) {
            m_pesLocator = (PolicyEnforcementServiceLocator) serviceConfig.getProperties().get("policyEnforcementServiceLocator");
        }
        
        if (m_pesLocator == null) {
            SecurityConfigPolicyEnforcementServiceLocator securityConfigLocator = new SecurityConfigPolicyEnforcementServiceLocator();
            securityConfigLocator.setServiceConfig(serviceConfig);
            m_pesLocator = securityConfigLocator;
        }
        
        // A configured "http.client.factory" property wins; otherwise a JDK-based factory is used,
        // so the attribute added in service always carries a factory.
        httpClientFactory = (HTTPClientFactory)serviceConfig.getProperties().get("http.client.factory");
        if (httpClientFactory == null) {
            httpClientFactory = new JDKHTTPClientFactory();
        }
    }

    /**
     * Checks whether the user is authorized to access the WSS Gateway
     * restricted services.
     * 
     * @throws ServletException 
     * @throws IOException 
     * 
     * @see
     * org.n52.security.service.config.support.AbstractSecurityServiceServlet
     * #service (javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        // The URL is split from the servlet location, servlet path and path info; the cast below
        // requires the factory to return a WSSRequestUrl.
        EnforcementServiceRequest wssRequestUrl = getWssRequestUrlFactory().getInstance(
                ServletUtils.getServletLocation(req), req.getServletPath(), req.getPathInfo());

        String authenticationScheme = getWssRequestUrlFactory().getAuthenticationScheme(
                (WSSRequestUrl) wssRequestUrl);
        String pesId = wssRequestUrl.getEnforcementPointId();

        // Lookup uses both the enforcement point id and the authentication scheme taken from the
        // URL, so the same id can resolve differently per scheme.
        PolicyEnforcementServiceImpl pes = m_pesLocator.locate(pesId, authenticationScheme);

        // An unknown id ends the request with 404 and the id in the message, before any forwarding
        // request is built.
        if (pes == null) {
            String errorMessage = String.format(
                    "No enforcement point configuration for id <%s>", pesId);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, errorMessage);
            return;
        }

        ForwardingSecuredServiceRequestBuilder requestBuilder = new ForwardingSecuredServiceRequestBuilder(
                wssRequestUrl);
        requestBuilder.setProtectedServiceEndpoint(new URL(pes.getEndpoint()));
        // The redirection URL is null when the located service has no redirection authentication
        // scheme.
        requestBuilder.setRedirectionAuthenticationUrl(buildRedirectionUrl(
                wssRequestUrl, getWssRequestUrlFactory(), pes
                        .getRedirectionAuthenticationScheme()));
        SecuredServiceRequest secRequest = requestBuilder.build(req, resp);
        // Passed as a request attribute under "http.client.factory" so that code running later in
        // the enforcement chain can reach the factory.
        secRequest.addAttribute(new SimpleTransferAttribute("http.client.factory", getHttpClientFactory()));

        authorize(resp, pes, secRequest);
    }

    public void authorize(HttpServletResponse resp,
            PolicyEnforcementServiceImpl pes, SecuredServiceRequest secRequest) {
        // The authentication context is fetched at call time from AuthenticationContextUtil rather
        // than passed in.
        AuthenticationContext authctx = AuthenticationContextUtil.getCurrentAuthenticationContext();
        Transferable response;
        try {
            response = pes.doService(secRequest, authctx);
        } catch (ServiceException e) {
            new TransferableServletWriter(e.getAsTransferable()).write(resp);
            return;
        }

        new TransferableServletWriter(response).write(resp);
    }

    private String buildRedirectionUrl(EnforcementServiceRequest wssRequestUrl,
            WSSRequestUrlFactory requestUrlFactory,
            String redirectionAuthenticationScheme) {
        if (redirectionAuthenticationScheme == null) {
            return null;
        } else {
            return requestUrlFactory.buildServiceUrlForAuthScheme(wssRequestUrl,
                    redirectionAuthenticationScheme);
        }
    }

    public void setWssRequestUrlFactory(
            WSSRequestUrlFactory wssRequestUrlFactory) {
        m_wssRequestUrlFactory = wssRequestUrlFactory;
    }

    public WSSRequestUrlFactory getWssRequestUrlFactory() {
        return m_wssRequestUrlFactory;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public HTTPClientFactory getHttpClientFactory() {
        return httpClientFactory;
    }

    public void setHttpClientFactory(HTTPClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }
}
