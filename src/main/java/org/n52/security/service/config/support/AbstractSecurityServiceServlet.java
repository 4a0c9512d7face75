/*
 * Base for servlets driven by the security config: on init it loads the properties file and hands
 * the subclass the service config named after the servlet. Each request is served with the user's
 * principal held in the thread's authentication context, which is cleared afterwards.
 */
package org.n52.security.service.config.support;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;

/**
 * A servlet configured by the service config of its servlet name, serving each request within
 * the authentication context of its user.
 */
public abstract class AbstractSecurityServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void init(ServletConfig config) throws ServletException {
        // Runs first so the servlet config is stored before the subclass hook runs.
        super.init(config);
        try {
            SecurityConfig secConfig = new SecurityConfig(config.getServletContext());
            init(config, secConfig.getServiceConfig(config.getServletName()), secConfig);
        } catch (IOException e) {
            throw new ServletException("Could not load the security config", e);
        }
    }

    protected abstract void init(ServletConfig servletConfig, ServiceConfig serviceConfig,
            SecurityConfig secConfig);

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        AuthenticationContextUtil.setCurrentAuthenticationContext(
                new AuthenticationContext(((HttpServletRequest) req).getUserPrincipal()));
        try {
            // Dispatches to the HTTP service methods, where subclasses read the context set just
            // above.
            super.service(req, res);
        } finally {
            // Cleared even when an exception is thrown, so a pooled thread never carries this user
            // into the next request.
            AuthenticationContextUtil.setCurrentAuthenticationContext(null);
        }
    }
}
