package com.syrozo.lib;

/**
 * Only these four styles exist; adding one means every style switch must handle it.
 */
public enum StyleColor {
    /*红色风格*/
    Red,
    /*蓝色风格*/
    Blue,
    /*绿色*/
    Green,
    /*军绿色*/
    Army,
}
