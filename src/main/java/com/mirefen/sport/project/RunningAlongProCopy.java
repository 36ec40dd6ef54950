/*
 * Times a shuttle run on two lanes. An odd targetId records start times from 0xC0 data, and when
 * Machine.hasPullBackDetectPoint is set, an even targetId passes its own 0xC0 data to the
 * controller at targetId - 1. That controller's dealGoBackPointCommand turns each return-point
 * time into a split for lane 1 (data bytes 0-3) or lane 2 (bytes 4-7). Both controllers work on
 * the same Student objects. startTest must run first so that flags, counters and start times begin
 * at zero.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;

public class RunningAlongProCopy extends Prostate {
	long startTime;// 开始点触发时间长整型,毫秒为单位
	long startTime1;// 开始点触发时间长整型,毫秒为单位
	long startTime2;// 开始点触发时间长整型,毫秒为单位
	/**
	 * Smallest value in ms, measured from tStart, that a return-point time must reach before it
	 * counts as a split.
	 */
	final long minSplitTime = 1000;
	/**
	 * Set by dealGoBackPointCommand to the controller that forwarded the data, so that finishing
	 * here can also mark that controller finished.
	 */
	protected ProIml mGoBackPointProIml;
	protected boolean finishFlag1;
	protected boolean finishFlag2;
	long tStart1 = 0;
	long tStart2 = 0;
	long tEnd1 = 0;
	long tEnd2 = 0;

	boolean flagStartChange1 = false;
	boolean flagStartChange2 = false;
	boolean flagEndChange1 = false;
	boolean flagEndChange2 = false;

	/** 准备测试,只准备*/
	@Override
	public void prepare() {
		// isReady stays false until the device answers with 0xFF in dealData.
		isReady = false;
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
		XLog.i("startTest targetId:" + targetId + ",startTime:" + time + ",hasPullBackDetectPoint:" + Machine.getInstance().hasPullBackDetectPoint + ",pro:" + this.toString());
		isReady = false;
		startSystemClockTime = SystemClock.elapsedRealtime();

		// Both lanes begin waiting for a start time; the end flags are only set after a split.
		flagStartChange1 = true;
		flagStartChange2 = true;
		flagEndChange1 = false;
		flagEndChange2 = false;
		finishFlag1 = finishFlag2 = false;
		tEnd1 = tEnd2 = tStart1 = tStart2 = 0;
		startTime1 = startTime2 = 0;
		// An even targetId takes the students of the controller at targetId - 1, so both
		// controllers update the same Student objects.
		if(Machine.getInstance().hasPullBackDetectPoint){
			if(targetId % 2 == 0){
				ProIml proIml = (ProIml) ProjectUtil.getControler().get(targetId - 1);
				if (proIml != null) {
					student = proIml.getStudent();
					student2 = proIml.getStudent2();
				}
			}
		}
		if(student != null) {
			// currentQs counts accepted splits and is compared with gobackCount to end a lane.
			student.currentQs = 0;//count
		}
		if(student2 != null) {
			student2.currentQs = 0;
		}
	}

	@Override
	public void dealData(Command cmd) {
		switch (cmd.getCmd()) {
			case (byte) 0xFF:
				flagAck = true;
				if (!isReady) {
					isReady = true;
				}
				if (mConnectListener != null) {
					mConnectListener.onConnect(targetId, powerLevel);
				}
				break;
			case (byte) 0xC0:
				// Without a return-point detector, 0xC0 data is ignored by this class.
				if(Machine.getInstance().hasPullBackDetectPoint){
					//只支持一返二成绩同步否则需要添加查询当前学生
					if (targetId % 2 == 0) {
						// The even controller times nothing itself; it hands the data to its
						// partner and only queues an acknowledgement.
						ProIml proIml = (ProIml) ProjectUtil.getControler().get(targetId - 1);
						if (null != proIml) {
							//处理成绩数据
							proIml.dealGoBackPointCommand(this, cmd);
						}
						ackCount.incrementAndGet();
					} else {
						ackCount.incrementAndGet();
						// The acknowledgement is queued before these checks, so a finished
						// controller still answers.
						if (isFinish) return;
						if (viewIml == null) {
							return;
						}
						if(student != null && flagStartChange1 && !finishFlag1) {
							byte[] time = Arrays.copyOf(cmd.getData(), 4);
							// Only a time whose first byte is nonzero and that is later than
							// startTime is kept, and only while startTime1 is still 0, so later
							// start reports do not move it.
							if (startTime1 == 0 && time[0] != 0) {
								if (getLongTime(time) > startTime) {
									Log.e("起点触发1", "" + startTime1);
									startTime1 = getLongTime(time);
								}
							}
						}
						if(student != null && flagStartChange2 && !finishFlag2) {
							byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
							if (startTime2 == 0 && time[0] != 0) {
								if (getLongTime(time) > startTime) {
									Log.e("起点触发2", "" + startTime1);
									startTime2 = getLongTime(time);
								}
							}
						}
						// The finish is checked here, so it only takes effect on the next 0xC0
						// data at this controller after both lanes reached gobackCount.
						if (finishFlag1 && finishFlag2) {
							isFinish = true;
							state = 4;
							if (mGoBackPointProIml != null) {
								mGoBackPointProIml.setFinished(true);
								mGoBackPointProIml.setTestState(4);
							}
							XLog.i("---------finish targetId:" + targetId);
						}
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
		mGoBackPointProIml = goBackPointProIml;
		if(flagStartChange1 && !finishFlag1 && student != null) {
			student.testStatusId = R.drawable.ic_multi_stop;
			// Lane 1 needs startTime1 from dealData first. tStart1 stays 0, so a split must be at
			// least 1000 ms after the start, and tEnd1 skips a repeated report of the same time.
			// Example: with gobackCount 2, the second accepted split sets finishFlag1 and clears
			// startTime1.
			byte[] time = Arrays.copyOf(cmd.getData(), 4);
			if (time.length == 4){
				if(startTime1 > 0) {
					long left = getTime(time, startTime1);
					if (tEnd1 != left) {
						if(left - tStart1 >= minSplitTime) {
							String score = getScoreByTime(left);
							tEnd1 = left;
							student.testScore.res = score;
							++student.currentQs;
							if (student.currentQs == Machine.getInstance().gobackCount) {
								finishFlag1 = true;
								startTime1 = 0;
							}
							XLog.i("----end point1 num:" + student.serialNum2 + ",targetId:" + targetId + ",stu num:" + student.stuNum + ",currentQs:" + student.currentQs + ",score:" + score);
							// The last argument is 1 while the lane is still running and 0 once it
							// has finished.
							viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
							flagStartChange1 = !finishFlag1;
							flagEndChange1 = true;
							SoundManager.getSoundPool().pushCard();
						}else {
							viewIml.updateUI(student);
						}
					}
				}
			}
		}
		if(flagStartChange2 && !finishFlag2 && student2 != null) {
			student2.testStatusId = R.drawable.ic_multi_stop;
			byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
			if (time.length == 4){
				if(startTime2 > 0) {
					long left = getTime(time, startTime2);
					// Lane 2 moves tStart2 to each accepted split, so the next one must come at
					// least 1000 ms after the previous one.
					if(left - tStart2 >= minSplitTime) {
						String score = getScoreByTime(left);
						tStart2 = tEnd2 = left;
						student2.testScore.res = score;
						++student2.currentQs;
						if (student2.currentQs == Machine.getInstance().gobackCount) {
							finishFlag2 = true;
							startTime2 = 0;
						}
						XLog.i("----end point2 num:" + student2.serialNum2 + ",targetId:" + targetId + ",stu num:" + student2.stuNum + ",currentQs:" + student2.currentQs + ",score:" + score);
						viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, !finishFlag2 ? 1 : 0);
						flagStartChange2 = !finishFlag2;
						flagEndChange2 = true;
						SoundManager.getSoundPool().pushCard();
					}else {
						viewIml.updateUI(student2);
					}
				}
			}
		}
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
		// Example: t = 83456 gives m 1, s 23 and mss 456, so the score is "01:23.456".
		String score = String.format("%02d:%02d.%03d", m, s, mss);
		return score;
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

}
