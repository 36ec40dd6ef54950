/*
 * Runs the single-student fitness test screen. A student is identified by a typed number, a card,
 * an ID card, a fingerprint, a face or a network event. The start button then drives every
 * controller in ProjectUtil.getControler() through one to three attempts. Controllers report back
 * through updateUI, which writes each reading into the res1..res3 slots of
 * Machine.testStudent.testScore, keeps a best or current result, moves the gauge and can copy the
 * value to an LED display. Correction, foul, cancel and save adjust those slots before
 * SaveScorePresenter stores the score and onSaveSuccess picks the next student. State is shared
 * through static Machine fields plus mycount, isTest and finishTime, so addStudent must come
 * before start, and start must come before save or cancel.
 */
package com.mirefen.sport.frgment;

import android.Manifest;
import android.app.Presentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.rfidlib.IdCardMsg;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.adapter.ItemSelectEyeStartIndexRecyclerViewAdapter;
import com.mirefen.sport.adapter.LeftSpaceItemDecoration;
import com.mirefen.sport.adapter.SingleTesScoreRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheUser;
import com.mirefen.sport.bean.peizheng.PZBody;
import com.mirefen.sport.bean.peizheng.PZResponse;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.common.IProjectFinishListener;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.dialog.ConfirmDeleteDialog;
import com.mirefen.sport.dialog.EyeListMirrorCheckDialog;
import com.mirefen.sport.dialog.FaceRecognitionDialog;
import com.mirefen.sport.dialog.SelectInputDialog;
import com.mirefen.sport.dialog.SelectSingleTestClientIDDialog;
import com.mirefen.sport.dialog.SelectSingleTestShadowClientIDDialog;
import com.mirefen.sport.dialog.SettingDialog;
import com.mirefen.sport.finger.FingerUtil;
import com.mirefen.sport.led.LEDUtil;
import com.mirefen.sport.presenter.AutoCompleteInputNumPresenter;
import com.mirefen.sport.presenter.EyesCheckPresenter;
import com.mirefen.sport.presenter.ICCardReaderPresenter;
import com.mirefen.sport.presenter.MultiTitleTimerPresenter;
import com.mirefen.sport.presenter.SaveScorePresenter;
import com.mirefen.sport.project.EyesightCheckPro;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.project.WifiLedPro;
import com.mirefen.sport.socket.Mstsc;
import com.mirefen.sport.socket.Mstscs;
import com.mirefen.sport.socket.Order;
import com.mirefen.sport.socket.Server;
import com.mirefen.sport.suo15.StepSerial;
import com.mirefen.sport.suo15.SuoCmd;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.AppStyleUtils;
import com.mirefen.sport.utils.CameraUtil;
import com.mirefen.sport.utils.FoulUtils;
import com.mirefen.sport.utils.LogUtil;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.PicassoUtil;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.TestUtils;
import com.mirefen.sport.view.DynamometerValueAnimator;
import com.mirefen.sport.view.DynamometerViewBack;
import com.mirefen.sport.view.Headlayout;
import com.mirefen.sport.view.InstrumentPanelValueAnimator;
import com.mirefen.sport.view.InstrumentPanelViewBack;
import com.mirefen.sport.view.NormalInstrumentPanelBack;
import com.mirefen.sport.view.NormalValueAnimator;
import com.mirefen.sport.view.PulmonaryCapacityValueAnimator;
import com.mirefen.sport.view.PulmonaryCapacityViewBack;
import com.mirefen.sport.view.SitAndReachValueAnimator;
import com.mirefen.sport.view.SitAndReachViewBack;
import com.mirefen.sport.view.StandingLongJumpValueAnimator;
import com.mirefen.sport.view.StandingLongJumpViewBack;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The fragment is both the view and the finish listener of every controller (bindView,
 * setProjectFinishListener). Through the interfaces it implements, it also receives setting
 * changes, dialog results, input completion, save results and title-timer events.
 */
