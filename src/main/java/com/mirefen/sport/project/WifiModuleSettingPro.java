/*
 * Drives a step-by-step exchange that reads a wireless device's network settings and writes new
 * ones back to it. dealData reacts to frames from the device by moving state and raising flagAck,
 * while sendCommend, called repeatedly, either answers with an ACK when flagAck is set or sends
 * the frame the current state asks for, timing resends and timeouts against sendCmdStartTime.
 * sendOnNewConfig supplies the new parameters once the device is waiting, and isLock blocks a
 * second request until init or the final ACK clears it. Progress, received info, success and
 * timeouts all go to the listener.
 */
package com.mirefen.sport.project;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.usb.ServerFactory;

/**
 * The usual path is StatusStart, StatusGetInfoOk, StatusWait, StatusWaitOK, StatusConfigId,
 * StatusClientConfirm, StatusClientConfirmOK, StatusExit; numeric order matters because the
 * timeout branch treats any state at or above StatusExit as already configured.
 */
public class WifiModuleSettingPro extends Prostate{

	/** 开始 */
	public static final int StatusStart = -1;

	/** 成功获取信息         */
	public static final int StatusGetInfoOk = 1;

	/** 等待输入配置信息 */
	public static final int StatusWait = 2;

	/** 输入配置信息成功	 */
	public static final int StatusWaitOK = 3;

	/** 配置id */
	public static final int StatusConfigId = 4;

	/** 等待确认         */
	public static final int StatusClientConfirm = 5;

	/** 已确认         */
	public static final int StatusClientConfirmOK = 6;

	/** 配置id成功 */
	public static final int StatusConfigIdOK = 7;

	/** 退出         */
	public static final int StatusExit = 8;

	/**
	 * Set by sendOnNewConfig and cleared by init or by the final ACK in StatusExit; while true,
	 * further configuration requests are dropped.
	 */
	public boolean isLock=false;

	protected  IWifiModelSettingListener wifiModelSettingListener;

	/**
	 * These texts are read once from the application's resources when the object is built, and the
	 * listener receives these fixed strings.
	 */
	protected String device_config_success_but_not_final_confirm = MyApplication.getContext().getString(R.string.device_config_success_but_not_final_confirm);
	protected String msg_config_success = MyApplication.getContext().getString(R.string.msg_config_success);
	protected final String wait_for_boot = MyApplication.getContext().getString(R.string.wait_for_boot);
	protected final String receive_device_info = MyApplication.getContext().getString(R.string.receive_device_info);
	protected final String wait_for_config_parameter = MyApplication.getContext().getString(R.string.wait_for_config_parameter);
	protected final String configuring = MyApplication.getContext().getString(R.string.configuring);
	protected final String wait_for_confirm = MyApplication.getContext().getString(R.string.wait_for_confirm);
	protected final String confirm_success = MyApplication.getContext().getString(R.string.confirm_success);
	protected final String config_finish = MyApplication.getContext().getString(R.string.config_finish);
	protected final String device_not_in_config_status = MyApplication.getContext().getString(R.string.device_not_in_config_status);


	@Override
	public void setWifiModelSettingListener(IWifiModelSettingListener wifiModelSettingListener){
		this.wifiModelSettingListener=wifiModelSettingListener;
	}

	@Override
	public void init(){
		targetId=-1;
		isFinish=false;
		flagAck=false;
		startSystemClockTime= SystemClock.elapsedRealtime();
		sendCmdStartTime=SystemClock.elapsedRealtime();
		isLock=false;
		state= StatusStart;
	}

