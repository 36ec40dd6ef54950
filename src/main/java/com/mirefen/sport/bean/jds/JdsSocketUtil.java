/*
 * Uploads score records to a PC and downloads student lists from it over a plain TCP socket on
 * port 6655, using JSON text where every message in both directions ends with "&". Each interface
 * method wraps its blocking socket work in an RxJava Observable that runs on the io scheduler.
 * Progress, results and failures reach a SocketUtil.SocketDataListener on the Android main thread.
 * Uploads wrap OutputInfo records in a JdsUplodaer with method "UpData" and the device mac. The
 * student download sends paged GetStu requests on one connection until the server's reported total
 * is reached, and the only shared state is the lazily created singleton.
 */
package com.mirefen.sport.bean.jds;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.db.entities.OutputInfo;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.ISocket;
import com.mirefen.sport.utils.SocketUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no connection between calls; every method opens and closes its own sockets, so calls do
 * not depend on each other's order.
 */
public class JdsSocketUtil implements ISocket {

    /**
     * Holds the shared instance that getInstance creates on first use.
     */
    static JdsSocketUtil instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private JdsSocketUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static JdsSocketUtil getInstance() {
        if (instance == null)
            instance = new JdsSocketUtil();
        return instance;
    }


    /**
     * Sends one batch over a single connection. The JSON text is parsed back into OutputInfo
     * objects so JdsUplodaer.convertData can rebuild it in the protocol's shape. The listener gets
     * a "connecting" progress message, then either responseData with the send-finish string or
     * onFail with an error message.
     */
    @Override
    public void sendResult2PCByRxJava(final String ip, final String json, final SocketUtil.SocketDataListener listener) {
        // subscribe runs on an io thread because of subscribeOn below, so the blocking connect and
        // reads stay off the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                Socket socket = null;
                BufferedWriter writer = null;
                InputStream inputStream = null;
                try {
                    // Emitted before connecting so the UI shows it during a connect that can take
                    // up to 5 seconds.
                    emitter.onNext(MyApplication.getContext().getString(R.string.connecting_server));
                    socket = new Socket();
                    // Any read that waits longer than 10 seconds throws SocketTimeoutException,
                    // which the first catch reports.
                    socket.setSoTimeout(10000);
                    SocketAddress socketAddress = new InetSocketAddress(ip, 6655);
                    // 设置5秒的连接超时时间
                    socket.connect(socketAddress, 5000);
                    if (!socket.isConnected()) {
                        emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }
                    // UTF-8 writer, matching the UTF-8 decoding of the reply, so non-ASCII text in
                    // the JSON round-trips.
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                    inputStream = socket.getInputStream();
                    Gson gson = new Gson();
                    // 开始发送数据..
                    JdsUplodaer uplodaer = new JdsUplodaer();
                    uplodaer.setMethod("UpData");
                    uplodaer.setDeviceNo(Machine.getInstance().mac);
                    // The TypeToken keeps the generic List<OutputInfo> type that erasure would
                    // lose; without it Gson would build maps instead of OutputInfo objects.
                    uplodaer.convertData(gson.fromJson(json, new TypeToken<List<OutputInfo>>() {
                    }.getType()));
                    String gsonString = gson.toJson(uplodaer);
                    // The trailing "&" tells the server the request is complete.
                    writer.write(gsonString + "&");
                    // Without flush the BufferedWriter could keep the request in its buffer, and
                    // the server would never reply before the read timeout.
                    writer.flush();
                    StringBuilder stringBuilder = new StringBuilder();
                    boolean isEnd = false;
                    // 等待服务器响应数据，以"&"结尾
                    while (true) {
                        // Reads at most 512 bytes per pass and appends the decoded text until a
                        // chunk ends with "&".
                        byte[] buffer = new byte[512];
                        int len = inputStream.read(buffer);
                        String t = new String(buffer, 0, len, StandardCharsets.UTF_8);
                        stringBuilder.append(t);
                        // Only the end of the latest chunk is tested, so an "&" inside the reply
                        // ends reading only when it falls at a chunk boundary.
                        if (t.endsWith("&")) {
                            isEnd = true;
                        }
                        if (isEnd) {
                            if (stringBuilder.length() > 0) {
                                // Drops the final "&" before parsing; for example,
                                // {"success":true}& becomes {"success":true}. Only the success
                                // flag is used here.
                                GetSruResponse response = gson.fromJson(stringBuilder.toString().substring(0, stringBuilder.length() - 1), GetSruResponse.class);
                                // On success the observer's onComplete hands the send-finish
                                // string to the listener. Otherwise the "上传失败" (upload failed)
                                // text reaches listener.onFail.
                                if (response.success) {
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("上传失败"));
                                }
                            } else {
                                XLog.i("upload to socket finish");
                                emitter.onComplete();
                            }
                            break;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException and SocketException both extend IOException, so they
                    // must be caught before it. This handler covers both the 5-second connect
                    // timeout and the 10-second read timeout.
                    emitter.onError(new Error("Socket Connect TimeOut:" + e.getMessage()));
                } catch (SocketException e) {
                    emitter.onError(new Error("Socket Connect Exception:" + e.getMessage()));
                } catch (IOException e) {
                    emitter.onError(new Error("Socket Transport Exception:" + e.getMessage()));
                } catch (Exception e) {
                    // Catches anything else, such as a Gson parse failure on malformed JSON.
                    emitter.onError(new Error("Socket Exception:" + e.getMessage()));
                } finally {
                    // Each close swallows its own IOException so one failing close does not skip
                    // the others. Closing the writer also closes the socket's stream and thus the
                    // socket, so the later closes have little left to do.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String msg) {
                if (listener != null)
                    listener.onProgress(msg);
            }

            @Override
            public void onError(Throwable e) {
                // Only the message text is passed on; the Error built in subscribe already
                // prefixes the kind of failure.
                XLog.i("upload to socket error:" + e.getMessage());
                if (listener != null)
                    listener.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {
                // The listener receives the fixed send-finish text, not the server's reply.
                if (listener != null)
                    listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
            }
        });
    }

