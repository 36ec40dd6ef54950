package com.hh.rfidlib;

import android.content.Context;

import java.io.IOException;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class RfidReader implements RfidImpl{
	public static final String RFID = "ttyS2";
	private static RfidReader reader;
	ShopinReader mShopinReader;
	private static Context mContext;
	
	/**
	 * Lazy singleton without synchronization; the context passed on the first call is kept for
	 * every later call.
	 */
	public static RfidReader getInstance(Context context) {
		if (reader == null) {
			reader = new RfidReader();
			mContext = context;
		}
		
		return reader;
	}
	
	/*数据流*/
	SerialManager serialManager;
	SerialPort mSerialPort;
	/**
	 * A port that can't be opened is reported to the caller as an IllegalStateException, and no
	 * thread runs.
	 */
	@Override
	public void startThread() {
		try {
			serialManager = new SerialManager();
			mSerialPort = serialManager.getSerialPorts(RFID, 115200);
			if (mSerialPort == null || mSerialPort.getFileInputStream() == null)
				throw new IOException("cannot open " + RFID);
			mShopinReader = new ShopinReader(mContext, mSerialPort);
			isRun = true;
			new Thread(mRunnable).start();
		} catch (Exception e) {
			throw new IllegalStateException("RFID reader not started", e);
		}
	}

	@Override
	public void closeThread() {
		// The loop stops only after its current sleep ends, so one more command may still be sent.
		isRun = false;
		if (mShopinReader != null) {
			mShopinReader.closeShopinReader();
		}
	}

	@Override
	public void requestCardNum() {
		commendType = 1;

	}

	@Override
	public void requestContent(int bianhao) {
		commendType = 2;
		this.bianhao = bianhao;

	}

	/**
	 * Each block is requested for 1100 ms, longer than the loop's 1000 ms poll, so the thread
	 * sends every block in the array.
	 */
	@Override
	public void requestContents(int[] bianhaos) {
		for (int i : bianhaos) {
			requestContent(i);
			try {
				Thread.sleep(1100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	int bianhao;
	byte[] data;

	@Override
	public void write(int bianhao, byte[] data) {
		commendType = 3;
		this.bianhao = bianhao;
		this.data = data;
	}
	
	// 1 寻卡, 2 读块, 3 写块
	public static int commendType = 1;
	
	boolean isRun = true;
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			while (isRun) {
				switch (commendType) {
				case 1:
					mShopinReader.selectMF1Card();
					break;

				case 2:
					// Example: bianhao 9 gives sector 2, block 1, the block that write uses.
					mShopinReader.readContent(bianhao / 4, bianhao  % 4);
					break;
					
				case 3:
					// As in reading, bianhao 9 writes sector 2, block 1.
					mShopinReader.write2Card(bianhao / 4, bianhao % 4, data);
					break;

				default:
					break;
				}
				
				try {
					Thread.sleep(1000);// 留出时间等待底层数据返回
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
}
