/*
 * Reuses the inherited callback type unchanged under its own package name.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import com.mirefen.sport.bean.huaian.HuaiAnCallBack;

public class JianKangKuaiCheCallBack extends HuaiAnCallBack {

}
