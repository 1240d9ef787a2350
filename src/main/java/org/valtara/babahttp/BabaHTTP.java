/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the status, body and error
 * text together in a KResponse instead of throwing. request configures the connection, sends the
 * optional body, picks the normal or error stream by status and drains it through readAllBytes.
 * The connection is disconnected on every exit path.
 */
package org.valtara.babahttp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BabaHTTP {
    private BabaHTTP() {}

    /**
     * Status 0 with an empty body marks a failure before any HTTP status was read, and error then
     * holds the exception message, which can itself be null. A finished exchange has a null error,
     * even for 4xx or 5xx.
     */
    public static final class KResponse {
        public final int status;
        public final byte[] bytes;
        public final String error;

        public KResponse(int status, byte[] bytes, String error) {
            this.status = status;
            this.bytes = bytes;
            this.error = error;
        }
    }

    /**
     * Copies up to 8192 bytes per read until read returns -1, so the whole body is held in memory;
     * an empty stream yields a zero-length array.
     */
    private static byte[] readAllBytes(BufferedInputStream in) throws IOException {
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static KResponse request(
            String method,
            String urlString,
            String userAgent,
            String contentType,
            String extraHeaders,
            byte[] body,
            int timeoutSeconds
    ) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            // A null method falls back to GET; an unknown method name throws, which ends in the
            // status-0 result below.
            conn.setRequestMethod(method == null ? "GET" : method);
            conn.setInstanceFollowRedirects(true);

            // HttpURLConnection treats 0 as no timeout, so a timeoutSeconds of 0 waits
            // indefinitely; 30 gives 30000 ms for the connect and again for each read.
            int timeoutMs = timeoutSeconds * 1000;
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);

            conn.setUseCaches(false);
            conn.setDoInput(true);

            // An empty array counts as no body, so output is enabled only when there is at least
            // one byte to send.
            boolean hasBody = (body != null && body.length > 0);
            if (hasBody) {
                conn.setDoOutput(true);
            }

            if (userAgent != null && !userAgent.isEmpty()) {
                conn.setRequestProperty("User-Agent", userAgent);
            }

            if (contentType != null && !contentType.isEmpty()) {
                conn.setRequestProperty("Content-Type", contentType);
            }

            if (extraHeaders != null && !extraHeaders.isEmpty()) {
                // Expect "Header: Value" separated by CRLF
                String[] lines = extraHeaders.split("\r\n");
                for (String line : lines) {
                    int idx = line.indexOf(':');
                    // idx > 0 skips lines with no colon or a leading one; "X-Token:  abc " gives
                    // key X-Token and value abc. setRequestProperty replaces earlier values, so a
                    // User-Agent or Content-Type here overrides the parameters above.
                    if (idx > 0) {
                        String k = line.substring(0, idx).trim();
                        String v = line.substring(idx + 1).trim();
                        conn.setRequestProperty(k, v);
                    }
                }
            }

            // Every header is set before this call, because HttpURLConnection rejects request
            // properties once connected.
            conn.connect();

            if (hasBody) {
                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = conn.getResponseCode();
            BufferedInputStream in;
            // 4xx and 5xx responses are read from the error stream, so the caller still gets the
            // server's error body with the real status; a response with no body has no error
            // stream and reads as empty.
            if (status >= 400) {
                InputStream errorStream = conn.getErrorStream();
                in = new BufferedInputStream(
                        errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
            } else {
                in = new BufferedInputStream(conn.getInputStream());
            }

            byte[] responseBytes;
            try {
                responseBytes = readAllBytes(in);
            } finally {
                in.close();
            }

            return new KResponse(status, responseBytes, null);

        } catch (Exception e) {
            // A bad URL, refused connection or timeout all land here as status 0.
            return new KResponse(0, new byte[0], e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
