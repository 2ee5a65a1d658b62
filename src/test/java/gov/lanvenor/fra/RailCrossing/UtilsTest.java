/*
 * Tests Utils under Robolectric against a real Application. The tests cover mapping field codes to
 * labels through plist dictionaries, fetching crossing records from a local GcisServer, building
 * and queuing Volley requests, turning an XML plist resource into string lists, and splitting JSON
 * text into string maps. The network tests start GcisServer before calling Utils. The getJSON test
 * also puts a provider first in the JCA list so that a "TLSv1" SSLContext hands out
 * SniSocket-wrapped sockets, and removes it again in a finally block.
 */
package gov.lanvenor.fra.RailCrossing;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd.plist.NSDictionary;
import gcis.GcisServer;
import info.guardianproject.netcipher.client.SniSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mapingValueLabelsCodesAndGivesNAForBlankMissingOrUnknown() throws Exception {
        // names maps a field to its code table: TypeXing's code "2" is looked up to "Private",
        // while Street, which has no table, comes back as its raw value.
        NSDictionary types = new NSDictionary();
        types.put("2", "Private");
        NSDictionary names = new NSDictionary();
        names.put("TypeXing", types);
        names.put("HwySys", new NSDictionary());
        JSONObject record = new JSONObject("{\"TypeXing\":\"2\",\"Street\":\"MAIN ST\",\"Aadt\":-1,\"HwySys\":\"\"}");
        assertEquals("Private", Utils.mapingValue("TypeXing", names, record));
        assertEquals("MAIN ST", Utils.mapingValue("Street", names, record));
        // A value of -1, an empty string, an absent key and a code missing from its table ("7")
        // all come out as "N/A".
        assertEquals("N/A", Utils.mapingValue("Aadt", names, record));
        assertEquals("N/A", Utils.mapingValue("HwySys", names, record));
        assertEquals("N/A", Utils.mapingValue("Missing", names, record));
        assertEquals("N/A", Utils.mapingValue("TypeXing", names, new JSONObject("{\"TypeXing\":\"7\"}")));
    }

    /** SSLContext "TLSv1", which NetCipher asks for: the default context, its sockets as SniSocket. */
    public static class DeviceTls extends SSLContextSpi {
        /**
         * The JVM default context, already initialised, to which every engine call below
         * delegates.
         */
        private final SSLContext tls;

        /**
         * This needs a public no-argument constructor because the provider entry names the class
         * by string and the JCA builds it by reflection when TLSv1 is requested.
         */
        public DeviceTls() throws Exception {
            tls = SSLContext.getDefault();
        }

        /**
         * Left empty because the default context is already set up, so any key managers, trust
         * managers or random source a caller passes are ignored.
         */
        @Override
        protected void engineInit(KeyManager[] keys, TrustManager[] trust, SecureRandom random) {
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            // Every socket the default factory creates, whether plain or layered over an existing
            // socket, is wrapped by sni, so a later setHostname call goes to SniSocket.
            SSLSocketFactory sockets = tls.getSocketFactory();
            return new SSLSocketFactory() {
                public String[] getDefaultCipherSuites() {
                    return sockets.getDefaultCipherSuites();
                }

                public String[] getSupportedCipherSuites() {
                    return sockets.getSupportedCipherSuites();
                }

                public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                    return sni(sockets.createSocket(socket, host, port, autoClose));
                }

                public Socket createSocket(String host, int port) throws IOException {
                    return sni(sockets.createSocket(host, port));
                }

                public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
                    return sni(sockets.createSocket(host, port, local, localPort));
                }

                public Socket createSocket(InetAddress host, int port) throws IOException {
                    return sni(sockets.createSocket(host, port));
                }

                public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
                    return sni(sockets.createSocket(host, port, local, localPort));
                }
            };
        }

        private static Socket sni(Socket socket) {
            return new SniSocket((SSLSocket) socket);
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return tls.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return tls.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return tls.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return tls.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return tls.getClientSessionContext();
        }
    }

    @Test
    public void getJsonReturnsFirstGcisRecordOrNull() throws Exception {
        GcisServer.start();
        // Position 1 puts this provider ahead of all others, so SSLContext.getInstance("TLSv1")
        // resolves to DeviceTls while it is installed.
        Security.insertProviderAt(new Provider("DeviceTls", "1", "TLSv1 with SniSocket") {
            {
                put("SSLContext.TLSv1", DeviceTls.class.getName());
            }
        }, 1);
        try {
            // The returned record carries the CrossingId that was asked for; for 000000Z the test
            // expects null rather than an exception.
            assertEquals("123456A", Utils.getJSON(app, "123456A").getString("CrossingId"));
            assertNull(Utils.getJSON(app, "000000Z"));
        } finally {
            // Removed in finally so that a failing assertion does not leave DeviceTls first for
            // later tests in the same JVM.
            Security.removeProvider("DeviceTls");
        }
    }

    @Test
    public void fetchFormValuesQueuesRequestWhoseAnswerIsPrinted() throws Exception {
        GcisServer.start();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so the polling below can see it.
        System.setOut(new PrintStream(printed, true));
        try {
            // fetchFormValues returns null at once, and the answer arrives later through the
            // Volley queue and is only printed. The lambda therefore gives null until the "GIS
            // Server Response" text appears in the captured output.
            assertNull(Utils.fetchFormValues(app, "123457B"));
            CrossingDetailsActivityTest.await(() -> printed.toString().contains("GIS Server Response") ? printed : null);
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("\"CrossingId\":\"123457B\""));
    }

    @Test
    public void createJsonRequestIsUncachedAndPrefixesPath() throws Exception {
        JsonObjectRequest request = Utils.createJsonRequest(Request.Method.POST, "/crossings", new JSONObject(), null, null);
        // The path is appended straight after "baseUrl", with no separator added.
        assertEquals("baseUrl/crossings", request.getUrl());
        assertEquals(Request.Method.POST, request.getMethod());
        assertFalse(request.shouldCache());
        assertTrue(request.getHeaders().isEmpty());
    }

    @Test
    public void convertCollectsStringsUnderTheirKey() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A key collects every string until the next key, so x and y go to A and z goes to B.
        parser.setInput(new StringReader("<plist><dict><key>A</key><string>x</string><string>y</string>"
                + "<key>B</key><string>z</string></dict></plist>"));
        // XmlResourceParser is an interface, so a dynamic proxy hands each call by reflection to
        // the plain pull parser above.
        XmlResourceParser xml = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> method.invoke(parser, args));
        Resources appResources = app.getResources();
        // Built on the application's assets, display metrics and configuration, so only getXml
        // differs, and it returns the proxy for any id.
        Resources resources = new Resources(appResources.getAssets(), appResources.getDisplayMetrics(),
                appResources.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return xml;
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // The id 1 is arbitrary, since getXml above ignores it.
        Map<String, ? extends List<String>> map = Utils.convert(context, 1);
        assertEquals(Arrays.asList("x", "y"), map.get("A"));
        assertEquals(Collections.singletonList("z"), map.get("B"));
    }

    @Test
    public void parseJsonMapsGivesOneStringMapPerValueOrNullOnBadInput() {
        // Each element of the "value" array becomes one map, in order, and the number 2 comes back
        // as the string "2".
        List<Map<String, String>> maps = Utils.parseJsonMaps(
                "{\"value\":[{\"CrossingId\":\"123456A\",\"MainTrk\":2},{\"CrossingId\":\"123457B\"}]}");
        assertEquals(2, maps.size());
        assertEquals("2", maps.get(0).get("MainTrk"));
        assertEquals("123457B", maps.get(1).get("CrossingId"));
        // Text that is not JSON gives null rather than an exception.
        assertNull(Utils.parseJsonMaps("not json"));
    }
}
