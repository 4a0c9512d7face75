/*
 * Serves enforcement requests by passing each one through a processor chain that holds the single
 * enforcement processor. Init gives that processor a locator built over this servlet's service
 * config. Each request then wraps the thread's authentication context, which the base class sets
 * before this method runs, in a processing context.
 */
package org.n52.security.service.enforcement;

import java.util.Collections;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.AbstractSecurityServiceServlet;
import org.n52.security.service.web.WebContext;
import org.n52.security.service.web.WebSecurityProcessingContext;
import org.n52.security.service.web.WebSecurityProcessor;
import org.n52.security.service.web.WebSecurityProcessorChain;
import org.n52.security.service.wss.SecurityConfigPolicyEnforcementServiceLocator;

/**
 * Runs the {@link EnforcementServiceWebProcessor} for each request.
 */
public class EnforcementServiceWebServlet extends AbstractSecurityServiceServlet {

    private static final long serialVersionUID = 1L;

    /**
     * One processor is shared by all requests of this servlet; its locator is set once in init.
     */
    private final EnforcementServiceWebProcessor m_processor = new EnforcementServiceWebProcessor();

    protected void init(ServletConfig servletConfig, ServiceConfig serviceConfig, SecurityConfig secConfig) {
        SecurityConfigPolicyEnforcementServiceLocator locator = new SecurityConfigPolicyEnforcementServiceLocator();
        locator.setServiceConfig(serviceConfig);
        m_processor.setPesLocator(locator);
    }

    protected void service(HttpServletRequest req, HttpServletResponse resp) {
        WebSecurityProcessingContext securityCtx = new WebSecurityProcessingContext(
                AuthenticationContextUtil.getCurrentAuthenticationContext());
        // A new chain is needed per request, because the chain walks an iterator that is used up
        // once it has run.
        new WebSecurityProcessorChain(Collections.<WebSecurityProcessor>singletonList(m_processor), securityCtx)
                .performAccessControl(new WebContext(req, resp));
    }
}
