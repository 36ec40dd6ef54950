/*
 * Uploads scores one record at a time after fetching an access token. saveWeb runs the token
 * function on an io thread, then on the main thread passes the scores to the inherited saveWeb.
 * getMethod reads the static TOKEN into the query string, so requests must be built after the
 * token fetch has finished.
 */
package com.mirefen.sport.upload;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.taizhouunicom.TaiZhouUnicomSyncUtils;
import com.mirefen.sport.db.entities.Score;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.List;

import org.xutils.http.RequestParams;

public class TaiZhouUnicomUploader extends AbstractSingleUploader {

    @Override
    public void saveWeb(List<Score> res, UploadCallBack callBack) {
        //先获取Token
        Observable.just(1).observeOn(Schedulers.io())
                .map(TaiZhouUnicomSyncUtils.getTokenFunction())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The inherited upload starts only from onNext, that is, once the token
                        // function has returned a value.
                        TaiZhouUnicomUploader.super.saveWeb(res, callBack);
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("upload score, get token onError:" + e);
                        // An exception with no message reports its toString instead, so the
                        // callback never receives a null text.
                        callBack.onFailed(e.getMessage() == null ? e.toString() : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            // The token is appended without URL encoding as the token query parameter.
            return "vision/uploadScore" + "?token=" + TaiZhouUnicomSyncUtils.TOKEN;
        } else {
            return "/vision/uploadScore" + "?token=" + TaiZhouUnicomSyncUtils.TOKEN;
        }
    }


    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        // The address is rebuilt from Machine's url and getMethod on every call, so each request
        // carries the TOKEN value current at that moment.
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());

        //连接超时
        params.setConnectTimeout(30 * 1000);
        //读取超时
        params.setReadTimeout(120 * 1000);

        // 上传对象的每个字段作为表单参数
        Field[] declaredFields = res.getClass().getDeclaredFields();
        // Every field declared directly on the record's class becomes a form parameter named after
        // the field, with its toString value. A field whose value is null, or that cannot be read,
        // throws; the exception is caught and the field is left out.
        for (Field f : declaredFields) {
            try {
                params.addBodyParameter(f.getName(), f.get(res).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return params;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }
}
