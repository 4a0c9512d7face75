/*
 * Compares keys against a fixed key ignoring case; the held key must not be null, since matching
 * calls equalsIgnoreCase on it.
 */
package org.n52.security.common.util;

/**
 * Matches keys of a {@link KeyValuePairCollection}.
 */
public class KeyMatcher {

    private final String m_key;

    private KeyMatcher(String key) {
        m_key = key;
    }

    public static KeyMatcher ignoringCase(String key) {
        return new KeyMatcher(key);
    }

    public boolean matches(String key) {
        return m_key.equalsIgnoreCase(key);
    }
}
