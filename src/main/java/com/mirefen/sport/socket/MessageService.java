/*
 * Serves one connected client on its own thread. It reads UTF-8 text lines, parses each one as
 * JSON and picks a command by its order field. It posts the parsed object to the default EventBus
 * and, for most commands, writes back an acknowledgement line. The socket is closed when the
 * client ends the stream or a read fails.
 */
package com.mirefen.sport.socket;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.simple.eventbus.EventBus;

/**
 * 面对客户服务
 */
public class MessageService implements Runnable {
    private final Socket client;
    private final ServerSocket serverSocket;

    MessageService(ServerSocket serverSocket, Socket client) {
        this.client = client;
        this.serverSocket = serverSocket;
    }

    @Override
    public void run() {
        String clientName = client.getInetAddress().toString();
        String line;
        BufferedReader in;
        PrintWriter out;
        try {
            in = new BufferedReader(new InputStreamReader(client.getInputStream(),"UTF-8"));
            out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(),"UTF-8"));
            System.out.println("Waiting for "+clientName);
            Gson gson=new Gson();
            // readLine returns null once the client closes its side, which ends the loop and leads
            // to the finally block.
            while ((line = in.readLine()) != null) {
                System.out.println(clientName+": "+line);
                SimpleOrder order;
                try {
                    // A blank line makes Gson return null, which the check below skips.
                    order = gson.fromJson(line, SimpleOrder.class);
                } catch (JsonSyntaxException e) {
                    continue;// 不是 JSON 的一行被忽略，连接保持
                }
                if(order!=null && order.getOrder()!=null){
                    // Upper-casing lets "start" and "Start" match. An unknown order matches no
                    // case, so it is ignored and gets no reply. The same line is then parsed a
                    // second time into the command's own class.
                    switch (order.getOrder().toUpperCase()){
                        case "START":
                            EventBus.getDefault().post(gson.fromJson(line,Mstsc.class));
                            // The acknowledgement is an Order built with two empty strings.
                            // Flushing sends it immediately instead of leaving it in the writer's
                            // buffer.
                            out.println(gson.toJson(new Order("","")));
                            out.flush();
                            break;
                        case "STARTS":
                            EventBus.getDefault().post(gson.fromJson(line,Mstscs.class));
                            out.println(gson.toJson(new Order("","")));
                            out.flush();
                            break;
                        case "QUERY":
                            // QUERY is only posted; no acknowledgement is written on this
                            // connection.
                            EventBus.getDefault().post(gson.fromJson(line,Order.class));
                            break;
                        case "SAVE":
                        case "CANCEL":
                            EventBus.getDefault().post(gson.fromJson(line,Order.class));
                            out.println(gson.toJson(new Order("","")));
                            out.flush();
                            break;
                    }
                }

            }
        } catch (IOException ioe) {
            System.out.println("Server/MessageService: IOException");

        }finally {
            // Closing only a still-open socket avoids a second close. Errors from close are
            // ignored because the thread is ending anyway.
            if (client.isClosed() == false) {
                System.out.println("Server: Client disconnected");
                try{
                    client.close();
                }catch (IOException ioe){ }
            }
        }
    }
}
