/*
 * Maps one tested student's record into the flat upload form. It fills the student number (used
 * for both id and s), the name, a Unix-seconds timestamp parsed from the remark, a project code i,
 * and up to six result values v1 to v6 whose meaning depends on the exam event.
 */
package com.mirefen.sport.bean.lepao;

import com.google.gson.Gson;
import com.mirefen.sport.bean.Eye;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UploadBody {
    String id;
    String t;//考试时间戳
    String i;//考试项目编号

    String s;//学生学号
    String n;//考生姓名

    String v1;
    String v2;
    String v3;
    String v4;
    String v5;
    String v6;

    public UploadBody() {
    }

    public UploadBody(LePaoUser user) {

        // The remark must be in yyyy-MM-dd HH:mm:ss form; if parsing fails, the stack trace is
        // printed and t stays null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        id = user.getStuNum();
        s = user.getStuNum();
        n = user.getName();

        try {
            // Milliseconds are divided by 1000 with integer division, so t holds whole seconds as
            // a string.
            t = format.parse(user.getRemark()).getTime() / 1000 + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Events with an empty case, and any code not listed, leave i and every value null.
        switch (user.getExamEvent()) {
            case "E003":
                break;
            case "E004":
                break;
            case "E005":
                i = "3";
                v1 = user.getScore();
                break;
            case "E006":
                break;
            case "E007":
                i = "2";
                v1 = user.getScore();
                break;
            case "E008":
                break;
            case "E009":
                i = "4";
                v1 = user.getScore();
                break;
            case "E010":
                i = "7";
                // The score is reparsed and written with one decimal place, e.g. 7.86 becomes
                // "7.9".
                double run50 = Double.parseDouble(user.getScore());
                v1 = String.format("%.01f", run50);
                break;
            case "E011":
                i = "5";
                v1 = user.getScore();
                break;
            case "E012":
                i = "6";
                v1 = user.getScore();
                break;
            case "E013":
                break;
            case "E014":
                break;
            case "E016":
                i = "1";
                // A score containing a space is split into two values, e.g. "12 34" gives v1 "12"
                // and v2 "34"; without a space, both stay empty strings.
                String score = user.getScore();
                String[] valuse = {"", ""};
                if (score.contains(" ")) {
                    valuse = score.split(" ");
                }
                v1 = valuse[0];
                v2 = valuse[1];
                break;
            case "E026": //视力
                i = "10";
                // The score holds JSON that is parsed into Eye; its left and right readings fill
                // v1 to v6 in pairs.
                Eye eye = new Gson().fromJson(user.getScore(), Eye.class);
                v1 = eye.getLeftEyeBare();
                v2 = eye.getRightEyeBare();

                v3 = eye.getLeftEyeStrand();
                v4 = eye.getRightEyeStrand();

                v5 = eye.getLeftEyeRefractive();
                v6 = eye.getRightEyeRefractive();
                break;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }
}
