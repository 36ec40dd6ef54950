/*
 * Times a 10 m shuttle run from score data sent by a start/end device (source id 1) and a
 * turnaround device (any other source id). dealData records the start, the turnaround and the end.
 * sendCommend polls for scores and picks the target and payload from the stored start_time.
 * start_time is static, so every instance shares it.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;

/**
 * 往返跑
 */

public class RunningGoBack10MPro extends Prostate {

	/**
	 * null means no run is in progress; otherwise it holds the first 4 data bytes of the last
	 * start or turnaround message.
	 */
	static byte[] start_time = null;
	byte[] empty = new byte[]{0, 0, 0, 0};
	@Override
	public void dealData(Command cmd) {
		switch (cmd.getCmd()) {
			case CMD.Data_Normal_Score:
				if (isFinish)
					return;
				if (viewIml == null) {
					return;
				}
				byte[] score = cmd.getData();
				if (cmd.getSource_id() == 1) {
					if (score[6] == 0) {
						Log.e("成绩", "结束");
						start_time = null;
						// The end time is big-endian in bytes 4-5, in tenths of a second: bytes
						// 0x01 0x2C give 300, shown as "30.0".
						int end_time = ((score[4] & 0xff) << 8) + (score[5] & 0xff);
						String res = String.format("%.01f", end_time / 10.0f);
						if (viewIml != null) {
							Log.e("studentIndex4", "" + studentIndex);
							viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[6]);
						}

						if (score[6] == 0) {
							SoundManager.getSoundPool().pushCard();
							// checkFinish decides whether this result ends the test or another
							// attempt follows; currentCount counts results.
							isFinish = checkFinish(res);
							if (isFinish) {
								state = Status.END;
							} else {
								state = Status.NEXT_START;
							}
							currentCount++;
						}
						ackCount.incrementAndGet();
					} else {
						int temp = ((score[0] & 0xff) << 8) + (score[1] & 0xff);
						// Only the first nonzero start is taken while no run is in progress, so
						// repeated start reports do not restart the timer.
						if (temp > 0 && start_time == null) {
							Log.e("开始", "开始");
							flagTimerStart = true;
							changeTime = SystemClock.elapsedRealtime();
							start_time = Arrays.copyOf(score, 4);
							//设置已经开始
							if (cmd.getData() != null && cmd.getData().length > 0) {
								viewIml.startTimer(student);
								SoundManager.getSoundPool().pushCard();
							}
						}
					}
				} else {
					// A nonzero value in bytes 2-3 marks the turnaround and replaces start_time,
					// which sendCommend then reads.
					int temp = ((score[2] & 0xff) << 8) + (score[3] & 0xff);
					if (temp > 0) {
						SoundManager.getSoundPool().pushCard();
						Log.e("折返", "折返");
						start_time = Arrays.copyOf(score, 4);
					}
				}
				break;
			default:
				super.dealData(cmd);
				break;
		}
	}

	@Override
	public void sendCommend() {
		// One queued acknowledgement is sent per call, ahead of any other command.
		if (ackCount.get() > 0) {
			ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
			ackCount.decrementAndGet();
		} else {
			switch (state) {
				case Status.START:
					// The start command is resent on each call until waitTime has passed since
					// sendCmdStartTime; polling then begins without a reply.
					if (SystemClock.elapsedRealtime() - sendCmdStartTime <= Machine.getInstance().waitTime) {
						ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());

					} else {
						//准备指令不回复
						state = Status.TESTING;
					}
					break;
				case Status.TESTING:
					if(start_time == null) {
						scoreCommand.updataTargectId((byte) 1,empty);
						ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
					}else{
						// Bytes 2-3 of start_time are nonzero once a turnaround was stored, and
						// then the request goes to target 1; otherwise it goes to target 41.
						int temp = ((start_time[2] & 0xff) << 8) + (start_time[3] & 0xff);
						if(temp != 0) {
							scoreCommand.updataTargectId((byte) 1, start_time);
							ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
						}else{
							scoreCommand.updataTargectId((byte) 41, start_time);
							ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
						}
					}
					break;
				default:
					super.sendCommend();
					break;
			}

		}
	}
}
