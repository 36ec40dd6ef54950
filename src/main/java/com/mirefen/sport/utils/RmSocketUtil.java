/*
 * Sends one UTF-8 string over a new TCP connection to port 20155 of the given host, off the main
 * thread, and reports progress, failure or success to a listener on the Android main thread. The
 * emitting side runs on the io scheduler: it emits a progress message, connects with a 5 s connect
 * timeout and a 10 s read timeout, writes and flushes the text, then completes. Any exception
 * becomes onError with a message prefix naming the failing stage. The observer passes each event
 * to the matching listener method, each call guarded by a null check.
 */
package com.mirefen.sport.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class RmSocketUtil {
    private RmSocketUtil(){}
    static RmSocketUtil instance=null;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * class keeps no instance fields.
     */
    public static RmSocketUtil getInstance(){
        if (instance==null) {
            instance=new RmSocketUtil();
        }
        return instance;
    }

    /**
     * 这里写死编码格式为 UTF-8 如果有更改 自行在utils中去增加方法,别问我
     * @param ip      IP地址
     * @param msg     发送数据
     */
    public void sendResult2PCByRxJava(String ip,String msg,SocketDataListener dataListener){
        // The observable is subscribed at the end of this method, so each call opens its own
        // socket and sends independently of earlier calls.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                //指定Socket发送地址
                Socket socket = null;
                //消息接收
                BufferedReader br = null;
                //消息发送
                BufferedWriter bw = null;
                try {
                    e.onNext("正在连接");
                    // 创建一个Socket实例
                    socket = new Socket();
                    // The 10000 ms limit applies only to reads on this socket; the connect attempt
                    // has its own limit below.
                    socket.setSoTimeout(10 * 1000);//设置超时时间为10S
                    // 将这个Socket实例连接到指定服务器ip、端口号
                    SocketAddress socketAddress = new InetSocketAddress(ip, 20155);
                    // A connect that does not finish within 5000 ms throws SocketTimeoutException,
                    // which reaches the listener as a "Socket Connect TimeOut:" message.
                    socket.connect(socketAddress, 5 * 1000);
                    if(!socket.isConnected()){
                        e.onError(new Error("连接失败"));
                        return;
                    }
                    // 向服务器发送消息
                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                    bw.write(msg);
                    // Flushing pushes the buffered text onto the socket before onComplete is
                    // emitted, so the success callback follows the actual write.
                    bw.flush();
                    e.onComplete();
                } catch (SocketTimeoutException exception) {
                    // SocketTimeoutException and SocketException both extend IOException, so they
                    // must be caught before it or the compiler rejects them as unreachable.
                    e.onError(new Error("Socket Connect TimeOut:"+exception.getMessage()));
                } catch (SocketException exception) {
                    e.onError(new Error("Socket Connect Exception:"+exception.getMessage()));
                } catch (IOException exception) {
                    e.onError(new Error("Socket Transport Exception:"+exception.getMessage()));
                } catch (Exception exception) {
                    // Catches non-IO failures, such as the IllegalArgumentException that
                    // InetSocketAddress throws for a null ip.
                    e.onError(new Error("Socket Exception:"+exception.getMessage()));
                } finally {
                    // 关闭所有的流和Socket实例
                    try {
                        // Each close sits in its own try nested in the previous finally, so a
                        // failure closing the writer still lets the socket be closed.
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException exception) {
                        // 关闭失败时忽略
                    } finally {
                        try {
                            if (br != null){
                                br.close();
                            }
                        } catch (IOException exception) {
                            // 关闭失败时忽略
                        } finally {
                            try {
                                if (socket != null){
                                    socket.close();
                                }
                            } catch (IOException exception) {
                                // 关闭失败时忽略
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // The Disposable is dropped, so the caller has no handle for cancelling a send
                    // once it has started.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // Because of observeOn, this and the other callbacks run on the Android main
                    // thread.
                    @Override
                    public void onNext(String value) {
                        if (dataListener != null){
                            dataListener.onProgress(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dataListener != null){
                            dataListener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (dataListener != null){
                            dataListener.responseData("发送成功");
                        }
                    }
                });
    }


    /**
     * Callbacks arrive on the main thread: onProgress once, then exactly one of onFail or
     * responseData.
     */
    public  interface SocketDataListener{
        //连接中
        void onProgress(String msg);
        //失败
        void onFail(String message);
        //回调
        void responseData(String msg);
    }
}
