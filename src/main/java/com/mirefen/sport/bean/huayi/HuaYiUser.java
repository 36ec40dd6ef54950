/*
 * Fills an upload record from a stored score, the exam event and a MAC address, and returns itself
 * so the same object becomes the payload. The result text is copied from the score unchanged,
 * except on the height-and-weight device, where the helper's two values are joined by a space. The
 * school code comes from the shared Machine singleton.
 */
package com.mirefen.sport.bean.huayi;

import com.mirefen.sport.annotation.HuaYiExamEvent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.StudentUtils;

public class HuaYiUser implements IUploadUser {
    public String stuno;// 学生学号   9501
    public String projectid;// 考试项目ID    003
    public String card;// 身份证号
    public String result;// 考试结果  自定义
    public String mac;// 检测仪MAC地址
    public String city;// 学校代码
    public String addtime;// 考试时间  2017-04-12 00:00:00

    @Override
    public IUploadUser makeUploadUser(Score score, String examEvent, String mac) {
        stuno = score.stuNum;
        projectid = examEvent;
        card = score.getStudent().cardNum;


        // 1 = 身高体重设备
        if (Machine.getInstance().deviceType != Constant.DeviceType.HeightAndWeightPro) {
            result = score.res;
        } else {
            String[] arr = StudentUtils.getHeightAndWeight(score.res);
            if (arr != null) {
                // For example, a helper array of {"145.5", "65"} gives the result "145.5 65".
                result = arr[0] + " " + arr[1];
            } else {
                result = score.res;
            }
        }

        this.mac = mac;

        city = Machine.getInstance().schoolNum;

        addtime = score.time;

        return this;
    }

    @Override
    public String getStuNum() {
        return stuno;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return HuaYiExamEvent.class.getName();
    }
}
