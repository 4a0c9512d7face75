/*
 * Parsed form of a WSS-3 request URL: the servlet URL and servlet path plus the path info split
 * into segments. The first segment names the enforcement point. Whether the second names the
 * authentication scheme depends on the owning WSSRequestUrlFactory, which also builds service URLs
 * for this request.
 */
package org.n52.security.service.enforcement;

import org.n52.security.common.util.URLPath;

/**
 * Accesspoint for requests complying to OGC WSS-3.0 
 */
public class WSSRequestUrl implements EnforcementServiceRequest {

    private URLPath urlPath;

    private String m_servletUrl;

    private String m_servletPath;

    private WSSRequestUrlFactory requestUrlFactory;

    WSSRequestUrl(String servletUrl, String servletPath, String pathInfo,
            WSSRequestUrlFactory factory) {
        m_servletUrl = servletUrl;
        m_servletPath = servletPath;
        urlPath = URLPath.fromString(pathInfo);
        setRequestUrlFactory(factory);
    }

    URLPath getPath() {
        return urlPath;
    }

    private boolean isAuthenticationSchemeInServletPath() {
        return getRequestUrlFactory().isAuthenticationSchemeInServletPath();
    }

    @Override
    public String getEnforcementPointId() {
        URLPath path = getPath();
        // An empty path gives an empty id rather than null, so locator lookups receive "".
        return path.isEmpty() ? "" : path.getSegment(0);
    }

    @Override
    public String buildServiceUrl() {
        // Both the scheme and the final URL come from the factory, which is passed this same
        // request.
        return requestUrlFactory.buildServiceUrlForAuthScheme(this, requestUrlFactory.getAuthenticationScheme(this));
    }

    @Override
    public String getEffectivePathInfo() {
        // Skips the enforcement point id; when the scheme is not carried in the servlet path it
        // sits in the second segment and is skipped too, so for segments pes1, basic, wms only wms
        // onward remains, with a leading slash and no trailing slash.
        int start = 1;
        if (!isAuthenticationSchemeInServletPath()) {
            start = 2;
        }

        URLPath path = getPath().getSubPath(start);
        if (path.isEmpty()) {
            return "";
        }
        return "/" + path.removeTrailingSlash().asString();
    }

    String getServletUrl() {
        return m_servletUrl;
    }

    WSSRequestUrlFactory getRequestUrlFactory() {
        return requestUrlFactory;
    }

    void setRequestUrlFactory(WSSRequestUrlFactory requestUrlFactory) {
        this.requestUrlFactory = requestUrlFactory;
    }

    String getServletPath() {
        return m_servletPath;
    }
}
