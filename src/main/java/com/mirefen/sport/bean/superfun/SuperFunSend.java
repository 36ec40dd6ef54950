/*
 * Upload body pairing the device number with the score records being sent.
 */
package com.mirefen.sport.bean.superfun;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

public class SuperFunSend {

    public String deviceNum;// 设备编号

    public List<IUploadUser> request;
}
