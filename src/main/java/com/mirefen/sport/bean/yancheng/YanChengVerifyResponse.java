package com.mirefen.sport.bean.yancheng;

public class YanChengVerifyResponse {
    //返回结果：1 校验成功
    public int valid_flag;
    public String seq_no;  //请求流水号
}
