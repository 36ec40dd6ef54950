/*
 * Uploads student scores to an endpoint built from the machine's URL template, but only once the
 * exam list needed by the current device has been fetched and cached. If the cache lacks the
 * needed exam names, saveWeb first posts to the template's "examList" endpoint on an IO thread and
 * fills the static map from the reply. It then hands the original scores to the base class upload
 * on the main thread. The batch request serializes the scores with the device MAC, DES-encrypts
 * the JSON and sends the ciphertext as the "data" property of a JSON body.
 */
package com.mirefen.sport.upload;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.yidongdigital.YiDongDigitalExamListReponse;
import com.mirefen.sport.bean.yidongdigital.YiDongDigitalSend;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.DesECBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YiDongDigitalUploader extends AbstractUploader {
    /**
     * Static, so exam items fetched by any instance are seen by every instance in the process;
     * keyed by exam name, so a later item with the same name replaces the earlier one.
     */
    public static final Map<String, YiDongDigitalExamListReponse.DataItem> sExamMap=new HashMap<>();

    public YiDongDigitalUploader(){
        super();
        // getMethod is called here from the constructor, so it must return a fixed value; a
        // template ending in "/{$}" becomes ".../pushStudentScore".
        url = Machine.getInstance().url.replace("{$}",getMethod());
        Log.i("xxx5","--------url:"+url);
    }

    @Override
    public void saveWeb(final List<Score> res, final UploadCallBack callBack) {
        // When the cache already holds the needed names, the fetch is skipped and the base upload
        // runs directly on the calling thread.
        if (checkExamCodeExit()){//如果存在表示已经同步过，可直接上传数据
            super.saveWeb(res,callBack);
        }else {          //反之需要同步后才能上传数据
            // postSync blocks, so the fetch runs on the IO scheduler; toast and callback handling
            // run on the main thread through observeOn.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // This local url shadows the field and targets "examList" instead of the
                    // upload method.
                    String url= Machine.getInstance().url.replace("{$}","examList");
                    Log.i("xxx5", url);
                    RequestParams params=new RequestParams(url);
                    params.setMethod(HttpMethod.POST);
                    params.addHeader("Content-encoding", "gzip");
                    params.addHeader("Content-Type", "application/json");
                    params.addHeader("Content-Disposition", "form-data");
                    try {
                        String result=x.http().postSync(params,String.class);
                        Log.i("xxx6","result:"+result);
                        // An empty or null body counts as failure and reaches onError, so the
                        // upload never starts.
                        if (TextUtils.isEmpty(result)) {
                            emitter.onError(new Error("no data"));
                            return;
                        }
                        Log.i("xxx6", "json:" + result);
                        YiDongDigitalExamListReponse res = new Gson().fromJson(result,YiDongDigitalExamListReponse.class);
                        if (res!=null){
                            if (res.isSuccess()){
                                // A successful reply with null or empty data still emits true, so
                                // the upload goes ahead even if no exam names were cached.
                                if (res.data!=null && res.data.size()>0)
                                    for (YiDongDigitalExamListReponse.DataItem item : res.data){
                                        sExamMap.put(item.examName,item);
                                    }
                                emitter.onNext(true);
                            }else{
                                emitter.onError(new Error(res.getErr()));
                            }
                        }else{
                            emitter.onError(new Error("数据解释异常:"+result));
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                        Log.i("xxx6", "Throwable:" + e);
                        emitter.onError(e);
                    }

                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Boolean s) {
                    if (s){
                        // The qualified super is needed inside the anonymous Observer to reach
                        // AbstractUploader.saveWeb; calling this class's saveWeb would repeat the
                        // cache check.
                        YiDongDigitalUploader.super.saveWeb(res, callBack);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Falls back to toString when the throwable has no message, so the toast and
                    // onFailed never get null text.
                    ToastUtils.showShort(e.getMessage()==null?e.toString():e.getMessage());
                    if (callBack!=null)
                        callBack.onFailed(e.getMessage()==null?e.toString():e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });

        }

    }

    //判断是否存在同步过的考试代码
    public boolean checkExamCodeExit(){
        // The height-and-weight device needs both of these exam names cached; every other device
        // type needs only the entry named by the machine's projectName.
        if (Machine.getInstance().deviceType==Constant.DeviceType.HeightAndWeightPro){
            return sExamMap.containsKey("身高") && sExamMap.containsKey("体重");
        }
        return sExamMap.containsKey(Machine.getInstance().projectName);
    }


    @Override
    public void onSuccess(String res) {

    }

    @Override
    public String getMethod() {
        return "pushStudentScore";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser score) {

        // The single-score form only carries the url; request headers and body are built in the
        // list form below.
        return new RequestParams(url);
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> score) {
        RequestParams params=new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        // Allows 20 seconds to connect and 120 seconds to read the reply.
        params.setConnectTimeout(20000);
        params.setReadTimeout(120000);
        YiDongDigitalSend send=new YiDongDigitalSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(score);
        String json = new Gson().toJson(send);
        // Only the encrypted text leaves the device, wrapped as {"data": ciphertext}; the
        // plaintext JSON is only logged.
        String data= DesECBUtil.encryptDES(json,"DES_KEY_PLACEHOLDER");
        Log.i("xxx5", "--------json:" + json);
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("data",data);
        params.setBodyContent(jsonObject.toString());

        return params;
    }


}
