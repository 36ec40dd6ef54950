/*
 * Static start, stop and send controls for one listening socket on port 4000. startServer binds
 * the socket and runs a RoutService on a new thread with a cached thread pool. send writes a line
 * to the service's lastClient. stopServer closes that client and the listener, then clears the
 * state.
 */
package com.mirefen.sport.socket;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    public final static int port= 4000;
    static ExecutorService pool;
    static ServerSocket serverSocket;
    static RoutService service;

    /**关闭服务**/
    public static void stopServer(){
        if(serverSocket!=null) {
            Log.e("","close");
            try {
                // Only the client that the service holds as lastClient is closed here.
                if(service.lastClient!=null)
                    service.lastClient.close();
                serverSocket.close();
                // Clearing both fields lets startServer bind again and turns send into a no-op.
                serverSocket=null;
                service=null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**发送消息**/
    public static void send(String data){
        if (service==null) {
            return;
        }
        if (service.lastClient==null){
            return;
        }
        try {
            // The writer is flushed but not closed, because closing it would close the client
            // socket's stream.
            PrintWriter out=new PrintWriter(new OutputStreamWriter(service.lastClient.getOutputStream(),"UTF-8"));
            out.println(data);
            out.flush();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**开启服务**/
    public static void startServer(){
        // While the server is running, repeated calls do nothing.
        if(serverSocket==null){
            Log.e("", "open");
            pool= Executors.newCachedThreadPool();
            try {
                // If binding fails, serverSocket stays null, so a later call tries again.
                serverSocket = new ServerSocket(port);
                service=new RoutService(pool, serverSocket);
                Thread thread = new Thread(service);
                thread.start();
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
    }


}
