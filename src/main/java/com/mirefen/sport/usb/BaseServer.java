/*
 * Shared base for the device servers: it parses received byte frames into commands, tracks which
 * lower-level devices answer, and reports results through EventBus tags. Subclasses supply open,
 * close and the writes; RxSerialServer, for instance, calls updateConnectStatus at the start of
 * each sendData and hands every read buffer to parserReadData. updateConnectStatus backdates a
 * device's last-seen time in map, so a silent device counts as timed out one or three seconds
 * after the first send. parserReadData stamps map with the real reception time and sets statusMap
 * back to the stop icon. The maps are IServer constants, so every server instance shares them.
 */
package com.mirefen.sport.usb;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.common.LogListener;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.presenter.LogPresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.syrozo.lib.MyObservable;

import java.util.Arrays;
import java.util.Date;

import org.simple.eventbus.EventBus;

public abstract class BaseServer extends MyObservable<IUSBServerModeChangeListenser> implements IServer, LogListener {
    protected static final String TAG = USBServer.class.getSimpleName();
    protected boolean isOpen;
    protected Context context;
    /**
     * Selects how parserReadData reads frames; updateConnectStatus does nothing outside TEST_MODE.
     */
    protected int mode = TEST_MODE;
    protected boolean isPause = false;
    /**
     * Buffer that subclasses read into; parserReadData copies the first len bytes before parsing.
     */
    protected byte[] read = new byte[1024];
    /**
     * Time of the last reported send error; RxSerialServer allows at most one report per 3 s.
     */
    protected long errorTime = SystemClock.elapsedRealtime();
    /**
     * changeTime and flagChange are set by changeTest; updateConnectStatus posts tag_connect_id
     * once, 6 s later, and clears the flag.
     */
    protected long changeTime = SystemClock.elapsedRealtime();
    protected boolean flagChange = false;
    /**
     * When false, isClientConnect reports every device as online.
     */
    public boolean isCheckConnect = false;

    /**
     * Last command passed to sendSetWifiModuleCmd; SET_MODE parsing matches replies against it and
     * drops all input while it is null.
     */
    protected byte[] setWifiModuleData;

    public BaseServer(Context context) {
        this.context = context;
    }

