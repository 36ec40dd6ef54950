package com.mirefen.sport.socket;

import com.elvishew.xlog.XLog;
import com.vilyever.socketclient.SocketClient;

/**
 * Local client of the remote-control server (Server, port 4000) on this device, for trying the
 * PC commands without a PC. Replies are logged.
 */
public class TestClient implements SocketClient.SocketClientListener {
    private final SocketClient localSocketClient;

    public TestClient() {
        localSocketClient = new SocketClient("localhost", Server.port);
        localSocketClient.setSocketClientListener(this);
        localSocketClient.connect();
    }

    public SocketClient getLocalSocketClient() {
        return localSocketClient;
    }

    @Override
    public void onConnected(SocketClient client) {
        XLog.i("test client connected");
    }

    @Override
    public void onDisconnected(SocketClient client) {
        XLog.i("test client disconnected");
    }

    @Override
    public void onResponse(SocketClient client, String line) {
        XLog.i("test client receive:" + line);
    }
}
