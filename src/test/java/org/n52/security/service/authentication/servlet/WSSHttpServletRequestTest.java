/*
 * Tests that WSSHttpServletRequest.build merges an incoming request with a map of protocol
 * parameters (DCP, MIMETYPE, ENCODING, SERVICEREQUEST) into a new request view. A dynamic proxy
 * fakes the incoming request and supplies only its headers. The GET case expects the method to
 * come from DCP, Content-Type to come from MIMETYPE, and the query and parameters to come from
 * SERVICEREQUEST. The POST case expects SERVICEREQUEST as the body.
 */
package org.n52.security.service.authentication.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class WSSHttpServletRequestTest {

    /**
     * An incoming request with these headers and nothing else.
     */
    private static HttpServletRequest request(Map<String, List<String>> headers) {
        // Only the two header-enumeration methods are answered; every other method returns null,
        // so expected method, query and body values must come from the protocol map.
        return (HttpServletRequest) Proxy.newProxyInstance(WSSHttpServletRequestTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getHeaderNames" -> Collections.enumeration(headers.keySet());
                    case "getHeaders" -> Collections.enumeration(headers.get(args[0]));
                    default -> null;
                });
    }

    @Test
    public void getTakesHeadersAndParametersFromTheProtocolParameters() {
        // LinkedHashMap keeps insertion order, and the two Content-Type keys differ only in case.
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        headers.put("Content-Type", List.of("text/plain", "text/html"));
        headers.put("content-type", List.of("text/csv"));
        headers.put("Accept", List.of("a", "b"));
        WSSHttpServletRequest wss = WSSHttpServletRequest.build(request(headers), Map.of("DCP", "HTTP_GET",
                "MIMETYPE", "text/xml", "SERVICEREQUEST", "x=1&X=2?y=%26+z"));
        assertEquals("GET", wss.getMethod());
        // Both incoming spellings are expected to yield the single MIMETYPE value, looked up
        // case-insensitively.
        assertEquals(List.of("text/xml"), Collections.list(wss.getHeaders("CONTENT-TYPE")));
        assertEquals(List.of("a", "b"), Collections.list(wss.getHeaders("accept")));
        // Insertion order was Content-Type, content-type, Accept; the expected result merges the
        // case duplicates and lists the names alphabetically.
        assertEquals(List.of("Accept", "Content-Type"), Collections.list(wss.getHeaderNames()));
        assertEquals("x=1&X=2?y=%26+z", wss.getQueryString());
        // "x" and "X" count as one name, so 1 and 2 are collected in order.
        assertArrayEquals(new String[] {"1", "2"}, wss.getParameterValues("x"));
        // "?" also separates pairs, and "%26+z" decodes to "& z".
        assertEquals("& z", wss.getParameter("Y"));
        assertNull(wss.getParameter("z"));
        assertEquals(0, wss.getContentLength());
    }

    @Test
    public void postCarriesTheServiceRequestAsBody() throws Exception {
        Map<String, List<String>> headers = Map.of("Content-Type", List.of("text/plain"));
        WSSHttpServletRequest wss = WSSHttpServletRequest.build(request(headers), Map.of("DCP", "HTTP_POST",
                "ENCODING", "ISO-8859-1", "SERVICEREQUEST", "<Grüße/>"));
        assertEquals("POST", wss.getMethod());
        // With no MIMETYPE, the incoming Content-Type is expected to vanish.
        assertNull(wss.getHeader("content-type"));
        assertNull(wss.getContentType());
        assertNull(wss.getParameter("x"));
        // The non-ASCII body should survive the ISO-8859-1 ENCODING round trip.
        assertEquals("<Grüße/>", wss.getReader().readLine());
    }
}
