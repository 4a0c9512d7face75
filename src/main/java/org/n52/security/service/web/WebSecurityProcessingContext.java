/*
 * Holds the authentication context that a processor chain runs with; the principal inside it is
 * null for anonymous requests.
 */
package org.n52.security.service.web;

import org.n52.security.authentication.AuthenticationContext;

public class WebSecurityProcessingContext {

    private final AuthenticationContext m_authenticationContext;

    public WebSecurityProcessingContext(AuthenticationContext authenticationContext) {
        m_authenticationContext = authenticationContext;
    }

    public AuthenticationContext getAuthenticationContext() {
        return m_authenticationContext;
    }
}
