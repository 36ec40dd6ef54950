// Stand-in for the vilyever SocketClient library: a small line-based TCP client. connect() opens
// the socket on a background thread; each line received is passed to the listener.
package com.vilyever.socketclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

public class SocketClient {
    /** Told about the connection state and every received line (called on the reader thread). */
    public interface SocketClientListener {
        void onConnected(SocketClient client);

        void onDisconnected(SocketClient client);

        void onResponse(SocketClient client, String line);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final String mHost;
    private final int mPort;
    private volatile Socket mSocket;
    private SocketClientListener mListener;

    public SocketClient(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setSocketClientListener(SocketClientListener listener) {
        mListener = listener;
    }

    public void connect() {
        if (mSocket != null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(mHost, mPort), 10000);
                    mSocket = s;
                    if (mListener != null) mListener.onConnected(SocketClient.this);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                    String line;
                    while ((line = in.readLine()) != null)
                        if (mListener != null) mListener.onResponse(SocketClient.this, line);
                } catch (IOException ignored) {
                } finally {
                    boolean wasConnected = mSocket == s;
                    disconnect();
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    if (wasConnected && mListener != null) mListener.onDisconnected(SocketClient.this);
                }
            }
        }, "SocketClient").start();
    }

    public boolean isConnected() {
        Socket s = mSocket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void disconnect() {
        Socket s = mSocket;
        mSocket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Sends the text followed by a newline; false when not connected or the write fails. */
    public boolean sendString(String line) {
        Socket s = mSocket;
        if (s == null) return false;
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write((line + "\n").getBytes(UTF8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
