/*
 * Times one pass per lane on a single controller, with lane 1 from bytes 0-3 and lane 2 from bytes
 * 4-7 of each 0xC0 message. For each lane, the first nonzero time later than startTime becomes the
 * start, and the next time at least 1000 ms after it becomes the score. One score finishes a lane.
 * The test ends when lane 1 finishes with no second student, or when both lanes finish.
 * sendCommend polls during TESTING with requests that carry the current clock time.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;
import java.util.Calendar;

public class SnakeRunPro extends Prostate {
	long startTime;// 开始点触发时间长整型,毫秒为单位
	long startTime1;// 开始点触发时间长整型,毫秒为单位
	long startTime2;// 开始点触发时间长整型,毫秒为单位
	/**
	 * Smallest time in ms from the start before an end time counts.
	 */
	final long minSplitTime = 1000;
	protected boolean finishFlag1;
	protected boolean finishFlag2;

	long tStart1 = 0;
	long tStart2 = 0;
	long tEnd1 = 0;
	long tEnd2 = 0;
	/**
	 * True while a lane waits for its start time and set false once the start is taken, so later
	 * messages are read as end times.
	 */
	boolean flagStartChange1 = false;
	boolean flagStartChange2 = false;

	/** 准备测试,只准备*/
	@Override
	public void prepare() {
		// Ready at once, without waiting for an acknowledgement.
		isReady = true;
	}

	/** 开始测试 */
	@Override
	public void startTest() {
		startTest(0);
	}

	/**
	 * 开始测试
	 *
	 * @param time 客户端校准时间
	 */
	@Override
	public void startTest(long time) {
		super.startTest(time);
		this.startTime = time;
		startSystemClockTime = SystemClock.elapsedRealtime();
		// Both lanes wait for a start again, and all lane times are cleared so a new run does not
		// reuse old values.
		flagStartChange1 = true;
		flagStartChange2 = true;
		startTime1 = startTime2 = 0;
		finishFlag1 = finishFlag2 = false;
		tEnd1 = tEnd2 = tStart1 = tStart2 = 0;
		if(student != null) {
			student.currentQs = 0;//count
		}
		if(student2 != null) {
			student2.currentQs = 0;
		}
	}

	@Override
	public void dealData(Command cmd) {
		switch (cmd.getCmd()) {
			case CMD.ACK:
				flagAck = true;
				if (mConnectListener != null) {
					mConnectListener.onConnect(targetId, powerLevel);
				}
				break;
			case (byte) 0xC0:
				// These checks come before the acknowledgement, so a finished controller, or one
				// without a view, does not acknowledge 0xC0 data.
				if (isFinish) return;
				if (viewIml == null) {
					return;
				}
				ackCount.incrementAndGet();
				sendCommend();
				if(student != null) {
					if (flagStartChange1 && !finishFlag1) {
						byte[] time = Arrays.copyOf(cmd.getData(), 4);
						// startTime1 == 0 keeps only the first start, and a time not later than
						// startTime is ignored.
						if (startTime1 == 0 && time[0] != 0) {
							if (getLongTime(time) > startTime) {
								SoundManager.getSoundPool().pushCard();
								android.util.Log.e("起点触发1", "" + startTime1);
								startTime1 = getLongTime(time);
								flagStartChange1 = false;
								// The timer is only started here for a single student.
								if (student2 == null) {
									viewIml.startTimer();
								}
							}
						}
					} else if(!finishFlag1) {
						student.testStatusId = R.drawable.ic_multi_stop;
						byte[] time = Arrays.copyOf(cmd.getData(), 4);
						if (time.length == 4){
							if(startTime1 > 0) {
								long left = getTime(time, startTime1);
								// tStart1 stays 0, so the end time must be at least 1000 ms after
								// the start; tEnd1 skips a repeated report of the same time.
								if (tEnd1 != left) {
									if(left - tStart1 >= minSplitTime) {
										String score = getScoreByTime(left);
										tEnd1 = left;
										student.testScore.res = score;
										++student.currentQs;
										// Since startTest sets currentQs to 0, the first accepted
										// end time finishes the lane, and startTime1 goes back to
										// 0.
										if (student.currentQs == 1) {//count
											finishFlag1 = true;
											startTime1 = 0;
											student.isFinish = true;
										}
										XLog.i("----end point1 num:" + student.serialNum2 + ",targetId:" + targetId + ",stu num:" + student.stuNum + ",currentQs:" + student.currentQs + ",score:" + score);
										// The last argument is 1 while the lane runs and 0 once it
										// has finished.
										viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
										flagStartChange1 = false;
										SoundManager.getSoundPool().pushCard();
									}else {
										viewIml.updateUI(student);
									}
								}
							}
						}
					}
				}
				if(student2 != null) {
					if(flagStartChange2 && !finishFlag2) {
						// Same start rule as lane 1, but no timer is started for lane 2.
						byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
						if (startTime2 == 0 && time[0] != 0) {
							if (getLongTime(time) > startTime) {
								SoundManager.getSoundPool().pushCard();
								android.util.Log.e("起点触发2", "" + startTime2);
								startTime2 = getLongTime(time);
								flagStartChange2 = false;
							}
						}
					} else if(!finishFlag2) {
						student2.testStatusId = R.drawable.ic_multi_stop;
						byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
						if (time.length == 4){
							if(startTime2 > 0) {
								long left = getTime(time, startTime2);
								if(left - tStart2 >= minSplitTime) {
									String score = getScoreByTime(left);
									tEnd2 = left;
									student2.testScore.res = score;
									++student2.currentQs;
									if (student2.currentQs == 1) {//count
										finishFlag2 = true;
										startTime2 = 0;
										student2.isFinish = true;
									}
									XLog.i("----end point2 num:" + student2.serialNum2 + ",targetId:" + targetId + ",stu num:" + student2.stuNum + ",currentQs:" + student2.currentQs + ",score:" + score);
									viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, !finishFlag2 ? 1 : 0);
									flagStartChange2 = false;
									SoundManager.getSoundPool().pushCard();
								}else {
									viewIml.updateUI(student2);
								}
							}
						}
					}
				}
				// With no second student, lane 1 alone decides the end; otherwise both lanes must
				// be finished.
				if(student2 == null) {
					if (finishFlag1) {
						isFinish = true;
						state = Status.END;
						XLog.i("---------finish targetId:" + targetId);
					}
				}else {
					if (finishFlag1 && finishFlag2) {
						isFinish = true;
						state = Status.END;
						XLog.i("---------finish targetId:" + targetId);
					}

				}
				break;
			default:
				super.dealData(cmd);
				break;
		}
	}

	@Override
	public void dealGoBackPointCommand(ProIml goBackPointProIml, Command cmd) {
		// Return-point data is not used by this class.
		return;
	}

	@Override
	public void bindView(int targetId, ViewIml viewIml) {
		this.targetId = targetId;
		this.viewIml = viewIml;
	}

	/** 根据触发点时间计算成绩*/
	public final String getScoreByTime(long t) {
		// 分钟数
		int m = (int) (t / (1000 * 60));
		// 秒数
		int s = (int) ((t % (1000 * 60)) / 1000);
		// 毫秒数
		int mss = (int) (t % 1000);
		return String.format("%02d:%02d.%03d", m, s, mss);
	}

	@Override
	public void setStudent2(Student student2) {
		// A second student is only kept when a first student exists and the two stuNum values
		// differ.
		if(student2 == null || student == null){
			return;
		}
		if(student2.getStuNum().equals(student.getStuNum())){
			return;
		}
		super.setStudent2(student2);
	}
	@Override
	public void sendCommend() {
		if (ackCount.get() > 0) {
			ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
			ackCount.decrementAndGet();
		} else {
			// The request carries the current hour, minute, second and milliseconds / 4, which
			// fits in one byte (999 / 4 = 249).
			if(state == Status.TESTING){
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				int second = c.get(Calendar.SECOND);
				int ms = c.get(Calendar.MILLISECOND);
				scoreCommand = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) targetId, new byte[]{(byte) hour, (byte) minute,(byte) second, (byte) (ms/4)});// 时 分 秒 毫秒
				ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
				// 记录发送指令的系统开机时间
				sendCmdStartTime = SystemClock.elapsedRealtime();
			}else {
				super.sendCommend();
			}
		}
	}

}
