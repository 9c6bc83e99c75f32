package com.zenrazo.spacemarble;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.rules.ExternalResource;

/**
 * The HTTP stand-in for the code's ad and signal servers: a MockWebServer reached as the JVM's
 * HTTP proxy, so the code's own host names and URLs reach it unchanged.
 */
public class HttpStandIn extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    public void enqueue(String body) {
        server.enqueue(new MockResponse().setBody(body));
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
            server.enqueue(new MockResponse().setBody(new Buffer().readFrom(in)));
        }
    }

    public void enqueueMissing() {
        server.enqueue(new MockResponse().setResponseCode(404));
    }

    public RecordedRequest take() throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) fail("no request reached the stand-in");
        return request;
    }

    public void assertNothingSent() throws InterruptedException {
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    /** The URL a request asked the stand-in for, as the code wrote it. */
    public static String url(RecordedRequest request) {
        return request.getRequestLine().split(" ")[1];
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
