/*
 * Base encrypted request for sync calls: getRequestParams puts getMethod into the "{$}" slot of
 * the machine URL, so a subclass changes only the endpoint, as the sync list request does.
 */
package com.mirefen.sport.bean.yidongdigital;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.DesECBUtil;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class YiDongDigitalSyncTotalRequest implements ISyncRequest {
    public String appid= "YOUR_APP_ID";          // 应用 ID
    public String appkey= "YOUR_APP_KEY";          //令牌或密钥
    // 主体
    // 移动数字字段，使用des加密
    public String data;

    public String deviceNum;
    public String schoolId;


    @Override
    public RequestParams getRequestParams() {
        // String.replace swaps every occurrence; a URL without {$} is used unchanged.
        String url = Machine.getInstance().url.replace("{$}", getMethod());
        Log.i("xxx5", url);
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        // 密文传输
        deviceNum=Machine.getInstance().mac;
        schoolId = Machine.getInstance().schoolNum;
        // deviceNum and schoolId must be assigned before this line, or the ciphertext would carry
        // their old values.
        data = DesECBUtil.encryptDES(new Gson().toJson(this), "YOUR_DES_KEY");
        Log.i("data",data);
        JsonObject jsonObject = new JsonObject();
        // The server sees only data; appid, appkey and the ids are present only inside the
        // ciphertext.
        jsonObject.addProperty("data", data);
        params.setBodyContent(jsonObject.toString());

        return params;
    }

    @Override
    public String getMethod() {
        return "syncTotal";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
