/*
 * Drives a native camera library through NativeCaller, with results reported to the caller as
 * CallBackModel values. The constructor initialises the library, and startSearch runs a LAN search
 * whose hits arrive through BridgeService callbacks. Hits either go straight to the caller's
 * consumer or collect in a SearchDeviceListAdapter, which stopSearch shows as a picker. connect
 * opens a session to one device and turns native status codes into CallBackModel results. Session
 * details live in static SystemValue fields, which stopCamera reads back. onStop and onDestroy
 * release the search and the native library and stop BridgeService.
 */
package com.dorlalor.cn.recorder.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorlalor.cn.recorder.manager.entity.CallBackModel;
import com.dorlalor.cn.recorder.manager.entity.CameraData;
import com.dorlalor.cn.recorder.service.BridgeService;
import com.dorlalor.cn.recorder.util.SystemValue;
import com.dorlalor.cn.recorder.util.VuidUtils;

import java.util.function.Consumer;

import vstc2.nativecaller.NativeCaller;

public class CameraDeviceManager {
    /**
     * Minimum search length in milliseconds; startSearch never schedules stopSearch sooner than
     * this.
     */
    private static final long DELAY_MILLIS = 3000;
    private final Activity activity;
    /**
     * Created anew by each startSearch that shows a dialog; it collects found devices and backs
     * the picker in stopSearch.
     */
    private SearchDeviceListAdapter deviceListAdapter;
    /**
     * Progress dialog for a dialog-mode search; stopSearch builds the picker only while this is
     * still showing.
     */
    private ProgressDialog dialog;
    /**
     * Main-thread handler that holds the delayed stopSearch call, so onDestroy can cancel one
     * still pending.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());

    /**
     * Initialises the native library with a fixed init string and sets its data path to the app's
     * private files directory, before any search or connect on this instance.
     */
    public CameraDeviceManager(Activity activity) {
        this.activity = activity;
        //初始化摄像机
        NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
        NativeCaller.SetAPPDataPath(activity.getApplicationContext().getFilesDir().getAbsolutePath());
    }

    /**
     * Ends the search after max(delayMillis, 3000) ms: delayMillis 1000 gives a 3000 ms search,
     * while 5000 gives 5000 ms. With isShowListDialog false, each hit is reported at once as
     * RESULT_OK. With true, hits collect in a new adapter behind a progress dialog. Either way the
     * consumer later receives SEARCH_END from stopSearch.
     */
    public void startSearch(Consumer<CallBackModel> consumer, long delayMillis, boolean isShowListDialog) {
        if (isShowListDialog) {
            deviceListAdapter = new SearchDeviceListAdapter(activity);
            dialog = ProgressDialog.show(activity,
                    "正在搜索", "摄像头搜索中...");
            dialog.show();
        }
        //摄像机搜素
        BridgeService.setAddCameraInterface((status, strMac, strName, strDeviceID, strIpAddr, port) -> {
            Log.d("JKKC", strDeviceID + " searched");
            CameraData cameraData = new CameraData();
            cameraData.setCameraID(strDeviceID);
            cameraData.setCameraIP(strIpAddr);
            cameraData.setCameraMac(strMac);
            cameraData.setCameraName(strName);
            cameraData.setCameraPort(port);

            if (!isShowListDialog) {
                consumer.accept(new CallBackModel(CallBackModel.RESULT_OK, cameraData));
            } else {
                deviceListAdapter.addData(cameraData);
            }
        });
        // The message callback is set to a no-op for the search.
        BridgeService.setCallBackMessage((did, resultPbuf, result) -> {});

        //至少搜索3秒后关闭搜索
        searchHandler
                .postDelayed(() -> stopSearch(consumer), Math.max(delayMillis, DELAY_MILLIS));
        //开始搜索
        new Thread(NativeCaller::StartSearch).start();
    }

