/*
 * Wraps an open SerialPort's streams. SendPacketToSerial writes raw frames and logs them as hex,
 * and ReadThread posts each chunk it reads as a Led event on the default EventBus. ReaderEnabled
 * is static and shared by every instance: the constructor sets it and closePortReader clears it,
 * after which sends are ignored. Static helpers convert between bytes and hex strings.
 */
package com.mirefen.sport.led;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialPort;

public class PortReader {
	public static boolean ReaderEnabled = false;

	private final Lock lock = new ReentrantLock();
	private static final String TAG = PortReader.class.getCanonicalName();

	private Context mContext;
	private SerialPort mSerialPort;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	private ReadThread mReadThread;

	public final static int LENGTH = 32;

	boolean isRun = true;

	private class ReadThread extends Thread {
		@Override
		public void run() {
			super.run();
			byte[] rbyte;
			int ReceivePoint = 0;
			int j;
			int len = 0;
			byte[] rbuf = new byte[LENGTH];
			while (isRun) {
				if(mInputStream==null){
					return;
				}
				try {
					// A zero-length read or end of stream (-1) ends the thread instead of
					// retrying.
					if ((len = mInputStream.read(rbuf)) <= 0) {
						return;
					}
					// Copies exactly len bytes, so the event carries only this chunk and not bytes
					// left in rbuf from earlier reads.
					rbyte = new byte[len];
					ReceivePoint = 0;
					for (j = 0; j < len; j++) {
						rbyte[j] = rbuf[j];
						ReceivePoint++;
						// ReceivePoint ends as len modulo LENGTH; posting depends on len, so a
						// chunk of exactly 32 bytes is still posted.
						if (ReceivePoint >= LENGTH) {
							ReceivePoint = 0;
						}
					}
					if(len > 0){
						EventBus.getDefault().post(new Led(rbyte));
					}
					Thread.sleep(50);
				} catch (IOException ex) {
					ex.printStackTrace();
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						Thread.interrupted();
					}
				} catch (InterruptedException e) {
					Thread.interrupted();
				}
			}
		}
	}

	public PortReader(Context mContext, SerialPort mSerialPort) {
		this.mContext = mContext;
		this.mSerialPort = mSerialPort;
		mInputStream = mSerialPort.getFileInputStream();
		mOutputStream = mSerialPort.getFileOutputStream();
		ReaderEnabled = true;
	}

	public void closePortReader() {
		isRun = false;
		// Stream references are cleared here. Closing the port itself is up to the caller, as
		// LEDUtil.closeLED(String,String) does.
		if (ReaderEnabled) {
			if (mSerialPort != null) {
				mSerialPort = null;
				ReaderEnabled = false;
			}
			if (mReadThread != null) {
				mReadThread.interrupt();
			}
			mOutputStream = null;
			mInputStream = null;
		}
	}

	/**
	 * sourecLen only guards against zero; the whole sourceDate array is written.
	 */
	public void SendPacketToSerial(byte[] sourceDate, int sourecLen) {
		if (mSerialPort == null || mOutputStream == null ){
			return;
		}
		if (!ReaderEnabled) {
			return;
		}
		if (sourecLen == 0) {
			return;
		}
		try {
			Log.e("send", byte2HexStr(sourceDate, " "));
			mOutputStream.write(sourceDate);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}
	/**
	 * 将指定byte数组转换成16进制字符串
	 */
	public static String byte2HexStr(byte[] b, String pos) {
		// Each byte is followed by the separator, so {0xAA, 0x01} with " " gives "AA 01 ".
		String hs = "";
		for (int n = 0; n < b.length; n++) {
			hs = hs + byte2HexStr2(b[n]) + pos;
		}
		return hs.toUpperCase();
	}

	public static String byte2HexStr2(byte b) {
		String hs = "";
		// Masking with 0xFF stops sign extension, so 0xAA gives "aa" instead of "ffffffaa". A
		// single digit gets a leading zero.
		String stmp = (Integer.toHexString(b & 0XFF));
		if (stmp.length() == 1) {
			hs = hs + "0" + stmp;
		} else {
			hs = hs + stmp;
		}
		return hs.toUpperCase();
	}

	public static byte[] hexStr2Bytes(String src) {
		/*去掉所有空白字符*/
		src = src.replaceAll("\\s*", "");
		//处理值初始化
		int m=0,n=0;
		// An odd trailing digit is dropped. For example, "AA 0c" becomes {0xAA, 0x0C}.
		int l=src.length()/2; //计算长度
		byte[] ret = new byte[l]; //分配存储空间

		for(int i=0;i<l;i++){
			m=i*2+1;
			n=m+1;
			ret[i] = uniteBytes(src.substring(i*2, m), src.substring(m, n));
		}
		return ret;
	}

	/**
	 * 数据转换
	 */
	private static byte uniteBytes(String src0, String src1) {
		// Each argument is one hex digit, so decode yields 0 to 15, and a non-hex character throws
		// NumberFormatException. For example, "A" and "5" combine to 0xA5.
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		byte ret = (byte) (b0 | b1);
		return ret;
	}

	private static String int2HexStr( String intStr, int len ) {
		//将十进制的字符转换成长度为len的十六进制字符串,不足地位补零。
		if(len>8)len=8;
		String ret="";
		ret=Integer.toHexString(Integer.parseInt(intStr)).toUpperCase();
		if(len>ret.length())
			return "00000000".substring(0, len-ret.length())+ret;
		if(len==ret.length())
			return ret;
		return ret.substring(ret.length()-len);
	}

	public byte CheckSum( byte[] data, int offset, int length ) {
		int i;
		byte temp = 0;
		// Unlike LedOrder.check, this XOR does not clear the high bit.
		for ( i = offset; i < offset + length; i++ ) {
			temp ^= data[i];
		}
		return temp;
	}
}
