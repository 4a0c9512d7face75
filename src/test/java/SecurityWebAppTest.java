/*
 * Exercises the web application end to end. It starts a local protected service and an embedded
 * Jetty serving the real web.xml with a copy of the security config pointed at that service. It
 * then sends Basic-authenticated requests and checks what was forwarded and what came back. One
 * test calls an enforcement point directly with a client factory that never connects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.common.artifact.ServiceException;
import org.n52.security.common.artifact.SimpleTransferAttribute;
import org.n52.security.enforcement.chain.SecuredServiceRequest;
import org.n52.security.service.wss.PolicyEnforcementServiceImpl;
import org.n52.security.support.net.client.HTTPClientFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs through the real web.xml, with the protected service stand-in on a free port.
 */
public class SecurityWebAppTest {

    private static HttpServer protectedService;

    private static Server jetty;

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 picks a free port; this service starts first so its port can be written into the
        // config.
        protectedService = ProtectedService.start(0);
        // the real config, pointed at the protected service's port
        Path webapp = Files.createTempDirectory("webapp");
        Files.createDirectories(webapp.resolve("WEB-INF"));
        String config = Files.readString(Path.of("src/main/webapp/WEB-INF/security-config.properties"));
        // Only the literal localhost:8081 is rewritten, so endpoints written any other way keep
        // their original address.
        Files.writeString(webapp.resolve("WEB-INF/security-config.properties"),
                config.replace("localhost:8081", "localhost:" + protectedService.getAddress().getPort()));
        WebAppContext context = new WebAppContext();
        // The temporary directory comes first so its config shadows the one in src/main/webapp,
        // from which everything else is served.
        context.setBaseResource(new ResourceCollection(new String[] {webapp.toString(), "src/main/webapp"}));
        context.getSecurityHandler().setLoginService(new HashLoginService("WSS", "stubs/realm.properties"));
        jetty = new Server(new InetSocketAddress("localhost", 0));
        jetty.setHandler(context);
        jetty.start();
        // The real port is read back after start, since port 0 was requested.
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        protectedService.stop(0);
    }

    private static HttpResponse<String> send(String user, String path, String contentType, String body)
            throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (user != null) {
            // Basic credentials use the user name as the password too, for example alice:alice.
            String credentials = Base64.getEncoder().encodeToString((user + ":" + user).getBytes());
            request.header("Authorization", "Basic " + credentials);
        }
        // A body makes the request a POST with the given type; without one it is a GET.
        if (body != null) {
            request.header("Content-Type", contentType).POST(BodyPublishers.ofString(body));
        }
        return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString());
    }

    @Test
    public void enforcementServletForwardsTheRequest() throws Exception {
        // Expects the endpoint path /wms plus the path after the scheme, with the query kept and
        // no Content-Type.
        assertEquals("GET /wms/a?SERVICE=WMS\nContent-Type: null\n\n",
                send("alice", "/service/wms/basic/a?SERVICE=WMS", null, null).body());
        HttpResponse<String> post = send("alice", "/service/wms/basic/a/", "text/xml", "<GetMap/>");
        assertEquals(200, post.statusCode());
        assertEquals("text/plain", post.headers().firstValue("Content-Type").get());
        // The trailing slash of a/ is expected to be gone in the forwarded path.
        assertEquals("POST /wms/a\nContent-Type: text/xml\n\n<GetMap/>", post.body());
    }

    @Test
    public void unknownPointOrSchemeIsNotFoundAndNoCredentialsUnauthorized() throws Exception {
        HttpResponse<String> unknown = send("alice", "/service/nope/basic", null, null);
        assertEquals(404, unknown.statusCode());
        // The id appears escaped, because the exception report escapes angle brackets.
        assertTrue(unknown.body().contains("No enforcement point configuration for id &lt;nope&gt;"));
        // The point wms exists but is expected not to accept digest, so this is 404 as well.
        assertEquals(404, send("alice", "/service/wms/digest", null, null).statusCode());
        assertEquals(401, send(null, "/service/wms/basic", null, null).statusCode());
    }

    @Test
    public void otherUsersGetAnExceptionReport() throws Exception {
        HttpResponse<String> refused = send("bob", "/service/wms/basic/a", null, null);
        assertEquals("application/vnd.ogc.se_xml", refused.headers().firstValue("Content-Type").get());
        assertTrue(refused.body().contains("<ServiceExceptionReport"));
        assertTrue(refused.body().contains("&lt;bob&gt;"));
        // The report is expected to name the URL to authenticate at, built from the server's base
        // URL.
        assertTrue(refused.body().contains(base + "/service/wms/basic"));
    }

    @Test
    public void unreachableServiceGivesServiceException() throws Exception {
        PolicyEnforcementServiceImpl pes = new PolicyEnforcementServiceImpl("http://localhost/wms", null, List.of("alice"));
        SecuredServiceRequest request = new SecuredServiceRequest("GET", new URL("http://localhost/wms"), new byte[0], null);
        // Every connection attempt fails, so doService has to turn the ConnectException into a
        // service exception.
        HTTPClientFactory unreachable = url -> {
            throw new ConnectException("refused");
        };
        request.addAttribute(new SimpleTransferAttribute("http.client.factory", unreachable));
        try {
            // Principal's only abstract method is getName, so a lambda can stand for user alice.
            pes.doService(request, new AuthenticationContext(() -> "alice"));
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getMessage().contains("refused"));
        }
    }

    @Test
    public void webProcessorForwardsByIdAlone() throws Exception {
        // The scheme segment any is not checked on this path, so the point is found by its id
        // alone.
        assertEquals("GET /wms/x?a=1\nContent-Type: null\n\n", send("alice", "/web/wms/any/x?a=1", null, null).body());
        assertTrue(send("bob", "/web/wms/basic", null, null).body().contains("&lt;bob&gt;"));
        assertEquals(404, send("alice", "/web/nope/basic", null, null).statusCode());
    }

    @Test
    public void doServiceRequestsAreHandedOnAsTheirProtocolParametersSay() throws Exception {
        // Lower-case request=doservice still matches; SERVICEREQUEST is expected as the posted
        // body and MIMETYPE as its Content-Type.
        assertEquals("POST /wms\nContent-Type: text/xml\n\n<GetCapabilities/>", send("alice", "/service/wms/basic",
                "application/x-www-form-urlencoded",
                "request=doservice&DCP=HTTP_POST&MIMETYPE=text%2Fxml&SERVICEREQUEST=%3CGetCapabilities%2F%3E").body());
        // With DCP=HTTP_GET the decoded SERVICEREQUEST is expected as the forwarded query string.
        assertEquals("GET /wms?SERVICE=WMS&REQUEST=GetMap\nContent-Type: null\n\n", send("alice",
                "/service/wms/basic?REQUEST=DoService&DCP=HTTP_GET&SERVICEREQUEST=SERVICE%3DWMS%26REQUEST%3DGetMap",
                null, null).body());
    }
}
