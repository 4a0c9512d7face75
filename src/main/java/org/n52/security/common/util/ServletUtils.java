package org.n52.security.common.util;

import javax.servlet.http.HttpServletRequest;

public class ServletUtils {

    /**
     * Scheme, server name, port and context path of the request.
     */
    public static String getServletLocation(HttpServletRequest req) {
        return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
                + req.getContextPath();
    }
}
