/*
 * Runs ResourceRequests against three kinds of source: an in-memory Assets source set as the
 * session's resource source, files in a temporary folder, and a local HttpServer. Requests return
 * futures; the await helper attaches an Outcome and runs the test executor until a callback fires,
 * so each check reads either the value or the error of one request. Missing resources and ranges
 * beyond the data must fail with the matching exception instead of returning data.
 */
package com.lanrotro.appfront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appfront.executor.Done;
import appfront.executor.ExecutorInternal;
import appfront.executor.Future;
import appfront.io.ResourceRequest;
import appfront.io.ResourceResponse;
import appfront.io.ResourceResponseHeader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resource requests through the session: bundled assets, files and HTTP.
 */
public class AppSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ExecutorInternal executor;

    /** Bundled resources: one asset, "alarm/readme.txt". */
    static class Assets extends ResourceSource {
        static final byte[] README = "fish ahead".getBytes(StandardCharsets.UTF_8);

        @Override public String getRoot() { return "/android_asset/"; }

        @Override public InputStream openStream(String name) throws IOException {
            // Any name other than the single asset fails with FileNotFoundException, which the
            // missing-resource test expects.
            if (!name.equals("alarm/readme.txt")) throw new FileNotFoundException(name);
            return new ByteArrayInputStream(README);
        }

        @Override public long getLength(String name) { return README.length; }
    }

    /** Records the outcome of a request. */
    static class Outcome extends Done<Object> {
        /**
         * Set by either callback, so await can stop once the request has succeeded or failed.
         */
        boolean done;
        Object value;
        Throwable error;

        @Override public void didSuccess(Object value) { this.value = value; done = true; }
        @Override public void didFail(Throwable error) { this.error = error; done = true; }
    }

    @Before
    public void setUp() {
        executor = new ExecutorInternal(false);
        // Installed before each test so relative URIs such as alarm/readme.txt are served by
        // Assets.
        AppSession.setResourceSource(new Assets());
    }

    @After
    public void tearDown() {
        ServiceHolder.uninstall();
        executor.shutdownNow();
    }

    /** Waits for the request, then runs its callbacks on the test's executor. */
    private Outcome await(Future<?> future) throws InterruptedException {
        Outcome outcome = new Outcome();
        future.done(outcome);
        // Polls for at most 10 seconds, running one executor task at a time and sleeping 2 ms when
        // none is ready; on timeout the Outcome comes back with done false and both value and
        // error null, so the assertion fails instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !outcome.done && System.currentTimeMillis() < end; ) {
            if (!executor.dispatch()) Thread.sleep(2);
        }
        return outcome;
    }

    @Test
    public void readsAssetsAndFilesAndWritesFiles() throws Exception {
        // A relative request resolves against the bundled resources.
        assertEquals("fish ahead", await(new ResourceRequest(URI.create("alarm/readme.txt")).executeAsString()).value);

        // A range reads that part; a range past the end fails with EOFException.
        ByteBuffer part = (ByteBuffer) await(new ResourceRequest(URI.create("alarm/readme.txt"))
            .header("range", "bytes=5-9").executeAsBuffer()).value;
        // bytes=5-9 is inclusive: the five bytes at offsets 5 to 9 of "fish ahead" give "ahead".
        assertEquals("ahead", new String(part.array(), StandardCharsets.UTF_8));
        // bytes=8-11 needs offsets up to 11, but the 10-byte asset ends at offset 9.
        assertTrue(await(new ResourceRequest(URI.create("alarm/readme.txt"))
            .header("range", "bytes=8-11").executeAsBuffer()).error instanceof EOFException);

        File file = new File(folder.getRoot(), "echo.dat");
        // A plain absolute path with no scheme serves as the URI for both the PUT and the read
        // back; the missing-file test uses a file: URI instead.
        URI uri = URI.create(file.getAbsolutePath());
        Outcome written = await(new ResourceRequest(uri).method("PUT").upload("depth 12.5").executeAsBuffer());
        assertEquals(null, written.error);
        assertEquals("depth 12.5", await(new ResourceRequest(uri).executeAsString()).value);
    }

    @Test
    public void missingResourcesAreErrors() throws Exception {
        assertTrue(await(new ResourceRequest(URI.create("alarm/none.wav")).executeAsBuffer()).error
                   instanceof FileNotFoundException);
        URI missing = new File(folder.getRoot(), "none.dat").toURI();
        assertTrue(await(new ResourceRequest(missing).executeAsBuffer()).error instanceof FileNotFoundException);
    }

    @Test
    public void httpRequestSendsTheUploadAndReadsTheReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the method and body after "pong" and copies the X-Unit request header
        // onto the reply, so the test can check what was sent.
        server.createContext("/echo", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("pong " + exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-Unit", exchange.getRequestHeaders().getFirst("X-Unit"));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            // Port 0 at creation lets the system choose a free port, read back here.
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ResourceResponse<String> response = new ResourceRequest(URI.create(base + "/echo"))
                .method("POST").header("X-Unit", "TK-1").upload("ping").executeAsString();
            assertEquals("pong POST ping", await(response).value);
            // The same response also yields the header future; awaiting it after the body gives
            // status 200 and the echoed X-Unit.
            ResourceResponseHeader header = (ResourceResponseHeader) await(response.getHeader()).value;
            assertEquals(200, header.getStatus());
            assertEquals("TK-1", header.get("X-Unit"));

            // No context matches /none, so the server answers 404 and the request fails with an
            // IOException.
            assertTrue(await(new ResourceRequest(URI.create(base + "/none")).executeAsString()).error instanceof IOException);
        } finally {
            server.stop(0);
        }
    }
}
