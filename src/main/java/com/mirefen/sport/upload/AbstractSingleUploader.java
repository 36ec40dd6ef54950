/*
 * Uploads scores one student at a time and reports progress as RxMsg events. saveWeb refuses to
 * start unless the machine is verified, then stores the callback in the inherited uploadCallBack
 * field. On an io thread it converts the scores with scoreListConvertToBaseUserList and posts each
 * user synchronously, using the request that the subclass builds in getRequestParams(IUploadUser).
 * Each reply is parsed with the response class that UploaderFactory picks for the current
 * platform, and each accepted user's Score row is stamped as uploaded. Every event goes to the
 * observer from getObserver() on the main thread, so subclasses only have to supply the per-user
 * request and URL path.
 */
package com.mirefen.sport.upload;

import android.text.TextUtils;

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
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.StudentUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 单个学生上传数据
 */
public abstract class AbstractSingleUploader extends AbstractUploader{

    @Override
    public void saveWeb(final List<Score> res, UploadCallBack callBack) {
        // Verification gate. When the device is unverified nothing is stored and no background
        // work starts, and with a null callback the method returns silently.
        if(!Machine.getInstance().isVerify ){//没有校验，不能上传
            if (callBack!=null){
                callBack.onFailed(MyApplication.getContext().getString(R.string.device_unverify));
            }
            return;
        }

        // The callback is kept in the shared field before any work starts, so it is already set
        // when the observer from getObserver() is subscribed at the end of this method.
        uploadCallBack=callBack;
        if (uploadCallBack!=null) {
            uploadCallBack.onProcess(MyApplication.getContext().getString(R.string.generating_upload_data));
        }
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                // Runs on the io scheduler because subscribeOn(Schedulers.io()) is applied below,
                // so the database and network work here stays off the main thread.
                List<IUploadUser> scoreList=scoreListConvertToBaseUserList(res);

                // An empty conversion result sends a finish message and completes without sending
                // any request, which also keeps res.get(0) below from being reached.
                if(scoreList.size()==0){
                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "no data, cancel upload"));
                    XLog.i("no data, cancel upload");
                    emitter.onComplete();
                    return;
                }

                //显示上传条数
                String msg=String.format(MyApplication.getContext().getString(R.string.fm_upload_data_info),scoreList.size());
                XLog.i("invoke user ok, upload data size:"+scoreList.size());
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                //上传项目名称
                String projectName=res.get(0).getProjectName();

                // Running tallies. Comparing successCount + failedCount with scoreList.size() is
                // how each branch below decides whether the current user is the last one and a
                // final summary is due.
                int successCount=0;
                int failedCount=0;
                String fmTotal=MyApplication.getContext().getString(R.string.fm_total_data);
                String totalScore=String.format(fmTotal,scoreList.size());
                // Holds the student numbers whose reply reported failure. A repeated number
                // collapses into one entry, and the set is attached to the final mixed-result
                // message.
                Set<String> failedNum = new HashSet<>();
                for (int i = 0; i < scoreList.size(); i++) {
                    IUploadUser user = scoreList.get(i);
                    String failedMsg=null;//错误消息
                    RequestParams requestParams = getRequestParams(user);
                    Strsync call = null;
                    try {
                        // postSync blocks this io thread until a reply arrives or an exception is
                        // thrown, and every exception lands in the catch block below.
                        call = x.http().postSync(requestParams, Strsync.class);
                        XLog.i("--upload stuNum:" + user.getStuNum() + ",result:" + (call == null ? null : call.getData()));
                        String msg2=null;//第二次显示上传结果

                        //call.getData，再把它解析到指定平台中去
                        if (call != null &&call.getData() != null) {
                            String platFromEnName = Machine.getInstance().platformEnName;
                            // The response type depends on the configured platform name. A
                            // platform without one ends the whole upload with onError, so the
                            // remaining users are never sent.
                            Class responseCls = UploaderFactory.getUploadResponseClass(platFromEnName);
                            if (responseCls == null) {
                                String msgError=MyApplication.getContext().getString(R.string.data_is_return_but_platform_not_dev);
                                emitter.onError(new Error(msgError));
                                return;
                            }

                            // Gson returns null for an empty body, which is handled just below.
                            // Malformed JSON throws JsonSyntaxException instead, and the catch
                            // block handles that.
                            Object result = new Gson().fromJson(call.getData(), responseCls);
                            if(result==null){
                                String excep=MyApplication.getContext().getString(R.string.parser_failed);
                                emitter.onError(new Error(excep));
                                XLog.i("parser data failed, response is null");
                                return;
                            }

                            if(result instanceof IUploadResponse){
                                IUploadResponse uploadResponse = (IUploadResponse) result;

                                // Failure text depends on batch size. A single user shows only
                                // "stuNum:err". With three users and the second rejected,
                                // failedCount is 1 and fmFailed2 is formatted with 1 and that
                                // user's error.
                                if(uploadResponse.isSuccess()==false){
                                    failedCount++;
                                    failedNum.add(user.getStuNum());
                                    String fmFailed2=MyApplication.getContext().getString(R.string.fm_upload_failed2);
                                    String errorInfo=user.getStuNum()+":"+uploadResponse.getErr();
                                    if(scoreList.size()==1){//如果只有一个，只显示err;如果是多个，显示err总数
                                        failedMsg=errorInfo;
                                    }else{
                                        failedMsg=String.format(fmFailed2,failedCount,errorInfo);
                                    }
                                }else {//上传成功！
                                    successCount++;
                                    msg=MyApplication.getContext().getString(R.string.fm_upload_success);
                                    msg=String.format(msg,successCount);

                                    //因为标记成绩是否上传成功，成绩与项目名称是唯一的
                                    Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                                            .where(ScoreDao.Properties.StuNum.eq(user.getStuNum())
                                            , ScoreDao.Properties.ProjectName.eq(projectName))
                                            .unique();
                                    // Marks the row as uploaded by storing the current time
                                    // formatted with StudentUtils.sdf, then writes it back with
                                    // insertOrReplace.
                                    score.setIsUpload(StudentUtils.sdf.format(new Date()));
                                    MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(score);
                                }
                            }else{
                                String excep=MyApplication.getContext().getString(R.string.data_is_return_response_not_iml);
                                emitter.onError(new Error(excep));
                                XLog.i("parser data failed,IUploadResponse not impl");
                                return;
                            }


                            //通知显示上传结果........
                            if (failedMsg==null) {//上传成功
                                // Example with three users and no failures: the first two have
                                // failedCount 0, so each sends a loading message with the running
                                // count. The third makes successCount 3, equal to the size, so a
                                // finish message with the total and "success" is sent.
                                if(successCount==scoreList.size()){
                                    if(scoreList.size()>1){
                                        msg2=String.format("%s,%s", totalScore, MyApplication.getContext().getString(R.string.upload_success));
                                    }else{
                                        msg2=MyApplication.getContext().getString(R.string.upload_success);
                                    }
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, msg2));
                                }else{//部分上传成功，剩余ing~
                                    if(failedCount==0){
                                        msg2=String.format("%s,%s",totalScore,msg);//上传了的数据条数
                                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg2));
                                    }else if((successCount+failedCount)==scoreList.size()){
                                        msg2=String.format("%s,%s,失败%d条",totalScore,msg,failedCount);
                                        RxMsg rxMsg = new RxMsg(RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE, msg2);
                                        rxMsg.failedSet = failedNum;
                                        emitter.onNext(rxMsg);
                                        // Pauses the io thread for 200 ms after the finish event,
                                        // before the loop ends and onComplete is emitted.
                                        Thread.sleep(200);
                                    }else{
                                        msg2=String.format("%s,%s,失败%d条",totalScore,msg,failedCount);//上传了的数据条数
                                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg2));
                                    }
                                }
                            }else{//上传失败，只显示最后一次失败信息
                                //如果所有都失败,显示失败，直接退出
                                if(failedCount==scoreList.size()){
                                    if(TextUtils.isEmpty(failedMsg)){//为空则填充一个
                                        failedMsg=MyApplication.getContext().getString(R.string.upload_failed);
                                    }
                                    emitter.onError(new Error(failedMsg));
                                    return;
                                }else if((successCount+failedCount)==scoreList.size()){
                                    msg2=String.format("%s,%s,%s",totalScore,msg,failedMsg);
                                    RxMsg rxMsg = new RxMsg(RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE, msg2);
                                    rxMsg.failedSet = failedNum;
                                    emitter.onNext(rxMsg);
                                    Thread.sleep(200);
                                }else{
                                    msg2=String.format("%s,%s,%s",totalScore,msg,failedMsg);//上传结果
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg2));
                                }
                            }


                        } else {
                            // A missing reply or missing reply data stops the whole upload, not
                            // just this user.
                            String exception=MyApplication.getContext().getString(R.string.upload_failed);
                            emitter.onError(new Error(exception));
                            return;
                        }
                    }catch (Throwable e){
                        // An exception counts as one more failure. If the counts show this was the
                        // last user, the upload ends with onError, and a JSON parse error includes
                        // the raw reply text in the message.
                        failedCount++;
                        String failMsg=MyApplication.getContext().getString(R.string.fm_upload_failed);
                        failMsg=String.format(failMsg,String.valueOf(failedCount));
                        XLog.i("upload to web error:"+e.getMessage());

                        if(failedCount==scoreList.size()||(successCount+failedCount)==scoreList.size()){
                            //如果是在问题是在后面几个，那么显示失败
                            if(e instanceof JsonSyntaxException){
                                String msgFinal=String.format(MyApplication.getContext().getString(R.string.fm_parser_error),call.getData());
                                emitter.onError(new Error( msgFinal));
                            }else {
                                String msgFinal=String.format(MyApplication.getContext().getString(R.string.fm_upload_failed),e);
                                emitter.onError(new Error( msgFinal));
                            }
                            return;
                        }

                        // Network exceptions are recognised by a class name starting with
                        // "java.net." or a message ending in "(No route to host)", and they abort
                        // the remaining users. Any other exception only sends a progress message,
                        // and the loop moves on to the next user.
                        if(e.toString().startsWith("java.net.") || (e.getMessage()!=null && e.getMessage().endsWith("(No route to host)")) ){
                            XLog.i("network error, exit post sync");
                            String netError=MyApplication.getContext().getString(R.string.fm_network_error_upload_failed);
                            String msgNetWorkError = String.format(netError,e.getMessage());
                            emitter.onError(new Error( msgNetWorkError));
                            return;//如果网络错误就退出
                        }

                        // At this point msg holds either the initial count text or the latest
                        // success count, so the progress line keeps the last good tally alongside
                        // the failure count.
                        String strSend = String.format("%s,%s,%s",totalScore,msg,failMsg);//错误的
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, strSend));
                    }

                }

                /**
                 * 数据有失败或者没有失败的时候也会走到的这里
                 */
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(getObserver());
    }
}
