/*
 * Constants shared by the YanCheng request and response classes: the key that encrypts request
 * content, the key that decodes replies, and the function numbers.
 */
package com.mirefen.sport.bean.yancheng;

public final class YanCheng {
    // 盐城成绩接口密钥
    public static final String appKey="abcd01234567890123456789";
    public static final String jaonKey="efgh01234567890123456789";
    public static final int VALIDATE_TERMINAL=10;  //功能编号，请参照 “功能对照表”
    public static final int GET_STUINFO=30;    //班级学生信息拉取
    public static final int TEST_SCORE_SYNC=31;  //成绩上传
    public static final String m_no="1";   //唯一标识

}
