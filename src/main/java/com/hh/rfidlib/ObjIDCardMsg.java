package com.hh.rfidlib;

import java.io.Serializable;

/**
 * Raw byte buffers for one identity card read; nothing here parses or validates them.
 */
public class ObjIDCardMsg implements Serializable {
	public byte[] byteInfo; //身份信息 名字 性别 民族 地址 身份证号等
	public byte[] byteBmp;//身份证头像数据  
	public byte[] total;//整个返回的byte数组
	
}
