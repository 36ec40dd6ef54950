/*
 * Builds the batch score upload request for a fixed server base address, choosing the endpoint
 * path by device type. For each batch it looks up the listed students in the local database to
 * pick a region code and school id. These are sent with the token, client id and code type as
 * query parameters, while the score list itself goes as JSON in the "data" body parameter. The
 * single-item form returns null.
 */
package com.mirefen.sport.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.zhongjiaokehao.ZhongJiaoKeHaoSend;
import com.mirefen.sport.bean.zhongjiaokehao.ZhongJiaoKeHaoSyncUtils;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class ZhongJiaoKeHaoUploader extends AbstractUploader {
    /**
     * Sent as the codeType query parameter; starts at 0.
     */
    public int codeType=0;
    public String regionCode;
    public String schId;
    /**
     * Read once when the uploader is constructed, so later token changes do not reach an existing
     * instance.
     */
    public String token= ZhongJiaoKeHaoSyncUtils.getToken();
    public String clientId="YOUR_CLIENT_ID";



    public ZhongJiaoKeHaoUploader(){
        super();
        url = "http://upload.example:8007";
    }

    @Override
    public void onSuccess(String res) {

    }

    @Override
    public String getMethod() {
        // The eyesight device posts to the medical path; every other device type uses the physical
        // path.
        if (Machine.getInstance().deviceType== Constant.DeviceType.EyesightCheckPro){
            return "/api/APIMedical/SendStuMedicalResult";
        }else
            return "/api/APIPhysical/SendStuPhysicalResult";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser score) {
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {
        // 取第一个有地区码的学生的地区码和学校编号
        for (int i = 0; i < list.size(); i++) {
            String stuNum = list.get(i).getStuNum();
            // Looks each student up by number; regionCode and schId are overwritten by each
            // student found, and the loop stops at the first with a non-empty region code. For
            // example, A found with empty region then B with region set gives B's values; if no
            // student is found, the fields keep their previous values, null on first use.
            Student stu = MyDBUtils.getDaoSession().getStudentDao().load(stuNum);
            if (stu != null) {
                regionCode = stu.getStudentSource();
                schId = stu.getSchoolId();
                if (!TextUtils.isEmpty(regionCode))
                    break;
            }
        }
        // The base address and the method path are joined directly, so the path must start with a
        // slash.
        RequestParams params = new RequestParams(url + getMethod());
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-Encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        // 添加到 url query参数上
        params.addQueryStringParameter("token", token);
        params.addQueryStringParameter("clientId", clientId);
        params.addQueryStringParameter("codeType", String.valueOf(codeType));
        params.addQueryStringParameter("regionCode", regionCode);

        params.addQueryStringParameter("schId", schId);
        String data = null;
        Gson gson = new Gson();
        ZhongJiaoKeHaoSend zhongJiaoKeHaoSend = new ZhongJiaoKeHaoSend();
        zhongJiaoKeHaoSend.data = list;

        // Only the list is serialized, not the wrapper, so the "data" field holds a JSON array.
        data = gson.toJson(zhongJiaoKeHaoSend.data);

        params.addBodyParameter("data", data);
        return params;
    }
}
