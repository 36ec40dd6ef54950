/*
 * Turns a stored Score into one signed record for uploading a child's result. makeUploadUser fills
 * the @MD5 fields from the score and the given event and device. It then hashes the Gson JSON of
 * the inherited getTreeMapForMD5 map plus ChildHealthRoadRequest.Key into a lowercase MD5 UserKey,
 * so both classes sign with the same key. It returns itself, so each instance carries one record.
 */
package com.mirefen.sport.bean.childhealthroad;

import com.blankj.utilcode.util.EncryptUtils;
import com.google.gson.Gson;
import com.mirefen.sport.annotation.ChildHealthRoadExamEvent;
import com.mirefen.sport.annotation.MD5;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.MD5Bean;
import com.mirefen.sport.db.entities.Score;

import java.util.TreeMap;

public class ChildHealthRoadUser extends MD5Bean implements IUploadUser {

    @MD5
    public String Score; // 成绩
    @MD5
    public String ExamEvent; // 项目代码
    @MD5
    public String DeviceNo; // 终端编号
    @MD5
    public String GroupNo; // 所在组别
    @MD5
    public String GroupIndex; // 组内序号
    @MD5
    public String GroupCode; // 小组号码
    @MD5
    public String IDNumber; // 学生编号
    @MD5
    public String Remark; // 测试时间

    public String UserKey; // 用户key


    public ChildHealthRoadUser() {
    }


    @Override
    public IUploadUser makeUploadUser(Score s, String ExamEvent, String DeviceNo) {
        this.Score = s.getRes();
        this.ExamEvent = ExamEvent;
        this.DeviceNo = DeviceNo;
        // Null group values become empty strings, so Gson, which leaves out null fields by
        // default, still writes these keys.
        this.GroupCode = s.getGroupCode() == null ? "" : s.getGroupCode();
        this.GroupIndex = s.getGroupIndex() == null ? "" : s.getGroupIndex();
        this.GroupNo = s.getGroupNo() == null ? "" : s.getGroupNo();
        this.IDNumber = s.stuNum;
        this.Remark = s.getTime();

        TreeMap treeMap = getTreeMapForMD5();
        // Unlike the request, the map is signed on its own and is not wrapped in a list.
        String s1 = new Gson().toJson(treeMap);
        StringBuffer signSource = new StringBuffer();
        signSource.append(s1).append(ChildHealthRoadRequest.Key);
        this.UserKey = EncryptUtils.encryptMD5ToString(signSource.toString()).toLowerCase();
        return this;
    }

    @Override
    public String getStuNum() {
        return IDNumber;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return ChildHealthRoadExamEvent.class.getName();
    }

}
