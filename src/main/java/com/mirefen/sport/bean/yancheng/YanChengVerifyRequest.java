/*
 * Terminal check request, also the base of the student pull. It fills m_no, func_no 10, seq_no 10
 * and the device id, encrypts its own JSON into content with the request key, and sends the
 * re-serialized object as form-data body parameters to the machine URL.
 */
package com.mirefen.sport.bean.yancheng;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.Des3;

import java.lang.reflect.Type;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 终端校验请求
 */
public class YanChengVerifyRequest implements ISyncRequest {

    public String m_no;
    public String func_no; //功能编号，终端校验为 10
    public String device_id; //机器唯一标识
    public int seq_no;   //请求流水号，同 func_no 一致
    public String content;   // 加密后的请求内容

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams(Machine.getInstance().url);
        // 公用
        device_id = Machine.getInstance().mac;
        // func_no and seq_no carry the same function number, once as a string and once as an int.
        this.func_no = String.valueOf(YanCheng.VALIDATE_TERMINAL);
        this.seq_no = YanCheng.VALIDATE_TERMINAL;
        this.m_no = YanCheng.m_no;

        Gson gson = new Gson();
        // On a first call content is null and Gson skips null fields, so it is left out of the
        // encrypted JSON.
        String req = gson.toJson(this);
        try {
            this.content = new Des3(YanCheng.appKey).encode(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Serializing again, now with content set, gives both the plain fields and the ciphertext
        // as form fields.
        String body = gson.toJson(this);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> map = gson.fromJson(body, type);
        for (String k : map.keySet()) {
            try {
                // A failure adding one parameter is printed and skipped, so the remaining fields
                // are still added.
                params.addBodyParameter(k, map.get(k), "form-data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /*
     *  post   ""即可
     * */
    @Override
    public String getMethod() {
        return "";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
