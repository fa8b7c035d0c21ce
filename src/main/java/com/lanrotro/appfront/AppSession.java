/*
 * Turns each createRequest call into a request that runs on a cached thread pool and picks its
 * transport by URI scheme. Each request finishes three futures in order: upload once the body is
 * sent or nothing needs sending, response once status and headers are known, and the request
 * itself with the decoded body. run hands any thrown failure to upload, response and the request
 * alike. Callbacks given to attach run on the executor that was current when createRequest was
 * called, whether the request ends with a result, an error or a cancel. Response carries status,
 * text, length and a lower-cased header map.
 */
package com.lanrotro.appfront;

import appfront.executor.Done;
import appfront.executor.Executor;
import appfront.executor.Future;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * The request engine behind appfront.io.ResourceRequest. Requests run on worker threads: http and
 * https go over HttpURLConnection; file paths under the resource source's root and the asset
 * scheme read bundled resources; other file paths read, write or delete the file; the platform
 * scheme reads the source's raw resources (content URIs). A "range" header of the form
 * bytes=first-last reads that part of a resource and fails with EOFException past its end.
 */
public class AppSession implements RequestFactory {
    /**
     * Gives the root that splits file URIs between bundled resources and plain files, and serves
     * bundled and raw resources.
     */
    @Nonnull private final ResourceSource resourceSource;
    /**
     * Creates threads on demand and reuses idle ones, so concurrent requests do not queue behind
     * each other.
     */
    @Nonnull private final ExecutorService workers = Executors.newCachedThreadPool();

    /**
     * Package-private: outside code installs a session through setResourceSource.
     */
    AppSession(@Nonnull ResourceSource resourceSource) {
        this.resourceSource = resourceSource;
    }

    /**
     * Installs a new session, reading bundled resources from the given source, as the process-wide
     * RequestFactory.
     */
    public static void setResourceSource(@Nonnull ResourceSource resourceSource) {
        ServiceHolder.install(new AppSession(resourceSource));
    }

    @Nonnull public ResourceSource getResourceSource() {
        return resourceSource;
    }

    /**
     * Relative requests resolve to the bundled resources, e.g. file:///android_asset/.
     */
    @Nonnull @Override
    public URI getBaseUri() {
        return Preconditions.checkNotNull(URI.create("file://" + resourceSource.getRoot()));
    }

    /**
     * The request captures the calling thread's executor for its callbacks before it is handed to
     * a worker.
     */
    @Nonnull @Override
    public NetworkRequest createRequest(@Nonnull String method, @Nonnull URI uri, @Nullable String user,
                                        @Nullable String password, @Nonnull List<String[]> headers,
                                        @Nullable Object content, double timeoutSeconds,
                                        boolean withCredentials, @Nonnull BodyType bodyType) {
        // The headers are copied, since the caller may go on changing its list.
        PendingRequest request = new PendingRequest(this, new RequestParams(method, uri, user, password,
            new ArrayList<>(headers), content, timeoutSeconds, withCredentials, bodyType), Executor.currentExecutor());
        // Storing the worker's future lets didCancel cancel the queued or running task.
        request.task = workers.submit(request);
        return request;
    }

    @Override
    public void shutdown() {
        // shutdownNow keeps queued requests from starting and tries to interrupt running ones.
        workers.shutdownNow();
    }

    /**
     * One request. It completes with the body (String, ByteBuffer or Document, null for HEAD and
     * for writes), and fails with the I/O error or, for http, when the status is not 2xx.
     */
    static class PendingRequest extends NetworkRequest implements Runnable {
        @Nonnull final AppSession session;
        @Nonnull final RequestParams params;
        /**
         * Runs the callbacks given to attach.
         */
        @Nonnull private final Executor executor;
        /**
         * Finished with null once the body has been sent, or at once when there is nothing to
         * send; finish returns it.
         */
        @Nonnull private final CancelFuture upload = new CancelFuture(this);
        /**
         * Finished once status and headers are known; isReady reads it.
         */
        @Nonnull private final ResponseFuture response = new ResponseFuture(this);
        /**
         * Guarded by its own lock and emptied on each notifyCallbacks, so a callback added once is
         * handed to the executor at most once.
         */
        @Nonnull private final List<Done<Object>> callbacks = new ArrayList<>();
        /**
         * Set by run, next to the base-class result, before callbacks are notified.
         */
        @Nullable Object result;
        @Nullable Throwable error;
        /**
         * Set after submit; volatile because didCancel may read it from another thread.
         */
        @Nullable volatile java.util.concurrent.Future<?> task;
        /**
         * The open connection while performHttp runs, so a cancel on another thread can disconnect
         * it; null otherwise.
         */
        @Nullable private volatile HttpURLConnection connection;

