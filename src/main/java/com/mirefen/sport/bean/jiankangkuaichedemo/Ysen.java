package com.mirefen.sport.bean.jiankangkuaichedemo;

/**
 * Element of the result list in the demo upload reply; nothing reads its content.
 */
public class Ysen {
}
