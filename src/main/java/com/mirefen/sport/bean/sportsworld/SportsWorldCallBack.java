package com.mirefen.sport.bean.sportsworld;

import com.mirefen.sport.bean.huaian.HuaiAnCallBack;

/**
 * Per-student upload result; same shape as the HuaiAn one.
 */
public class SportsWorldCallBack extends HuaiAnCallBack {
}