        PendingRequest(@Nonnull AppSession session, @Nonnull RequestParams params, @Nonnull Executor executor) {
            this.session = session;
            this.params = params;
            this.executor = executor;
        }

        /**
         * True once the response header is known.
         */
        @Override
        public boolean isReady() {
            // For http this turns true before the body is read; for file and resource reads it
            // turns true only after the whole body has been read, since the length comes from it.
            return response.isDone();
        }

        @Override
        public void attach(@Nonnull Done<Object> callback) {
            // Adding under the lock and then checking isDone covers both orders: a callback added
            // after completion is drained by this call, one added before by the completing thread.
            synchronized (callbacks) {
                callbacks.add(callback);
            }
            if (isDone()) {
                notifyCallbacks();
            }
        }

        @Nonnull @Override
        public Future<Void> finish() {
            // Completes when the upload is sent; for GET, HEAD and resource reads that is before
            // anything is read.
            return upload;
        }

        @Nonnull @Override
        public Future<HttpResponse> getResponse() {
            return response;
        }

        @Override
        public void run() {
            Object body;
            try {
                // Failures from any scheme, including parse, URI and range errors, end up in the
                // catch below.
                body = perform();
            } catch (Throwable t) {
                // Upload and response get the same error, so code waiting on either is released
                // too.
                error = t;
                upload.setError(t);
                response.setError(t);
                setError(t);
                notifyCallbacks();
                return;
            }
            // result is set before setResult, so notified callbacks can read it.
            result = body;
            setResult(body);
            notifyCallbacks();
        }

        @Override
        protected boolean didCancel(boolean mayInterruptIfRunning) {
            // Read once into a local, since the worker thread may change the field.
            java.util.concurrent.Future<?> running = task;
            if (running != null) {
                // Cancelling the worker's future interrupts it only when mayInterruptIfRunning is
                // true; a request still queued then never starts.
                running.cancel(mayInterruptIfRunning);
            }
            HttpURLConnection open = connection;
            if (open != null) {
                // Disconnecting breaks a blocking connect or read, which then throws inside
                // performHttp.
                open.disconnect();
            }
            upload.cancel(mayInterruptIfRunning);
            response.cancel(mayInterruptIfRunning);
            notifyCallbacks();
            return true;
        }

        private void notifyCallbacks() {
            List<Done<Object>> pending;
            synchronized (callbacks) {
                // Copied and cleared under the lock, then run outside it, so callbacks added
                // meanwhile wait for the next call.
                pending = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (Done<Object> callback : pending) {
                // States are checked in the order cancelled, error, success, so a request
                // cancelled after failing reports the cancel.
                executor.execute(isCancelled() ? new CancelNotifier(this, callback)
                                 : isError() ? new FailureNotifier(this, callback)
                                 : new SuccessNotifier(this, callback));
            }
        }

        @Nullable
        private Object perform() throws Exception {
            URI uri = params.uri;
            String scheme = uri.getScheme();
            // Scheme checks ignore case, so HTTPS and File match too; any other scheme fails with
            // IOException.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return performHttp();
            }
            ResourceSource source = session.resourceSource;
            if ("file".equalsIgnoreCase(scheme)) {
                String path = uri.getPath();
                if (path == null) {
                    throw new IllegalArgumentException("Path part not found: " + uri);
                }
                // Extra leading slashes are cut down to one so the path can match the root, e.g.
                // //res/a.png becomes /res/a.png.
                while (path.startsWith("//")) {
                    path = path.substring(1);
                }
                String root = source.getRoot();
                // Paths outside the root are plain files; inside it, the rest after the root is
                // the resource name, e.g. root /res/ and path /res/img/a.png give img/a.png.
                if (!path.startsWith(root)) {
                    return performFile(new File(path));
                }
                String name = path.substring(root.length());
                // The length is looked up only for HEAD; otherwise -1 is passed, since readStream
                // then counts the bytes it reads.
                return readStream(source.openStream(name), params.isHead() ? source.getLength(name) : -1);
            } else if ("asset".equalsIgnoreCase(scheme)) {
                String name = uri.getPath();
                if (name == null) {
                    throw new IllegalArgumentException("Path part not found: " + uri);
                }
                while (name.startsWith("/")) {
                    name = name.substring(1);
                }
                return readStream(source.openStream(name), params.isHead() ? source.getLength(name) : -1);
            } else if ("platform".equalsIgnoreCase(scheme)) {
                // The fragment is added back, so the whole text after platform: goes to openRaw,
                // e.g. platform:res/x#y gives res/x#y.
                String raw = uri.getSchemeSpecificPart();
                if (uri.getFragment() != null) {
                    raw = raw + "#" + uri.getFragment();
                }
                return readStream(source.openRaw(raw), params.isHead() ? source.getRawLength(raw) : -1);
            }
            throw new IOException("Invalid uri: " + uri);
        }

