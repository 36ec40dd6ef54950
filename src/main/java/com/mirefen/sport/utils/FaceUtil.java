/*
 * Runs a TCP server that receives short text messages and republishes them on the EventBus.
 * initFaceReceiver binds a ServerSocket and starts an accept loop on its own thread; each
 * connection gets a further thread that reads one message, echoes it back and posts it as an
 * event. stopFaceReceiver sets the exit flag and closes the server, which makes the blocked accept
 * throw and ends the loop.
 */
package com.mirefen.sport.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.simple.eventbus.EventBus;

public class FaceUtil {
    Socket mySocket;
    ServerSocket server = null;
    static FaceUtil instance = null;
    /**
     * Checked before each accept; set by stopFaceReceiver.
     */
    private boolean isExit = false;

    private FaceUtil() {

    }

    public static FaceUtil getInstance() {
        if (instance == null) {
            instance = new FaceUtil();
        }
        return instance;
    }


    public void initFaceReceiver(int port) {
        try {
            server = new ServerSocket(port);
            System.out.println("启动服务成功port:" + port);
        } catch (IOException e) {
            System.out.println("启动server失败，错误原因：" + e.getMessage());
        }
        // A failed bind leaves server null on first use, so no accept thread is started.
        if (server == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    while (!isExit) {
                        final Socket socket = server.accept();
                        final String address = socket.getRemoteSocketAddress().toString();
                        // 线程处理每个socket
                        new Thread(new Runnable() {
                            public void run() {
                                InputStream is = null;
                                try {
                                    synchronized (this) {
                                        // mySocket keeps the most recently accepted connection.
                                        mySocket = socket;
                                    }
                                    is = socket.getInputStream();
                                    InputStreamReader isr = new InputStreamReader(
                                            socket.getInputStream(), "UTF-8");
                                    byte in1[] = new byte[1024];
                                    int len = -1;

                                    // A single read of up to 1024 bytes forms the message; it is
                                    // decoded with the platform default charset and echoed back
                                    // before being posted.
                                    if ((len = is.read(in1)) != -1) {
                                        String result = new String(in1, 0, len);
                                        socket.getOutputStream().write(result.getBytes());
                                        //发送事件
                                        EventBus.getDefault().post(result,"com.tcl.navigator.hostchart");
                                        isr.close();
                                        socket.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("错误信息为：" + e.getMessage());
                                } finally {
                                    synchronized (this) {
                                        System.out.println("关闭链接："
                                                + address);
                                    }
                                    try {
                                        // The socket is closed here on every path, including when
                                        // the first read hits end of stream.
                                        socket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopFaceReceiver() {
        // The flag alone would not stop a thread blocked in accept; closing the server is what
        // interrupts it.
        isExit = true;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
