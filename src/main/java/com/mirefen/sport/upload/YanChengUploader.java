/*
 * Uploads a batch of scores in 3DES-encrypted form. getRequestParams copies the device MAC, fixed
 * codes and the request list into this uploader's Expose-annotated fields, serializes only those
 * fields and encrypts the JSON into content. It posts content together with the plain codes as
 * form-data. onSuccess decrypts the reply with a second key and maps valid_flag to the callback.
 */
package com.mirefen.sport.upload;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.yancheng.YanChengVerifyResponse;
import com.mirefen.sport.utils.Des3;

import java.util.List;

import org.xutils.http.RequestParams;

public class YanChengUploader extends AbstractUploader {


    /**
     * 功能代码
     */
    @Expose
    public String func_no = String.valueOf(31);
    /**
     * 序列号
     */
    @Expose
    public int seq_no = 31;

    /**
     * 机构号
     */
    @Expose
    public String m_no;
    /**
     * 加密后数据（3DES）
     */
    @Expose
    public String content;

    /**
     * 设备号
     */
    @Expose
    public String device_id;
    /**
     * scoreinfo goes into the serialized JSON but is never sent as its own form field; it reaches
     * the server only inside content.
     */
    @Expose
    public List<IUploadUser> scoreinfo;


    @Override
    public String getMethod() {
        return "";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {

        RequestParams params = getRequestParamsContentTypeJson();

        // These fields are overwritten on every call before serialization, so the JSON reflects
        // the current request list and codes.
        device_id = Machine.getInstance().mac;
        func_no = String.valueOf(31);
        seq_no = 31;
        m_no = "1";
        scoreinfo = res;

        // excludeFieldsWithoutExposeAnnotation limits the JSON to the annotated fields; any field
        // without @Expose is left out.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String json = gson.toJson(this);
        Log.i("xxx", "---json:" + json);
        try {
            content = new Des3("abcd01234567890123456789").encode(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.addBodyParameter("content", content, "form-data");
        params.addBodyParameter("func_no", func_no, "form-data");
        params.addBodyParameter("seq_no", seq_no, "form-data");
        params.addBodyParameter("m_no", m_no, "form-data");
        params.addBodyParameter("device_id", device_id, "form-data");

        return params;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // 返回结果为3DES加密
            String content = new Des3("efgh01234567890123456789").decode(result);


            YanChengVerifyResponse r = new Gson().fromJson(content, YanChengVerifyResponse.class);
            if (r == null) {
                // Each callback call is guarded because uploadCallBack may be unset.
                if (uploadCallBack != null)
                    uploadCallBack.onFailed(MyApplication.getContext().getString(R.string.parser_failed));
            } else {
                // Only valid_flag == 1 counts as success and any other value reports
                // upload_failed. A null parse result, or any throwable including a decryption
                // error, reports parser_failed.
                if (r.valid_flag == 1) {
                    if (uploadCallBack != null)
                        uploadCallBack.onSuccess(MyApplication.getContext().getString(R.string.upload_success));
                } else {
                    if (uploadCallBack != null)
                        uploadCallBack.onFailed(MyApplication.getContext().getString(R.string.upload_failed));
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
            if (uploadCallBack != null)
                uploadCallBack.onFailed(MyApplication.getContext().getString(R.string.parser_failed));
        }
    }


}