    /**
     * Stops the native search and sends SEARCH_END first, so the caller learns the search ended
     * even when a picker follows. If the progress dialog is still showing, it is dismissed and a
     * non-cancellable list of found devices may appear. Tapping a device reports it as RESULT_OK.
     * Refresh starts a new 3000 ms dialog search with the same consumer.
     */
    public void stopSearch(Consumer<CallBackModel> consumer) {
        //停止搜索
        NativeCaller.StopSearch();
        consumer.accept(new CallBackModel(CallBackModel.SEARCH_END, null));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

            // With no devices found, the progress dialog just closes and nothing else is shown.
            if (deviceListAdapter.getCount() > 0) {//当有数据值弹出选择框
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("搜索到设备(点击设备进行选中操作)");
                dialog.setCancelable(false);
                dialog.setPositiveButton("刷新", (dialogInterface, which) -> {
                    startSearch(consumer, 3000, true);
                });
                dialog.setNegativeButton("取消", null);
                dialog.setAdapter(deviceListAdapter, (dialogInterface, position) -> {
                    consumer.accept(new CallBackModel(CallBackModel.RESULT_OK, deviceListAdapter.getItem(position)));
                });
                dialog.show();
            }
        }
    }

    /**
     * Stores the device ID in SystemValue with user admin and an empty password, registers a
     * status listener, and initialises NativeCaller. About 100 ms later, on the main thread, it
     * starts a VUID session if the ID is a VUID. Connection progress reaches the consumer as
     * CallBackModel codes from the listener.
     */
    public void connect(String cameraID, Consumer<CallBackModel> consumer) {
        Log.d("JKKC", cameraID + " start connecting");
        //初始化SystemValue
        SystemValue.deviceName = "admin";
        SystemValue.deviceId = cameraID;
        SystemValue.devicePass = "";

        BridgeService.setIpcamClientInterface(new BridgeService.IpcamClientInterface() {
            @Override
            public void callBackUserParams(String s, String s1, String s2, String s3, String s4, String s5, String s6) {

            }

            @Override
            public void CameraStatus(String s, int i) {
                Log.e("status", "xxx" + i);
            }

            @Override
            public void BSSnapshotNotify(String s, byte[] bytes, int i) {

            }

            // Only message types 0 and 7 are handled; any other type returns without reporting or
            // stopping anything. For those two types, param is the connection state mapped to a
            // result code.
            @Override
            public void BSMsgNotifyData(String did, int type, int param) {
                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param);
                switch (type) {
                    case 0:
                    case 7:
                        switch (param) {
                            case 0://正在连接
                                consumer.accept(new CallBackModel(CallBackModel.CONNECTING, null));
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",connecting");
                                break;
                            case 1://正初始化
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",initialing");
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_SUCCESS, null));
                                break;
                            // Online: reports CONNECT_SUCCESS like initialising, then asks for system parameters
                            // and factory settings.
                            case 2:
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",on line");
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_SUCCESS, null));
                                //连接成功
                                NativeCaller.PPPPGetSystemParams(did, 4);
                                // The factory-parameter query sends the admin account and the
                                // stored password in both the login and the user field pairs.
                                String cmd = "get_factory_param.cgi?loginuse="
                                        + "admin" + "&loginpas="
                                        + SystemValue.devicePass + "&user="
                                        + "admin" + "&pwd="
                                        + SystemValue.devicePass;
                                NativeCaller.TransferMessage(did, cmd, 1);
                                break;
                            case 3://连接失败
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_FAIL, null));
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",connect failed");
                                break;
                            // Offline (4) and no network (6) report CONNECT_END rather than
                            // CONNECT_FAIL.
                            case 4://设备不在线
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_END, null));
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",disconnect");
                                break;
                            case 5://无效的id号
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_FAIL, null));
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",invalid id");
                                break;
                            case 6://没有网络无效的id号
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_END, null));
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",not no line");
                                break;
                            case 7://连接超时
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_TIMEOUT, null));
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",connect timeout");
                                break;
                            case 8:
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",password error");
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_FAIL, null));
                                break;
                            // Any unlisted state is treated as a failure (CONNECT_FAIL) but does not
                            // stop the session below.
                            default:
                                Log.d("JKKC", "BSMsgNotifyData did:" + did + ",type:" + type + ",param:" + param + ",unknown state");
                                consumer.accept(new CallBackModel(CallBackModel.CONNECT_FAIL, null));
                                break;
                        }
                        break;
                    default:
                        return;
                }
                // States 3, 5, 6, 7 and 8 close the session for this did, while offline (4) and
                // unknown states report a result but leave the session open. For example, param 8
                // (password error) gives CONNECT_FAIL followed by StopPPPP.
                if (param == 5 || param == 3 || param == 6 || param == 7
                        || param == 8) {
                    NativeCaller.StopPPPP(did);
                }
            }
        });
        //初始化NativeCaller
        NativeCaller.Init();

        // The VUID start runs 100 ms after Init. A status of -2 is reported as CONNECT_FAIL; any
        // other status is only logged.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (VuidUtils.isVuid(SystemValue.deviceId)) {
                int vuidStatus = NativeCaller.StartVUID("0",
                        SystemValue.devicePass, 1, "", "", 0,
                        SystemValue.deviceId, 0L);
                Log.e("vst", "vuidStatus" + vuidStatus);
                if (vuidStatus == -2) {
                    Log.d("JKKC", "BSMsgNotifyData did:" + cameraID + ",type:-2,vuidStatus -2");
                    consumer.accept(new CallBackModel(CallBackModel.CONNECT_FAIL, null));
                }
            }
        }, 100);
    }

    /**
     * Closes the session for the device ID that connect last stored in SystemValue.
     */
    public void stopCamera() {
        NativeCaller.StopPPPP(SystemValue.deviceId);
    }

    /**
     * Stops the native search without cancelling the scheduled stopSearch, which still fires and
     * reports SEARCH_END.
     */
    public void onStop() {
        NativeCaller.StopSearch();
    }

    /**
     * Cancels a pending timed stopSearch before freeing the native library, so that callback
     * cannot call into it afterwards, then stops BridgeService.
     */
    public void onDestroy() {
        searchHandler.removeCallbacksAndMessages(null);
        //注销摄像机
        NativeCaller.Free();
        Intent intent = new Intent();
        intent.setClass(activity, BridgeService.class);
        activity.stopService(intent);
    }
}
