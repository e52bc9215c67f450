/*
 * AsyncTask that runs read() for one address on a worker thread and passes the resulting
 * StreamInfo to its StreamCallback on the main thread. read() connects and sends a minimal
 * HTTP/1.0 GET, then collects the header bytes. It splits them into a status line and a lowercase
 * header map, and builds the StreamInfo from the status, Location and icy-* headers.
 */
package com.mivorio.dev86290.app230919;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a live stream's information from the headers that its server sends ahead of the audio. A
 * SHOUTcast server answers "ICY 200 OK", which HTTP clients refuse, so the headers are read from a
 * plain socket (through the HTTP proxy that the system names for the address, if any) up to the
 * blank line that ends them, which a CharRingBuffer of the last four chars finds. The result
 * reaches the callback only if the task was not cancelled.
 */
public final class ShoutcastInfoTask extends AsyncTask<String, Void, StreamInfo> implements CancelableTask {
    private static final String HEADER_END = "\r\n\r\n";
    /**
     * Applies both to connecting and to each blocking read.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Cleared by onCancelled, so a cancelled task never delivers a result.
     */
    private StreamCallback callback;

    public ShoutcastInfoTask(final StreamCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(final String... params) {
        return read(params[0]);
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPostExecute(final StreamInfo result) {
        // The isCancelled test also covers a task cancelled after doInBackground finished.
        if (!isCancelled() && callback != null) {
            callback.onStreamInfo(result);
        }
    }

    /**
     * The stream information at this address; empty() when the server can't be reached or sends no
     * headers. A status of 200 means on air, and the address is then the stream's; a redirect's
     * Location is the address to play instead.
     */
    static StreamInfo read(final String address) {
        try {
            final URI uri = new URI(address);
            // Uses the first proxy that the system selector gives for the address; a direct route
            // appears as a DIRECT proxy.
            final Proxy proxy = ProxySelector.getDefault().select(uri).get(0);
            // Only an HTTP proxy is used; any other proxy type falls back to connecting straight
            // to the host.
            final boolean viaProxy = proxy.type() == Proxy.Type.HTTP;
            final Socket socket = new Socket();
            final StringBuilder text = new StringBuilder();
            try {
                // A URI with no port connects on port 80.
                socket.connect(viaProxy ? proxy.address()
                        : new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), TIMEOUT_MILLIS);
                socket.setSoTimeout(TIMEOUT_MILLIS);
                // An empty path becomes "/", and a raw query is appended as given.
                String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
                if (uri.getRawQuery() != null) {
                    path += "?" + uri.getRawQuery();
                }
                final OutputStream out = socket.getOutputStream();
                // Through a proxy the request line carries the full address; a direct request
                // sends only the path and query. ISO-8859-1 writes one byte per character.
                out.write(("GET " + (viaProxy ? address : path) + " HTTP/1.0\r\nHost: " + uri.getHost()
                        + "\r\nIcy-MetaData: 1\r\n\r\n").getBytes("ISO-8859-1"));
                out.flush();
                final InputStream in = new BufferedInputStream(socket.getInputStream());
                final CharRingBuffer last = new CharRingBuffer(HEADER_END.length());
                int c;
                // The end check comes before read, so no byte after the blank line is read; the
                // loop also stops at end of stream, and each byte becomes one char.
                while (!last.endsWith(HEADER_END) && (c = in.read()) != -1) {
                    last.addLast((char) c);
                    text.append((char) c);
                }
            } finally {
                socket.close();
            }
            final String[] lines = text.toString().split("\r\n");
            // "ICY 200 OK" splits into ICY, 200 and OK; an empty reply leaves a single empty part,
            // which gives empty().
            final String[] status = lines[0].split(" ");
            if (status.length < 2) {
                return StreamInfo.empty();
            }
            final Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                final int colon = lines[i].indexOf(':');
                // Lines without a name before the colon are skipped. Names are trimmed and
                // lowercased with Locale.US, values are trimmed, and a repeated header keeps its
                // last value.
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
                }
            }
            final boolean online = "200".equals(status[1]);
            final String location = headers.get("location");
            return new StreamInfo(online, online ? address : location == null ? null : uri.resolve(location).toString(),
                    headers.get("icy-name"), headers.get("icy-genre"), headers.get("icy-description"), headers.get("icy-br"));
        } catch (final Exception e) {
            return StreamInfo.empty();
        }
    }
}
