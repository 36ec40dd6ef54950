/*
 * Fans reports from the native camera layer out to static listener slots, one slot per kind of
 * report. The setters store a listener in a static field, which every BridgeService instance
 * shares. Each callback method reads its slot once and calls the listener only when it is
 * non-null, so setting a slot to null drops later reports of that kind. Video frames, search
 * results, CGI replies and the camera's connection, snapshot and user reports each have their own
 * listener interface.
 */
package com.dorlalor.cn.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Where the camera's native layer (vstc2 NativeCaller) reports back: each report is handed to
 * the listener set for it, if any. One listener of each kind at a time; setting one replaces the
 * last.
 */
public class BridgeService extends Service {
    /**
     * These are static, so a listener set from any component is seen by whichever service instance
     * receives the call; nothing in this class clears them except a setter given null.
     */
    private static AddCameraInterface addCameraInterface;
    private static CallBackMessageInterface callBackMessageInterface;
    private static IpcamClientInterface ipcamClientInterface;
    private static PlayInterface playInterface;

    public static void setAddCameraInterface(AddCameraInterface listener) {
        addCameraInterface = listener;
    }

    public static void setCallBackMessage(CallBackMessageInterface listener) {
        callBackMessageInterface = listener;
    }

    public static void setIpcamClientInterface(IpcamClientInterface listener) {
        ipcamClientInterface = listener;
    }

    /**
     * VideoPlayManager sets this in initVideo and passes null in onDestroy, which ends frame
     * delivery to it.
     */
    public static void setPlayInterface(PlayInterface listener) {
        playInterface = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means a bind yields no IBinder; the service is used only through its
        // report methods and the static setters.
        return null;
    }

    /** a camera found by a search */
    public void SearchResult(int status, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        // The field is copied to a local first, so a listener cleared on another thread between
        // the null check and the call cannot cause a NullPointerException.
        AddCameraInterface l = addCameraInterface;
        if (l != null) l.callBackSearchResultData(status, strMac, strName, strDeviceID, strIpAddr, port);
    }

    /** connection state of a camera: type 0/7, param the state */
    public void PPPPMsgNotify(String did, int type, int param) {
        IpcamClientInterface l = ipcamClientInterface;
        // Every connection report goes to BSMsgNotifyData, and a type 0 report is also passed to
        // CameraStatus: type 0 with param 2 gives BSMsgNotifyData(did, 0, 2) then
        // CameraStatus(did, 2), while type 7 reaches only the first.
        if (l != null) {
            l.BSMsgNotifyData(did, type, param);
            if (type == 0) l.CameraStatus(did, param);
        }
    }

    public void CallBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
    }

    public void CallBackSnapshot(String did, byte[] data, int len) {
        IpcamClientInterface l = ipcamClientInterface;
        if (l != null) l.BSSnapshotNotify(did, data, len);
    }

    /** reply to a CGI command sent with NativeCaller.TransferMessage */
    public void CallBackGetStatus(String did, String resultPbuf, int cmd) {
        CallBackMessageInterface l = callBackMessageInterface;
        if (l != null) l.CallBackGetStatus(did, resultPbuf, cmd);
    }

    /** one frame of the camera's video stream */
    public void VideoData(String did, byte[] data, int len) {
        // Called for each frame; with no PlayInterface set, the frame is discarded.
        PlayInterface l = playInterface;
        if (l != null) l.callBackVideoData(did, data, len);
    }

    public interface AddCameraInterface {
        void callBackSearchResultData(int status, String strMac, String strName, String strDeviceID, String strIpAddr, int port);
    }

    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String resultPbuf, int cmd);
    }

    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    public interface PlayInterface {
        void callBackVideoData(String did, byte[] data, int len);
    }
}
