package org.n52.security.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The segments of a URL path, without its leading '/'; a trailing '/' is kept in mind.
 */
public class URLPath {

    private final List<String> m_segments;

    private final boolean m_trailingSlash;

    private URLPath(List<String> segments, boolean trailingSlash) {
        m_segments = segments;
        m_trailingSlash = trailingSlash;
    }

    /**
     * Null or "" gives an empty path.
     */
    public static URLPath fromString(String path) {
        // Only one leading '/' is stripped, so "//a" keeps an empty first segment.
        String segments = path == null || !path.startsWith("/") ? path : path.substring(1);
        if (segments == null || segments.isEmpty()) {
            return new URLPath(Collections.<String>emptyList(), false);
        }
        // Only one trailing '/' is taken off: "a//" gives the segments "a" and "" with the
        // trailing slash set.
        boolean trailingSlash = segments.endsWith("/");
        if (trailingSlash) {
            segments = segments.substring(0, segments.length() - 1);
        }
        // The limit -1 keeps empty segments, so "a//b" gives "a", "", "b"; "/" alone gives an
        // empty path.
        return new URLPath(Arrays.asList(segments.split("/", -1)), trailingSlash);
    }

    public boolean isEmpty() {
        return m_segments.isEmpty();
    }

    public String getSegment(int index) {
        return m_segments.get(index);
    }

    /**
     * The segments from the given index on; empty past the end.
     */
    public URLPath getSubPath(int from) {
        if (from >= m_segments.size()) {
            // Past the end the trailing slash is dropped as well.
            return fromString(null);
        }
        // subList is a view on this path's list; the trailing slash carries over.
        return new URLPath(m_segments.subList(from, m_segments.size()), m_trailingSlash);
    }

    public URLPath removeTrailingSlash() {
        return new URLPath(m_segments, false);
    }

    /**
     * The leading '/' is never written back: "/a/b/" gives "a/b/".
     */
    public String asString() {
        return String.join("/", m_segments) + (m_trailingSlash ? "/" : "");
    }
}
