package org.n52.security.service.enforcement.mgmt;

/**
 * Maps target paths of enforcement points.
 */
public interface TargetPathMappingService {
}
