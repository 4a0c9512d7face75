/*
 * Opens connections through the JDK's own URL handling; the cast fails for URLs whose connection
 * is not HTTP, such as file URLs.
 */
package org.n52.security.support.net.client.jdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.n52.security.support.net.client.HTTPClientFactory;

public class JDKHTTPClientFactory implements HTTPClientFactory {

    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
