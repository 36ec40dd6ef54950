/*
 * Base class for the app's screen fragments: it wires each screen into the header bar, the home
 * activity, the event bus and the card, fingerprint and face input callbacks, and gives most of
 * those callbacks empty or default bodies for subclasses to override. The home activity must be
 * bound through bindHomeActivity and the header through afterSetOnHeadClickListener before
 * navigation, header or connection-icon code runs, since those paths use mHomeActivity and
 * headlayout directly. Bus events for commands, client connect and lost ids, and fingerprint
 * results arrive on the main thread and are routed to ProjectUtil, onConnectChange or
 * onFindStuNumByFinger. Helpers build checkbox and button lists from resources, show toasts and
 * one reusable loading dialog, check serial-port assignments for clashes, and connect the camera.
 */
package com.mirefen.sport.frgment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hh.rfidlib.RxShenfenReader;
import com.labo.kaji.fragmentanimations.MoveAnimation;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.ButtonItem;
import com.mirefen.sport.bean.CheckBoxItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.ChannelLongClickDialog;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.ConnectStatusDialog;
import com.mirefen.sport.dialog.LoginDialog;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.finger.FinMsg;
import com.mirefen.sport.finger.Finger;
import com.mirefen.sport.finger.FingerUtil;
import com.mirefen.sport.finger.IBindFinger;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.project.IConnectStatusChangeListener;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.project.ViewIml;
import com.mirefen.sport.rfid.ICCardCallBack;
import com.mirefen.sport.usb.IServer;
import com.mirefen.sport.utils.CameraUtil;
import com.mirefen.sport.utils.ResourcesUtils;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.SystemUtils;
import com.mirefen.sport.view.Headlayout;

import common.lib.utils.LoadingDialog;
import common.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Holds the context, home activity and header shared by every screen, plus the swipe-gesture state
 * and the connected-client count used to pick the header's channel icon.
 */
public abstract class BaseFragment extends Fragment implements Headlayout.OnHeadClickListener, ViewIml, IConnectStatusChangeListener, IHomeActivity, ICCardCallBack, IBindFinger, IFaceRecognition {
    protected Context mContext;
    protected HomeActivity mHomeActivity;
    protected Headlayout headlayout;
    protected View layout;
    public int lastIndex;

    /**
     * 是否使用了视频识别
     */
    protected boolean isUseFaceInput = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Hides the system navigation bar on whichever activity is current each time a fragment of
        // this kind is created.
        ScreenUtils.hideNavigationBar(MyApplication.getCurrActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The swipe-back listener goes on the fragment's root view, so it is attached anew each
        // time the fragment starts.
        setLayoutOnTouchListener(getView());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Subclasses that return false from isAnim get the default fragment transition instead of
        // the slide.
        if (!isAnim()) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Entering uses MoveAnimation.LEFT and leaving uses MoveAnimation.RIGHT, each over 500 ms.
        if (enter) {//进入
            return MoveAnimation.create(MoveAnimation.LEFT, enter, 500);
        }
        return MoveAnimation.create(MoveAnimation.RIGHT, enter, 500);
    }

    /**
     * @return 默认动画，子类可重写
     */
    protected boolean isAnim() {
        return true;
    }



    @Override
    public void onGoBackClick(Headlayout head) {
        // Before going home the header title is reset from the fm_tester format string, filled
        // with the fixed long-run label when isLongRunning is set and with the machine's project
        // name otherwise.
        head.setTitle(String.format(MyApplication.getContext().getString(R.string.fm_tester),
                Machine.getInstance().isLongRunning ? "中长跑" : Machine.getInstance().projectName));
        // Navigation goes through the bound home activity, so mHomeActivity must be set first; the
        // speech queue is then cleared so no pending prompt is spoken on the home page.
        showFragmentById(R.id.button_home);
        SpeakUtils.clear();
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        // The context is replaced with the header's context when the header is attached; the
        // dialogs and toasts below use this mContext.
        mContext = head.getContext();
        headlayout = head;
    }

