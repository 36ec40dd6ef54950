/*
 * Serves a serial-port debug panel that finds which port answers the device's command. init lists
 * the tty entries other than the RFID port, opens each through SerialPortManager and sends every
 * open port the bytes of a NetSet built from the device type and channel. Replies arrive on
 * onReceiveCmd and are checked on the UI thread in checkReply. It records each answering port in
 * useSet, adopts a port whose reply matches as Machine's command serial and rebuilds the spinner
 * from the answering ports. The check button clears useSet and the port manager, then reruns init
 * on a pool thread.
 */
package com.mirefen.sport.presenter;

import android.graphics.Color;
import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.entity.set.NetSet;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 调试工具
 */
public class DebugToolPresenter extends BasePresenter implements
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener, RxSerial.SerialCallBack {
	@BindView(R.id.tv_result)
	TextView tvResult;
	@BindView(R.id.button_check)
	Button buttonCheck;
	@BindView(R.id.button_read_score)
	Button buttonReadScore;
	@BindView(R.id.button_test_upload)
	Button buttonTestUpload;
	@BindView(R.id.sp_serial)
	AppCompatSpinner spSerial;
	/**
	 * Prefix joined to each accepted name to form a full port path.
	 */
	private String devPath;
	List<String> serialList;
	/**
	 * Spinner entries in spinner order, so onItemSelected can map a position back to a port path;
	 * null until the first reply.
	 */
	String[] serials;
	/**
	 * Ports that have replied this round; a second reply from the same port is logged but not
	 * checked again.
	 */
	private HashSet<String> useSet;
	ScrollingTextViewPresenter scrollingTextViewPresenter;
	/**
	 * The probe last sent to every port; checkReply compares replies against it.
	 */
	byte[] send;

	public DebugToolPresenter(BaseFragment frg, View root) {
		super(frg, root);
		// Set once here, since init is rerun on each check and does not touch this listener.
		spSerial.setOnItemSelectedListener(this);
	}

	@Override
	public void init() {
		// Both collections are replaced on every run, so a rerun starts with no listed or answered
		// ports.
		serialList = new ArrayList<>();
		useSet = new HashSet<>();
		if (scrollingTextViewPresenter == null) {
			scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvResult,MyApplication.getCurrActivity());
		}
		devPath = "/dev/";
		scrollingTextViewPresenter.updateResult("available serial set:" + Constant.sTtySerialSet);
		//打印表
		Map<String, String> map = frg.checkHasSerialConflict();
		for (String k : map.keySet()) {
			scrollingTextViewPresenter.updateResult(k + ":" + map.get(k));
		}
		// The folder standing for /dev is a setting, as in Constant.initSerial.
		File dev = new File(System.getProperty("serial.dev.dir", devPath));
		if (dev.exists()) {
			dev.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Names are tty plus at least one character; the array dev.list returns is not
					// used, since the filter fills serialList itself.
					if (name.matches("^tty.{1,}")) {
						String path = devPath + name;
						//RFID串口需要解析完RFID之后才能使用
						if (TextUtils.isEmpty(Machine.getInstance().rfidSerial) || !Machine.getInstance().rfidSerial.equals(path)) {
							serialList.add(path);
						}
						return true;
					}
					return false;
				}
			});
			// Sorted so ports are opened and logged in name order.
			Collections.sort(serialList);
			for (String serial : serialList) {
				String result = SerialPortManager.init(serial);
				scrollingTextViewPresenter.updateResult(result);
			}
			NetSet netSet = new NetSet(Machine.getInstance().deviceType, Machine.getInstance().channel);
			send = netSet.getBytes();
			// Every port the manager holds gets the same probe, each through its own RxSerial with
			// this class as callback.
			for (SerialPort serialPort : SerialPortManager.getInstance().getSerialPortHashMap().
					values()) {
				RxSerial rxSerial = new RxSerial(serialPort);
				rxSerial.setSerialCallBack(this);
				rxSerial.sendData(send);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Guards against the spinner firing before any reply, when serials is still null, or with
		// a position past its end.
		if (serials != null && position < serials.length) {
			Machine.getInstance().setCmdSerial(serials[position]);
			scrollingTextViewPresenter.updateResult("set cmd serial:" + Machine.getInstance().cmdSerial);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onSendCmd(String serial, String cmd) {
		scrollingTextViewPresenter.updateResult("send cmd," + serial + ":" + cmd);
	}

	@Override
	public void onError(String serial, String msg) {
		String errorText = String.format("%s:%s", serial, msg);
		scrollingTextViewPresenter.updateResult(errorText, Color.RED);
	}

	@Override
	public void onReceiveCmd(final String serial, final byte[] data, final String cmd) {
		// Each port's reader thread calls in; replies are checked one at a time on the UI thread,
		// which owns the spinner and the used set.
		MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkReply(serial, data, cmd);
			}
		});
	}

	private void checkReply(String serial, byte[] data, String cmd) {
		String receivedText = String.format("%s receive:%s", serial, cmd);
		scrollingTextViewPresenter.updateResult(receivedText, Color.BLUE);
		// Only the first reply from a port in a round is checked.
		if (useSet.contains(serial)) return;
		boolean flag = true;
		//校验数据同步
		if (data.length == send.length && data[0] == (byte) 0xAA && send[1] + 1 == data[1] && send[send.length - 1] + 1 == data[send.length - 1]) {
			for (int i = 2; i < send.length - 2; i++) {
				if (send[i] != data[i]) {
					flag = false;
					break;
				}
			}
			if (flag) {
				scrollingTextViewPresenter.updateResult("check CRC OK");
				// A passing reply makes this port the command serial; a failing one leaves the
				// setting as it was.
				if (!Machine.getInstance().cmdSerial.equals(serial)) {
					Machine.getInstance().setCmdSerial(serial);
					scrollingTextViewPresenter.updateResult("update serial:" + Machine.getInstance().cmdSerial, Color.BLUE);
				}
			} else {
				scrollingTextViewPresenter.updateResult("check CRC Failed");
			}
		} else {
			scrollingTextViewPresenter.updateResult("check data not match");
		}
		// The port is recorded whether it passed or not, so the spinner lists every port that
		// answered, in HashSet order rather than sorted.
		useSet.add(serial);
		serials = new String[useSet.size()];
		int i = 0;
		for (String s : useSet) {
			serials[i++] = s;
		}
		SpinnerPresenterUtils.setSpinner(mContext, spSerial, serials, Machine.getInstance().cmdSerial);
	}

	@OnClick({R.id.button_check, R.id.button_read_score, R.id.button_test_upload})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.button_check:
				// useSet and the spinner are reset at once on the UI thread; the manager is then
				// cleared before init scans and opens the ports again off that thread.
				useSet.clear();
				SpinnerPresenterUtils.setSpinner(mContext, spSerial, new String[0], Machine.getInstance().cmdSerial);
				scrollingTextViewPresenter.split();
				scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.checking));
				ThreadPoolUtils.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						SerialPortManager.getInstance().clear();
						init();
					}
				});
				break;
			case R.id.button_read_score:
				frg.showFragmentById(R.id.button_read_score);
				break;
			case R.id.button_test_upload:
				frg.showFragmentById(R.id.button_test_upload);
				break;
		}
	}
}
