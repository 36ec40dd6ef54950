/*
 * Keeps the settings screen's widgets and the shared Machine singleton (plus a few SPUtils
 * preference keys) in step. The constructor builds a serial-name exclusion pattern from the device
 * model and registers a one-shot layout listener. init fills the channel, platform and project
 * lists, then copies the current settings into the widgets. Only on the first layout pass does
 * setOnListeners attach this presenter to checkboxes, radio groups and spinners, so values set
 * during an earlier init are not echoed back. After that, each toggle or selection writes straight
 * to Machine or preferences, while text fields are checked and stored only when save is pressed.
 */
package com.mirefen.sport.presenter;

import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorlalor.cn.recorder.util.SystemValue;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.annotation.ArmyProject;
import com.mirefen.sport.annotation.ChildrenProject;
import com.mirefen.sport.annotation.FireFitnessProject;
import com.mirefen.sport.annotation.NationalProject;
import com.mirefen.sport.annotation.StudentProject;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.PlatformItem;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.dialog.ChangeAppDialog;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.LepaoSet;
import com.mirefen.sport.dialog.LoginDialog;
import com.mirefen.sport.dialog.PlatformDialog;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.usb.AutoCheckCmdModule;
import com.mirefen.sport.usb.BaseServer;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.CameraUtil;
import com.mirefen.sport.utils.MyRegexUtils;

