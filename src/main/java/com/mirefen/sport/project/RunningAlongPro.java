/*
 * Scores a two-lane run on one unit, where each lane's clock starts from its own first trigger
 * rather than from the test start. Per lane, dealData first waits for a start trigger in that
 * lane's four bytes of the score packet (bytes 0–3 for lane one, 4–7 for lane two) and stores its
 * getLongTime value. Later packets are measured from that value, and each new trigger at least
 * minSplitTime after the previous counted one adds one to currentQs until it equals gobackCount.
 * Turn-back forwarding is ignored, and the test ends when both lanes finish.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.utils.SoundManager;

import java.util.Arrays;

/**
 * 折返跑：起点触发后开始计时，之后每次触发计一次折返。
 */
public class RunningAlongPro extends Prostate{

	protected boolean finishFlag1; //第一个学生完成状态
	protected boolean finishFlag2; //第二个学生完成状态
	protected ProIml mGoBackPointProIml;
	/**
	 * startTime is the test start reference; startTime1 and startTime2 hold each lane's own start
	 * trigger value, 0 while that lane still waits for it.
	 */
	long startTime,startTime1,startTime2;
	final long minSplitTime = 1000; //两次有效触发的最小间隔（毫秒）。
	long tStart1=0L,tStart2=0L;
	long tEnd1=0L,tEnd2=0L;
	boolean flagStartChange1 = false,flagStartChange2 = false; //是否在等待起点触发。

	@Override
	public void prepare() {
		// Not ready until the first ACK arrives in dealData.
		isReady = false;
	}

	@Override
	public void startTest() {
		startTest(0);
	}

	@Override
	public void startTest(long time) {
		super.startTest(time);
		this.startTime=time;
		XLog.i("startTest targetId:" + targetId + ",startTime:" + time+",hasPullBackDetectPoint:"+Machine.getInstance().hasPullBackDetectPoint+",pro:"+toString());
		isReady=false;
		startSystemClockTime = SystemClock.elapsedRealtime();
		flagStartChange1 = true;
		flagStartChange2 = true;
		finishFlag1 = false;
		finishFlag2 = false;
		tEnd1=0L;
		tEnd2=0L;

		tStart1=0L;
		tStart2=0L;
		// Clearing the lane start values makes each lane wait for a fresh start trigger.
		startTime1=0L;
		startTime2=0L;
		//回身点机器与前一个起点机器共用学生
		if (Machine.getInstance().hasPullBackDetectPoint && targetId % 2 == 0) {
			ProIml proIml = ProjectUtil.getControler().get(targetId - 1);
			if (proIml != null) {
				student = proIml.getStudent(); //根据序号绑定
				student2 = proIml.getStudent2();
			}
		}
		// 当次次数置为0，便于统计计算
		if (student != null) {
			student.currentQs = 0; //当前次数
		}
		if (student2 != null) {
			student2.currentQs = 0;
		}

	}

