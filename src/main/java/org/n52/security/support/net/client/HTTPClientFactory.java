/*
 * Opens HTTP connections for a URL, so callers can swap in how connections are made.
 */
package org.n52.security.support.net.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface HTTPClientFactory {

    HttpURLConnection openConnection(URL url) throws IOException;
}
