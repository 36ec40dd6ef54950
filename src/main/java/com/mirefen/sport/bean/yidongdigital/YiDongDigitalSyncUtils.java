/*
 * Pulls pending student records from a remote sync service and stores them in the local Student
 * table. getSyncStudentList first fills an empty device mac and school number on the Machine
 * singleton with defaults. It then runs four blocking posts on an RxJava io thread: a total count,
 * the id list, one student request per page of ids, and a final return request carrying the ids
 * the pages reported back. Progress goes out as RxMsg values that a main-thread observer turns
 * into fragment updates or toasts. getSyncStudentList2 runs the count, the id list and a single
 * unpaged student request as a chain of map stages, and getResponseJson strips an outer bracket
 * pair from the count and list replies before Gson parses them.
 */
package com.mirefen.sport.bean.yidongdigital;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.frgment.DataManagerFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Final, and every member shown is static, so callers use it through the class name.
 */
public final class YiDongDigitalSyncUtils {
    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * Returns at once; the work runs on Schedulers.io() and its messages arrive on the main
     * thread.
     */
    public static void getSyncStudentList(final DataManagerFragment fragment) {
        // 未设置时使用默认的设备号和学校编号
        if (TextUtils.isEmpty(Machine.getInstance().mac)){
            Machine.getInstance().setMac("YOUR_DEVICE_MAC");
        }
        if (TextUtils.isEmpty(Machine.getInstance().schoolNum)){
            Machine.getInstance().setSchoolNum("YOUR_SCHOOL_NUM");
        }
        // Guard against an empty device number: show a toast and send no request at all.
        if (TextUtils.isEmpty(Machine.getInstance().mac)) {
            ToastUtils.showShort(MyApplication.getContext().getString(R.string.msg_device_no_is_empty));
            return;
        }
        // Every failure is reported with onError carrying a java.lang.Error whose message becomes
        // the toast text; a normal run ends with a finish message followed by onComplete.
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                YiDongDigitalSyncTotalRequest request = new YiDongDigitalSyncTotalRequest();
                RequestParams params = request.getRequestParams();
                try {
                    // postSync blocks this io thread until the reply arrives; a network exception
                    // jumps to the catch block below.
                    final String result = x.http().postSync(params, String.class);
                    XLog.i("syncTotal:" + result);
                    if (TextUtils.isEmpty(result)) {
                        emitter.onError(new Error("同步数据失败，请求返回为空"));
                        return;
                    }

                    // The count and list replies may arrive wrapped in one pair of brackets, so
                    // they pass through getResponseJson before Gson; the student and return
                    // replies are parsed as they arrive.
                    String json = getResponseJson(result);
                    YiDongDigitalSyncTotalResponse response = new Gson().fromJson(json,
                            YiDongDigitalSyncTotalResponse.class);
                    if (response == null) {
                        XLog.i("syncTotalResponse is null");
                        emitter.onError(new Error("syncTotal数据解释失败"));
                        return;
                    }
                    if (!response.isSuccess()) {
                        emitter.onError(new Error(response.getErr()));
                        return;
                    }
                    final int total = response.getSyncTotal();
                    // A zero total ends the run with a finish message, and the id list is never
                    // requested.
                    if (total == 0) {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, MyApplication.getContext().getString(R.string.msg_sync_is_empty)));
                        emitter.onComplete();
                        return;
                    }
                    String msg = MyApplication.getContext().getString(R.string.msg_sync_total);
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(msg, total)));
                    XLog.i("sync total:" + total);

                    YiDongDigitalSyncListRequest request2 = new YiDongDigitalSyncListRequest();
                    RequestParams params2 = request2.getRequestParams();
                    String result2 = x.http().postSync(params2, String.class);
                    if (TextUtils.isEmpty(result2)) {
                        XLog.i("syncList return is empty");
                        emitter.onError(new Error("返回IDS列表为空"));
                        return;
                    }
                    String json2 = getResponseJson(result2);
                    YiDongDigitalSyncListResponse response2 = new Gson().fromJson(json2,
                            YiDongDigitalSyncListResponse.class);
                    if (response2 == null) {
                        XLog.i("syncListResponse is null");
                        emitter.onError(new Error("syncList数据解释失败"));
                        return;
                    }
                    if (!response2.isSuccess()) {
                        emitter.onError(new Error(response2.getErr()));
                        return;
                    }
                    // syncList 获取到学生的id列表
                    List<String> ids = response2.getSyncList();
                    XLog.i("syncList ids size:" + ids);
                    // An empty id list also ends with a finish message instead of an error.
                    if (ids.size() == 0) {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步完成，但IDS返回列表为空"));
                        emitter.onComplete();
                        return;
                    }
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, 
                            String.format("已获取IDS列表，共%d条,正在分页同步学生...", ids.size())));
                    // id 分页
                    int everyPageSize = Machine.getInstance().pageMaxSize;
                    int fullPageCount = ids.size() / everyPageSize;
                    int lastPageSize = ids.size() % everyPageSize;
                    // Example: 120 ids with page size 50 give fullPageCount 2 and lastPageSize 20,
                    // so size is 3 and the pages cover indexes 0-49, 50-99 and 100-119. With
                    // exactly 100 ids, lastPageSize is 0 and only two pages are made.
                    int size = fullPageCount + (lastPageSize > 0 ? 1 : 0);
                    // The pages are subList views of ids, not copies, so ids must not change in
                    // size while the pages are in use.
                    List<String>[] idsArr = new List[size];
                    for (int i = 1; i <= fullPageCount; i++) {
                        idsArr[i - 1] = ids.subList((i - 1) * everyPageSize, i * everyPageSize);
                    }
                    if (lastPageSize > 0) {
                        idsArr[idsArr.length - 1] = ids.subList(fullPageCount * everyPageSize, ids.size());
                    }
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "分页完成，共" + idsArr.length + "页"));

                    // 循环获取学生信息
                    msg = "正在同步第%d页,[%d--%d]/%d,共%d页";
                    int synceCount = 0;
                    Set<String> failedSet = new HashSet<>();
                    // 存储 数据同步成功的 id
                    ArrayList<String> successIds = new ArrayList<>();
                    Log.i("xxx6", "----lists.length:" + idsArr.length);
                    for (int i = 0; i < idsArr.length; i++) {
                        // start and end are 1-based positions for the progress text; for the third
                        // page in the example above, start is 2*50+1 = 101 and end is 101+20-1 =
                        // 120.
                        int start = i * Machine.getInstance().pageMaxSize + 1;
                        int end = start + idsArr[i].size() - 1;
                        String msg2 = String.format(msg, i + 1, start, end, ids.size(), idsArr.length);
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg2));
                        YiDongDigitalRequest request3 = new YiDongDigitalRequest();
                        request3.ids = idsArr[i];
                        RequestParams params3 = request3.getRequestParams();
                        // One blocking request per page, in order. A blank reply aborts the whole
                        // run with an error, so pages already written stay in the database but the
                        // return request is not sent.
                        String result3 = x.http().postSync(params3, String.class);
                        if (TextUtils.isEmpty(result3)) {
                            XLog.i("syncStudent is null");
                            emitter.onError(new Error("syncStudent数据解释失败"));
                            return;
                        }
                        // Unlike the count and list replies, this reply is parsed without
                        // getResponseJson.
                        YiDongDigitalResponse response3 = new Gson().fromJson(result3,
                                YiDongDigitalResponse.class);
                        List<IMakeStudent> data = response3.getIStudents();
                        // An empty first page stops the whole run. Later pages are skipped, the
                        // sync-return request is never sent, and the stream completes. An empty
                        // later page counts its ids as failed and the run goes on. The toast lists
                        // the ids only when there are 10 or fewer, to keep it short.
                        if (data == null || data.size() == 0) {
                            XLog.i("sync student is empty");
                            XLog.i("syncStudent:" + result3);
                            if (i > 0) {
                                failedSet.addAll(idsArr[i]);
                                continue;
                            }
                            if (ids.size() <= 10) {
                                Set<String> set = new HashSet<>();
                                set.addAll(ids);
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, String.format("同步完成，但返回学生为空,失败%d条,%s",
                                        ids.size(), ids.toString())));
                            } else {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步完成，但返回学生为空,ids size:" + ids.size()));
                            }
                            Thread.sleep(300);
                            emitter.onComplete();
                            return;
                        }
                        XLog.i("data size:" + data.size());
                        List<Student> students = new ArrayList<>();
                        for (int j = 0; j < data.size(); j++) {
                            students.add(data.get(j).makeStudent());
                        }

                        // 从服务器 sync 到的数据直接插入数据库
                        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(students);
                        synceCount += students.size();

                        // failedCount compares requested ids with built students. Only when it is
                        // positive are the page's ids checked against getSyncIdsSet, and each id
                        // missing from that set goes into failedSet. Example: 50 ids and 48
                        // students give failedCount 2.
                        int failedCount = idsArr[i].size() - students.size();
                        if (failedCount > 0) {
                            Set<String> successIdsSet = response3.getSyncIdsSet();
                            // 记录本页未同步成功的id
                            for (String id : idsArr[i]) {
                                if (!successIdsSet.contains(id)) {
                                    failedSet.add(id);
                                }
                            }
                        }

                        String msg3;
                        // failedSet counts across all pages so far, and the failed ids are listed
                        // only while it holds 10 or fewer.
                        if (failedSet.size() == 0) {
                            msg3 = String.format("正在同步第%d页,已同步%d/%d条", i + 1, synceCount, ids.size());
                        } else {
                            if (failedSet.size() <= 10) {
                                msg3 = String.format("正在同步第%d页,已同步%d/%d条,失败%d条,失败id:%s",
                                        i + 1, synceCount, ids.size(), failedSet.size(), failedSet.toString());
                            } else {
                                msg3 = String.format("正在同步第%d页,已同步%d/%d条,失败%d条", i + 1, synceCount,
                                        ids.size(), failedSet.size());
                            }
                        }
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg3));

                        // Return ids are gathered only from pages that produced students; pages
                        // skipped as empty add none.
                        successIds.addAll(response3.getSyncReturnIds());
                    }

                    if (failedSet.size() > 0) {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, 
                                String.format("同步完成,成功%d条，失败%d条，正在完成同步设置", synceCount, failedSet.size())));
                        XLog.i("sync failed ids:" + failedSet.toString());
                    } else {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "同步完成,正在完成同步设置"));
                    }
                    Thread.sleep(300);
                    // 同步结束，返回ids
                    YiDongDigitalSyncReturnRequest request4 = new YiDongDigitalSyncReturnRequest();
                    request4.ids = successIds;
                    RequestParams params4 = request4.getRequestParams();
                    String result4 = x.http().postSync(params4, String.class);
                    if (TextUtils.isEmpty(result4)) {
                        XLog.i("syncReturn is null");
                        emitter.onError(new Error("syncReturn同步设置失败"));
                        return;
                    }
                    YiDongDigitalSyncResturnResponse response4 = new Gson().fromJson(result4,
                            YiDongDigitalSyncResturnResponse.class);
                    if (response4.isSuccess()) {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步设置完成"));
                    } else {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "同步设置失败:" + response4.getErr()));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    XLog.i("sync post Exception:" + t);
                    // Errors are classified by type and text. Gson parse failures are matched by
                    // type, and network failures by class-name prefix "java.net." or a "No route
                    // to host" message. Anything else falls through to the generic sync-failed
                    // text.
                    if (t instanceof JsonSyntaxException) {
                        emitter.onError(new Error("Gson 数据解释异常"));
                        return;
                    }
                    if (t.toString().startsWith("java.net.") || (t.getMessage() != null &&
                            t.getMessage().endsWith("(No route to host)"))) {
                        XLog.i("------network error, exit post sync");
                        emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_network_error_upload_failed), t.getMessage())));
                        return;
                    }
                    emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_sync_failed), t.toString())));
                    return;
                }
                // Reached only after the return request; every other path above returns before
                // this line.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg rxMsg) {
                        // Without a fragment, progress and finish messages are dropped, while
                        // errors still show a toast in onError.
                        if (fragment == null) {
                            return;
                        }
                        switch (rxMsg.type) {
                            // Progress messages only update the loading text; the finish types
                            // hide the loading view, toast the message and call
                            // onHiddenChanged(false) on the fragment.
                            case RxMsg.TYPE_SEND_LOADING:
                                fragment.refresh(rxMsg.msg);
                                break;
                            case RxMsg.TYPE_ON_FINISH_MSG:
                            case RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE:
                                fragment.hideLoading();
                                ToastUtils.showShort(rxMsg.msg);
                                fragment.onHiddenChanged(false);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (fragment != null) {
                            fragment.hideLoading();
                        }
                        // The request constructors and getRequestParams run before the try, so
                        // their exceptions reach this method unwrapped; a null message falls back
                        // to toString.
                        ToastUtils.showShort(e.getMessage() == null ? e.toString() : e.getMessage());
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                    }
                });
    }

    /**
     * Single-request variant. It sends every id in one student request with no paging, inserts the
     * students on the main thread, and never posts the sync-return request. Errors are logged
     * and shown as a toast by onError.
     */
    public static void getSyncStudentList2() {
        XLog.i("-----sync student list");
        // Each map stage runs on the scheduler of the observeOn just before it: the three network
        // stages on io, the database stage on the main thread, and the last stage and the observer
        // on io. Only the subscribeOn closest to the source decides where the chain starts; the
        // later ones do not move these stages.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer s) throws Exception {
                        YiDongDigitalSyncTotalRequest request = new YiDongDigitalSyncTotalRequest();
                        RequestParams params = request.getRequestParams();
                        try {
                            String result = x.http().postSync(params, String.class);
                            XLog.i("syncTotal:" + result);
                            if (TextUtils.isEmpty(result)) {
                                // A blank count reply returns 0, and the chain still requests the
                                // id list; the next stage only logs the count.
                                return 0;
                            }

                            String json = getResponseJson(result);
                            YiDongDigitalSyncTotalResponse response = new Gson().fromJson(json,
                                    YiDongDigitalSyncTotalResponse.class);
                            if (response != null) {
                                if (!response.isSuccess()) {
                                    throw new Error(response.getErr());
                                }
                                return response.getSyncTotal();
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // Any failure, including the Error thrown just above for an
                            // unsuccessful reply, is rethrown as a new Error holding the
                            // original's toString, so an Error with message m shows as
                            // "java.lang.Error: m".
                            throw new Error(t.toString());
                        }
                        // Reached only when Gson returns null for a non-blank reply.
                        throw new Error("当前同步数据为0");
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<String>>() {
                    @Override
                    public List<String> apply(Integer integer) throws Exception {
                        XLog.i("sync total:" + integer);
                        YiDongDigitalSyncListRequest request2 = new YiDongDigitalSyncListRequest();
                        RequestParams params2 = request2.getRequestParams();
                        try {
                            String result2 = x.http().postSync(params2, String.class);
                            if (TextUtils.isEmpty(result2)) {
                                XLog.i("syncList return is empty");
                                // A blank list reply continues with an empty list, so the student
                                // request is still sent with no ids.
                                return new ArrayList<>();
                            }
                            String json2 = getResponseJson(result2);
                            YiDongDigitalSyncListResponse response2 = new Gson().fromJson(json2,
                                    YiDongDigitalSyncListResponse.class);
                            if (!response2.isSuccess()) {
                                throw new Error(response2.getErr());
                            }
                            return response2.getSyncList();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            throw new Error(t.toString());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<List<String>, YiDongDigitalResponse>() {
                    @Override
                    public YiDongDigitalResponse apply(List<String> strings) throws Exception {
                        XLog.i("syncList ids size:" + strings);
                        YiDongDigitalRequest request3 = new YiDongDigitalRequest();
                        request3.ids = strings;
                        RequestParams params3 = request3.getRequestParams();
                        try {
                            String result3 = x.http().postSync(params3, String.class);
                            if (TextUtils.isEmpty(result3)) {
                                // RxJava 2 does not let a mapper return null, so this return ends
                                // the chain in onError with a NullPointerException.
                                return null;
                            }
                            return new Gson().fromJson(result3,
                                    YiDongDigitalResponse.class);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            throw new Error(t.toString());
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<YiDongDigitalResponse, List<String>>() {
                    @Override
                    public List<String> apply(YiDongDigitalResponse digitalResponse) throws Exception {
                        List<IMakeStudent> data = digitalResponse.getIStudents();
                        if (data == null || data.size() == 0) {
                            XLog.i("data is empty");
                            ToastUtils.showShort(R.string.no_data_return);
                            // This null likewise ends the chain in onError, after the toast above.
                            return null;
                        }
                        XLog.i("data size:" + data.size());
                        List<Student> students = new ArrayList<>();
                        for (int j = 0, m = data.size(); j < m; j++) {
                            students.add(data.get(j).makeStudent());
                        }
                        // 从服务器 sync 到的数据直接插入数据库
                        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(students);
                        return digitalResponse.getSyncReturnIds();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Function<List<String>, String>() {
                    @Override
                    public String apply(List<String> strings) throws Exception {
                        if (strings == null) {
                            return null;
                        }
                        Log.i("xxx6", "-----ids size:" + strings.size());
                        // The empty string is the single value passed to onNext, which only logs
                        // it.
                        return "";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        Log.i("xxx6", "-----onNext:" + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        XLog.i("sync student list error:" + e);
                        ToastUtils.showShort(e.getMessage() == null ? e.toString() : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 空值直接返回；去两端空格后若被'['']'包裹，则返回去掉'['']'的内容，否则返回原值
     */
    public static final String getResponseJson(String result) {
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        String json = result.trim();
        // Only one outer pair is removed: " [[1]] " is trimmed and becomes "[1]". Input without
        // the brackets is returned as passed in, untrimmed, spaces included.
        if (json.startsWith("[") && json.endsWith("]")) {
            return json.substring(1, json.length() - 1);
        }
        return result;
    }

    /**
     * Known service codes map to fixed messages and any other code is returned unchanged; a null
     * code throws NullPointerException from the string switch.
     */
    public static String getErrorMsg(String error) {
        switch (error) {
            case "1001":
                return "AppKey错误";
            case "0001":
                return "学校ID未设置";
            case "0002":
                return "学校不存在";
            case "1000":
                return "供应商不存在";
            case "0003":
                return "更新同步状态失败";
            default:
                return error;
        }
    }
}
