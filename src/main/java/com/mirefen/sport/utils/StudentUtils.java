/*
 * Holds static helpers for student and score records in a sports testing app. They convert grade
 * and sex between Chinese text and numeric codes, and build blank Student and Score objects from
 * the test project held by the shared Machine singleton. They also sort student lists, increment
 * student numbers, and step through the student table by rowid. Other helpers build and parse a
 * dash-separated id that embeds the student number, pull numbers out of result strings, and
 * rewrite trial results after a foul. Shared state is the static sdf formatter, the numeral map
 * and the cached running projects, so initRunningProject must run before createEmptyScore is used
 * in long-running mode.
 */
package com.mirefen.sport.utils;

import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StudentUtils {
    /**
     * Every Score time written here uses this fixed-width pattern, e.g. "2020-01-05 08:03:09".
     * getUUID parses it back, and the TIME sort compares these strings as text.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String TEMP = Constant.TEMP;
    public static final String TEST_UPLOAD = "TEST_UPLOAD";
    public static final String SEX_BOY_ID = "1";
    public static final String SEX_GIRL_ID = "2";
    /**
     * Written into a fouled trial's result for every device type except 10.
     */
    public static final String sDefaultFoulScore = "0";
    /**
     * Foul result used when Machine.deviceType is 10; resetStudentFoulScore also sets bestRes to
     * -20 for a first-trial foul.
     */
    public static final String sSitAndReachFoulScore = "-20";
    //一年级
    public static final Pattern primaryGradePattern = Pattern.compile("(小学)?([一|二|三|四|五|六])(年级)");
    //初中
    public static final Pattern juniorGradePattern = Pattern.compile("(初)(中)?([一|二|三]).*");
    //高中
    public static final Pattern seniorGradePattern = Pattern.compile("(高)(中)?([一|二|三]).*");
    //大学
    public static final Pattern collegeGradePattern = Pattern.compile("(大)(学)?([一|二|三|四]).*");
    /**
     * Maps both ways between Chinese numerals and digits ("二" to "2" and "2" to "二"); getGradeId
     * uses it to turn the matched numeral into the grade's second digit.
     */
    private static Map<String, String> map = new HashMap<>();

    static {
        String[][] arrs = {{"一", "1"}, {"二", "2"}, {"三", "3"}, {"四", "4"}, {"五", "5"}, {"六", "6"}};
        for (String[] arr : arrs) {
            map.put(arr[0], arr[1]);
            map.put(arr[1], arr[0]);
        }
    }

    /**
     * Inverse of getGradeId: the first digit is the stage (1 primary, 2 junior, 3 senior, 4
     * college) and the second is the year. Any code not listed, including one that is already a
     * name, is returned unchanged.
     */
    public static String getGradeName(String gradeId) {
        switch (gradeId) {
            case "11":
                return "一年级";
            case "12":
                return "二年级";
            case "13":
                return "三年级";
            case "14":
                return "四年级";
            case "15":
                return "五年级";
            case "16":
                return "六年级";
            case "21":
                return "初一";
            case "22":
                return "初二";
            case "23":
                return "初三";
            case "31":
                return "高一";
            case "32":
                return "高二";
            case "33":
                return "高三";
            case "41":
                return "大一";
            case "42":
                return "大二";
            case "43":
                return "大三";
            case "44":
                return "大四";
            default:
                return gradeId;
        }
    }

    public static String getGradeId(String gradeName) {
        if (gradeName == null) {
            return "";
        }

        // Junior, senior and college are tried before primary so that a name such as "高三年级" yields
        // "33" from the senior pattern. The primary pattern would also match its "三年级" and give
        // "13". Example: "初二" gives "2" plus map("二"), which is "22".
        Matcher m2 = juniorGradePattern.matcher(gradeName);
        while (m2.find()) {
            if (!TextUtils.isEmpty(m2.group(1)) && !TextUtils.isEmpty(m2.group(3))) {
                return "2" + map.get(m2.group(3));
            }
        }

        Matcher m3 = seniorGradePattern.matcher(gradeName);
        while (m3.find()) {
            if (!TextUtils.isEmpty(m3.group(1)) && !TextUtils.isEmpty(m3.group(3))) {
                return "3" + map.get(m3.group(3));
            }
        }

        Matcher m4 = collegeGradePattern.matcher(gradeName);
        while (m4.find()) {
            if (!TextUtils.isEmpty(m4.group(1)) && !TextUtils.isEmpty(m4.group(3))) {
                return "4" + map.get(m4.group(3));
            }
        }

        // Primary needs the "年级" suffix, and group 2 holds the numeral, e.g. "小学五年级" gives "15". A
        // name that no pattern matches is returned as given.
        Matcher m = primaryGradePattern.matcher(gradeName);
        while (m.find()) {
            if (!TextUtils.isEmpty(m.group(2)) && !TextUtils.isEmpty(m.group(3))) {
                return "1" + map.get(m.group(2));
            }
        }
        return gradeName;
    }

    /**
     * Only the exact id "1" maps to male; every other non-null value, including "2", maps to
     * Constant.FEMALE.
     */
    public static String getSexById(String sexId) {
        if (sexId == null) {
            return "";
        }

        if (sexId.equals(SEX_BOY_ID))
            return Constant.MAN;
        else
            return Constant.FEMALE;
    }

    public static String getSexId(String sex) {
        if (sex == null) {
            return "";
        }

        // Ids "1" and "2" pass through as they are. Any other text that is not Constant.MAN is
        // treated as female.
        if (sex.matches("1|2"))
            return sex;
        if (sex.equals(Constant.MAN))
            return SEX_BOY_ID;
        else
            return SEX_GIRL_ID;
    }


    /**
     * Returns a Score with no project fields set when the student has no number or no project is
     * selected, so callers get an object either way.
     */
    public static Score createEmptyScore(Student student) {
        Score score = new Score();
        if (student.getStuNum() == null) {
            XLog.i("createEmptyScore return stuNum is null");
            return score;
        }

        if (Machine.getInstance().project == null) {
            XLog.i("createEmptyScore return project is null");
            return score;
        }

        // 长跑时按性别选择项目
        if (Machine.getInstance().isLongRunning) {
            if (student.isBoy()) {
                score.projectId = boyProject.getId();
                score.projectName = boyProject.projectName;
            } else {
                score.projectId = girlProject.getId();
                score.projectName = girlProject.projectName;
            }
        } else {
            score.projectId = Machine.getInstance().project.getId();
            score.projectName = Machine.getInstance().project.projectName;
        }

        score.unit = Machine.getInstance().project.unit;
        score.sex = student.getSex();
        score.stuNum = student.stuNum;
        score.time = sdf.format(new Date());
        // The overall result and all three trial results start empty; empty strings rather than
        // null keep the SCORE and foul logic on their "no result" branches.
        score.res = "";
        score.res1 = "";
        score.res2 = "";
        score.res3 = "";

        //保存时增加分组号
        score.groupCode = student.groupCode;
        score.groupIndex = student.groupIndex;
        score.groupNo = student.groupNo;

        score.schoolName = student.schoolName;
        return score;
    }

    /**
     * Builds an unsaved placeholder for a number not found in the roster: name, grade and class
     * are all Constant.TEMP, and sex defaults to male.
     */
    public static Student createTempStudent(String stuNum) {
        Student student = new Student();
        student.setStuNum(stuNum);
        student.setName(TEMP);
        student.setGradeId(TEMP);
        student.setClassNo(TEMP);

        //默认为男
        student.setSexId(SEX_BOY_ID);
        student.setSex();
        return student;
    }

    /**
     * Empty numbers are rejected. The number is reused as the name and the grade as the class.
     * insertOrReplaceInTx overwrites an existing row with the same key rather than failing.
     */
    public static boolean createAndSaveStudent(String stuNum, String gradeId, String sexId) {
        if (TextUtils.isEmpty(stuNum)) {
            return false;
        }
        Student student = new Student();
        student.setStuNum(stuNum);
        student.setName(stuNum);
        student.setGradeId(gradeId);
        student.setClassNo(gradeId);

        student.setSexId(sexId);
        student.setSex();

        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(student);
        return true;
    }

    /**
     * Sort keys read by getComparator and getComparatorDesc. A key with no case in a comparator's
     * switch, such as RESULT, falls through to that comparator's default comparison.
     */
    public static class ComparatorFiled {
        public static final int NAME = 1;
        public static final int NUM = 2;
        public static final int SEX = 3;
        public static final int SCORE = 4;
        public static final int TIME = 5;
        public static final int RESULT = 6;
        public static final int CLASSID = 7;
        public static final int GRADEID = 8;

        //按考试状态排序，已考和未考
        public static final int HASTEST = 9;

        public static final int SERIALNUM = 10;
        //按数字排序
        public static final int SERIALNUM2 = 11;

        //长跑按圈数和时间排序
        public static final int LONGRUNNING = 12;
    }

    /**
     * Sorts the given list in place; a null or empty list is left untouched.
     */
    public static void sortStudents(List<Student> studentList, int compareFiled, boolean isAsc) {
        if (studentList == null || studentList.size() == 0) {
            return;
        }
        if (isAsc) {
            Comparator<Student> comparator = getComparator(compareFiled);
            Collections.sort(studentList, comparator);
        } else {
            Comparator<Student> comparator = getComparatorDesc(compareFiled);
            Collections.sort(studentList, comparator);
        }
    }

    /**
     * Each case returns directly, so the name comparison after the switch runs only for keys with
     * no case. Text fields use a Chinese-locale Collator so that names order by their Chinese
     * collation rather than by raw code points.
     */
    public static Comparator<Student> getComparator(final int compareFiled) {
        Comparator<Student> comparator = new Comparator<Student>() {
            @Override
            public int compare(Student lhs, Student rhs) {

                switch (compareFiled) {
                    case ComparatorFiled.NAME:
                        Comparator<Object> com1 = Collator.getInstance(Locale.CHINA);
                        return com1.compare(lhs.getName(), rhs.getName());

                    case ComparatorFiled.NUM:
                        Comparator<Object> com2 = Collator.getInstance(Locale.CHINA);
                        return com2.compare(lhs.getStuNum(), rhs.getStuNum());

                    // A null sex on the left sorts first even when the right is also null, and a
                    // null on the right sorts after.
                    case ComparatorFiled.SEX:
                        if (lhs.getSex() == null)
                            return -1;
                        if (rhs.getSex() == null)
                            return 1;
                        Comparator<Object> com3 = Collator.getInstance(Locale.CHINA);
                        return com3.compare(lhs.getSex(), rhs.getSex());

                    // Students without a result sort ahead of those with one. Results that pass
                    // checkIsDigit compare as ints and decimals as floats. Anything else, such as
                    // text, is compared case-insensitively as a string.
                    case ComparatorFiled.SCORE:
                        if (lhs.getScore() == null || lhs.getScore().res == null)
                            return (rhs.getScore() == null || rhs.getScore().res == null) ? 0 : -1;
                        if (rhs.getScore() == null)
                            return 1;
                        if (rhs.getScore().res == null)
                            return 1;
                        if (MyRegexUtils.checkIsDigit(lhs.getScore().res, rhs.getScore().res)) {
                            // Subtracting ints can overflow for values far apart. The float branch
                            // compares the parsed values directly, so 9.5 and 9.8 differ.
                            return Integer.parseInt(lhs.getScore().res) - Integer.parseInt(rhs.getScore().res);
                        } else if (MyRegexUtils.checkIsValue(lhs.getScore().res, rhs.getScore().res)) {
                            return Float.compare(Float.parseFloat(lhs.getScore().res),
                                    Float.parseFloat(rhs.getScore().res));
                        } else {
                            return lhs.getScore().res.compareToIgnoreCase(rhs.getScore().res);
                        }
                    // Compares the time strings as text. For strings written by sdf, the
                    // fixed-width fields make text order match chronological order.
                    case ComparatorFiled.TIME:
                        if (lhs.getScore() == null || lhs.getScore().time == null)
                            return (rhs.getScore() == null || rhs.getScore().time == null) ? 0 : -1;
                        if (rhs.getScore() == null)
                            return 1;
                        if (rhs.getScore().time == null)
                            return 1;
                        return lhs.getScore().time.compareToIgnoreCase(rhs.getScore().time);
                    case ComparatorFiled.CLASSID:
                        if (lhs.classNo == null)
                            return -1;
                        if (rhs.classNo == null)
                            return 1;
                        return lhs.classNo.compareTo(rhs.classNo);
                    case ComparatorFiled.GRADEID:
                        if (lhs.gradeId == null)
                            return -1;
                        if (rhs.gradeId == null)
                            return 1;
                        return lhs.gradeId.compareTo(rhs.gradeId);

                    //按考试状态排序
                    case ComparatorFiled.HASTEST:
                        if (lhs.hasTest && rhs.hasTest)
                            return 0;
                        if (lhs.hasTest)
                            return 1;
                        return -1;

                    case ComparatorFiled.SERIALNUM:
                        return lhs.serialNum - rhs.serialNum;
                    // Numeric serialNum2 values compare by value, e.g. "9" before "10", and equal
                    // values fall back to serialNum.
                    case ComparatorFiled.SERIALNUM2:
                        if (lhs.serialNum2 == null)
                            return -1;
                        if (rhs.serialNum2 == null)
                            return 1;
                        if (MyRegexUtils.checkIsDigit(lhs.serialNum2, rhs.serialNum2)) {
                            if (lhs.serialNum2.equals(rhs.serialNum2)) {
                                return lhs.serialNum - rhs.serialNum;
                            } else {
                                return Integer.parseInt(lhs.serialNum2) - Integer.parseInt(rhs.serialNum2);
                            }
                        }
                        // 非数字时按长跑规则排序

                    case ComparatorFiled.LONGRUNNING:
                        if (lhs.currentQs != rhs.currentQs) {
                            //圈数多的在前
                            return rhs.currentQs - lhs.currentQs;
                        }
                        //圈数相同按时间升序
                        return (int) (lhs.runTime - rhs.runTime);
                }

                Comparator<Object> com4 = Collator.getInstance(Locale.CHINA);
                return com4.compare(lhs.getName(), rhs.getName());
            }
        };
        return comparator;
    }

    /**
     * The parameters are named in swapped order (rhs first), so each case reads like the ascending
     * one while producing reversed order. Keys with no case here, including SERIALNUM and
     * SERIALNUM2, fall back to descending student number rather than name.
     */
    public static Comparator<Student> getComparatorDesc(final int compareFiled) {
        Comparator<Student> comparator = new Comparator<Student>() {
            @Override
            public int compare(Student rhs, Student lhs) {
                switch (compareFiled) {
                    case ComparatorFiled.NAME:
                        Comparator<Object> com2 = Collator.getInstance(Locale.CHINA);
                        return com2.compare(lhs.getName(), rhs.getName());

                    case ComparatorFiled.NUM:
                        // Unlike the ascending comparator, numbers compare case-insensitively as
                        // plain strings rather than through a Collator.
                        return lhs.getStuNum().compareToIgnoreCase(rhs.getStuNum());

                    case ComparatorFiled.SEX:
                        if (lhs.getSex() == null)
                            return -1;
                        if (rhs.getSex() == null)
                            return 1;
                        Comparator<Object> com3 = Collator.getInstance(Locale.CHINA);
                        return com3.compare(lhs.getSex(), rhs.getSex());

                    case ComparatorFiled.SCORE:
                        if (lhs.getScore() == null || lhs.getScore().res == null)
                            return (rhs.getScore() == null || rhs.getScore().res == null) ? 0 : -1;
                        if (rhs.getScore() == null)
                            return 1;
                        if (rhs.getScore().res == null)
                            return 1;
                        if (MyRegexUtils.checkIsDigit(lhs.getScore().res, rhs.getScore().res)) {
                            return Integer.parseInt(lhs.getScore().res) - Integer.parseInt(rhs.getScore().res);
                        } else if (MyRegexUtils.checkIsValue(lhs.getScore().res, rhs.getScore().res)) {
                            // Decimal results are scaled by 100 before the difference is cast to
                            // int, e.g. 9.8 against 9.5 gives 30.
                            return (int) ((Float.parseFloat(lhs.getScore().res) * 100) -
                                    (Float.parseFloat(rhs.getScore().res) * 100));
                        } else {
                            return lhs.getScore().res.compareToIgnoreCase(rhs.getScore().res);
                        }
                    case ComparatorFiled.TIME:
                        if (lhs.getScore() == null || lhs.getScore().time == null)
                            return (rhs.getScore() == null || rhs.getScore().time == null) ? 0 : -1;
                        if (rhs.getScore() == null)
                            return 1;
                        if (rhs.getScore().time == null)
                            return 1;
                        return lhs.getScore().time.compareToIgnoreCase(rhs.getScore().time);
                    case ComparatorFiled.CLASSID:
                        if (lhs.classNo == null)
                            return -1;
                        if (rhs.classNo == null)
                            return 1;
                        return lhs.classNo.compareTo(rhs.classNo);
                    case ComparatorFiled.GRADEID:
                        if (lhs.gradeId == null)
                            return -1;
                        if (rhs.gradeId == null)
                            return 1;
                        return lhs.gradeId.compareTo(rhs.gradeId);

                    //按考试状态排序
                    case ComparatorFiled.HASTEST:
                        if (lhs.hasTest && rhs.hasTest)
                            return 0;
                        if (lhs.hasTest)
                            return 1;
                        return -1;

                    // Only runTime is compared here; laps play no part in the descending order.
                    case ComparatorFiled.LONGRUNNING:
                        return (int) (lhs.runTime - rhs.runTime);
                }

                Comparator<Object> com4 = Collator.getInstance(Locale.CHINA);
                return com4.compare(lhs.getStuNum(), rhs.getStuNum());
            }
        };
        return comparator;
    }

    //自动加一算法，自动增加学生学号
    public static String getAutoNumAdd1(String srcNum) {
        try {
            // An all-digit number of up to 18 digits is parsed as a long. For example "123" gives
            // "124", and "999" gives "1000" because the padding only sets a minimum width.
            if (srcNum.matches("\\d+")) {
                // 19 or more digits would overflow a long, so only the last 18 are incremented and
                // the leading digits are kept as they are. Example: "12000000000000000001" gives
                // "12000000000000000002". Eighteen trailing nines become 1 followed by 18 zeros,
                // so the result gains a digit.
                if (srcNum.length() >= 19) {
                    //19位及以上只自增后18位数字
                    String str1 = srcNum.substring(0, srcNum.length() - 18);
                    String str2 = srcNum.substring(srcNum.length() - 18, srcNum.length());
                    return String.format("%s%018d", str1, Long.parseLong(str2) + 1);
                }

                long l = Long.parseLong(srcNum);
                //保留前导零: the result is padded back to the original width, so "0099" gives "0100";
                // a number without leading zeros is never padded.
                return String.format("%0" + srcNum.length() + "d", l + 1);
            } else if (srcNum.matches("^\\D+\\d+$")) {
                String longNum = srcNum.replaceFirst("\\D+", "");
                if (longNum.length() >= 19) {
                    //19位及以上只自增后18位数字
                    String str1 = longNum.substring(0, longNum.length() - 18);
                    String str2 = longNum.substring(longNum.length() - 18, longNum.length());

                    String newNum = String.format("%s%018d", str1, Long.parseLong(str2) + 1);
                    return srcNum.replaceAll("\\d+", newNum);
                }

                long l = Long.parseLong(longNum);
                //保留前导零
                return srcNum.replaceAll("\\d+", String.format("%0" + longNum.length() + "d", l + 1));
            }
        } catch (Exception e) {
        }
        //默认在原来基础加上1
        return srcNum + "1";
    }

    //保存后，自动跳转到下一个，使用学号
    public static long autoNextRowId(Student srcStudent) {
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        // Single quotes in the number are doubled so the value stays inside the SQL string
        // literal.
        String sql = String.format("select rowid from student where studentNum = '%s'",
                String.valueOf(srcStudent.stuNum).replace("'", "''"));
        // Stays -1 if the student is not in the table or any query fails.
        long id = -1;
        try {
            cursor = MyDBUtils.getCursor(sql);
            // Only the first row with this number is used, because the loop breaks after one pass.
            while (cursor.moveToNext()) {
                long srcRowId = cursor.getLong(0);

                // Uses studentNum like the lookup. Any exception is swallowed, and -1
                // is returned.
                String sql2 = String.format("select rowid,studentNum  from student where rowid > %s limit 1;", srcRowId);
                cursor2 = MyDBUtils.getCursor(sql2);
                if (cursor2.moveToNext()) {
                    id = cursor2.getLong(0);
                } else {
                    // When no row follows, this wraps around to the first row with a positive
                    // rowid.
                    String sql3 = String.format("select rowid,studentNum  from student where rowid > %s limit 1;", 0);
                    cursor3 = MyDBUtils.getCursor(sql3);
                    if (cursor3.moveToNext()) {
                        id = cursor3.getLong(0);
                    }
                }
                break;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        }
        return id;
    }

    //保存后，自动跳转到下一个，使用学号
    public static String autoNextStudentNum(Student srcStudent) {
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        String sql = String.format("select rowid from student where studentNum = '%s'",
                String.valueOf(srcStudent.stuNum).replace("'", "''"));
        String num = "";
        try {
            cursor = MyDBUtils.getCursor(sql);
            while (cursor.moveToNext()) {
                long srcRowId = cursor.getLong(0);

                String sql2 = String.format("select rowid,studentNum  from student where rowid > %s limit 1;", srcRowId);
                cursor2 = MyDBUtils.getCursor(sql2);
                if (cursor2.moveToNext()) {
                    num = cursor2.getString(1);
                } else {
                    //已是最后一个，回到第一个
                    String sql3 = "select rowid,studentNum  from student where rowid > 0 limit 1;";
                    cursor3 = MyDBUtils.getCursor(sql3);
                    if (cursor3.moveToNext()) {
                        num = cursor3.getString(1);
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor3 != null) {
                cursor3.close();
            }
        }
        return num;
    }

    //保存后，自动跳转到下一个学生
    public static Student getAutoNextStudent(Student student) {
        long rowId = StudentUtils.getStudentRowId(student);
        Student s = null;
        if (rowId > 0) {
            Cursor cursor = null;
            Cursor cursor2 = null;
            try {
                String sql = String.format("select rowid from student where rowid > %s limit 1;", rowId);
                cursor = MyDBUtils.getCursor(sql);
                if (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    s = MyDBUtils.getDaoSession().getStudentDao().loadByRowId(id);
                } else {
                    String sql2 = "select rowid from student where rowid > 0 limit 1;";
                    cursor2 = MyDBUtils.getCursor(sql2);
                    if (cursor2.moveToNext()) {
                        long id = cursor2.getLong(0);
                        s = MyDBUtils.getDaoSession().getStudentDao().loadByRowId(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        }
        return s;
    }

    //按学号获取学生的rowid
    public static long getStudentRowId(Student srcStudent) {
        Cursor cursor = null;
        long id = -1;
        try {
            String sql = String.format("select rowid from student where studentNum = '%s'",
                    String.valueOf(srcStudent.stuNum).replace("'", "''"));
            cursor = MyDBUtils.getCursor(sql);
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }


    //创建测试上传的成绩对象
    public static Score createEmptyTestUploadScore(Student student, Project project) {
        Score score = new Score();

        score.unit = project.unit;
        score.projectId = project.getId();
        score.projectName = project.projectName;

        score.sex = student.getSex();
        score.stuNum = student.stuNum;
        score.time = sdf.format(new Date());
        score.res = "";
        score.res1 = "";
        score.res2 = "";
        score.res3 = "";

        //测试上传的时候备注为"TEST_UPLOAD"
        score.remark = StudentUtils.TEST_UPLOAD;

        //保存时增加分组号
        score.groupCode = student.groupCode;
        score.groupIndex = student.groupIndex;
        score.groupNo = student.groupNo;

        score.schoolName = student.schoolName;
        return score;
    }

    //创建测试上传的学生对象
    public static Student createTestUplaodStudent(String stuNum, String sexId) {
        Student student = new Student();

        student.setStuNum(stuNum);
        student.setName(StudentUtils.TEST_UPLOAD);
        student.setGradeId(StudentUtils.TEST_UPLOAD);
        student.setClassNo(StudentUtils.TEST_UPLOAD);

        //默认为男
        student.setSexId(TextUtils.isEmpty(sexId) ? SEX_BOY_ID : sexId);
        student.setSex();
        return student;
    }

    /**
     * Adds an integer correction and clamps the result at 0. For example "5" with -8 gives "0",
     * and an empty result with 3 gives "3". A correction of 0 returns res unchanged, and text that
     * fails checkIsDigit is also returned unchanged.
     */
    public static String getCorrectScore(String res, int correct) {
        if (correct == 0) {
            return res;
        }

        if (TextUtils.isEmpty(res)) {
            return String.valueOf(correct >= 0 ? correct : 0);
        } else if (MyRegexUtils.checkIsDigit(res)) {
            int n = Integer.parseInt(res) + correct;
            return String.valueOf(n >= 0 ? n : 0);
        } else {
            return res;
        }
    }

    //全局规则校验
    public static boolean checkStuNum(String stuNum) {
        // With no regex configured, every number is accepted. Otherwise String.matches requires
        // the whole number to match.
        if (TextUtils.isEmpty(Machine.getInstance().stuRegex)) {
            return true;
        }
        return stuNum.matches(Machine.getInstance().stuRegex);
    }

    //获取uuid
    public static String getUUID(Score score, String examEvent, float res1, float res2) {
        // A time of 0 after the first block means score.time was just rewritten, either because it
        // was null or unparsable. The second parse then reads that fresh value so the id still
        // carries a real timestamp.
        long time = 0;
        if (score.getTime() == null) {
            score.time = sdf.format(new Date());
        } else {
            try {
                time = sdf.parse(score.getTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                score.time = sdf.format(new Date());
            }
        }
        if (time == 0) {
            try {
                time = sdf.parse(score.getTime()).getTime();
            } catch (ParseException e) {
            }
        }

        // Builds a two-digit number length, the number, and the time in hex, then "p", event, "r",
        // res1, "s", res2, "e" with dots turned into "d". Example: stuNum "1234" gives prefix
        // "041234", and res1 1.5 gives "r1d5". Short strings are padded with Build.SERIAL.
        String str = String.format("%02d%s%s", score.stuNum.length(), score.stuNum, Long.toHexString(time))
                + String.format("p%sr%ss%se", examEvent, res1, res2).replace(".", "d");
        if (str.length() < 32) {
            str += Build.SERIAL;
        }

        // Cuts the first 32 characters into 8-4-4-4-12 groups. The dashes land at indexes 8, 13,
        // 18 and 23 of the result, which getStuNumByUUID skips.
        StringBuffer sb = new StringBuffer();
        sb.append(str.substring(0, 8));
        sb.append("-");
        sb.append(str.substring(8, 12));
        sb.append("-");
        sb.append(str.substring(12, 16));
        sb.append("-");
        sb.append(str.substring(16, 20));
        sb.append("-");
        sb.append(str.substring(20, 32));

        return sb.toString();
    }

    /**
     * Undoes getUUID: the first two digits give the stuNum length, then chars are read from index
     * 2, skipping indexes 8, 13, 18 and 23, which hold the dashes. Example: "04123456..." gives
     * "1234". Returns null if there is no two-digit prefix or the length is over 32.
     */
    public static String getStuNumByUUID(String uuid) {
        if (uuid.matches("\\d\\d.*")) {
            int len = Integer.parseInt(uuid.substring(0, 2));
            StringBuffer sb = new StringBuffer();
            if (len <= 32) {
                for (int i = 2; sb.length() < len; i++) {
                    if (i == 8 || i == 13 || i == 18 || i == 23) {
                        continue;
                    }
                    sb.append(uuid.charAt(i));
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Matches a minutes:seconds time with a three-digit fraction, e.g. "03:25.123" or "03:25:123".
     */
    public final static Pattern PATTERN_MIN_SEC_SCORE = Pattern.compile("^(\\d{2}):(\\d{2})[:\\.](\\d{3})$");
    /**
     * Matches an optionally signed integer or decimal, e.g. "-12.5" or "170".
     */
    public final static Pattern PATTERN_VALUE = Pattern.compile("[-+]?\\d+(\\.\\d+)?");

    /**
     * Takes the first two numbers in the text as height and weight, e.g. "170.5cm/60kg" gives
     * {"170.5", "60"}. Returns null for empty input or fewer than two numbers.
     */
    public static String[] getHeightAndWeight(String res) {
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        Matcher m = PATTERN_VALUE.matcher(res);
        if (m.find()) {
            String h = m.group();
            // The search for the second number starts right after the first match, so it cannot
            // return the first number again.
            String str = res.substring(res.indexOf(m.group()) + m.group().length());
            m = PATTERN_VALUE.matcher(str);
            if (m.find()) {
                String w = m.group();
                return new String[]{h, w};
            }
        }
        return null;
    }

    /**
     * Same two-number parse as getHeightAndWeight, read as left and right eye, e.g. "4.8 5.0"
     * gives {"4.8", "5.0"}.
     */
    public static String[] getEyeScore(String res) {
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        Matcher m = PATTERN_VALUE.matcher(res);
        if (m.find()) {
            String left = m.group();
            String str = res.substring(res.indexOf(m.group()) + m.group().length());
            m = PATTERN_VALUE.matcher(str);
            if (m.find()) {
                String right = m.group();
                return new String[]{left, right};
            }
        }
        return null;
    }

    /**
     * Returns the first number found in the text, or null when there is none.
     */
    public static String getHeadValue(String res) {
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        Matcher m = PATTERN_VALUE.matcher(res);
        if (m.find()) {
            return m.group();
        }
        return null;
    }


    //重置犯规的分数
    public static void resetStudentFoulScore(Student student, int foulPosition) {
        if (student.testScore == null) {
            return;
        }

        if (foulPosition == Machine.getInstance().testCount) {
            student.isFinish = true;
        }

        switch (foulPosition) {
            case 1:
                XLog.i("foul res1 to 0,stuNum:" + student.stuNum + ",res1:" + student.testScore.res1);
                student.flagFoul1 = true;
                if (Machine.getInstance().deviceType != 10) {
                    student.testScore.res1 = sDefaultFoulScore;
                    student.testScore.bestRes = 0;
                } else {
                    student.testScore.res1 = sSitAndReachFoulScore;
                    student.testScore.bestRes = -20;
                }
                // A first-trial foul clears the overall result, so a best value has to come from
                // later trials.
                student.testScore.res = "";
                break;
            case 2:
                student.flagFoul2 = true;
                XLog.i("foul res2 to 0,stuNum:" + student.stuNum + ",res2:" + student.testScore.res2);

                if (Machine.getInstance().deviceType != 10) {
                    student.testScore.res2 = sDefaultFoulScore;
                } else {
                    student.testScore.res2 = sSitAndReachFoulScore;
                }
                // bestRes takes res1 when it is numeric, and otherwise the foul value just written
                // to res2.
                if (MyRegexUtils.checkIsValue(student.testScore.res1)) {
                    student.testScore.bestRes = Float.parseFloat(student.testScore.res1);
                } else
                    student.testScore.bestRes = Float.parseFloat(student.testScore.res2);
                // res is only rewritten when it already holds a value. The regex drops a trailing
                // ".0", so 15.0 becomes "15".
                if (!TextUtils.isEmpty(student.testScore.res)) {
                    student.testScore.res = String.valueOf(student.testScore.bestRes).replaceAll("\\.0+$", "");
                }
                break;
            case 3:
                student.flagFoul3 = true;
                XLog.i("foul res3 to 0,stuNum:" + student.stuNum + ",res3:" + student.testScore.res3);
                if (Machine.getInstance().deviceType != 10) {
                    student.testScore.res3 = sDefaultFoulScore;
                } else {
                    student.testScore.res3 = sSitAndReachFoulScore;
                }

                // With both earlier trials empty there is nothing to keep, so res is cleared.
                if (TextUtils.isEmpty(student.testScore.res1) && TextUtils.isEmpty(student.testScore.res2)) {
                    student.testScore.res = "";
                    break;
                } else if (TextUtils.isEmpty(student.testScore.res1)) {
                    if (MyRegexUtils.checkIsValue(student.testScore.res2)) {
                        student.testScore.bestRes = Float.parseFloat(student.testScore.res2);
                    }
                    student.testScore.res = String.valueOf(student.testScore.res2);
                    break;
                } else if (TextUtils.isEmpty(student.testScore.res2)) {
                    if (MyRegexUtils.checkIsValue(student.testScore.res1)) {
                        student.testScore.bestRes = Float.parseFloat(student.testScore.res1);
                    }
                    student.testScore.res = String.valueOf(student.testScore.res1);
                    break;
                } else {
                    //都不为空，取最优
                    if (MyRegexUtils.checkIsValue(student.testScore.res1) && MyRegexUtils.checkIsValue(student.testScore.res2)) {
                        if (Machine.getInstance().isGetMinScore) {
                            student.testScore.bestRes = Math.min(Float.parseFloat(student.testScore.res1),
                                    Float.parseFloat(student.testScore.res2));
                        } else {
                            student.testScore.bestRes = Math.max(Float.parseFloat(student.testScore.res1),
                                    Float.parseFloat(student.testScore.res2));
                        }
                        if (!TextUtils.isEmpty(student.testScore.res)) {
                            student.testScore.res = String.valueOf(student.testScore.bestRes).replaceAll("\\.0+$", "");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //长跑项目：女生800米，男生1000米
    public static Project girlProject;
    public static Project boyProject;

    /**
     * Queries both projects by name only while either one is still null, so once both are found,
     * later calls skip the database.
     */
    public static void initRunningProject() {
        if (girlProject == null || boyProject == null) {
            girlProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(
                    ProjectDao.Properties.ProjectName.eq("800米跑")).unique();
            boyProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(
                    ProjectDao.Properties.ProjectName.eq("1000米跑")).unique();
        }
    }
}
