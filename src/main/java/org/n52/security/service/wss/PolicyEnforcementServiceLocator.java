package org.n52.security.service.wss;

/**
 * Finds enforcement points by id; null stands for an unknown point or scheme.
 */
public interface PolicyEnforcementServiceLocator {

    /**
     * The enforcement point of that id, or null.
     */
    PolicyEnforcementServiceImpl locate(String id);

    /**
     * The enforcement point of that id when it lists the authentication scheme, else null.
     */
    PolicyEnforcementServiceImpl locate(String id, String authenticationScheme);
}
