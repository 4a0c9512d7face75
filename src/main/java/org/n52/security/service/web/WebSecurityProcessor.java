package org.n52.security.service.web;

/**
 * One step of a {@link WebSecurityProcessorChain}.
 */
public interface WebSecurityProcessor {

    /**
     * A processor hands on by calling performAccessControl on the chain; not calling it ends the
     * processing.
     */
    void processSecure(WebSecurityProcessingContext securityCtx, WebContext webCtx,
            WebSecurityProcessorChain processorChain);
}
