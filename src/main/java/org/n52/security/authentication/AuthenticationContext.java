/*
 * Carries the principal of the current user; it is set once when built and never changes
 * afterwards.
 */
package org.n52.security.authentication;

import java.security.Principal;

public class AuthenticationContext {

    private final Principal m_principal;

    public AuthenticationContext(Principal principal) {
        m_principal = principal;
    }

    /**
     * Null when nobody is signed in.
     */
    public Principal getPrincipal() {
        return m_principal;
    }
}
