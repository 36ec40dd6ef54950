/*
 * Drives a results query screen: spinners, a number field, card, ID card, fingerprint and face
 * events all lead to QueryPresenter queries, whose results come back through OnStudentsChange and
 * are shown in a list with a count. Header checkboxes sort that list or select every row, and the
 * buttons run marking, storage info, export to a PC socket, a web server or a USB disk, and video
 * upload. Uploads and exports take their data from queryPresenter.getStudentList(), so what is
 * sent is the current query result. A web upload is followed by send433, which writes each
 * student's result to a serial port on a background task when a stored preference enables it.
 */
package com.mirefen.sport.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hh.rfidlib.IdCardMsg;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.MyDbProperty;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.ExportToUdiskDialog;
import com.mirefen.sport.dialog.LoginDialog;
import com.mirefen.sport.dialog.SocketConfigDialog;
import com.mirefen.sport.dialog.StorageInfoDialog;
import com.mirefen.sport.finger.FingerUtil;
import com.mirefen.sport.holder.QueryHolder;
import com.mirefen.sport.presenter.AutoCompleteInputNumPresenter;
import com.mirefen.sport.presenter.ICCardReaderPresenter;
import com.mirefen.sport.presenter.QueryPresenter;
import com.mirefen.sport.presenter.UploadPresenter;
import com.mirefen.sport.suo15.StepSerial;
import com.mirefen.sport.suo15.SuoCmd;
import com.mirefen.sport.utils.CameraUtil;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.view.Headlayout;
import com.syrozo.lib.UsbSdk;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.task.AbsTask;
import org.xutils.ex.DbException;
import org.xutils.x;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 查询
 */