    public Headlayout getHeadlayout() {
        return headlayout;
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback_home_page);
    }

    @Override
    public void onTitleClick() {
        new CommonDialog(mContext)
                .setTitle(mContext.getString(R.string.ui_ip_address))
                .setTip(SystemUtils.getLocalIpAddress())
                .hideButtons()
                .hideButtons()
                .show();
    }

    @Override
    public void onChannelClickListener() {
        // Logs how many project controllers exist before opening the connection-status dialog.
        XLog.i("project size:" + ProjectUtil.getControler().size());
        new ConnectStatusDialog(mHomeActivity).show();
    }

    @Override
    public void onSaveClick() {
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_receive_command")
    public void onEventClient(Command cmd) {
        // Every command posted on the bus with this tag is passed to ProjectUtil on the main
        // thread, whichever fragment is registered.
        ProjectUtil.dealData(cmd);
    }

    /**
     * 监听手势任务
     */
    protected float startX, startY;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or once a back swipe fires, so one continuous
     * swipe triggers going back at most once.
     */
    protected boolean touchFlag;

    public void setLayoutOnTouchListener(View layout) {
        // Recognises a right-swipe back gesture: a finger that moves at least 100 px to the right
        // while drifting less than 50 px vertically from where it touched down calls
        // onGoBackClick.
        layout.setOnTouchListener(new View.OnTouchListener() {
            // 事件监听
            public boolean onTouch(View v, MotionEvent event) {
                float x, y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchFlag = true;
                        startX = event.getX();
                        startY = event.getY();
                        // Returning true for ACTION_DOWN makes the view keep sending the MOVE and
                        // UP events of this touch to the listener; the other events return false.
                        return true;
                    case MotionEvent.ACTION_UP:
                        touchFlag = false;
                        startX = 0;
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getX();
                        y = event.getY();
                        // Example: a touch down at (200, 300) that moves to (310, 320) gives dx
                        // 110 and dy 20, so it counts as a back swipe; a move to (310, 360) has dy
                        // 60 and does not.
                        if (touchFlag && x - startX >= 100 && Math.abs(y - startY) < 50) {
                            // Fires once per swipe; touchFlag stays cleared until the next
                            // ACTION_DOWN.
                            touchFlag = false;
                            onGoBackClick(headlayout);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public final List<CheckBoxItem> getCheckBoxItems(@StringRes int id) {
        List<CheckBoxItem> list = new ArrayList<>();
        // The string resource must be a comma-separated list of key:name pairs, for example
        // "k1:Jump,k2:Run" yields two items; an entry without a colon makes item[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] checkBoxItems = MyApplication.getContext().getString(id).split(",");

        for (String s : checkBoxItems) {
            String[] item = s.split(":");
            CheckBoxItem checkBoxItem = new CheckBoxItem(item[0], item[1]);
            list.add(checkBoxItem);
        }
        return list;
    }

    public final void showFragmentById(int id) {
        mHomeActivity.showFragmentById(id);
    }

    public final void showPreviousFragment() {
        mHomeActivity.showPreviousFragment();
    }

    public final boolean previousFragmentIsHome() {
        return mHomeActivity.previousIsHome();
    }

    public final List<CheckBoxItem> getCheckBoxItems(String... prefKeys) {
        List<CheckBoxItem> list = new ArrayList<>();
        // Display names come from Constant's key-to-name map; a key absent from that map produces
        // an item whose name is null.
        HashMap<String, String> hashMap = Constant.getPrefKeyAndNamesMap();
        for (String p : prefKeys) {
            CheckBoxItem checkBoxItem = new CheckBoxItem(p, hashMap.get(p));
            list.add(checkBoxItem);
        }
        return list;
    }

    public final List<ButtonItem> getButtonItems(@ArrayRes int buttonArrayId) {
        List<ButtonItem> buttonItemList = new ArrayList<>();
        String[] arr = MyApplication.getContext().getResources().getStringArray(buttonArrayId);

        for (String item : arr) {
            // Each array entry is a resource name used twice: to find a string resource for the
            // label and an id resource for the button's id.
            int strId = ResourcesUtils.getStringId(getContext(), item);
            String name = MyApplication.getContext().getString(strId);

            // Entries whose label is empty or whose id resource resolves to 0 are skipped, so the
            // returned list can be shorter than the array.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            int id = ResourcesUtils.getId(getContext(), item);

            if (id == 0) {
                continue;
            }
            buttonItemList.add(new ButtonItem(name, id));
        }
        return buttonItemList;
    }

    public List<ButtonItem> getImgButtons(@ArrayRes int buttonArrayId) {
        List<ButtonItem> buttonItemList = new ArrayList<>();
        String[] arr = MyApplication.getContext().getResources().getStringArray(buttonArrayId);
        for (String item : arr) {
            // Follows getButtonItems but also resolves a normal and a pressed drawable for each
            // entry, falling back to fixed base-setting images when none is found.
            int strId = ResourcesUtils.getStringId(mContext, item);
            String name = MyApplication.getContext().getString(strId);

            if (TextUtils.isEmpty(name)) {
                continue;
            }
            int id = ResourcesUtils.getId(mContext, item);

            if (id == 0) {
                continue;
            }
            int imgId;
            int pressImgId;
            /*确定陆军版的图片，如果是部队运动会版本，则加上部队的图片名_army */
            switch (Machine.getInstance().appType) {
                case 3:
                case 4: {
                    imgId = ResourcesUtils.getDrawableId(mContext, item + "_army");
                    pressImgId = ResourcesUtils.getDrawableId(mContext, item + "_army_pressed");
                    break;
                }
                default: {
                    imgId = ResourcesUtils.getDrawableId(mContext, item);
                    pressImgId = ResourcesUtils.getDrawableId(mContext, item + "_pressed");
                }
            }
            // With both drawables found the button gets a pressed image; with only the normal one
            // it is built without one; a missing normal image leads to the fallback below even if
            // a pressed image was found.
            if (imgId > 0 && pressImgId > 0) {
                buttonItemList.add(new ButtonItem(name, id, imgId, pressImgId));
            } else if (imgId > 0) {
                buttonItemList.add(new ButtonItem(name, id, imgId));
            } else {
                //no img
                switch (Machine.getInstance().appType) {
                    case 3:
                    case 4: {
                        buttonItemList.add(new ButtonItem(name, id, R.drawable.home_button_base_setting_army, R.drawable.home_button_base_setting_pressed));
                        break;
                    }
                    default: {
                        buttonItemList.add(new ButtonItem(name, id, R.drawable.home_button_base_setting, R.drawable.home_button_base_setting_pressed));
                    }
                }
            }
        }
        return buttonItemList;
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    public void showToast(@StringRes int id) {
        Toast.makeText(mContext, mContext.getString(id), Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(@StringRes int id) {
        Toast.makeText(mContext, mContext.getString(id), Toast.LENGTH_LONG).show();
    }


    /**
     * Loading 显示处理*************************************************************************
     */
    public LoadingDialog loadingDialog;

    public void showLoading() {
        // The dialog is created only once; later calls reuse it, so a message passed after the
        // first creation is not shown, and refresh must be used to change its text.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.createDialog(mContext);
        loadingDialog.show();
    }

    public void showLoading(String showMsg) {
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.createDialog(mContext, showMsg);
        loadingDialog.show();
    }

    public void showLoading(@StringRes int id) {
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.createDialog(mContext, mContext.getString(id));
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void refresh(String msg) {
        // Updates the text only while the dialog is showing; otherwise the message is dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.refresh(msg);
        }
    }

    public void showLoginDialog(LoginDialog.LoginCallBack callBack) {
        new LoginDialog(mContext, this).show(callBack);
    }

    // End *****************************************************************************************


    @Override
    public void bindHomeActivity(HomeActivity homeActivity) {
        mHomeActivity = homeActivity;
    }

    @Override
    public HomeActivity getHomeActivity() {
        return mHomeActivity;
    }

    @Override
    public void updateUI(int path, int currentCount, int studentIndex, String[] datas, int state) {

    }

    @Override
    public void updateUIOnProgress(int res) {

    }

    @Override
    public void exitFoul(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {

    }

    @Override
    public void onFoul(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {

    }

    @Override
    public void onWifiModelInitFinish() {
        XLog.i("onWifiModelInitFinish project size:" + ProjectUtil.getControler().size());
    }

    @Override
    public void onWifiInitSuccess() {
        XLog.i("onWifiInitSuccess project size:" + ProjectUtil.getControler().size());
    }

    @Override
    public void communicationFailure(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_connect_id")
    public void onEventClientConnect(int id) {
        onConnectChange(id, true);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_lost_id")
    public void onEventClientLost(int id) {
        onConnectChange(id, false);
    }

    protected int connectCount = 0;


    @Override
    public void onConnectChange(int id, boolean isConnect) {
        // In single-test mode only the one configured client matters; otherwise the icon reflects
        // how many of the configured clients are connected.
        if (Machine.getInstance().isSingleTest) {
            MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The client counts as lost when it has no entry in IServer.statusMap or its
                    // entry is the ic_multi_lost drawable.
                    if (!IServer.statusMap.containsKey(Machine.getInstance().singleTestClientId)
                            || IServer.statusMap.get(Machine.getInstance().singleTestClientId) == R.drawable.ic_multi_lost) {
                        // The toast and spoken hint are given only when setChannelImg returns
                        // true.
                        boolean flag = headlayout.setChannelImg(R.mipmap.ic_channel_lose);
                        if (flag) {
                            ToastUtils.showShort(R.string.msg_device_not_connect);
                            SpeakUtils.broadcastHint("设备未连接");
                        }
                    } else {
                        boolean flag = headlayout.setChannelImg(R.mipmap.ic_channel);
                        if (flag) {
                            ToastUtils.showShort(R.string.msg_device_is_connect);
                            SpeakUtils.broadcastHint("设备已连接");
                        }
                    }
                }
            });
        } else {
            // Starts from the number of configured client ids and subtracts one for each id that
            // is missing from statusMap or marked lost; each id string must parse as an integer or
            // parseInt throws.
            connectCount = Machine.getInstance().hashSetClientIds.size();
            for (String key : Machine.getInstance().hashSetClientIds) {
                int i = Integer.parseInt(key);
                if (IServer.statusMap.containsKey(i) && IServer.statusMap.get(i) != R.drawable.ic_multi_lost) {

                } else {
                    connectCount--;
                }
            }

            MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compared against the number of project controllers, checked in this order:
                    // all connected, none, exactly half, exactly one, below half, above half.
                    // Example with 4 controllers: 4 gives ic_channel, 2 gives ic_channel_lost2, 1
                    // gives ic_channel_lost3, 3 gives ic_channel_lost1; with 2 controllers a count
                    // of 1 matches the half case first.
                    int size = ProjectUtil.getControler().values().size();
                    if (connectCount == size) {
                        headlayout.setChannelImg(R.mipmap.ic_channel);
                    } else if (connectCount == 0) {
                        headlayout.setChannelImg(R.mipmap.ic_channel_lose);
                    } else if (connectCount == size / 2) {
                        headlayout.setChannelImg(R.mipmap.ic_channel_lost2);
                    } else if (connectCount == 1) {
                        headlayout.setChannelImg(R.mipmap.ic_channel_lost3);
                    } else if (connectCount < size / 2) {
                        headlayout.setChannelImg(R.mipmap.ic_channel_lost2);
                    } else if (connectCount > size / 2) {
                        headlayout.setChannelImg(R.mipmap.ic_channel_lost1);
                    }
                    // On a MultiTestFragment, matched by simple class name, the full-connection
                    // icon is shown whenever at least as many clients are connected as there are
                    // students under test, overriding the choice above.
                    if (connectCount >= Machine.testStudents.size() && BaseFragment.this.getClass()
                            .getSimpleName().equals(MultiTestFragment.class.getSimpleName())) {
                        headlayout.setChannelImg(R.mipmap.ic_channel);
                    }
                }
            });

        }
    }

    @Override
    public void onFindStudent(Student student) {

    }

    @Override
    public void onFindStuNum(String stuNum) {

    }

    @Override
    public void onFindCard(String cardNum) {

    }

    @Override
    public void onReadBlockFailed(String cardNum, String msg) {

    }

    @Override
    public void onWriteBlockSuccess(String cardNum) {

    }

    @Override
    public void onWriteBlockFailed(String cardNum, String msg) {

    }

    @Override
    public void updateUI(Student student) {

    }

    @Override
    public void onFindFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public boolean isTitleEnabled() {
        return true;
    }

    @Override
    public long getSendPowerCmdInterval() {
        return 3000;
    }

    @Override
    public void onWifiInitFailed(String msg) {
        XLog.i("wifi init failed:" + msg);
        ToastUtils.showShort(msg);
        // The header may not be attached yet when Wi-Fi setup fails, so the lost state is set only
        // if it exists.
        if (headlayout != null) {
            headlayout.setChannelLost(true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        new ChannelLongClickDialog(mHomeActivity).show();
        // Returning false leaves the long click unconsumed after the dialog is opened.
        return false;
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventFinMsg(FinMsg finMsg) {
        // A non-zero state means the fingerprint operation reported an error, whose message is
        // shown as a toast.
        if (finMsg.getState() != 0) {
            ToastUtils.showShort(finMsg.getMsg());
        } else {
            try {
                // Only command 293 with a success state leads to a lookup; other successful
                // commands are ignored here.
                if (finMsg.getCmd() == 293) {
                    // Finds the first stored Finger whose f_id equals the reported number and
                    // passes its student number to onFindStuNumByFinger, which does nothing unless
                    // a subclass overrides it.
                    Finger finger = FingerUtil.db.selector(Finger.class).
                            where("f_id", "=", finMsg.getNum()).findFirst();
                    if (finger != null) {
                        XLog.i("find finger num:" + finMsg.getNum() + ",stuNum:" + finger.getStuNum());
                        onFindStuNumByFinger(finger.getStuNum());
                    } else {
                        XLog.i("find finger num:" + finMsg.getNum() + ",not found");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFindStuNumByFinger(String stuNum) {

    }

    @Override
    public void startFingerPush() {
    }

    @Override
    public void stopFingerPush() {
    }

    @Override
    public void startTimer() {

    }

    public void startTimer(int path) {

    }

    /**
     * 检测是否有串口冲突设置
     */
    public Map<String, String> checkHasSerialConflict() {
        // Collects each serial port the current settings use, keyed by a fixed device label, and
        // adds a path to the conflict set when an earlier device already claimed the same path.
        Map<String, String> map = new HashMap<>();
        Set<String> set = new HashSet<>();


        //todo add other serial here
        switch (Machine.getInstance().readCardType) {
            case 1:
            case 2: {
                // Read-card types 1 and 2 use the configured RFID serial, type 3 asks the ID-card
                // reader for its path, and any other type adds no reader entry.
                if (map.containsValue(Machine.getInstance().rfidSerial)) {
                    set.add(Machine.getInstance().rfidSerial);
                }
                map.put("rfid reader serial", Machine.getInstance().rfidSerial);
                break;
            }
            case 3: {
                map.put("inside id reader serial", RxShenfenReader.getInstance(MyApplication.getContext()).getSerialPath());
                break;
            }
            default: {
            }
        }

        // The command module uses a serial port only when it is not on USB.
        if (!Machine.getInstance().isUsbModule) {
            if (map.containsValue(Machine.getInstance().cmdSerial)) {
                set.add(Machine.getInstance().cmdSerial);
            }
            map.put("cmd module serial", Machine.getInstance().cmdSerial);
        }


        // The printer uses a serial port only when auto print is on and printType is 1.
        if (Machine.getInstance().isAutoPrint && Machine.getInstance().printType == 1) {
            if (map.containsValue(Machine.getInstance().printSerial)) {
                set.add(Machine.getInstance().printSerial);
            }
            map.put("print serial", Machine.getInstance().printSerial);
        }

        // The LED screen uses a serial port only when LED output is enabled and it is not a Wi-Fi
        // LED.
        if (Machine.getInstance().isShowToLed && !Machine.getInstance().isWifiLed) {
            if (map.containsValue(LEDUtil.getSerialPath())) {
                set.add(LEDUtil.getSerialPath());
            }
            map.put("led serial", LEDUtil.getSerialPath());
        }

        // On any clash a toast is shown, then a dialog lists every label and path, one per line,
        // and the map is logged.
        if (set.size() > 0) {
            String msg = MyApplication.getContext().getString(R.string.msg_serial_conflict);
            ToastUtils.showShort(msg);
            StringBuffer sb = new StringBuffer();
            for (String k : map.keySet()) {
                sb.append(k).append(":").append(map.get(k)).append("\r\n");
            }

            new CommonDialog(mContext)
                    .setTitle(msg)
                    .setTip(sb.toString()).show();
            XLog.i("---------checkHasSerialConflict:");
            XLog.i(map.toString());
        }

        // The full label-to-path map is returned whether or not a clash was found.
        return map;
    }

    @Override
    public void startTimer(Student student) {

    }

    @Override
    public void onFaceCallBackStudentId(String stuNum) {
        // Loads the student by primary key; when none is found the user is told and the activity's
        // loading dialog is hidden, otherwise nothing further happens unless a subclass overrides
        // this.
        Student student = MyDBUtils.getDaoSession().getStudentDao()
                .load(stuNum);
        if (student == null) {
            ToastUtils.showShort(R.string.msg_student_not_exist);
            mHomeActivity.hideLoading();
            return;
        }
    }

    @Override
    public void onFaceCallBackStudent(Student student) {
    }

    @Override
    public void onCameraClick() {
    }

    /**
     * 关闭视频识别的dialog
     */
    protected final void closeMireFenFaceDialog() {
        // Asks the face-recognition app through its content provider to close its dialog by
        // updating the exit URI with the key_face_exit key, then marks face input as no longer in
        // use.
        Uri uri = Uri.parse("content://com.mirefen.face.recognition.db.RecognitionContentProvider/exit");
        ContentResolver resolver = MyApplication.getContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("key_face_exit", "");
        resolver.update(uri, contentValues, null, null);
        isUseFaceInput = false;
    }

    @Override
    public void checkHasFoul() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("name", getClass().getSimpleName());
    }

    public void connectCamera() {
        // Does nothing unless the "CAMERA" preference is true, and returns early when the camera
        // is already connected.
        if (SPUtils.getInstance().getBoolean("CAMERA")) {
            if (CameraUtil.getInstence().isConnectSuccess()) {
                return;
            }
            showLoading("正在连接");
            // The loading dialog stays up until the search callback reports the result, which is
            // then shown as a toast.
            CameraUtil.getInstence().connect(new CameraUtil.SearchCall() {
                @Override
                public void searchResponse(boolean b) {
                    hideLoading();
                    if (b) {
                        ToastUtils.showShort("连接成功");
                    } else {
                        ToastUtils.showShort("连接失败");
                    }
                }
            });
        }
    }
}
