package org.n52.security.service.enforcement;

/**
 * A request to an enforcement point.
 */
public interface EnforcementServiceRequest {

    /**
     * The id that selects the enforcement point's configuration.
     */
    String getEnforcementPointId();

    String buildServiceUrl();

    /**
     * The path that follows the enforcement point, to be appended to the protected service's
     * endpoint.
     */
    String getEffectivePathInfo();
}
