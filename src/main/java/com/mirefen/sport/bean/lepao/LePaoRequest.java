/*
 * Builds the signed multipart form request that posts this device's parameters to the configured
 * server to fetch the student list. The fixed fields are added first. Then every body parameter is
 * sorted by name and joined into one string, MD5(id) is appended, and the MD5 of the result
 * becomes the sign field. Sign is added last, so it never feeds into itself.
 */
package com.mirefen.sport.bean.lepao;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * <pre>
 *   token = MD5(MD5(MAC))
 *   sign 为排序后的参数拼接，再加 MD5(MAC) 后取 MD5
 * </pre>
 */
public class LePaoRequest implements ISyncRequest {
    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.setBodyContentType("form-data");

        // The Android ID is used as the device identifier here; it feeds deviceNum, token and the
        // sign salt.
        String mac = DeviceUtils.getAndroidID();
        params.addBodyParameter("version", AppUtils.getAppVersionName());//当前版本
        params.addBodyParameter("deviceNum", mac);
        params.addBodyParameter("deviceType", "9");
        params.addBodyParameter("token", MD5.md5(MD5.md5(mac)));//MD5(MD5(MAC))
        params.addBodyParameter("timestamp", System.currentTimeMillis() / 1000 + "");//时间戳

        // 按参数名排序后拼接键值
        List<KeyValue> querys = params.getBodyParams();
        // Sorting by key makes the sign independent of the order the parameters were added in,
        // giving deviceNum, deviceType, timestamp, token, version.
        Collections.sort(querys, new Comparator<KeyValue>() {
            @Override
            public int compare(KeyValue keyValue, KeyValue t1) {
                return keyValue.key.compareTo(t1.key);
            }
        });
        String sign = "";
        // Keys and values are concatenated with no separators, e.g. "deviceType9" directly follows
        // deviceNum and its value.
        for (KeyValue k : querys)
            sign += k.key + k.value;
        params.addBodyParameter("sign", MD5.md5(sign + MD5.md5(mac)));
        params.setConnectTimeout(30000);//连接超时
        params.setReadTimeout(120000);//读取超时  2分钟
        Log.e("sign", params.getUri());
        return params;
    }

    @Override
    public String getMethod() {
        return "/bdlp_api_fitness_test/public/index.php/index/Device/getStudentListExcelV270";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
