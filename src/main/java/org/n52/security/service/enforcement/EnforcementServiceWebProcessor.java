/*
 * Web security processor that performs WSS policy enforcement inside a processor chain instead of
 * a servlet. For each request it pushes the current path mapping service into the request URL
 * factory, parses the enforcement point id, locates the enforcement service, and builds a
 * SecuredServiceRequest forwarding to that service's endpoint. The service's response, or its
 * ServiceException, is written to the servlet response, and the chain then continues. Locator, URL
 * factory, HTTP client factory and path mapping service are all injected through setters, and
 * pesLocator has no default, so it must be set before the first request.
 */
package org.n52.security.service.enforcement;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.common.artifact.Transferable;
import org.n52.security.common.util.TransferableServletWriter;
import org.n52.security.enforcement.chain.InterceptorException;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.enforcement.mgmt.TargetPathMappingService;
import org.n52.security.service.web.WebContext;
import org.n52.security.service.web.WebSecurityProcessingContext;
import org.n52.security.service.web.WebSecurityProcessor;
import org.n52.security.service.web.WebSecurityProcessorChain;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;
import org.n52.security.service.wss.PolicyEnforcementServiceLocator;
import org.n52.security.support.net.client.HTTPClientFactory;
import org.n52.security.support.net.client.jdk.JDKHTTPClientFactory;

/**
 * Implements the WSS-3 Policy Enforcement Service. 
 */
public class EnforcementServiceWebProcessor implements WebSecurityProcessor {

    private PolicyEnforcementServiceLocator pesLocator;
    private WSSRequestUrlFactory wssRequestUrlFactory = new WSSRequestUrlFactory();
    private HTTPClientFactory httpClientFactory;
    /**
     * Package-visible and read through getPathMappingService on every request; a null value is
     * handed to the factory as it is.
     */
    TargetPathMappingService pathMappingService;

    /**
     * Checks whether the user is authorized to access the WSS Gateway
     * restricted services.
     */
    public void processSecure(WebSecurityProcessingContext securityCtx, WebContext webCtx, WebSecurityProcessorChain processorChain) {
        // IOException from writing the 404 or building the endpoint URL is rethrown as an
        // unchecked InterceptorException.
        try {
            doService(securityCtx, webCtx, processorChain);
        } catch (IOException e) {
            throw new InterceptorException("Could not authorize request", e);
        }
    }

    public void doService(WebSecurityProcessingContext securityCtx, WebContext webCtx, WebSecurityProcessorChain processorChain) throws IOException {

        HttpServletRequest req = webCtx.getRequest();
        HttpServletResponse resp = webCtx.getResponse();

        // The injected factory, given the current path mapping service.
        WSSRequestUrlFactory requestUrlFactory = getWssRequestUrlFactory();
        // Runs on every request, so the factory instance held here always carries the mapping
        // service current at that moment.
        requestUrlFactory.setTargetPathPatternMappingService(getPathMappingService());
        EnforcementServiceRequest wssRequestUrl = requestUrlFactory.getInstance(req);
        
        String pesId = wssRequestUrl.getEnforcementPointId();

        // Unlike the servlet, lookup uses only the enforcement point id; no authentication scheme
        // is taken into account.
        PolicyEnforcementServiceImpl pes = pesLocator.locate(pesId);

        if (pes == null) {
            String errorMessage = String.format(
                    "No enforcement point configuration for id <%s>", pesId);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, errorMessage);
            // Returns without calling the processor chain, so a missing enforcement point stops
            // further processing.
            return;
        }

        ForwardingSecuredServiceRequestBuilder requestBuilder = new ForwardingSecuredServiceRequestBuilder(
                wssRequestUrl);
        requestBuilder.setProtectedServiceEndpoint(new URL(pes.getEndpoint()));
        // The redirection URL is always this request's service URL with "/public" appended, not
        // derived from a configured authentication scheme.
        requestBuilder.setRedirectionAuthenticationUrl(wssRequestUrl.buildServiceUrl() + "/public");
        SecuredServiceRequest secRequest = requestBuilder.build(req, resp);
        // Without an injected factory a new JDK-based factory is created for each request; the
        // field itself stays null.
        if (getHttpClientFactory() == null) {
            secRequest.addAttribute(new SimpleTransferAttribute("http.client.factory", new JDKHTTPClientFactory()));
        } else {
            secRequest.addAttribute(new SimpleTransferAttribute("http.client.factory", getHttpClientFactory()));
        }

        authorize(resp, pes, secRequest, securityCtx.getAuthenticationContext());
        // Runs after the response has been written, including when authorize wrote a
        // ServiceException, so later processors see a response that already has a body.
        processorChain.performAccessControl(webCtx);
    }

    public void authorize(HttpServletResponse resp,
            PolicyEnforcementServiceImpl pes, SecuredServiceRequest secRequest, AuthenticationContext authCtx) {
        // Uses the authentication context from the security processing context, so the outcome
        // depends on what earlier processors established.
        Transferable response;
        try {
            response = pes.doService(secRequest, authCtx);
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

    public PolicyEnforcementServiceLocator getPesLocator() {
        return pesLocator;
    }

    public void setPesLocator(PolicyEnforcementServiceLocator pesLocator) {
        this.pesLocator = pesLocator;
    }

    public WSSRequestUrlFactory getWssRequestUrlFactory() {
        return wssRequestUrlFactory;
    }

    public void setWssRequestUrlFactory(WSSRequestUrlFactory wssRequestUrlFactory) {
        this.wssRequestUrlFactory = wssRequestUrlFactory;
    }

    public HTTPClientFactory getHttpClientFactory() {
        return httpClientFactory;
    }

    public void setHttpClientFactory(HTTPClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    public TargetPathMappingService getPathMappingService() {
        return pathMappingService;
    }

    public void setPathMappingService(TargetPathMappingService pathMappingService) {
        this.pathMappingService = pathMappingService;
    }
}