	@Override
	public void dealData(Command cmd) {

		switch (cmd.getCmd()) {
			case CMD.ACK: //检查是否准备就绪。
				flagAck = true;
				// The first ACK marks the unit ready, and later ones leave it ready.
				if(!isReady){
					isReady = true;
				}
				if (mConnectListener != null) {
					mConnectListener.onConnect(targetId, powerLevel);
				}
				break;

			case CMD.Data_Run_50m_Score: //成绩数据
				// Raised before the finish check, so every score packet increments ackCount even
				// after the test is over.
				ackCount.incrementAndGet(); //大于0的时候需要进行发送数据
				if (isFinish || viewIml == null) {  //处于完成状态，不进行数据处理。
					return;
				}

				if (student != null){
					if (flagStartChange1&&!finishFlag1){
						byte[] time=Arrays.copyOf(cmd.getData(), 4);
						// A start trigger is taken once per lane, only when the first byte is
						// non-zero and its value is later than startTime; otherwise the lane keeps
						// waiting.
						if (startTime1==0&&(time[0]!=0)&&getLongTime(time)>startTime){
							SoundManager.getSoundPool().pushCard();
							Log.e("起点触发1",""+startTime1);
							startTime1= getLongTime(time);
							flagStartChange1=false;
						}
					}else if (finishFlag1==false) {
						student.testStatusId = R.drawable.ic_multi_stop;
						byte[] time = Arrays.copyOf(cmd.getData(), 4);
						//起点已触发后才处理。
						if (time.length == 4&&startTime1>0) {
							// Uses the lane's own start value as the reference instead of
							// startTime.
							long left = getTime(time,startTime1);
							// 新的触发且间隔足够。
							if (tEnd1 != left && left - tStart1 >= minSplitTime) {
								tEnd1 = left;
								tStart1 = left;
								String score = getScoreByTime(left);
								student.testScore.res = score;
								student.currentQs++;
								if (student.currentQs == Machine.getInstance().gobackCount) {
									finishFlag1 = true;
									// After finishing, finishFlag1 keeps the lane out of both
									// branches until the next startTest.
									startTime1=0L;
								}
								XLog.i("----end point1 num:" + student.serialNum2 + ",targetId:" + targetId + ",stu num:" + student.stuNum + ",currentQs:" + student.currentQs + ",score:" + score);
								viewIml.updateUI(targetId, currentCount, student.testIndex, new String[]{score}, !finishFlag1 ? 1 : 0);
								//同步状态
								flagStartChange1=false;
								SoundManager.getSoundPool().pushCard();
							} else { //若数据不是需要的。
								viewIml.updateUI(student);
							}
						}
					}

				}
				//第二个学生
				if (student2 != null){
					if (flagStartChange2&&!finishFlag2){
						// Lane two follows the same rules using bytes 4–7.
						byte[] time=Arrays.copyOfRange(cmd.getData(), 4, 8);
						if (startTime2==0&&(time[0]!=0)&&getLongTime(time)>startTime){
							SoundManager.getSoundPool().pushCard();
							Log.e("起点触发2",""+startTime2);
							startTime2= getLongTime(time);
							flagStartChange2=false;
						}

					}else if (finishFlag2==false) {
						student2.testStatusId = R.drawable.ic_multi_stop;
						byte[] time = Arrays.copyOfRange(cmd.getData(), 4, 8);
						//起点已触发后才处理。
						if (time.length == 4&&startTime2>0) {
							long left = getTime(time,startTime2);
							// 新的触发且间隔足够。
							if (tEnd2 != left && left - tStart2 >= minSplitTime) {
								tEnd2 = left;
								tStart2 = left;
								String score = getScoreByTime(left);
								student2.testScore.res = score;
								student2.currentQs++;
								if (student2.currentQs == Machine.getInstance().gobackCount) {
									finishFlag2 = true;
									startTime2=0L;
								}
								XLog.i("----end point2 num:" + student2.serialNum2 + ",targetId:" + targetId + ",stu num:" + student2.stuNum + ",currentQs:" + student2.currentQs + ",score:" + score);
								viewIml.updateUI(targetId, currentCount, student2.testIndex, new String[]{score}, !finishFlag2 ? 1 : 0);
								//同步状态
								flagStartChange2=false;
								SoundManager.getSoundPool().pushCard();
							} else { //若数据不是需要的。
								viewIml.updateUI(student2);
							}
						}
					}

				}

				//两个都完成了。
				if (finishFlag1 && finishFlag2) {
					// Once set, isFinish makes dealData return early, so no further scoring
					// happens.
					isFinish = true;
					state = Status.END;
					XLog.i("---------finish targetId:" + targetId);
				}

				break;

			default:
				super.dealData(cmd);
				break;
		}
	}

	/**
	 * Turn-back forwarding is not used here; all counting happens in dealData.
	 */
	@Override
	public void dealGoBackPointCommand(ProIml goBackPointProIml, Command cmd) {
	}

	@Override
	public void bindView(int targetId, ViewIml viewIml) {
		this.targetId = targetId;
		this.viewIml = viewIml;
	}

	/**
	 * Uses the same mm:ss.mmm formatting as Running50RoundPro; for example, 125000 gives 2
	 * minutes, 5 seconds and 0 ms, so "02:05.000".
	 */
	public final String getScoreByTime(long t) {
		//时间转换
		int m = (int) (t / 1000 / 60);
		int s = (int) ((t % 60000) / 1000);
		int mss = (int) (t % 1000);
		return String.format("%02d:%02d.%03d",m, s, mss);
	}

	@Override
	public void setStudent2(Student student2) {
		// Needs student 1 bound first, and rejects a second student with the same stuNum.
		if (student2 == null || student == null) {
			return;
		}
		if (student2.getStuNum().equals(student.getStuNum())) { //若和学生1的是同一个人， 返回。
			return;
		}
		super.setStudent2(student2);
	}
}
