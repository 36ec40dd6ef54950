/*
 * Turns a stored Score into upload records that carry a float score, an item code and the test
 * time. makeListUploadUser is the array entry point. On the height-and-weight device it splits the
 * result into a height record (item 1) and a cloned weight record (item 2). For every other device
 * it wraps the single record built by makeUploadUser. makeUploadUser parses the result as a plain
 * number or as a minutes/seconds pattern, and maps the device type to an item code. Both read the
 * Machine singleton and write into this object's own fields.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.annotation.CanGaoExamEvent;
import com.mirefen.sport.bean.IArrayUploadUser;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.regex.Matcher;

public class TaiZhouUnicomUser implements IArrayUploadUser {
    public String studentId;
    /**
     * Keeps its earlier value (0 on a new object) when the result matches neither accepted format
     * or fails to parse.
     */
    public float score;
    public String createTime;// 测试时间
    public int itemId;


    @Override
    public IUploadUser makeUploadUser(Score record, String examEvent, String mac) {
        studentId = record.stuNum;
        try {
            // Plain numeric results are used as they are; anything else has to match the
            // minutes/seconds pattern.
            if (MyRegexUtils.checkIsValue(record.getRes()))
                // 如果是数字
                score = Float.parseFloat(record.getRes());
            else {
                // 如果有 分秒的格式
                Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(record.getRes());
                if (matcher.find()) {
                    String min = matcher.group(1);
                    String sec = matcher.group(2);
                    String millisecond = matcher.group(3);

                    // 按项目名称换算成绩
                    if (Machine.getInstance().projectName.equals("50米跑"))
                        score = Float.parseFloat(min) * 60 + Float.parseFloat(sec) + Float.parseFloat(millisecond) / 1000;
                    else if (Machine.getInstance().projectName.equals("往返跑"))
                        score = Float.parseFloat(min) + Float.parseFloat(sec) * 0.01f;
                } else
                    XLog.i("Error: not defined res to float, res:" + record.getRes());
            }
        } catch (Exception e) {
            // A parse failure is only logged; the time and item code are still filled in and the
            // object is returned.
            XLog.i("convert score Exception:" + e);
        }

        createTime = record.getTime();
        // Device types without a case leave itemId unchanged.
        switch (Machine.getInstance().deviceType) {
            case 10:
                // 跳绳
                itemId = 5;
                break;
            case Constant.DeviceType.PullUpPro:
                // 台阶
                itemId = 3;
                break;
            case Constant.DeviceType.StandingLongJumpPro:
                // 仰卧起坐
                itemId = 7;
                break;
            case Constant.DeviceType.TimeTypePro:
                // 引体向上
                itemId = 6;
                break;

            case 26:
                // 视力
                itemId = 9;
                break;
            case Constant.DeviceType.PulmonaryCapacityPro:
                // 立定跳远
                itemId = 8;
                break;
            // Any project name other than 50米跑 gets item 11.
            case 4:
                if (Machine.getInstance().projectName.equals("50米跑"))
                    // 50米跑
                    itemId = 4;
                else
                    // 往返跑
                    itemId = 11;
                break;
        }

        return this;
    }

    @Override
    public IUploadUser[] makeListUploadUser(Score record, String examEvent, String mac) {
        studentId = record.getStuNum();
        // 判断身高体重标识
        boolean isHeightWeight = false;
        float weightScore = 0f;
        if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
            // 身高体重
            String[] hw = StudentUtils.getHeightAndWeight(record.getRes());
            // If the result does not split into two parts, only studentId and createTime are set
            // and a single record is returned.
            if (hw != null && hw.length == 2) {
                score = Float.parseFloat(hw[0]);
                isHeightWeight = true;
                weightScore = Float.parseFloat(hw[1]);
                itemId = 1;
            }
        } else {
            return new IUploadUser[]{makeUploadUser(record, examEvent, mac)};
        }

        createTime = record.getTime();
        if (isHeightWeight) {
            try {
                // The clone keeps studentId and createTime; only score and itemId are replaced
                // with the weight values.
                TaiZhouUnicomUser weightUser = (TaiZhouUnicomUser) this.clone();
                weightUser.score = weightScore;
                weightUser.itemId = 2;
                return new IUploadUser[]{this, weightUser};
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return new IUploadUser[]{this};
    }

    @Override
    public String getStuNum() {
        return studentId;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return CanGaoExamEvent.class.getName();
    }

}
