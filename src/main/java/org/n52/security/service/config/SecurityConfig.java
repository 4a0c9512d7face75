package org.n52.security.service.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * The properties file that the context-param "securityConfig" names.
 */
public class SecurityConfig {

    private final Properties m_properties = new Properties();

    public SecurityConfig(ServletContext context) throws IOException {
        // The context-param names the resource path, e.g. a file under WEB-INF.
        try (InputStream in = context.getResourceAsStream(context.getInitParameter("securityConfig"))) {
            m_properties.load(in);
        }
    }

    /**
     * The properties that begin with the service name and a dot, without that prefix.
     */
    public ServiceConfig getServiceConfig(String name) {
        Map<String, Object> properties = new HashMap<String, Object>();
        // The dot keeps the keys of "wms2" out of the config of "wms".
        String prefix = name + ".";
        for (String key : m_properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                // For service "wms" the key "wms.a.b" is stored as "a.b"; all values are Strings.
                properties.put(key.substring(prefix.length()), m_properties.getProperty(key));
            }
        }
        // No instance is given when built from the properties.
        return new ServiceConfig(null, properties);
    }
}
