/*
 * Holds one identity card as public strings plus its photo. A reader can fill it field by field,
 * as RxShenfenReader.parse does, or the second constructor can copy it from an IDCardMsg. That
 * constructor trims the name, derives sexId, and splits the birth date. The getters cover only
 * some of the fields.
 */
package com.hh.rfidlib;

import android.graphics.Bitmap;

import com.grg.idcard.IDCardMsg;

/**
 * One decoded identity card. As the readers fill it, useful_e_date_year holds the start of the
 * validity period and useful_e_date_month its end.
 */
public class IdCardMsg {
    public String name;
    public String sex;
    /** "1" male, "2" female */
    public String sexId;
    public String nation_str;
    public String birth_year;
    public String birth_month;
    public String birth_day;
    public String address;
    public String id_num;
    public String sign_office;
    public String useful_e_date_year;
    public String useful_e_date_month;
    public String useful_e_date_day;
    public Bitmap bitmap;
    /** path of the saved photo, set once it is written */
    public String imgPath;

    public IdCardMsg() {
    }

    public IdCardMsg(IDCardMsg info) {
        name = info.name == null ? null : info.name.trim();
        sex = info.sex;
        // Only "男" or "1" map to "1"; anything else, including null, "女" or an unknown value,
        // becomes "2".
        sexId = "男".equals(sex) || "1".equals(sex) ? "1" : "2";
        nation_str = info.nation;
        String birth = info.birthDate == null ? "" : info.birthDate.trim();
        // A birth date shorter than eight characters, or null, leaves all three birth fields null;
        // "19900215" splits into "1990", "02" and "15".
        if (birth.length() >= 8) {
            birth_year = birth.substring(0, 4);
            birth_month = birth.substring(4, 6);
            birth_day = birth.substring(6, 8);
        }
        address = info.address;
        id_num = info.idNum;
        sign_office = info.signOffice;
        useful_e_date_year = info.validStart;
        useful_e_date_month = info.validEnd;
        // Set to an empty string rather than left null, since the copied record has no third
        // validity value.
        useful_e_date_day = "";
        bitmap = info.photo;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation_str() {
        return nation_str;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public String getBirth_month() {
        return birth_month;
    }

    public String getBirth_day() {
        return birth_day;
    }

    public String getAddress() {
        return address;
    }

    public String getId_num() {
        return id_num;
    }
}