        /**
         * GET and HEAD read the file, PUT and POST replace its contents with the upload, DELETE
         * removes it.
         */
        @Nullable
        private Object performFile(@Nonnull File file) throws Exception {
            // Both read through readStream, which returns no body for HEAD.
            if (params.isGet() || params.isHead()) {
                return readStream(new FileInputStream(file), file.length());
            }
            // Every method other than GET, HEAD and DELETE writes the payload to the file.
            if ("DELETE".equals(params.method)) {
                // A missing file fails with FileNotFoundException before delete is tried, so it
                // can be told apart from a failed delete.
                if (!file.exists()) {
                    throw new FileNotFoundException(file.getPath());
                }
                if (!file.delete()) {
                    throw new IOException("Cannot delete " + file);
                }
            } else {
                // A PUT makes the folders of its path, as the snapshot's DCIM/TankenmaruSMART.
                file.getParentFile().mkdirs();
                // The file's contents are replaced, not appended to; a null payload leaves an
                // empty file.
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytesOf(params.payload));
                } finally {
                    out.close();
                }
            }
            // Writes and deletes report 200 with length 0 and no headers, and the body is null.
            upload.setResult(null);
            response.setResult(new Response(200, "OK", 0, new HashMap<String, String>()));
            return null;
        }

        /**
         * @param length the resource's length, needed for HEAD only
         */
        @Nullable
        private Object readStream(@Nonnull InputStream in, long length) throws Exception {
            try {
                // Nothing is uploaded to a resource, so the upload future finishes first.
                upload.setResult(null);
                if (params.isHead()) {
                    // HEAD reports the passed length as an int and returns no body; finally still
                    // closes the stream.
                    response.setResult(new Response(200, "OK", (int) length, new HashMap<String, String>()));
                    return null;
                }
                byte[] bytes;
                // header matches names exactly, so only a lower-case range header is seen here.
                String range = header("range");
                if (range != null && range.startsWith("bytes=")) {
                    // Split into at most two parts, e.g. bytes=10-19 gives first 10 and last 19,
                    // and bytes=10- gives an empty last part, meaning to the end.
                    String[] bounds = range.substring("bytes=".length()).split("-", 2);
                    long first = Long.parseLong(bounds[0].trim());
                    skipFully(in, first);
                    if (bounds[1].trim().isEmpty()) {
                        bytes = readAll(in);
                    } else {
                        // The last byte is inclusive, so bytes=10-19 reads 19 - 10 + 1 = 10 bytes.
                        bytes = new byte[(int) (Long.parseLong(bounds[1].trim()) - first + 1)];
                        // Throws EOFException if the resource ends before the last byte.
                        readFully(in, bytes);
                    }
                    // The reported length is the number of bytes read, not the resource's length.
                    response.setResult(new Response(206, "Partial Content", bytes.length, new HashMap<String, String>()));
                } else {
                    bytes = readAll(in);
                    response.setResult(new Response(200, "OK", bytes.length, new HashMap<String, String>()));
                }
                // Resources carry no content type, so STRING bodies decode as UTF-8.
                return toBody(bytes, null);
            } finally {
                // Closes the stream on every path, including HEAD and range errors.
                in.close();
            }
        }

        @Nullable
        private Object performHttp() throws Exception {
            HttpURLConnection http = (HttpURLConnection) params.uri.toURL().openConnection();
            // Set before any network step, so didCancel can disconnect a connect that is in
            // progress.
            connection = http;
            try {
                http.setRequestMethod(params.method);
                if (params.timeoutSeconds > 0) {
                    // One timeout serves both connect and read, rounded up to whole milliseconds,
                    // e.g. 2.5 s gives 2500 ms and 0.0001 s gives 1 ms; a timeout of 0 or less
                    // keeps the connection's defaults.
                    int millis = (int) Math.ceil(params.timeoutSeconds * 1000);
                    http.setConnectTimeout(millis);
                    http.setReadTimeout(millis);
                }
                if (params.user != null) {
                    // Basic authentication from user:password, with a null password sent as empty;
                    // NO_WRAP keeps line breaks out of the encoded value.
                    String credentials = params.user + ":" + (params.password == null ? "" : params.password);
                    http.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString(
                        credentials.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
                }
                for (String[] header : params.headers) {
                    // addRequestProperty keeps repeated names as separate values, so an
                    // Authorization header given here is added next to the one set above.
                    http.addRequestProperty(header[0], header[1]);
                }
                // A body is sent for every method but GET and HEAD, and only when there is a
                // payload.
                if (params.payload != null && !params.isGet() && !params.isHead()) {
                    byte[] content = bytesOf(params.payload);
                    // A type is chosen only when the caller gave no exact lower-case content-type
                    // header, e.g. a String payload goes out as UTF-8 text.
                    if (header("content-type") == null) {
                        http.setRequestProperty("Content-Type", params.payload instanceof String ? "text/plain;charset=UTF-8"
                                                : params.payload instanceof Document ? "application/xml" : "application/octet-stream");
                    }
                    http.setDoOutput(true);
                    // Fixed-length mode sends the exact Content-Length and streams the body
                    // instead of buffering it again.
                    http.setFixedLengthStreamingMode(content.length);
                    OutputStream out = http.getOutputStream();
                    try {
                        out.write(content);
                    } finally {
                        out.close();
                    }
                }
                // The upload counts as done once the body is written, or at once when no body is
                // sent, before any response is awaited.
                upload.setResult(null);

                // Blocks until the server's status line and headers arrive.
                int status = http.getResponseCode();
                Map<String, String> headers = new HashMap<>();
                // The null key holds the status line and is skipped; repeated values are joined
                // with commas, e.g. Set-Cookie values a and b give a, b under set-cookie.
                for (Map.Entry<String, List<String>> field : http.getHeaderFields().entrySet()) {
                    if (field.getKey() != null) {
                        StringBuilder value = new StringBuilder();
                        for (String part : field.getValue()) {
                            value.append(value.length() == 0 ? "" : ", ").append(part);
                        }
                        headers.put(field.getKey().toLowerCase(Locale.ROOT), value.toString());
                    }
                }
                // Response finishes before the body is read, so isReady can turn true while the
                // body is still downloading.
                response.setResult(new Response(status, http.getResponseMessage(), http.getContentLength(), headers));
                if (params.isHead()) {
                    return null;
                }
                // Error statuses read from the error stream, which can be null when there is no
                // body.
                InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
                byte[] bytes = new byte[0];
                if (in != null) {
                    try {
                        bytes = readAll(in);
                    } finally {
                        in.close();
                    }
                }
                // The body is read before the status is checked; any status outside 2xx that
                // reaches here fails the request, and its body is dropped.
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + " " + http.getResponseMessage() + ": " + params.uri);
                }
                // The charset comes from the response's content type and is used only for STRING
                // bodies.
                return toBody(bytes, charsetOf(headers.get("content-type")));
            } finally {
                // Disconnect runs on every path, and connection is cleared so a later cancel does
                // not touch it.
                http.disconnect();
                connection = null;
            }
        }

        @Nullable
        private String header(@Nonnull String name) {
            // Names must match exactly, case included, and the first match wins.
            for (String[] header : params.headers) {
                if (header[0].equals(name)) {
                    return header[1];
                }
            }
            return null;
        }

        @Nullable
        private Object toBody(@Nonnull byte[] bytes, @Nullable String charset) throws Exception {
            switch (params.bodyType) {
            case STRING:
                // UTF-8 is used when no charset is given; an unknown charset name makes
                // Charset.forName throw.
                return new String(bytes, charset != null ? Charset.forName(charset) : Charset.forName("UTF-8"));
            case DOCUMENT:
                // The bytes are parsed as XML with a default builder; a parse error fails the
                // request.
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
            default:
                // Every other body type wraps the bytes without copying them.
                return ByteBuffer.wrap(bytes);
            }
        }

        @Nullable
        private static String charsetOf(@Nullable String contentType) {
            if (contentType != null) {
                // Parameters are split on semicolons and the key is matched without regard to
                // case, e.g. text/html; Charset="utf-8" gives utf-8 with its quotes removed.
                for (String part : contentType.split(";")) {
                    part = part.trim();
                    if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                        return part.substring("charset=".length()).replace("\"", "");
                    }
                }
            }
            return null;
        }

        @Nonnull
        private static byte[] bytesOf(@Nullable Object content) throws Exception {
            // A null payload sends an empty body.
            if (content == null) {
                return new byte[0];
            } else if (content instanceof String) {
                return ((String) content).getBytes("UTF-8");
            } else if (content instanceof ByteBuffer) {
                // duplicate copies the remaining bytes without moving the caller's buffer
                // position.
                ByteBuffer buffer = ((ByteBuffer) content).duplicate();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                return bytes;
            } else {
                // Any other payload is cast to a DOM Document and serialized by a default
                // transformer; another type fails the cast.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource((Document) content), new StreamResult(out));
                return out.toByteArray();
            }
        }

        @Nonnull
        private static byte[] readAll(@Nonnull InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 16384-byte chunks until end of stream; an empty stream gives an empty
            // array.
            byte[] buffer = new byte[16384];
            for (int read; (read = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }

        private static void readFully(@Nonnull InputStream in, @Nonnull byte[] bytes) throws IOException {
            // read may return fewer bytes than asked for, so the loop goes on until the array is
            // full.
            for (int length = 0; length < bytes.length; ) {
                int read = in.read(bytes, length, bytes.length - length);
                if (read < 0) {
                    throw new EOFException();
                }
                length += read;
            }
        }

        private static void skipFully(@Nonnull InputStream in, long count) throws IOException {
            // skip may move less than asked, or not at all; when it returns 0 or less, one byte is
            // read to tell end of stream from a slow stream, e.g. skipping 10 bytes of a 4-byte
            // resource throws EOFException.
            while (count > 0) {
                long skipped = in.skip(count);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        throw new EOFException();
                    }
                    skipped = 1;
                }
                count -= skipped;
            }
        }
    }

    /**
     * The status and header of a response; header names are lower case.
     */
    static class Response implements HttpResponse {
        private final int statusCode;
        @Nonnull private final String statusText;
        private final int contentLength;
        @Nonnull private final Map<String, String> headers;

        Response(int statusCode, @Nullable String statusText, int contentLength, @Nonnull Map<String, String> headers) {
            this.statusCode = statusCode;
            // A null status text becomes empty, so getText never returns null.
            this.statusText = statusText == null ? "" : statusText;
            this.contentLength = contentLength;
            // The map is kept as given; performHttp fills it with lower-case names, which
            // getHeader relies on.
            this.headers = headers;
        }

        @Override
        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public boolean isSuccessful() {
            // Success is 2xx only, the same range that performHttp accepts.
            return statusCode >= 200 && statusCode < 300;
        }

        @Nullable @Override
        public String getHeader(@Nonnull String name) {
            // The name is lower-cased for the lookup, so Content-Type and content-type find the
            // same entry.
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        @Nonnull @Override
        public String getText() {
            return statusText;
        }

        @Override
        public int getContentLength() {
            // For http this is -1 when the server sends no length; resource HEAD responses carry
            // the length passed to readStream, cast to int.
            return contentLength;
        }
    }
}
