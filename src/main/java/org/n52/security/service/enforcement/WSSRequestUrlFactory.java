/*
 * Creates request URL objects from a servlet's location and paths, and knows where the
 * authentication scheme sits: after the enforcement point id in the path by default, or as the
 * last servlet path segment when the flag is set. Both the scheme lookup and the URL rebuilding
 * follow that flag.
 */
package org.n52.security.service.enforcement;

import javax.servlet.http.HttpServletRequest;

import org.n52.security.common.util.ServletUtils;
import org.n52.security.common.util.URLPath;
import org.n52.security.service.enforcement.mgmt.TargetPathMappingService;

/**
 * Creates {@link WSSRequestUrl}s. The authentication scheme follows the enforcement point id in
 * the path info, or, when set so, ends the servlet path.
 */
public class WSSRequestUrlFactory {

    private boolean m_authenticationSchemeInServletPath;

    private TargetPathMappingService m_targetPathPatternMappingService;

    public WSSRequestUrl getInstance(String servletUrl, String servletPath, String pathInfo) {
        return new WSSRequestUrl(servletUrl, servletPath, pathInfo, this);
    }

    public WSSRequestUrl getInstance(HttpServletRequest req) {
        return getInstance(ServletUtils.getServletLocation(req), req.getServletPath(), req.getPathInfo());
    }

    public boolean isAuthenticationSchemeInServletPath() {
        return m_authenticationSchemeInServletPath;
    }

    public void setAuthenticationSchemeInServletPath(boolean authenticationSchemeInServletPath) {
        m_authenticationSchemeInServletPath = authenticationSchemeInServletPath;
    }

    /**
     * The servlet path's last segment, or segment 1 of the path info; "" when absent.
     */
    public String getAuthenticationScheme(WSSRequestUrl requestUrl) {
        if (isAuthenticationSchemeInServletPath()) {
            String servletPath = requestUrl.getServletPath();
            // Servlet path /service/basic gives basic; a path without any slash is returned whole.
            return servletPath.substring(servletPath.lastIndexOf('/') + 1);
        }
        URLPath schemePath = requestUrl.getPath().getSubPath(1);
        // Segment 0 of the path is the enforcement point id, so a path wms/basic/a gives basic; a
        // path holding only the id gives an empty string.
        return schemePath.isEmpty() ? "" : schemePath.getSegment(0);
    }

    public String buildServiceUrlForAuthScheme(EnforcementServiceRequest request, String authenticationScheme) {
        // Only WSSRequestUrl requests work here; any other implementation throws
        // ClassCastException.
        WSSRequestUrl requestUrl = (WSSRequestUrl) request;
        String servletPath = requestUrl.getServletPath();
        if (isAuthenticationSchemeInServletPath()) {
            return requestUrl.getServletUrl() + servletPath.substring(0, servletPath.lastIndexOf('/') + 1)
                    + authenticationScheme + "/" + request.getEnforcementPointId();
        }
        return requestUrl.getServletUrl() + servletPath + "/" + request.getEnforcementPointId() + "/"
                + authenticationScheme;
    }

    public void setTargetPathPatternMappingService(TargetPathMappingService targetPathPatternMappingService) {
        m_targetPathPatternMappingService = targetPathPatternMappingService;
    }
}
