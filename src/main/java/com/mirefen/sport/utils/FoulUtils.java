/*
 * Tracks fouls for one student at a time and applies them to that student's results for tests 1 to
 * 3. addFoulScore decides whether a foul may be counted, and onFoulUpdate rewrites res1, res2 or
 * res3. When a result is rewritten, onFoulUpdate also speaks a hint and shows a toast. The shared
 * state is the tracked student number and a static map from test number to foul count. getFoulStr
 * and getFoulCount read that state back for display, and reset and resetFoulByCount clear it. The
 * Machine settings used here are isSupportFoul, maxFoulCount, foulIsReset, foulDeduct, deviceType
 * and testCount.
 */
package com.mirefen.sport.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

import java.util.HashMap;
import java.util.Map;

/**
 * 犯规工具：
 * 按当前学生记录每次测试的犯规次数，并对成绩执行犯规处理（清零或加罚）
 */
public final class FoulUtils {

    /**
     * Created eagerly, so getInstance normally returns this object; the foul map is static and
     * would be shared by any instance.
     */
    private static FoulUtils instance = new FoulUtils();
    //测试次数 -> 犯规次数
    private static final Map<Integer, Integer> map = new HashMap<>();
    //当前犯规学生
    public String stuNum = "";

    /**
     * 添加犯规成绩成绩
     * @return 添加犯规的成绩，false则当前不符合添加条件
     */
    public boolean addFoulScore(Score score, int testCount) {
        if (score == null) {
            return false;
        }
        // A test's count grows only when onFoulUpdate succeeds, and once it reaches maxFoulCount
        // later fouls are refused; with maxFoulCount 2, a third foul on test 1 returns false and
        // leaves the score as it is.
        if (stuNum.equals(score.stuNum)) {
            if (map.containsKey(testCount)) {
                int foulCount = map.get(testCount);
                if (foulCount >= Machine.getInstance().maxFoulCount) {
                    return false;
                }
                boolean flag = onFoulUpdate(score, testCount);
                if (flag) {
                    map.put(testCount, ++foulCount);
                    return true;
                }
            } else {
                boolean flag = onFoulUpdate(score, testCount);
                if (flag) {
                    map.put(testCount, 1);
                    return true;
                }
            }
        } else {
            // A score from another student switches the tracked student and drops every earlier
            // count before the foul is applied; the switch stands even if onFoulUpdate then fails.
            stuNum = score.stuNum;
            map.clear();
            boolean flag = onFoulUpdate(score, testCount);
            if (flag) {
                map.put(testCount, 1);
                return true;
            }
        }

        return false;
    }

