package com.mirefen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
 * HTTP ({@link #http()}, free port, the JDK's HTTP server): each request is stored as
 * {@link Request}; the answer is the next body given for its path with {@link #reply} (the last
 * one repeats), else 404.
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
    private final HttpServer httpServer;

    private PlatformServer(HttpServer httpServer) {
        this.server = null;
        this.httpServer = httpServer;
        httpServer.createContext("/", this::serveHttp);
        httpServer.start();
    }

    private PlatformServer(ServerSocket server) {
        this.server = server;
        this.httpServer = null;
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
        return new PlatformServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50));
    }

    /** A socket server on 127.0.0.1:port; waits up to 10 s while another run holds the port. */
    public static PlatformServer socket(int port) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            try {
                s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                return new PlatformServer(s);
            } catch (IOException e) {
                s.close();
                if (i >= 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Base URL of the HTTP server, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    /** Queues answers for an HTTP path (or, for the socket server, any key: one queue). */
    public synchronized PlatformServer reply(String path, String... bodies) {
        String key = httpServer != null ? path : "";
        LinkedList<String> q = replies.get(key);
        if (q == null) replies.put(key, q = new LinkedList<>());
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
                            serveSocket(s);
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

    private void serveHttp(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        r.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
        requests.add(r);
        String answer = nextReply(r.path);
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    @Override
    public void close() throws IOException {
        if (httpServer != null) httpServer.stop(0);
        else server.close();
    }
}
