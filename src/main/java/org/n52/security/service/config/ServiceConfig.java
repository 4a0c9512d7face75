package org.n52.security.service.config;

import java.util.Map;

/**
 * The configuration of one service: an instance a caller hands in, and its properties.
 */
public class ServiceConfig {

    private final Object m_instance;

    private final Map<String, Object> m_properties;

    /**
     * The map is kept, not copied.
     */
    public ServiceConfig(Object instance, Map<String, Object> properties) {
        m_instance = instance;
        m_properties = properties;
    }

    public Object getInstance() {
        return m_instance;
    }

    public Map<String, Object> getProperties() {
        return m_properties;
    }
}