public class SingleTestFragment extends BaseFragment implements IProjectFinishListener,
        Machine.OnSaveValueChangeListener,
        ConfirmDeleteDialog.ConfirmDeleteCallBack,
        SelectInputDialog.SelectSingleCallBack,
        AutoCompleteInputNumPresenter.InputFinishListener,
        SaveScorePresenter.SaveScoreListener,
        MultiTitleTimerPresenter.OnCountDownTimerFinishListener {

    @BindView(R.id.button_start)
    public Button buttonStart;
    /**
     * Gauge needle and background. onValueChange("key_platform_type") rebuilds them for each
     * device type. Many methods call valueAnimator.update without a null check, so onCreateView
     * runs that case before init.
     */
    public InstrumentPanelValueAnimator valueAnimator;
    public InstrumentPanelViewBack viewBack;

    /**
     * True from the moment a test is started until save, cancel or exit. While it is false,
     * updateUI drops readings, the foul button does nothing and startTimer ignores calls.
     */
    protected boolean isTest = false;

    @BindView(R.id.rl_project_view)
    RelativeLayout rlProjectView;
    @BindView(R.id.rl_score_view)
    RelativeLayout rlScoreView;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.iv_head_img)
    ImageView ivHeadImg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_num_head)
    TextView tvNumHead;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.button_save)
    public Button buttonSave;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.recyclerViewEye)
    RecyclerView recyclerViewEye;
    @BindView(R.id.ll_eye_select)
    LinearLayout llEyeSelect;
    @BindView(R.id.actv_input_num)
    AutoCompleteTextView actvInputNum;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    @BindView(R.id.button_select_input)
    Button buttonSelectInput;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.btn_decrease)
    Button btnDecrease;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.ll_correct)
    LinearLayout llCorrect;
    @BindView(R.id.tv_test_setting)
    TextView tvTestSetting;
    @BindView(R.id.tv_test_foul)
    TextView tvTestFoul;
    @BindView(R.id.view_split)
    View viewSplit;
    @BindView(R.id.tv_score_type)
    TextView tvScoreType;

    /**
     * Shows one column per attempt for Machine.testStudent. refresh(student) follows every slot
     * change, and refresh(null) clears it after a save.
     */
    SingleTesScoreRecyclerViewAdapter singleTesScoreRecyclerViewAdapter;
    protected GridLayoutManager gridLayoutManager;
    @BindView(R.id.button_again)
    Button button_again;

    private SaveScorePresenter saveScorePresenter;
    SelectInputDialog selectInputDialog;
    ConfirmDeleteDialog mExitDialog;
    FaceRecognitionDialog faceRecognitionDialog;
    /**
     * Created lazily by delayStart and reused by later starts. closeDelayTimer cancels it and
     * drops it.
     */
    protected DelayCountDownTimer delayStartTimer;
    MultiTitleTimerPresenter titleTimerPresenter;
    AutoCompleteInputNumPresenter autoCompleteInputNumPresenter;
    /**
     * Time of the last foul state change. Together with isFoul it lets onFoul and exitFoul ignore
     * repeats of the same state within 2000 ms.
     */
    protected long foulTime;
    protected boolean isFoul;
    /**
     * elapsedRealtime of the last final reading (testStatus 0). Start and again are refused until
     * 3000 ms have passed. onAutoNextStart moves this value back to lift the block.
     */
    protected long finishTime;
    /**
     * Student table row count seen at the last init. When the count changes, selectInputDialog is
     * dropped so it is rebuilt from current data.
     */
    protected long studentCount;
    /**
     * Ordered list taken from the select dialog or a Mstscs event. After each save, incrementType
     * 3 walks this list by testIndex. The local of the same name in onFindCard shadows it.
     */
    protected List<Student> studentList;
    long startTime;
    /**
     * 1-based attempt number used by foul, correction, cancel, the final broadcast and start-time
     * capture. reset() and both save paths set it back to 1; again and onAutoNextStart increment
     * it. Example: testCount 3 and two presses of again give mycount 3, so the third final reading
     * makes bestBroadcast speak.
     */
    int mycount = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.frg_test_single, container, false);
        ButterKnife.bind(this, layout);

        // The adapter starts with no student and is filled by refresh once addStudent runs.
        singleTesScoreRecyclerViewAdapter = new SingleTesScoreRecyclerViewAdapter(null);
        // The span count equals the configured attempt count, so all attempts of one student share
        // one row. The key_test_count case of onValueChange changes it when that setting changes.
        gridLayoutManager = new GridLayoutManager(mContext, Machine.getInstance().testCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(singleTesScoreRecyclerViewAdapter);
        recyclerView.addItemDecoration(new LeftSpaceItemDecoration(20, 0));

        // No holders of view type 0 are kept for reuse, so every bind gets a newly created item
        // view instead of a recycled one.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        recyclerViewEye.setAdapter(new ItemSelectEyeStartIndexRecyclerViewAdapter());

        singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();

        // Input-box presenter. When an entry is finished it calls onInputFinish, which presses
        // confirm.
        autoCompleteInputNumPresenter = new AutoCompleteInputNumPresenter(actvInputNum).init();
        autoCompleteInputNumPresenter.setInputFinishListener(this);
        // SaveScorePresenter writes the score and answers through onSaveSuccess, onSaveFailed or
        // onWriteCardFailed.
        saveScorePresenter = new SaveScorePresenter(this);
        saveScorePresenter.setSaveScoreListener(this);

        buttonStart.setText(R.string.button_start);
        // The string resource id is also stored as the button's tag.
        buttonStart.setTag(R.string.button_start);

        // Registered so the gauge can be rebuilt once the layout has real sizes.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // First gauge build. rlProjectView has not been laid out yet, so getWidth and getHeight
        // return 0 here. The global layout listener rebuilds the gauge with measured sizes.
        onValueChange("key_platform_type");

        // init registers setting listeners, reloads a pending student and shows the controls that
        // depend on settings.
        init();

        return layout;
    }

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so the rebuild runs after the first layout pass
            // only and not after every later layout change.
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Rebuilds the gauge with measured sizes, then applies the stored WiFi LED and foul
            // settings.
            onValueChange("key_platform_type");
            onValueChange("key_is_wifi_led");
            onValueChange("key_support_foul");
            // Focus goes to the number box so typed input lands there without a tap.
            actvInputNum.requestFocus();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, init re-registers listeners and reloads state. When hidden, the
        // current student is reset, controllers return to free test mode, the DB cache is cleared
        // and both timers are stopped.
        if (!hidden) {
            init();
        } else {
            resetAll();
            ProjectUtil.getChangeTestMode().changeFreeTest();
            MyDBUtils.clearCache();
            closeDelayTimer();
            if (titleTimerPresenter != null) {
                titleTimerPresenter.closeTimer();
                // The title timer presenter is discarded here. afterSetOnHeadClickListener is
                // where one is created.
                titleTimerPresenter = null;
            }
        }
        actvInputNum.requestFocus();
    }

    /**
     * Runs on create and each time the fragment is shown again. Every setting listener is
     * registered with this class's simple name as owner. Two keys carry the device type as a
     * prefix, so each device type has its own test count and client id.
     */
    public void init() {
        onValueChange("key_platform_type");
        SpeakUtils.broadcastHint(Machine.getInstance().getWelcome());
        // Example: with deviceType 5 the key is "5key_test_count". onValueChange strips the
        // leading digits before matching it.
        Machine.getInstance().addOnSaveValueChangeListener(Machine.getInstance().deviceType + "key_test_count", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener(Machine.getInstance().deviceType + "key_single_test_client_id", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_type", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_score_type", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_is_wifi_led", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_show_to_led", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_support_foul", getClass().getSimpleName(), this);
        // Single-test mode is set on Machine before the controllers are switched over.
        Machine.getInstance().setSingleTest(true);

        // Sets up the test mode for this fragment with argument 1. The override
        // onWifiModelInitFinish then switches the controllers to single test.
        ProjectUtil.getChangeTestMode().wifiModelInit(this, 1);
        // Refreshes the set of tested numbers used by the retest checks, and the input
        // suggestions.
        Machine.updateTestedStuNumSet();
        autoCompleteInputNumPresenter.update();

        long count = MyDBUtils.getDaoSession().getStudentDao().count();
        // A changed student count means the select dialog holds stale data, so it is dropped and
        // recreated on next use.
        if (studentCount != count) {
            studentCount = count;
            selectInputDialog = null;
        }

        // The correction row (minus and plus buttons) follows isSupportCorrect first.
        if (Machine.getInstance().isSupportCorrect) {
            llCorrect.setVisibility(View.VISIBLE);
        } else {
            llCorrect.setVisibility(View.GONE);
        }
        // The eye-start selector is shown only on the eyesight device.
        llEyeSelect.setVisibility(Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro ? View.VISIBLE : View.GONE);
        actvInputNum.setText("");

        // The label follows whether the best of all attempts or the current attempt is shown.
        if (Machine.getInstance().isBest) {
            tvScoreType.setText(R.string.ui_best_score);
        } else {
            tvScoreType.setText(R.string.ui_curr_score);
        }
        // Applies the LED display setting with the same handler used for live setting changes.
        onValueChange("key_show_to_led");
        connectCamera();
        // The "HM" preference (default true) is applied after isSupportCorrect, so its value
        // decides the final visibility of the correction row.
        if (SPUtils.getInstance().getBoolean("HM", true)){
            llCorrect.setVisibility(View.VISIBLE);
        }else {
            llCorrect.setVisibility(View.GONE);
        }
        // A student identified on the face screen has no score yet and becomes the student under test.
        if (Machine.testStudent != null && Machine.testStudent.testScore == null) {
            addStudent(Machine.testStudent, false);
        }
    }

    @Override
    public void bindHomeActivity(HomeActivity homeActivity) {
        super.bindHomeActivity(homeActivity);
        // Puts the card reader in mode 1 for this screen and shows the project name in the
        // activity header.
        ICCardReaderPresenter.getInstance().setReadCardMode(1);
        mHomeActivity.setHeadTitle(Machine.getInstance().projectName);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // A nonzero titleTimeMode lets the timer presenter own the header title. The start paths
        // read the same mode to choose which timer to run: 1/2 on an immediate start, 5/6/7 after
        // a delayed start, and 3/4/7 from the startTimer callbacks.
        if (Machine.getInstance().titleTimeMode != 0) {
            titleTimerPresenter = new MultiTitleTimerPresenter(this, headlayout);
            titleTimerPresenter.setCountDownTimerFinishListener(this);
        } else {
            headlayout.setTitle(Machine.getInstance().projectName);
        }
    }


    @Override
    public void onGoBackClick(Headlayout head) {
        // A test counts as running when start is hidden or isTest is set. In that case leaving
        // needs confirmation: the dialog calls back into onConfirm. Otherwise onConfirm is called
        // directly.
        if (buttonStart.getVisibility() == View.GONE || isTest) {
            if (mExitDialog == null) {
                mExitDialog = new ConfirmDeleteDialog(mContext);
                mExitDialog.setTitle(getString(R.string.msg_is_exit_test));
            }
            // The tag is set on every show because the dialog instance is created once and reused.
            mExitDialog.setTag(getString(R.string.tag_exit_test));
            mExitDialog.show(this);
        } else {
            onConfirm();
        }
    }

    @Override
    public void onCameraClick() {
        // One platform value uses an in-app face dialog. It is recreated when camera permission is
        // not granted, so that show runs on a new instance. Every other platform starts an
        // activity by its action string.
        switch (Machine.getInstance().platform) {
            case "广州电信":
                if (faceRecognitionDialog == null || ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    faceRecognitionDialog = new FaceRecognitionDialog(mHomeActivity, this);
                }
                faceRecognitionDialog.show();
                break;
            default:
                Intent intent = new Intent("com.mirefen.face.recognition.activity.RecognizeActivity");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onConfirm() {
        // Leaves through the base go-back handling, stops the controllers' timer, detaches this
        // fragment as finish listener and sets every controller to END. ProjectUtil.startTest()
        // follows, the same sequence cancel uses.
        super.onGoBackClick(headlayout);
        ProjectUtil.closeTimer();
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            proIml.setProjectFinishListener(null);
            proIml.setTestState(ProIml.Status.END);
        }
        ProjectUtil.startTest();

        isTest = false;
        // The eyesight device also has a presentation screen, which is told to cancel its test.
        if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
            Presentation presentation = mHomeActivity.getEyesCheckPresenter();
            if (presentation != null && presentation instanceof EyesCheckPresenter) {
                ((EyesCheckPresenter) presentation).cancelTest();
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventShenfen(IdCardMsg msg) throws DbException {
        Student student;
        if (SPUtils.getInstance().getBoolean("ID2STUNUM", false)) {
            student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.eq(msg.getId_num())).unique();
            if (student == null) {
                student = new Student(msg);
                student.setGrade(Constant.TEMP);
                student.setClazz(Constant.TEMP);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
            }
        } else {
            student = new Student(msg);
            student.setGrade(Constant.TEMP);
            student.setClazz(Constant.TEMP);
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        }
        if (student != null) {
            addStudent(student, false);
        }


    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventMstsc(Student student) {
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        addStudent(student, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnStart();
            }
        }, 300);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_add")
    public void onEventadd(Student student) {
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        addStudent(student, true);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "com.tcl.navigator.hostchart")
    public void onEventStuid(String stuid) {
        if (stuid.toLowerCase().equals("start")) {
            onViewClicked(buttonStart);
        } else {
            if (stuid.startsWith("{")) {
                JianKangKuaiCheUser user = new Gson().fromJson(stuid, JianKangKuaiCheUser.class);
                Student s = user.makeStudent();
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                addStudent(s, true);
            } else {
                actvInputNum.setText(stuid);
                onViewClicked(buttonConfirm);
            }

        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_face_student")
    public void onFaceStudent(Student student) {
        if (faceRecognitionDialog != null && faceRecognitionDialog.isShowing()) {
            faceRecognitionDialog.dismiss();
        }
        addStudent(student, false);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventMstsc(Mstsc mstsc) {
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(mstsc.getData());
        addStudent(mstsc.getData(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnStart();
            }
        }, 300);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventMstscs(Mstscs mstsc) {
        try {
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(mstsc.getData());
            studentList = mstsc.getData();
            for (int i = 0; i < mstsc.getData().size(); i++) {
                addStudent(mstsc.getData().get(0), true);
                break;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnStart();
                }
            }, 300);
        } catch (Exception e) {
            ToastUtils.showShort(e.getMessage());
        }

    }

    /**
     * Programmatic press of start, used by posted runnables and auto test.
     */
    private void btnStart() {
        onViewClicked(buttonStart);
    }

    /**
     * Makes a student the one under test. It refuses while a shown score is unsaved (save
     * visible), while the number fails validation, or, with retest off, when the number is in the
     * freshly updated tested set. In that last case the input moves on to the next number. mycount
     * is not touched here; the confirm path calls reset() before it.
     */
    public void addStudent(Student student, boolean isAutoNext) {
        if (Machine.testStudent != null && buttonSave.getVisibility() == View.VISIBLE) {
            ToastUtils.showShort(R.string.msg_save_score_first);
            return;
        }
        if (!StudentUtils.checkStuNum(student.stuNum)) {
            String msg = AppStyleUtils.getNumErrorMsg();
            ToastUtils.showShort(msg);
            SpeakUtils.broadcastHint(msg);
            return;
        }
        // The card sound plays only after the two refusals above have passed.
        SoundManager.getSoundPool().pushCard();
        // A score left on screen from the previous student is cleared before the new one is shown.
        if (!TextUtils.isEmpty(tvScore.getText().toString())) {
            resetScore();
        }
        if (!Machine.getInstance().isAllowRetest) {
            Machine.updateTestedStuNumSet();
            if (Machine.testedStuNumSet.contains(student.getStuNum())) {
                ToastUtils.showShort(R.string.msg_student_is_tested);
                autoCompleteInputNumPresenter.setNextStudentNum();
                return;
            }
        }

        Machine.testStudent = student;
        // Each accepted student starts with a new empty Score and cleared foul flags, so nothing
        // carries over from an earlier attempt set.
        Machine.testStudent.testScore = StudentUtils.createEmptyScore(student);

        Machine.testStudent.flagFoul1 = false;
        Machine.testStudent.flagFoul2 = false;
        Machine.testStudent.flagFoul3 = false;

        setStudentInfo(student);

        SpeakUtils.broadcastHint(student.name);

        singleTesScoreRecyclerViewAdapter.refresh(student);
        if (isAutoNext) {
            autoCompleteInputNumPresenter.setNextStudentNum();
        }

        // Every controller restarts at attempt 1 of a count of 1, unfinished, and is bound to this
        // view. The start button later passes the real attempt count.
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            proIml.setFinished(false);
            proIml.setTestCount(1);
            proIml.setCurrentCount(1);
            proIml.bindView(this);
        }

        // Only the WiFi LED path receives the student object here; the wired LED gets text when
        // values arrive.
        if (Machine.getInstance().isShowToLed && Machine.getInstance().isWifiLed) {
            WifiLedPro.getDefaultWifiLedPro().setStudent(Machine.testStudent);
        }
        if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
            Presentation presentation = mHomeActivity.getEyesCheckPresenter();
            if (presentation != null && presentation instanceof EyesCheckPresenter) {
                ((EyesCheckPresenter) presentation).showInfo(getString(R.string.ready_test));
            }
        }
        // With auto test on, adding a student starts the test at once, and the checks in the start
        // branch still apply.
        if (Machine.getInstance().isAutoTest) {
            btnStart();
        }
    }

    private void setStudentInfo(Student student) {
        tvName.setText(student.getName());
        tvSex.setText(student.getSex());
        // Any sex value other than Constant.FEMALE gets the male background.
        if (student.getSex().equals(Constant.FEMALE)) {
            tvSex.setBackgroundResource(R.drawable.tv_sex_woman_circle_shape);
        } else {
            tvSex.setBackgroundResource(R.drawable.tv_sex_man_circle_shape);
        }
        // The class name is preferred and classNo is the fallback; when both are empty the field
        // is cleared so the previous student's class does not remain.
        if (!TextUtils.isEmpty(student.className)) {
            tvClass.setText(student.className);
        } else if (!TextUtils.isEmpty(student.classNo)) {
            tvClass.setText(student.classNo);
        } else {
            tvClass.setText("");
        }
        tvNum.setText(student.getStuNum());

        PicassoUtil.load(student, ivHeadImg);
    }


    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventOrder(Order order) {
        if (order.getOrder().toUpperCase().equals("QUERY")) {
            try {
                Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.StuNum.eq(order.getData()),
                        ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).unique();
                if (score != null) {
                    Gson gson = new Gson();
                    Server.send(gson.toJson(new Order("QUERY", gson.toJson(score, Score.class))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Subscriber(tag = "tag_setup_work_mode")
    public void changeMode(String count) {
        ProjectUtil.setupWorkMode(Machine.getInstance().testCount == 3 ? 2 : 1);
    }

    @Override
    public void onTitleClick() {
        // For the listed running device types, a pull-back detect point or a start-and-end check
        // opens the shadow client-id dialog instead of the normal one.
        switch (Machine.getInstance().deviceType) {
            case 24:
            case Constant.DeviceType.Running50RoundPro:
                if (Machine.getInstance().hasPullBackDetectPoint) {
                    new SelectSingleTestShadowClientIDDialog(mContext).show();
                    return;
                }
                break;
            case Constant.DeviceType.RunningAlongPro:
                if (Machine.getInstance().isCheckStartAndEnd) {
                    new SelectSingleTestShadowClientIDDialog(mContext).show();
                    return;
                }
                if (Machine.getInstance().hasPullBackDetectPoint) {
                    new SelectSingleTestShadowClientIDDialog(mContext).show();
                    return;
                }
                break;
        }
        // The client id cannot be changed while the controller for the current id is in START,
        // TESTING or NEXT_START. A missing controller does not block the dialog.
        ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
        if (proIml != null) {
            switch (proIml.getTestState()) {
                case ProIml.Status.START:
                case ProIml.Status.TESTING:
                case ProIml.Status.NEXT_START:
                    ToastUtils.showShort(R.string.msg_cannot_modify_id_on_test);
                    return;
            }
        }
        new SelectSingleTestClientIDDialog(mContext).show();
    }


    /**
     * Records the test start time, shifted by the stored network time offset, only on the first
     * attempt. Later attempts keep that first start time. stopVideo records the end time at every
     * save, and both are stored as "start,end" in the score's time map.
     */
    private void startVideo() {
        if (Machine.testStudent != null && mycount==1) {
            testTime=format.format(new Date(System.currentTimeMillis() + networkTimeOffset));
            Log.e("xxxx", "开始时间:" + testTime);
        }
    }
    private void stopVideo() {
        if (Machine.testStudent != null) {
            endTime=format.format(new Date(System.currentTimeMillis() + networkTimeOffset));
            Log.e("xxxx", "结束时间:" + endTime);
        }
    }
    @Override
    public void onAutoNextStart(final int count) {
        if (SystemClock.elapsedRealtime() - finishTime < 3000) {
            finishTime = SystemClock.elapsedRealtime() - 4000;
        }
        XLog.i("---onAutoNextStart count:" + count);
        // The attempt counter advances before start is pressed, so foul, correction and cancel act
        // on the new slot.
        mycount++;
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.msg_fm_test_index);
                SpeakUtils.broadcastHint(String.format(msg, count));
                onViewClicked(buttonStart);
            }
        });
    }

    /**
     * Read once, when the fragment object is created, from the "NETTIME" preference (default 0).
     * It is added to System.currentTimeMillis() for the recorded times.
     */
    long networkTimeOffset = SPUtils.getInstance().getLong("NETTIME", 0L);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String testTime, endTime;

    /**
     * Single dispatcher for all buttons. Other methods also call it directly, passing buttonStart,
     * buttonConfirm or buttonSave.
     */
    @OnClick({R.id.button_select_input,
            R.id.button_start,
            R.id.button_save,
            R.id.button_confirm,
            R.id.button_cancel,
            R.id.tv_test_setting,
            R.id.tv_test_foul, R.id.btn_decrease, R.id.btn_add,R.id.button_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_decrease:
                // Correction needs a student and a started test (start hidden). Each press changes
                // correct by one, and checkManualCorrect decides whether to write it into a result
                // or only preview it.
                if (Machine.testStudent == null) {
                    ToastUtils.showShort(R.string.msg_no_test_person);
                } else if (buttonStart.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(R.string.msg_start_test_first);
                } else {
                    Machine.testStudent.correct--;
                    checkManualCorrect();
                }
                break;
            case R.id.btn_add:
                if (Machine.testStudent == null) {
                    ToastUtils.showShort(R.string.msg_no_test_person);
                } else if (buttonStart.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(R.string.msg_start_test_first);
                } else {
                    Machine.testStudent.correct++;
                    checkManualCorrect();
                }
                break;
            case R.id.button_again:
                // Starting the next attempt has the same 3000 ms wait after a final reading as
                // start.
                if (SystemClock.elapsedRealtime() - finishTime < 3000) {
                    ToastUtils.showShort(R.string.msg_wait_time_click);
                    return;
                }
                // A pending correction is folded into the current slot before the attempt counter
                // moves on.
                updateScoreIfTestNotFinish();
                // Only the dynamometer controllers are advanced here. The other device types track
                // their attempt number inside the controller.
                if (Machine.getInstance().deviceType == Constant.DeviceType.DynamometerPro) {
                    for (ProIml proIml : ProjectUtil.getControler().values()) {
                        proIml.setCurrentCount(proIml.getCurrentCount() + 1);
                    }
                }
                mycount++;
                onViewClicked(buttonStart);
                // Without auto test and with several attempts, again stays visible until the
                // controller reaches the last attempt. Example: testCount 3 and currentCount 2
                // keep it visible; currentCount 3 hides it.
                if (!Machine.getInstance().isAutoTest && Machine.getInstance().testCount > 1) {
                    ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                    if (proIml != null) {
                        button_again.setVisibility(proIml.getCurrentCount() == Machine.getInstance().testCount ? View.GONE : View.VISIBLE);
                    }
                }
                break;
            case R.id.button_cancel:
                // Cancel redoes the current attempt. The controllers are unbound and ended but
                // keep mycount as their attempt number, and only that attempt's slot is cleared.
                // mycount is not reset, so the next start repeats the same attempt.
                ProjectUtil.closeTimer();
                Log.e("xx56", "cancel:"+mycount);
                button_again.setVisibility(View.GONE);
                Object count = mycount;
                int n = 1;
                // mycount is boxed as an Object here. Its string form is digits for any positive
                // value, so n takes mycount and the controllers are reset in this block.
                if (count != null && MyRegexUtils.checkIsDigit(count.toString())) {
                    n = Integer.parseInt(count.toString());
                    for (ProIml proIml : ProjectUtil.getControler().values()) {
                        proIml.bindView(null);
                        proIml.setProjectFinishListener(null);
                        proIml.setTestState(ProIml.Status.END);
                        proIml.setCurrentCount(n);
                    }
                }
                XLog.i("----------------cancel test count:" + n);
                ProjectUtil.startTest();
                buttonCancel.setVisibility(View.GONE);
                buttonSave.setVisibility(View.GONE);
                buttonStart.setVisibility(View.VISIBLE);
                Log.e("cancel", "setTag1:"+n);
                if (Machine.testStudent != null) {
                    Machine.testStudent.correct = 0;
                    if (Machine.testStudent.testScore != null) {
                        // The best value is rebuilt from the attempts that remain. Attempt 1
                        // clears everything. Attempt 2 falls back to res1. Attempt 3 uses the min
                        // or max of res1 and res2 in best mode, and res2 otherwise. Foul state of
                        // the cleared attempt is reset as well.
                        switch (n) {
                            case 1:
                                XLog.i("cancel test,reset score:stuNum:" + Machine.testStudent.stuNum
                                        + ",name:" + Machine.testStudent.name
                                        + ",res1:" + Machine.testStudent.testScore.res1);
                                Machine.testStudent.testScore.res1 = "";
                                Machine.testStudent.testScore.bestRes = 0f;
                                Machine.testStudent.testScore.res = "";
                                FoulUtils.getInstance().resetFoulByCount(1);
                                break;
                            case 2:
                                XLog.i("cancel test,reset score:stuNum:" + Machine.testStudent.stuNum
                                        + ",name:" + Machine.testStudent.name
                                        + ",res2:" + Machine.testStudent.testScore.res2);
                                Machine.testStudent.testScore.res2 = "";
                                if (MyRegexUtils.checkIsValue(Machine.testStudent.testScore.res1)) {
                                    Machine.testStudent.testScore.bestRes = Float.parseFloat(Machine.testStudent.testScore.res1);
                                }
                                Machine.testStudent.testScore.res = Machine.testStudent.testScore.res1;
                                FoulUtils.getInstance().resetFoulByCount(2);
                                break;
                            case 3:
                                XLog.i("cancel test,reset score:stuNum:" + Machine.testStudent.stuNum
                                        + ",name:" + Machine.testStudent.name
                                        + ",res3:" + Machine.testStudent.testScore.res3);
                                Machine.testStudent.testScore.res3 = "";
                                if (Machine.getInstance().isBest) {
                                    if (MyRegexUtils.checkIsValue(Machine.testStudent.testScore.res1)
                                            && MyRegexUtils.checkIsValue(Machine.testStudent.testScore.res2)) {
                                        float s1 = Float.parseFloat(Machine.testStudent.testScore.res1);
                                        float s2 = Float.parseFloat(Machine.testStudent.testScore.res2);
                                        if (Machine.getInstance().isGetMinScore) {
                                            Machine.testStudent.testScore.bestRes = Math.min(s1, s2);
                                        } else {
                                            Machine.testStudent.testScore.bestRes = Math.max(s1, s2);
                                        }
                                    } else if (MyRegexUtils.checkIsValue(Machine.testStudent.testScore.res1)) {
                                        Machine.testStudent.testScore.bestRes = Float.parseFloat(Machine.testStudent.testScore.res1);
                                    } else if (MyRegexUtils.checkIsValue(Machine.testStudent.testScore.res2)) {
                                        Machine.testStudent.testScore.bestRes = Float.parseFloat(Machine.testStudent.testScore.res2);
                                    } else {
                                        Machine.testStudent.testScore.bestRes = 0f;
                                    }
                                } else {
                                    Machine.testStudent.testScore.res3 = "";
                                    if (MyRegexUtils.checkIsValue(Machine.testStudent.testScore.res2)) {
                                        Machine.testStudent.testScore.bestRes = Float.parseFloat(Machine.testStudent.testScore.res2);
                                    }
                                    Machine.testStudent.testScore.res = Machine.testStudent.testScore.res2;
                                }
                                FoulUtils.getInstance().resetFoulByCount(3);
                                break;
                        }
                        // res is rebuilt from bestRes after the switch, so it overrides the res
                        // values set in the cases above. Example: 12.0f prints as "12.0" and the
                        // regex strips it to "12"; 12.5f stays "12.5".
                        Machine.testStudent.testScore.res = String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", "");
                        valueAnimator.update(Machine.testStudent.testScore.bestRes);
                        tvScore.setText(Machine.testStudent.testScore.res + Machine.getInstance().project.unit);
                        if (Machine.getInstance().isBest) {
                            tvScoreType.setText(R.string.ui_best_score);
                        } else {
                            tvScoreType.setText(R.string.ui_curr_score);
                        }
                        singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);

                        if (Machine.getInstance().isShowToLed) {
                            if (Machine.getInstance().isWifiLed) {
                                WifiLedPro.getDefaultWifiLedPro().setCurrentCount(mycount);
                            }
                            if (Machine.getInstance().isShowToLed) {
                                // This LED text is the student's LED name followed by the attempt
                                // number n.
                                LEDUtil.write(String.format("%s%s", Machine.testStudent.getLedName(), String.valueOf(n)));
                            }
                        }
                        // With correction support in best mode, the integer maximum of all slots
                        // replaces the float best computed above.
                        if (Machine.getInstance().isSupportCorrect && Machine.getInstance().isBest) {
                            calculateMaxScore();
                        }
                        singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                // Cancel also stops the delayed start and the header timer, so a pending delay
                // cannot start the test afterwards.
                closeDelayTimer();
                if (titleTimerPresenter != null) {
                    titleTimerPresenter.closeTimer();
                }
                isTest = false;
                if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    Presentation presentation = mHomeActivity.getEyesCheckPresenter();
                    if (presentation != null && presentation instanceof EyesCheckPresenter) {
                        ((EyesCheckPresenter) presentation).cancelTest();
                    }
                }
                if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    Presentation presentation = mHomeActivity.getEyesCheckPresenter();
                    if (presentation != null && presentation instanceof EyesCheckPresenter) {
                        ((EyesCheckPresenter) presentation).showInfo(getString(R.string.cancel_test));
                    }
                }
                // On two platform values, the video recording started by start is stopped.
                switch (Machine.getInstance().platform) {
                    case "健康快车":
                    case "健康快车演示":
                        CameraUtil.getInstence().stopRecord();
                        break;
                }
                break;
            case R.id.button_select_input:

                // The dialog is kept between uses; init drops it when the student count changes.
                if (selectInputDialog == null) {
                    selectInputDialog = new SelectInputDialog(mContext, this);
                }
                selectInputDialog.show(this);
                break;
            case R.id.button_confirm:
                // Confirm loads the typed number as the student. It is blocked while save or again
                // is visible, because an unsaved or unfinished attempt set would be replaced. An
                // invalid number is cleared and announced.
                if (KeyboardUtils.isSoftInputVisible(getHomeActivity())) {
                    KeyboardUtils.hideSoftInput(getHomeActivity());
                }
                if (buttonSave.getVisibility() == View.VISIBLE|| button_again.getVisibility() == View.VISIBLE) {
                    ToastUtils.showShort(R.string.msg_save_score_first);
                    return;
                }
                String stuNum = actvInputNum.getText().toString().trim();
                if (TextUtils.isEmpty(stuNum)) {
                    ToastUtils.showShort(AppStyleUtils.getInputNumMsg());
                    return;
                }
                if (!StudentUtils.checkStuNum(stuNum)) {
                    actvInputNum.setText("");
                    String msg1 = AppStyleUtils.getNumErrorMsg();
                    ToastUtils.showShort(msg1);
                    SpeakUtils.broadcastHint(msg1);
                    return;
                }

                Log.i("xxx5", "----------stuNum:" + stuNum);
                // reset() puts mycount and all controllers back to attempt 1 before the new
                // student is loaded.
                reset();
                Student s = MyDBUtils.getDaoSession().getStudentDao().load(stuNum);
                if (s == null) {
                    // For three platform values an unknown number is handed to
                    // ICCardReaderPresenter and the method returns. The student arrives later
                    // through onFindStudent. Other platforms create a temporary student when
                    // allowed, or announce it as not found and move the input on.
                    switch (Machine.getInstance().platform) {
                        case "重庆":
                        case "无锡":
                        case "菁菁达人":
                            ICCardReaderPresenter.getInstance().findStudentById(stuNum);
                            return;
                        default:
                            if (Machine.getInstance().isAllowTemp()) {
                                s = StudentUtils.createTempStudent(stuNum);
                                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                            } else {
                                ToastUtils.showShort(R.string.msg_not_found_student);
                                SpeakUtils.broadcastHint(getString(R.string.msg_not_found_student));
                                autoCompleteInputNumPresenter.setNextStudentNum();
                            }
                    }
                }
                if (s != null) {
                    addStudent(s, true);
                }
                // The score display and gauge are cleared even when no student was added.
                tvScore.setText("");
                singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();
                if (valueAnimator != null) {
                    valueAnimator.update(0.0F);
                }
                break;
            case R.id.button_start:
                // Start needs a matched project, a student with a number, retest permission or an
                // untested number, and 3000 ms since the last final reading. A tested number also
                // resets the whole screen.
                if (Machine.getInstance().project == null) {
                    ToastUtils.showShort(R.string.msg_not_found_match_project);
                    return;
                }
                startTime = SystemClock.elapsedRealtime();
                if (Machine.testStudent == null || TextUtils.isEmpty(Machine.testStudent.getStuNum())) {
                    String msg = AppStyleUtils.getInputNumMsg();
                    SpeakUtils.broadcastHint(msg);
                    ToastUtils.showShort(msg);
                    return;
                } else if (!Machine.getInstance().isAllowRetest) {
                    if (Machine.testedStuNumSet.contains(Machine.testStudent.getStuNum())) {
                        ToastUtils.showShort(R.string.msg_student_is_tested);
                        resetAll();
                        return;
                    }
                }
                if (SystemClock.elapsedRealtime() - finishTime < 3000) {
                    ToastUtils.showShort(R.string.msg_wait_time_click);
                    return;
                }
                // Each start drops any pending correction and makes the current student the only
                // entry in Machine.testStudents.
                Machine.testStudent.correct = 0;
                isTest = true;
                Machine.testStudents.clear();
                Machine.testStudents.add(Machine.testStudent);
                resetScore();
                ProjectUtil.closeTimer();
                XLog.i("----------------start test");
                send433();
                // With a delayed start, the start sound plays and DelayCountDownTimer.onFinish
                // does the controller start later. The immediate branch below does the same steps
                // at once.
                if (Machine.getInstance().isDelayStart()) {
                    SoundManager.getSoundPool().playStart(Machine.getInstance().soundStartId);
                    delayStart();
                } else {
                    int currentCount = 1;
                    for (ProIml proIml : ProjectUtil.getControler().values()) {
                        // A test count of 1 always starts attempt 1. Otherwise each controller
                        // continues from its own attempt number, which again, cancel and reset()
                        // maintain. currentCount ends up holding the last controller's value.
                        currentCount = Machine.getInstance().testCount == 1 ? 1 : proIml.getCurrentCount();
                        proIml.startTestStudent(Machine.testStudent, currentCount, Machine.getInstance().testCount);
                        proIml.setProjectFinishListener(this);
                        proIml.bindView(this);
                    }
                    String msg = getString(R.string.msg_start_test);
                    SpeakUtils.broadcastHint(msg);
                    ProjectUtil.startTest();
                    if (titleTimerPresenter != null) {
                        switch (Machine.getInstance().titleTimeMode) {
                            case 1:
                                titleTimerPresenter.startTimer();
                                break;
                            case 2:
                                titleTimerPresenter.startCountDownTimer();
                                break;
                        }
                    }

                    buttonStart.setVisibility(View.GONE);
                    buttonSave.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);
                    Log.e("buttonCancel", "setTag" + currentCount);
                    buttonCancel.setTag(currentCount);

                    if (!Machine.getInstance().isAutoTest && Machine.getInstance().testCount > 1) {
                        ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                        if (proIml != null) {
                            button_again.setVisibility(proIml.getCurrentCount() == Machine.getInstance().testCount ? View.GONE : View.VISIBLE);
                        }
                    }


                }
                // isTest is set again here because the delayed branch skips the block above.
                isTest = true;
                TestUtils.autoTest(this);
                if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    Presentation presentation = mHomeActivity.getEyesCheckPresenter();
                    if (presentation != null && presentation instanceof EyesCheckPresenter) {
                        ((EyesCheckPresenter) presentation).startTest();
                    }
                }
                // On two platform values, video is recorded only on the first attempt, and its
                // path is stored in the score before any reading arrives.
                switch (Machine.getInstance().platform) {
                    case "健康快车":
                    case "健康快车演示":
                        if (mycount == 1) {
                            String path = CameraUtil.getInstence().record(Machine.testStudent);
                            Machine.testStudent.testScore.setVideoPath(path);
                        }
                        break;
                }
                startVideo();
                Log.e("xx56", "start:"+mycount);
                break;
            case R.id.button_save:
                // The end time is taken at every press of save, whichever path follows.
                stopVideo();
                XLog.i("----------------save score");
                Log.e("xx56", "save:"+mycount);
                if (Machine.testStudent != null && Machine.testStudent.testScore != null) {

                    boolean isFinish = false;
                    // Whether the test is finished is judged by the controller of the current
                    // single-test client id only. A missing controller counts as unfinished.
                    ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                    if (proIml != null) {
                        isFinish = proIml.isFinished();
                    }
                    // An unfinished test needs confirmation. On confirm, the header timer stops,
                    // any correction is folded in, an empty result is replaced by "0" (except on
                    // device type 10), and the score is saved with its time range. The start and
                    // end times are then cleared and the attempt counter goes back to 1.
                    if (!isFinish) {
                        final ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(mContext);
                        confirmDeleteDialog.setTitle(mContext.getString(R.string.ui_save_score));
                        confirmDeleteDialog.setTip(mContext.getString(R.string.ui_test_not_finish_save_score));
                        confirmDeleteDialog.setTag(getString(R.string.tag_save_early));
                        confirmDeleteDialog.show(new ConfirmDeleteDialog.ConfirmDeleteCallBack() {
                            @Override
                            public void onConfirm() {
                                isTest = false;
                                if (titleTimerPresenter != null) {
                                    titleTimerPresenter.closeTimer();
                                }
                                updateScoreIfTestNotFinish();
                                scoreNotEmpty();
                                Machine.testStudent.testScore.setTimeMap(testTime+","+endTime);
                                Machine.testStudent.testScore.setTime(endTime);
                                saveScorePresenter.saveScore(Machine.testStudent);
                                cancelTest();
                                testTime="";
                                endTime="";
                                mycount=1;
                            }
                        });
                    } else {
                        // A finished test is saved without asking, after the final result is
                        // spoken.
                        bestBroadcast2();
                        isTest = false;
                        Machine.testStudent.testScore.setTimeMap(testTime+","+endTime);
                        Machine.testStudent.testScore.setTime(endTime);
                        saveScorePresenter.saveScore(Machine.testStudent);
                        testTime="";
                        endTime="";
                        cancelTest();
                        mycount=1;
                    }
                }
                break;
            case R.id.tv_test_setting:
                new SettingDialog(mContext).show();
                break;
            case R.id.tv_test_foul:
                // A foul counts only while testing on a foul-enabled device. FoulUtils marks the
                // foul for attempt mycount. When it returns true, the best value is recomputed
                // from the slots, and the method returns early if the current attempt has no
                // result yet.
                if (Machine.getInstance().isSupportFoul && isTest) {
                    Log.e("xx56", "foul:"+mycount);
                    boolean flag = FoulUtils.getInstance().addFoulScore(Machine.testStudent.testScore,mycount);
                    if (flag) {
                        singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();
                        switch (mycount) {
                            case 1:
                                if (TextUtils.isEmpty(Machine.testStudent.testScore.res1)) {
                                    return;
                                }
                                float currScore = Float.parseFloat(Machine.testStudent.testScore.res1);
                                Machine.testStudent.testScore.bestRes = currScore;
                                break;
                            case 2:
                                if (TextUtils.isEmpty(Machine.testStudent.testScore.res2)) {
                                    return;
                                }
                                float f1 = Float.parseFloat(Machine.testStudent.testScore.res1);
                                float f2 = Float.parseFloat(Machine.testStudent.testScore.res2);
                                // In minimum mode with two attempts, both zero gives bestRes
                                // -1007. Both positive gives the smaller one. Otherwise the larger
                                // one is taken, so a zero does not win the minimum. Example: f1 0
                                // and f2 8.2 give 8.2.
                                if (Machine.getInstance().isGetMinScore) {
                                    if (f1 == 0 && f2 == 0) {
                                        Machine.testStudent.testScore.bestRes = -1007;
                                    } else if (f1 > 0 && f2 > 0) {
                                        Machine.testStudent.testScore.bestRes = Math.min(f1, f2);
                                    } else {
                                        Machine.testStudent.testScore.bestRes = Math.max(f1, f2);
                                    }
                                } else {
                                    Machine.testStudent.testScore.bestRes = Math.max(f1, f2);
                                }
                                break;
                            case 3:
                                if (TextUtils.isEmpty(Machine.testStudent.testScore.res3)) {
                                    return;
                                }
                                f1 = Float.parseFloat(Machine.testStudent.testScore.res1);
                                f2 = Float.parseFloat(Machine.testStudent.testScore.res2);
                                float f3 = Float.parseFloat(Machine.testStudent.testScore.res3);
                                if (Machine.getInstance().isGetMinScore) {
                                    Machine.testStudent.testScore.bestRes = Math.min(Math.min(f1, f2), f3);
                                } else {
                                    Machine.testStudent.testScore.bestRes = Math.max(Math.max(f1, f2), f3);
                                }
                                break;
                        }
                        Machine.testStudent.testScore.res = String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", "");

                        String score = Machine.testStudent.testScore.res + Machine.getInstance().project.unit;
                        tvScore.setText(score);
                        tvScoreType.setText(R.string.ui_best_score);
                    }
                } else if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    boolean flag = false;
                    List<Score> scoreList = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.ProjectName.eq("视力检测")).list();
                    for (Score score : scoreList) {
                        String[] arr = StudentUtils.getEyeScore(score.res);
                        if (arr == null || arr.length != 2) {
                            continue;
                        }
                        float left = Float.parseFloat(arr[0]);
                        float right = Float.parseFloat(arr[1]);
                        String leftRes = left >= 5.0 ? "0" : flag ? "1" : "-1";
                        String rightRes = right >= 5.0 ? "0" : flag ? "1" : "-1";
                        score.res2 = leftRes + " " + rightRes;
                        flag = !flag;
                    }
                    MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList);
                    if (Machine.testStudent != null && Machine.testStudent.testScore != null && !TextUtils.isEmpty(Machine.testStudent.testScore.res)) {
                        String[] arr = StudentUtils.getEyeScore(Machine.testStudent.testScore.res);
                        if (arr != null && arr.length == 2) {
                            float left = Float.parseFloat(arr[0]);
                            float right = Float.parseFloat(arr[1]);
                            new EyeListMirrorCheckDialog(mContext).show(Machine.testStudent, left, right);
                        }
                    }
                }
                break;
        }
    }
    /**
     * Ends the test after a save. Correction is reset, again and save are hidden, and controllers
     * are detached and ended; a controller in FREE stays FREE. reset() returns the attempt
     * counters to 1. The start button is not shown here; onSaveSuccess shows it.
     */
    public void cancelTest() {
        if (Machine.testStudent != null) {
            Machine.testStudent.correct = 0;
        }
        button_again.setVisibility(View.GONE);
        buttonSave.setVisibility(View.GONE);
        ProjectUtil.closeTimer();
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            proIml.setProjectFinishListener(null);
            proIml.setTestState(proIml.getTestState() == ProIml.Status.FREE ? ProIml.Status.FREE : ProIml.Status.END);
        }
        ProjectUtil.startTest();
        reset();
        if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
            Presentation presentation = mHomeActivity.getEyesCheckPresenter();
            if (presentation != null && presentation instanceof EyesCheckPresenter) {
                ((EyesCheckPresenter) presentation).cancelTest();
            }
        }
    }

    /**
     * The duration comes from the delayStart setting in seconds, for example 2.5 gives 2500 ms,
     * with 100 ms ticks. An existing timer is cancelled and restarted with its original duration,
     * so a changed delay takes effect only after closeDelayTimer has dropped it.
     */
    public void delayStart() {
        if (delayStartTimer != null) {
            delayStartTimer.cancel();
        } else {
            delayStartTimer = new DelayCountDownTimer((int) (Machine.getInstance().delayStart * 1000.0F), 100);
        }
        delayStartTimer.start();
    }

    public void closeDelayTimer() {
        if (delayStartTimer != null) {
            delayStartTimer.cancel();
            delayStartTimer = null;
        }
    }

    /**
     * Counts down the start delay. Only onFinish acts; the ticks do nothing.
     */
    class DelayCountDownTimer extends CountDownTimer {

        public DelayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // If the student or score was cleared during the delay, for example by a reset, the
            // test is not started.
            if (Machine.testStudent == null || Machine.testStudent.testScore == null) {
                return;
            }

            buttonStart.setVisibility(View.GONE);
            buttonSave.setVisibility(View.VISIBLE);
            buttonCancel.setVisibility(View.VISIBLE);
            for (ProIml proIml : ProjectUtil.getControler().values()) {
                int currentCount = Machine.getInstance().testCount == 1 ? 1 : proIml.getCurrentCount();
                proIml.startTestStudent(Machine.testStudent, currentCount, Machine.getInstance().testCount);
                proIml.setProjectFinishListener(SingleTestFragment.this);
                proIml.bindView(SingleTestFragment.this);
            }
            ProjectUtil.startTest();
            if (titleTimerPresenter != null) {
                // After a delayed start, header timer modes 5 and 6 start here. Mode 7 starts the
                // timer only when start and end are not checked separately.
                switch (Machine.getInstance().titleTimeMode) {
                    case 5:
                        titleTimerPresenter.startTimer();
                        break;
                    case 6:
                        titleTimerPresenter.startCountDownTimer();
                        break;
                    case 7:
                        if (!Machine.getInstance().isCheckStartAndEnd) {
                            titleTimerPresenter.startTimer();
                        }
                        break;
                }
            }
            if (!Machine.getInstance().isAutoTest && Machine.getInstance().testCount > 1) {
                ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                if (proIml != null) {
                    button_again.setVisibility(proIml.getCurrentCount() == Machine.getInstance().testCount ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * A correction is applied in one of two ways. When the controller is finished, or has sent
     * nothing for more than 20 s, correct is written into the slot of the controller's attempt and
     * then reset. Otherwise the corrected value is only previewed for slot mycount, and correct is
     * kept so that updateUI applies it to the final reading.
     */
    private void checkManualCorrect() {
        ProIml proIml = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
        if (proIml == null) {
            return;
        }
        String res = null;
        if (proIml.isFinished() || SystemClock.elapsedRealtime() - proIml.getReceiveTime() > 20 * 1000) {
            // Worked case: res2 "15" with correct -3 becomes "12", and correct -20 becomes "0"
            // because of the clamp. An empty slot takes correct itself, clamped to 0. A slot that
            // is not all digits is left as it is, and res stays null.
            switch (proIml.getCurrentCount()) {
                case 1:
                    if (TextUtils.isEmpty(Machine.testStudent.testScore.res1)) {
                        Machine.testStudent.testScore.res1 = String.valueOf(Machine.testStudent.correct < 0 ? 0 : Machine.testStudent.correct);
                        res = Machine.testStudent.testScore.res1;
                    } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res1)) {
                        int score = Integer.parseInt(Machine.testStudent.testScore.res1) + Machine.testStudent.correct;
                        Machine.testStudent.testScore.res1 = String.valueOf(score < 0 ? 0 : score);
                        res = Machine.testStudent.testScore.res1;
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(Machine.testStudent.testScore.res2)) {
                        Machine.testStudent.testScore.res2 = String.valueOf(Machine.testStudent.correct < 0 ? 0 : Machine.testStudent.correct);
                        res = Machine.testStudent.testScore.res2;
                    } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res2)) {
                        int score = Integer.parseInt(Machine.testStudent.testScore.res2) + Machine.testStudent.correct;
                        Machine.testStudent.testScore.res2 = String.valueOf(score < 0 ? 0 : score);
                        res = Machine.testStudent.testScore.res2;
                    }
                    break;
                case 3:
                    if (TextUtils.isEmpty(Machine.testStudent.testScore.res3)) {
                        Machine.testStudent.testScore.res3 = String.valueOf(Machine.testStudent.correct < 0 ? 0 : Machine.testStudent.correct);
                        res = Machine.testStudent.testScore.res3;
                    } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res3)) {
                        int score = Integer.parseInt(Machine.testStudent.testScore.res3) + Machine.testStudent.correct;
                        Machine.testStudent.testScore.res3 = String.valueOf(score < 0 ? 0 : score);
                        res = Machine.testStudent.testScore.res3;
                    }
                    break;
            }
            Machine.testStudent.correct = 0;
            // Best mode recomputes the integer maximum over all slots. Otherwise the corrected
            // slot becomes the shown result, and nothing is shown when no slot was written.
            if (Machine.getInstance().isBest) {
                calculateMaxScore();
            } else {
                if (res == null) {
                    return;
                }
                Machine.testStudent.testScore.res = res;
                valueAnimator.update(String.valueOf(Integer.parseInt(res)));
                tvScore.setText(res);
                tvScoreType.setText(R.string.ui_curr_score);
                singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);
                if (Machine.getInstance().isShowToLed) {
                    if (Machine.getInstance().isWifiLed) {
                        WifiLedPro.getDefaultWifiLedPro().setCurrentCount(mycount);
                    }
                    if (Machine.getInstance().isShowToLed) {
                        LEDUtil.write(String.format("%s%s", Machine.testStudent.getLedName(), res));
                    }
                }
            }
        } else {
            // Preview only: n is the slot value plus correct, or correct alone for an empty slot,
            // clamped to 0. The score object is not changed.
            int n = 0;
            switch (mycount) {
                case 1:
                    if (TextUtils.isEmpty(Machine.testStudent.testScore.res1)) {
                        n = Machine.testStudent.correct;
                    } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res1)) {
                        n = Integer.parseInt(Machine.testStudent.testScore.res1) + Machine.testStudent.correct;
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(Machine.testStudent.testScore.res2)) {
                        n = Machine.testStudent.correct;
                    } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res2)) {
                        n = Integer.parseInt(Machine.testStudent.testScore.res2) + Machine.testStudent.correct;
                    }
                    break;
                case 3:
                    if (TextUtils.isEmpty(Machine.testStudent.testScore.res3)) {
                        n = Machine.testStudent.correct;
                    } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res3)) {
                        n = Integer.parseInt(Machine.testStudent.testScore.res3) + Machine.testStudent.correct;
                    }
                    break;
            }
            n = n < 0 ? 0 : n;
            valueAnimator.update(n);
            tvScore.setText(String.valueOf(n));
            tvScoreType.setText(R.string.ui_curr_score);
            singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);
            if (Machine.getInstance().isShowToLed) {
                if (Machine.getInstance().isWifiLed) {
                    WifiLedPro.getDefaultWifiLedPro().setCurrentCount(mycount);
                }
                if (Machine.getInstance().isShowToLed) {
                    LEDUtil.write(String.format("%s%s", Machine.testStudent.getLedName(), String.valueOf(n)));
                }
            }
        }
    }

    /**
     * Takes the integer maximum of res1..res3, and any slot that is not all digits counts as 0.
     * Example: "8", "" and "11" give 11. The maximum is used even when isGetMinScore is set, and
     * it becomes both res and bestRes.
     */
    private void calculateMaxScore() {
        int n1 = 0;
        int n2 = 0;
        int n3 = 0;
        if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res1)) {
            n1 = Integer.parseInt(Machine.testStudent.testScore.res1);
        }
        if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res2)) {
            n2 = Integer.parseInt(Machine.testStudent.testScore.res2);
        }
        if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res3)) {
            n3 = Integer.parseInt(Machine.testStudent.testScore.res3);
        }
        int n = Math.max(n1, Math.max(n2, n3));
        Machine.testStudent.testScore.res = String.valueOf(n);
        Machine.testStudent.testScore.bestRes = n;
        valueAnimator.update(String.valueOf(n));
        tvScore.setText(Machine.testStudent.testScore.res + Machine.getInstance().project.unit);
        tvScoreType.setText(R.string.ui_best_score);
        singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);
        if (Machine.getInstance().isShowToLed) {
            if (Machine.getInstance().isWifiLed) {
                WifiLedPro.getDefaultWifiLedPro().setCurrentCount(mycount);
            }
            if (Machine.getInstance().isShowToLed) {
                LEDUtil.write(String.format("%s%s", Machine.testStudent.getLedName(), String.valueOf(n)));
            }
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update")
    public void onEventRec(byte[] data) {
        Log.i("xxx", "---wifi init success");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_failed")
    public void onEventRec(String msg) {
        ToastUtils.showShort(R.string.msg_wifi_config_failed);
        ServerFactory.getInstance(mContext).changeMode(1);
        XLog.i("set wifi model failed.");
    }


    @Override
    public void updateUI(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {
        if (Machine.testStudent == null || datas == null || datas.length == 0 || !isTest) {
            return;
        }

        XLog.i("updateUI currentCount:" + currentCount + ",res:" + datas[0]);
        if (testStatus == 0) {
            finishTime = SystemClock.elapsedRealtime();
        }

        Machine.testStudent.currentCount = currentCount;
        // A pending correction is added to a final all-digit reading before it is stored, clamped
        // to 0, and correct is reset. The live-preview correction further down then applies only
        // to readings that are not final.
        if (testStatus == 0
                && Machine.getInstance().isSupportCorrect
                && Machine.testStudent.correct != 0) {
            if (MyRegexUtils.checkIsDigit(datas[0])) {
                int score = Integer.parseInt(datas[0]) + Machine.testStudent.correct;
                datas[0] = String.valueOf(score < 0 ? 0 : score);
                Machine.testStudent.correct = 0;
                XLog.i("updateUI correct:" + Machine.testStudent.correct + ",res:" + datas[0]);
            }
        }
        // The reading goes into the slot of the attempt the controller reports, not into slot
        // mycount.
        switch (currentCount) {
            case 1:
                Machine.testStudent.testScore.res1 = datas[0];
                break;
            case 2:
                Machine.testStudent.testScore.res2 = datas[0];
                break;
            case 3:
                Machine.testStudent.testScore.res3 = datas[0];
                break;
        }
        // The height-and-weight device moves the gauge by the last element and shows datas[2] in
        // kg. On the final reading res is set to res1, and datas[1] and datas[2] are spoken.
        if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
            valueAnimator.update(datas[datas.length - 1]);
            tvScore.setText(datas[2] + "kg");
            if (testStatus == 0) {
                Machine.testStudent.testScore.res = Machine.testStudent.testScore.res1;
                String msg = String.format(getString(R.string.msg_fm_height_and_weight), datas[1], datas[2]);
                SpeakUtils.broadcastScore(msg);
            }
        } else {
            if (Machine.getInstance().isSupportCorrect && Machine.testStudent.correct != 0) {
                if (MyRegexUtils.checkIsDigit(datas[0])) {
                    int n = Integer.parseInt(datas[0]) + Machine.testStudent.correct;
                    n = n < 0 ? 0 : n;
                    valueAnimator.update(n);
                    tvScore.setText(n + Machine.getInstance().project.unit);
                    if (testStatus == 0) {
                        datas[0] = String.valueOf(n);
                    }
                }
            } else {
                valueAnimator.update(datas[0]);
                tvScore.setText(datas[0] + Machine.getInstance().project.unit);
            }
            if (testStatus == 0) {
                if (titleTimerPresenter != null) {
                    titleTimerPresenter.closeTimer();
                }

                // Spoken results drop a leading "00:" or a trailing ".0…". Example: "00:12.5" is
                // spoken as "12.5", and "12.0" as "12".
                if (datas[0].startsWith("00:")) {
                    SpeakUtils.broadcastScore(datas[0].replace("00:", "") + Machine.getInstance().project.unit);
                } else {
                    SpeakUtils.broadcastScore(datas[0].replaceAll("\\.0+$", "") + Machine.getInstance().project.unit);
                }
                // In best mode, attempt 1 sets bestRes and later attempts keep the smaller or
                // larger value, depending on isGetMinScore. Example, minimum mode: best 9.1 and
                // reading 8.7 give 8.7. Readings that fail checkIsValue leave bestRes as it is and
                // become res directly.
                if (Machine.getInstance().isBest() && MyRegexUtils.checkIsValue(datas[0])) {
                    float currScore = Float.parseFloat(datas[0]);
                    if (currentCount == 1) {
                        Machine.testStudent.testScore.bestRes = currScore;
                    } else {
                        if (Machine.getInstance().isGetMinScore) {
                            Machine.testStudent.testScore.bestRes = currScore < Machine.testStudent.testScore.bestRes
                                    ? currScore : Machine.testStudent.testScore.bestRes;
                        } else {
                            Machine.testStudent.testScore.bestRes = currScore > Machine.testStudent.testScore.bestRes
                                    ? currScore : Machine.testStudent.testScore.bestRes;
                        }
                    }
                    Machine.testStudent.testScore.res = String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", "");
                    String score = Machine.testStudent.testScore.res + Machine.getInstance().project.unit;
                    tvScore.setText(score);
                    tvScoreType.setText(R.string.ui_best_score);
                } else {
                    Machine.testStudent.testScore.res = datas[0];
                    tvScoreType.setText(R.string.ui_curr_score);
                }
                // With correction support in best mode, the integer maximum of all slots overrides
                // the best computed just above.
                if (Machine.getInstance().isSupportCorrect && Machine.getInstance().isBest) {
                    calculateMaxScore();
                }
                XLog.i("--stuNum:" + Machine.testStudent.stuNum + ",currentCount:" + currentCount + ",res:" + Machine.testStudent.testScore.res);
                bestBroadcast();
            } else if (Machine.getInstance().deviceType == Constant.DeviceType.DynamometerPro && MyRegexUtils.checkIsValue(datas[0])) {
                float currScore = Float.parseFloat(datas[0]);
                if (currentCount == 1) {
                    Machine.testStudent.testScore.bestRes = currScore;
                } else {
                    if (Machine.getInstance().isGetMinScore) {
                        Machine.testStudent.testScore.bestRes = currScore < Machine.testStudent.testScore.bestRes
                                ? currScore : Machine.testStudent.testScore.bestRes;
                    } else {
                        Machine.testStudent.testScore.bestRes = currScore > Machine.testStudent.testScore.bestRes
                                ? currScore : Machine.testStudent.testScore.bestRes;
                    }
                }
                Machine.testStudent.testScore.res = String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", "");
                Log.e("测试数据", "currentCount:" + currentCount + ",res:" + Machine.testStudent.testScore.res);
            }
            // For the eyesight device, res2 holds one code per eye: "0" for 5.0 or more, "9"
            // below.
            if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                String[] arr = StudentUtils.getEyeScore(datas[0]);
                if (arr != null && arr.length == 2) {
                    float left = Float.parseFloat(arr[0]);
                    float right = Float.parseFloat(arr[1]);
                    String leftRes = left >= 5.0 ? "0" : "9";
                    String rightRes = right >= 5.0 ? "0" : "9";
                    Machine.testStudent.testScore.res2 = leftRes + " " + rightRes;
                }
            }
        }

        singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);
        headlayout.setChannelImg(R.mipmap.ic_channel);
        // A WiFi LED receives only the attempt number, because it already holds the student. A
        // wired LED gets the LED name followed by the raw reading.
        if (Machine.getInstance().isShowToLed) {
            if (Machine.getInstance().isWifiLed) {
                WifiLedPro.getDefaultWifiLedPro().setCurrentCount(currentCount);
            } else {
                LEDUtil.write(String.format("%s%s", Machine.testStudent.getLedName(), datas[0]));
            }
        }
    }

    /**
     * Presses save 1 s after the project finishes, through the same path as a manual save.
     */
    private void autoSave() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                onViewClicked(buttonSave);
            }
        }, 1000);
    }

    private void bestBroadcast() {
        // Speaks the final hint only on the last attempt of a multi-attempt test, as counted by
        // mycount. Best mode with fouls uses a fixed hint; the other cases include the result and
        // unit.
        if (mycount != Machine.getInstance().testCount || Machine.getInstance().testCount <= 1) {
            return;
        }
        String saveFinishHint;
        if (Machine.getInstance().isBest) {
            if (Machine.getInstance().isSupportFoul) {
                saveFinishHint = getString(R.string.msg_save_hint);
            } else {
                saveFinishHint = String.format(MyApplication.getContext().getString(R.string.msg_save_finish_hint),
                        Machine.testStudent.testScore.res, Machine.getInstance().project.unit);
            }
        } else {
            saveFinishHint = String.format(MyApplication.getContext().getString(R.string.msg_save_finish_hint_curr),
                    Machine.testStudent.testScore.res, Machine.getInstance().project.unit);
        }
        SpeakUtils.broadcastHint(saveFinishHint);
    }

    /**
     * Spoken on a save after a finished test, whatever the attempt count.
     */
    private void bestBroadcast2() {

        String saveFinishHint;
        saveFinishHint = String.format(MyApplication.getContext().getString(R.string.msg_save_finish_hint2),
                Machine.testStudent.testScore.res, Machine.getInstance().project.unit);
        SpeakUtils.broadcastHint(saveFinishHint);
    }


    @Override
    public void exitFoul(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {
        if (SystemClock.elapsedRealtime() - foulTime < 2000 && !isFoul) {
            return;
        }
        isFoul = false;
        foulTime = SystemClock.elapsedRealtime();
        SpeakUtils.clear();
        tvScoreType.setText(R.string.ui_best_score);
    }

    @Override
    public void onFoul(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {
        if (SystemClock.elapsedRealtime() - foulTime < 2000 && isFoul) {
            return;
        }
        isFoul = true;
        foulTime = SystemClock.elapsedRealtime();
        SpeakUtils.clear();
        SpeakUtils.broadcastHint(datas[0]);
        tvScoreType.setText(datas[0]);
    }


    @Override
    public void communicationFailure(int path, int currentCount, int studentIndex, String[] datas, int testStatus) {
        if (Machine.getInstance().isShowLog) {
            String msg = mContext.getString(R.string.msg_communication_failure);
            ToastUtils.showShort(msg);
            SpeakUtils.clear();
            SpeakUtils.broadcastHint(msg);
        }
    }


    /**
     * Clears the shown score and sets the label to current. The sit-and-reach gauge is reset to
     * -20 and the others to 0.
     */
    private void resetScore() {
        tvScore.setText("");
        tvScoreType.setText(R.string.ui_curr_score);
        singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);


        if (valueAnimator instanceof SitAndReachValueAnimator) {
            valueAnimator.update(-20.0F);
        } else {
            valueAnimator.update(0.0F);
        }

    }

    @Override
    public void projectFinish(int targedId) {
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(R.string.msg_test_finished);
                hideLoading();
                if (Machine.getInstance().isAutoSave) {
                    autoSave();
                }
            }
        });
    }

    @Override
    public void onValueChange(String key) {
        if (key.matches("^\\d+.*")) {
            switch (key.replaceFirst("\\d+", "")) {
                case "key_foul_device_count":
                    break;
                case "key_person_count":
                    break;
                case "key_goback_count":
                    break;
                case "key_test_time":
                    break;
                case "key_test_count":
                    gridLayoutManager.setSpanCount(Machine.getInstance().getTestCount());
                    singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                case "key_single_test_client_id":
                    ProjectUtil.getChangeTestMode().changeSingleTest(this);
                    break;
            }
        } else {
            switch (key) {
                case "key_platform_type":
                    // Rebuilds the gauge for the current device type, sized to rlProjectView. At
                    // the first call from onCreateView that size is 0, which is why the global
                    // layout listener calls this again. The fourth constructor argument differs by
                    // group: 50, 30, 100 or 200.
                    rlScoreView.removeAllViews();
                    //获取当前设备
                    switch (Machine.getInstance().deviceType) {
                        case Constant.DeviceType.HeightAndWeightPro:
                            viewBack = new DynamometerViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new DynamometerValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            // The height-and-weight device also gets its project set up in the
                            // save presenter.
                            saveScorePresenter.initHeightWeightProject();
                            break;
                        case Constant.DeviceType.StandingLongJumpPro:
                            viewBack = new StandingLongJumpViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new StandingLongJumpValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                        case Constant.DeviceType.TimeTypePro:
                        case 6:
                        case Constant.DeviceType.SitAndReachPro:
                        case Constant.DeviceType.SolidBallPro:
                        case Constant.DeviceType.BalanceBeamPro:
                        case Constant.DeviceType.DoubleFootContinuousJumpingPro:
                        case 26:
                        case 27:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 50);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 50);
                            break;
                        case 4:
                        case Constant.DeviceType.PulmonaryCapacityPro:
                        case Constant.DeviceType.CloseEyesSingleFootPro:
                        case Constant.DeviceType.TenniSthrowBallPro:
                        case Constant.DeviceType.BasketBallDribblingPro:
                        case Constant.DeviceType.FootBallDribblingPro:
                        case Constant.DeviceType.VolleyballMatBallPro:
                        case 24:
                        case Constant.DeviceType.RunningAlongPro:
                        case Constant.DeviceType.Running50RoundPro:
                        case 34:
                        case Constant.DeviceType.XWCPro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 30);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 30);
                            break;
                        case 9:
                            viewBack = new DynamometerViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new DynamometerValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                        case 10:
                            viewBack = new SitAndReachViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new SitAndReachValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                        case Constant.DeviceType.DynamometerPro:
                        case Constant.DeviceType.VerticalJumpPro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 100);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 100);
                            break;
                        case Constant.DeviceType.ReactionTimePro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 200);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 200);
                            break;
                        case Constant.DeviceType.EyesightCheckPro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 50);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 50);
                            // The eyesight controller is given this fragment as its view.
                            EyesightCheckPro.getInstance().setViewIml(this);
                            break;
                        default:
                            viewBack = new PulmonaryCapacityViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new PulmonaryCapacityValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                    }
                    // The new views replace the old ones removed above. The score is cleared and
                    // auto scoring is reloaded, because the device type may have changed.
                    viewBack.invalidate();
                    valueAnimator.invalidate();
                    rlScoreView.addView(viewBack);
                    rlScoreView.addView(valueAnimator);

                    resetScore();

                    ScoreUtils.loadAutoScore();
                    break;
                case "key_score_type":
                    ScoreUtils.loadAutoScore();
                    break;
                case "key_is_wifi_led":
                    // With the WiFi LED on, controller key 21 holds the WiFi LED controller only
                    // while LED display is enabled, so the start, cancel and save loops also drive
                    // it. With the WiFi LED off, the map is left as it is.
                    if (Machine.getInstance().isWifiLed) {
                        if (Machine.getInstance().isShowToLed()) {
                            ProjectUtil.getControler().put(21, WifiLedPro.getDefaultWifiLedPro());
                        } else {
                            ProIml proIml = ProjectUtil.getControler().get(21);
                            if (proIml != null && proIml instanceof WifiLedPro) {
                                ProjectUtil.getControler().remove(Integer.valueOf(21));
                            }
                        }
                    }
                    break;
                case "key_support_foul":
                    // Without foul support the button is hidden but keeps its space, except on the
                    // eyesight device, where it becomes the list mirror check that the foul branch
                    // of onViewClicked handles.
                    if (!Machine.getInstance().isSupportFoul) {
                        if (Machine.getInstance().deviceType != Constant.DeviceType.EyesightCheckPro) {
                            tvTestFoul.setVisibility(View.INVISIBLE);
                        } else {
                            tvTestFoul.setVisibility(View.VISIBLE);
                            tvTestFoul.setText(R.string.ui_list_mirror_check);
                        }
                    } else {
                        tvTestFoul.setVisibility(View.VISIBLE);
                        tvTestFoul.setText(R.string.ui_foul);
                    }
                    break;
            }
        }
    }

    /**
     * Drops the current student and returns the screen to idle. Controllers in an active state go
     * to MANUAL_EXIT, and every controller is reset to one attempt and unfinished. Because
     * testStudent was just cleared, the student fields below are always blanked. The gauge and
     * span count are then rebuilt.
     */
    public void resetAll() {
        Machine.testStudent = null;
        buttonStart.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            proIml.setProjectFinishListener(null);

            if (proIml.getTestState() == ProIml.Status.TESTING
                    || proIml.getTestState() == ProIml.Status.START
                    || proIml.getTestState() == ProIml.Status.NEXT_START) {
                proIml.setTestState(ProIml.Status.MANUAL_EXIT);
            }
            proIml.setTestCount(1);
            proIml.setFinished(false);
        }
        if (Machine.testStudent == null) {
            tvName.setText("");
            tvSex.setText("");
            tvSex.setBackgroundResource(R.drawable.tv_sex_man_circle_shape);
            tvClass.setText("");
            tvNum.setText("");
            x.image().bind(ivHeadImg, "", PicassoUtil.imageOptions);
        }
        resetScore();
        onValueChange("key_platform_type");
        onValueChange(Machine.getInstance().deviceType + "key_test_count");
        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();
        }
        Machine.testStudents.clear();
        if (Machine.getInstance().isSupportFoul) {
            FoulUtils.getInstance().reset();
        }
    }

    @Override
    public void onWifiModelInitFinish() {
        super.onWifiModelInitFinish();
        ProjectUtil.getChangeTestMode().changeSingleTest(this);
    }

    @Override
    public void onSingleCallBack(List<Student> studentList, Student student) {
        // The chosen student's list is kept so that incrementType 3 can continue through it after
        // each save.
        this.studentList = studentList;
        addStudent(student, true);
    }

    @Override
    public void onInputFinish(String num) {
        onViewClicked(buttonConfirm);
        KeyboardUtils.hideSoftInput(getHomeActivity());
    }

    @Override
    public void onSaveSuccess(boolean isHint) {
        if (isHint) {
            ToastUtils.showShort(R.string.msg_save_success);
            SpeakUtils.broadcastHint(getString(R.string.msg_save_success));
        }
        for (ProIml pro : ProjectUtil.getControler().values()) {
            if (pro.getTestState() == ProIml.Status.TESTING) {
                pro.setTestState(ProIml.Status.END);
                pro.setProjectFinishListener(null);
            }
        }
        buttonStart.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);
        switch (Machine.getInstance().incrementType) {
            case 2:
                if (Machine.testStudent == null) {
                    return;
                }
                String srcNum = Machine.testStudent.stuNum;
                String num = StudentUtils.getAutoNumAdd1(srcNum);
                if (!srcNum.equals(num)) {
                    actvInputNum.setText(num);
                    if (num.length() <= 3) {
                        onViewClicked(buttonConfirm);
                    }
                }
                break;
            case 3:
                if (Machine.testStudent == null) {
                    return;
                }
                Student student;
                // Without a list, StudentUtils picks the next student. With retest allowed,
                // testIndex is taken as the position in the list and wraps to the first entry
                // after the last. Example: a list of 4 with testIndex 3 goes back to entry 0.
                if (studentList == null || studentList.size() == 0) {
                    student = StudentUtils.getAutoNextStudent(Machine.testStudent);
                    if (student != null) {
                        addStudent(student, true);
                    }
                } else {
                    if (Machine.getInstance().isAllowRetest) {
                        if (Machine.testStudent.testIndex + 1 < studentList.size()) {
                            student = studentList.get(Machine.testStudent.testIndex + 1);
                            addStudent(student, true);
                        } else {
                            student = studentList.get(0);
                            addStudent(student, true);
                        }
                    } else {
                        // With retest off, the search starts after the current student and wraps
                        // once. Example: a list of 5 with testIndex 3 checks entry 4, then 0 to 4,
                        // and reports all tested if none is free.
                        Machine.updateTestedStuNumSet();
                        boolean loopSecond = false;
                        int i = Machine.testStudent.testIndex + 1;
                        // search onward from the current student, then wrap around once
                        while (true) {
                            if (i >= studentList.size()) {
                                if (loopSecond) {
                                    String msg = MyApplication.getContext().getString(R.string.msg_is_all_test_finish);
                                    ToastUtils.showLong(msg);
                                    SpeakUtils.broadcastHint(msg);
                                    return;
                                }
                                loopSecond = true;
                                i = 0;
                                continue;
                            }
                            student = studentList.get(i);
                            if (!Machine.testedStuNumSet.contains(student.getStuNum())) {
                                break;
                            }
                            i++;
                        }
                        addStudent(student, true);
                    }

                }
                break;
            case 4:
                if (Machine.testStudent == null
                        || TextUtils.isEmpty(Machine.testStudent.groupNo)
                        || TextUtils.isEmpty(Machine.testStudent.groupIndex)) {
                    break;
                }
                // Group order: students of the same class and group are scanned past the one whose
                // groupIndex matches the current number. The first one not yet tested is taken, or
                // simply the next one with retest on. If none is found, the first student of group
                // groupNo + 1 is used. If no member matches, index stays at the list size and only
                // the next group is tried.
                if (MyRegexUtils.checkIsDigit(Machine.testStudent.groupNo, Machine.testStudent.groupIndex)) {
                    try {
                        int groupNo = Integer.parseInt(Machine.testStudent.groupNo);
                        int groupIndex = Integer.parseInt(Machine.testStudent.groupIndex);
                        List<Student> sameGroupStudents = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                .where(StudentDao.Properties.ClassName.eq(Machine.testStudent.className),
                                        StudentDao.Properties.GroupNo.eq(Machine.testStudent.groupNo)
                                ).list();
                        int index = sameGroupStudents.size();
                        Student nextStudent = null;
                        if (sameGroupStudents != null && sameGroupStudents.size() > 0) {
                            for (int i = 0; i < sameGroupStudents.size(); i++) {
                                if (String.valueOf(groupIndex).equals(sameGroupStudents.get(i).groupIndex)) {
                                    index = i + 1;
                                    break;
                                }
                            }
                            for (int i = index; i < sameGroupStudents.size(); i++) {
                                Student student1 = sameGroupStudents.get(i);
                                if (Machine.getInstance().isAllowRetest) {
                                    nextStudent = student1;
                                    break;
                                } else if (!student1.hasTest) {
                                    nextStudent = student1;
                                    break;
                                }
                            }
                        }
                        if (nextStudent == null) {
                            List<Student> nextGroupStudents = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                                    .where(StudentDao.Properties.ClassName.eq(Machine.testStudent.className),
                                            StudentDao.Properties.GroupNo.eq(String.valueOf(groupNo + 1))
                                    ).list();
                            if (nextGroupStudents != null && nextGroupStudents.size() > 0) {
                                nextStudent = nextGroupStudents.get(0);
                            }
                        }
                        if (nextStudent != null) {
                            actvInputNum.setText(nextStudent.stuNum);
                            if (nextStudent.stuNum.length() <= 3) {
                                onViewClicked(buttonConfirm);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = "IncrementType of GROUP_NEXT_INDEX Exception:" + e;
                        XLog.i(msg);
                        ToastUtils.showShort(msg);
                    }
                } else {
                    Log.i("xxx56", "-------2 next group checkIsDigit error");
                }
                break;
            default:
                resetAll();
                break;
        }


        // The score grid is cleared whatever the next step was, but Machine.testStudent stays set
        // unless resetAll ran.
        singleTesScoreRecyclerViewAdapter.refresh(null);
        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();
        }
    }

    @Override
    public void onWriteCardFailed(String msg) {
        // A failed card write still ends the test as if saved, without the success hint, and then
        // reports the message.
        onSaveSuccess(false);
        ToastUtils.showShort(msg);
        SpeakUtils.broadcastHint(msg);
    }

    @Override
    public void onSaveFailed(String msg) {
        ToastUtils.showShort(msg);
        SpeakUtils.broadcastHint(msg);

        buttonStart.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.GONE);
    }


    @Override
    public void onCountDownTimerFinish() {

        // For device type 13, when the countdown ends the controller's stored result is pushed
        // through updateUI as a final reading. Once the last attempt is reached, the slot of the
        // last attempt is used.
        if (Machine.getInstance().deviceType == Constant.DeviceType.DynamometerPro) {
            for (ProIml proIml : ProjectUtil.getControler().values()) {
                if (proIml.getCurrentCount() >= Machine.getInstance().testCount) {
                    proIml.setFinished(true);
                    proIml.setTestState(ProIml.Status.END);
                    String res = Machine.getInstance().testCount == 1 ? Machine.testStudent.testScore.res1
                            : Machine.getInstance().testCount == 2 ? Machine.testStudent.testScore.res2 : Machine.testStudent.testScore.res3;
                    updateUI(
                            Machine.getInstance().singleTestClientId,
                            proIml.getCurrentCount(),
                            0,
                            new String[]{res},
                            0
                    );
                } else {
                    updateUI(
                            Machine.getInstance().singleTestClientId,
                            proIml.getCurrentCount(),
                            0,
                            new String[]{proIml.getCurrentCount() == 2 ? Machine.testStudent.testScore.res2 : Machine.testStudent.testScore.res1},
                            0
                    );
                    if (Machine.getInstance().isAutoTest) {
                        proIml.setTestState(ProIml.Status.NEXT_START);
                    } else {
                        proIml.setTestState(ProIml.Status.END);
                        String fm = MyApplication.getContext().getString(R.string.msg_fm_test_index_finish);
                        int count = proIml.getCurrentCount();
                        SpeakUtils.broadcastHint(String.format(fm, count));
                        button_again.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Other device types wait for a final score: loading is shown and a delay timer runs.
            // onGetScoreDelayTimerFinish ends the wait.
            showLoading();
            refresh("");
            if (titleTimerPresenter != null) {
                titleTimerPresenter.startDelayCountDownTimer();
                SpeakUtils.broadcastHint(getString(R.string.msg_wait_get_final_score));
            }
        }
    }


    @Override
    public void onGetScoreDelayTimerFinish(boolean flag) {
        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();
        }
        hideLoading();
        if (flag) {
            SpeakUtils.broadcastHint(mContext.getString(R.string.msg_get_final_score_success));
        }
    }


    @Override
    public void onFindStudent(Student student) {
        addStudent(student, Machine.getInstance().isAutoAdd);
    }

    @Override
    public void onFindCard(String cardNum) {
        // The card number is matched as a substring of stored card numbers, and the first match is
        // taken. Its student number is confirmed automatically only when it has at most 3
        // characters.
        List<Student> studentList =
                MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(
                        StudentDao.Properties.CardNum.like("%" + cardNum + "%")
                ).limit(1).list();
        if (studentList != null && studentList.size() > 0) {
            String stuNum = studentList.get(0).stuNum;
            actvInputNum.setText(stuNum);
            if (stuNum.length() <= 3) {
                onViewClicked(buttonConfirm);
            }
        }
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

    /**
     * Returns the attempt counter and every controller to attempt 1, and hides again. Confirm and
     * cancelTest call it.
     */
    private void reset() {
        button_again.setVisibility(View.GONE);
        mycount = 1;
        for (ProIml iml : ProjectUtil.getControler().values()) {
            iml.setCurrentCount(1);
        }
    }

    @Override
    public void startFingerPush() {
        if (FingerUtil.getInstence() != null) {
            FingerUtil.getInstence().sendCmd((short) 293, 0);
        }
    }

    @Override
    public void stopFingerPush() {
        if (FingerUtil.getInstence() != null) {
            FingerUtil.getInstence().sendCmd((short) 0x130, 0);
        }
    }

    @Override
    public void onFindStuNumByFinger(String stuNum) {
        SoundManager.getSoundPool().pushCard();
        if (Machine.testStudent != null && buttonSave.getVisibility() == View.VISIBLE) {
            ToastUtils.showLong(R.string.msg_save_score_first);
            return;
        }
        actvInputNum.setText(stuNum);
        if (stuNum.length() <= 3) {
            onViewClicked(buttonConfirm);
        }

    }

    @Override
    public void startTimer() {
        if (isTest) {
            switch (Machine.getInstance().titleTimeMode) {
                case 3:
                case 7:
                    titleTimerPresenter.startTimer();
                    break;
                case 4:
                    titleTimerPresenter.startCountDownTimer();
                    break;
            }
        }
    }

    @Override
    public void startTimer(int currentCount) {
        if (isTest) {
            switch (Machine.getInstance().titleTimeMode) {
                case 3:
                    titleTimerPresenter.startTimer();
                    break;
                case 4:
                    titleTimerPresenter.startCountDownTimer();
                    break;
            }
        }
    }

    @Override
    public void startTimer(Student student) {
        if (titleTimerPresenter != null) {
            startTimer();
        }
    }

    /**
     * Folds a pending correction into slot mycount before an early save or the next attempt,
     * clamped to 0. Then res is set from bestRes, or from the corrected slot when bestRes prints
     * as "0". Example: bestRes 0, res1 empty and correct 4 give res1 "4" and res "4". For attempt
     * 2, res is the larger of res2 and res1.
     */
    public void updateScoreIfTestNotFinish() {
        if (!Machine.getInstance().isSupportCorrect() || Machine.testStudent == null) {
            return;
        }
        ProjectUtil.closeTimer();
        String res = null;
        switch (mycount) {
            case 1:
                if (TextUtils.isEmpty(Machine.testStudent.testScore.res1)) {
                    Machine.testStudent.testScore.res1 = String.valueOf(Machine.testStudent.correct < 0 ? 0 : Machine.testStudent.correct);
                    res = Machine.testStudent.testScore.res1;
                } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res1)) {
                    int score = Integer.parseInt(Machine.testStudent.testScore.res1) + Machine.testStudent.correct;
                    Machine.testStudent.testScore.res1 = String.valueOf(score < 0 ? 0 : score);
                    res = Machine.testStudent.testScore.res1;
                }
                break;
            case 2:
                if (TextUtils.isEmpty(Machine.testStudent.testScore.res2)) {
                    Machine.testStudent.testScore.res2 = String.valueOf(Machine.testStudent.correct < 0 ? 0 : Machine.testStudent.correct);
                    res = Machine.testStudent.testScore.res2;
                } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res2)) {
                    int score = Integer.parseInt(Machine.testStudent.testScore.res2) + Machine.testStudent.correct;
                    Machine.testStudent.testScore.res2 = String.valueOf(score < 0 ? 0 : score);
                    res = Math.max(Integer.parseInt(Machine.testStudent.testScore.res2), Integer.parseInt(Machine.testStudent.testScore.res1)) + "";
                }
                break;
            case 3:
                if (TextUtils.isEmpty(Machine.testStudent.testScore.res3)) {
                    Machine.testStudent.testScore.res3 = String.valueOf(Machine.testStudent.correct < 0 ? 0 : Machine.testStudent.correct);
                    res = Machine.testStudent.testScore.res3;
                } else if (MyRegexUtils.checkIsDigit(Machine.testStudent.testScore.res3)) {
                    int score = Integer.parseInt(Machine.testStudent.testScore.res3) + Machine.testStudent.correct;
                    Machine.testStudent.testScore.res3 = String.valueOf(score < 0 ? 0 : score);
                    res = Machine.testStudent.testScore.res3;
                }
                break;
        }
        String temp = String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", "");
        if (temp.equals("0")) {
            temp = res;
        }
        Machine.testStudent.testScore.res = temp;
        Machine.testStudent.correct = 0;
        if (Machine.getInstance().isShowToLed) {
            if (Machine.getInstance().isWifiLed) {
                WifiLedPro.getDefaultWifiLedPro().setCurrentCount(mycount);
            }
            if (Machine.getInstance().isShowToLed && Machine.testStudent.testScore != null && Machine.testStudent.testScore.res != null) {
                LEDUtil.write(String.format("%s%s", Machine.testStudent.getLedName(), Machine.testStudent.testScore.res));
            }
        }
    }


    @Override
    public void onFaceCallBackStudentId(String stuNum) {
        Student s = MyDBUtils.getDaoSession().getStudentDao().load(stuNum);
        if (s == null) {
            if (!Machine.getInstance().isAllowTemp) {
                ToastUtils.showShort(R.string.msg_student_not_exist);
                return;
            }
            s = StudentUtils.createTempStudent(stuNum);
            MyDBUtils.getDaoSession().insertOrReplace(s);
        }
        addStudent(s, false);
        if (Machine.testStudent != null && Machine.testStudent.stuNum.equals(stuNum)) {
            closeMireFenFaceDialog();
        }
    }

    /**
     * Runs only when the "433" preference is on. A background task fills a 19-byte buffer in
     * order: the project ID bytes, one byte parsed from the decimal mac setting, then 16 bytes
     * from a 32-hex-character student number or a fixed filler of the same length. It sends the
     * buffer as command 0x51 over the serial port. Errors are only logged.
     */
    public void send433() {
        if (!SPUtils.getInstance().getBoolean("433", false)) {
            return;
        }
        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                ByteBuffer buf = ByteBuffer.allocate(19);
                buf.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));
                buf.put(Byte.parseByte(Machine.getInstance().mac));
                if (Machine.testStudent.getStuNum().length() == 32) {
                    buf.put(ConvertUtils.hexString2Bytes(Machine.testStudent.getStuNum()));
                } else {
                    buf.put(ConvertUtils.hexString2Bytes("00000000000000000000000000000000"));
                }
                SuoCmd cmd = new SuoCmd((byte) 0x51, buf.array());
                Log.e("433", ConvertUtils.bytes2HexString(cmd.getBytes()));
                LogUtil.writeData(ConvertUtils.bytes2HexString(cmd.getBytes()));
                StepSerial.getInstence().write(cmd.getBytes());
                return null;
            }

            @Override
            protected void onSuccess(Object o) {

            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                Log.e("433", "send433 failed", throwable);
                XLog.i("send433 failed:" + throwable);
            }
        };
        x.task().start(task);
    }

    /**
     * Only over WiFi: posts a JSON PZBody to the configured url's token path with 30 s timeouts,
     * and stores the returned token in preferences. A failed response or error is shown as a
     * toast.
     */
    private void requestToken() {
        if (!NetworkUtils.isWifiConnected()) {
            return;
        }
        String url = Machine.getInstance().url;
        RequestParams params = new RequestParams(url + "/auth/api/token");
        params.setBodyContent(new Gson().toJson(new PZBody()));
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PZResponse<PZBody.Token> response = new Gson().fromJson(result, new TypeToken<PZResponse<PZBody.Token>>() {
                }.getType());
                if (response.isSuccess()) {
                    SPUtils.getInstance().put("TOKEN", response.getResultData().getToken());
                } else {
                    ToastUtils.showShort(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Called only on the early-save path, after updateScoreIfTestNotFinish and before saveScore.
     */
    private void scoreNotEmpty() {
        if (Machine.testStudent == null ) {
            return;
        }

        if (Machine.testStudent.testScore == null ) {
            return;
        }
        // an empty score is saved as "0", except for device type 10
        if(StringUtils.isEmpty(Machine.testStudent.testScore.res)
                && Machine.getInstance().deviceType != 10){
            Machine.testStudent.testScore.res="0";
            Machine.testStudent.testScore.res1="0";
        }

    }

}
