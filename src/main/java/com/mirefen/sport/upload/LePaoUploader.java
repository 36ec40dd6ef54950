/*
 * Builds the batch upload request for this platform and reads its per-record reply.
 * getRequestParams turns each LePaoUser into an UploadBody and sends the list as a JSON "data"
 * form field next to the device fields. It signs the parameters, sorted by key, with an MD5 digest
 * based on the Android ID. dealSuccessSet then splits the returned Info entries by tag, marks the
 * matching Score rows of the current project as uploaded, and emits one summary RxMsg.
 */
package com.mirefen.sport.upload;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IUploadResponse;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.bean.lepao.Info;
import com.mirefen.sport.bean.lepao.LePaoUploadResponse;
import com.mirefen.sport.bean.lepao.LePaoUser;
import com.mirefen.sport.bean.lepao.UploadBody;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.StudentUtils;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * 乐跑上传
 */
public class LePaoUploader extends AbstractUploader implements UploadCallBackTraverseResult {
    @Override
    public String getMethod() {
        return "/bdlp_api_fitness_test/public/index.php/index/record/liveUp";
    }


    /**
     * Every element of res must be a LePaoUser, or the cast throws ClassCastException. An empty
     * list still produces a signed request whose data is "[]".
     */
    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        List<UploadBody> ups = new ArrayList<>();
        for (int i = 0, j = res.size(); i < j; i++) {
            LePaoUser request = (LePaoUser) res.get(i);
            ups.add(new UploadBody(request));
        }


        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.setBodyContentType("form-data");
        //连接超时
        params.setConnectTimeout(30 * 1000);
        //读取超时
        params.setReadTimeout(120 * 1000);



        // The Android ID is sent as deviceNum. It is also the seed of token, MD5(MD5(id)), and of
        // the key appended to the signature string.
        String mac = DeviceUtils.getAndroidID();
        params.addBodyParameter("version", AppUtils.getAppVersionName());
        params.addBodyParameter("deviceNum", mac);
        params.addBodyParameter("deviceType", "9");//设备类型
        params.addBodyParameter("token", MD5.md5(MD5.md5(mac)));
        params.addBodyParameter("timestamp", System.currentTimeMillis() / 1000 + "");

        params.addBodyParameter("is_live", Machine.getInstance().isUploadRealTime ? "1" : "0");
        params.addBodyParameter("data", new Gson().toJson(ups));

        List<KeyValue> querys = params.getBodyParams();
        // Keys sort by case-sensitive String.compareTo: data, deviceNum, deviceType, is_live,
        // timestamp, token, version. "deviceNum" comes before "deviceType" because 'N' sorts
        // before 'T'.
        Collections.sort(querys, new Comparator<KeyValue>() {
            @Override
            public int compare(KeyValue o1, KeyValue o2) {
                return o1.key.compareTo(o2.key);
            }
        });
        // 排序后的参数拼接成签名串
        String sign = "";
        // Each pair is appended as key then value with no separator, e.g.
        // "data[...]deviceNum<id>deviceType9...". sign is added only after this loop, so it is not
        // part of its own input.
        for (KeyValue k : querys) {
            sign += k.key + k.value;
        }
        // 参数排序后,拼接token加密
        params.addBodyParameter("sign", MD5.md5(sign + MD5.md5(mac)));
        return params;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public <T extends IUploadResponse> int dealSuccessSet(T t, List<IUploadUser> ReqList, ObservableEmitter<RxMsg> emitter) {
        // A reply with no data, or with a null or empty Info list, counts as zero successes; the
        // database is not touched and no message is emitted.
        if (((LePaoUploadResponse) t).getData() == null)
            return 0;
        List<Info> list = ((LePaoUploadResponse) t).getData().getData();
        if (list == null || list.size() == 0)
            return 0;

        Set<String> successSet = new HashSet<>();
        try {

            Set<String> failedSet = new HashSet<>();
            // An Info with tag 0 is a failure and any other tag a success. Ids are kept in sets,
            // so a repeated id is counted once.
            for (Info c : list) {
                if (c.getTag() == 0)
                    failedSet.add(c.getId());
                else
                    successSet.add(c.getId());
            }

            XLog.i("upload failed ids:" + failedSet);

            // Success ids are matched against Score.stuNum, limited to rows of Machine's current
            // projectName. Each matched row gets the current time, formatted by StudentUtils.sdf,
            // in isUpload.
            if (successSet.size() > 0) {
                //更新上传状态
                List<Score> successList = MyDBUtils.getDaoSession().getScoreDao()
                        .queryBuilder()
                        .where(ScoreDao.Properties.StuNum.in(successSet), ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                        .list();
                String date = StudentUtils.sdf.format(new Date());
                for (Score s : successList) {
                    s.isUpload = date;
                }
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(successList);
                MyDBUtils.getDaoSession().getScoreDao().detachAll();
            }

            // Set sizes are compared with the request size, and ids missing from the reply fall in
            // neither set. E.g. 3 requests that all failed give "上传失败3条[a, b, c]", and 12 that all
            // failed give the generic upload_failed text. 5 successes with 2 failures give
            // "上传成功5条，失败2条,[a, b]".
            if (failedSet.size() == ReqList.size()) {
                if (failedSet.size() <= 10) {
                    String fm = "上传失败%d条%s";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, failedSet.size(), failedSet.toString())));
                } else {
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getApplication().getString(R.string.upload_failed)));
                }
            } else if (successSet.size() == ReqList.size()) {
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getApplication().getString(R.string.upload_success)));
            } else {
                if (failedSet.size() <= 10) {
                    String fm = "上传成功%d条，失败%d条,%s";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, successSet.size(), failedSet.size(), failedSet.toString())));
                } else {
                    String fm = "上传成功%d条，失败%d条";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, successSet.size(), failedSet.size())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An error while sorting the reply or updating rows goes to emitter.onError. The
            // method still returns the count of success ids gathered so far.
            emitter.onError(e);
            XLog.i("deal response Exception:" + e);
        }
        return successSet.size();
    }

    @Override
    public Set<String> getFailSet() {
        return null;
    }

    @Override
    public String getErrMsg() {
        return "";
    }
}
