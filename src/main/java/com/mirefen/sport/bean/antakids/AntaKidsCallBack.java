package com.mirefen.sport.bean.antakids;

import com.mirefen.sport.bean.huaian.HuaiAnCallBack;

/**
 * Per-student upload result; same shape as the HuaiAn one.
 */
public class AntaKidsCallBack extends HuaiAnCallBack {
}