	@Override
	public void sendCommend() {
		// A pending ACK takes priority, so one call sends either the ACK or the state's own frame,
		// never both, and answering a device frame delays the next step by one call.
		if (flagAck){
			flagAck=false;
			switch (state){
				case StatusExit:
					// The device has already taken its new id at this point, so the ACK is
					// addressed to newTargetId.
					ackCommand = Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID, newTargetId, null);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());

					targetId = -1;
					state=StatusStart;

					if (wifiModelSettingListener !=null){
						wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
					}

					break;
				case StatusClientConfirmOK:

					ackCommand=Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID,newTargetId,null);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());

					break;
				default:

					// In earlier states the device still answers to its old id, so the ACK goes to
					// targetId.
					ackCommand=Command.creatOrder(CMD.ACK, CMD.DEFAULT_SOURCE_ID,(byte)targetId,null);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(ackCommand.getBytes());


					break;
			}

			// Restarting the timer after an ACK gives the current state's resend window a fresh
			// start.
			sendCmdStartTime= SystemClock.elapsedRealtime();
		}else {
			switch (state){
				case StatusStart:
					break;

				case   StatusGetInfoOk:{
					// Sent only once; the device's ACK in dealData moves the state to
					// StatusWaitOK.
					lastCommend= Command.creatOrder(CMD.Cmd_Wait_Exit_Setup, CMD.DEFAULT_SOURCE_ID, (byte)targetId,null);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(lastCommend.getBytes());
					state=StatusWait;
					sendCmdStartTime= SystemClock.elapsedRealtime();

					if (wifiModelSettingListener !=null){
						wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
					}
					break;
				}
				case StatusWait:
					break;

				case StatusWaitOK:
					break;

				case   StatusClientConfirm:{
					// Resends the setup frame on every call for the first 2000 ms, stays quiet
					// until 3000 ms, and past that reports a timeout on each call while deviceId
					// is positive; a call 2500 ms after entry sends nothing.
					if (SystemClock.elapsedRealtime()-sendCmdStartTime<2000L){
						lastCommend=Command.creatOrder(CMD.Cmd_Wireless_Setup, CMD.DEFAULT_SOURCE_ID,(byte)targetId,new byte[]{netIdHigh,netIdLow,deviceType,newTargetId,channel});
						ServerFactory.getInstance(MyApplication.getContext()).sendData(lastCommend.getBytes());
					}else if (SystemClock.elapsedRealtime()-sendCmdStartTime<3000L){
						// still waiting for the device's confirmation
					}else{

						if (wifiModelSettingListener !=null&&deviceId>0){
							wifiModelSettingListener.onConfigTimeout(targetId);
						}
					}
					break;
				}

				case   StatusConfigId:{
					// Entered through sendOnNewConfig; the payload carries network id high and low
					// bytes, device type, the new id and the channel, then the state waits for
					// confirmation.
					lastCommend=Command.creatOrder(CMD.Cmd_Wireless_Setup, CMD.DEFAULT_SOURCE_ID,(byte)targetId,new byte[]{netIdHigh,netIdLow,deviceType,newTargetId,channel});
					ServerFactory.getInstance(MyApplication.getContext()).sendData(lastCommend.getBytes());
					state=StatusClientConfirm;
					sendCmdStartTime= SystemClock.elapsedRealtime();

					if (wifiModelSettingListener !=null){
						wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
					}

					break;
				}



				case   StatusExit:{

					// Resends the setup-done frame to the new id for 2000 ms, waits between 2000
					// and 5000 ms, and after 5000 ms without the final ACK reports success anyway
					// and resets.
					if (SystemClock.elapsedRealtime()-sendCmdStartTime<2000L){
						lastCommend= Command.creatOrder(CMD.Cmd_Wireless_Setup_OK, CMD.DEFAULT_SOURCE_ID,newTargetId,null);
						ServerFactory.getInstance(MyApplication.getContext()).sendData(lastCommend.getBytes());
					}else if (SystemClock.elapsedRealtime()-sendCmdStartTime> 5000L){

						if (wifiModelSettingListener !=null&&deviceId>0){
							XLog.i("config device success, but not receive final ack, state"+state);
							wifiModelSettingListener.onConfigSuccess(targetId,newTargetId,device_config_success_but_not_final_confirm);
						}

						init();
					}
					break;
				}

				case   StatusClientConfirmOK:{

					// Reached after the device confirmed the setup and the previous call sent it
					// an ACK; the setup-done frame goes out here once and starts the StatusExit
					// timer.
					lastCommend= Command.creatOrder(CMD.Cmd_Wireless_Setup_OK, CMD.DEFAULT_SOURCE_ID,newTargetId,null);
					ServerFactory.getInstance(MyApplication.getContext()).sendData(lastCommend.getBytes());

					state=StatusExit;
					sendCmdStartTime= SystemClock.elapsedRealtime();

					if (wifiModelSettingListener !=null){
						wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
					}
					break;
				}


				default:
					// Covers StatusConfigIdOK: after 5000 ms it reports a timeout, since 7 is
					// below StatusExit, and resets through init.
					if (SystemClock.elapsedRealtime()-sendCmdStartTime>5000){

						if (wifiModelSettingListener !=null&&deviceId>0){

							if (state>=StatusExit){
								XLog.i("config device success, but not receive final ack, state"+state);
								wifiModelSettingListener.onConfigSuccess(targetId,newTargetId,device_config_success_but_not_final_confirm);
							}else{
								XLog.i("device config timeout,state"+state);
								wifiModelSettingListener.onConfigTimeout(targetId);
							}
						}

						init();

					}
					break;	

			}
		}

	}

	/**
	 * Stores the parameters for the setup frame and switches to StatusConfigId whatever the
	 * current state; the frame goes out on the next sendCommend call that has no pending ACK.
	 */
	public void sendOnNewConfig(byte netIdHigh,byte netIdLow,byte deviceType,byte channel,byte newTargetId){

		if (isLock){
			return ;
		}

		this.newTargetId=newTargetId;

		this.netIdHigh=netIdHigh;
		this.netIdLow=netIdLow;
		this.deviceType=deviceType;
		this.channel=channel;

		isLock=true;
		state=StatusConfigId;

	}


	@Override
	public void dealData(Command cmd) {

		switch (cmd.getCmd()) {

			case CMD.ACK:  {

				// An ACK counts only when it comes from the bound device and arrives in a state
				// that awaits one; in other states it changes nothing.
				if (state==StatusWait){

					if (cmd.getSource_id()==targetId){

						state = StatusWaitOK;


						if (wifiModelSettingListener !=null){
							wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
						}

					}

				}else if (state==StatusClientConfirm||state==StatusConfigId){
					if (cmd.getSource_id()==targetId){
						state=StatusConfigIdOK;

						if (wifiModelSettingListener !=null){
							wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
						}

					}
				}else if (state==StatusExit){

					// The final ACK must come from the new id, yet isFinish is set even when the
					// source differs.
					if (cmd.getSource_id()==newTargetId){

						if (wifiModelSettingListener !=null){
							wifiModelSettingListener.onConfigSuccess(targetId,newTargetId,msg_config_success);
						}



						targetId=-1;
						state=StatusStart;
						isLock=false;
					}

					isFinish=true;

				}
				break;
			}

			case CMD.Data_Confire_Wireless_Setup: {
				// flagAck is set before the source check, so even a confirmation from another id
				// gets an ACK; once bound with targetId above 0, only a frame from newTargetId
				// advances the state.
				flagAck=true;

				XLog.i("Data_Confire_Wireless_Setup OK");

				if (targetId>0){
					if (newTargetId!=cmd.getSource_id()){
						break;
					}
				}

				flagAck=true;

				state=StatusClientConfirmOK;
				if (wifiModelSettingListener !=null){
					wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
				}

				break;
			}

			case CMD.Data_Wireless_info: {
				flagAck=true;

				// Only the first info frame binds a device; later ones are still ACKed but ignored
				// until init sets targetId back to -1.
				if (targetId>=0){
					break;
				}

				isFinish=false;

				targetId=cmd.getSource_id();
				// The payload must hold at least five bytes: network id high and low, device type,
				// device id and channel.
				byte[] data=cmd.getData();
				netIdHigh=data[0];
				netIdLow=data[1];
				deviceType=data[2];
				deviceId=data[3];
				channel=data[4];
				state= StatusGetInfoOk;

				XLog.i("---------receive device info,targetId:"+targetId);
				if (wifiModelSettingListener !=null){
					wifiModelSettingListener.onReceiveInfo(targetId,netIdHigh,netIdLow,deviceType,channel,deviceId);
					wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
				}
				break;
			}

			default: {

				// Any other command only re-reports the current state.
				if (wifiModelSettingListener !=null){
					wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
				}

				break;
			}
		}

	}


	@Override
	public void bindView(int targetId, ViewIml viewIml) {
		// Binding a non-negative id here makes later Data_Wireless_info frames be ignored until
		// init.
		this.targetId=targetId;
		this.viewIml = viewIml;
	}

	public void sendInfo(){

		// Re-sends the stored device info and current status to the listener without touching the
		// device.
		if (wifiModelSettingListener !=null){
			wifiModelSettingListener.onReceiveInfo(targetId,netIdHigh,netIdLow,deviceType,channel,deviceId);
			wifiModelSettingListener.onStatusCallBack(targetId,state,getStatusStr(state));
		}

	}


	public byte	netIdHigh;//id高位

	public byte	netIdLow;//id低位

	public byte	deviceType;//设备类型

	public byte	channel;//信道

	public byte	deviceId;//设备id

	/**
	 * The id the device takes after setup; the setup-done frame and the final ACK in StatusExit
	 * are exchanged with it.
	 */
	public byte	newTargetId;  //新ID

	public byte getNetIdHigh() {
		return netIdHigh;
	}

	public void setNetIdHigh(byte netIdHigh) {
		this.netIdHigh = netIdHigh;
	}

	public byte getNetIdLow() {
		return netIdLow;
	}

	public void setNetIdLow(byte netIdLow) {
		this.netIdLow = netIdLow;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public byte getChannel() {
		return channel;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public byte getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(byte deviceId) {
		this.deviceId = deviceId;
	}

	public byte getNewTargetId() {
		return newTargetId;
	}

	public void setNewTargetId(byte newTargetId) {
		this.newTargetId = newTargetId;
	}

	/**
	 * Maps a state code to listener text; codes outside the listed states yield
	 * device_not_in_config_status.
	 */
	public String getStatusStr(int status){
		switch (status){
			case StatusClientConfirm:
				return wait_for_confirm;
			case StatusClientConfirmOK:
				return confirm_success;
			case StatusConfigId:
				return configuring;
			case StatusConfigIdOK:
				return config_finish;
			case StatusExit:
				return "";
			case StatusGetInfoOk:
				return receive_device_info;
			case StatusWait:
				return wait_for_config_parameter;
			case StatusWaitOK:
				return "";
			case StatusStart:
				return wait_for_boot;
			default:
				return device_not_in_config_status;
		}
	}



}
