/*
 * Runs a single-student fitness test screen, from loading the student through the live result
 * display to saving the score. A student arrives through event-bus events and becomes the shared
 * static Machine.testStudent with an empty score. The start button binds every project controller
 * from ProjectUtil to this fragment and starts it, either at once or after a delay timer.
 * Controllers call back through updateUIOnProgress, updateUI and projectFinish. Saving goes
 * through SaveScorePresenter, whose callbacks return the buttons to idle and leave the screen. The
 * visibility of the start and save buttons doubles as the "test running" state that several
 * methods read.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.adapter.ChildrenSingleTesScoreRecyclerViewAdapter;
import com.mirefen.sport.adapter.LeftSpaceItemDecoration;
import com.mirefen.sport.adapter.NationalSingleTesScoreRecyclerViewAdapter;
import com.mirefen.sport.adapter.SingleTesScoreRecyclerViewAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.common.IProjectFinishListener;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.dialog.ConfirmDeleteDialog;
import com.mirefen.sport.dialog.SettingDialog;
import com.mirefen.sport.presenter.ICCardReaderPresenter;
import com.mirefen.sport.presenter.MultiTitleTimerPresenter;
import com.mirefen.sport.presenter.SaveScorePresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.socket.Mstsc;
import com.mirefen.sport.socket.Mstscs;
import com.mirefen.sport.socket.Order;
import com.mirefen.sport.socket.Server;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.AppStyleUtils;
import com.mirefen.sport.utils.MyRegexUtils;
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

import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Acts as the finish listener for controllers, the settings-change listener for Machine keys, the
 * exit-dialog callback, the save-result listener and the title-timer listener, so most of its
 * methods are entered from those collaborators rather than from the UI.
 */
public class NationalSingleTestFragment extends BaseFragment implements IProjectFinishListener, Machine.OnSaveValueChangeListener, ConfirmDeleteDialog.ConfirmDeleteCallBack, SaveScorePresenter.SaveScoreListener, MultiTitleTimerPresenter.OnCountDownTimerFinishListener {
    @BindView(R.id.rl_score_view)
    RelativeLayout rlScoreView;

