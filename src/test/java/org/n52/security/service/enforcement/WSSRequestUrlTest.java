/*
 * Tests WSSRequestUrlFactory, which splits a base URL, servlet path and path info into an
 * enforcement point id, an authentication scheme and the remaining path. It also checks that
 * EnforcementServiceWebProcessor takes its URL parsing from an injected factory. A shared factory
 * instance is used, and one test switches it so the scheme is read from the servlet path instead.
 */
package org.n52.security.service.enforcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.n52.security.service.web.WebContext;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;
import org.n52.security.service.wss.SecurityConfigPolicyEnforcementServiceLocator;

public class WSSRequestUrlTest {

    private final WSSRequestUrlFactory factory = new WSSRequestUrlFactory();

    @Test
    public void idAndSchemeLeadThePathInfo() {
        // "/wms/basic/a/b/" gives id wms and scheme basic; the rest loses its trailing slash, and
        // the service URL is base plus servlet path plus id and scheme.
        WSSRequestUrl url = factory.getInstance("http://host:80", "/service", "/wms/basic/a/b/");
        assertEquals("wms", url.getEnforcementPointId());
        assertEquals("basic", factory.getAuthenticationScheme(url));
        assertEquals("/a/b", url.getEffectivePathInfo());
        assertEquals("http://host:80/service/wms/basic", url.buildServiceUrl());
    }

    @Test
    public void missingSegmentsGiveEmptyStrings() {
        // Only the id segment is present, so scheme and rest are expected as empty strings, not
        // null.
        WSSRequestUrl url = factory.getInstance("http://host:80", "/service", "/wms");
        assertEquals("", factory.getAuthenticationScheme(url));
        assertEquals("", url.getEffectivePathInfo());
        assertEquals("", factory.getInstance("http://host:80", "/service", null).getEnforcementPointId());
    }

    @Test
    public void schemeMayEndTheServletPath() {
        // Now the last servlet-path segment is the scheme, and the path info starts with the id.
        factory.setAuthenticationSchemeInServletPath(true);
        WSSRequestUrl url = factory.getInstance("http://host:80", "/service/basic", "/wms/a");
        assertEquals("wms", url.getEnforcementPointId());
        assertEquals("basic", factory.getAuthenticationScheme(url));
        assertEquals("/a", url.getEffectivePathInfo());
        // The new scheme replaces "basic" between "/service" and "/wms".
        assertEquals("http://host:80/service/digest/wms", factory.buildServiceUrlForAuthScheme(url, "digest"));
    }

    @Test
    public void webProcessorParsesWithTheInjectedFactory() throws Exception {
        EnforcementServiceWebProcessor processor = new EnforcementServiceWebProcessor();
        // This factory ignores the request and always parses "/mine/basic".
        processor.setWssRequestUrlFactory(new WSSRequestUrlFactory() {
            public WSSRequestUrl getInstance(HttpServletRequest req) {
                return getInstance("http://host:80", "/web", "/mine/basic");
            }
        });
        // The locator throws with the id it was asked for, so the exception message reveals which
        // id the processor parsed.
        processor.setPesLocator(new SecurityConfigPolicyEnforcementServiceLocator() {
            public PolicyEnforcementServiceImpl locate(String id) {
                throw new IllegalStateException(id);
            }
        });
        try {
            processor.doService(null, new WebContext(null, null), null);
            fail();
        } catch (IllegalStateException e) {
            // "mine" shows that the id came from the injected factory.
            assertEquals("mine", e.getMessage());
        }
    }
}