public class QueryFragment extends BaseFragment implements QueryPresenter.OnStudentsChangeListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        UploadPresenter.UploadSuccessListener,
        AutoCompleteInputNumPresenter.InputFinishListener {

    @BindView(R.id.tv_info)
    TextView tvInfo;

    @BindView(R.id.listview)
    ListView listview;

    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;
    @BindView(R.id.cb_head_name)
    CheckBox cbHeadName;
    @BindView(R.id.cb_head_num)
    CheckBox cbHeadNum;
    @BindView(R.id.cb_head_sex)
    CheckBox cbHeadSex;
    @BindView(R.id.cb_head_score)
    CheckBox cbHeadScore;
    @BindView(R.id.cb_head_time)
    CheckBox cbHeadTime;
    @BindView(R.id.cb_head_result)
    CheckBox cbHeadResult;

    @BindView(R.id.sp_school)
    AppCompatSpinner spSchool;
    @BindView(R.id.sp_class)
    AppCompatSpinner spClass;
    @BindView(R.id.sp_sex)
    AppCompatSpinner spSex;
    @BindView(R.id.sp_date)
    AppCompatSpinner spDate;
    @BindView(R.id.sp_grade)
    AppCompatSpinner spGrade;
    @BindView(R.id.sp_group)
    AppCompatSpinner spGroup;

    @BindView(R.id.actv_input_num)
    AutoCompleteTextView actvInputNum;

    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.btn_mark)
    Button btnMark;
    @BindView(R.id.btn_storage_info)
    Button btnStorageInfo;
    @BindView(R.id.btn_upload_pc)
    Button btnExportPc;
    @BindView(R.id.btn_upload_server)
    Button btnExportServer;
    @BindView(R.id.btn_export_udisk)
    Button btnExportUdisk;

    @BindView(R.id.button_upload_video)
    Button button_upload_video;

    /**
     * Initial backing list for the first adapter; later results go into new adapters, so this list
     * is not updated by queries.
     */
    protected List<Student> studentList = new ArrayList<>();
    QueryPresenter queryPresenter;
    AutoCompleteInputNumPresenter autoCompleteInputNumPresenter;
    UploadPresenter uploadPresenter;

    /**
     * Replaced on every OnStudentsChange, so select-all and notifyDataSetChanged act on the list
     * currently shown.
     */
    EasyAdapter easyAdapter;
    /**
     * Kept so init() and the presenters can reach the inflated layout.
     */
    protected View view;

    // 布局完成后移除自身
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be inflated and bound before init(), because QueryPresenter is built with
        // this view and the presenters use bound widgets.
        view = inflater.inflate(R.layout.frg_query, container, false);
        ButterKnife.bind(this, view);
        init();

        // Checked-change listeners drive sorting and select-all; the click listeners below reach
        // onClick, where these checkbox ids match no case.
        cbSelectAll.setOnCheckedChangeListener(this);
        cbHeadName.setOnCheckedChangeListener(this);
        cbHeadNum.setOnCheckedChangeListener(this);
        cbHeadSex.setOnCheckedChangeListener(this);
        cbHeadScore.setOnCheckedChangeListener(this);
        cbHeadTime.setOnCheckedChangeListener(this);
        cbHeadResult.setOnCheckedChangeListener(this);

        cbSelectAll.setOnClickListener(this);
        cbHeadName.setOnClickListener(this);
        cbHeadNum.setOnClickListener(this);
        cbHeadSex.setOnClickListener(this);
        cbHeadScore.setOnClickListener(this);
        cbHeadTime.setOnClickListener(this);
        cbHeadResult.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnMark.setOnClickListener(this);

        button_upload_video.setOnClickListener(this);

        // Created after init(), so on first creation the onHiddenChanged call inside init finds
        // easyAdapter null and skips notifyDataSetChanged.
        easyAdapter = new EasyAdapter<>(getContext(), QueryHolder.class, studentList);
        return view;
    }

    /**
     * Builds the three presenters, registers this fragment as their callback, then runs the same
     * load as becoming visible.
     */
    protected void init() {
        autoCompleteInputNumPresenter = new AutoCompleteInputNumPresenter(actvInputNum).init();
        autoCompleteInputNumPresenter.setInputFinishListener(this);

        queryPresenter = new QueryPresenter(this, view);
        queryPresenter.setOnStudentsChangeListener(this);

        uploadPresenter = new UploadPresenter(this);
        uploadPresenter.setUploadSuccessListener(this);
        // 加载界面方法
        onHiddenChanged(false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            queryPresenter.init();
            autoCompleteInputNumPresenter.update();
            queryPresenter.queryTestDateSet();

            if (easyAdapter != null) {
                easyAdapter.notifyDataSetChanged();
            }
        }
        btnMark.setVisibility(Machine.getInstance().isAutoScore() ? View.VISIBLE : View.GONE);
        actvInputNum.requestFocus();

    }

    @Override
    public void bindHomeActivity(HomeActivity homeActivity) {
        super.bindHomeActivity(homeActivity);
        // Sets the card reader mode used while this screen is bound.
        ICCardReaderPresenter.getInstance().setReadCardMode(0);
    }

    @Override
    public void OnStudentsChange(List<Student> studentList, int hasTestCount) {
        easyAdapter = new EasyAdapter<>(getContext(), QueryHolder.class, studentList);
        listview.setAdapter(easyAdapter);
        tvInfo.setText(String.valueOf(studentList.size()));
        if (studentList.size() == 1) {
            SpeakUtils.broadcastHint(studentList.get(0).name);
        }
        if (studentList.size() == 0 && spDate.getSelectedItem() != null) {
            ToastUtils.showShort(R.string.msg_persion_has_deleted);
        }
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.home_button_query));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_select_all:
                // Nothing to select before any list is shown.
                if (easyAdapter == null || easyAdapter.getItems() == null) {
                    return;
                }
                // Flags every row in the shown list, then redraws so the row checkboxes follow.
                for (Object s : easyAdapter.getItems()) {
                    ((Student) s).setSelectFlag(isChecked);
                }
                easyAdapter.notifyDataSetChanged();
                break;
            case R.id.cb_head_name:
                queryPresenter.sortStudents(StudentUtils.ComparatorFiled.NAME, cbHeadName.isChecked());
                break;
            case R.id.cb_head_num:
                queryPresenter.sortStudents(StudentUtils.ComparatorFiled.NUM, cbHeadNum.isChecked());
                break;
            case R.id.cb_head_sex:
                queryPresenter.sortStudents(StudentUtils.ComparatorFiled.SEX, cbHeadSex.isChecked());
                break;

            case R.id.cb_head_score:
                queryPresenter.sortStudents(StudentUtils.ComparatorFiled.SCORE, cbHeadScore.isChecked());
                break;
            case R.id.cb_head_time:
                queryPresenter.sortStudents(StudentUtils.ComparatorFiled.TIME, cbHeadTime.isChecked());
                break;
            case R.id.cb_head_result:
                // The result header reuses the name header's sort key.
                queryPresenter.sortStudents(StudentUtils.ComparatorFiled.NAME, cbHeadResult.isChecked());
                break;

        }
    }


    @OnClick({R.id.btn_search,
            R.id.btn_storage_info, R.id.button_log_analyze, R.id.button_upload_video,
            R.id.btn_upload_pc, R.id.btn_upload_server, R.id.btn_export_udisk, R.id.btn_mark})
    @Override
    public void onClick(View v) {
        // Shared by the bound buttons, onInputFinish and onFindStuNumByFinger, which call it with
        // btnSearch.
        switch (v.getId()) {
            case R.id.btn_search:
                // Search picks one of three queries: typed number first, else the selected test
                // date, else all students. Example: empty field with a date selected queries by
                // that date.
                String queryNum = actvInputNum.getText().toString().trim();
                if (TextUtils.isEmpty(queryNum)) {
                    Object selectedDate = spDate.getSelectedItem();
                    String date = selectedDate == null ? "" : selectedDate.toString();
                    if (!TextUtils.isEmpty(date)) {
                        queryPresenter.queryStudentByTestDate(date);
                    } else {
                        queryPresenter.queryStudents();
                    }
                } else {
                    // queryNum was read before this call, so the typed number is queried while the
                    // field moves on to the next number.
                    autoCompleteInputNumPresenter.setNextStudentNum();
                    queryPresenter.queryStudents(queryNum);
                }
                break;
            case R.id.btn_mark:
                // Only score types 1 and 2 are marked; any other type leaves this case without
                // action.
                switch (Machine.getInstance().scoreType) {
                    case 1:
                    case 2:
                        // Counts scores of the current project that have a result; with none there
                        // is nothing to mark.
                        long resCount = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                                .where(ScoreDao.Properties.Res.isNotNull(),
                                        ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                                .count();
                        if (resCount == 0) {
                            ToastUtils.showShort(R.string.msg_data_is_empty);
                            return;
                        }
                        // Counts scores of the current project that already have a marked score.
                        long markCount = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                                .where(ScoreDao.Properties.ResultScore.isNotNull(),
                                        ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                                .count();
                        // 所有成绩都已评分时，确认后再重新评分
                        if (resCount == markCount) {
                            ToastUtils.showShort(R.string.msg_is_mark_again);
                            new CommonDialog(mContext).setTip(getString(R.string.msg_is_mark_again))
                                    .setTitle(getString(R.string.ui_mark))
                                    .show(new CommonDialog.ConfirmCallBack() {
                                        @Override
                                        public void onConfirm() {
                                            queryPresenter.mark();
                                        }
                                    });
                            return;
                        }
                        queryPresenter.mark();

                        break;
                }
                break;
            case R.id.btn_storage_info:
                // Each array is one row for the storage dialog; null or empty shows a toast
                // instead.
                List<String[]> list = MyDBUtils.queryStorageInfo();
                if (list == null || list.size() == 0) {
                    ToastUtils.showShort(R.string.msg_data_is_empty);
                } else {
                    new StorageInfoDialog(mContext, list)
                            .show();
                }
                break;
            case R.id.btn_upload_pc:
                // 上传到上位机
                // 如果未设置PC机连接IP，则弹出PC机连接设置框
                if (TextUtils.isEmpty(Machine.getInstance().socketServer)) {
                    new SocketConfigDialog(mContext).show();
                } else if (spDate.getSelectedItem() == null ||
                        TextUtils.isEmpty(spDate.getSelectedItem().toString())) {
                    ToastUtils.showShort(R.string.msg_select_test_date);
                } else { // 开始上传
                    // The device type picks the upload format; types not listed use the generic
                    // socket upload.
                    switch (Machine.getInstance().deviceType) {
                        case Constant.DeviceType.HeightAndWeightPro:
                            uploadPresenter.uploadHeightWeightToSocketByStudentList(queryPresenter.getStudentList());
                            break;
                        case Constant.DeviceType.EyesightCheckPro:
                            uploadPresenter.uploadEycCheckToSocketByStudentList(queryPresenter.getStudentList());
                            break;
                        default:
                            uploadPresenter.uploadToSocket(queryPresenter.getStudentList());
                            break;
                    }
                }
                break;
            case R.id.btn_upload_server:
                // Web upload requires a selected test date.
                if (spDate.getSelectedItem() == null ||
                        TextUtils.isEmpty(spDate.getSelectedItem().toString())) {
                    ToastUtils.showShort(R.string.msg_select_test_date);
                } else {
                    // For one platform value, choosing the all-schools entry while the spinner
                    // holds more than two entries is refused and a specific school must be picked.
                    if (Machine.getInstance().platform.equals("中教科昊")
                            && spSchool.getSelectedItem() != null
                            && spSchool.getSelectedItem().equals(Constant.ALL)
                            && spSchool.getCount() > 2) {
                        ToastUtils.showShort(R.string.msg_select_detail_school);
                        return;
                    }

                    // The same query result is uploaded to the web and then passed to send433.
                    uploadPresenter.uploadToWeb(queryPresenter.getStudentList());
                    send433(queryPresenter.getStudentList());
                }
                break;
            case R.id.btn_export_udisk: // 导出到U盘
                // Export needs a USB disk and then a successful login before the export dialog
                // opens.
                if (!UsbSdk.hasDisk()) {
                    ToastUtils.showShort(R.string.msg_uncheck_udisk);
                } else {
                    showLoginDialog(new LoginDialog.LoginCallBack() {
                        @Override
                        public void onLoginSuccess(String name) {
                            showExportToUdiskDialog();
                        }
                    });
                }
                break;
            case R.id.button_log_analyze:
                showFragmentById(R.id.button_log_analyze);
                break;
            case R.id.button_upload_video:
                // cameraUtil is only set in onResume when the camera preference is on.
                if (cameraUtil != null) {
                    cameraUtil.uploadAll();
                }
                break;

        }
    }

    /**
     * Offers three export forms over the current query result. The new form picks its column
     * titles by device type and passes false; the compatible form always uses the compatible
     * titles and passes true; the custom form exports only the chosen properties. Title resources
     * are comma-separated lists split into columns.
     */
    public void showExportToUdiskDialog() {
        XLog.i("export data list to udisk");
        new ExportToUdiskDialog(mContext)
                .show(new ExportToUdiskDialog.ConfirmCallBack() {
                    @Override
                    public void onNewVer() {
                        String[] titles;
                        if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                            titles = mContext.getString(R.string.export_student_eye_score_comp).split(",");
                        } else {
                            titles = mContext.getString(R.string.export_student_score_comp).split(",");
                        }
                        uploadPresenter.exportToUdisk(queryPresenter.getStudentList(),
                                titles, "student", false);

                    }

                    @Override
                    public void onCompVer() {

                        String[] titles = mContext.getString(R.string.export_student_score_comp).split(",");
                        uploadPresenter.exportToUdisk(queryPresenter.getStudentList(),
                                titles, "student", true);
                    }


                    @Override
                    public void onCustomVer(Set<MyDbProperty> propertySet) {
                        uploadPresenter.exportToUdisk(queryPresenter.getStudentList(), propertySet);
                    }
                });
    }

    @Override
    public void uploadSuccess() {
        String date = spDate.getSelectedItem().toString();
        if (!TextUtils.isEmpty(date)) {
            queryPresenter.queryStudentByTestDate(date);
        }
    }

    @Override
    public void onInputFinish(String num) {
        onClick(btnSearch);
    }

    /**
     * EventBus subscriber run on the main thread; an ID card read queries by its id number without
     * filling the input field.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventShenfen(IdCardMsg msg) throws DbException {
        queryPresenter.queryStudents(msg.id_num);
    }

    @Override
    public void onFindCard(String cardNum) {
        queryPresenter.queryStudentByCard(cardNum);
    }

    @Override
    public void onFindStuNum(String stuNum) {
        SoundManager.getSoundPool().pushCard();
        actvInputNum.setText(stuNum);
    }

    @Override
    public void startFingerPush() {
        if (FingerUtil.getInstence() != null) {
            // Command code with a zero argument; skipped when no fingerprint instance exists.
            FingerUtil.getInstence().sendCmd((short) 0x0125, 0x00);// 开始录入指令
        }
    }

    @Override
    public void stopFingerPush() {
        if (FingerUtil.getInstence() != null) {
            FingerUtil.getInstence().sendCmd((short) 0x0130, 0x00);// 停止输入指令
        }
    }

    @Override
    public void onFindStuNumByFinger(String stuNum) {
        SoundManager.getSoundPool().pushCard();
        actvInputNum.setText(stuNum);
        if (stuNum.length() <= 3) {
            onClick(btnSearch);
        }
    }

    @Override
    public void onCameraClick() {
        // For one platform value the camera click does nothing; any other value starts the
        // recognition activity by its action string.
        switch (Machine.getInstance().platform) {
            case "广州电信":
                break;
            default:
                Intent intent = new Intent("com.mirefen.face.recognition.activity.RecognizeActivity");
                startActivity(intent);
        }
    }

    @Override
    public void onFaceCallBackStudentId(String stuNum) {
        SoundManager.getSoundPool().pushCard();
        actvInputNum.setText(stuNum);
        closeMireFenFaceDialog();
    }

    /**
     * Sends one serial frame per student in list order; nothing runs unless the "433" preference
     * is true.
     */
    public void send433(final List<Student> list) {

        if (!SPUtils.getInstance().getBoolean("433", false)) {
            return;
        }

        // Runs on an xUtils background task, so the sleeps and serial writes do not block the UI
        // thread. Errors are logged and shown by onError.
        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                for (Student s : list) {
                    // Fixed 22-byte payload; writing past it throws BufferOverflowException, which
                    // reaches onError, and unfilled trailing bytes stay zero in array().
                    ByteBuffer buf = ByteBuffer.allocate(22);
                    byte order;
                    // Order byte: a set group code is parsed as a byte, otherwise 2 when the TRAIN
                    // preference is on and 1 when it is off. A group code that does not parse
                    // throws, ending the loop and skipping later students.
                    if (StringUtils.isEmpty(s.getGroupCode())) {
                        if (SPUtils.getInstance().getBoolean("TRAIN", false)) {
                            order = 2;
                        } else {
                            order = 1;
                        }
                    } else {
                        order = Byte.parseByte(s.getGroupCode());
                    }
                    buf.put(order);
                    buf.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));

                    // Device mac setting is parsed as one byte, so it must be a decimal value in
                    // the byte range.
                    byte mac = Byte.parseByte(Machine.getInstance().mac);
                    buf.put(mac);

                    // Exactly 32 hex characters become 16 bytes; any other length sends 16 zero
                    // bytes in that field.
                    if (s.getStuNum().length() == 32) {
                        buf.put(ConvertUtils.hexString2Bytes(s.getStuNum()));
                    } else {
                        buf.put(ConvertUtils.hexString2Bytes("00000000000000000000000000000000"));
                    }

                    // For this project id the result is split into height and weight and both are
                    // encoded together.
                    if (SuoCmd.getProjectID().equals("E016")) {
                        // 成绩为身高和体重，用空格隔开
                        String[] hw = StudentUtils.getHeightAndWeight(s.getScore().res);
                        String res = hw[0] + " " + hw[1];
                        buf.put(SuoCmd.score2Bytes(res));
                    } else {
                        buf.put(SuoCmd.score2Bytes(s.getScore().getRes()));
                    }

                    // Wraps the payload in a command frame with this command code; the hex dump of
                    // the frame is logged before writing.
                    SuoCmd cmd = new SuoCmd((byte) 0x60, buf.array());

                    Log.e("433", ConvertUtils.bytes2HexString(cmd.getBytes()));

                    StepSerial.getInstence().write(cmd.getBytes());

                    // 50 ms pause between frames, so consecutive writes are spaced on the serial
                    // port.
                    Thread.sleep(50);
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {

            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                XLog.e("433 send failed", throwable);
                ToastUtils.showShort("433 发送失败: " + throwable.getMessage());
            }
        };

        x.task().start(task);
    }

    /**
     * Null until onResume finds the camera preference on; onClick checks it before uploading.
     */
    private CameraUtil cameraUtil;

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, so the preference change shows without recreating the fragment.
        boolean isCamera = SPUtils.getInstance().getBoolean("CAMERA", false);
        button_upload_video.setVisibility(isCamera ? View.VISIBLE : View.GONE);
        if (isCamera) {
            cameraUtil = CameraUtil.getInstence();
            // The label shows the current video file count above the upload text, refreshed on
            // each resume.
            String text = "视频：" + cameraUtil.videoFileCount() + "个" + "\r\n" + getString(R.string.button_upload_video);
            button_upload_video.setText(text);
        }
    }
}
