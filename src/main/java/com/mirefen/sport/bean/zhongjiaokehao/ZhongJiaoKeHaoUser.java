/*
 * Builds the upload entry for one student's score: the student number plus a list of
 * code-and-result items. makeUploadUser picks the item codes and the parsing from the machine's
 * device type, and for one type also from the project name. Height-and-weight and eyesight results
 * each give two items, the other listed types give one, and an unlisted type gives none.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.List;

public class ZhongJiaoKeHaoUser implements IUploadUser {

    public String stuCode; // 学号
    /**
     * Each makeUploadUser call appends to this list without clearing it, so a reused instance
     * keeps its earlier items.
     */
    public List<ScoreItem> stuData = new ArrayList<>();

    @Override
    public IUploadUser makeUploadUser(Score score, String examEvent, String mac) {
        stuCode = score.getStuNum();
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.HeightAndWeightPro:
                // 身高体重
                String[] strs = StudentUtils.getHeightAndWeight(score.res);
                if (strs != null) {
                    // The height loses its fractional part before parsing, e.g. "170.6" becomes
                    // 170, while the weight keeps its decimals.
                    ScoreItem item = new ScoreItem("000001", Float.parseFloat(strs[0].replaceAll("\\.\\d+", "")));
                    ScoreItem item2 = new ScoreItem("000002", Float.parseFloat(strs[1]));
                    stuData.add(item);
                    stuData.add(item2);
                }
                break;
            case Constant.DeviceType.StandingLongJumpPro:
                // The integer-parsed cases throw NumberFormatException on a result with a decimal
                // point, and that exception reaches the caller.
                ScoreItem item2a = new ScoreItem("130009", Integer.parseInt(score.res));
                stuData.add(item2a);
                break;
            case Constant.DeviceType.TimeTypePro:
                ScoreItem item3 = new ScoreItem("130007", Integer.parseInt(score.res));
                stuData.add(item3);
                break;
            case Constant.DeviceType.PulmonaryCapacityPro:
                ScoreItem item5 = new ScoreItem("130008", Integer.parseInt(score.res));
                stuData.add(item5);
                break;
            case 4:
                // Keeps one digit after the point without rounding, e.g. "8.47" becomes "8.4". A
                // result with no point is kept whole.
                int i = score.res.indexOf(".");
                String res = i < 0 ? score.res : score.res.substring(0, i + 2);
                ScoreItem item4;
                // Only the project name chooses between the two codes; any project other than 50米跑
                // gets the second one.
                if (Machine.getInstance().projectName.equals("50米跑")) {
                    item4 = new ScoreItem("130002", Float.parseFloat(res));
                } else {
                    item4 = new ScoreItem("130003", Float.parseFloat(res));
                }
                stuData.add(item4);
                break;
            case Constant.DeviceType.SitAndReachPro: {
                ScoreItem item7 = new ScoreItem("130010", Integer.parseInt(score.res));
                stuData.add(item7);
                break;
            }
            case Constant.DeviceType.PullUpPro:
                ScoreItem item8 = new ScoreItem("130001", Integer.parseInt(score.res));
                stuData.add(item8);
                break;
            case 10:
                ScoreItem item10 = new ScoreItem("130006", Float.parseFloat(score.res));
                stuData.add(item10);
                break;
            case 26:
                ScoreItem item26 = new ScoreItem("130010", Integer.parseInt(score.res));
                stuData.add(item26);
                break;
            case Constant.DeviceType.EyesightCheckPro:
                // getEyeScore yields the left eye value and then the right; a null result adds
                // nothing.
                String[] eyes = StudentUtils.getEyeScore(score.res);
                if (eyes != null) {
                    ScoreItem leftEye = new ScoreItem("070301", Float.parseFloat(eyes[0]));
                    ScoreItem rightEye = new ScoreItem("070302", Float.parseFloat(eyes[1]));
                    stuData.add(leftEye);
                    stuData.add(rightEye);
                }
                break;
        }
        return this;
    }

    @Override
    public String getStuNum() {
        return stuCode;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return null;
    }

    /**
     * One code-and-result pair; the result is a float even for values parsed as integers.
     */
    public class ScoreItem {
        public String code;
        public float result;

        public ScoreItem() {
        }

        public ScoreItem(String code, float result) {
            this.code = code;
            this.result = result;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setResult(float result) {
            this.result = result;
        }
    }
}
