/*
 * Reuses the inherited response type unchanged under its own package name.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import com.mirefen.sport.bean.huaian.HuaiAnResponse;

public class JianKangKuaiCheResponse extends HuaiAnResponse {
}
