package com.mirefen.sport.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * Accepts PC connections on the server socket and hands each one to a MessageService on the pool.
 * The newest connection is kept as lastClient, the one Server.send answers.
 */
public class RoutService implements Runnable {
    private final ExecutorService pool;
    private final ServerSocket serverSocket;
    volatile Socket lastClient;

    public RoutService(ExecutorService pool, ServerSocket serverSocket) {
        this.pool = pool;
        this.serverSocket = serverSocket;
    }

    @Override
    public void run() {
        try {
            while (!serverSocket.isClosed()) {
                Socket client = serverSocket.accept();
                lastClient = client;
                pool.execute(new MessageService(serverSocket, client));
            }
        } catch (IOException e) {
            // accept fails once stopServer closes the socket
            System.out.println("Server/RoutService: " + e.getMessage());
        } finally {
            pool.shutdown();
        }
    }
}
