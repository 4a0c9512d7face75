/*
 * An immutable pair of key and value strings, the entry type of a key value pair collection.
 */
package org.n52.security.common.util;

public class KeyValuePair {

    private final String m_key;

    private final String m_value;

    public KeyValuePair(String key, String value) {
        m_key = key;
        m_value = value;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }
}
