/*
 * An unchecked exception carrying a message and the cause it wraps.
 */
package org.n52.security.enforcement.chain;

public class InterceptorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InterceptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
