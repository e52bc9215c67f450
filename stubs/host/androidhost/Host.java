/*
 * Host stand-in (not part of the app): what a device gives the app and Robolectric leaves out.
 * start() mounts external storage, lets MediaPlayer prepare what it can reach, and routes the
 * example.com hosts of the shipped URLs to a server on this machine that serves the files under
 * stubs/host/www/<host>/<path> (a "<file>.head" beside a file replaces the status line and
 * headers). Services are played by HostContextImpl; idle() and runUntil() let the app's threads,
 * loopers and broadcasts finish.
 */
package androidhost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Host {
    /** Bytes a second that media of unknown length plays at, to give it a duration. */
    static final int BYTES_PER_SECOND = 16000;
    public static final File WWW = new File("stubs/host/www");
    /** Milliseconds the server waits after each 4 KiB of a body (so that a download can be cancelled). */
    public static volatile int chunkDelayMillis;
    static ServerSocket server;

    private Host() {
    }

    public static synchronized void start() throws IOException {
        chunkDelayMillis = 0;
        HostContextImpl.reset(); // a shadow's @Resetter runs only for generated shadows
        if (server == null) {
            server = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
            final Thread acceptor = new Thread(Host::serve, "host-server");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        final Proxy proxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(final URI uri) {
                final String host = uri.getHost();
                return Collections.singletonList(host != null && host.endsWith("example.com")
                        ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(final URI uri, final SocketAddress sa, final IOException e) {
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    }

    /** A data source prepares when it can be read: its duration follows from its length. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(final DataSource source) {
        final String name;
        try {
            final Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            name = (String) field.get(source);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long length;
        if (name.startsWith("http:") || name.startsWith("https:")) {
            try {
                final HttpURLConnection connection =
                        (HttpURLConnection) new URL(name).openConnection();
                connection.setRequestMethod("HEAD");
                // Any reachable URL answering below 400 prepares, whatever its content, unlike a
                // device's MediaPlayer, which fails on data it cannot decode.
                if (connection.getResponseCode() >= 400) {
                    return null;
                }
                length = connection.getContentLengthLong();
                connection.disconnect();
            } catch (final IOException e) {
                return null;
            }
        } else {
            final File file = new File(name.startsWith("file:") ? name.substring(5) : name);
            if (file.isFile()) {
                length = file.length();
            } else if (file.isAbsolute()) {
                return null;
            } else {
                length = -1; // a descriptor, such as a bundled asset
            }
        }
        // A device's MediaPlayer reads the duration from the media itself; here it is only derived
        // from the byte length at 16000 bytes a second. So a 160000-byte file gives 10 seconds, a
        // file under 16000 bytes gives 1 second, and an unknown length gives an hour.
        final int seconds = length < 0 ? 3600 : (int) Math.max(1, length / BYTES_PER_SECOND);
        return new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0);
    }

    /** Runs the main looper and waits for the other loopers until nothing is left to run. */
    public static void idle() {
        for (final Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        HostContextImpl.destroyStopped();
    }

    /** Idles until the condition holds; fails after the timeout. */
    public static void runUntil(final BooleanSupplier condition, final long timeoutMillis) {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void serve() {
        while (true) {
            try {
                final Socket socket = server.accept();
                final Thread worker = new Thread(() -> answer(socket), "host-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (final IOException e) {
                return;
            }
        }
    }

    static void answer(final Socket socket) {
        try (Socket s = socket) {
            final BufferedReader in = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            final String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            final String[] parts = requestLine.split(" ");
            final URI uri = URI.create(parts[1]);
            final File file = new File(WWW, uri.getHost() + uri.getPath());
            final OutputStream out = s.getOutputStream();
            if (!file.isFile()) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            final File head = new File(file.getPath() + ".head");
            final String header = head.isFile()
                    ? new String(Files.readAllBytes(head.toPath()), StandardCharsets.ISO_8859_1)
                            .replace("\r\n", "\n").replace("\n", "\r\n")
                    : "HTTP/1.0 200 OK\r\nContent-Type: " + contentType(file.getName())
                            + "\r\nContent-Length: " + file.length() + "\r\n\r\n";
            out.write(header.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(parts[0])) {
                try (InputStream body = new java.io.FileInputStream(file)) {
                    final byte[] buffer = new byte[4096];
                    int n;
                    while ((n = body.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        out.flush();
                        if (chunkDelayMillis > 0) {
                            Thread.sleep(chunkDelayMillis);
                        }
                    }
                }
            }
            out.flush();
        } catch (final IOException | InterruptedException | RuntimeException e) {
            // the client went away
        }
    }

    static String contentType(final String name) {
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".xml") || name.endsWith(".rss")) {
            return "application/rss+xml";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "text/html";
    }
}
