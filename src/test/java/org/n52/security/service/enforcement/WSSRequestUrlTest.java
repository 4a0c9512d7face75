package org.n52.security.service.enforcement;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WSSRequestUrlTest {

    private final WSSRequestUrlFactory factory = new WSSRequestUrlFactory();

    @Test
    public void idAndSchemeLeadThePathInfo() {
        WSSRequestUrl url = factory.getInstance("http://host:80", "/service", "/wms/basic/a/b/");
        assertEquals("wms", url.getEnforcementPointId());
        assertEquals("basic", factory.getAuthenticationScheme(url));
        assertEquals("/a/b", url.getEffectivePathInfo());
        assertEquals("http://host:80/service/wms/basic", url.buildServiceUrl());
    }

    @Test
    public void missingSegmentsGiveEmptyStrings() {
        WSSRequestUrl url = factory.getInstance("http://host:80", "/service", "/wms");
        assertEquals("", factory.getAuthenticationScheme(url));
        assertEquals("", url.getEffectivePathInfo());
        assertEquals("", factory.getInstance("http://host:80", "/service", null).getEnforcementPointId());
    }

    @Test
    public void schemeMayEndTheServletPath() {
        factory.setAuthenticationSchemeInServletPath(true);
        WSSRequestUrl url = factory.getInstance("http://host:80", "/service/basic", "/wms/a");
        assertEquals("wms", url.getEnforcementPointId());
        assertEquals("basic", factory.getAuthenticationScheme(url));
        assertEquals("/a", url.getEffectivePathInfo());
        assertEquals("http://host:80/service/digest/wms", factory.buildServiceUrlForAuthScheme(url, "digest"));
    }
}