    /**
     * Created lazily by delayStart and reused on later starts, so its duration is fixed when it is
     * first built; closeDelayTimer nulls it so the next delayed start reads the current delay
     * setting.
     */
    protected DelayCountDownTimer delayStartTimer;
    @BindView(R.id.rl_project_view)
    RelativeLayout rlProjectView;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_score_type)
    TextView tvScoreType;
    @BindView(R.id.button_start)
    public Button buttonStart;
    @BindView(R.id.button_save)
    public Button buttonSave;
    @BindView(R.id.button_again)
    Button buttonAgain;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Replaced whenever onValueChange("key_platform_type") rebuilds the panel; updateUI,
     * updateUIOnProgress and resetScore all call it, so the panel must be built before any result
     * arrives.
     */
    public InstrumentPanelValueAnimator valueAnimator;
    public InstrumentPanelViewBack viewBack;
    /**
     * Elapsed-realtime stamp of the last finished attempt (state 0 in updateUI); the "again"
     * button compares against it to enforce a 3000 ms wait.
     */
    protected long finishTime;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the whole batch from the last Mstscs event; only its first entry is loaded as the test
     * student.
     */
    private List<Student> studentList;
    SingleTesScoreRecyclerViewAdapter singleTesScoreRecyclerViewAdapter;
    MultiTitleTimerPresenter titleTimerPresenter;
    private SaveScorePresenter saveScorePresenter;
    /**
     * Elapsed-realtime stamp taken on every start click that passes the project check, before the
     * student check.
     */
    long startTime;
    private TestFinishListener mTestFinishListener;

    /**
     * Any message here acts as a save click. projectFinish queues message 0 for auto-save, and the
     * save branch removes pending message 0 first, so a manual save cancels a queued auto-save
     * instead of saving twice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onViewClicked(buttonSave);
        }
    };

    public void setTestFinishListener(TestFinishListener testFinishListener) {
        mTestFinishListener = testFinishListener;
    }

    /**
     * Builds the score grid, the save presenter and the start button. It then runs init(), which
     * builds the panel before layout; the global layout listener rebuilds the panel once real
     * sizes exist.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.frg_national_test, container, false);
        ButterKnife.bind(this, layout);

        // The adapter type is chosen from Machine.appType: value 2 selects the children adapter
        // and every other value selects the national one; both are reached through the
        // SingleTesScoreRecyclerViewAdapter type.
        if (Machine.getInstance().appType != 2) {
            singleTesScoreRecyclerViewAdapter = new NationalSingleTesScoreRecyclerViewAdapter(null);
        } else {
            singleTesScoreRecyclerViewAdapter = new ChildrenSingleTesScoreRecyclerViewAdapter(null);
        }


        // One grid column per attempt, e.g. testCount 3 puts the three attempt cells side by side
        // in a row; init() resets the span count because testCount can change while the fragment
        // lives.
        gridLayoutManager = new GridLayoutManager(mContext, Machine.getInstance().testCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(singleTesScoreRecyclerViewAdapter);
        recyclerView.addItemDecoration(new LeftSpaceItemDecoration(40, 0));
        // A pool size of zero for view type 0 means no holders of that type are kept for reuse, so
        // each bind gets a freshly created cell.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();
        saveScorePresenter = new SaveScorePresenter(this);
        saveScorePresenter.setSaveScoreListener(this);

        // Registers this instance in TestUtils so code outside the fragment can reach it.
        TestUtils.setNationalSingleTestFragment(this);
        buttonStart.setText(R.string.button_start);
        // The tag mirrors the text resource id so handlers can tell the button's role from its
        // tag.
        buttonStart.setTag(R.string.button_start);


        // rlProjectView reports zero width and height until the first layout pass, so the panel
        // built during init() may be sized wrong; this listener rebuilds it once sizes are known.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        init();
        return layout;
    }

    /**
     * Showing the fragment re-runs init(). Hiding it stops both timers and drops the title timer.
     * Every controller still TESTING is marked MANUAL_EXIT and detached, so no late result reaches
     * a hidden fragment. The title timer is recreated only in afterSetOnHeadClickListener.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            init();
        } else {
            MyDBUtils.clearCache();
            closeDelayTimer();
            if (titleTimerPresenter != null) {
                titleTimerPresenter.closeTimer();
                titleTimerPresenter = null;
            }
            for (ProIml pro : ProjectUtil.getControler().values()) {
                if (pro.getTestState() == ProIml.Status.TESTING) {
                    pro.setTestState(ProIml.Status.MANUAL_EXIT);
                    pro.setProjectFinishListener(null);
                }
            }
        }
        buttonStart.requestFocus();
    }

    /**
     * Rebuilds the panel and registers for platform and score-type setting changes under this
     * class's simple name. It then switches Machine to single-test mode, creates controllers if
     * none exist, and refreshes the grid for the current testCount. The panel rebuild runs a
     * second time after the controllers may have been created.
     */
    public void init() {
        onValueChange("key_platform_type");
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_type", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_score_type", getClass().getSimpleName(), this);
        Machine.getInstance().setSingleTest(true);

        // Controllers are created only when the controller map is empty, so returning to this
        // screen keeps existing controllers and their counts.
        if (ProjectUtil.getControler().size() == 0) {
            ProjectUtil.getChangeTestMode().changeSingleTest(this);
        }

        onValueChange("key_platform_type");
        gridLayoutManager.setSpanCount(Machine.getInstance().testCount);
        singleTesScoreRecyclerViewAdapter.notifyDataSetChanged();

        // With auto-save on, a start is attempted immediately; if no student is loaded, the start
        // branch only prompts for a number and returns.
        if (Machine.getInstance().isAutoSave) {
            onViewClicked(buttonStart);
        }
    }

    /**
     * Puts the project name in the activity header and switches the card reader to mode 1 for this
     * screen.
     */
    @Override
    public void bindHomeActivity(HomeActivity homeActivity) {
        super.bindHomeActivity(homeActivity);

        mHomeActivity.setHeadTitle(Machine.getInstance().projectName);
        ICCardReaderPresenter.getInstance().setReadCardMode(1);
    }

    /**
     * A non-zero titleTimeMode creates a title timer that reports its countdown finish back here;
     * mode 0 leaves titleTimerPresenter null, which every later timer call checks for. The title
     * is set on both paths by the final line.
     */
    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);

        if (Machine.getInstance().titleTimeMode != 0) {
            titleTimerPresenter = new MultiTitleTimerPresenter(this, headlayout);
            titleTimerPresenter.setCountDownTimerFinishListener(this);
        } else {
            headlayout.setTitle(Machine.getInstance().projectName);
        }

        headlayout.setTitle(Machine.getInstance().projectName);
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    /**
     * Created on first use and then reused; its tag is set again on every show.
     */
    ConfirmDeleteDialog mExitDialog;

    /**
     * A hidden start button means a test is running, so leaving asks for confirmation, and
     * confirming calls onConfirm on this fragment. Otherwise it leaves directly. onSaveSuccess
     * restores the start button before calling this, so after a save it always takes the direct
     * path.
     */
    @Override
    public void onGoBackClick(Headlayout head) {
        if (buttonStart.getVisibility() == View.GONE) {
            if (mExitDialog == null) {
                mExitDialog = new ConfirmDeleteDialog(mContext);
                mExitDialog.setTitle(getString(R.string.msg_is_exit_test));
            }
            mExitDialog.setTag(getString(R.string.tag_exit_test));
            mExitDialog.show(this);
        } else {
            onConfirm();
        }
    }

    /**
     * Resets every controller and the display through resetAll, then switches to the start screen.
     */
    @Override
    public void onConfirm() {
        resetAll();

        showFragmentById(R.id.rl_goto_start);
        Machine.testStudent = null;
    }


    /**
     * Stores the student with insertOrReplace, so a student whose key already exists overwrites
     * the stored row. It then loads the student for testing and, 300 ms later, calls btnStart on
     * the main thread.
     */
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

    /**
     * Same storing and loading as the other student events, without the delayed btnStart call.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_add")
    public void onEventadd(Student student) {
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
        addStudent(student, true);
    }

    /**
     * Same flow as the plain Student event, with the student taken from the wrapper's data.
     */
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

    /**
     * Stores the whole batch in one transaction and keeps it in studentList. Only the first
     * student is loaded, and an empty batch loads none; the delayed btnStart call is still posted.
     * Any exception raised while storing or reading the batch is shown as a short toast instead of
     * propagating.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventMstscs(Mstscs mstsc) {
        try {
            MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(mstsc.getData());

            studentList = mstsc.getData();
            if (0 < mstsc.getData().size()) {
                addStudent(mstsc.getData().get(0), true);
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

    private void btnStart() {
    }


    /**
     * Refuses a new student while one is loaded and the save button is visible, so an unsaved
     * attempt is not silently replaced. On success it plays the card sound, clears any shown
     * score, and installs the student with a fresh empty score. It then speaks the name and
     * refreshes the grid.
     */
    public void addStudent(Student student, boolean isAutoNext) {
        if (Machine.testStudent != null && buttonSave.getVisibility() == View.VISIBLE) {
            String msg = MyApplication.getContext().getString(R.string.msg_save_score_first);
            ToastUtils.showLong(msg);
            return;
        }

        SoundManager.getSoundPool().pushCard();
        //学生更换了
        if (!TextUtils.isEmpty(tvScore.getText().toString())) {
            resetScore();
        }

        Machine.testStudent = student;
        // A fresh score object per student keeps res1 to res3 and the best result of the previous
        // student from carrying over.
        Machine.testStudent.testScore = StudentUtils.createEmptyScore(student);
        SpeakUtils.broadcastHint(student.name);
        singleTesScoreRecyclerViewAdapter.refresh(student);
    }


    /**
     * The order name is compared case-insensitively, so "query" also matches. The score is looked
     * up by student number and current project name. unique() throws when more than one row
     * matches; that exception is only printed, and nothing is sent. When a row is found, the reply
     * is an Order whose data is the score as JSON, and the whole order is serialised to JSON
     * again.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventOrder(Order order) {
        if (order.getOrder().toUpperCase().equals("QUERY")) {
            try {
                Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.StuNum.eq(order.getData()), ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).unique();
                if (score != null) {
                    Gson gson = new Gson();
                    Server.send(gson.toJson(new Order("QUERY", gson.toJson(score, Score.class))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The string argument is ignored; the work mode comes only from testCount, e.g. testCount 3
     * gives mode 2 and any other count gives mode 1.
     */
    @Subscriber(tag = "tag_setup_work_mode")
    public void changeMode(String count) {
        ProjectUtil.setupWorkMode(Machine.getInstance().testCount == 3 ? 2 : 1);
    }

    @Override
    public void onTitleClick() {
    }

    /**
     * Controllers may call this off the UI thread, so the work is posted to the current activity's
     * UI thread. There it announces the attempt number, e.g. count 2 fills the format with 2, and
     * then presses start.
     */
    @Override
    public void onAutoNextStart(final int count) {
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String fm = MyApplication.getContext().getString(R.string.msg_fm_test_index);
                SpeakUtils.broadcastHint(String.format(fm, count));

                onViewClicked(buttonStart);
            }
        });
    }


    /**
     * Shared entry point for the three buttons and for programmatic presses from the handler,
     * init, onAutoNextStart and the "again" branch, so each branch must cope with being called
     * without a real click.
     */
    @OnClick({R.id.button_start, R.id.button_save, R.id.button_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_start:
                if (Machine.getInstance().project == null) {
                    ToastUtils.showShort(R.string.msg_not_found_match_project);
                    return;
                }

                startTime = SystemClock.elapsedRealtime();
                // A student with a non-empty number is required; otherwise the input prompt is
                // both spoken and toasted, and nothing starts.
                if (Machine.testStudent == null || TextUtils.isEmpty(Machine.testStudent.getStuNum())) {
                    String msg = AppStyleUtils.getInputNumMsg();
                    SpeakUtils.broadcastHint(msg);
                    ToastUtils.showShort(msg);
                    return;
                }

                // The shared student list is cut down to just this student before the controllers
                // start.
                Machine.testStudents.clear();
                Machine.testStudents.add(Machine.testStudent);

                // The display is cleared and ProjectUtil's timer closed before either start path,
                // so the needle starts from its baseline.
                resetScore();
                ProjectUtil.closeTimer();
                // The delayed path only plays the start sound and arms the countdown; the button
                // switch and controller start happen in DelayCountDownTimer.onFinish.
                if (Machine.getInstance().isDelayStart()) {
                    SoundManager.getSoundPool().playStart(Machine.getInstance().soundStartId);
                    delayStart();
                } else {
                    // Each controller is bound to this fragment, started at its own current
                    // attempt count, and given this fragment as its finish listener before
                    // ProjectUtil.startTest runs.
                    Iterator<ProIml> iterator = ProjectUtil.getControler().values().iterator();
                    while (iterator.hasNext()) {
                        ProIml projectImpl = iterator.next();
                        projectImpl.bindView(this);
                        projectImpl.startTestStudent(Machine.testStudent, projectImpl.getCurrentCount(), Machine.getInstance().testCount);
                        projectImpl.setProjectFinishListener(this);
                    }

                    XLog.i("----------------start test");
                    SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.msg_start_test));

                    ProjectUtil.startTest();
                    // Only title-time modes 1 and 2 start the title timer here; modes 5 and 6
                    // start it when the delayed start finishes, and modes 3, 4 and 7 start it from
                    // the startTimer callbacks.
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

                    // Switching to the save button marks the test as running for onGoBackClick and
                    // addStudent.
                    buttonStart.setVisibility(View.GONE);
                    buttonSave.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_save:
                XLog.i("----------------save score");
                // Removing message 0 cancels any pending auto-save so this save runs once.
                handler.removeMessages(0);
                if (Machine.testStudent == null || Machine.testStudent.testScore == null) {
                    return;
                }

                boolean isFinish = false;
                // Finishing is judged only from the controller stored under singleTestClientId; if
                // there is none, the test counts as unfinished and the confirmation dialog
                // appears.
                ProIml projectImpl = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                if (projectImpl != null) {
                    isFinish = projectImpl.isFinished();
                }

                if (!isFinish) {
                    ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(mContext);
                    confirmDeleteDialog.setTitle(mContext.getString(R.string.ui_save_score));
                    confirmDeleteDialog.setTip(mContext.getString(R.string.ui_test_not_finish_save_score));
                    confirmDeleteDialog.setTag(getString(R.string.tag_save_early));
                    // Saving early stops the title timer, saves the current partial score, and
                    // then ends every controller through cancelTest.
                    confirmDeleteDialog.show(new ConfirmDeleteDialog.ConfirmDeleteCallBack() {
                        @Override
                        public void onConfirm() {
                            if (titleTimerPresenter != null) {
                                titleTimerPresenter.closeTimer();
                            }
                            saveScorePresenter.saveScore(Machine.testStudent);
                            cancelTest();
                        }
                    });
                } else {
                    saveScorePresenter.saveScore(Machine.testStudent);
                }

                break;
            case R.id.button_again:
                // Rejects a retry within 3000 ms of the last finished attempt, e.g. a finish at
                // 10000 ms and a click at 12500 ms gives 2500 ms and is refused, while a click at
                // 13000 ms passes.
                if (SystemClock.elapsedRealtime() - finishTime < 3000) {
                    ToastUtils.showShort(R.string.msg_wait_time_click);
                    return;
                }

                onViewClicked(buttonStart);
                // In manual multi-attempt mode the retry button is hidden once the controller
                // reaches the last attempt, e.g. testCount 3 with current count 3 makes it
                // invisible; the space is kept because INVISIBLE is used rather than GONE.
                if (!Machine.getInstance().isAutoTest && Machine.getInstance().testCount > 1) {
                    projectImpl = ProjectUtil.getControler().get(Machine.getInstance().singleTestClientId);
                    if (projectImpl != null) {
                        buttonAgain.setVisibility(projectImpl.getCurrentCount() == Machine.getInstance().testCount ? View.INVISIBLE : View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_test_setting:
                new SettingDialog(mContext).show();
                break;

        }
    }

    /**
     * A running timer is cancelled and restarted from its full length. The length is the delay
     * setting times 1000 as whole milliseconds, e.g. a setting of 3 gives 3000 ms. It is fixed
     * when the timer is first built and reread only after closeDelayTimer has cleared it.
     */
    public void delayStart() {
        if (delayStartTimer != null) {
            delayStartTimer.cancel();
        } else {
            delayStartTimer = new DelayCountDownTimer((int) (Machine.getInstance().delayStart * 1000), 100);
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
     * Ticks every 100 ms without doing anything; only the finish matters.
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
            //倒计时结束，开始测试并更新界面

            buttonStart.setVisibility(View.GONE);
            buttonSave.setVisibility(View.VISIBLE);
            // The buttons are switched before this check, so a missing student or score only skips
            // starting the controllers.
            if (Machine.testStudent == null || Machine.testStudent.testScore == null) {
                return;
            }

            Iterator<ProIml> iterator = ProjectUtil.getControler().values().iterator();
            while (iterator.hasNext()) {
                ProIml projectImpl = iterator.next();
                // With a single attempt every controller starts at attempt 1; otherwise it starts
                // at its own current count, which is what the immediate start path always passes.
                int testCount = Machine.getInstance().testCount;
                int count = 1;
                if (testCount != 1) {
                    count = projectImpl.getCurrentCount();
                }

                projectImpl.bindView(NationalSingleTestFragment.this);
                projectImpl.startTestStudent(Machine.testStudent, count, Machine.getInstance().testCount);
                projectImpl.setProjectFinishListener(NationalSingleTestFragment.this);
            }

            ProjectUtil.startTest();
            // The delayed path starts the title timer only for title-time modes 5 and 6.
            if (titleTimerPresenter != null) {
                switch (Machine.getInstance().titleTimeMode) {
                    case 5:
                        titleTimerPresenter.startTimer();
                        break;
                    case 6:
                        titleTimerPresenter.startCountDownTimer();
                        break;
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update")
    public void onEventRec(byte[] data) {
    }

    /**
     * When the wifi configuration fails, it shows a toast, switches the server factory back to
     * mode 1, and logs the failure.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_failed")
    public void onEventRec(String msg) {
        ToastUtils.showShort(MyApplication.getContext().getString(R.string.msg_wifi_config_failed));
        ServerFactory.getInstance(mContext).changeMode(1);
        XLog.i("set wifi model failed.");
    }

    /**
     * Live reading while an attempt is running: it labels the value as the current score and moves
     * the needle to it.
     */
    @Override
    public void updateUIOnProgress(int res) {
        tvScoreType.setText(R.string.ui_curr_score);
        tvScore.setText(String.valueOf(res));
        valueAnimator.update(res);
    }

    /**
     * Returns early with no student or no data. state 0 marks a finished attempt and stamps
     * finishTime. The attempt value in datas[0] goes into res1, res2 or res3 by currentCount; a
     * count outside 1 to 3 is shown but not stored in any of them.
     */
    @Override
    public void updateUI(int path, int currentCount, int studentIndex, String[] datas, int state) {
        if (Machine.testStudent == null || datas == null || datas.length == 0) {
            return;
        }

        XLog.i("updateUI currentCount:" + currentCount + ",res:" + datas[0]);
        Machine.testStudent.currentCount = currentCount;
        if (state == 0) {
            finishTime = SystemClock.elapsedRealtime();
        }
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

        // The height-and-weight branch reads datas[1], datas[2] and the last element, so it needs
        // at least three values. It shows datas[2] in kg and, on finish, copies res1 into the
        // final result.
        if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
            valueAnimator.update(datas[datas.length - 1]);
            //身高体重
            tvScore.setText(datas[2] + "kg");

            if (state == 0) {
                Machine.testStudent.testScore.res = Machine.testStudent.testScore.res1;
                String fm = MyApplication.getContext().getString(R.string.fm_height_and_weight);
                SpeakUtils.broadcastScore(String.format(fm, datas[1], datas[2]));
            }
        } else {
            // Every other device shows datas[0] followed by the project's unit.
            valueAnimator.update(datas[0]);
            tvScore.setText(datas[0] + Machine.getInstance().project.unit);

            if (state == 0) {
                if (titleTimerPresenter != null) {
                    titleTimerPresenter.closeTimer();
                }

                // In best-score mode with a numeric value, the first attempt sets bestRes and
                // later attempts keep the minimum or the maximum depending on isGetMinScore. For
                // example, in max mode attempts of 12.5 then 13 give bestRes 13.0. The stored
                // result becomes "13", because the regex strips a trailing point followed only by
                // zeros; "12.5" would stay unchanged.
                if (Machine.getInstance().isBest() && MyRegexUtils.checkIsValue(datas[0])) {
                    float currScore = Float.parseFloat(datas[0]);
                    if (currentCount == 1) {
                        Machine.testStudent.testScore.bestRes = currScore;
                    } else {
                        if (Machine.getInstance().isGetMinScore) {
                            Machine.testStudent.testScore.bestRes = currScore < Machine.testStudent.testScore.bestRes ? currScore : Machine.testStudent.testScore.bestRes;
                        } else {
                            Machine.testStudent.testScore.bestRes = currScore > Machine.testStudent.testScore.bestRes ? currScore : Machine.testStudent.testScore.bestRes;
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

                // The closing announcement differs by case. A single attempt speaks the value and
                // unit. For several attempts, one of two format families is used depending on the
                // unit string: the first takes value, best and unit, and the second takes value,
                // unit, best and unit. Each family has an auto-save variant.
                if (currentCount == Machine.getInstance().testCount) {
                    if (Machine.getInstance().testCount == 1) {
                        String fm = MyApplication.getContext().getString(R.string.fm_test_finish_save_score);
                        SpeakUtils.broadcastScore(String.format(fm, datas[0], Machine.getInstance().project.unit));
                    } else {
                        if (Machine.getInstance().project.unit.matches("个")) {
                            String fm = MyApplication.getContext().getString(Machine.getInstance().isAutoSave ? R.string.fm_test_finish_best_score_auto_save : R.string.fm_test_finish_best_score);
                            SpeakUtils.broadcastScore(String.format(fm, datas[0], String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", ""), Machine.getInstance().project.unit));
                        } else {
                            String fm = MyApplication.getContext().getString(Machine.getInstance().isAutoSave ? R.string.fm_test_finish_best_score2_auto_save : R.string.fm_test_finish_best_score2);
                            SpeakUtils.broadcastScore(String.format(fm, datas[0], Machine.getInstance().project.unit, String.valueOf(Machine.testStudent.testScore.bestRes).replaceAll("\\.0+$", ""), Machine.getInstance().project.unit));
                        }

                    }
                } else {
                    // Intermediate attempts speak the value, adding the unit unless it matches the
                    // R.string.pcs text.
                    if (Machine.getInstance().project.unit.matches(MyApplication.getContext().getString(R.string.pcs))) {
                        SpeakUtils.broadcastScore(datas[0]);
                    } else {
                        SpeakUtils.broadcastScore(datas[0] + Machine.getInstance().project.unit);
                    }
                }
            }
        }

        // The grid and channel icon are refreshed on every update, finished or not.
        singleTesScoreRecyclerViewAdapter.refresh(Machine.testStudent);
        headlayout.setChannelImg(R.mipmap.ic_channel);
    }

    /**
     * Clears the score text and label and refreshes the grid. It then sets the needle to its
     * starting value: -20 for the sit-and-reach animator and 0 for all others.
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

    /**
     * Controllers may report completion off the UI thread, so this runs on the current activity's
     * UI thread. With auto-save on, it queues the save message after autoSaveDelayTime seconds,
     * e.g. 2 gives 2000 ms; that message presses the save button through the handler.
     */
    @Override
    public void projectFinish(int targedId) {
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(R.string.msg_test_finished);
                if (titleTimerPresenter != null) {
                    titleTimerPresenter.closeTimer();
                }

                if (Machine.getInstance().isAutoSave) {
                    handler.sendEmptyMessageDelayed(0, Machine.getInstance().autoSaveDelayTime * 1000);
                }
            }
        });

    }


    @Override
    public void onValueChange(String key) {
        // Keys that start with digits have the first run of digits removed, e.g. "2key_test_time"
        // becomes "key_test_time"; all four of the listed per-item keys then do nothing here.
        if (key.matches("^\\d+.*")) {
            key = key.replaceFirst("\\d+", "");
            switch (key) {
                case "key_goback_count":
                case "key_test_time":
                case "key_person_count":
                case "key_foul_device_count":
                    break;
            }

        } else {
            switch (key) {
                case "key_score_type":
                    // A score-type change only reloads the automatic scoring data.
                    ScoreUtils.loadAutoScore();
                    break;
                case "key_platform_type":
                    //update curr platform
                    rlScoreView.removeAllViews();
                    int deviceType = Machine.getInstance().deviceType;
                    switch (deviceType) {
                        case Constant.DeviceType.HeightAndWeightPro:
                            viewBack = new DynamometerViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new DynamometerValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            // The height-and-weight device also prepares the save presenter for
                            // that project, on top of using the dynamometer views.
                            saveScorePresenter.initHeightWeightProject();
                            break;
                        case 9:
                            viewBack = new DynamometerViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new DynamometerValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                        case 10:
                            viewBack = new SitAndReachViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new SitAndReachValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                        case Constant.DeviceType.StandingLongJumpPro:
                            viewBack = new StandingLongJumpViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new StandingLongJumpValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;

                        case Constant.DeviceType.TimeTypePro:
                        case 6:
                        case Constant.DeviceType.SitAndReachPro:
                        case Constant.DeviceType.SolidBallPro:
                        case 26:
                            // The same numeric argument goes to both the background and the
                            // animator, so the scale and the needle agree; it is 50 here, and 30
                            // or 100 in the cases below.
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 50);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 50);
                            break;
                        case 4:
                        case Constant.DeviceType.PulmonaryCapacityPro:
                        case Constant.DeviceType.CloseEyesSingleFootPro:
                        case 34:
                        case Constant.DeviceType.XWCPro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 30);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 30);
                            break;

                        case Constant.DeviceType.DynamometerPro:
                        case Constant.DeviceType.VerticalJumpPro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 100);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 100);
                            break;

                        case Constant.DeviceType.TenniSthrowBallPro:
                        case Constant.DeviceType.BasketBallDribblingPro:
                        case Constant.DeviceType.FootBallDribblingPro:
                        case Constant.DeviceType.VolleyballMatBallPro:
                            viewBack = new NormalInstrumentPanelBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 30);
                            valueAnimator = new NormalValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight(), 30);
                            break;
                        default:
                            // Any device type not listed above falls back to the
                            // pulmonary-capacity views.
                            viewBack = new PulmonaryCapacityViewBack(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            valueAnimator = new PulmonaryCapacityValueAnimator(mContext, rlProjectView.getWidth(), rlProjectView.getHeight());
                            break;
                    }
                    viewBack.invalidate();
                    valueAnimator.invalidate();
                    // The background is added before the animator, so the animator is drawn on top
                    // of it.
                    rlScoreView.addView(viewBack);
                    rlScoreView.addView(valueAnimator);
                    // Resetting after the rebuild sets the new needle to its baseline.
                    resetScore();
                    //update curr platform end

                    //update final view
                    ScoreUtils.loadAutoScore();
                    break;


            }

        }

    }

    /**
     * Returns everything to the idle state. It clears the student, shows the start button and
     * detaches every controller. Controllers in TESTING, START or NEXT_START are marked
     * MANUAL_EXIT, and every controller's count returns to 1. The panel is then rebuilt and the
     * title timer stopped.
     */
    public void resetAll() {
        Machine.testStudent = null;
        buttonStart.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.GONE);

        Iterator<ProIml> iterator = ProjectUtil.getControler().values().iterator();
        while (iterator.hasNext()) {
            ProIml projectImpl = iterator.next();
            projectImpl.setProjectFinishListener(null);
            if (projectImpl.getTestState() == ProIml.Status.TESTING || projectImpl.getTestState() == ProIml.Status.START || projectImpl.getTestState() == ProIml.Status.NEXT_START) {
                projectImpl.setTestState(ProIml.Status.MANUAL_EXIT);
            }
            projectImpl.setTestCount(1);
        }

        resetScore();
        onValueChange("key_platform_type");
        if (titleTimerPresenter != null) {
            titleTimerPresenter.closeTimer();
        }
        Machine.testStudents.clear();
    }

    /**
     * Once the wifi mode is ready, the controllers are rebuilt for single testing.
     */
    @Override
    public void onWifiModelInitFinish() {
        ProjectUtil.getChangeTestMode().changeSingleTest(this);
    }

    /**
     * After a save it optionally announces success, restores the start button, clears the grid and
     * notifies the finish listener. It then calls onGoBackClick; with the start button visible,
     * that goes straight to onConfirm, resets everything and leaves for the start screen.
     */
    @Override
    public void onSaveSuccess(boolean isHint) {
        if (isHint) {
            ToastUtils.showShort(R.string.msg_save_success);
            SpeakUtils.broadcastHint(getString(R.string.msg_save_success));
        }

        buttonStart.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.GONE);
        singleTesScoreRecyclerViewAdapter.refresh(null);

        if (mTestFinishListener != null) {
            mTestFinishListener.onTestFinish();
        }

        onGoBackClick(headlayout);
    }

    /**
     * A card-write failure is reported and then handled as a save without the success hint.
     */
    @Override
    public void onWriteCardFailed(String msg) {
        ToastUtils.showShort(msg);
        SpeakUtils.broadcastHint(msg);
        onSaveSuccess(false);
    }

    /**
     * Shows a generic failure toast but speaks the specific message. It returns the buttons to
     * idle while keeping Machine.testStudent, so the same student can be started again.
     */
    @Override
    public void onSaveFailed(String msg) {
        ToastUtils.showShort(R.string.msg_save_failed);
        SpeakUtils.broadcastHint(msg);
        buttonStart.setVisibility(View.VISIBLE);
        buttonSave.setVisibility(View.GONE);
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
     * When the title countdown ends, it shows loading, refreshes, and starts the presenter's delay
     * timer while announcing that the final score is awaited.
     */
    @Override
    public void onCountDownTimerFinish() {
        showLoading();
        refresh("");
        if (titleTimerPresenter != null) {
            titleTimerPresenter.startDelayCountDownTimer();
        }
        SpeakUtils.broadcastHint(getString(R.string.msg_wait_get_final_score));
    }

    /**
     * Stops the title timer and hides loading; only a true flag announces that the final score was
     * received.
     */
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

    /**
     * Modes 3 and 7 start the title timer and mode 4 starts its countdown; this overload uses
     * titleTimerPresenter without checking for null, so callers must ensure it exists, as the
     * Student overload does.
     */
    @Override
    public void startTimer() {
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

    /**
     * The path argument is ignored; only modes 3 and 4 start a timer here, so mode 7 does nothing
     * through this overload.
     */
    @Override
    public void startTimer(int path) {
        switch (Machine.getInstance().titleTimeMode) {
            case 3:
                titleTimerPresenter.startTimer();
                break;
            case 4:
                titleTimerPresenter.startCountDownTimer();
                break;
        }
    }

    @Override
    public void startTimer(Student student) {
        if (titleTimerPresenter != null) {
            startTimer();
        }
    }


    /**
     * Closes ProjectUtil's timer, detaches every controller and sets each one to END, then calls
     * ProjectUtil.startTest with all controllers in that state.
     */
    public void cancelTest() {
        ProjectUtil.closeTimer();
        Iterator<ProIml> iterator = ProjectUtil.getControler().values().iterator();
        while (iterator.hasNext()) {
            ProIml projectImpl = iterator.next();
            projectImpl.setProjectFinishListener(null);
            projectImpl.setTestState(ProIml.Status.END);
        }
        ProjectUtil.startTest();
    }

    /**
     * Notified from onSaveSuccess, which also runs after a card-write failure.
     */
    public interface TestFinishListener {
        void onTestFinish();
    }

    /**
     * Removes itself first so it runs once, then rebuilds the panel now that rlProjectView has its
     * laid-out size.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            onValueChange("key_platform_type");
        }
    };
}
