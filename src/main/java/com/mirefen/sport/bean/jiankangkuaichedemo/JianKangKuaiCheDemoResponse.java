/*
 * Identical to JianKangKuaiCheResponse, declared as a separate type for this package.
 */
package com.mirefen.sport.bean.jiankangkuaichedemo;

import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheResponse;

public class JianKangKuaiCheDemoResponse extends JianKangKuaiCheResponse {
}
