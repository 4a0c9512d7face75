/*
 * Stores key value pairs in one list in insertion order, so lookups scan linearly and the first
 * match wins. Updating a key deletes every matching pair and appends the new one, which moves that
 * key to the end of the order. Keys come back deduplicated by exact spelling, while lookups and
 * deletion follow the matcher, so keys that differ only in case count as distinct keys but match
 * the same ignoring-case matcher.
 */
package org.n52.security.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps the pairs in insertion order.
 */
public class OrderedKeyValuePairCollection implements KeyValuePairCollection {

    private final List<KeyValuePair> m_pairs = new ArrayList<KeyValuePair>();

    public void add(KeyValuePair pair) {
        m_pairs.add(pair);
    }

    public boolean containsKey(KeyMatcher matcher) {
        return getUnique(matcher) != null;
    }

    public KeyValuePair getUnique(KeyMatcher matcher) {
        for (KeyValuePair pair : m_pairs) {
            if (matcher.matches(pair.getKey())) {
                return pair;
            }
        }
        return null;
    }

    public void updateUnique(KeyMatcher matcher, KeyValuePair pair) {
        delete(matcher);
        add(pair);
    }

    public void delete(KeyMatcher matcher) {
        m_pairs.removeIf(pair -> matcher.matches(pair.getKey()));
    }

    public Collection<String> keys() {
        Collection<String> keys = new LinkedHashSet<String>();
        for (KeyValuePair pair : m_pairs) {
            keys.add(pair.getKey());
        }
        return keys;
    }

    public List<String> values(KeyMatcher matcher) {
        List<String> values = new ArrayList<String>();
        for (KeyValuePair pair : m_pairs) {
            if (matcher.matches(pair.getKey())) {
                values.add(pair.getValue());
            }
        }
        return values;
    }
}
