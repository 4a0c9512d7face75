/*
 * Wraps an incoming servlet request so that downstream code sees the request described by a map of
 * WSS protocol parameters instead of the raw one. The constructor does all the work once: it
 * copies the original headers, rewrites Content-Type from MIMETYPE, derives the HTTP method from
 * DCP, and then fills the query string, form parameters and body from SERVICEREQUEST. The header,
 * parameter and stream accessors only read the fields the constructor filled. Instances come from
 * build, and the protocol map is read again later, because getMethod parses DCP on every call.
 */
package org.n52.security.service.authentication.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.collections.iterators.IteratorEnumeration;
import org.n52.security.common.util.KeyMatcher;
import org.n52.security.common.util.KeyValuePair;
import org.n52.security.common.util.KeyValuePairCollection;
import org.n52.security.common.util.OrderedKeyValuePairCollection;

/**
 * Request wrapper based on WSS Protocol (WSDL) 
 */
public class WSSHttpServletRequest extends HttpServletRequestWrapper {

    private static final KeyMatcher CONTENTTYPE_HEADER_KEYMATCHER = KeyMatcher.ignoringCase("Content-Type");

    /**
     * Protocol parameters keyed by upper-case names such as ENCODING, MIMETYPE, DCP,
     * SERVICEREQUEST, LICENSEREF and FACADEURL; kept for the life of the wrapper because getMethod
     * reads DCP from it.
     */
    private final Map<String, String> m_wssProtocolParams;

    private KeyValuePairCollection m_headers;

    private String m_queryString;

    /**
     * Starts empty, so getParameter returns null and getParameterValues returns an empty array
     * unless SERVICEREQUEST was parsed as form data.
     */
    private KeyValuePairCollection m_formParameters = new OrderedKeyValuePairCollection();

    private InputStream m_body;

    private String m_wssEncoding;

    private String m_wssMimeType;

    /**
     * Stays -1 (unknown) unless the GET branch sets it to 0; the POST branch does not change it.
     */
    private int m_contentLength = -1;

    private WSSHttpServletRequest(HttpServletRequest request,
            Map<String, String> wssProtocolParams) {
        super(request);
        this.m_wssProtocolParams = wssProtocolParams;

        // Must run before the Content-Type edits below, because they update or delete entries in
        // the header collection this call creates.
        initHeaders(request);

        m_wssEncoding = m_wssProtocolParams
                .get("ENCODING");
        // A missing or empty ENCODING falls back to UTF-8; this value encodes the POST body and
        // decodes it again in getReader.
        m_wssEncoding = m_wssEncoding == null || "".equals(m_wssEncoding) ? "UTF-8" : m_wssEncoding;

        m_wssMimeType = m_wssProtocolParams
                .get("MIMETYPE");

        // With a MIMETYPE the copied Content-Type header is replaced by it; without one the
        // original Content-Type is dropped, so getHeader("Content-Type") then returns null.
        if (m_wssMimeType != null && !"".equals(m_wssMimeType)) {
            KeyValuePair newProxyRequestContentTypeHeader = new KeyValuePair(
                    "Content-Type", m_wssMimeType);
            m_headers.updateUnique(CONTENTTYPE_HEADER_KEYMATCHER,
                    newProxyRequestContentTypeHeader);
        } else {
            m_headers.delete(CONTENTTYPE_HEADER_KEYMATCHER);
        }

        // The method comes from DCP, not from the wrapped request, so a POST to the gateway can
        // present itself as a GET to the protected service.
        if (isHttpGet()) {
            m_queryString = m_wssProtocolParams
                    .get("SERVICEREQUEST");
            setFormParametersFromServiceRequest();
            // For GET the service request travels only in the query string, so the body is an
            // empty stream with length 0.
            m_body = new ByteArrayInputStream(new byte[0]);
            this.m_contentLength = 0;
        } else if (isHttpPost()) {
            // The original query string is kept only when present; otherwise m_queryString stays
            // null. A DCP that is neither GET nor POST also leaves the body and query string
            // unset.
            if (super.getQueryString() != null) {
                m_queryString = super.getQueryString();
            }
            // The body is still built from SERVICEREQUEST below, so form-encoded POSTs expose the
            // same data both as parameters and as the raw stream.
            if (m_wssMimeType != null && m_wssMimeType.contains("x-www-form")) {
                setFormParametersFromServiceRequest();
            }

            try {
                m_body = new ByteArrayInputStream(
                        m_wssProtocolParams
                                .get(
                                        "SERVICEREQUEST")
                                .getBytes(m_wssEncoding));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(
                        "Could not encode service request into bytes.");
            }

        }

        // setAttribute on the wrapper passes through to the wrapped request, so these attributes
        // stay visible to other code that holds the original request.
        setAttribute("licensereference", m_wssProtocolParams
                .get("LICENSEREF"));

        String wssFacadeUrl = m_wssProtocolParams
                .get("FACADEURL");
        if (wssFacadeUrl != null && wssFacadeUrl.length() > 0) {
            setAttribute("facadeurl", wssFacadeUrl);
        }

    }

    private void setFormParametersFromServiceRequest() {
        m_formParameters = parseFormParametersFromQueryString(m_wssProtocolParams
                .get("SERVICEREQUEST"));
    }

