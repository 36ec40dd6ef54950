/*
 * Identical to JianKangKuaiCheUser, so uploads use the same UserKey based on the exam date.
 */
package com.mirefen.sport.bean.jiankangkuaichedemo;

import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheUser;

public class JianKangKuaiCheDemoUser extends JianKangKuaiCheUser {
}