    // 对指定次数的成绩执行犯规处理，并播报提示
    private boolean onFoulUpdate(Score score, int testCount) {
        // Only tests 1 to 3 map onto res1 to res3; any other count reaches the default and returns
        // false without touching the score.
        switch (testCount) {
            case 1:
                // An empty result has nothing to penalise: with foulIsReset it is set to "0", and
                // the foul counts only for device type 24 or Running50RoundPro, with no spoken or
                // toast hint.
                if (TextUtils.isEmpty(score.res1)) {
                    if (Machine.getInstance().foulIsReset) {
                        score.res1 = "0";
                    }
                    return Machine.getInstance().deviceType == 24 || Machine.getInstance().deviceType == Constant.DeviceType.Running50RoundPro;
                } else {
                    try {
                        if (Machine.getInstance().foulIsReset) {
                            score.res1 = "0";
                        } else {
                            // Without reset, foulDeduct is added to the parsed value and a
                            // negative sum is clamped; "10.0" with 0.5 becomes "10.5", and "1"
                            // with -3 becomes "0.0" because the ternary yields a float.
                            float value = Float.parseFloat(score.res1);

                            float result = value + Machine.getInstance().foulDeduct;
                            score.res1 = String.valueOf(result < 0 ? 0 : result);
                        }
                        // The hint is given only after the result field has been rewritten.
                        SpeakUtils.broadcastHint(Constant.FOUL);
                        ToastUtils.showShort(Constant.FOUL);
                        return true;
                    } catch (NumberFormatException ignored) {
                    }
                }
                // A result that is not a number stays unchanged and the foul is not counted,
                // because parsing comes before the assignment.
                break;
            // Same handling as test 1, applied to res2.
            case 2:
                if (TextUtils.isEmpty(score.res2)) {
                    if (Machine.getInstance().foulIsReset) {
                        score.res2 = "0";
                    }
                    return Machine.getInstance().deviceType == 24 || Machine.getInstance().deviceType == Constant.DeviceType.Running50RoundPro;
                } else {
                    try {
                        if (Machine.getInstance().foulIsReset) {
                            score.res2 = "0";
                        } else {
                            float value = Float.parseFloat(score.res2);

                            float result = value + Machine.getInstance().foulDeduct;
                            score.res2 = String.valueOf(result < 0 ? 0 : result);
                        }
                        SpeakUtils.broadcastHint(Constant.FOUL);
                        ToastUtils.showShort(Constant.FOUL);
                        return true;
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            // Same handling as test 1, applied to res3.
            case 3:
                if (TextUtils.isEmpty(score.res3)) {
                    if (Machine.getInstance().foulIsReset) {
                        score.res3 = "0";
                    }
                    return Machine.getInstance().deviceType == 24 || Machine.getInstance().deviceType == Constant.DeviceType.Running50RoundPro;
                } else {
                    try {
                        if (Machine.getInstance().foulIsReset) {
                            score.res3 = "0";
                        } else {
                            float value = Float.parseFloat(score.res3);

                            float result = value + Machine.getInstance().foulDeduct;
                            score.res3 = String.valueOf(result < 0 ? 0 : result);
                        }
                        SpeakUtils.broadcastHint(Constant.FOUL);
                        ToastUtils.showShort(Constant.FOUL);
                        return true;
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 获取犯规学生的展示字符
     * @param score 触发犯规的成绩对象
     */
    public String getFoulStr(Score score, int testCount) {
        // Returns empty text when fouls are turned off, for a null score or another student, or
        // when this test has no recorded foul.
        if (!Machine.getInstance().isSupportFoul) {
            return "";
        }
        if (score == null || !score.stuNum.equals(stuNum)) {
            return "";
        } else {
            if (map.containsKey(testCount)){
                int foulCount = map.get(testCount);
                if (Machine.getInstance().foulIsReset) {
                    return String.format("犯规%s次", foulCount);
                } else {
                    // With deduction, the total shown is foulDeduct times the count followed by
                    // the project unit; for example, 2 fouls, foulDeduct 0.5 and unit "s" give
                    // "犯规2次+1.0s". Stored counts start at 1, so the sign is "+".
                    return String.format("犯规%s次%s%s%s", foulCount, foulCount>0?"+":"-",Machine.getInstance().foulDeduct * foulCount, Machine.getInstance().project.unit);
                }
            }
        }
        return "";
    }

    private FoulUtils() {
    }

    /**
     * Recreates the instance lazily if it is null; otherwise returns the eagerly created one.
     */
    public static FoulUtils getInstance() {
        if (instance == null) {
            instance = new FoulUtils();
        }
        return instance;
    }

    /**
     * Forgets the student and all counts, so the next foul starts a fresh record.
     */
    public void reset() {
        stuNum = "";
        map.clear();
    }

    /**
     * 成绩修改
     * @param currentCount 当前测数
     */
    public void resetFoulByCount(int currentCount) {
        // Drops the count for the edited test. When the machine's testCount is 1 or 2, it also
        // drops counts for tests above that setting; any other setting keeps them.
        map.remove(currentCount);
        switch (Machine.getInstance().testCount) {
            case 1:
                map.remove(2);
                map.remove(3);
                break;
            case 2:
                map.remove(3);
                break;
            default:
                break;
        }
    }

    public int getFoulCount(Student student, int currentCount) {
        // Counts belong only to the tracked student; a null or different student gets 0, and so
        // does a test with no entry.
        if (student == null || !student.stuNum.equals(stuNum)) {
            return 0;
        }
        return map.containsKey(currentCount) ? map.get(currentCount) : 0;
    }
}
