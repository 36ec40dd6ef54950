/*
 * Sends all students in one batch request and then applies the per-student results from the reply.
 * getRequestParams(List) posts the list as a JSON body serialised from @Expose fields only.
 * onSuccess parses the reply as ChongQingResponse and reports a parse failure or server error to
 * the callback. On success it hands the per-student entries to dealData, which on an io thread
 * updates a failed-ID set persisted in preferences and stamps matching Score rows as uploaded. The
 * callback hears the outcome on the main thread.
 */
package com.mirefen.sport.upload;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.chongqing.ChongQingResponse;
import com.mirefen.sport.bean.huaian.HuaiAnCallBack;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.StudentUtils;

import common.lib.utils.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;

/**
 * 重庆
 */
public class ChongQingUploader extends AbstractUploader {

    @Override
    public String getMethod(){
        return "ScoreSubmit";
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // The method name is appended directly to the machine URL with no slash handling, so the
        // configured URL must already end with a separator.
        RequestParams params = new RequestParams(Machine.getInstance().url+getMethod());
        params.addHeader("content-encoding", "gzip"); //设置请求体压缩
        params.addHeader("Content-Type", "multipart/form-data");
        params.addHeader("Content-Disposition", "form-data");
        params.setBodyContent(gson.toJson(res));
        params.setConnectTimeout(30*1000);//连接超时30s【比较重要】
        params.setReadTimeout(120*1000);

        return params;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser bu) {
        return null;
    }

    @Override
    public void onSuccess(String result) {
        // Gson yields null for an empty reply, which is treated as a parse failure. Malformed JSON
        // throws from here instead of reaching this check.
        ChongQingResponse response = new Gson().fromJson(result, ChongQingResponse.class);
        if(response==null){//解析出错
            if(uploadCallBack!=null)
                uploadCallBack.onFailed(MyApplication.getContext().getString(R.string.parser_failed));
            return;
        }

        // A reply that reports failure stops here, so no local rows are marked and the failed-ID
        // set is left untouched.
        if(!response.isSuccess()){//请求不成功
            if(uploadCallBack!=null)
                uploadCallBack.onFailed(response.getErr());
            return;
        }


        //再处理返回来的http数据
        if(uploadCallBack!=null)
            uploadCallBack.onProcess(MyApplication.getContext().getString(R.string.upload_success_deal_return_data));

        // The per-student entries are HuaiAnCallBack objects, each pairing an ID number with a
        // result flag.
        List<HuaiAnCallBack> res = response.getResponse();
        dealData(res);

    }

    /**
     * Applies the per-student results: "N" marks a failure, any other value a success. A null or
     * empty list is reported to the callback through onFailed.
     */
    public void dealData(final List<HuaiAnCallBack> res){
        if(res==null || res.size()==0){
            if(uploadCallBack!=null)
                uploadCallBack.onFailed(MyApplication.getContext().getString(R.string.parser_failed));
            return;
        }

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try{
                    //保存失败档案的id
                    Set<String> failedSet = PrefUtils.getSetForKey("key_upload_failed_set");
                    Set<String> successSet=new HashSet<>();
                    for (HuaiAnCallBack cb:res){
                        // The match against "N" is exact and case-sensitive, so any other value,
                        // including "n", counts as a success.
                        if(cb.getResult().equals("N")){
                            failedSet.add(cb.getIDNumber());
                        }else{
                            successSet.add(cb.getIDNumber());
                            failedSet.remove(cb.getIDNumber());//格式正确，那么删除失败的id
                        }
                    }

                    if(failedSet.size()>0){
                        XLog.i("upload failed ids:"+failedSet);
                    }

                    //保存有错误的档案id
                    PrefUtils.saveSetForKeyUnNotifyChanged("key_upload_failed_set",failedSet);

                    //标记上传成功的数据到本地，在成绩表中
                    if(successSet.size()>0){
                        // Rows are matched by the successful IDs and the project name currently
                        // configured on Machine, not the project stored in the uploaded scores.
                        List<Score> resList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                                .where(ScoreDao.Properties.StuNum.in(successSet),
                                ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                                .list();
                        String upload_success_date = StudentUtils.sdf.format(new Date());
                        for (Score score : resList) {
                            score.setIsUpload(upload_success_date);
                        }
                        // All changed rows are written in one transaction. detachAll then clears
                        // greenDAO's cached entities, so later queries read the updated rows from
                        // the database.
                        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(resList);

                        MyDBUtils.getDaoSession().getScoreDao().detachAll();
                    }

                }catch (Exception e){//数据库匹配上传
                    e.printStackTrace();
                    // After onError, the onComplete call below has no effect; the observer's
                    // onError reports the failure to the callback.
                    emitter.onError(e);
                    XLog.i("deal response Exception:"+e);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in the database or preference work reaches the callback as the
                        // exception's toString text.
                        if(uploadCallBack!=null)
                            uploadCallBack.onFailed(e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // Reached only when the background work finished without error. The
                        // callback then receives onSuccess with the "deal return finish" text.
                        if(uploadCallBack!=null)
                            uploadCallBack.onSuccess(MyApplication.getContext().getString(R.string.deal_return_finish));
                    }
                });
    }



}