    /**
     * Uploads a large list in pages of 500 records, using a new connection for each page.
     * scoreList is used only to log its size. A page that the server rejects only produces a
     * progress message, while a socket or parse error stops the whole upload.
     */
    @Override
    public void sendResult2PCByRxJava(final String ip, final ArrayList<OutputInfo> list, final List<Score> scoreList, final SocketUtil.SocketDataListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                XLog.i("upload to pc scoreList size:" + scoreList.size());
                emitter.onNext(MyApplication.getContext().getString(R.string.connecting_server));
                emitter.onNext("正在分页....");
                // Worked example with 1234 records: pages = 2, extrapageSize = 234, size = 3.
                int singePageSize = 500;
                int pages = list.size() / singePageSize;
                int extrapageSize = list.size() % singePageSize;
                int size = extrapageSize > 0 ? pages + 1 : pages;
                // A raw List array is used because Java cannot create arrays of a generic type.
                List<OutputInfo>[] lists = new List[size];
                for (int i = 1; i <= pages; i++) {
                    // subList returns views into list, not copies, so list must not change
                    // structurally while the upload runs.
                    lists[i - 1] = list.subList((i - 1) * singePageSize, i * singePageSize);
                }
                if (extrapageSize > 0) {
                    // Holds the partial last page; with 1234 records, lists[2] = subList(1000,
                    // 1234).
                    lists[lists.length - 1] = list.subList(pages * singePageSize, list.size());
                }

                emitter.onNext("分页完成，共" + lists.length + "页，正在连接服务器...");
                // An empty list gives zero pages and completes without connecting, so the listener
                // still gets the send-finish text.
                if (lists.length == 0) {
                    emitter.onComplete();
                    return;
                }
                String format = "正在上传第%d页,[%d--%d]/%d,共%d页";
                // 每一页使用一个新的连接上传
                for (int pageIndex = 0; pageIndex < lists.length; pageIndex++) {
                    Socket socket = null;
                    BufferedWriter writer = null;
                    InputStream inputStream = null;
                    try {
                        socket = new Socket();
                        socket.setSoTimeout(10000);
                        SocketAddress socketAddress = new InetSocketAddress(ip, 6655);
                        // 设置5秒的连接超时时间
                        socket.connect(socketAddress, 5000);
                        if (!socket.isConnected()) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                            break;
                        }
                        Gson gson = new Gson();
                        // 开始发送数据..
                        int startIndex = pageIndex * singePageSize + 1;
                        int endIndex = startIndex + lists[pageIndex].size() - 1;
                        // Format arguments in order: page number, first record, last record, total
                        // records, page count.
                        emitter.onNext(String.format(format, pageIndex + 1, startIndex, endIndex, list.size(), lists.length));
                        OutputStream outputStream = socket.getOutputStream();
                        writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        JdsUplodaer uplodaer = new JdsUplodaer();
                        uplodaer.setMethod("UpData");
                        uplodaer.setDeviceNo(Machine.getInstance().mac);
                        uplodaer.convertData(lists[pageIndex]);
                        String gsonString = gson.toJson(uplodaer);
                        writer.write(gsonString + "&");
                        writer.flush();
                        inputStream = socket.getInputStream();
                        StringBuilder stringBuilder = new StringBuilder();
                        boolean isEnd = false;
                        // 等待服务器响应数据，以"&"结尾
                        while (true) {
                            byte[] buffer = new byte[512];
                            int read = inputStream.read(buffer);
                            String t = new String(buffer, 0, read, StandardCharsets.UTF_8);
                            stringBuilder.append(t);
                            if (t.endsWith("&")) {
                                isEnd = true;
                            }
                            if (isEnd) {
                                if (stringBuilder.length() > 0) {
                                    GetSruResponse response = gson.fromJson(stringBuilder.toString().substring(0, stringBuilder.length() - 1), GetSruResponse.class);
                                    // A rejected page is reported only as a "失败" (failed) count in
                                    // a progress message, and the loop goes on to the next page.
                                    if (!response.success) {
                                        emitter.onNext("失败" + lists[pageIndex].size() + "条");
                                    }
                                }
                                // Completion is emitted only after the last page's reply. Earlier
                                // pages just break out of the read loop to start the next page.
                                if (pageIndex == lists.length - 1) {
                                    emitter.onComplete();
                                }
                                XLog.i("upload to socket finish");
                                break;
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        // Each catch returns, so the remaining pages are not tried; finally still
                        // closes this page's socket first.
                        emitter.onError(new Error("网络连接超时，请检查网络:Socket Connect TimeOut:" + e.getMessage()));
                        return;
                    } catch (SocketException e) {
                        e.printStackTrace();
                        emitter.onError(new Error("网络异常，请检查网络:Socket Connect Exception:" + e.getMessage()));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onError(new Error("发送失败:Socket Transport Exception:" + e.getMessage()));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the other handlers, this passes the original exception on, so the
                        // listener sees its own message.
                        emitter.onError(e);
                        return;
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String msg) {
                if (listener != null)
                    listener.onProgress(msg);
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("upload to socket error:" + e.getMessage());
                if (listener != null)
                    listener.onFail((e.getMessage()));
            }

            @Override
            public void onComplete() {
                if (listener != null)
                    listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
            }
        });
    }

