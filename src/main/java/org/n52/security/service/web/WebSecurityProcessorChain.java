package org.n52.security.service.web;

import java.util.Iterator;
import java.util.List;

/**
 * Runs its processors in turn: each one hands on to the next through this chain.
 */
public class WebSecurityProcessorChain {

    private final Iterator<WebSecurityProcessor> m_processors;

    private final WebSecurityProcessingContext m_securityCtx;

    public WebSecurityProcessorChain(List<WebSecurityProcessor> processors,
            WebSecurityProcessingContext securityCtx) {
        // The iterator is the chain's position, so a chain serves one request only.
        m_processors = processors.iterator();
        m_securityCtx = securityCtx;
    }

    public void performAccessControl(WebContext webCtx) {
        // Past the last processor nothing happens and nothing is written.
        if (m_processors.hasNext()) {
            m_processors.next().processSecure(m_securityCtx, webCtx, this);
        }
    }
}
