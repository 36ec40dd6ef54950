package com.syrozo.lib;

/**
 * What the USB file dialog lets the user pick.
 */
public enum SelectMode {
    /*选择单个文件*/
    SelectSingleFile,
    /*选择单个文件夹*/
    SelectSingleDir,
}
