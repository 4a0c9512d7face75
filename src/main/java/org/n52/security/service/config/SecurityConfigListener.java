package org.n52.security.service.config;

/**
 * Marks a service that is configured by the security config.
 */
public interface SecurityConfigListener {
}
