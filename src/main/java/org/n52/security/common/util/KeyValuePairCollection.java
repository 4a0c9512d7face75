package org.n52.security.common.util;

import java.util.Collection;
import java.util.List;

/**
 * Key value pairs in which a key may occur several times.
 */
public interface KeyValuePairCollection {

    void add(KeyValuePair pair);

    /**
     * True when at least one pair matches, however many do.
     */
    boolean containsKey(KeyMatcher matcher);

    /**
     * The first matching pair, or null.
     */
    KeyValuePair getUnique(KeyMatcher matcher);

    /**
     * Replaces all matching pairs by the given one, which is added when none matches.
     */
    void updateUnique(KeyMatcher matcher, KeyValuePair pair);

    void delete(KeyMatcher matcher);

    /**
     * The distinct keys, in order.
     */
    Collection<String> keys();

    /**
     * The values of every matching pair; empty when none matches.
     */
    List<String> values(KeyMatcher matcher);
}
