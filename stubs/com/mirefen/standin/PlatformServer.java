package com.mirefen.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the servers the app talks to and that can't be had here: the score platforms'
 * HTTP servers (roster sync, score upload, version check, video/monitor calls; the app's platform
 * URL setting points here) and the PC program's (上位机) socket server (the PC address setting points
 * at 127.0.0.1; the app fixes the port). It knows no protocol: it stores every request it gets, and
 * answers with the bodies the run hands it. A run starts it on 127.0.0.1 and closes it.
 *
 * HTTP ({@link #http()}, free port): each request is stored as {@link Request}; the answer is the
 * next body given for its path with {@link #reply} (the last one repeats), else 404.
 *
 * Socket ({@link #socket(int)}): each connection's bytes up to its close are stored as one string
 * in {@link #received}. When the client pauses after sending while a line is queued with
 * {@link #reply}, that line is sent back (followed by a newline).
 */
public class PlatformServer implements Closeable {
    /** One HTTP request as received. */
    public static class Request {
        public String method, path, query, body;
        public final Map<String, String> headers = new HashMap<>();

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, LinkedList<String>> replies = new HashMap<>();
    private final ServerSocket server;
    private final boolean isHttp;

    private PlatformServer(ServerSocket server, boolean isHttp) {
        this.server = server;
        this.isHttp = isHttp;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "PlatformServer");
        t.setDaemon(true);
        t.start();
    }

    /** An HTTP server on a free port of 127.0.0.1. */
    public static PlatformServer http() throws IOException {
        return new PlatformServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), true);
    }

    /** A socket server on 127.0.0.1:port; waits up to 10 s while another run holds the port. */
    public static PlatformServer socket(int port) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            try {
                s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                return new PlatformServer(s, false);
            } catch (IOException e) {
                s.close();
                if (i >= 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Base URL of the HTTP server, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** Queues answers for an HTTP path (or, for the socket server, any key: one queue). */
    public synchronized PlatformServer reply(String path, String... bodies) {
        LinkedList<String> q = replies.get(isHttp ? path : "");
        if (q == null) replies.put(isHttp ? path : "", q = new LinkedList<>());
        for (String b : bodies) q.add(b);
        return this;
    }

    private synchronized String nextReply(String path) {
        LinkedList<String> q = replies.get(path);
        if (q == null || q.isEmpty()) return null;
        return q.size() > 1 ? q.removeFirst() : q.getFirst();
    }

    /** Requests received on a path. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) list.add(r);
        return list;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isHttp) serveHttp(s);
                            else serveSocket(s);
                        } catch (IOException ignored) {
                        } finally {
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveSocket(Socket s) throws IOException {
        s.setSoTimeout(200);
        InputStream in = s.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        boolean answered = false;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            int n;
            try {
                n = in.read(buf);
            } catch (SocketTimeoutException e) {
                if (got.size() > 0 && !answered) {
                    String line = nextReply("");
                    answered = true;
                    if (line != null) {
                        s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        s.getOutputStream().flush();
                    }
                }
                continue;
            } catch (IOException e) {
                break;
            }
            if (n < 0) break;
            got.write(buf, 0, n);
        }
        received.add(new String(got.toByteArray(), StandardCharsets.UTF_8));
    }

    private void serveHttp(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        Request r = new Request();
        String[] first = readLine(in).split(" ");
        r.method = first[0];
        String target = first.length > 1 ? first[1] : "/";
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        r.query = q < 0 ? null : target.substring(q + 1);
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            int c = line.indexOf(':');
            if (c > 0) r.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            for (int len; (len = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                copy(in, body, len);
            }
            readLine(in);
        } else if (r.headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(r.headers.get("content-length")));
        }
        r.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
        requests.add(r);
        String answer = nextReply(r.path);
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        OutputStream os = s.getOutputStream();
        os.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        os.write(out);
        os.flush();
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, int len) throws IOException {
        byte[] buf = new byte[8192];
        while (len > 0) {
            int n = in.read(buf, 0, Math.min(len, buf.length));
            if (n < 0) throw new IOException("closed");
            to.write(buf, 0, n);
            len -= n;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
