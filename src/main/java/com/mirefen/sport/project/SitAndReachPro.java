/*
 * Shows sit-and-reach results. Each score message is acknowledged at once, converted to a value
 * and passed to the view, and a zero status byte ends the attempt.
 */
package com.mirefen.sport.project;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.text.DecimalFormat;

/**
 * 坐位体前屈
 */

public class SitAndReachPro extends Prostate {
	/**
	 * Subtracted from the device reading: bytes 25 and 3 read as "25.3", which gives "5.3".
	 */
	public static final int OFFSET = 20;

	private final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	@Override
	public void dealData(Command cmd) {
		switch (cmd.getCmd()) {
			case CMD.Data_Anteversion_Score:
				// Queued and sent at once, before the finished and view checks, so every score
				// message is acknowledged.
				ackCount.incrementAndGet();
				sendCommend();
				if (isFinish)
					return;
				if (viewIml == null) {
					return;
				}
				if (state == Status.TESTING) {
					byte[] score = cmd.getData();

					String s = (score[0] & 0xff) + "." + (score[1] & 0xff);
					String res = decimalFormat.format(Float.parseFloat(s) - OFFSET);

					if (!temp.equals(res)) {
						temp = res;
					}
					viewIml.updateUI(cmd.getSource_id(), currentCount, studentIndex, new String[]{res}, score[2]);
					// A score[2] of 0 marks the final value, and checkFinish picks END or
					// NEXT_START.
					if (score[2] == 0) {
						SoundManager.getSoundPool().pushCard();
						isFinish = checkFinish(res);
						if (isFinish) {
							state = Status.END;
						} else {
							state = Status.NEXT_START;
						}
						currentCount++;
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
		if (ackCount.get() > 0) {
			ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
			ackCount.decrementAndGet();
		} else {
			super.sendCommend();
		}
	}

}