    /**
     * Passes the current mode to each registered listener, walking the list from last to first.
     */
    public final void notifyChanged() {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onModeChangeListenser(mode);
        }
    }

    @Override
    public boolean autoConfig() {
        return true;
    }

    @Override
    public final void receive(String cmd) {
        XLog.i("cmdr:" + cmd);
        EventBus.getDefault().post(cmd, "tag_receive_log");
    }

    @Override
    public final void send(String cmd) {
        XLog.i("cmds:" + cmd);
        EventBus.getDefault().post(cmd, "tag_send_log");
    }

    @Override
    public boolean sendSetWifiModuleCmd(byte[] data) {
        // Stored first so SET_MODE parsing can match the reply to this command.
        setWifiModuleData = data;
        return sendData(setWifiModuleData);
    }

    @Override
    public void changeMode(int mode) {
        // Listeners are told of the new mode at once; the connection maps are left untouched.
        this.mode = mode;
        notifyChanged();
    }

    /**
     * 获取当前模式
     */
    @Override
    public final int getMode() {
        return mode;
    }

    /**
     *  更新连接的状态
     */
    public final void updateConnectStatus(int id) {
        // Only TEST_MODE traffic is tracked, and negative ids are ignored.
        if (mode != TEST_MODE) {
            return;
        }
        if (id < 0) {
            return;
        }
        // First send to an id: map gets a backdated last-seen time, so it goes stale 1 s later
        // (single test) or 3 s later unless a reply arrives. With timeOut 25000 and now 100000,
        // map is set to 76000, and from 101001 on, now minus map exceeds timeOut.
        if (!sendMap.containsKey(id)) {
            sendMap.put(id, SystemClock.elapsedRealtime());
            if (Machine.getInstance().isSingleTest) {
                map.put(id, SystemClock.elapsedRealtime() - timeOut + 1000);// 如果是没有模块,等待1s会超时,重试
            } else {
                map.put(id, SystemClock.elapsedRealtime() - timeOut + 3000);// 如果是没有模块,等待3s会超时,重试
            }
            statusMap.put(id, R.drawable.ic_multi_stop);
            return;
        } else if (SystemClock.elapsedRealtime() - sendMap.get(id) > timeOut) {
            sendMap.put(id, SystemClock.elapsedRealtime());
            if (Machine.getInstance().isSingleTest) {
                map.put(id, SystemClock.elapsedRealtime() - timeOut + 1000);// 如果是没有模块,等待1s会超时
            } else {
                map.put(id, SystemClock.elapsedRealtime() - timeOut + 3000);// 如果是没有模块,等待3s会超时
            }
            return;
        }
        sendMap.put(id, SystemClock.elapsedRealtime());
        try {
            // An id with send history but no status entry is reported lost at once, unless its
            // project was created under 25 s ago.
            if (!statusMap.containsKey(id)) {
                // 项目创建不足25S时忽略离线的操作
                if (ProjectUtil.getControler().get(id) != null
                        && SystemClock.elapsedRealtime() - ProjectUtil.getControler().get(id).getProCreateTime() < 25000) {
                    return;
                }
                statusMap.put(id, R.drawable.ic_multi_lost);
                EventBus.getDefault().post(id, "tag_lost_id");
                XLog.i("-----not connect ID:" + id);
                return;
            }
            // A device with no frame for more than timeOut since its map time goes from stop to
            // lost, and tag_lost_id is posted once; a lost device stays lost without a new post.
            if (map.containsKey(id) && SystemClock.elapsedRealtime() - map.get(id) > timeOut) {
                switch (statusMap.get(id)) {
                    case R.drawable.ic_multi_lost:
                        return;
                    case R.drawable.ic_multi_stop:
                        statusMap.put(id, R.drawable.ic_multi_lost);
                        EventBus.getDefault().post(id, "tag_lost_id");
                        XLog.i("-----disconnect ID:" + id);
                        return;
                }
            }

            // After changeTest, the first qualifying send from 6 s on posts tag_connect_id for
            // that id and clears the flag, so only one id gets this post.
            if (flagChange) {
                if (SystemClock.elapsedRealtime() - changeTime > 6000) { // 改盘了，延时更新
                    flagChange = false;
                    EventBus.getDefault().post(id, "tag_connect_id");
                }
            }

        } catch (NullPointerException e) {
            // Errors in the status bookkeeping, such as unboxing a missing entry, are caught here
            // and in the next catch, so they do not reach the sender.
            e.printStackTrace();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 解析读取到的数据
     */
    @Override
    public void parserReadData(byte[] read, int len) {
        // Works on a private copy of the first len bytes, so the caller's buffer can be reused.
        final byte[] fin = new byte[len];
        System.arraycopy(read, 0, fin, 0, len);

        switch (mode) {
            case TEST_MODE:
                if (len < 7) return;
                // Start bytes 0x55 are looked for up to len-6; a frame that would run past len is
                // rejected by the length checks below.
                for (int index = 0, endIndex = len - 6; index <= endIndex; index++) {
                    if (fin[index] != 0x55) continue;
                    // A negative or too small length byte gives a cmdLen under 7, and such frames
                    // are skipped by the check below.
                    int cmdLen = fin[index + 1] + 3;
                    // For 55 04 01 02 10 E8 AA, the length byte 4 gives cmdLen 7, and the 0xAA end
                    // byte must sit at index+6.
                    int aaIndex = index + cmdLen - 1;
                    if (cmdLen < 7 || aaIndex > fin.length || cmdLen > len - index) {
                        continue;
                    }
                    if (fin[index + cmdLen - 1] != (byte) 0xAA) {
                        continue;
                    }

                    byte[] data = Arrays.copyOfRange(fin, index, index + cmdLen);
                    final String cmd = bytesToHexString(data, data.length);
                    // The hex form is logged before the CRC check, so frames with a bad sum are
                    // logged too.
                    if (Machine.getInstance().isShowLog) {
                        receive(cmd);
                    }
                    if (checkCRC(data)) {
                        // Bytes 4, 2 and 3 go to creatOrder in that order. The payload is bytes 5
                        // up to length-3, and a length byte of 4 means a 7-byte frame with no
                        // payload, passed as null.
                        Command c = Command.creatOrder(data[4], data[2], data[3], data[1] == 4 ? null : Arrays.copyOfRange(data, 5, data.length - 2));
                        int id = c.getSource_id();
                        if (c.getCmd() == (byte) 0x82) {
                            // Power reading: a data byte of 1 gives 75, and 4 gives 0 and also
                            // posts tag_power_warn.
                            powerMap.put(id, 100 - c.getData()[0] * 25);
                            if (c.getData()[0] == 0x04) {
                                EventBus.getDefault().post(id, "tag_power_warn");
                            }
                        }
                        // Real reception time; this replaces any backdated value from
                        // updateConnectStatus.
                        map.put(id, SystemClock.elapsedRealtime());
                        // A new or lost device becomes stop and tag_connect_id is posted; an id
                        // already at stop gets no post.
                        if (!statusMap.containsKey(id)) {
                            statusMap.put(id, R.drawable.ic_multi_stop);
                            EventBus.getDefault().post(id, "tag_connect_id");
                            XLog.i("-----connect ID:" + id);
                        } else if (statusMap.get(id) == R.drawable.ic_multi_lost) {
                            statusMap.put(id, R.drawable.ic_multi_stop);
                            EventBus.getDefault().post(id, "tag_connect_id");
                            XLog.i("-----connect ID:" + id);
                        }

                        if (Machine.getInstance().isShowLog) {
                            final ProIml proIml = ProjectUtil.getControler().get((int) c.getSource_id());
                            if (proIml != null) {  //这里加个判断 可能在删除人员的时候会出问题
                                Student student = proIml.getStudent();
                                if (student != null) {
                                    student.receiveCmd = LogPresenter.logSdf.format(new Date()) + cmd;
                                    Student student2 = proIml.getStudent2();
                                    if (student2 != null) {
                                        student2.receiveCmd = student.receiveCmd;
                                    }
                                }
                            }
                        }

                        // Posted for every frame that passes the CRC, after the connection
                        // bookkeeping above.
                        EventBus.getDefault().post(c, "tag_receive_command");
                    }

                    // Jumps past the whole frame whether or not its CRC passed; with a 7-byte
                    // frame at index 0, the next check starts at index 7 after the loop increment.
                    index += cmdLen - 1;
                }
                break;
            case SET_MODE:
                // SET_MODE replies need at least 18 bytes and a command stored by
                // sendSetWifiModuleCmd.
                if (len < 18) return;
                if (setWifiModuleData == null) return;
                boolean find = false;
                for (int i = 0; i < fin.length - fin.length + 1; i++) {
                    if (fin[i] != (byte) 0xAA) {
                        continue;
                    }
                    // A reply starts with 0xAA, and its byte 1 and last byte are each one more
                    // than in the sent command (sent 0x10 answers as 0x11). Bytes 2 to length-3
                    // must be equal.
                    if (setWifiModuleData[1] + 1 != fin[i + 1]) {
                        continue;
                    }
                    if (setWifiModuleData[setWifiModuleData.length - 1] + 1 != fin[i + setWifiModuleData.length - 1]) {
                        continue;
                    }
                    boolean flag = true;
                    for (int j = 2; j < setWifiModuleData.length - 2; j++) {
                        if (setWifiModuleData[j] != fin[i + j]) {
                            flag = false;
                            break;
                        }
                    }
                    if (!flag) {
                        continue;
                    }
                    // A matching reply is logged and posted as the whole copied buffer on
                    // tag_update.
                    find = true;
                    String cmd = bytesToHexString(read, len);
                    receive(cmd);
                    EventBus.getDefault().post(fin, "tag_update");
                }
                // Nothing matched: the buffer is logged as error data.
                if (!find) {
                    String cmd = bytesToHexString(read, len);
                    XLog.i("error data:" + cmd);
                    receive("error:" + cmd);
                }
                break;
            default:
                // Any other mode is set back to TEST_MODE without notifying listeners, and this
                // buffer is dropped.
                mode = TEST_MODE;
        }
    }

    /**
     * 计算CRC，累计求和
     */
    @Override
    public final boolean checkCRC(byte[] data) {
        // Adds bytes 1 to length-3 into a wrapping byte and compares the byte before the end
        // marker with its bitwise complement. For 55 04 01 02 10 E8 AA, the sum of 04 01 02 10 is
        // 0x17, whose complement is 0xE8, so the frame passes.
        byte temp = 0;
        for (int i = 1; i < data.length - 2; i++) {
            temp += data[i];
        }
        return data[data.length - 2] == ~temp;
    }

    protected final void showSendLog(byte[] data, String cmd) {
        send(cmd);
        // Byte 3 of the sent frame is the device id used to find the project. Its student, and
        // second student if any, get the time-stamped command, and their testIndex is posted on
        // tag_multi_send_cmd.
        byte id = data[3];
        final ProIml proIml = ProjectUtil.getControler().get((int) id);
        if (proIml != null) {
            Student student = proIml.getStudent();
            if (student != null) {
                student.sendCmd = LogPresenter.logSdf.format(new Date()) + cmd;
                EventBus.getDefault().post(student.testIndex, "tag_multi_send_cmd");

                Student student2 = proIml.getStudent2();
                if (student2 != null) {
                    student2.sendCmd = student.sendCmd;
                    EventBus.getDefault().post(student2.testIndex, "tag_multi_send_cmd");
                }

            }
        }
    }

    /**
     * 判断下位机是否离线
     */
    @Override
    public boolean isClientConnect(int devId) {
        // Online means a frame within the last 25 s by map. Right after a first send, map holds a
        // backdated value, so with timeOut 25000 the device counts as online for 1 s (single test)
        // or 3 s before any reply.
        if (!isCheckConnect) return true;
        Log.e("isClientConnect", map.toString());
        if (!map.containsKey(devId)) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - map.get(devId) < 25000) {  //如果时间小于25S 则为正常状态
            return true;
        }
        return false;
    }

    @Override
    public void setCheckConnect(boolean checkConnect) {
        isCheckConnect = checkConnect;
    }

    /**
     * 获取当前连接的状态
     */
    @Override
    public String getConnectStatus(int devId) {
        // Same 25 s rule as isClientConnect, but it ignores isCheckConnect and tells an unknown id
        // apart from a timed-out one.
        if (!map.containsKey(devId)) {
            return Constant.NOT_CONNECTED;
        }
        if (SystemClock.elapsedRealtime() - map.get(devId) < 25000) {  //如果时间小于25S 则为正常状态
            return Constant.CONNECTED;
        } else {
            return Constant.DISCONNECTED;
        }
    }

    @Override
    public final int getPowerLevel(int devId) {
        // 0 when no battery frame has come, or when isClientConnect says the device is offline.
        if (!powerMap.containsKey(devId)) {
            return 0;
        }
        if (isClientConnect(devId)) { //如果设备在线，则返回电量
            return powerMap.get(devId);
        }
        return 0;
    }

    /**
     * 数组转换成字符串
     *
     * @param src    byte[]数据
     * @param length 要转换的长度
     * @return hex string
     */
    public static final String bytesToHexString(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null for a null array or a non-positive length. Otherwise each byte becomes two
        // upper-case hex digits and a space, so {0x05, 0xAA} gives "05 AA " with a trailing space.
        if (src == null || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().toUpperCase();
    }

    @Override
    public void changeTest() {
        // Only marks the time; the delayed tag_connect_id comes from a later updateConnectStatus
        // call.
        changeTime = SystemClock.elapsedRealtime();
        flagChange = true;
    }

    public static final void clearConnectStatus() {
        // statusMap is not cleared, so previously seen ids keep their stop or lost status entry.
        map.clear();
        sendMap.clear();
        powerMap.clear();
    }
}
