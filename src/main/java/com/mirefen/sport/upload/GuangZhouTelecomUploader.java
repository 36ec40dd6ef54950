/*
 * Sends all students in one JSON request that carries the device MAC and a signature. The
 * signature is an MD5 digest of the application code, the application key and the XXTEA-encrypted
 * MAC.
 */
package com.mirefen.sport.upload;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.guangzhoutelecom.GuangZhouTelecomSend;
import com.mirefen.sport.xxtea.XXTEA;

import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class GuangZhouTelecomUploader extends AbstractUploader {

    @Override
    public String getMethod(){
        // When the configured URL ends in "/", the path is returned without its leading slash, so
        // the joined URL has a single separator.
        if(Machine.getInstance().url.endsWith("/")){
            return "upStudentGrade";
        }
        return "/upStudentGrade";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser bu) {
        return new RequestParams(url);
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.addHeader("Content-Type", "application/json");

        Gson gson = new Gson();
        GuangZhouTelecomSend send = new GuangZhouTelecomSend();
        // The device number is the machine MAC, the same value that getSign encrypts, so the
        // number and the signature are derived from one identifier.
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(res);
        // 计算sign
        send.setSign(getSign());
        String strBody = gson.toJson(send);

        requestParams.setBodyContent(strBody);
        return requestParams;
    }

    @Override
    public void onSuccess(String result) {

    }



    //计算sign
    public static String getSign() {
        String appcode = "YOUR_APP_CODE";
        String appkey = "YOUR_APP_KEY";
        String key = "YOUR_XXTEA_KEY";

        String mingwen = Machine.getInstance().mac;
        String miyao = key;
        // The MAC is XXTEA-encrypted with the key and Base64-encoded, making it the third piece of
        // the signed string.
        String mimiwen = XXTEA.encryptToBase64String(mingwen,miyao);
        // The three pieces are concatenated with no separator, and skipNulls drops any null piece
        // instead of throwing.
        String sign = Joiner.on("").skipNulls().join(appcode, appkey, mimiwen);
        // The returned sign is the MD5 digest of that concatenation, computed again for every
        // request.
        return MD5.md5(sign);
    }
}
