/*
 * Receives a detected drive's root UsbFile together with its libaums FileSystem in a single call.
 */
package com.syrozo.lib;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;

/**
 * 如果扫描到Usb设备，第一时间带回
 * usbFile：U盘根目录对象，包含对该U盘的物理读写功能
 * fileSystem:里面包含了TotalSpace 最大容量， FreeSpace剩余容量
 *
 */
public interface IUsbRootCallBackListener {
    void onUsbMonitorCallBack(UsbFile usbFile, FileSystem fileSystem);
}