    /**
     * Maps a numeric project code string to an "E" code, and any unlisted value gives "E000". A
     * null argument throws NullPointerException, because a switch on a String calls its methods.
     */
    public static String getProjectCode(String proCode) {
        switch (proCode) {
            case "73":
                return "E002";
            case "52":
                return "E003";
            case "51":
                return "E004";
            case "9":
                return "E005";
            case "74":
                return "E006";
            case "12":
                return "E007";
            case "13":
                return "E008";
            case "50":
                return "E009";
            case "11":
                return "E010";
            case "16":
                return "E011";
            case "17":
                return "E012";
            default:
                return "E000";
        }
    }


    /**
     * Downloads students in pages of 1000 over a single connection, with 30-second connect and
     * read timeouts. Each successful page's JSON, without the "&", goes to listener.responseData,
     * so callers get one callback per page and must combine them. The json parameter is not read.
     */
    @Override
    public void requestSchoolByRxJava(final String ip, final String json, SocketUtil.SocketDataListener listener) {
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {
                Socket socket = null;
                BufferedWriter writer = null;
                InputStream inputStream = null;
                try {
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.connecting_server)));
                    socket = new Socket();
                    socket.setSoTimeout(30000);
                    SocketAddress socketAddress = new InetSocketAddress(ip, 6655);
                    // 设置30秒的连接超时时间
                    socket.connect(socketAddress, 30000);
                    if (!socket.isConnected()) {
                        emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }
                    // page starts at 1 and advances only after a successful reply. total comes
                    // from the server, and current counts the students received so far.
                    int page = 1, pageSize = 1000;
                    int total = 0, current = 0;
                    // This writer and input stream serve every page request on the same
                    // connection.
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                    inputStream = socket.getInputStream();