import common.lib.utils.PrefUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BaseSettingPresenter extends BasePresenter implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Pattern of serial device names, without the "/dev/" prefix, that automatic command-module
     * detection from cb_auto_check skips. It is filled in the constructor and matched with
     * String.matches, so a name must match as a whole.
     */
    protected String regex = "";

    /**
     * Helper presenter created in init over the same fragment and root view.
     */
    VolumePresenter volumePresenter;
    @BindView(R.id.cb_temp_num)
    CheckBox cbTempNum;
    @BindView(R.id.cb_voice_broadcast)
    CheckBox cbVoiceBroadcast;
    @BindView(R.id.cb_score_broadcast)
    CheckBox cbScoreBroadcast;
    @BindView(R.id.cb_read_time_upload)
    CheckBox cbReadTimeUpload;
    @BindView(R.id.cb_show_log)
    CheckBox cbShowLog;
    @BindView(R.id.cb_auto_save)
    CheckBox cbAutoSave;
    @BindView(R.id.cb_repeat_test)
    CheckBox cbRepeatTest;
    @BindView(R.id.cb_auto_check)
    CheckBox cbAutoCheck;
    @BindView(R.id.rb_get_best)
    RadioButton rbGetBest;
    @BindView(R.id.rb_get_curr)
    RadioButton rbGetCurr;
    @BindView(R.id.et_socket_ip)
    EditText etSocketIp;
    @BindView(R.id.rg_upload_type)
    RadioGroup rgUploadType;
    @BindView(R.id.rg_sports_type)
    RadioGroup rgSportsType;
    @BindView(R.id.rg_get_score)
    RadioGroup rgGetScore;
    //是否上传nb服务器
    @BindView(R.id.cb_nb_upload)
    CheckBox cbNbUpload;
    @BindView(R.id.et_request)
    EditText etRequest;
    @BindView(R.id.et_upload)
    EditText etUpload;
    //是否支持指纹输入
    @BindView(R.id.cb_finger_input)
    CheckBox cbFingerInput;
    @BindView(R.id.et_device_mac)
    EditText etDeviceMac;
    @BindView(R.id.et_interval)
    EditText etInterval;
    @BindView(R.id.btn_nb_network)
    Button btnNbNetwork;
    @BindView(R.id.button_recover_factory)
    Button buttonRecoverFactory;
    @BindView(R.id.button_advanced_setting)
    Button buttonAdvancedSetting;
    @BindView(R.id.button_change_app)
    Button buttonChangeApp;

    @BindView(R.id.button_save)
    Button buttonSave;
    @BindView(R.id.et_delay_sec)
    EditText etDelaySec;
    @BindView(R.id.cb_show_instructions)
    CheckBox cbShowInstructions;
    @BindView(R.id.sp_select_serial)
    AppCompatSpinner spSelectSerial;
    @BindView(R.id.btn_getWifi)
    Button btnGetWifi;
    @BindView(R.id.cb_show_to_led)
    CheckBox cbShowToLed;
    @BindView(R.id.rb_upload_web)
    RadioButton rbUploadWeb;
    @BindView(R.id.rb_upload_pc)
    RadioButton rbUploadPc;
    @BindView(R.id.rb_sports_test)
    RadioButton rbSportsTest;
    @BindView(R.id.rb_sports_meet)
    RadioButton rbSportsMeet;
    @BindView(R.id.rb_num_add1)
    RadioButton rbNumAdd1;
    @BindView(R.id.rb_next_student)
    RadioButton rbNextStudent;
    @BindView(R.id.rb_next_group)
    RadioButton rbNextGroup;
    @BindView(R.id.rg_increment_type)
    RadioGroup rgIncrementType;
    @BindView(R.id.cb_write_score_to_card)
    CheckBox cbWriteScoreToCard;
    //串口或usb命令模块
    @BindView(R.id.rg_cmd_module)
    RadioGroup rgCmdModule;
    @BindView(R.id.rb_cmd_module_serial)
    RadioButton rbCmdModuleSerial;
    @BindView(R.id.rb_cmd_module_usb)
    RadioButton rbCmdModuleUsb;

    List<String> autoSaveTimeList;
    /**
     * Channel numbers as strings, sorted in descending numeric order in init; a spinner position
     * indexes straight into this list, so its order must match the adapter.
     */
    List<String> channelList;
    /**
     * Project names taken from the keys of deviceNameAndTestCountMap and sorted by Chinese
     * collation; onItemSelected reads it by spinner position.
     */
    List<String> projectList;
    @BindView(R.id.sp_select_channel)
    AppCompatSpinner spSelectChannel;
    @BindView(R.id.sp_select_project)
    AppCompatSpinner spSelectProject;

    /**
     * Tap counter for the five-tap gesture on view_platform; clickTime holds the elapsedRealtime
     * of the previous tap in milliseconds.
     */
    int clickCount = 0;
    long clickTime = 0;

    /**
     * Project name to test count for the current app type; only its keys are used here, to build
     * projectList.
     */
    Map<String, Integer> deviceNameAndTestCountMap;

    @BindView(R.id.cb_face_recognition)
    CheckBox cbFaceRecognition;

    @BindView(R.id.rg_led)
    RadioGroup rgLed;
    @BindView(R.id.rb_wifi_led)
    RadioButton rbWifiLed;
    @BindView(R.id.rb_serial_led)
    RadioButton rbSerialLed;

    @BindView(R.id.cb_highLever)
    CheckBox cbHighLever;

    @BindView(R.id.cb_433)
    CheckBox cb_433;

    @BindView(R.id.cb_train)
    CheckBox cb_train;

    @BindView(R.id.cb_camera)
    CheckBox cbCamera;

    @BindView(R.id.cb_delete_video)
    CheckBox cb_delete_video;

    @BindView(R.id.tv_camera_id)
    TextView tvCameraId;

    @BindView(R.id.rb_scan_empty)
    RadioButton rbScanEmpty;
    @BindView(R.id.view_platform)
    View viewPlatform;
    @BindView(R.id.sp_select_platform)
    AppCompatSpinner spSelectPlatform;
    /**
     * Platform entries sorted in init; sp_select_platform positions index into this list.
     */
    ArrayList<PlatformItem> platformItemList;

    @Override
    public void init() {
        volumePresenter = new VolumePresenter(frg, rootView);
        // Restarts the hidden five-tap gesture whenever the screen is initialised again.
        clickCount = 0;

        channelList = new ArrayList<>();
        projectList = new ArrayList<>();
        String[] channels = mContext.getResources().getStringArray(R.array.channels);
        platformItemList = Constant.getPlatformItems();
        for (String c : channels) {
            channelList.add(c);
        }
        // appType values 0 to 4 each pick one project annotation class; any other value passes
        // null to Constant.getProjectAndTestCountMap. For example, appType 3 lists the ArmyProject
        // projects.
        switch (Machine.getInstance().appType) {
            case 0:
                deviceNameAndTestCountMap = Constant.getProjectAndTestCountMap(StudentProject.class);
                break;
            case 1:
                deviceNameAndTestCountMap = Constant.getProjectAndTestCountMap(NationalProject.class);
                break;
            case 2:
                deviceNameAndTestCountMap = Constant.getProjectAndTestCountMap(ChildrenProject.class);
                break;
            case 3:
                deviceNameAndTestCountMap = Constant.getProjectAndTestCountMap(ArmyProject.class);
                break;
            case 4:
                deviceNameAndTestCountMap = Constant.getProjectAndTestCountMap(FireFitnessProject.class);
                break;
            default:
                deviceNameAndTestCountMap = Constant.getProjectAndTestCountMap(null);
                break;

        }
        for (String name : deviceNameAndTestCountMap.keySet()) {
            projectList.add(name);
        }
        // A Collator for Locale.CHINA orders the project names by Chinese collation rules rather
        // than by raw character codes.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(projectList, collator);
        // Parses both entries and returns o2 - o1, which gives descending numeric order. For
        // example, "2", "10", "1" sorts to "10", "2", "1", where a plain string sort would put
        // "10" before "2". Every entry in the channels array must parse as an int, or parseInt
        // throws.
        Collections.sort(channelList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.parseInt(o2) - Integer.parseInt(o1);
            }
        });
        // Ordering comes from PlatformItem's own natural ordering.
        Collections.sort(platformItemList);
        SpinnerPresenterUtils.setSpinner(mContext, spSelectChannel, channelList,
                String.valueOf(Machine.getInstance().channel));
        // When exactly one platform exists, it is written into Machine first, so the spinner below
        // selects it.
        if (platformItemList.size() == 1) {
            Machine.getInstance().setPlatform(platformItemList.get(0).name);
        }
        SpinnerPresenterUtils.setSpinner(mContext, spSelectPlatform,
                platformItemList, Machine.getInstance().platform);
        SpinnerPresenterUtils.setSpinner(mContext, spSelectProject,
                projectList, Machine.getInstance().projectName);

        // The serial spinner is pre-filled only when a serial command module is configured, that
        // is, not USB and cmdSerial is non-empty. Otherwise it stays empty, and choosing the
        // serial radio later starts detection, because that handler checks for an empty adapter.
        if (!Machine.getInstance().isUsbModule && !TextUtils.isEmpty(Machine.getInstance().cmdSerial)) {
            SpinnerPresenterUtils.setSpinner(mContext, spSelectSerial,
                    new String[]{Machine.getInstance().cmdSerial}, Machine.getInstance().cmdSerial);
            rbCmdModuleSerial.setChecked(true);
        }

        cbTempNum.setChecked(Machine.getInstance().isAllowTemp());
        cbReadTimeUpload.setChecked(Machine.getInstance().isUploadRealTime());
        cbShowLog.setChecked(Machine.getInstance().isShowLog);
        cbAutoSave.setChecked(Machine.getInstance().isAutoSave);
        cbShowInstructions.setChecked(Machine.getInstance().isShowInstructions);
        etSocketIp.setText(Machine.getInstance().getSocketServer());
        cbRepeatTest.setChecked(Machine.getInstance().isAllowRetest());
        // With LED display over Wi-Fi turned on, the interval is raised to at least 100 and stored
        // back before it is shown. For example, a stored 50 becomes 100, while 150 is kept.
        if (Machine.getInstance().isShowToLed && Machine.getInstance().isWifiLed &&
                Machine.getInstance().interval < 100) {
            Machine.getInstance().setInterval(100);
        }
        etInterval.setText(String.valueOf(Machine.getInstance().interval));
        etDelaySec.setText(String.valueOf(Machine.getInstance().autoSaveDelayTime));
        rbUploadWeb.setChecked(Machine.getInstance().isUploadToWeb());
        rbUploadPc.setChecked(!Machine.getInstance().isUploadToWeb());
        rbSportsTest.setChecked(Machine.getInstance().isSportTest());
        rbSportsMeet.setChecked(!Machine.getInstance().isSportTest());
        cbScoreBroadcast.setChecked(Machine.getInstance().isBroadcastScore());
        cbVoiceBroadcast.setChecked(Machine.getInstance().isVoiceBroadcast());
        etDeviceMac.setText(Machine.getInstance().getMac());
        cbNbUpload.setChecked(Machine.getInstance().isNbUpload());
        cbShowToLed.setChecked(Machine.getInstance().isShowToLed());
        cbWriteScoreToCard.setChecked(Machine.getInstance().isWriteScoreToCard);
        cbFingerInput.setChecked(Machine.getInstance().isUseFingerInput());
        cbFaceRecognition.setChecked(Machine.getInstance().isOpenFaceRecognition);
        cbHighLever.setChecked(SPUtils.getInstance().getBoolean("HIGHLEVEL", false));
        cb_433.setChecked(SPUtils.getInstance().getBoolean("433", false));
        cb_train.setChecked(SPUtils.getInstance().getBoolean("TRAIN", false));
        cbCamera.setChecked(SPUtils.getInstance().getBoolean("CAMERA", false));
        cb_delete_video.setChecked(SPUtils.getInstance().getBoolean("deleteAfterUpload", true));
        tvCameraId.setText(SPUtils.getInstance().getString("DEVICEID", ""));
        rbGetBest.setChecked(Machine.getInstance().isBest);
        rbGetCurr.setChecked(!Machine.getInstance().isBest);
        rbWifiLed.setChecked(Machine.getInstance().isWifiLed);
        rbSerialLed.setChecked(!Machine.getInstance().isWifiLed);
        // Increment types 1 to 4 map to the four radio buttons, matching the reverse mapping in
        // the rg_increment_type handler; any other value leaves all four unchecked.
        switch (Machine.getInstance().getIncrementType()) {
            case 1:
                rbScanEmpty.setChecked(true);
                break;
            case 2:
                rbNumAdd1.setChecked(true);
                break;
            case 3:
                rbNextStudent.setChecked(true);
                break;
            case 4:
                rbNextGroup.setChecked(true);
                break;
            default:
                rbScanEmpty.setChecked(false);
                rbNumAdd1.setChecked(false);
                rbNextStudent.setChecked(false);
                rbNextGroup.setChecked(false);
                break;
        }

        // The stored request and upload paths fall back to these defaults when nothing has been
        // saved under ETREQUEST or ETUPLOAD.
        etRequest.setText(SPUtils.getInstance().getString("ETREQUEST", "exam-layout/GetExamineeList"));
        etUpload.setText(SPUtils.getInstance().getString("ETUPLOAD", "exam-layout/ScoreSubmit"));

        tvCameraId.requestFocus();
        // Starts a camera check from the IME search or done action, or from a hardware Enter key.
        // Returning true consumes the event; returning false lets default editor handling
        // continue.
        tvCameraId.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                //点击搜索按钮
                String input = tvCameraId.getText().toString().trim();
                // Empty input shows a toast and consumes the action without starting a search.
                if (StringUtils.isEmpty(input)) {
                    ToastUtils.showShort("摄像头ID不能为空");
                    return true;
                }
                checkCameraId(input);
            } else {
                // Only ACTION_DOWN of Enter is acted on, so the matching key-up does not start a
                // second check.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && tvCameraId.getText() != null
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String input = tvCameraId.getText().toString().trim();
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showShort("摄像头ID不能为空");
                        return true;
                    }
                    checkCameraId(input);
                } else {
                    // Any other action or key is left to the default handling.
                    return false;
                }
            }
            return true;
        });

    }

    public BaseSettingPresenter(BaseFragment frg, View parent) {
        super(frg, parent);
        // Attaching listeners is deferred to the first global layout (see
        // mOnGlobalLayoutListener), so widget state set before that pass does not reach the change
        // handlers.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                mOnGlobalLayoutListener);
        // On the two listed board models, the pattern also matches ttyS1, ttyS3 and ttysWK3. For
        // example, an rfidSerial of "/dev/ttyS4" gives "tty(S1|S3|sWK3)|ttyS4". On other models
        // only the RFID port name is matched. rfidSerial must be non-null here, or replace throws.
        // The name is used as a regex as-is.
        switch (Build.MODEL) {
            case "rk3288"://预留ttyS1、ttyS3、ttysWK3及rfid串口
            case "rk3566_r":
                regex = "tty(S1|S3|sWK3)|" + Machine.getInstance().rfidSerial.replace("/dev/", "");
                break;
            default://预留rfid
                regex = Machine.getInstance().rfidSerial.replace("/dev/", "");
                break;
        }
    }

    List<String> mSerialList = new ArrayList<>();

    /**
     * Removes itself before doing its work, so the listeners are attached only once per
     * registration.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    mOnGlobalLayoutListener);
            setOnListeners();
        }
    };

    /**
     * Registers this presenter with every spinner, checkbox and radio group whose changes the
     * handlers below store. It is called once from the layout listener.
     */
    public void setOnListeners() {
        spSelectChannel.setOnItemSelectedListener(this);
        spSelectPlatform.setOnItemSelectedListener(this);
        spSelectProject.setOnItemSelectedListener(this);
        cbTempNum.setOnCheckedChangeListener(this);
        cbReadTimeUpload.setOnCheckedChangeListener(this);
        cbShowLog.setOnCheckedChangeListener(this);
        cbAutoSave.setOnCheckedChangeListener(this);
        cbRepeatTest.setOnCheckedChangeListener(this);
        cbAutoCheck.setOnCheckedChangeListener(this);
        rgUploadType.setOnCheckedChangeListener(this);
        rgSportsType.setOnCheckedChangeListener(this);
        rgIncrementType.setOnCheckedChangeListener(this);
        rgCmdModule.setOnCheckedChangeListener(this);
        rgGetScore.setOnCheckedChangeListener(this);
        rgLed.setOnCheckedChangeListener(this);
        cbVoiceBroadcast.setOnCheckedChangeListener(this);
        cbScoreBroadcast.setOnCheckedChangeListener(this);
        cbNbUpload.setOnCheckedChangeListener(this);
        cbShowToLed.setOnCheckedChangeListener(this);
        cbWriteScoreToCard.setOnCheckedChangeListener(this);
        cbFingerInput.setOnCheckedChangeListener(this);
        cbShowInstructions.setOnCheckedChangeListener(this);
        cbFaceRecognition.setOnCheckedChangeListener(this);
        cbHighLever.setOnCheckedChangeListener(this);
        cb_433.setOnCheckedChangeListener(this);
        cb_train.setOnCheckedChangeListener(this);
        cbCamera.setOnCheckedChangeListener(this);
        cb_delete_video.setOnCheckedChangeListener(this);
        // These two writes come after the listeners are attached, so they reach the handlers
        // whenever they change the widget state. A true auto-check flag starts detection right
        // away. A true USB flag goes through the rg_cmd_module handler and stores
        // setUsbModule(true) again.
        cbAutoCheck.setChecked(Machine.getInstance().isAutoCheckCmdModule);
        rbCmdModuleUsb.setChecked(Machine.getInstance().isUsbModule);

        // A long press on the factory-reset button asks for login, then shows the fragment for the
        // button_advanced_setting id, just as a normal click on the advanced-settings button does.
        buttonRecoverFactory.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                frg.showLoginDialog(new LoginDialog.LoginCallBack() {
                    @Override
                    public void onLoginSuccess(String name) {
                        frg.showFragmentById(R.id.button_advanced_setting);
                    }
                });
                return true;
            }
        });

        buttonAdvancedSetting.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, so Android does not consume the long press, and the view's normal
                // click handling can still run when the finger lifts.
                new LepaoSet(mContext, R.style.dialog).show();
                return false;
            }
        });
    }

    /**
     * Accepts either JSON text with an "ID" field or a bare camera ID. JSON without "ID" leaves
     * the ID empty, and the search still runs with "". A parse error is caught before the loading
     * indicator is shown, so nothing else happens.
     */
    private void checkCameraId(String codeJson) {
        try {
            String cameraId = "";
            if (codeJson.contains("{")) {
                JSONObject jsonObject = new JSONObject(codeJson);
                if (jsonObject.has("ID")) {
                    cameraId = jsonObject.getString("ID");
                }
            } else {
                cameraId = codeJson;
            }
            frg.showLoading();
            frg.refresh("正在验证摄像头");
            // The field shows the extracted ID, not the raw JSON, while the search runs.
            tvCameraId.setText(cameraId);
            CameraUtil.getInstence().startSearch(cameraId, new CameraUtil.SearchCall() {
                @Override
                public void searchResponse(boolean success) {
                    frg.hideLoading();
                    // On success, the ID that CameraUtil placed in SystemValue.deviceId is shown
                    // and saved under DEVICEID. On failure, the saved ID is cleared only when
                    // SystemValue.deviceId is empty, so an earlier binding survives a failed
                    // lookup.
                    if (success) {
                        tvCameraId.setText(SystemValue.deviceId);
                        SPUtils.getInstance().put("DEVICEID", SystemValue.deviceId);
                        ToastUtils.showShort("摄像头绑定成功");
                    } else {
                        if (TextUtils.isEmpty(SystemValue.deviceId)) {
                            ToastUtils.showShort("验证失败，请检查摄像头网络是否正常");
                            SPUtils.getInstance().put("DEVICEID", "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Butter Knife sends clicks here only for the resource IDs listed in the annotation, and the
     * switch below dispatches by view id. A new case also needs its ID added to that list.
     */
    @OnClick({2131296326, 2131296357, 2131296408, 2131296413, 2131297037, 2131296362, 2131296320, 2131296914,
            2131296915})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_getWifi:
                getWifi();
                break;
            case R.id.button_advanced_setting:
                // Advanced settings open only after a successful login.
                frg.showLoginDialog(new LoginDialog.LoginCallBack() {
                    @Override
                    public void onLoginSuccess(String name) {
                        frg.showFragmentById(R.id.button_advanced_setting);
                    }
                });
                break;
            case R.id.button_change_app:
                // The app-switch dialog likewise requires a login first.
                frg.showLoginDialog(new LoginDialog.LoginCallBack() {
                    @Override
                    public void onLoginSuccess(String name) {
                        new ChangeAppDialog(mContext).show();
                    }
                });
                break;
            case R.id.button_recover_factory:
                // Factory reset needs both a login and a confirmation in CommonDialog before
                // FactoryResetJob runs.
                frg.showLoginDialog(new LoginDialog.LoginCallBack() {
                    @Override
                    public void onLoginSuccess(String name) {
                        new CommonDialog(mContext).setTitle(mContext.getString(R.string.ui_recover_factory))
                                .show(new CommonDialog.ConfirmCallBack() {
                                    @Override
                                    public void onConfirm() {
                                        // Clears the settings, then restarts the app through LoadingActivity.
                                        FactoryResetJob.begin(frg);
                                    }
                                });
                    }
                });


                break;
            case R.id.button_save:
                String mac = etDeviceMac.getText().toString().trim();
                // The MAC and socket server are stored before any validation, so they are kept
                // even when a later interval or delay check fails and returns.
                Machine.getInstance().setMac(mac);

                String socketServer = etSocketIp.getText().toString().trim();
                Machine.getInstance().setSocketServer(socketServer);

                String strInterval = etInterval.getText().toString().trim();
                // A failed range check shows a toast and returns, leaving the interval, delay and
                // paths unsaved and the screen still open.
                if (!MyRegexUtils.checkIntervalRange(strInterval)) {
                    ToastUtils.showShort(R.string.msg_invalid_interval);
                    return;
                }
                int interval = Integer.parseInt(strInterval);
                Machine.getInstance().setInterval(interval);

                String saveTimeStr = etDelaySec.getText().toString().trim();
                // The delay must be all digits and between 0 and 10 seconds. "11" and "-1" are
                // rejected, while "0" and "10" are stored.
                if (!MyRegexUtils.checkIsDigit(saveTimeStr)) {
                    ToastUtils.showShort(R.string.msg_invalid_save_delay_time);
                    return;
                } else {
                    int saveTime = Integer.parseInt(saveTimeStr);
                    if (saveTime < 0 || saveTime > 10) {
                        ToastUtils.showShort(R.string.msg_invalid_save_delay_time);
                        return;
                    }
                    Machine.getInstance().setAutoSaveDelayTime(saveTime);
                }
                // The request and upload paths are stored untrimmed, unlike the other fields.
                SPUtils.getInstance().put("ETREQUEST", etRequest.getText().toString());
                SPUtils.getInstance().put("ETUPLOAD", etUpload.getText().toString());
                ToastUtils.showShort(R.string.msg_save_success);
                // After a full save, the home fragment is shown.
                frg.showFragmentById(R.id.button_home);
                break;
            case R.id.tv_camera_search://按钮搜索
                frg.showLoading("正在搜素");
                // An empty ID asks CameraUtil to search for any camera. Unlike checkCameraId, a
                // failure here only shows a toast and never clears the saved DEVICEID.
                CameraUtil.getInstence().startSearch("", new CameraUtil.SearchCall() {
                    @Override
                    public void searchResponse(boolean success) {
                        frg.hideLoading();
                        if (success) {
                            ToastUtils.showShort("摄像头绑定成功");
                            tvCameraId.setText(SystemValue.deviceId);
                            SPUtils.getInstance().put("DEVICEID", SystemValue.deviceId);
                        } else {
                            if (TextUtils.isEmpty(SystemValue.deviceId)) {
                                ToastUtils.showShort("搜索完成，未搜索到摄像头");
                            }
                        }
                    }
                });
                break;
            case R.id.view_platform:
                // Five taps, each within 3000 ms of the one before, reveal the platform spinner
                // and open PlatformDialog. A longer gap restarts the count at 1. For example, taps
                // at 0, 1.0, 2.5, 4.0 and 5.5 s count 1 to 5 and trigger it, but a 3.5 s pause
                // before the fifth tap resets the count to 1.
                clickCount++;
                if (SystemClock.elapsedRealtime() - clickTime > 3000) {
                    clickCount = 1;
                    clickTime = SystemClock.elapsedRealtime();
                    return;
                }
                // The window is measured from the previous tap, not the first, because clickTime
                // moves on every tap.
                clickTime = SystemClock.elapsedRealtime();
                if (clickCount == 5) {
                    spSelectPlatform.setVisibility(View.VISIBLE);
                    new PlatformDialog(mContext).show();
                    clickCount = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the device's MAC address from DeviceUtils into the field; it is stored in Machine only
     * when save is pressed.
     */
    public void getWifi() {
        etDeviceMac.setText(DeviceUtils.getMacAddress());
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox maps to one Machine setter or one SPUtils key. The keys used here must
        // match the ones init reads, or the box will not show the stored value.
        switch (buttonView.getId()) {
            case R.id.cb_temp_num:
                Machine.getInstance().setAllowTemp(isChecked);
                break;
            case R.id.cb_voice_broadcast:
                Machine.getInstance().setVoiceBroadcast(isChecked);
                break;
            case R.id.cb_score_broadcast:
                Machine.getInstance().setBroadcastScore(isChecked);
                break;
            case R.id.cb_read_time_upload:
                Machine.getInstance().setUploadRealTime(isChecked);
                break;
            case R.id.cb_show_log:
                Machine.getInstance().setShowLog(isChecked);
                break;
            case R.id.cb_show_instructions:
                Machine.getInstance().setShowInstructions(isChecked);
                break;
            case R.id.cb_auto_save:
                Machine.getInstance().setAutoSave(isChecked);
                break;
            case R.id.cb_repeat_test:
                Machine.getInstance().setAllowRetest(isChecked);
                break;
            case R.id.cb_nb_upload:
                Machine.getInstance().setNbUpload(isChecked);
                break;
            case R.id.cb_show_to_led://串口LED与ttyS1串口cmd模块冲突
                // The LED display is refused when the serial LED is chosen and the command serial
                // ends with "ttyS1" ("/dev/ttyS11" does not match). Unchecking the box re-enters
                // this method with isChecked false, which stores setShowToLed(false).
                if (isChecked && !Machine.getInstance().isWifiLed && !TextUtils.isEmpty(Machine.getInstance().cmdSerial)
                        && Machine.getInstance().cmdSerial.endsWith("ttyS1")) {
                    ToastUtils.showShort(R.string.msg_serial_use_for_cmd_moudle);
                    cbShowToLed.setChecked(false);
                    return;
                }
                Machine.getInstance().setShowToLed(isChecked);
                break;
            case R.id.cb_write_score_to_card:
                Machine.getInstance().setWriteScoreToCard(isChecked);
                break;
            case R.id.cb_finger_input:
                Machine.getInstance().setUseFingerInput(isChecked);
                break;
            case R.id.cb_auto_check:
                // The flag is stored for both states, but detection runs only when the box is
                // checked.
                Machine.getInstance().setAutoCheckCmdModule(isChecked);
                if (isChecked) {
                    frg.showLoading();
                    frg.refresh(MyApplication.getContext().getString(R.string.checking));
                    new AutoCheckCmdModule().setCheckCmdModuleCallBack(new AutoCheckCmdModule.CheckCmdModuleCallBack() {
                                @Override
                                public void onCheckModelOnSerial(List<String> serialList, String serial) {
                                    frg.hideLoading();
                                    String fm = MyApplication.getContext().getString(R.string.fm_found_serial);
                                    ToastUtils.showShort(String.format(fm, serial));
                                    Machine.getInstance().setCmdSerial(serial);
                                    Machine.getInstance().setUsbModule(false);
                                    spSelectSerial.setOnItemSelectedListener(null);
                                    mSerialList.clear();
                                    mSerialList.add(serial);

                                    SpinnerPresenterUtils.setSpinner(mContext, spSelectSerial,
                                            new String[]{serial}, serial);
                                    spSelectSerial.setOnItemSelectedListener(BaseSettingPresenter.this);
                                    // The checkbox is reset without its listener, so the reset
                                    // does not re-enter this method.
                                    cbAutoCheck.setOnCheckedChangeListener(null);
                                    cbAutoCheck.setChecked(false);
                                    Machine.getInstance().setAutoCheckCmdModule(false);
                                    cbAutoCheck.setOnCheckedChangeListener(BaseSettingPresenter.this);
                                    // Checking the serial radio runs the rg_cmd_module handler.
                                    // The spinner now holds one entry, so no second detection
                                    // starts.
                                    rbCmdModuleSerial.setChecked(true);
                                }

                                @Override
                                public void onProgress(String msg) {
                                }

                                @Override
                                public void onCheckModelOnUsb(List<String> serialList) {
                                    frg.hideLoading();
                                    ToastUtils.showShort(R.string.not_fount_serial_set_usb_cmd_module);

                                    cbAutoCheck.setOnCheckedChangeListener(null);
                                    cbAutoCheck.setChecked(false);
                                    Machine.getInstance().setAutoCheckCmdModule(false);
                                    cbAutoCheck.setOnCheckedChangeListener(BaseSettingPresenter.this);

                                    mSerialList.clear();
                                    if(serialList != null) {
                                        mSerialList.addAll(serialList);
                                    }
                                    spSelectSerial.setOnItemSelectedListener(null);
                                    SpinnerPresenterUtils.setSpinner(mContext, spSelectSerial,
                                            mSerialList, "");
                                    spSelectSerial.setOnItemSelectedListener(BaseSettingPresenter.this);
                                    rbCmdModuleUsb.setChecked(true);
                                }
                            })
                            .setExcludeSerial(new AutoCheckCmdModule.ExcludeSerial() {
                                @Override
                                public boolean excludeUsbDevice(String serial) {
                                    return serial.matches(regex);
                                }
                            })
                            .startAutoCheck();
                }
                break;
            case R.id.cb_face_recognition:
                Machine.getInstance().setOpenFaceRecognition(isChecked);
                break;
            case R.id.cb_highLever:
                // These five keys are read back in init with the same names; only
                // deleteAfterUpload defaults to true when unset.
                SPUtils.getInstance().put("HIGHLEVEL", isChecked);
                break;
            case R.id.cb_433:
                SPUtils.getInstance().put("433", isChecked);
                break;
            case R.id.cb_train:
                SPUtils.getInstance().put("TRAIN", isChecked);
                break;
            case R.id.cb_camera:
                SPUtils.getInstance().put("CAMERA", isChecked);
                break;
            case R.id.cb_delete_video:
                SPUtils.getInstance().put("deleteAfterUpload", isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_upload_type:
                // Any checked id other than the web radio counts as upload to PC.
                Machine.getInstance().setUploadToWeb(checkedId == R.id.rb_upload_web);
                break;
            case R.id.rg_sports_type:
                Machine.getInstance().setSportTest(checkedId == R.id.rb_sports_test);
                break;
            case R.id.rg_increment_type:
                // Maps the radio ids back to increment types 1 to 4, the inverse of the switch in
                // init.
                switch (checkedId) {
                    case R.id.rb_scan_empty:
                        Machine.getInstance().setIncrementType(1);
                        break;
                    case R.id.rb_num_add1:
                        Machine.getInstance().setIncrementType(2);
                        break;
                    case R.id.rb_next_student:
                        Machine.getInstance().setIncrementType(3);
                        break;
                    case R.id.rb_next_group:
                        Machine.getInstance().setIncrementType(4);
                        break;
                }
                break;
            case R.id.rg_cmd_module:
                switch (checkedId) {
                    // Selecting serial stores non-USB mode at once. Detection runs only when the
                    // serial spinner has no adapter or no items, and this detection excludes no
                    // serial names.
                    case R.id.rb_cmd_module_serial:
                        Machine.getInstance().setUsbModule(false);
                        if (spSelectSerial.getAdapter() == null || spSelectSerial.getAdapter().getCount() == 0) {
                            frg.showLoading();
                            frg.refresh(MyApplication.getContext().getString(R.string.checking));
                            new AutoCheckCmdModule().setCheckCmdModuleCallBack(new AutoCheckCmdModule.CheckCmdModuleCallBack() {
                                        @Override
                                        public void onCheckModelOnSerial(List<String> serialList, String serial) {
                                            frg.hideLoading();
                                            String fm = MyApplication.getContext().getString(R.string.fm_found_serial);
                                            ToastUtils.showShort(String.format(fm, serial));
                                            Machine.getInstance().setCmdSerial(serial);
                                            spSelectSerial.setOnItemSelectedListener(null);
                                            mSerialList.clear();
                                            mSerialList.add(serial);

                                            SpinnerPresenterUtils.setSpinner(mContext, spSelectSerial,
                                                    mSerialList, serial);
                                            spSelectSerial.setOnItemSelectedListener(BaseSettingPresenter.this);
                                        }

                                        @Override
                                        public void onProgress(String msg) {

                                        }

                                        @Override
                                        public void onCheckModelOnUsb(List<String> serialList) {
                                            frg.hideLoading();
                                            ToastUtils.showShort(R.string.not_found_match_serial);

                                            mSerialList.clear();
                                            SpinnerPresenterUtils.setSpinner(mContext, spSelectSerial,
                                                    mSerialList, "");
                                            rbCmdModuleUsb.setChecked(true);
                                        }
                                    }).setExcludeSerial(new AutoCheckCmdModule.ExcludeSerial() {
                                        @Override
                                        public boolean excludeUsbDevice(String serial) {
                                            return false;
                                        }
                                    })
                                    .startAutoCheck();
                        }
                        break;
                    case R.id.rb_cmd_module_usb:
                        Machine.getInstance().setUsbModule(true);
                        break;
                }
                break;
            case R.id.rg_get_score:
                switch (checkedId) {
                    // Best-score mode is true for the best radio and false for the current radio;
                    // other ids change nothing.
                    case R.id.rb_get_best:
                        Machine.getInstance().setBest(true);
                        break;
                    case R.id.rb_get_curr:
                        Machine.getInstance().setBest(false);
                        break;
                }
                break;
            case R.id.rg_led:
                switch (checkedId) {
                    // Wi-Fi LED is true for the Wi-Fi radio and false for the serial radio. The
                    // LED checkbox handler reads this when it checks for the ttyS1 conflict.
                    case R.id.rb_wifi_led:
                        Machine.getInstance().setWifiLed(true);
                        break;
                    case R.id.rb_serial_led:
                        Machine.getInstance().setWifiLed(false);
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_select_platform:
                // The selected platform's name, paging flag and page size go into Machine, then
                // ServerFactory is switched with changeMode(1) and PlatformDialog opens.
                PlatformItem platform = platformItemList.get(position);
                Machine.getInstance().setPlatform(platform.name);
                Machine.getInstance().setPageUpload(platform.server.isPageUpload());
                Machine.getInstance().setPageMaxSize(platform.server.pageMaxSize());
                ServerFactory.getInstance(mContext).changeMode(1);
                new PlatformDialog(mContext).show();
                break;
            case R.id.sp_select_channel:
                // Channel text is parsed back to an int, then stored and shown in the header
                // layout.
                int n = Integer.parseInt(channelList.get(position));
                Machine.getInstance().setChannel(n);
                frg.getHeadlayout().setChannel(n);
                break;
            case R.id.sp_select_project:
                // Changing the project stores its name and the device type looked up from that
                // name. The next calls pass the test-count and test-time keys to Machine's
                // preference handler with a null preferences object.
                String projectName = projectList.get(position);
                Machine.getInstance().setProjectName(projectName);

                Machine.getInstance().setDeviceType(Constant.getDeviceTypeByProjectName(projectName));

                Machine.getInstance().onSharedPreferenceChanged(null, "key_test_count");
                Machine.getInstance().onSharedPreferenceChanged(null, "key_test_time");
                // After the project change, the database cache and the connect status are cleared.
                // The long-running presenter is created only for long-running devices.
                MyDBUtils.clearCache();

                if (Machine.getInstance().isLongRunningDevice()) {
                    LongRunningPresenter.getInstance();
                }

                BaseServer.clearConnectStatus();

                break;
            case R.id.sp_select_serial:
                // Reads by position from mSerialList, so the list must mirror the spinner's
                // current adapter.
                String serial = mSerialList.get(position);
                Machine.getInstance().setCmdSerial(serial);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the platform spinner again after the five-tap reveal; INVISIBLE keeps its layout
     * space.
     */
    public void hidePlatform() {
        spSelectPlatform.setVisibility(View.INVISIBLE);
    }

}
