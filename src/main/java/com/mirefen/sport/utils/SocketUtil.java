/*
 * Sends data to a PC over a plain TCP socket on port 54321 and reports progress and results back
 * through a listener. Each network method wraps its blocking socket work in an RxJava Observable
 * that runs on the io scheduler and delivers callbacks on the Android main thread: progress
 * strings reach onProgress, failures are wrapped in Error and reach onFail, and a finished send or
 * reply reaches responseData. One upload writes a single string, another splits a record list into
 * 500-item pages and sends each page as JSON over its own connection, and the request method
 * writes a string and reads back one reply line. A static lookup maps item names to code strings.
 */
package com.mirefen.sport.utils;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.db.entities.OutputInfo;
import com.mirefen.sport.db.entities.Score;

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
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SocketUtil implements ISocket {
    /**
     * Created on the first getInstance call and returned by every later call; the class keeps no
     * other state, so all callers share only this object.
     */
    static SocketUtil instance = null;

    private SocketUtil() {
    }

    public static SocketUtil getInstance() {
        if (instance == null) {
            instance = new SocketUtil();
        }

        return instance;
    }

    /**
     * Opens one connection, writes the string as UTF-8 and completes without reading any reply;
     * every listener callback is skipped when listener is null.
     */
    @Override
    public void sendResult2PCByRxJava(final String ip, final String data, final SocketDataListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                Socket socket = null;
                BufferedReader br = null;
                BufferedWriter bw = null;
                try {
                    // Emitted before connecting so the listener can show a status while connect
                    // blocks for up to five seconds.
                    emitter.onNext(MyApplication.getContext().getString(R.string.connecting_server));

                    socket = new Socket();
                    // The SO timeout bounds blocking reads; the connect call below has its own
                    // separate five-second limit.
                    socket.setSoTimeout(10 * 1000);
                    SocketAddress address = new InetSocketAddress(ip, 54321);

                    socket.connect(address, 5 * 1000);

                    if (!socket.isConnected()) {
                        emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }

                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

                    bw.write(data);

                    // The BufferedWriter holds the characters until this flush, so completion is
                    // only signalled after the data has been pushed to the socket stream.
                    bw.flush();

                    XLog.i("upload to socket finish");

                    emitter.onComplete();
                } catch (SocketTimeoutException ste) {
                    emitter.onError(new Error("Socket Connect TimeOut:" + ste.getMessage()));
                } catch (SocketException se) {
                    emitter.onError(new Error("Socket Connect Exception:" + se.getMessage()));
                } catch (IOException ioe) {
                    emitter.onError(new Error("Socket Transport Exception:" + ioe.getMessage()));
                } catch (Exception e) {

                    emitter.onError(new Error("Socket Exception:" + e.getMessage()));
                } finally {
                    // Cleanup closes the writer, then the reader, then the socket, ignoring close
                    // errors so cleanup never replaces the result already emitted.
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException ioe) {

                        }
                    }

                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ioe) {

                        }
                    }

                    if (socket != null) {
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException ioe) {

                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String msg) {
                        if (listener != null) {
                            listener.onProgress(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("upload to socket error:" + e.getMessage());
                        if (listener != null) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            // Completion is reported through responseData with a fixed
                            // send-finished string rather than any data from the server.
                            listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
                        }
                    }
                });
    }

    /**
     * @param ip
     * @param list   数据
     * @param scoreList 积分
     * @param listener 回调
     */
    @Override
    public void sendResult2PCByRxJava(final String ip, final ArrayList<OutputInfo> list,final List<Score> scoreList, final SocketDataListener listener) {
        // Pages the records and sends each page over a fresh connection; scoreList is only read
        // for the size logged below, so a null scoreList throws there, which RxJava's create
        // routes to onError and so to onFail.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                XLog.i("upload to pc scoreList size:" + scoreList.size());
                Socket socket = null;
                BufferedReader br = null;
                BufferedWriter bw = null;
                // These two progress messages are emitted outside any try block, before any
                // connection is attempted.
                emitter.onNext(MyApplication.getContext().getString(R.string.connecting_server));
                emitter.onNext("正在分页....");
                // 按每页500条分页，每页单独建立连接发送
                int pageSize = 500;
                int page = list.size() / pageSize;
                int lastPageSize = list.size() % pageSize;
                // One slot per full page plus one for a partial tail: 1234 items gives page=2,
                // lastPageSize=234, three slots; exactly 1000 gives two. An empty list gives zero
                // slots and completes at once with nothing sent.
                List<OutputInfo>[] lists = new List[(lastPageSize > 0 ? 1 : 0) + page];
                if (lists.length == 0) {
                    emitter.onComplete();
                    return;
                }
                // Full pages are subList views of list: i=1 covers indexes 0 to 499 and i=2 covers
                // 500 to 999. Because they are views, list must not be structurally changed while
                // the upload runs.
                for (int i = 1; i <= page; i++) {
                    lists[i - 1] = list.subList((i - 1) * pageSize, i * pageSize);
                }
                if (lastPageSize > 0) {
                    // The partial tail takes the remaining indexes; with 1234 items and page=2 it
                    // covers 1000 to 1233.
                    lists[lists.length - 1] = list.subList(page * pageSize, list.size());
                }
                emitter.onNext("分页完成，共" + lists.length + "页，正在连接服务器...");
                // Placeholders are the 1-based page number, the first and last 1-based item index
                // of that page, the total item count and the page count.
                String fm = "正在上传第%d页,[%d--%d]/%d,共%d页";
                // Any failure emits onError and returns, so later pages are never sent while pages
                // already written stay sent.
                for (int i = 0; i < lists.length; i++) {
                    try {
                        socket = new Socket();
                        socket.setSoTimeout(10 * 1000);
                        SocketAddress address = new InetSocketAddress(ip, 54321);

                        socket.connect(address, 5 * 1000);

                        if (!socket.isConnected()) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                            return;
                        }
                        Gson gson = new Gson();
                        // Worked through for 1234 items at i=2: from=2*500+1=1001,
                        // to=1001+234-1=1234, giving page 3 of 3, range 1001--1234 of 1234.
                        int from = i * pageSize + 1;
                        int to = from + lists[i].size() - 1;
                        String msg = String.format(fm, i + 1, from, to, list.size(), lists.length);
                        emitter.onNext(msg);
                        bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                        // Each page is serialized as a JSON array of its OutputInfo objects and
                        // written as one UTF-8 string with no separator between pages, since each
                        // page has its own connection.
                        String gsonString = gson.toJson(lists[i]);
                        bw.write(gsonString);
                        bw.flush();
                        // onComplete fires only after the last page is flushed; the finally block
                        // still runs afterwards and closes that last socket.
                        if (i == lists.length - 1) {
                            // 最后一页发送完成
                            emitter.onComplete();
                        }
                        XLog.i("upload to socket finish");

                    } catch (SocketTimeoutException ste) {
                        ste.printStackTrace();
                        emitter.onError(new Error("网络连接超时，请检查网络:Socket Connect TimeOut:" + ste.getMessage()));
                        return;
                    } catch (SocketException se) {
                        se.printStackTrace();
                        emitter.onError(new Error("网络异常，请检查网络:Socket Connect Exception:" + se.getMessage()));
                        return;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        emitter.onError(new Error("发送失败:Socket Transport Exception:" + ioe.getMessage()));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        return;
                    } finally {
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException ioe) {

                            }
                        }
                        // Resetting to null keeps the next iteration's finally from closing this
                        // page's writer again when that iteration fails before creating its own.
                        bw = null;
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ioe) {

                            }
                        }
                        br = null;

                        if (socket != null) {
                            try {
                                socket.close();
                                // The socket is nulled only after a successful close; a failed
                                // close leaves it set until the next loop iteration replaces it.
                                socket = null;
                            } catch (IOException ioe) {

                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String msg) {
                        if (listener != null) {
                            listener.onProgress(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("upload to socket error:" + e.getMessage());
                        if (listener != null) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
                        }
                    }
                });
    }

    /**
     * Writes a request, waits for exactly one reply line and hands it to responseData. RxMsg
     * carries a type so onNext can tell progress messages from the final reply.
     */
    @Override
    public void requestSchoolByRxJava(final String ip, final String data, final SocketDataListener listener) {
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {
                Socket socket = null;
                BufferedReader br = null;
                BufferedWriter bw = null;
                String line = null;
                try {
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.connecting_server)));

                    socket = new Socket();
                    // Both the read timeout and the connect timeout are 30 seconds here, longer
                    // than in the uploads because a reply must be awaited.
                    socket.setSoTimeout(30 * 1000);
                    SocketAddress address = new InetSocketAddress(ip, 54321);

                    socket.connect(address, 30 * 1000);

                    if (!socket.isConnected()) {
                        emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }

                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));

                    // InputStreamReader built without a charset decodes the reply with the
                    // platform default charset, while the writer above encodes explicitly as
                    // UTF-8.
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    bw.write(data);

                    bw.flush();

                    SystemClock.elapsedRealtime();

                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "正在等待接收数据..."));

                    // 接收返回消息
                    line = br.readLine();

                    // readLine blocks until a newline, end of stream or the 30-second timeout. A
                    // null result means the peer closed without sending anything and becomes the
                    // no-data error; a timeout goes to the SocketTimeoutException branch instead.
                    if (line != null) {
                        // The reply is delivered as a TYPE_ON_FINISH_MSG so the observer routes it
                        // to responseData, followed by completion.
                        emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, line));
                        emitter.onComplete();
                    } else {
                        XLog.i("no data response");
                        emitter.onError(new Error("无数据"));
                    }
                } catch (SocketTimeoutException ste) {
                    emitter.onError(new Error("Socket Connect TimeOut:" + ste.getMessage()));
                } catch (SocketException se) {
                    emitter.onError(new Error("Socket Connect Exception:" + se.getMessage()));
                } catch (IOException ioe) {
                    emitter.onError(new Error("Socket Transport Exception:" + ioe.getMessage()));
                } catch (Exception e) {
                    emitter.onError(new Error("Socket Exception:" + e.getMessage()));
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException ioe) {

                        }
                    }

                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ioe) {

                        }
                    }

                    if (socket != null) {
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException ioe) {

                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg rxMsg) {
                        if (listener != null) {
                            // Only the two known message types are handled; any other type is
                            // ignored.
                            switch (rxMsg.type) {
                                case RxMsg.TYPE_ON_FINISH_MSG:
                                    listener.responseData(rxMsg.msg);
                                    break;
                                case RxMsg.TYPE_SEND_LOADING:
                                    listener.onProgress(rxMsg.msg);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("upload to socket error:" + e.getMessage());
                        if (listener != null) {
                            listener.onFail(e.getMessage());
                        }
                    }

                    // Left empty because the result has already reached responseData through
                    // onNext before completion.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Maps eleven exact item-name strings to numeric code strings; any name not listed falls
     * through to "1". Matching is exact, including whitespace, and a null proName makes the String
     * switch throw a NullPointerException.
     */
    public static String getProjectCode(String proName){
        switch (proName){
            case "左眼视力":
                return "43";
            case "右眼视力":
                return "44";
            case "胸围":
                return "45";
            case "腰围":
                return "46";
            case "臀围":
                return "47";
            case "皮脂厚度":
                return "48";
            case "引体向上":
                return "8";
            case "篮球运球":
                return "5";
            case "足球运球":
                return "7";
            case "50*8往返跑":
                return "15";
            case "足球颠球":
                return "49";
        }
        return "1";
    }

    /**
     * Every callback runs on the main thread because of observeOn; onProgress may fire several
     * times, then either onFail or responseData reports how the operation ended.
     */
    public interface SocketDataListener {
        void responseData(String msg);
        void onProgress(String msg);
        void onFail(String msg);
    }
}
