/*
 * Builds the form POST that pulls a class's students. It fills the common fields with function
 * number 30 and encrypts its own JSON into content. It then serializes itself again and sends each
 * field as a body parameter.
 */
package com.mirefen.sport.bean.yancheng;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.Des3;

import java.lang.reflect.Type;
import java.util.Map;

import org.xutils.http.RequestParams;

// 按班级同步学生
public class YanChengRequest extends YanChengVerifyRequest {

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams(Machine.getInstance().url);

        // 公用
        m_no = YanCheng.m_no;
        func_no = String.valueOf(YanCheng.GET_STUINFO);
        seq_no = YanCheng.GET_STUINFO;
        device_id=Machine.getInstance().mac;


        Gson gson = new Gson();
        String req = gson.toJson(this);
        try {
            // If encryption throws, the error is only printed and content keeps its earlier value,
            // so the request is still built and sent.
            this.content = new Des3(YanCheng.appKey).encode(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This second pass includes the freshly encrypted content alongside the plain fields.
        String body = gson.toJson(this);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // Reading into a String map also works for the int seq_no, because Gson reads the number
        // 30 as the string "30".
        Map<String, String> map = gson.fromJson(body, type);
        for (String k : map.keySet()) {
            params.addBodyParameter(k, map.get(k));
        }

        return params;
    }

    @Override
    public String getMethod() {
        return "";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
