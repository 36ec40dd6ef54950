/*
 * Drives small text displays over the shared ServerFactory link by building Command frames and
 * sending their bytes, with one cached instance per target id. The show methods are meant to be
 * called again and again with the current student, and each call sends at most a few frames. For a
 * new student number the counters reset, the first calls send a measure-state frame and then the
 * name, and later calls send the score centred in an 8-byte text field after a leading type byte.
 * An unchanged score is throttled by comparing against the last text sent and the time of the last
 * send. The per-instance fields tempStuNum, sendCount, scoreCount, tempScore and the inherited
 * sendCmdStartTime carry this progress between calls, while the unit suffix in sUnit is static and
 * shared by every instance.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.StudentUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The private constructor means instances come only from getWifiPro, so every caller asking for
 * the same target id shares one object and its call counters.
 */
public class WifiLedPro extends Prostate {
	/**
	 * Target byte used only by the deprecated sendContent and showSingleTestInfo; every other
	 * sender addresses targetId instead.
	 */
	static final int defaultId=21;
	/**
	 * Lookup table for updateUnit: only a unit found among these keys sets sUnit, and anything
	 * else clears it.
	 */
	private static final HashMap<String, String> unitMap = new HashMap<>();
	static {
		unitMap.put("",  "");
		unitMap.put("",  "");
		unitMap.put(Constant.SECOND, "");
		unitMap.put("",  "");
		unitMap.put("",  "");
		unitMap.put("",  "");
	}
	//key:targetId
	protected static Map<Integer,WifiLedPro> map=new TreeMap<>();

	/**
	 * flagShowName and flagShowScore are read only by the deprecated showSingleTestInfo and
	 * showMultiTestInfoSendConfig, which use them to switch between name and score phases.
	 */
	boolean flagShowName=true;
	boolean flagShowScore=true;
	/**
	 * Student number seen on the previous call; when a different one arrives, the counters below
	 * restart for that student.
	 */
	String tempStuNum="";
	/**
	 * Only showInfoToLedxxx reads it, toggling between name and student number; the other methods
	 * just reset it to true.
	 */
	boolean flag=true;//控制显示学号和姓名的
	/**
	 * Last score text sent (unit included), compared on each call to find repeats.
	 */
	String tempScore = "";
	/**
	 * Static, so a unit set through updateUnit applies to every display instance at once.
	 */
	private static String sUnit = "";
	/**
	 * Counts calls in the intro phase for the current student; its value picks measure-state
	 * frames, name frames or the score phase.
	 */
	int sendCount=0;
	int scoreCount=0;	// 上一次发送后，继续相同发送的次数
	/**
	 * Milliseconds, compared with SystemClock.elapsedRealtime differences; it spaces ack resends
	 * and forced resends of an unchanged score.
	 */
	long timeOut = 10000;


