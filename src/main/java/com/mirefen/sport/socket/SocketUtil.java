/*
 * Keeps one lazily created TestClient. disconnect closes its connected socket client and clears
 * the instance, so getInstance then creates a new one.
 */
package com.mirefen.sport.socket;

import com.vilyever.socketclient.SocketClient;

public class SocketUtil {
    private static TestClient client;

    public static TestClient getInstance(){
        if (client==null)
            client = new TestClient();
        return client;
    }
    public static void disconnect(){
        if(client!=null) {
            SocketClient c=client.getLocalSocketClient();
            if (c!=null&&c.isConnected()){
                c.disconnect();
            }
            client=null;
        }
    }
}
