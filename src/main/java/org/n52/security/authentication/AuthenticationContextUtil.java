/*
 * Keeps one authentication context per thread in a static ThreadLocal: a value is seen only by
 * later gets on the same thread, so whoever sets it must clear it with null when done.
 */
package org.n52.security.authentication;

/**
 * Holds the authentication context of the current thread.
 */
public class AuthenticationContextUtil {

    private static final ThreadLocal<AuthenticationContext> CURRENT = new ThreadLocal<AuthenticationContext>();

    public static AuthenticationContext getCurrentAuthenticationContext() {
        return CURRENT.get();
    }

    public static void setCurrentAuthenticationContext(AuthenticationContext context) {
        CURRENT.set(context);
    }
}
