/*
 * Uploads scores in one JSON body of device MAC and user list. On height-and-weight devices it
 * also looks up each student's height score and appends it as a separate record, so the request
 * carries both measurements.
 */
package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.superfun.SuperFunSend;
import com.mirefen.sport.bean.superfun.SuperFunUser;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.gen.ScoreDao;

import java.util.List;

import org.xutils.http.RequestParams;

public class SuperFunUploader extends AbstractUploader {

    @Override
    protected List<IUploadUser> scoreListConvertToBaseUserList(List<Score> res) {
        // Only HeightAndWeightPro machines get the extra records; every other device type uses the
        // base conversion unchanged.
        if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
            List<IUploadUser> users = super.scoreListConvertToBaseUserList(res);
            // Each input score triggers one query for a "身高" row with the same stuNum. E.g. 3
            // scores whose students all have a height row yield the 3 base users plus 3 height
            // users, 6 in all.
            for (Score r : res) {
                //查找身高记录
                Score heightScore = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                        .where(
                                ScoreDao.Properties.StuNum.eq(r.stuNum),
                                ScoreDao.Properties.ProjectName.eq("身高")
                        )
                        .unique();
                // A student without a height row contributes only the base record.
                if (heightScore != null) {
                    IUploadUser user = new SuperFunUser().makeUploadHeightUser(heightScore, Machine.getInstance().mac);
                    users.add(user);
                }
            }

            return users;
        }

        return super.scoreListConvertToBaseUserList(res);
    }

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "exam/upStudentGrade.json";
        } else {
            return "/exam/upStudentGrade.json";
        }


    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return new RequestParams(url);
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        RequestParams params = new RequestParams(url);
        //连接超时
        params.setConnectTimeout(20 * 1000);
        //读取超时
        params.setReadTimeout(120 * 1000);

        Gson gson = new Gson();
        SuperFunSend send = new SuperFunSend();
        // deviceNum is the MAC and request is the converted list, serialized as is with no
        // signature.
        send.deviceNum = Machine.getInstance().mac;
        send.request = res;

        String json = gson.toJson(send);
        params.setBodyContent(json);
        return params;
    }


    @Override
    public void onSuccess(String result) {

    }
}
