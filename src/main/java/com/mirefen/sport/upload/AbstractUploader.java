/*
 * Uploads stored exam scores to a central server and reports progress and results to an
 * UploadCallBack. saveWeb checks that the device is verified and that a real platform is set. It
 * then turns Score rows into IUploadUser objects by reflection on a class named after the
 * platform. A subclass builds the request body, which is posted synchronously on an io thread. The
 * reply is decoded with the platform's response class and the matching scores are stamped as
 * uploaded. Progress and results travel as RxMsg events to getObserver on the main thread, which
 * reads the shared uploadCallBack field at delivery time. A later saveWeb replaces that field, so
 * events still arriving from an earlier upload go to the newest callback.
 */
package com.mirefen.sport.upload;

import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IUploadResponse;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.bean.Strsync;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.StudentUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传计算的拓展类，抽象类实现了公共部分的上传并提供一些公共方法。</br></br>
 * <p>
 * 上传的请求实现方式：</br>
 * 创建url：url域名{@link Machine#url}+方法名{@link #getMethod()}<br/>
 * 通过方法创建请求体{@link #getRequestParams(List)}</p>
 */
public abstract class AbstractUploader implements IUpload, Callback.CommonCallback<String> {
    /**
     * Derived from the subclass name in the constructor, never set elsewhere in this class.
     */
    protected String platformName; // 平台名
    /**
     * Filled as a side effect of scoreListConvertToBaseUserList, from the platform user class's
     * getExameventAnnotationClassPath; null until a conversion has run.
     */
    protected String exameventClassPath; // 考核项目注解类的类名
    protected String userClassPath; // 上传用户类的类名
    /**
     * Written by saveWeb and read by getObserver, post, postSync and onError; it stays null until
     * the first saveWeb that gets past the verify and platform checks.
     */
    protected UploadCallBack uploadCallBack;
    /**
     * Base address for every RequestParams built by the getRequestParamsContentType helpers below.
     */
    protected String url;


    /**
     * 创建URL，url=url域名+方法名
     */
    public AbstractUploader() {
        // The platform name comes from the subclass name, so subclasses must be named
        // "<Platform>Uploader". For example, a class FooUploader gives platformName "Foo" and
        // userClassPath "com.mirefen.sport.bean.foo.FooUser". The url is fixed here when the
        // object is built, so a later change to Machine.url is not seen by this instance.
        platformName = getClass().getSimpleName().replace("Uploader", "");
        userClassPath = "com.mirefen.sport.bean." + platformName.toLowerCase() + "." + platformName + "User";
        url = Machine.getInstance().url + getMethod();
        Log.i("xxx5", "--------url:" + url);
    }

    /**
     * 得到请求方法
     *
     * @return 服务端请求方法
     */
    public abstract String getMethod();

    /**
     * 得到RequestParams
     *
     * @param res 上传数据
     * @return RequestParams
     */
    public abstract RequestParams getRequestParams(List<IUploadUser> res);

    /**
     * 得到RequestParams
     *
     * @param res 上传单条数据
     * @return RequestParams
     */
    public abstract RequestParams getRequestParams(IUploadUser res);

    /**
     * 保存中心服务器，同步返回成绩上传反馈，子线程执行
     *
     * @param res res
     */
    @Override
    public void saveWeb(final List<Score> res, final UploadCallBack callBack) {
        // Rejected calls return before uploadCallBack is stored, so the field still holds the
        // previous upload's callback.
        if (!Machine.getInstance().isVerify) {
            if (callBack != null)
                callBack.onFailed(MyApplication.getContext().getString(R.string.device_unverify));
            return;
        }
        // Compared by simple name, so any class whose simple name is NoneUploader is refused,
        // whatever package it lives in.
        if (getClass().getSimpleName().equals(NoneUploader.class.getSimpleName())) {
            if (callBack != null)
                callBack.onFailed(MyApplication.getContext().getString(R.string.platform_not_dev_cannot_upload));
            return;
        }
        this.uploadCallBack = callBack;
        if (uploadCallBack != null)
            uploadCallBack.onProcess(MyApplication.getContext().getString(R.string.generating_upload_data)); // 开始并创建json体
        // Chooses one request when paging is off or the score count fits in a page. With
        // pageMaxSize 50, 50 scores take the single branch and 51 take the paged one. The test
        // counts scores, not converted users; makeListUploadUser can turn one score into several
        // users, so one request can carry more than pageMaxSize users.
        if (!Machine.getInstance().isPageUpload || res.size() <= Machine.getInstance().pageMaxSize) {
            // subscribeOn(io) runs this body, including the blocking post and database writes, off
            // the main thread; observeOn(mainThread) delivers the events to the callback.
            Observable.create(new ObservableOnSubscribe<RxMsg>() {
                @Override
                public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                    // Declared outside the try so the catch block can quote the raw server body in
                    // the JSON-parse error message.
                    Strsync call = null;
                    try {
                        // 1-将数据转化为标准格式的User
                        List<IUploadUser> users = scoreListConvertToBaseUserList(res);
                        // An empty list also comes back when the platform user class can't be
                        // found, so a missing class is reported as "no data" rather than as an
                        // error.
                        if (users.size() == 0) {
                            emitter.onError(new Error("no data,cancel upload"));
                            XLog.i(MyApplication.getContext().getString(R.string.data_is_empty_not_upload));
                            return;
                        }
                        XLog.i("invoke user ok, upload data size:" + users.size()); // 成功转化类 开始上传 1.2
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(MyApplication.getContext().getString(R.string.fm_upload_data_info),users.size()))); // 成功转化类 转化数据 2
                        // 2-得到请求体
                        RequestParams params = getRequestParams(users);
                        // 3-同步上传，可能有异常
                        long starttime = System.currentTimeMillis();
                        // Blocks the io thread until the server answers; connection failures
                        // surface as throwables in the catch below.
                        call = x.http().postSync(params, Strsync.class);
                        XLog.i((System.currentTimeMillis() - starttime) + "postSync result:" + (call == null ? null : call.getData()));
                        if (call == null || call.getData() == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.upload_failed))); // 上传失败，空返回
                            return;
                        }
                        //获取返回数据的类
                        Class cla = UploaderFactory.getUploadResponseClass(Machine.getInstance().platformEnName);
                        if (cla == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.data_is_return_but_platform_not_dev)));
                            return;
                        }
                        // 4-解析返回值
                        //获取解码处理返回数据方法
                        Method method = null;
                        try {
                            // getDecode is optional; without it the raw body is parsed as is.
                            method = cla.getMethod("getDecode", String.class);
                        } catch (NoSuchMethodException ig) {
                        }
                        Log.i("xxx5", "---method:" + method);
                        String result = call.getData();
                        if (method != null) {
                            // The Class object is passed as receiver, which reflection ignores for
                            // a static method, so getDecode is expected to be static and to take
                            // and return the body text.
                            result = method.invoke(cla, result).toString();  //获取真实的返回数据
                            Log.i("xxx5", "---method ok:" + result);
                        }
                        Log.i("xxx5", "------result:" + result);
                        // Gson returns null for an empty body, which the next check reports as a
                        // parse failure; malformed JSON throws JsonSyntaxException into the catch.
                        Object r = new Gson().fromJson(result, cla);
                        if (r == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.parser_failed)));
                            XLog.i("parser data failed, response is null"); // 返回为空，可能返回格式不正确
                            return;
                        }
                        if (!(r instanceof IUploadResponse)) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.data_is_return_response_not_iml)));
                            XLog.i("parser data failed,IUploadResponse not impl"); // 返回值没有实现IUploadResponse接口
                            return;
                        }
                        // Together with each user's student number, this project name is the key
                        // used below to find the Score row to stamp.
                        String projectName = res.get(0).getProjectName(); // 注意：res.get(0)只可以获得当前运动的项目，不可得到长跑的项目
                        IUploadResponse response = (IUploadResponse) r;
                        // A subclass that implements UploadCallBackTraverseResult judges success
                        // per user. dealSuccessSet returns how many succeeded and may emit its own
                        // messages. Any failures end with a mixed summary and all successes end
                        // with a plain success. Zero successes end with an error unless the
                        // response says success and its error text equals the fixed value tested
                        // below. In that case, and for other partial counts without a fail set,
                        // control falls through to the whole-batch handling below.
                        if (AbstractUploader.this instanceof UploadCallBackTraverseResult) { // 子类实现遍历
                            int num = ((UploadCallBackTraverseResult) AbstractUploader.this).dealSuccessSet(response, users, emitter); // 上传成功数量
                            Set<String> failSet = ((UploadCallBackTraverseResult) AbstractUploader.this).getFailSet();
                            if (failSet != null && failSet.size() > 0) {
                                String tmsg = ((UploadCallBackTraverseResult) AbstractUploader.this).getErrMsg();
                                String msg;
                                if (StringUtils.isEmpty(tmsg))
                                    msg = "上传成功:" + num + ",失败:" + (users.size() - num);
                                else
                                    msg = tmsg + "，上传成功:" + num + ",失败:" + (users.size() - num);
                                RxMsg rxMsg = new RxMsg(RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE, msg);
                                // The failed student numbers ride on the message so getObserver
                                // can pass them to onSuccessAndFailure.
                                rxMsg.failedSet = failSet;
                                emitter.onNext(rxMsg);
                                emitter.onComplete();
                                return;
                            } else if (num == users.size()) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功"));
                                emitter.onComplete();
                                return;
                            } else if (num == 0) {
                                // If getErr() returns null, the equals call throws and the outer
                                // catch reports a generic upload failure.
                                if (!response.isSuccess() || !response.getErr().equals("JKKC")) {
                                    emitter.onError(new Error(response.getErr()));  //上传失败，指定全部失败
                                    // After onError the emitter is already terminated, so RxJava
                                    // ignores this onComplete.
                                    emitter.onComplete();
                                    return;
                                }
                            }
                        }
                        // The whole batch succeeds or fails together: on success every converted
                        // user's score is stamped with the same current time string.
                        if (response.isSuccess()) {
                            // 5-更新数据中是否上传标签，success时set上传时间
                            List<Score> scoreList = new ArrayList<>();
                            String time = StudentUtils.sdf.format(new Date());
                            try {
                                for (IUploadUser user : users) {
                                    // unique() gives null when no row matches, so setIsUpload
                                    // throws and the catch below skips the save. No score in the
                                    // batch is stamped, yet the upload is still reported as
                                    // finished.
                                    Score score = MyDBUtils.getDaoSession().getScoreDao()
                                            .queryBuilder().where(ScoreDao.Properties.StuNum.eq(user.getStuNum()),
                                                    ScoreDao.Properties.ProjectName.eq(projectName)).unique();
                                    score.setIsUpload(time);
                                    scoreList.add(score);
                                }
                                // All stamped rows are written in one transaction after the loop,
                                // so the database sees all of the batch or none.
                                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, MyApplication.getContext().getString(R.string.upload_success))); // 5/6
                            } catch (NullPointerException e) {
                                XLog.i("upload is succeed, but set the upload tag Exception:" + e);
                                // The finish message is then the raw server body instead of the
                                // usual success text.
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, call.getData())); // 5/6
                            }
                        } else {
                            XLog.i("upload failed:" + response.getErr()); // 上传失败，指定全部失败
                            String fm = MyApplication.getContext().getString(R.string.fm_upload_failed);
                            // The server's error text is put into the localized failure format.
                            emitter.onError(new Error(String.format(fm, response.getErr())));
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        XLog.i("sync post Exception:" + throwable); // 错误结束
                        // Gson syntax errors are recognized by type, or by the message prefix when
                        // they arrive wrapped in another throwable.
                        if (throwable instanceof JsonSyntaxException || throwable.getMessage() != null && throwable.getMessage().startsWith("com.google.gson.JsonSyntaxException")) {
                            // The throwable's message is tested for null before use, unlike the
                            // paged catch, which checks it first in its own chain.
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_parser_error), call.getData())));
                            return;
                        }
                        // toString() starts with the exception's class name, so any exception from
                        // the java.net package counts as a network failure, as does a message
                        // ending in "(No route to host)".
                        if (throwable.toString().startsWith("java.net.") || (throwable.getMessage() != null && throwable.getMessage().endsWith("(No route to host)"))) {
                            XLog.i("------network error, exit post sync");
                            String msg = String.format(MyApplication.getContext().getString(R.string.fm_network_error_upload_failed), throwable.getMessage());
                            emitter.onError(new Error(msg));
                            return;
                        }
                        // 连接服务器异常，networkError
                        emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable.toString())));
                        return;
                    }
                    // Reached only from the success and fall-through paths; every onError branch
                    // above returns first.
                    emitter.onComplete(); // 异常外结束
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
        } else {
            // 分页上传
            Observable.create(new ObservableOnSubscribe<RxMsg>() {
                @Override
                public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                    Strsync call = null;
                    try {
                        // 1-将数据转化为标准格式的User
                        final List<IUploadUser> users = scoreListConvertToBaseUserList(res);
                        if (users.size() == 0) {
                            emitter.onError(new Error("no data,cancel upload"));
                            XLog.i(MyApplication.getContext().getString(R.string.data_is_empty_not_upload));
                            return;
                        }
                        XLog.i("invoke user ok, upload data size:" + users.size()); // 成功转化类  开始上传 1.2
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "正在分页....")); // 成功转化类 转化数据 2

                        // 分页
                        int size = Machine.getInstance().pageMaxSize;
                        // Pages are cut from the converted users. With pageMaxSize 50 and 120
                        // users, pageNum is 2 and remainder is 20, so there are 3 pages: [0,50),
                        // [50,100) and [100,120).
                        int pageNum = users.size() / size;
                        int remainder = users.size() % size;
                        List<IUploadUser>[] pageList = new List[pageNum + (remainder > 0 ? 1 : 0)];
                        for (int i = 1; i <= pageNum; i++) {
                            // subList returns views backed by users, so users must not change
                            // while the pages are posted.
                            pageList[i - 1] = users.subList((i - 1) * size, i * size);
                        }
                        if (remainder > 0) {
                            pageList[pageList.length - 1] = users.subList(pageNum * size, users.size());
                        }
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "分页完成，共" + pageList.length + "页"));

                        String msg;
                        // The arguments are page number, first and last user position (1-based),
                        // total users and page count.
                        String fm = "正在上传第%d页,[%d--%d]/%d,共%d页";
                        int successNum = 0;
                        int failedNum = 0;
                        // Filled only by the generic success path; it supplies the failed set for
                        // a partial result when no subclass tracks failures.
                        Set<String> okStuNums = new HashSet<>();
                        for (int i = 0; i < pageList.length; i++) {
                            // 2-得到请求体
                            int iStartNum = Machine.getInstance().pageMaxSize * i + 1;
                            // For page index 2 of 20 users with size 50, iStartNum is 101 and
                            // iEndNum is 120.
                            int iEndNum = iStartNum + pageList[i].size() - 1;
                            msg = String.format(fm, i + 1, iStartNum, iEndNum, users.size(), pageList.length);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                            RequestParams params = getRequestParams(pageList[i]);
                            // 3-同步上传，可能有异常
                            call = x.http().postSync(params, Strsync.class);
                            XLog.i("postSync result page" + i + ":" + (call == null ? null : call.getData()));
                            // A page that fails is only reported as progress and the loop moves
                            // on. It never adds to successNum, so its users count as failed in the
                            // final summary.
                            if (call == null || call.getData() == null) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + ",上传失败")); // 上传失败，空返回
                                continue;
                            }
                            //获取返回数据的类
                            Class cla = UploaderFactory.getUploadResponseClass(Machine.getInstance().platformEnName);
                            if (cla == null) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.data_is_return_but_platform_not_dev)));
                                continue;
                            }
                            // 4-解析返回值，并更新上传标签
                            //获取解码处理返回数据方法
                            Method method = null;
                            try {
                                method = cla.getMethod("getDecode", String.class);
                            } catch (NoSuchMethodException ig) {
                            }
                            String result = call.getData();
                            if (method != null) {
                                // The same static getDecode hook as the single-request path.
                                result = method.invoke(cla, result).toString();  //获取真实的返回数据
                            }
                            Object r = new Gson().fromJson(result, cla);
                            if (r == null) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.parser_failed)));
                                XLog.i("parser data failed, response is null"); // 返回为空，可能返回格式不正确
                                continue;
                            }
                            if (!(r instanceof IUploadResponse)) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.data_is_return_response_not_iml)));
                                XLog.i("parser data failed,IUploadResponse not impl"); // 返回值没有实现IUploadResponse接口
                                continue;
                            }
                            String projectName = res.get(0).getProjectName(); // 注意：res.get(0)只可以获得当前运动的项目，不可得到长跑的项目
                            IUploadResponse response = (IUploadResponse) r;
                            // 5-更新数据中是否上传标签，success时set上传时间
                            if (AbstractUploader.this instanceof UploadCallBackTraverseResult) { // 子类实现遍历
                                // The subclass receives only this page's users, and its count is
                                // added to the running total.
                                int num = ((UploadCallBackTraverseResult) AbstractUploader.this).dealSuccessSet(response, pageList[i], emitter); // 上传成功数量
                                if (num > 0)
                                    successNum += num;
                                Set<String> failSet = ((UploadCallBackTraverseResult) AbstractUploader.this).getFailSet();
                                // failSet is read again after every page, so its size is added on
                                // each pass. When a success response leaves it empty and num is 0,
                                // the whole page counts as uploaded.
                                if (failSet != null) {
                                    if (failSet.size() > 0) {
                                        failedNum += failSet.size();
                                    } else if (response.isSuccess() && num == 0) {
                                        successNum += pageList[i].size();
                                    }
                                }
                                // Skips the per-page success message and the database stamping
                                // below; the subclass handles marking for its own users.
                                continue;
                            } else {
                                if (response.isSuccess()) {
                                    // The page is counted and its student numbers recorded before
                                    // stamping, so a stamping failure in the catch below still
                                    // leaves the page counted as uploaded.
                                    successNum += pageList[i].size();
                                    for (IUploadUser user : pageList[i])
                                        okStuNums.add(user.getStuNum());
                                    List<Score> scoreList = new ArrayList<>();
                                    String time = StudentUtils.sdf.format(new Date());
                                    try {
                                        for (IUploadUser user : pageList[i]) {
                                            Score score = MyDBUtils.getDaoSession().getScoreDao()
                                                    .queryBuilder().where(ScoreDao.Properties.StuNum.eq(user.getStuNum()),
                                                            ScoreDao.Properties.ProjectName.eq(projectName)).unique();
                                            score.setIsUpload(time);
                                            scoreList.add(score);
                                        }
                                        // One transaction per page, so earlier pages stay stamped
                                        // even if a later page fails.
                                        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);
                                    } catch (NullPointerException e) {
                                        XLog.i("upload is succeed, but set the upload tag Exception:" + e);
                                        // The missing row aborts stamping for this page only; the
                                        // raw server body is shown in the page's progress line.
                                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + "，" + call.getData()));
                                        continue;
                                    }
                                } else {
                                    XLog.i("upload failed:" + response.getErr()); // 上传失败，指定全部失败
                                    String strFailed = MyApplication.getContext().getString(R.string.fm_upload_failed);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + "," + strFailed));
                                    // The page is counted as failed, and processing continues with
                                    // the next page instead of ending the upload.
                                    failedNum += pageList[i].size();
                                    continue;
                                }
                                // 更新上传标签
                            }
                            // Reached only by the generic path after a page's scores are stamped.
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + ",上传成功"));
                        }

                        // 循环结束
                        if (successNum == users.size()) {
                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功")); // 5/6
                        } else if (successNum != 0) {
                            RxMsg rxMsg = new RxMsg(RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE, "上传成功:" + successNum + ",失败:" + (users.size() - successNum));
                            if (AbstractUploader.this instanceof UploadCallBackTraverseResult) {
                                // A subclass supplies whatever fail set it holds after the last
                                // page.
                                rxMsg.failedSet = ((UploadCallBackTraverseResult) AbstractUploader.this).getFailSet();
                            } else {
                                // The users of the pages that were not uploaded
                                rxMsg.failedSet = new HashSet<>();
                                // Built from student numbers, so users sharing a number collapse
                                // into one entry, and a number succeeding on any page is left out.
                                for (IUploadUser user : users)
                                    if (!okStuNums.contains(user.getStuNum()))
                                        rxMsg.failedSet.add(user.getStuNum());
                            }
                            emitter.onNext(rxMsg);
                        } else {
                            // No page succeeded, whatever the reasons, so one generic failure is
                            // sent.
                            emitter.onError(new Error("上传失败")); // 上传失败，指定全部失败
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        XLog.i("sync post Exception:" + throwable); // 错误结束
                        // The null check comes first because every later test calls getMessage().
                        if (throwable.getMessage() == null) {
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable.toString())));
                        } else if (throwable instanceof JsonSyntaxException || throwable.getMessage().startsWith("com.google.gson.JsonSyntaxException")) {
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_parser_error), call.getData())));
                        } else if (throwable.toString().startsWith("java.net.") || throwable.getMessage().startsWith("java.net.")
                                || throwable.getMessage().endsWith("(No route to host)")) {
                            XLog.i("------network error, exit post sync");
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable.getMessage())));
                        } else {
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable.toString())));
                        }
                    }
                    // After an onError above the emitter is already terminated, so RxJava ignores
                    // this onComplete.
                    emitter.onComplete(); // 正常结束
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());
        }
    }

    /**
     * 保存中心服务器，同步返回成绩上传反馈，子线程执行
     *
     * @param res res
     */
    @Override
    public void saveWebSync(List<Score> res, UploadCallBack callBack) {
        // Returns as soon as the work is scheduled; results arrive later through callBack on the
        // main thread.
        saveWeb(res, callBack);
    }

    /**
     * 保存中心服务器，同步返回成绩上传反馈，子线程执行
     *
     * @param res res
     */
    @Override
    public void saveWebSync(Score res, UploadCallBack callBack) {
        // Wraps the single score so it goes through the same checks and conversion as a list.
        List<Score> data = new ArrayList<>();
        data.add(res);
        saveWeb(data, callBack);
    }

    /**
     * 网络请求，未指定范型的网络请求，可拓展
     *
     * @param params params
     */
    @Override
    public void post(RequestParams params) {
        // Asynchronous xUtils post; results go to the uploadCallBack field, so this forwards
        // nothing until a saveWeb has stored a callback.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (uploadCallBack != null)
                    uploadCallBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (uploadCallBack != null)
                    uploadCallBack.onFailed(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onSuccess(String result) {
        // Only logs; this class's own CommonCallback methods pass success text to no
        // UploadCallBack.
        XLog.i("-----------postSync:" + result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.i("xxx", "upload failed:" + ex.getMessage());
        if (uploadCallBack != null) {
            String fm = MyApplication.getContext().getString(R.string.fm_upload_failed);
            // Failures are reported through the localized failure format with the exception's
            // message.
            uploadCallBack.onFailed(String.format(fm, ex.getMessage()));
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * 网络请求，未指定范型的网络请求，可拓展
     *
     * @param params params
     */
    @Override
    public void postSync(RequestParams params) {
        // Blocks the calling thread; a null reply makes call.getData() throw, and the catch
        // reports it as a failure.
        XLog.i("-----------postSync");
        try {
            Strsync call = x.http().postSync(params, Strsync.class);
            XLog.i("postSync result:" + call.getData());
            if (uploadCallBack != null)
                uploadCallBack.onSuccess(call.getData());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (uploadCallBack != null)
                uploadCallBack.onFailed("postSync Exception:" + throwable.getMessage());
        }
    }

    /**
     * 将Score结合转化为BaseUser集合
     *
     * @param res List
     * @return List<BaseUser>
     */
    protected List<IUploadUser> scoreListConvertToBaseUserList(List<Score> res) {
        // Two modes. Long-running mode picks the 800 m or 1000 m event code by each student's sex.
        // Otherwise one event code comes from Machine's project name. Both fetch the platform user
        // class twice: first for the event code, then to build a user from every score.
        List<IUploadUser> users = new ArrayList<>();
        // The device MAC is passed to every user builder as the third argument.
        final String mac = Machine.getInstance().getMac();
        if (Machine.getInstance().isLongRunning) {
            // Both codes stay empty strings when lookup fails, and the users are then built with
            // an empty event code.
            String examEvent800 = "";
            String examEvent1000 = "";
            // 获得项目编码，步骤2
            try {
                Class<?> userClass = Class.forName(userClassPath);
                // A throwaway instance, used only to ask for the event annotation class path.
                IUploadUser user = (IUploadUser) userClass.newInstance();
                exameventClassPath = user.getExameventAnnotationClassPath();
                Class examClass = Class.forName(exameventClassPath);
                // Finds the annotation entry for each running event; the event code is then read
                // by calling its examEventCode method.
                Object eventObj = Constant.getExamEventCodeByAnnotationClass("800米跑", examClass);
                Object event1000 = Constant.getExamEventCodeByAnnotationClass("1000米跑", examClass);
                if (eventObj != null) {
                    Method method = null;
                    try {
                        // Tries the class's own declared method first, then falls back to a public
                        // one that may be inherited.
                        method = examClass.getDeclaredMethod("examEventCode", null);
                    } catch (Exception e) {
                        if (method == null)
                            method = examClass.getMethod("examEventCode", null);
                    }
                    // Allows invoking examEventCode even when it isn't public.
                    AccessibleObject.setAccessible(new Method[]{method}, true);
                    Object eventCode = method.invoke(eventObj);
                    if (eventCode != null)
                        examEvent800 = (String) eventCode;
                }
                if (event1000 != null) {
                    Method method = null;
                    try {
                        method = examClass.getDeclaredMethod("examEventCode", null);
                    } catch (Exception e) {
                        if (method == null)
                            method = examClass.getMethod("examEventCode", null);
                    }
                    AccessibleObject.setAccessible(new Method[]{method}, true);
                    Object eventCode = method.invoke(event1000);
                    if (eventCode != null)
                        examEvent1000 = (String) eventCode;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 步骤3
            try {
                Class<?> userClass = Class.forName(userClassPath);
                Method method = null;
                try {
                    method = userClass.getDeclaredMethod("makeUploadUser", Score.class, String.class, String.class);
                } catch (Exception e) {
                    if (method == null)
                        method = userClass.getMethod("makeUploadUser", Score.class, String.class, String.class);
                }
                AccessibleObject.setAccessible(new Method[]{method}, true);
                for (Score score : res) {
                    IUploadUser upuser = (IUploadUser) userClass.newInstance();
                    // Boys get the 1000 m code and girls the 800 m code; each score gets a fresh
                    // user filled by makeUploadUser.
                    method.invoke(upuser, score, score.getStudent().isBoy() ? examEvent1000 : examEvent800, mac);
                    users.add(upuser);
                }
            } catch (ClassNotFoundException e) {
                // A missing user class is only logged, so an empty list is returned and the caller
                // cancels with "no data".
                e.printStackTrace();
                XLog.i("not found user");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);// 某条成绩转换失败：不上传残缺的列表
            }
        } else {
            String examEvent = "";
            // 步骤2
            try {
                Class<?> userClass = Class.forName(userClassPath);
                IUploadUser user = (IUploadUser) userClass.newInstance();
                exameventClassPath = user.getExameventAnnotationClassPath();
                // A null path means the platform has no event annotations, so examEvent stays
                // empty.
                if (exameventClassPath != null) { // 当该类没有考核项目
                    Class examClass = Class.forName(exameventClassPath);
                    // Unlike long-running mode, the event comes from the machine's current project
                    // name, not from each score.
                    Object eventObj = Constant.getExamEventCodeByAnnotationClass(Machine.getInstance().projectName, examClass);
                    if (eventObj != null) {
                        Method method = null;
                        try {
                            method = examClass.getDeclaredMethod("examEventCode", null);
                        } catch (Exception e) {
                            if (method == null)
                                method = examClass.getMethod("examEventCode", null);
                        }
                        AccessibleObject.setAccessible(new Method[]{method}, true);
                        Object eventCode = method.invoke(eventObj);
                        if (eventCode != null)
                            examEvent = (String) eventCode;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 步骤3
            try {
                Class<?> userClass = Class.forName(userClassPath);
                Method method = null;
                // 查找该类是否有array化方法,不符合命名
                Method arrayMethod = null;
                try {
                    // Looked up first; a platform whose user class has makeListUploadUser can
                    // expand one score into several upload users.
                    arrayMethod = userClass.getDeclaredMethod("makeListUploadUser", Score.class, String.class, String.class);
                } catch (Exception e) {
                    if (arrayMethod == null) {
                        try {
                            arrayMethod = userClass.getMethod("makeListUploadUser", Score.class, String.class, String.class);
                        } catch (Exception e1) {
                        }
                    }
                }
                // Without the list method, makeUploadUser is required. If neither method exists,
                // the upload fails.
                if (arrayMethod != null) {
                    AccessibleObject.setAccessible(new Method[]{arrayMethod}, true);
                    for (Score score : res) {
                        IUploadUser upuser = (IUploadUser) userClass.newInstance();
                        // The fresh instance only serves as receiver. The array it returns
                        // supplies the users, and a null array adds nothing for that score.
                        IUploadUser[] uploadUsers = (IUploadUser[]) arrayMethod.invoke(upuser, score, examEvent, mac);
                        if (uploadUsers != null) {
                            for (IUploadUser user : uploadUsers) {
                                users.add(user);
                            }
                        }
                    }
                } else {
                    try {
                        method = userClass.getDeclaredMethod("makeUploadUser", Score.class, String.class, String.class);
                    } catch (Exception e) {
                        if (method == null)
                            method = userClass.getMethod("makeUploadUser", Score.class, String.class, String.class);
                    }
                    AccessibleObject.setAccessible(new Method[]{method}, true);
                    for (Score score : res) {
                        IUploadUser upuser = (IUploadUser) userClass.newInstance();
                        // Here the fresh instance fills itself from the score and is added
                        // directly.
                        method.invoke(upuser, score, examEvent, mac);
                        users.add(upuser);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                XLog.i("not found user");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);// 某条成绩转换失败：不上传残缺的列表
            }
        }
        // A score that can't be made into a user throws, so no partial list is uploaded. Other
        // reflection errors are only printed and leave the list empty, which callers treat as
        // "nothing to upload" and cancel.
        return users;
    }

    /**
     * 获得含有ContentType为的"application/json"的请求体RequestParams
     *
     * @return RequestParams
     */
    protected final RequestParams getRequestParamsContentTypeJson(String json) {
        RequestParams params = getRequestParamsContentTypeJson();
        // The subclass's JSON text becomes the raw request body.
        params.setBodyContent(json);
        return params;
    }

    /**
     * 获得含有ContentType为的"application/json"的请求体RequestParams
     *
     * @return RequestParams
     */
    protected final RequestParams getRequestParamsContentTypeJson() {
        // Every helper starts from the url fixed in the constructor, so all requests go to
        // Machine's address as it was when this uploader was built.
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");
        return params;
    }

    /**
     * 获得含有ContentType为的"multipart/form-data"的请求体RequestParams
     *
     * @return RequestParams
     */
    protected final RequestParams getRequestParamsContentType3C() {
        RequestParams params = new RequestParams(url);
        // Headers only; nothing here compresses the body or adds form parts.
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "multipart/form-data");
        params.addHeader("Content-Disposition", "form-data");
        return params;
    }


    @Override
    public void saveWeb(Score res, UploadCallBack callBack) {
        // Same wrapping as saveWebSync(Score, ...), so both single-score entry points behave the
        // same.
        List<Score> data = new ArrayList<>();
        data.add(res);
        saveWeb(data, callBack);
    }

    /**
     * 回调
     */
    public Observer getObserver() {
        // Each saveWeb subscribes a fresh observer. All of them read the uploadCallBack field when
        // an event is delivered, not when they were made.
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg rxMsg) {
                if (uploadCallBack == null)
                    return;
                // Progress messages go to onProcess, plain finish messages to onSuccess, and mixed
                // results to onSuccessAndFailure with the failed student numbers; other types are
                // dropped.
                switch (rxMsg.type) {
                    case RxMsg.TYPE_SEND_LOADING:
                        uploadCallBack.onProcess(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_SEND_MSG:
                    case RxMsg.TYPE_ON_FINISH_MSG:
                        uploadCallBack.onSuccess(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE:
                        // failedSet is read without a null check, so emitters of this type are
                        // expected to attach a set.
                        XLog.i("upload filed set:" + rxMsg.failedSet.toString());
                        uploadCallBack.onSuccessAndFailure(rxMsg.msg, rxMsg.failedSet);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (uploadCallBack != null)
                    uploadCallBack.onFailed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
    }
}
