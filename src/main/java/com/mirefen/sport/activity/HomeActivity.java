/*
 * Hosts the main screen of the testing app. It picks a theme from the configured app type and
 * switches between test, query and setting pages inside one container. It also reacts to
 * saved-setting changes by starting or stopping the card reader, LED output, fingerprint module,
 * RxUSBShenfenReader and a second HDMI display. Start-up is a chain: onCreate shows the home page
 * and starts database setup, the database callback starts serial setup, and only when that
 * finishes does init run on the UI thread and replay the current settings through onValueChange.
 * Pages are created once per button id and kept in fragmentHashMap, and recordFragmentIDList keeps
 * the history used for stepping back. onDestroy either opens LoadingActivity after an app-type
 * change or ends the process.
 */
package com.mirefen.sport.activity;

import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.serial.SerialPortManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hh.rfidlib.RxUSBShenfenReader;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.ButtonItem;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.mianyang.BaseResponse;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.common.IDbInitCallBack;
import com.mirefen.sport.finger.FingerUtil;
import com.mirefen.sport.frgment.AdjustHDMIFragment;
import com.mirefen.sport.frgment.AdvancedSettingFragment;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.frgment.BaseSettingFragment;
import com.mirefen.sport.frgment.CameraFragment;
import com.mirefen.sport.frgment.DataManagerFragment;
import com.mirefen.sport.frgment.DebugToolFragment;
import com.mirefen.sport.frgment.EyesTestFragment;
import com.mirefen.sport.frgment.FrgSearchBluetoothPrinter;
import com.mirefen.sport.frgment.GradingFragment;
import com.mirefen.sport.frgment.GuangZhouTelecomMultiInput50MFragment;
import com.mirefen.sport.frgment.HomeFragment;
import com.mirefen.sport.frgment.JumpLongAutoCheckFragment;
import com.mirefen.sport.frgment.LogAnalyzeFragment;
import com.mirefen.sport.frgment.LongRunningAutoCheckFragment;
import com.mirefen.sport.frgment.MultiInput30MRoundFragment;
import com.mirefen.sport.frgment.MultiInput50MFragment;
import com.mirefen.sport.frgment.MultiInput50MRoundFragment;
import com.mirefen.sport.frgment.MultiInputFragment;
import com.mirefen.sport.frgment.MultiInputLongRunningFragment;
import com.mirefen.sport.frgment.MultiTest30Fragment;
import com.mirefen.sport.frgment.MultiTest50RoundFragment;
import com.mirefen.sport.frgment.MultiTestLongRunningFragment;
import com.mirefen.sport.frgment.MultiTestMoreFragment;
import com.mirefen.sport.frgment.MultiTestOneFragment;
import com.mirefen.sport.frgment.MultiTestOneMultiTimerFragment;
import com.mirefen.sport.frgment.QueryFragment;
import com.mirefen.sport.frgment.ReadICCardScoreFragment;
import com.mirefen.sport.frgment.SingleTestFragment;
import com.mirefen.sport.frgment.SixMinuteFragment;
import com.mirefen.sport.frgment.SmartGroupFragment;
import com.mirefen.sport.frgment.TestUploadFragment;
import com.mirefen.sport.frgment.WifiModuleNetworkSettingFragment;
import com.mirefen.sport.frgment.WifiParametersSettingFragment;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.presenter.EyesCheckPresenter;
import com.mirefen.sport.presenter.ICCardReaderPresenter;
import com.mirefen.sport.presenter.LogPresenter;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.presenter.PowerPresenter;
import com.mirefen.sport.presenter.YanChengDeviceVerifyPresenter;
import com.mirefen.sport.presenter.YuYinPresenter;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.project.Prostate;
import com.mirefen.sport.project.WifiLedPro;
import com.mirefen.sport.socket.Server;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.LogUtil;
import com.mirefen.sport.utils.PrintUtil;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.ThreadPoolUtils;
import com.mirefen.sport.view.Headlayout;
import com.calbera.ui.WriteDataToICCardDialog;
import com.syrozo.lib.IExcludeUsbDevice;
import com.syrozo.lib.UsbSdk;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements Machine.OnSaveValueChangeListener {


    @BindView(R.id.head)
    Headlayout head;
    @BindView(R.id.item_detail_container)
    FrameLayout itemDetailContainer;
    @BindView(R.id.layout_log)
    View layoutLog;

    /**
     * Takes the wake lock in onCreate and releases it in onDestroy.
     */
    PowerPresenter powerPresenter;
    /**
     * Set to true only by an app type change. onDestroy reads it to choose between opening
     * LoadingActivity and ending the process.
     */
    boolean isChangeApp;
    YuYinPresenter yinPresenter;

    /**
     * History of shown page ids, newest last. showFragmentById appends every id it gets, including
     * ids that only open another activity and create no page.
     */
    List<Integer> recordFragmentIDList = new ArrayList<>();
    /** the page shown before the current one, that is, the page the user came from */
    private int cameFromId = R.id.button_home;
    /**
     * The id last passed to showFragmentById. Each call moves it into cameFromId before replacing
     * it.
     */
    private int shownId = R.id.button_home;
    /**
     * One page per button id, created on first use and kept for the life of the activity. Later
     * visits only hide and show it, so a page keeps its state between visits.
     */
    protected HashMap<Integer, BaseFragment> fragmentHashMap = new HashMap<>();
    LogPresenter mLogPresenter;
    /**
     * 最近显示的fragment
     */
    protected BaseFragment currentFragment;
    /**
     * Kept so onDestroy can unregister the observer. It stays null if registration in init throws.
     */
    ContentObserver faceIdObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView, so the layout inflates with the chosen style. App
        // types outside 0 to 4 keep the activity's default theme.
        switch (Machine.getInstance().appType) {
            case 0:
                setTheme(R.style.NormalTheme);
                break;
            case 1:
                setTheme(R.style.NationTheme);
                break;
            case 2:
                setTheme(R.style.ChildrenTheme);
                break;
            case 3:
            case 4:
                setTheme(R.style.ArmyTheme);
                break;
        }
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Each listener is stored under its key and this class's simple name, and its callback is
        // onValueChange. init also replays most of these keys by hand so that the saved values
        // take effect once at start-up. onDestroy removes all listeners again.
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_name", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_show_to_led", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_score_type", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_use_finger_input", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_read_card_type", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_app_type", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_usb_read_id", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_type", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_device_mac", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_print_type", this.getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_auto_print", this.getClass().getSimpleName(), this);

        //根据硬件模块设置当前模块的USB读卡方式
        switch (Build.MODEL) {
            // Only the three listed board models get setUsbModule(false). Any other model,
            // including unknown ones, gets true.
            case "rk3288":
            case "rk312x":
            case "rk3566_r":
                Machine.getInstance().setUsbModule(false);
                break;
            default:
                Machine.getInstance().setUsbModule(true);
                break;
        }


        // The home page is shown at once, while the database, serial ports and devices are still
        // being set up asynchronously from initDb.
        showFragmentById(R.id.button_home);


        //电源管理
        powerPresenter = new PowerPresenter(this);
        powerPresenter.acquireWakeLock();
        yinPresenter = new YuYinPresenter();

        // The rest of start-up hangs on this call: init runs only after the database and then the
        // serial setup both report success.
        initDb();
        isChangeApp = false;
        // Registers this activity for the tag_cmd_module_error and tag_power_warn subscribers
        // below. onDestroy clears the whole subscriber map instead of unregistering.
        EventBus.getDefault().register(this);

        // Runs alongside the database setup and does not wait for it.
        syncDateTime();//同步时间
    }

    /**
     * Starts the two-step asynchronous set-up. If the database fails, dbInitFlag stays false, a
     * toast shows the message and init is never called, so the saved settings are not applied and
     * the devices are not started. If it succeeds, the serial setup runs next, and its callback
     * posts init to the UI thread because init touches views, fragments and a Handler.
     */
    public void initDb() {
        MyDBUtils.init(this, new IDbInitCallBack() {
            @Override
            public void onFailed(String msg) {
                Machine.getInstance().dbInitFlag = false;
                ToastUtils.showLong(msg);
            }

            @Override
            public void onSuccess() {
                Machine.getInstance().dbInitFlag = true;
                Constant.initSerial(new Constant.InitSerialCallBack() {
                    @Override
                    public void initFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                init();
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Applies the client configuration, then starts the device services in a fixed order: project
     * update, USB SDK with its vendor filter, server factory, the server used when isSupportMstsc
     * is true, log panel, long-run presenter and input type. It then replays the setting keys,
     * registers the face id observer, and finally calls initHost, init433 and initCamera.
     */
    public void init() {
        XLog.i("---------------- app version:" + AppUtils.getAppVersionName() + ",model:" + Build.MODEL + ",android:" + Build.VERSION.RELEASE);
        //初始化客户端的设置
        Machine.getInstance().updateProject();
        UsbSdk.init(getApplication())
                .excludeUsbDevice(new IExcludeUsbDevice() {
                    @Override
                    public boolean excludeUsbDevice(UsbDevice usbDevice) {
                        // The vendor id is compared in decimal form. matches needs the whole
                        // string to equal one of the listed alternatives, so a device is excluded
                        // only on an exact match.
                        String vendorId = String.valueOf(usbDevice.getVendorId());
                        // 排除这些厂商ID的USB设备
                        return vendorId.matches("8201|4047|6790|3141|1024");
                    }
                });
        ServerFactory.init();


        if (Machine.getInstance().isSupportMstsc()) {
            Server.startServer();
        }

        // A failure while building the log panel is printed and ignored, which leaves
        // mLogPresenter null.
        try {
            mLogPresenter = new LogPresenter(layoutLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.init();

        if (Machine.getInstance().isLongRunning) {
            // Called only for the instance it creates; the returned object is not kept here.
            LongRunningPresenter.getInstance();
        }

        Machine.getInstance().updateInputStuNumType();

        // Replays keys through onValueChange exactly as a saved change would. key_is_wifi_led is
        // replayed although it is not registered above, and it shares its branch with
        // key_show_to_led, so the LED branch runs twice. key_read_card_type and key_app_type run
        // only on a later change.
        onValueChange("key_show_to_led");
        onValueChange("key_is_wifi_led");
        onValueChange("key_use_finger_input");
        onValueChange("key_usb_read_id");
        onValueChange("key_auto_print");
        onValueChange("key_platform_type");
        onValueChange("key_device_mac");
        onValueChange("key_score_type");
        onValueChange("key_platform_name");
        // On the first run, the base settings page replaces home right after start. The flag is
        // then cleared, so later starts open on home.
        if (Machine.getInstance().isFirstRun) {
            showFragmentById(R.id.home_button_base_setting);
            Machine.getInstance().setFirstRun(false);
        }

        try {
            // Changes under this content URI carry the recognised face id in the URI fragment.
            // getEncodedFragment returns it still encoded, or null when the notifying URI has no
            // fragment, and the value goes to whichever page is current.
            Uri recognitionProviders = Uri.parse("content://com.mirefen.face.recognition.db.RecognitionContentProvider/faceid");

            // The Handler is created here on the UI thread, since init runs through runOnUiThread,
            // so onChange is delivered on the main thread. Any exception from parsing or
            // registering is swallowed.
            getContentResolver().registerContentObserver(recognitionProviders, true, faceIdObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    String faceId = uri.getEncodedFragment();
                    Log.i("xxx56", "----------------faceId:" + faceId);
                    if (currentFragment != null) {
                        currentFragment.onFaceCallBackStudentId(faceId);
                    }
                }
            });
        } catch (Exception e) {
        }

        initHost();
        init433();
        initCamera();
    }


    public void showFragmentById(ButtonItem buttonItem) {
        // Sets the header channel from Machine before switching, so the header shows the current
        // channel whenever a menu button opens its page.
        head.setChannel(Machine.getInstance().channel);
        showFragmentById(buttonItem.id);
    }

    public void setHeadTitle(String title) {
        head.setTitle(title);
    }

    /**
     * 回退到上一个fragment
     */
    public void showPreviousFragment() {
        // The last entry is the fragment on screen now, so the entry before it is the previous
        // one. Both entries are popped here, and showFragmentById appends the previous id again.
        if (recordFragmentIDList.size() >= 2) {
            // Example: with history [3, 7, 9] and 9 on screen, 9 and then 7 are removed, leaving
            // [3], and showing 7 appends it again, giving [3, 7].
            recordFragmentIDList.remove(recordFragmentIDList.size() - 1);
            showFragmentById(recordFragmentIDList.remove(recordFragmentIDList.size() - 1));
        } else {
            // With one entry or none, for example right after home cleared the list, stepping back
            // goes to home.
            showFragmentById(R.id.button_home);
        }
    }

    /**
     * 回退的话是否是首页
     */
    public boolean previousIsHome() {
        // The page the user came from, also after a step back, which pops the history.
        return cameFromId == R.id.button_home;
    }

    /**
     * 根据id显示fragment
     */
    public void showFragmentById(int id) {
        // cameFromId takes the id that was on screen before this call. After stepping back from 9
        // to 7 it holds 9, the page just left.
        cameFromId = shownId;
        shownId = id;
        //记录历史记录
        recordFragmentIDList.add(id);

        // One transaction hides every visible page and then shows or adds the requested one, so
        // after the commit only that page is visible.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //先隐藏全部fragment
        for (BaseFragment frg : fragmentHashMap.values()) {
            // Visible pages lose their event bus registration and finger push at once, while the
            // hide itself waits for the commit.
            if (frg != null && frg.isVisible()) {
                if (Machine.getInstance().useFingerInput)
                    frg.stopFingerPush();
                ft.hide(frg);
                EventBus.getDefault().unregister(frg);
            }
        }
        //再判断是否需要显示或添加fragment
        BaseFragment baseFragment = fragmentHashMap.get(id);
        // A cached page is shown again and rewired to the event bus, header click listener,
        // connection listener and IC card callback, because each of these was pointed at whichever
        // page was shown last.
        if (baseFragment != null) {
            ft.show(baseFragment).commit();
            // Showing home clears the history after the id was appended above, so the home id
            // never stays in the list.
            if (id == R.id.button_home) recordFragmentIDList.clear();
            baseFragment.bindHomeActivity(this);
            EventBus.getDefault().register(baseFragment);
            head.setOnHeadClickListener(baseFragment);
            Prostate.setConnectChangeListener(baseFragment);
            ICCardReaderPresenter.getInstance().setICCardCallBack(baseFragment);
            if (Machine.getInstance().useFingerInput)
                baseFragment.startFingerPush();

            currentFragment = baseFragment;
            XLog.i("--------------show frg:" + baseFragment.getClass().getSimpleName());
        } else {
            // An id without a cached page either creates its page here or, for the file manager
            // and exit buttons, starts another activity and leaves baseFragment null. An id that
            // matches no case also leaves it null.
            switch (id) {
                case R.id.button_bluetooth_printer://蓝牙打印机
                    baseFragment = new FrgSearchBluetoothPrinter();
                    break;
                case R.id.dbm_lookup_scores://查询成绩
                    baseFragment = new GradingFragment();
                    break;
                case R.id.button_test_upload://测试重传
                    baseFragment = new TestUploadFragment();
                    break;
                case R.id.home_button_multi_test://多人测试
                    baseFragment = new MultiInputFragment();
                    break;
                case R.id.home_button_multi_test_30m:
                    Log.e("30米冲刺跑", "MultiInput30MRoundFragment");
                    baseFragment = new MultiInput30MRoundFragment();
                    break;
                case R.id.home_button_multi_test_50m_round://50m,返回计时
                    baseFragment = new MultiInput50MRoundFragment();
                    break;
                case R.id.home_button_multi_test_50m_guangzhoutelecom:
                    //多人50米
                    baseFragment = new GuangZhouTelecomMultiInput50MFragment();
                    break;
                case R.id.home_button_multi_test_50m://多人50米
                    baseFragment = new MultiInput50MFragment();
                    break;
                case R.id.home_button_multi_test_running://多人测试 长跑
                    baseFragment = new MultiInputLongRunningFragment();
                    break;
                case R.id.home_button_single_test://单人测试
                    baseFragment = new SingleTestFragment();
                    break;
                case R.id.button_multi_test_one:
                    baseFragment = new MultiTestOneFragment();
                    break;
                case R.id.button_multi_test_more:
                    baseFragment = new MultiTestMoreFragment();
                    break;
                case R.id.button_multi_test_one_multi_timer:
                    baseFragment = new MultiTestOneMultiTimerFragment();
                    break;
                case R.id.button_multi_test_one_30:
                    Log.e("30米冲刺跑", "MultiTest30Fragment");
                    baseFragment = new MultiTest30Fragment();
                    break;
                case R.id.button_multi_test_one_50_round://50米往返跑
                    baseFragment = new MultiTest50RoundFragment();
                    break;
                case R.id.button_multi_test_long_running://长跑
                    baseFragment = new MultiTestLongRunningFragment();
                    break;
                case R.id.button_multi_test_sixminute://6分钟测试
                    baseFragment = new SixMinuteFragment();
                    break;
                case R.id.home_button_base_setting://基本设置
                    baseFragment = new BaseSettingFragment();
                    break;
                case R.id.button_advanced_setting://高级设置
                    baseFragment = new AdvancedSettingFragment();
                    break;
                case R.id.home_button_file_manager://文件管理器
                    String packageNameES = "com.estrongs.android.pop";//文件夹包名
                    String packageNameRK = "com.android.rk";
                    // Tries the first file-manager package and then the second. If neither is
                    // installed, a toast reports it and no page is created.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageNameES);
                    if (intent == null) {
                        intent = getPackageManager().getLaunchIntentForPackage(packageNameRK);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        ToastUtils.showLong(R.string.msg_not_fount_file_manager);
                    }
                    break;
                case R.id.home_button_data_manager://记录管理
                    baseFragment = new DataManagerFragment();
                    break;
                case R.id.home_button_query://查询
                    baseFragment = new QueryFragment();
                    break;
                case R.id.button_home://回到首页
                    // The history is cleared after this id was appended, as in the cached case, so
                    // home never remains in it.
                    baseFragment = new HomeFragment();

                    //清空历史记录
                    recordFragmentIDList.clear();
                    break;
                case R.id.button_exit://退出
                    // Opens the system settings screen on top of this activity.
                    Intent intent1 = new Intent(Settings.ACTION_SETTINGS);//进入安卓手机设置界面
                    startActivity(intent1);
                    break;
                case R.id.button_adjust_hdmi://调整HDMI
                    baseFragment = new AdjustHDMIFragment();
                    break;
                case R.id.button_face_recognition://人脸识别
                    baseFragment = new CameraFragment();
                    break;
                case R.id.button_wifi_module_setting://无线模块网络设置
                    baseFragment = new WifiModuleNetworkSettingFragment();
                    break;
                case R.id.button_wifi_parameters_setting://无线模块参数设置
                    baseFragment = new WifiParametersSettingFragment();
                    break;
                case R.id.button_smart_group://智能分组
                    baseFragment = new SmartGroupFragment();
                    break;
                case R.id.button_device_auto_check://设备自检
                    baseFragment = new JumpLongAutoCheckFragment();
                    break;
                case R.id.button_long_running_auto_check://长跑自检
                    baseFragment = new LongRunningAutoCheckFragment();
                    break;
                case R.id.button_eyes_test://视力测试
                    baseFragment = new EyesTestFragment();
                    break;
                case R.id.button_read_score://读取卡片积分
                    baseFragment = new ReadICCardScoreFragment();
                    break;
                case R.id.button_debug_tool:
                    baseFragment = new DebugToolFragment();
                    break;
                case R.id.button_log_analyze:
                    baseFragment = new LogAnalyzeFragment();
                    break;
            }
            // A new page is bound to this activity and cached before the transaction adds it to
            // the container. It is then wired like a cached page and becomes currentFragment.
            if (baseFragment != null) {
                Log.e("启动", baseFragment.getClass().getSimpleName());
                baseFragment.bindHomeActivity(this);
                fragmentHashMap.put(id, baseFragment);

                ft.add(R.id.item_detail_container, baseFragment).commit();

                EventBus.getDefault().register(baseFragment);
                head.setOnHeadClickListener(baseFragment);
                Prostate.setConnectChangeListener(baseFragment);
                ICCardReaderPresenter.getInstance().setICCardCallBack(baseFragment);
                if (Machine.getInstance().useFingerInput)
                    baseFragment.startFingerPush();

                currentFragment = baseFragment;
                XLog.i("--------------show frg:" + baseFragment.getClass().getSimpleName());
            } else if (currentFragment != null && currentFragment.isVisible()) {
                EventBus.getDefault().register(currentFragment);
                if (Machine.getInstance().useFingerInput)
                    currentFragment.startFingerPush();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Applies one saved setting. It runs from the Machine listeners when a setting is saved, and
     * from init for the start-up replay, so a branch can run again with an unchanged value. Keys
     * that match no case are ignored.
     */
    @Override
    public void onValueChange(String key) {
        Log.i("xxx5", "-----onValueChange:" + key);
        switch (key) {
            case "key_platform_name":
                // A failure to start the card reader is only logged, so the event code update and
                // the platform rules below still run.
                try {
                    ICCardReaderPresenter.getInstance().start();
                } catch (Exception e) {
                    XLog.i("start card reader Exception:" + e);
                    e.printStackTrace();
                }
                updateEventCode();
                // Platform rules: for the first named platform a score type of 0 is switched to 1
                // and other values are kept; the second named platform turns face recognition on.
                // Other platform names change nothing here.
                switch (Machine.getInstance().platform) {
                    case "世软":
                        if (Machine.getInstance().scoreType == 0) {
                            Machine.getInstance().setScoreType(1);
                        }
                        break;
                    case "广州电信":
                        Machine.getInstance().setOpenFaceRecognition(true);
                        break;
                }
                break;
            case "key_show_to_led":
            case "key_is_wifi_led":
                // With LED output on, a Wi-Fi LED only receives the current project's unit and
                // skips the serial check. A serial LED is refused with a toast while the command
                // serial path ends with ttyS1, and the method returns before opening it. With LED
                // output off, closeLED is called.
                if (Machine.getInstance().isShowToLed()) {
                    if (Machine.getInstance().isWifiLed) {
                        if (Machine.getInstance().project != null) {
                            WifiLedPro.updateUnit(Machine.getInstance().project.unit);
                        }
                        break;
                    }
                    if (!TextUtils.isEmpty(Machine.getInstance().cmdSerial) && Machine.getInstance().cmdSerial.endsWith("ttyS1")) {
                        ToastUtils.showShort(R.string.msg_serial_use_for_cmd_moudle);
                        return;
                    }
                    LEDUtil.openLED(getApplication());
                } else {
                    LEDUtil.closeLED();
                }
                break;
            case "key_score_type":
                ScoreUtils.loadAutoScore();
                break;
            case "key_use_finger_input":
                //使用相关的指纹模块
                try {
                    // Throwable is caught, so errors as well as exceptions from FingerUtil only
                    // produce a toast and do not interrupt the replay in init.
                    if (Machine.getInstance().useFingerInput) {
                        Log.i("xxx5", "finger init");
                        FingerUtil.getInstence().init(this);
                        Log.i("xxx5", "finger open");

                        FingerUtil.getInstence().open();
                    } else {
                        FingerUtil.getInstence().close();
                    }
                } catch (Throwable e) {
                    ToastUtils.showShort(e.getMessage());
                }
                break;
            case "key_read_card_type":
                ICCardReaderPresenter.getInstance().startReadCard();
                break;
            case "key_usb_read_id":
                XLog.i("is read usb id:" + Machine.getInstance().useUsbReadId);
                // The reader is fetched for the current activity, and the photo directory is set
                // before both start and close.
                if (Machine.getInstance().useUsbReadId) {
                    RxUSBShenfenReader
                            .getInstance(MyApplication.getCurrActivity())
                            .setPhotoDir(Constant.PHOTOPATH)
                            .start();
                } else {
                    RxUSBShenfenReader
                            .getInstance(MyApplication.getCurrActivity())
                            .setPhotoDir(Constant.PHOTOPATH)
                            .close();
                }
                break;
            case "key_app_type":
                //项目变化，重新启动
                showPreviousFragment();
                SerialPortManager.getInstance().clear();
                PrintUtil.stop();
                isChangeApp = true;
                finish();
                break;
            case "key_print_type":
            case "key_auto_print":
                // Both print keys re-run the printer helper's init with the current settings.
                PrintUtil.init(this);


                break;
            case "key_platform_type":
                // Same unit update as the LED branch, so a Wi-Fi LED follows the new platform's
                // project.
                if (Machine.getInstance().isShowToLed() && Machine.getInstance().isWifiLed && Machine.getInstance().project != null) {
                    WifiLedPro.updateUnit(Machine.getInstance().project.unit);
                }

                // For the eyesight device type, the HDMI receiver is registered, and if a second
                // display already exists the eye-check presentation is placed on display index 1.
                if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
                    registerReceiverHdmiBroadcastReceiver();
                    if (mDisplayManager.getDisplays().length > 1) {
                        Presentation presentation = new EyesCheckPresenter(HomeActivity.this, mDisplayManager.getDisplays()[1]);
                        showPersentation(presentation);
                    }
                }
                // Re-runs Machine's preference handler for key_send_start_cmd_count, passing no
                // preferences object.
                Machine.getInstance().onSharedPreferenceChanged(null, "key_send_start_cmd_count");
                if (Machine.getInstance().isLongRunning) {
                    // Long-run mode sets up the running project and puts the lost-channel icon in
                    // the header.
                    StudentUtils.initRunningProject();
                    head.setChannelImg(R.mipmap.ic_channel_lose);
                }
                updateEventCode();
                break;
            case "key_device_mac":
                // Only the listed platform starts a device verification timer, and each change of
                // this key creates a new presenter for it.
                switch (Machine.getInstance().platform) {
                    case "盐城":
                        new YanChengDeviceVerifyPresenter(HomeActivity.this).startCheckTimer();
                        break;
                }

                break;
        }
    }

    WriteDataToICCardDialog mWriteDataToICCardDialog;

    /**
     * Creates the dialog once: red for any app type except 2, green for 2. The dismiss listener is
     * set again on every call. On dismiss it hands the IC card callback back to the page of the
     * newest history entry, and does nothing while the history is empty, such as on the home page.
     */
    public WriteDataToICCardDialog getWriteScoreToICCardDialog() {
        if (mWriteDataToICCardDialog == null) {
            if (Machine.getInstance().appType != 2) {
                mWriteDataToICCardDialog = new WriteDataToICCardDialog(mContext, WriteDataToICCardDialog.StyleColor.Red);
            } else {
                mWriteDataToICCardDialog = new WriteDataToICCardDialog(mContext, WriteDataToICCardDialog.StyleColor.Green);
            }
        }
        mWriteDataToICCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (recordFragmentIDList.size() > 0) {
                    int id = recordFragmentIDList.get(recordFragmentIDList.size() - 1);
                    BaseFragment baseFragment = fragmentHashMap.get(id);
                    ICCardReaderPresenter.getInstance().setICCardCallBack(baseFragment);
                }
            }
        });
        return mWriteDataToICCardDialog;
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_cmd_module_error")
    public void onCmdModuleError(String err) {
        // Runs on the main thread and formats the error text into the localised message.
        ToastUtils.showShort(String.format(getString(R.string.msg_fm_cmd_module_error), err));
    }

    /**
     * Ids of devices reporting low power in multi-device mode. The TreeSet keeps them sorted and
     * drops repeats until the next announcement.
     */
    Set<Integer> powerLowSet = new TreeSet<>();
    /**
     * elapsedRealtime of the last warning that was shown. It starts at 0, so a first warning goes
     * out at once unless the device booted less than 5 s ago.
     */
    long powerWarnTime;

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_power_warn")
    public void onEventPowerWarn(int id) {
        if (Machine.getInstance().isSingleTest) {
            if (SystemClock.elapsedRealtime() - powerWarnTime > 5000) {
                String msg;
                if (Machine.getInstance().deviceType != 9) {
                    msg = id + "号设备电量过低,请及时充电";
                } else {
                    msg = id + "号设备电量过低,请及时更换电池";
                }
                ToastUtils.showShort(msg);
                SpeakUtils.broadcastHint(msg);
                powerWarnTime = SystemClock.elapsedRealtime();
            }
        } else {
            powerLowSet.add(id);

            if (SystemClock.elapsedRealtime() - powerWarnTime > 5000) {
                String msg;
                if (powerLowSet.size() == Machine.getInstance().hashSetClientIds.size()) {
                    if (Machine.getInstance().deviceType != 9) {
                        msg = "所有测试设备电量过低,请及时充电";
                    } else {
                        msg = "所有测试设备电量过低,请及时更换电池";
                    }
                } else {
                    // For ids 3 and 7, TreeSet.toString gives [3, 7]; cutting off the first and
                    // last characters leaves 3, 7 for the message.
                    String setStr = powerLowSet.toString();
                    if (Machine.getInstance().deviceType != 9) {
                        msg = setStr.substring(1, setStr.length() - 1) + "号设备电量过低,请及时充电";
                    } else {
                        msg = setStr.substring(1, setStr.length() - 1) + "号设备电量过低,请及时更换电池";
                    }
                }
                ToastUtils.showShort(msg);
                SpeakUtils.broadcastHint(msg);
                powerWarnTime = SystemClock.elapsedRealtime();
                // The set is cleared only after an announcement, so ids that arrive during the
                // quiet window are held for the next message. Example: id 5 at 0 s is spoken; ids
                // 3 and 7 at 2 s and 4 s wait; another report of 3 at 6 s speaks 3, 7.
                powerLowSet.clear();
            }
        }
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    long t;

    /**
     * Releases listeners and hardware in turn. Then, if isChangeApp is set, it clears the static
     * test student data and opens LoadingActivity; otherwise it ends the process with System.exit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("xxx5", "onDestroy");
        if (faceIdObserver != null) getContentResolver().unregisterContentObserver(faceIdObserver);
        ICCardReaderPresenter.getInstance().onDestroy();
        // Clearing the whole subscriber map drops every event bus subscription, including the
        // pages registered by showFragmentById.
        EventBus.getDefault().getSubscriberMap().clear();
        ServerFactory.getInstance(this).close();
        ProjectUtil.closeTimer();
        powerPresenter.releaseWakeLock();
        yinPresenter.onDestroy();
        if (Machine.getInstance().useUsbReadId)
            RxUSBShenfenReader
                    .getInstance(MyApplication.getCurrActivity())
                    .setPhotoDir(Constant.PHOTOPATH)
                    .close();
        // After this, saved setting changes no longer reach onValueChange.
        Machine.getInstance().removeAllOnSaveValueChangeListeners();

        try {
            // The DAO session exists only after a successful initDb, hence the flag check. Any
            // failure while clearing is ignored.
            if (Machine.getInstance().dbInitFlag)
                MyDBUtils.getDaoSession().clear();
        } catch (Exception e) {
        }

        if (Machine.getInstance().isShowToLed)
            LEDUtil.closeLED();
        // Dismisses the eye-check presentation so it does not stay on the second display after
        // this activity.
        if (lastDisplayPresentation != null) {
            lastDisplayPresentation.dismiss();
        }
        FingerUtil.getInstence().close();
        if (isChangeApp) {
            Machine.testStudents.clear();
            Machine.testStudent = null;
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
        } else {
            // A committed factory reset schedules the relaunch and ends the process itself.
            if (factoryResetRestart != null) factoryResetRestart.restartAfterCleanup();
            System.gc();
            System.exit(0);
        }
        stop();
        stop433();
        stopCamera();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    Presentation lastDisplayPresentation;
    DisplayManager mDisplayManager;

    public Presentation getEyesCheckPresenter() {
        return lastDisplayPresentation;
    }

    public void showPersentation(final Presentation persentation) {
        // Does nothing when fewer than two displays exist. Otherwise, after 100 ms, it dismisses
        // any previous presentation and shows and remembers the new one, so this method keeps one
        // presentation at a time.
        if (mDisplayManager.getDisplays().length < 2) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastDisplayPresentation != null) {
                    lastDisplayPresentation.dismiss();
                    lastDisplayPresentation = null;
                }
                persentation.show();
                lastDisplayPresentation = persentation;
            }
        }, 100);

    }

    private final String ACTION_HDMI_PLUG = "android.intent.action.HDMI_PLUG";
    private final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";

    public void registerReceiverHdmiBroadcastReceiver() {
        // Registers broadcastReceiver for HDMI and audio plug actions. Only this call registers
        // the receiver, and it runs only for the eyesight device type.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HDMI_PLUG);
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.media.action.HDMI_AUDIO_PLUG");
        intentFilter.addAction("android.media.EXTRA_RINGER_MODE");
        intentFilter.addAction("android.media.extra.AUDIO_PLUG_STATE");
        intentFilter.addAction("android.media.extra.MAX_CHANNEL_COUNT");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.media.extra.ENCODINGS");
        intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("xxx5", "---------onReceive:" + intent.getAction());
            // Reads the plug state from the first extra whose key is state, in any letter case. An
            // Integer is used as it is and a Boolean becomes 1 or 0. Intents without that extra
            // keep -1 and change nothing.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String name = "";
                int state = -1;
                for (String key : bundle.keySet()) {
                    if (key.toLowerCase().equals("state")) {
                        Object object = bundle.get(key);
                        if (object != null) {
                            if (object instanceof Integer) {
                                state = (int) object;

                            } else if (object instanceof Boolean) {
                                state = (boolean) object ? 1 : 0;
                            }
                        }
                        break;
                    }
                }
                Log.i("xxx5", "name:" + name + ",statue:" + (state == 0 ? "remove" : "plugged"));
                switch (state) {
                    case 1:
                        // On plug-in, a pool thread waits 1 s and then, on the UI thread, fetches
                        // the displays again. If a second display exists, the HDMI adjust page is
                        // refreshed through onHiddenChanged(false) when it is current; otherwise
                        // the eye-check presentation is shown on that display.
                        ThreadPoolUtils.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDisplayManager = (DisplayManager) HomeActivity.this.getSystemService(Context.DISPLAY_SERVICE);
                                        if (mDisplayManager.getDisplays().length > 1) {
                                            AudioManager audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
                                            if (currentFragment != null && currentFragment instanceof AdjustHDMIFragment) {
                                                currentFragment.onHiddenChanged(false);
                                            } else {
                                                Presentation presentation = new EyesCheckPresenter(HomeActivity.this, mDisplayManager.getDisplays()[1]);

                                                showPersentation(presentation);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case 0:
                        // On removal, the last presentation is dismissed, but the reference is
                        // kept.
                        if (lastDisplayPresentation != null) {
                            lastDisplayPresentation.dismiss();
                        }

                        break;
                }
            }

        }
    };

    public void updateEventCode() {
        // Resolves the exam event code on a pool thread and stores it in Machine. The user class
        // path is built from platformEnName: for an English name Abc it becomes
        // com.mirefen.sport.bean.abc.AbcUser. That class is instantiated to get the annotation
        // class, and examEventCode is read reflectively from the annotation found for an event
        // name. Any failure leaves the code as an empty string.
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String examEventGirl = "";
                //获取考试项注解的属性值
                Machine.getInstance().userClassPath = "com.mirefen.sport.bean." + Machine.getInstance().platformEnName.toLowerCase() + "." + Machine.getInstance().platformEnName + "User";
                //长跑
                if (Machine.getInstance().isLongRunning) {
                    // Long-run mode looks up two fixed event names, storing the first as the
                    // girls' code and the second as the boys' code.
                    String examEventBoy = "";
                    try {
                        Class<?> aClass = Class.forName(Machine.getInstance().userClassPath);
                        IUploadUser iUpload = (IUploadUser) aClass.newInstance();
                        String exameventClassPath = iUpload.getExameventAnnotationClassPath();
                        Class<?> exameventClass = Class.forName(exameventClassPath);
                        Object annotationObjectGirl = Constant.getExamEventCodeByAnnotationClass("800米跑", exameventClass);
                        Object annotationObjectBoy = Constant.getExamEventCodeByAnnotationClass("1000米跑", exameventClass);
                        if (annotationObjectGirl != null) {
                            boolean canNotOrder = false;
                            Method method = null;
                            try {
                                // getDeclaredMethod is tried first, and getMethod is the fallback
                                // when it throws. If the fallback also throws, the outer catch
                                // leaves the remaining codes empty.
                                method = exameventClass.getDeclaredMethod("examEventCode");
                            } catch (Exception e) {
                                if (!canNotOrder) {
                                    method = exameventClass.getMethod("examEventCode");
                                }
                            }
                            AccessibleObject.setAccessible(new Method[]{method}, true);
                            Object obj = method.invoke(annotationObjectGirl);
                            if (obj != null)
                                examEventGirl = (String) obj;
                        }
                        if (annotationObjectBoy != null) {
                            boolean canNotOrder = false;
                            Method method = null;
                            try {
                                method = exameventClass.getDeclaredMethod("examEventCode");
                            } catch (Exception e) {
                                if (!canNotOrder) {
                                    method = exameventClass.getMethod("examEventCode");
                                }
                            }
                            AccessibleObject.setAccessible(new Method[]{method}, true);
                            Object obj = method.invoke(annotationObjectBoy);
                            if (obj != null)
                                examEventBoy = (String) obj;
                        }
                    } catch (ClassNotFoundException | IllegalAccessException e) {
                    } catch (Exception e) {
                    }
                    // Both locals are written after the try, so a failure during the boys' lookup
                    // still keeps a girls' code that was already found.
                    Machine.getInstance().examEventBoy = examEventBoy;
                    Machine.getInstance().examEventGirl = examEventGirl;
                    XLog.i("is long running update event boy code:" + Machine.getInstance().examEventBoy + ",girl code:" + Machine.getInstance().examEventGirl);
                } else {
                    String examEvent = "";
                    try {
                        Class<?> aClass = Class.forName(Machine.getInstance().userClassPath);
                        IUploadUser iUpload = (IUploadUser) aClass.newInstance();
                        String exameventClassPath = iUpload.getExameventAnnotationClassPath();
                        Class<?> exameventClass = Class.forName(exameventClassPath);
                        // Other modes look up the single event matching the configured
                        // projectName.
                        Object annotationObject = Constant.getExamEventCodeByAnnotationClass(Machine.getInstance().projectName, exameventClass);
                        if (annotationObject != null) {
                            boolean canNotOrder = false;
                            Method method = null;
                            try {
                                method = exameventClass.getDeclaredMethod("examEventCode");
                            } catch (Exception e) {
                                if (!canNotOrder) {
                                    method = exameventClass.getMethod("examEventCode");
                                }
                            }
                            AccessibleObject.setAccessible(new Method[]{method}, true);
                            Object obj = method.invoke(annotationObject);
                            if (obj != null)
                                examEvent = (String) obj;
                        }
                    } catch (ClassNotFoundException | IllegalAccessException e) {
                    } catch (Exception e) {
                    }
                    Machine.getInstance().examEvent = examEvent;
                    XLog.i("update event code:" + Machine.getInstance().examEvent);
                }
            }
        });

    }

    private void syncDateTime() {
        // When the base URL contains the marker checked below, NETTIME is stored as server time
        // minus local time in milliseconds; for a server time of 1000 and a local time of 900, the
        // stored offset is 100. Otherwise NETTIME is reset to 0.
        String url = Machine.getInstance().url;
        // A trailing slash is added so that the request path joins as channel/datetime under the
        // base URL.
        if (!url.endsWith("/")) url = url + "/";
        if (url.contains("yousen")) {
            RequestParams params = new RequestParams(url + "channel/datetime");
            // The request is asynchronous. On an error only a toast shows the message, and NETTIME
            // keeps its previous value.
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    BaseResponse<Long> fromJson = GsonUtils.fromJson(result, GsonUtils.getType(BaseResponse.class, Long.class));
                    // Only a response marked as successful updates the offset and shows the
                    // success toast.
                    if (fromJson.isSuccess()) {
                        SPUtils.getInstance().put("NETTIME", fromJson.getResult() - System.currentTimeMillis());
                        ToastUtils.showLong("校准时间成功");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(ex.getMessage());
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            SPUtils.getInstance().put("NETTIME", 0L);
        }
    }
}
