/*
 * A JUnit rule that starts a new BackendServer on a free port before each test, points the
 * dmt.api.url property and the JVM HTTP proxy at it, and clears all three afterwards. call lets a
 * test reach the server outside the app through its own OkHttpClient. waitFor and settle spin the
 * Robolectric main looper so that callbacks posted from OkHttp threads get run.
 */
package com.velvevan.dmt;

import com.velvevan.dmt.util.api.ApiHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.backend.BackendServer;

import static org.junit.Assert.fail;

/**
 * JUnit rule: a fresh stub backend per test on a free port, with dmt.api.url pointed at it and the
 * JVM's HTTP proxy too (the stub stands in for the download host; the JDK's default
 * http.nonProxyHosts keeps localhost direct).
 * waitFor/settle run the main looper while OkHttp callbacks finish on their threads.
 */
public class TestBackend extends ExternalResource {

    /**
     * A separate client from the app's, so direct calls never appear in the dispatcher counts that
     * settle watches.
     */
    private static final OkHttpClient direct = new OkHttpClient();
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer();
        // Port 0 asks for any free port; start returns the one bound, which the proxy port reuses.
        int port = server.start(0);
        System.setProperty("dmt.api.url", server.url());
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("dmt.api.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Calls the backend directly (not through the app): api + key/value pairs; returns the body. */
    public String call(String api, String... kv) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // kv alternates name and value, e.g. call("x", "a", "1", "b", "2") posts a=1 and b=2; an
        // odd count throws ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        return direct.newCall(new Request.Builder().url(server.url() + api).post(body.build()).build())
                .execute().body().string();
    }

    /** Idles the main looper until condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Checks right after each idle, so a condition that is already true returns without
        // sleeping. Otherwise it polls every 20 ms until the deadline, where fail throws an
        // AssertionError.
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + timeoutMs + " ms");
            }
            sleep();
        }
    }

    /** Waits until no app backend call is queued or running and the main looper is idle. */
    public static void settle() {
        final OkHttpClient client;
        try {
            // The app's OkHttpClient is read by reflection from ApiHelper's static field client.
            Field field = ApiHelper.class.getDeclaredField("client");
            field.setAccessible(true);
            client = (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        final int[] quiet = {0};
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Counts consecutive polls with no running or queued call, each just after an
                // idle. Three in a row, about 40 ms apart, are required, because a callback run on
                // the looper can start a new call right after the dispatcher emptied.
                quiet[0] = client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0
                        ? quiet[0] + 1 : 0;
                return quiet[0] >= 3;
            }
        }, 10000);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