    /**
     * Splits on '?', '&' and whitespace, then on the first '=' of each chunk, and URL-decodes both
     * halves as UTF-8 whatever ENCODING says. Example: "a=1&b=x%20y&flag&k=p=q" gives (a,"1"),
     * (b,"x y"), (flag,""), (k,"p=q"); keys that repeat are all added, in order.
     */
    private KeyValuePairCollection parseFormParametersFromQueryString(
            String queryString) {
        KeyValuePairCollection formParameters = new OrderedKeyValuePairCollection();

        // each match is one key=value chunk, separated by '?', '&' or whitespace
        Pattern kvpPattern = Pattern.compile("[^?\\&\\s]+");
        Matcher kvpMatcher = kvpPattern.matcher(queryString);
        while (kvpMatcher.find()) {
            String kvpChunk = kvpMatcher.group();
            String value = "";
            String key;

            int indexOfEqualsSign = kvpChunk.indexOf('=');
            if (indexOfEqualsSign == -1) {
                key = kvpChunk;
            } else {
                key = kvpChunk.substring(0, indexOfEqualsSign);
                value = kvpChunk.substring(indexOfEqualsSign + 1);
            }

            try {
                key = URLDecoder.decode(key, "utf-8");
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(
                        "Could not url-decode servicerequest parameters", e);
            }

            KeyValuePair keyValuePair = new KeyValuePair(key, value);
            formParameters.add(keyValuePair);
        }
        return formParameters;
    }

    /**
     * Keeps every value of every header under its original name, in the order the container lists
     * them, so getHeaders can return multi-valued headers.
     */
    protected void initHeaders(HttpServletRequest request) {
        this.m_headers = new OrderedKeyValuePairCollection();
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            Enumeration<String> headerValues = request.getHeaders(headerName);
            while (headerValues.hasMoreElements()) {
                KeyValuePair pair = new KeyValuePair(headerName, headerValues
                        .nextElement());
                this.m_headers.add(pair);
            }
        }
    }

    public static WSSHttpServletRequest build(HttpServletRequest request,
            Map<String, String> wssProtocolParams) {
        return new WSSHttpServletRequest(request, wssProtocolParams);
    }

    @Override
    public String getAuthType() {
        return null;
    }

    @Override
    public String getHeader(String name) {
        // Lookups go through KeyMatcher.ignoringCase, the same matcher used for the Content-Type
        // edits in the constructor.
        if (!m_headers.containsKey(KeyMatcher.ignoringCase(name))) {
            return null;
        } else {
            return this.m_headers.getUnique(KeyMatcher.ignoringCase(name))
                    .getValue();
        }
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.enumeration(this.m_headers.keys());
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        return Collections.enumeration(this.m_headers
                .values(KeyMatcher.ignoringCase(name)));
    }

    @Override
    public int getIntHeader(String name) {
        String value = getHeader(name);
        if (value == null) {
            return -1;
        }
        // Integer.parseInt throws NumberFormatException for a present but non-numeric header
        // value.
        return Integer.parseInt(value);
    }

    @Override
    public String getMethod() {
        return getHttpMethodFromDcpParam();
    }

    @Override
    public String getPathTranslated() {
        return null;
    }

    @Override
    public String getQueryString() {
        return m_queryString;
    }

    @Override
    public String getCharacterEncoding() {
        return m_wssEncoding;
    }

    @Override
    public int getContentLength() {
        return m_contentLength;
    }

    @Override
    public String getContentType() {
        return m_wssMimeType;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Each call wraps the same shared m_body, so a second stream or reader continues from
        // where the first stopped instead of starting over.
        return new ServletInputStream() {
            private int lastRead = 0;

            @Override
            public int read() throws IOException {
                return lastRead = m_body.read();
            }

            @Override
            public boolean isFinished() {
                // Reports finished only after a read has returned -1, so a fresh stream over an
                // empty body reads as unfinished until read once.
                return lastRead == -1;
            }

            @Override
            public boolean isReady() {
                // The body is in memory, so reads never block and readiness is always reported.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }

    @Override
    public String getParameter(String name) {
        KeyValuePair parameter = this.m_formParameters.getUnique(KeyMatcher.ignoringCase(name));
        return parameter == null ? null : parameter.getValue();
    }

    @Override
    public Map getParameterMap() {
        // Values come from getParameterValues, so a key that appears several times maps to all its
        // values in order.
        List<String> paramKeys = new ArrayList<String>(this.m_formParameters.keys());
        Map<String, String[]> resultMap = new HashMap<String, String[]>(paramKeys.size());
        for (String paramkey : paramKeys) {
            resultMap.put(paramkey, getParameterValues(paramkey));
        }
        return resultMap;
    }

    @Override
    public Enumeration getParameterNames() {
        return new IteratorEnumeration(this.m_formParameters.keys().iterator());
    }

    @Override
    public String[] getParameterValues(String name) {
        return this.m_formParameters.values(KeyMatcher.ignoringCase(name)).toArray(new String[0]);
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // Decodes with the WSS encoding (UTF-8 by default), the same charset the POST body was
        // encoded with.
        return new BufferedReader(new InputStreamReader(getInputStream(),
                getCharacterEncoding()));
    }

    private String getHttpMethodFromDcpParam() {
        String wssDcpParam = m_wssProtocolParams
                .get("DCP");
        if (wssDcpParam == null || wssDcpParam.isEmpty()) {
            return "GET";
        }
        // Takes the text after the last underscore, so a DCP such as "HTTP_POST" yields "POST"; a
        // value with no underscore is returned whole because lastIndexOf gives -1 and the
        // substring starts at 0.
        return wssDcpParam.substring(wssDcpParam.lastIndexOf("_") + 1);
    }

    private boolean isHttpGet() {
        return getHttpMethodFromDcpParam().equalsIgnoreCase("GET");
    }

    private boolean isHttpPost() {
        return getHttpMethodFromDcpParam().equalsIgnoreCase("POST");
    }
}
