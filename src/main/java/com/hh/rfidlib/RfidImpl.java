package com.hh.rfidlib;

/**
 * Reader control: commands only set what the polling thread sends next, so each call replaces the
 * previous request.
 */
public interface RfidImpl {
	
	/** 
	 * 开启读卡线程，
	 * 
	 */
	void startThread();

	/**
	 * 关闭读卡线程，
	 */
	void closeThread();
	
	/** 
	 * 命令寻卡数
	 */
	void requestCardNum();

	
	/**
	 * 读取该编号对应块的内容
	 * @param bianhao
	 */
 	void requestContent(int bianhao);
 	
 	
 	/**
 	 * 循环读该编号
 	 * @param bianhaos
 	 */
 	void requestContents(final int[] bianhaos);
 	
 	
 	
 	/**
 	 * 准备写数据,这时改变读命令线程为写命令
 	 * @param bianhao
 	 */
 	void write(int bianhao, byte[] data);
 	
 	
}
