package com.zenrazo.spacemarble;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.junit.rules.ExternalResource;

/**
 * The HTTP stand-in for the code's ad and signal servers: MockWebServers reached as the JVM's HTTP
 * and HTTPS proxies, so the code's own host names and URLs reach them unchanged. HTTPS comes
 * through a CONNECT tunnel to {@code tls}, whose certificate names the signal hosts and is the one
 * the JVM trusts while the rule runs. Both servers answer from one queue and record into one.
 */
public class HttpStandIn extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private final MockWebServer tls = new MockWebServer();
    private final QueueDispatcher answers = new QueueDispatcher();
    private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    private SSLSocketFactory jvmDefault;

    @Override
    protected void before() throws Throwable {
        Dispatcher dispatcher = new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getMethod().equals("CONNECT")) return peek();
                requests.add(request);
                return answers.dispatch(request);
            }
            // Opens TLS after the CONNECT answer; the plain server reads nothing else from it.
            @Override public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            @Override public void shutdown() {
                answers.shutdown();
            }
        };
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("ad.signalhub.example")
                .addSubjectAlternativeName("workad.signalhub.example").build();
        tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        jvmDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        for (MockWebServer each : new MockWebServer[] {server, tls}) {
            each.setDispatcher(dispatcher);
            each.start();
        }
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", tls.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
    }

    @Override
    protected void after() {
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(jvmDefault);
        for (MockWebServer each : new MockWebServer[] {server, tls}) {
            try {
                each.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    public void enqueue(String body) {
        answers.enqueueResponse(new MockResponse().setBody(body));
    }

    /** An ad answer with the given elements, e.g. enqueueAd("ADID", "A1", "IMG", "http://img.example/a.png"). */
    public void enqueueAd(String... elements) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AD>");
        for (int i = 0; i < elements.length; i += 2) {
            xml.append('<').append(elements[i]).append('>').append(elements[i + 1])
               .append("</").append(elements[i]).append('>');
        }
        enqueue(xml.append("</AD>").toString());
    }

    public void enqueueImage() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("img/AdCronyLib_X_Button.png")) {
            answers.enqueueResponse(new MockResponse().setBody(new Buffer().readFrom(in)));
        }
    }

    public void enqueueMissing() {
        answers.enqueueResponse(new MockResponse().setResponseCode(404));
    }

    public RecordedRequest take() throws InterruptedException {
        RecordedRequest request = requests.poll(10, TimeUnit.SECONDS);
        if (request == null) fail("no request reached the stand-in");
        return request;
    }

    public void assertNothingSent() throws InterruptedException {
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
    }

    /** The URL a request asked the stand-in for, as the code wrote it. */
    public static String url(RecordedRequest request) {
        String target = request.getRequestLine().split(" ")[1];
        return request.getHandshake() == null ? target : "https://" + request.getHeader("Host") + target;
    }

    /** Runs the main looper until the condition holds, as the app's threads post back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