	//private构造函数
	private WifiLedPro(int id){
		// Starting in END makes isFinished true until a sender such as sendContent sets another
		// state.
		state=Status.END;//开始的状态是已完成
		isFinish=true;
		targetId=id;
		// The ack frame is built once here; the (byte) cast keeps only the low 8 bits of targetId.
		ackCommand = Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID, (byte)targetId, null);
	}
	
	public static WifiLedPro getDefaultWifiLedPro(){
		// The default display id is the single-test client id plus 20; for example, client id 1
		// gives target 21, the same as defaultId.
		return WifiLedPro.getWifiPro(Machine.getInstance().singleTestClientId+20);
	}
	
	public static WifiLedPro getWifiPro(int id){
		WifiLedPro p;
		// Returns the cached instance when present, so repeated lookups keep sendCount and
		// tempScore progress.
		if(map.containsKey(id)){
			p=map.get(id);
		}else{
			p= new WifiLedPro(id);
			map.put(id, p);
		}
		return p;
	}
	@Override
	public void init() {
		
	}
	@Override
	public void startTest() {
	}
	@Override
	public void startTest(long targetCountDownTime) {
	}
	
	@Override
	public boolean isFinished() {
		// Only the state value decides; the isFinish flag is not consulted.
		return this.state==Status.END;
	}
	@Override
	public void sendCommend() {
		// Two-step machine: START sends startCommand and moves to TESTING, TESTING sends
		// scoreCommand and moves to END, and any other state, END included, only moves to TESTING.
		// Two calls after sendContent(text, START) therefore send the config frame and then the
		// content frame.
		switch (state) {
		case Status.START:{
			if(startCommand!=null){
				ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
			}
			state=Status.TESTING;
			break;
		}
		case Status.TESTING:{
			if(scoreCommand!=null){
				ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
			}
			state=Status.END;
			isFinish=true;
			break;
		}
		default:
			state=Status.TESTING;
			break;
		}
	}

	@Override
	public void dealData(Command com) {
	}
	
	//显示自定义内容,注意，内容不能超过8个字符
	@Deprecated
	public void sendContent(String content,int status){
		byte[] bytes=null;
		try {
			// If the named encoding is unsupported, the text is encoded as UTF-8 instead and the
			// fallback is logged.
			bytes = content.getBytes("");
		} catch (UnsupportedEncodingException e) {
			bytes=content.getBytes(StandardCharsets.UTF_8);
			XLog.i("encoding content error");
		}
		// An empty-payload config frame goes out before the content frame when sendCommend runs.
		startCommand=Command.creatOrder(CMD.Cmd_List_Content_Config, CMD.DEFAULT_SOURCE_ID, (byte)defaultId, new byte[]{});
		// data[0] is left 0 as the display type, and up to 8 content bytes fill data[1..8]; a
		// 10-byte text keeps only its first 8 bytes, since the limit counts bytes, not characters.
		byte[] data = new byte[9];//第一个字节表示显示类型，后8个字节为内容
		for(int i=0;i<bytes.length&&i<8;i++){
		    data[i+1] = bytes[i];
		}
		scoreCommand = Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID,(byte)defaultId, data);
		// Only stores the frames and state; nothing is sent until sendCommend is called.
		this.state=status;
		this.isFinish=false;
	}
	
	//显示个人信息
	@Deprecated
	public void showSingleTestInfo(){
		try {
    		// Works from the inherited student and currentCount fields rather than parameters.
    		if(student==null){
    			return;
    		}
    		if(!tempStuNum.equals(student.stuNum)){
    			tempStuNum=student.stuNum;
    			sendCount=0;
    			flagShowName=true;
    			flagShowScore=true;
    		}
    		// Name phase: each call sends a config frame, then the name frame, 30 ms apart. After
    		// the fourth name send (sendCount 4 > 3) it switches to the score phase with sendCount
    		// back at 0.
    		if(flagShowName){
    			byte content[]=null;
    			Thread.sleep(30);
    			try {
					content=student.name.getBytes("");
				} catch (UnsupportedEncodingException e) {
					content=student.name.getBytes(StandardCharsets.UTF_8);
				}
    			int index=getForCenterStartIndex(content);

    			byte[] data=new byte[]{};
			    startCommand=Command.creatOrder(CMD.Cmd_List_Content_Config, CMD.DEFAULT_SOURCE_ID, (byte)defaultId, data);
			    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
			    Thread.sleep(30);
			    data=new byte[9];//第一个字节表示显示类型，后8个字节为内容
			    int len=content.length>8?8:content.length;
				for(int i=0;i<len;i++){
				    data[i+1] = content[i];
				}
				Command cmd=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID,(byte)defaultId, data);
				ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				sendCount++;
				if(sendCount>3){
					flagShowName=false;
					sendCount=0;
					flagShowScore=true;
				}else{
					flagShowName=true;
				}
    		}else{
    			String showScore="";
    			// Only attempts 1 to 3 are handled; any other currentCount leaves showScore empty,
    			// so only spaces are sent.
    			switch (currentCount) {
				case 1:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res1, student.correct);
					break;
				}
				case 2:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res2, student.correct);
					break;
				}
				case 3:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res3, student.correct);
					break;
				}
				default:
					break;
				}
    			byte[] data=null;
				try {
					data = showScore.getBytes("");
				} catch (UnsupportedEncodingException e) {
					data=showScore.getBytes(StandardCharsets.UTF_8);
					XLog.i("encoding content error");
				}
				// Score phase part one: each call sends only a config frame and returns. After
				// four such calls flagShowScore turns false, and from then on every call sends the
				// centred score.
				if(flagShowScore){
					flagShowScore=true;
					byte[] clearData=new byte[]{};
				    Command cmd=Command.creatOrder(CMD.Cmd_List_Content_Config, CMD.DEFAULT_SOURCE_ID, (byte)defaultId,clearData);
				    ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				    sendCount++;
				    if(sendCount>3){
				    	 flagShowScore=false;
				    }else{
				    	 flagShowScore=true;
				    }
				    return;
				}else{
					Thread.sleep(30);
					// Type byte 0 followed by eight ASCII spaces (32), so unused positions stay
					// blank.
					byte[] text={0,32,32,32,32,32,32,32,32};
					//成绩居中，其余位置填空格
					switch (data.length) {
					case 1:
					case 2:{
						System.arraycopy(data, 0, text, 4, data.length);
						break;
					}
					case 3:
					case 4:{
						System.arraycopy(data, 0, text, 3, data.length);
						break;
					}
					case 5:
					case 6:{
						System.arraycopy(data, 0, text, 2, data.length);
						break;
					}
					case 7:{
						System.arraycopy(data, 0, text, 1, data.length);
						break;
					}
					case 0:{
						
						break;
					}
					// Eight or more bytes are cut to 8 and start at position 1.
					default:{
						int len=data.length>8?8:data.length;
						System.arraycopy(data, 0, text,1, len);
						break;
					}
					}
					
				    scoreCommand=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)defaultId,text);
				    ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
				}
    		}
    	} catch (Exception e) {
    	
    	}
	}
	
	
	/**
	 * 显示个人信息--旧代码，已经废弃，请使用showInfoToLed
	 * @param student
	 */
	@Deprecated
	public void showInfoToLedOld(Student student){
		// A null student resets the progress so the next student starts from the measure-state
		// frames.
		if(student==null){
			sendCount=0;
			tempStuNum="";
			return;
		}
		try {
			Thread.sleep(30);
    		
			if(!tempStuNum.equals(student.stuNum)){
    			tempStuNum=student.stuNum;
    			sendCount=0;
    		}
			// Calls 1 to 3 for a student send a measure-state frame, calls 4 to 8 send the padded
			// name, and every later call sends the score.
			if(sendCount<8){
				String name = "";
				if(sendCount<3){
					byte[] data=new byte[]{};
					startCommand=Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
				}else{
					// Padding counts characters: a 3-character name gets one space on each side
					// and a 2-character name two, to centre it; other lengths are sent as they
					// are.
					switch (student.name.length()) {
					case 3: {
						name = " " + student.name + " ";
						break;
					}
					case 2: {
						name = "  " + student.name + "  ";
						break;
					}
					default: {
						name = student.name;
						break;
					}
					}
					byte[] content=null;
					try {
						content=name.getBytes("");
					} catch (UnsupportedEncodingException e) {
						content=name.getBytes(StandardCharsets.UTF_8);
					}
	    			byte[] data=new byte[9];
	    			int len=content.length>8?8:content.length;
					for(int i=0;i<len;i++){
					    data[i+1] = content[i];
					}
					Command cmd=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				}
				sendCount++;
			}else{
			
				// A missing score object is replaced by an empty one, so the result fields can be
				// read.
				if(student.testScore==null){
					student.testScore =StudentUtils.createEmptyScore(student);
				}
				String showScore="";
				switch (student.currentCount) {
				case 1:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res1, student.correct);
					break;
				}
				case 2:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res2, student.correct);
					break;
				}
				case 3:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res3, student.correct);
					break;
				}
				default:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res, student.correct);
				}
				}
				
				// The unit is appended only if score plus unit fit in 8 characters; otherwise the
				// bare score is shown.
				if(showScore.length()+sUnit.length()<=8) {
					showScore += sUnit;
				}
    			byte[] data=null;
				try {
					data = showScore.getBytes("");
				} catch (UnsupportedEncodingException e) {
					data=showScore.getBytes(StandardCharsets.UTF_8);
					XLog.i("encoding content error");
				}
			   
    			// Type byte 8 here, unlike the 0 used by the older single/multi methods, followed
    			// by eight spaces.
    			byte[] content={8,32,32,32,32,32,32,32,32};
    			switch (data.length) {
					case 0: {
						break;
					}
					case 1: 
					case 2: {
						System.arraycopy(data, 0, content, 4, data.length);
						break;
					}
					case 3: 
					case 4: {
						System.arraycopy(data, 0, content, 3, data.length);
						break;
					}
					case 5: 
					case 6: {
						System.arraycopy(data, 0, content, 2, data.length);
						break;
					}
					case 7: {
						System.arraycopy(data, 0, content, 1, data.length);
						break;
					}
					default:{
						// This branch is reached only when data has at least 8 bytes, so copying
						// exactly 8 stays inside both arrays.
						System.arraycopy(data, 0, content, 1, 8);
					}
				}

		    scoreCommand=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId,content);
			ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
		    
			}
    	} catch (Exception e) {
    	
    	}
	}

	/**
	 * 显示个人信息
	 * @param student
	 * @param projectImpl
	 */
	public void showInfoToLed(Student student, @NonNull ProIml projectImpl){
		// With no student, it resets all per-student progress and resends the ack frame only once
		// more than timeOut has passed since the last send. Refreshing sendCmdStartTime spaces
		// later acks another timeOut apart.
		if(student==null){
			sendCount=0;
			tempStuNum="";
			flag = true;
			scoreCount = 0;
			if (SystemClock.elapsedRealtime() - sendCmdStartTime > timeOut && ackCommand != null) {
				ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
				sendCmdStartTime = SystemClock.elapsedRealtime();
			}
			return;
		}
		try {
			// A different student number restarts the intro sequence and the repeat counter.
			if(!tempStuNum.equals(student.stuNum)){
    			tempStuNum=student.stuNum;
    			sendCount=0;
				flag = true;
				scoreCount = 0;
    		}

			// The intro phase runs only on attempt 1, and while fewer than 5 intro calls were made
			// or less than 1200 ms passed since ProjectUtil's start time. Calls 1 to 3 send
			// measure-state and calls 4 to 5 send the name, with more name frames while still
			// inside 1200 ms. On later attempts the score is sent at once.
			if(projectImpl.getCurrentCount()==1&&(sendCount < 5||(SystemClock.elapsedRealtime()-ProjectUtil.getStartTime())<1200)){
				//项目尚未开始
				if(sendCount<3){
					// Every transmit refreshes sendCmdStartTime, so the ack and repeat timers
					// measure from the last frame actually sent.
					sendCmdStartTime = SystemClock.elapsedRealtime();
					byte[] data=new byte[]{};
					startCommand=Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
				}else{
					// 只发送姓名
					String name="";
					name = student.name;
					byte[] content=null;
					try {
						content=name.getBytes("");
					} catch (UnsupportedEncodingException e) {
						content=name.getBytes(StandardCharsets.UTF_8);
					}
	    			byte[] data=new byte[9];
	    			int len=content.length>8?8:content.length;
					for(int i=0;i<len;i++){
					    data[i+1] = content[i];
					}
					// The name frame keeps type byte 0 and holds at most the first 8 encoded bytes
					// of the name.
					sendCmdStartTime = SystemClock.elapsedRealtime();
					Command cmd=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				}
				sendCount++;
			} else {
				// 发送成绩
				if(student.testScore==null){
					scoreCount = 0;
					student.testScore =StudentUtils.createEmptyScore(student);
				}

				String showScore="";
				// The student's own currentCount chooses the result field, not projectImpl's;
				// values other than 1 to 3 use res.
				switch (student.currentCount) {
					case 1:{
						showScore=StudentUtils.getCorrectScore(student.testScore.res1, student.correct);
						break;
					}
					case 2:{
						showScore=StudentUtils.getCorrectScore(student.testScore.res2, student.correct);
						break;
					}
					case 3:{
						showScore=StudentUtils.getCorrectScore(student.testScore.res3, student.correct);
						break;
					}
					default:{
						showScore=StudentUtils.getCorrectScore(student.testScore.res, student.correct);
					}
				}
				// For the height-and-weight device, four raw bytes from getScoreBytes are sent
				// behind type byte 10 instead of text. The cast needs projectImpl to be a
				// HeightAndWeightPro; a failing cast or an array shorter than 4 throws, and the
				// catch below ends the call without sending.
				if(Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro){
					byte[] scoreBytes = ((HeightAndWeightPro) projectImpl).getScoreBytes();
					if (scoreBytes == null) {	// scoreBytes为空时，不发送cmd
						return;
					}
					// showScore is still compared here, so the throttle follows the text score
					// even though raw bytes are transmitted.
					if (!tempScore.equals(showScore)) {
						scoreCount = 0;
						tempScore = showScore;
					} else
						scoreCount += 1;
					// Throttle: a new text sends with scoreCount 0 and identical repeats count up,
					// so calls 1 to 5 send and call 6 (scoreCount 5) is skipped. Once timeOut has
					// passed since the last send, one resend goes out and restarts the timer, so
					// an unchanged score is repeated about every timeOut.
					if (scoreCount >= 5 && (SystemClock.elapsedRealtime() - sendCmdStartTime) < timeOut) {
						return;
					}
					byte[] mScoreBytes = {10, scoreBytes[0], scoreBytes[1], scoreBytes[2], scoreBytes[3]};
					sendCmdStartTime = SystemClock.elapsedRealtime();
					scoreCommand = Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId, mScoreBytes);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
					return;
				} else {
					// The unit is added before the comparison, so a change of unit alone counts as
					// a new text and is sent again.
					if(showScore.length()+sUnit.length()<=8) {
						showScore += sUnit;
					}
					if (!tempScore.equals(showScore)) {
						scoreCount = 0;
						tempScore = showScore;
					} else
						scoreCount += 1;
					if (scoreCount >= 5 && (SystemClock.elapsedRealtime() - sendCmdStartTime) < timeOut) {
						return;
					}
				}

				byte[] data=null;
				try {
					data = showScore.getBytes("");
				} catch (UnsupportedEncodingException e) {
					data=showScore.getBytes(StandardCharsets.UTF_8);
					XLog.i("encoding content error");
				}

				// Type byte 8 plus eight spaces; the switch below centres the score bytes as in
				// the deprecated methods, for example 2 bytes at positions 4 to 5.
				byte[] content={8,32,32,32,32,32,32,32,32};
				switch (data.length) {
					// An empty score sends the blank field as it stands.
					case 0: {

						break;
					}
					case 1:
					case 2: {
						System.arraycopy(data, 0, content, 4, data.length);
						break;
					}
					case 3:
					case 4: {
						System.arraycopy(data, 0, content, 3, data.length);
						break;
					}
					case 5:
					case 6: {
						System.arraycopy(data, 0, content, 2, data.length);
						break;
					}
					case 7: {
						System.arraycopy(data, 0, content, 1, data.length);
						break;
					}
					default:{
						// Covers 8 or more bytes, truncated to the first 8.
						int len=data.length>8?8:data.length;
						System.arraycopy(data, 0, content,1, len);
						break;
					}
				}

				sendCmdStartTime = SystemClock.elapsedRealtime();
				scoreCommand=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID,(byte)targetId, content);
				ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 显示最终成绩
	 * @param student
	 * @param projectImpl
	 */
	public void showScore(Student student, @NonNull ProIml projectImpl){
		// The null handling matches showInfoToLed: a reset plus an ack resent at most once per
		// timeOut.
		if(student==null){
			sendCount=0;
			tempStuNum="";
			flag = true;
			scoreCount = 0;
			if (SystemClock.elapsedRealtime() - sendCmdStartTime > timeOut && ackCommand != null) {
				ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());
				sendCmdStartTime = SystemClock.elapsedRealtime();
			}
			return;
		}
		try {
			// This method has no intro phase; it only keeps the repeat counter per student before
			// sending the score.
			if(!tempStuNum.equals(student.stuNum)){
				tempStuNum=student.stuNum;
				sendCount=0;
				flag = true;
				scoreCount = 0;
			}

			if(student.testScore==null){
				scoreCount = 0;
				student.testScore =StudentUtils.createEmptyScore(student);
			}

			String showScore="";
			switch (student.currentCount) {
				case 1:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res1, student.correct);
					break;
				}
				case 2:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res2, student.correct);
					break;
				}
				case 3:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res3, student.correct);
					break;
				}
				default:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res, student.correct);
				}
			}

			int deviceType = Machine.getInstance().deviceType;
			// The same unit, repeat-throttle and centring rules as the text path of showInfoToLed
			// apply, with no raw-byte path for any device type.
			if (showScore.length() + sUnit.length() <= 8) {
					showScore += sUnit;
			}
			if (!tempScore.equals(showScore)) {
				scoreCount = 0;
				tempScore = showScore;
			} else
				scoreCount += 1;
			// After five identical repeats, sends stop until timeOut has passed since the last
			// send.
			if (scoreCount >= 5 && (SystemClock.elapsedRealtime() - sendCmdStartTime) < timeOut) {
				return;
			}


			byte[] data=null;
			try {
				data = showScore.getBytes("");
			} catch (UnsupportedEncodingException e) {
				data=showScore.getBytes(StandardCharsets.UTF_8);
				XLog.i("encoding content error");
			}

			byte[] content={8,32,32,32,32,32,32,32,32};
			switch (data.length) {
				case 0: {

					break;
				}
				case 1:
				case 2: {
					System.arraycopy(data, 0, content, 4, data.length);
					break;
				}
				case 3:
				case 4: {
					System.arraycopy(data, 0, content, 3, data.length);
					break;
				}
				case 5:
				case 6: {
					System.arraycopy(data, 0, content, 2, data.length);
					break;
				}
				case 7: {
					System.arraycopy(data, 0, content, 1, data.length);
					break;
				}
				default:{
					int len=data.length>8?8:data.length;
					System.arraycopy(data, 0, content,1, len);
					break;
				}
			}

			// The timestamp is set just before sending, so both the throttle and the ack timer
			// start from this frame.
			sendCmdStartTime = SystemClock.elapsedRealtime();
			scoreCommand=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID,(byte)targetId, content);
			ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
		} catch (Exception e) {

		}
	}

	/**
	 * Shares sendCount and tempStuNum with showInfoToLed, so using both on one instance advances
	 * the same intro count. It returns true when it sent an intro frame and false when none was
	 * sent because the intro phase is over, the student is null or an exception occurred. Unlike
	 * the other senders it leaves scoreCount and flag alone.
	 */
	public boolean showNameToLed(Student student, @NonNull ProIml projectImpl) {
		Log.e( "", "显示姓名和学号");
		if(student==null){
			sendCount=0;
			tempStuNum="";
			return false;
		}
		try {
			if(!tempStuNum.equals(student.stuNum)){
				tempStuNum=student.stuNum;
				sendCount=0;
			}

			// The intro window matches showInfoToLed: attempt 1, and fewer than 5 calls or under
			// 1200 ms since the start time.
			if(projectImpl.getCurrentCount()==1&&(sendCount < 5||(SystemClock.elapsedRealtime()-ProjectUtil.getStartTime())<1200)){
				//项目尚未开始
				if(sendCount<3){
					sendCmdStartTime = SystemClock.elapsedRealtime();
					byte[] data=new byte[]{};
					startCommand=Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
				}else{
					// 只发送姓名
					String name = student.name;
					byte[] content = null;
					try {
						content = name.getBytes("");
					} catch (UnsupportedEncodingException e) {
						content = name.getBytes(StandardCharsets.UTF_8);
					}
					byte[] data = new byte[9];
					// Unlike the other name frames, this one marks the type byte as 5 and uses the
					// dedicated name command.
					data[0] = 5;	// 第一个字节的5代表显示姓名
					int len = content.length > 8 ? 8 : content.length;
					for (int i = 0; i < len; i++) {
						data[i + 1] = content[i];
					}
					sendCmdStartTime = SystemClock.elapsedRealtime();
					Command cmd = Command.creatOrder(CMD.Cmd_LED_SHOW_NAME, CMD.DEFAULT_SOURCE_ID, (byte) targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				}
				sendCount++;
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 显示个人信息
	 * @param student
	 */
	@Deprecated
	public void showInfoToLedxxx(Student student){
		// A null student resets the progress, with no ack sent.
		if(student==null){
			sendCount=0;
			tempStuNum="";
			flag = true;
			scoreCount = 0;
			return;
		}
		try {
			
			if(!tempStuNum.equals(student.stuNum)){
    			tempStuNum=student.stuNum;
    			sendCount=0;
				flag = true;
				scoreCount = 0;
    		}
			
			// Each call first pauses 40 ms, blocking the calling thread.
			Thread.sleep(40);
			
			// The intro phase lasts 8 calls or 1200 ms, whichever is longer, and applies on any
			// attempt.
			if(sendCount<8||(SystemClock.elapsedRealtime()-ProjectUtil.getStartTime())<1200){
				//项目尚未开始
				if(sendCount<3){
					byte[] data=new byte[]{};
					startCommand=Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
				}else{
					// After the 3 measure-state frames, name and student number alternate on each
					// call, since flag flips after each send.
					if (flag) {
						// 只发送姓名
						String name="";
						name = student.name;
						byte[] content=null;
						try {
							content=name.getBytes("");
						} catch (UnsupportedEncodingException e) {
							content=name.getBytes(StandardCharsets.UTF_8);
						}
						byte[] data=new byte[9];
						int len=content.length>8?8:content.length;
				
						for(int i=0;i<len;i++){
							data[i+1] = content[i];
						}
						Command cmd=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
						ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
					} else {
						// 只发送学号，最后显示学号后六位
						String name="";
						name = student.stuNum;
						byte[] content=null;
						try {
							content=name.getBytes("");
						} catch (UnsupportedEncodingException e) {
							content=name.getBytes(StandardCharsets.UTF_8);
						}
						byte[] data=new byte[9];
						// Type 9 marks the student-number frame, which carries only the last six
						// bytes of longer numbers; for example, the 8 bytes "ABCDEFGH" give begin
						// 2 and show "CDEFGH".
						data[0] = 9;
						if (content.length > 6) {
							int begin = content.length > 6 ? content.length - 6 :  content.length;
							System.arraycopy(content, begin, data, 1, 6);
						} else {
							System.arraycopy(content, 0, data, 1, content.length);
						}
						Command cmd=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
						ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
					}
					flag = !flag;
				}
				sendCount++;
			}else{
			
				if(student.testScore==null){
					scoreCount = 0;
					student.testScore =StudentUtils.createEmptyScore(student);
				}
				String showScore="";
				switch (student.currentCount) {
				case 1:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res1, student.correct);
					break;
				}
				case 2:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res2, student.correct);
					break;
				}
				case 3:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res3, student.correct);
					break;
				}
				default:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res, student.correct);
				}
				}
				if(showScore.length()+sUnit.length()<=8) {
					showScore += sUnit;
				}
				if (!tempScore.equals(showScore)) {
					scoreCount = 0;
					tempScore = showScore;
				} else
					scoreCount += 1;
				// Here a score is sent at most four times (scoreCount 0 to 3); further identical
				// calls send nothing until the text changes, with no timeout resend.
				if (scoreCount > 3) {	// 连续发送几次相同的就不发了
					return;
				}
			
				
	    		byte[] data=null;
				try {
					data = showScore.getBytes("");
				} catch (UnsupportedEncodingException e) {
					data=showScore.getBytes(StandardCharsets.UTF_8);
					XLog.i("encoding content error");
				}
			   
	    		byte[] content={8,32,32,32,32,32,32,32,32};
	    		switch (data.length) {
					case 0: {
						
						break;
					}
					case 1: 
					case 2: {
						System.arraycopy(data, 0, content, 4, data.length);
						break;
					}
					case 3: 
					case 4: {
						System.arraycopy(data, 0, content, 3, data.length);
						break;
					}
					case 5: 
					case 6: {
						System.arraycopy(data, 0, content, 2, data.length);
						break;
					}
					case 7: {
						System.arraycopy(data, 0, content, 1, data.length);
						break;
					}
					default:{
						int len=data.length>8?8:data.length;
						System.arraycopy(data, 0, content,1, len);
						break;
					}
				}

			    scoreCommand=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId,content);
				ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
			    
			}
    	} catch (Exception e) {
    	
    	}
	}
		
	
	
	//显示个人信息--多人测试旧代码，已经废弃
	@Deprecated
	public void showMultiTestInfoSendConfig(Student student){
		// A null student resets both phase flags so the next student starts with its name.
		if(student==null){
			sendCount=0;
			tempStuNum="";
			flagShowName=true;
			flagShowScore=true;
			return;
		}
		XLog.i("---------------------show stuNum:"+student.stuNum+",name:"+student.name+",targetId:"+targetId+""+student);
		try {
    		if(!tempStuNum.equals(student.stuNum)){
    			XLog.i("---------------------0 is new student:"+student+",targetId:"+targetId);
    			tempStuNum=student.stuNum;
    			sendCount=0;
    			flagShowName=true;
    			flagShowScore=true;
    		}
    		// Name phase: the first four calls (sendCount 0 to 3) send a config frame before the
    		// name, and every call sends the name. After the seventh name send (sendCount 7 > 6)
    		// the score phase begins with sendCount 0.
    		if(flagShowName){
    			XLog.i("---------------------1 show name:"+student+",targetId:"+targetId);
    			flagShowScore=true;
    			byte content[]=null;
    			Thread.sleep(30);
    			flagShowName=true;
    			if(sendCount<=3){
    				XLog.i("---------------------2 show name config,s:"+student+",targetId:"+targetId);
	    			byte[] data=new byte[]{};
				    startCommand=Command.creatOrder(CMD.Cmd_List_Content_Config, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
				    ServerFactory.getInstance(MyApplication.getContext()).sendData(startCommand.getBytes());
				    Thread.sleep(30);
    			}
    			String name="";
    			// The same character-count centring as showInfoToLedOld: one space on each side of
    			// 3-character names and two for 2-character names.
    			switch (student.name.length()) {
				case 3:{
					name=" "+student.name+" ";
					break;
				}
				case 2:{
					name="  "+student.name+"  ";
					break;
				}
				default:{
					name=student.name;
					break;
				}
				}
    			try {
					content=name.getBytes("");
				} catch (UnsupportedEncodingException e) {
					content=name.getBytes(StandardCharsets.UTF_8);
				}
    			byte[] data=new byte[9];
    			int len=content.length>8?8:content.length;
			    for(int i=0;i<len;i++){
				    data[i+1] = content[i];
			    }
				Command cmd=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId, data);
				ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				sendCount++;
				XLog.i("---------------------2 show name,s:"+student+",targetId:"+targetId+",count:"+sendCount);
				if(sendCount>6){
					flagShowName=false;
					sendCount=0;
					XLog.i("---------------------2 show name finish,s:"+student+",targetId:"+targetId);
				}else{
					flagShowName=true;
				}
    		}else{
    			if(student.testScore==null){
    				student.testScore =StudentUtils.createEmptyScore(student);
    			}
    			String showScore="";
    			// Uses the inherited currentCount; only attempts 1 to 3 fill showScore, and any
    			// other value shows a blank field.
    			switch (currentCount) {
				case 1:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res1, student.correct);
					break;
				}
				case 2:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res2, student.correct);
					break;
				}
				case 3:{
					showScore=StudentUtils.getCorrectScore(student.testScore.res3, student.correct);
					break;
				}
				}
    			
    			XLog.i("---------------------3 show score:"+student+",targetId:"+targetId+",count:"+sendCount+",content:"+showScore);
    			byte[] data=null;
				try {
					data = showScore.getBytes("");
				} catch (UnsupportedEncodingException e) {
					data=showScore.getBytes(StandardCharsets.UTF_8);
					XLog.i("encoding content error");
				}
				// Score phase: config-only calls continue until sendCount passes 5, six in all.
				// After that, every call sends the centred score with type byte 0.
				if(flagShowScore){
					flagShowScore=true;
					byte[] clearData=new byte[]{};
				    Command cmd=Command.creatOrder(CMD.Cmd_List_Content_Config, CMD.DEFAULT_SOURCE_ID, (byte)targetId,clearData);
				    ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
				    sendCount++;
				    XLog.i("---------------------4 show score config:"+student+",targetId:"+targetId+",count:"+sendCount+",content:"+showScore);
				    if(sendCount>5){
				    	 flagShowScore=false;
				    	 XLog.i("---------------------4 show score cofnig finish,s:"+student+",targetId:"+targetId);
				    }else{
				    	 flagShowScore=true;
				    }
				    return;
				}else{
					Thread.sleep(30);
	    			byte[] content={0,32,32,32,32,32,32,32,32};
	    			switch (data.length) {
					case 1:
					case 2:{
						System.arraycopy(data, 0, content, 4, data.length);
						break;
					}
					case 3:
					case 4:{
						System.arraycopy(data, 0, content, 3, data.length);
						break;
					}
					case 5:
					case 6:{
						System.arraycopy(data, 0, content, 2, data.length);
						break;
					}
					case 7:{
						System.arraycopy(data, 0, content, 1, data.length);
						break;
					}
					case 0:{
						
						break;
					}
					default:{
						// Only reached with 8 or more bytes, so copying exactly 8 stays in bounds.
						System.arraycopy(data, 0, content, 1, 8);
						break;
					}
					}
	    			
	    			XLog.i("---------------------5 show score:"+student+",targetId:"+targetId+",count:"+sendCount+",content:"+showScore);
	    			scoreCommand=Command.creatOrder(CMD.Cmd_List_Content, CMD.DEFAULT_SOURCE_ID, (byte)targetId,content);
	    			ServerFactory.getInstance(MyApplication.getContext()).sendData(scoreCommand.getBytes());
				}
    		}
    	} catch (Exception e) {
    	
    	}
	}
	
	

	
	/**
	 * For 1 to 8 bytes it returns (96 - length*8)/2; for example, 4 bytes give 32 and 8 bytes give
	 * 16. Empty or longer content also returns 16.
	 */
	public int getForCenterStartIndex(byte[] content) {
		int index=8*2;
		if(content.length!=0&&content.length<=8){
			index=(96-content.length*8)/2;
		}
		return index;
	}

	public static void updateUnit(String unit) {
		// A null or unlisted unit clears the suffix, and the change applies to all instances from
		// their next score send.
		if (unit != null && unitMap.containsKey(unit)) {
			sUnit = unitMap.get(unit);
		} else {
			sUnit = "";
		}
	}
}
