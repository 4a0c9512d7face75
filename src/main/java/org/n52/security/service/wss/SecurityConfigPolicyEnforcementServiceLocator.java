/*
 * Builds enforcement points on each lookup from properties named enforcementPoint.{id}.name in the
 * service config, which must be set before any lookup. An id without an endpoint yields null, and
 * the scheme lookup first requires the scheme to appear in the comma separated
 * authenticationSchemes list.
 */
package org.n52.security.service.wss;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.n52.security.service.config.ServiceConfig;

/**
 * Builds the enforcement points from the "enforcementPoint.{id}.*" properties of a service config.
 */
public class SecurityConfigPolicyEnforcementServiceLocator implements PolicyEnforcementServiceLocator {

    private ServiceConfig m_serviceConfig;

    public void setServiceConfig(ServiceConfig serviceConfig) {
        m_serviceConfig = serviceConfig;
    }

    public PolicyEnforcementServiceImpl locate(String id) {
        String endpoint = getProperty(id, "endpoint");
        if (endpoint == null) {
            return null;
        }
        return new PolicyEnforcementServiceImpl(endpoint,
                getProperty(id, "redirectionAuthenticationScheme"), getList(id, "users"));
    }

    public PolicyEnforcementServiceImpl locate(String id, String authenticationScheme) {
        return getList(id, "authenticationSchemes").contains(authenticationScheme) ? locate(id) : null;
    }

    private String getProperty(String id, String name) {
        return (String) m_serviceConfig.getProperties().get("enforcementPoint." + id + "." + name);
    }

    /**
     * A comma separated property; empty when it is not set.
     */
    private List<String> getList(String id, String name) {
        String value = getProperty(id, name);
        // For example, " basic , digest " gives [basic, digest]; an empty value gives one empty
        // string, not an empty list.
        return value == null ? Collections.<String>emptyList() : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }
}