                    // 分页请求，直到收到的数量达到总数
                    do {
                        // 开始发送数据..
                        GetStu getStu = new GetStu("GetStu", pageSize, page, Machine.getInstance().mac);
                        Gson gson = new Gson();
                        String getStuJson = gson.toJson(getStu);
                        writer.write(getStuJson + "&");
                        // Flushing each request sends it before the code blocks waiting for its
                        // reply.
                        writer.flush();
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "正在等待接收数据..."));

                        StringBuilder stringBuilder = new StringBuilder();
                        // 等待服务器响应数据，以"&"结尾
                        boolean isEnd = false;
                        // Raw bytes are collected and decoded once at the end, so a multi-byte
                        // UTF-8 character split across two 1024-byte reads still decodes
                        // correctly.
                        ByteArrayOutputStream received = new ByteArrayOutputStream();
                        while (true) {
                            byte[] buffer = new byte[1024];
                            int read = inputStream.read(buffer);
                            received.write(buffer, 0, read);
                            // Tests the last byte of this read; '&' is a single byte in UTF-8, so
                            // a byte comparison matches the character.
                            if (read > 0 && buffer[read - 1] == '&') {
                                isEnd = true;
                            }
                            if (isEnd) {
                                break;
                            }
                        }
                        stringBuilder.append(new String(received.toByteArray(), StandardCharsets.UTF_8));
                        if (stringBuilder.length() > 0) {
                            XLog.i(stringBuilder.toString());
                            // Strips the trailing "&" before parsing the reply.
                            GetSruResponse response = gson.fromJson(stringBuilder.toString().substring(0, stringBuilder.length() - 1), GetSruResponse.class);
                            // success
                            if (response.success) {
                                // Worked example: if the server reports total 2500, pages 1, 2 and
                                // 3 return 1000, 1000 and 500 students. current then reaches 2500
                                // and the loop stops after the third request.
                                total = response.getTotal();
                                current += response.getStudents().size();
                                page++;
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, stringBuilder.toString().substring(0, stringBuilder.length() - 1)));
                            } else {
                                XLog.i(response.getData());
                                // The server's data text becomes the error message. After break,
                                // the onComplete below has no effect, because the emitter is
                                // already terminated by onError.
                                emitter.onError(new Error(response.getData()));
                                break;
                            }
                        }
                    } while (current < total);
                    emitter.onComplete();

                } catch (SocketTimeoutException e) {
                    emitter.onError(new Error("Socket Connect TimeOut:" + e.getMessage()));
                } catch (SocketException e) {
                    emitter.onError(new Error("Socket Connect Exception:" + e.getMessage()));
                } catch (IOException e) {
                    emitter.onError(new Error("Socket Transport Exception:" + e.getMessage()));
                } catch (Exception e) {
                    emitter.onError(new Error("Socket Exception:" + e.getMessage()));
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg rxMsg) {
                if (listener != null) {
                    switch (rxMsg.type) {
                        case RxMsg.TYPE_SEND_LOADING:
                            listener.onProgress(rxMsg.msg);
                            break;
                        case RxMsg.TYPE_ON_FINISH_MSG:
                            listener.responseData(rxMsg.msg);
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("upload to socket error:" + e.getMessage());
                if (listener != null)
                    listener.onFail((e.getMessage()));
            }

            // Nothing is reported on completion; the last responseData call carries the final
            // page.
            @Override
            public void onComplete() {

            }
        });

    }


}
