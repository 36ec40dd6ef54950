/*
 * Shows disk space and student roster counts, and sends each data-management button to a sync,
 * import, delete, backup or recovery action. onCreateView binds the views, creates the presenter,
 * fills the counts through onHiddenChanged(false) and lists the buttons, whose clicks reach
 * onButtonItemClick. Roster sync branches on the configured platform string: some branches hand a
 * school-picker callback to platform sync helpers, one downloads a spreadsheet and parses it off
 * the main thread in dealExcel, and the default path syncStus picks HTTP through the presenter or
 * a socket request. After most roster changes the code calls onHiddenChanged(false) again to
 * redraw the counts. The disk arc is built only after the first global layout, so the last disk
 * percentage waits in a field until then.
 */
package com.mirefen.sport.frgment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.annotation.ExamEvent;
import com.mirefen.sport.bean.ButtonItem;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncSchoolListCallBack;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.SocketListUser;
import com.mirefen.sport.bean.SyncUtils;
import com.mirefen.sport.bean.jds.GetSruResponse;
import com.mirefen.sport.bean.jds.User;
import com.mirefen.sport.bean.jkkcchannel.JkkcChannelSend;
import com.mirefen.sport.bean.jkkcchannel.JkkcChannelResponse;
import com.mirefen.sport.bean.lepao.LePaoRequest;
import com.mirefen.sport.bean.lepao.LePaoResponse;
import com.mirefen.sport.bean.nanjingbingying.School;
import com.mirefen.sport.bean.taizhouunicom.TaiZhouUnicomSchoolReponse;
import com.mirefen.sport.bean.taizhouunicom.TaiZhouUnicomSyncUtils;
import com.mirefen.sport.bean.yidongdigital.YiDongDigitalSyncUtils;
import com.mirefen.sport.bean.zhongjiaokehao.ZhongJiaoKeHaoSchoolResponse;
import com.mirefen.sport.bean.zhongjiaokehao.ZhongJiaoKeHaoSyncUtils;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.OutputInfo;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.dialog.ConfirmDeleteDialog;
import com.mirefen.sport.dialog.DeleteScoreDialog;
import com.mirefen.sport.dialog.LoginDialog;
import com.mirefen.sport.dialog.OneKeyBackUpDialog;
import com.mirefen.sport.dialog.OneKeyRecoveryDialog;
import com.mirefen.sport.dialog.PlanIDDialog;
import com.mirefen.sport.dialog.PopDialog;
import com.mirefen.sport.dialog.SelectExamDataAndEventDialog;
import com.mirefen.sport.dialog.SyncBySchoolDialog;
import com.mirefen.sport.holder.DataManageHolder;
import com.mirefen.sport.presenter.DataManagerPresenter;
import com.mirefen.sport.utils.AppStyleUtils;
import com.mirefen.sport.utils.EncryptionUtil;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SocketManage;
import com.mirefen.sport.utils.SocketUtil;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.SystemUtils;
import com.mirefen.sport.view.ArcView;
import com.mirefen.sport.view.Headlayout;
import com.syrozo.lib.CommonSelectCallBack;
import com.syrozo.lib.SelectMode;
import com.syrozo.lib.UsbDialogFrament;

import common.lib.utils.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.ribot.easyadapter.EasyRecyclerAdapter;

/**
 * Fragment for the data-management screen; most click actions go through the presenter created in
 * onCreateView, so they depend on onCreateView having run first.
 */
public class DataManagerFragment extends BaseFragment {
    /** The roster sync in progress, if any. */
    RosterSyncJob rosterSync;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rl_disk_info)
    RelativeLayout rlDiskInfo;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_storage)
    TextView tvStorage;
    /**
     * Together with tvTempNum and tvInsertNum this shows all students, those whose grade id is
     * StudentUtils.TEMP, and the difference between the two.
     */
    @BindView(R.id.tv_totalNum)
    TextView tvTotalNum;
    @BindView(R.id.tv_tempNum)
    TextView tvTempNum;
    @BindView(R.id.tv_insertNum)
    TextView tvInsertNum;
    @BindView(R.id.rl_arc)
    RelativeLayout rlArc;
    /**
     * Null until the first global layout; onHiddenChanged checks for null so the counts can be
     * refreshed before the arc exists.
     */
    private ArcView arcView;
    /**
     * Third element of SystemUtils.getDiskSpace(), stored so the layout listener can draw the
     * latest value when it creates the arc.
     */
    private float percent;

    /**
     * Passed to dialogs and sync helpers, which report their results through it rather than
     * through this fragment.
     */
    private DataManagerPresenter dataManagerPresenter;
    /**
     * School list dialog of the socket path; an older one is dismissed before a new one is
     * assigned, so only one shows at a time.
     */
    protected PopDialog popDialog;
    /**
     * Root view, kept so the layout listener can unregister itself from the same view tree
     * observer.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frg_data_manager, container, false);
        // Binding has to happen before onHiddenChanged, which writes to the bound text views.
        ButterKnife.bind(this, view);

        dataManagerPresenter = new DataManagerPresenter(DataManagerFragment.this);

        // The framework calls onHiddenChanged only when the hidden state changes, not on first
        // creation, so it is called here to fill the disk and count fields.
        onHiddenChanged(false);

        // Buttons come from the data_manager_buttons array resource; every item click goes to
        // onButtonItemClick with the ButtonItem whose id selects the action.
        recyclerView.setAdapter(new EasyRecyclerAdapter<>(getContext(),
                DataManageHolder.class,
                getImgButtons(R.array.data_manager_buttons),
                new DataManageHolder.OnItemOnClickListener() {
                    @Override
                    public void onItemOnClickListener(ButtonItem buttonItem) {
                        onButtonItemClick(buttonItem);
                    }
                }
        ));
        // The arc needs the measured width and height of rlDiskInfo, which are zero before layout,
        // so building it is deferred to the listener.
        view.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        return view;
    }

    /**
     * When shown, reloads disk space and the three student counts from the database; when hidden,
     * clears the database cache and reloads automatic scoring. Example: 120 students of which 20
     * are temporary gives total 120, temp 20 and inserted 100.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // A null result leaves every field unchanged, including the student counts, because
            // the method returns before the queries.
            Object[] arr = SystemUtils.getDiskSpace();
            if (arr == null)
                return;
            tvLeft.setText(arr[0].toString());
            tvStorage.setText(arr[1].toString());
            // Both counts run as database queries on the calling thread each time the screen
            // becomes visible.
            long total = MyDBUtils.getDaoSession().getStudentDao().count();
            long temp = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                    .where(StudentDao.Properties.GradeId.eq(StudentUtils.TEMP)).count();
            tvTotalNum.setText(String.valueOf(total));
            tvTempNum.setText(String.valueOf(temp));
            tvInsertNum.setText(String.valueOf(total - temp));
            // The cast unboxes the element, so the third entry of the disk-space array has to be a
            // Float.
            percent = (float) arr[2];
            // Before the first layout only the field is updated; the listener later draws it.
            if (arcView != null) {
                arcView.update(percent);
            }
        } else {
            // Runs only when the fragment is hidden, so data changed on this screen is reread by
            // other screens.
            MyDBUtils.clearCache();
            ScoreUtils.loadAutoScore();
        }
    }


    /**
     * Chooses the action from the id of the clicked button; an id with no case does nothing.
     */
    public void onButtonItemClick(ButtonItem buttonItem) {
        switch (buttonItem.getId()) {
            case R.id.dbm_sync_list:
                // A Java switch on a String compares with equals; each case below is one platform
                // name, and any other name goes to syncStus.
                switch (Machine.getInstance().platform) {
                    case "怡动数字体育":
                        showLoading(MyApplication.getContext().getString(R.string.msg_syncing_data));
                        // Gets this fragment rather than the presenter, so that helper reports
                        // back to the fragment.
                        YiDongDigitalSyncUtils.getSyncStudentList(this);
                        break;
                    case "中教科昊":
                        showLoading(MyApplication.getContext().getString(R.string.msg_get_school));
                        // Two steps: the helper fetches the school list and, once a school is
                        // picked, onSelectSchool loads that school's students with the presenter
                        // receiving the result; a list error hides the loading view and shows the
                        // message.
                        ZhongJiaoKeHaoSyncUtils.getSchoolList(new ISyncSchoolListCallBack() {
                            @Override
                            public void onSelectSchool(SyncBySchoolDialog.ISchool school) {
                                showLoading(MyApplication.getContext().getString(R.string.msg_getting_data));
                                // The cast requires the helper to pass back its own school data
                                // type; any other ISchool would throw ClassCastException here.
                                ZhongJiaoKeHaoSyncUtils.getStudentList(((ZhongJiaoKeHaoSchoolResponse.ZhongJiaoKeHaoSchoolData) school), dataManagerPresenter);
                            }

                            @Override
                            public void syncSchoolListOnError(String error) {
                                hideLoading();
                                ToastUtils.showShort(error);
                            }
                        });

                        break;
                    case "台州联通":
                        showLoading(MyApplication.getContext().getString(R.string.msg_get_school));
                        // Same two-step school-then-students flow as the previous platform, with
                        // this helper's row type as the selected school.
                        TaiZhouUnicomSyncUtils.getSchoolList(new ISyncSchoolListCallBack() {
                            @Override
                            public void onSelectSchool(SyncBySchoolDialog.ISchool school) {
                                showLoading(MyApplication.getContext().getString(R.string.msg_getting_data));
                                TaiZhouUnicomSyncUtils.getStudentList((TaiZhouUnicomSchoolReponse.TaiZhouUnicomSchoolRow) school, dataManagerPresenter);
                            }

                            @Override
                            public void syncSchoolListOnError(String error) {
                                hideLoading();
                                ToastUtils.showShort(error);
                            }
                        });
                        break;
                    case "健康快车演示":
                        // This platform asks for a plan ID first; see newJKKCRequest.
                        newJKKCRequest();
                        break;
                    case "武汉乐跑":
                        // Gson returns null for an empty body, which is reported as no data.
                        // A status of 1 means the data field holds a file URL to download.
                        x.http().post(new LePaoRequest().getRequestParams(), new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LePaoResponse response = new Gson().fromJson(result, LePaoResponse.class);
                                if (response == null) {
                                    ToastUtils.showShort("无数据");
                                    return;
                                }
                                if (response.getStatus() == 1) {
                                    lepaoDeal(response.getData());
                                } else {
                                    ToastUtils.showShort(response.getInfo());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // No loading view is shown in this branch, so errors only toast
                                // and log.
                                ToastUtils.showShort(ex.getMessage());
                                Log.e("lepao", String.valueOf(ex.getMessage()));
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                        break;
                    case "米修体育":
                        // Only a comma-separated list opens the school picker. A single value
                        // without a comma syncs that school directly.
                        String schoolNum = PrefUtils.getStringForKey("key_device_num");
                        // The preference value decides the flow, for example "A,B" opens a picker
                        // with two schools while "A" goes straight to syncStus.
                        if (schoolNum.contains(",")) {
                            String[] schools = schoolNum.split(",");
                            if (schools != null) {
                                List<SyncBySchoolDialog.ISchool> list = new ArrayList<>();
                                // Only the first three values get labelled entries; a fourth or
                                // later value matches no case and is dropped, so "A,B,C,D" lists
                                // three schools.
                                for (int i = 0; i < schools.length; i++) {
                                    switch (i) {
                                        case 0:
                                            list.add(new School("学校1", schools[i]));
                                            break;
                                        case 1:
                                            list.add(new School("学校2", schools[i]));
                                            break;
                                        case 2:
                                            list.add(new School("学校3", schools[i]));
                                            break;
                                    }
                                }
                                new SyncBySchoolDialog(getContext(), R.style.dialog).show(list, new SyncBySchoolDialog.ISelectSchoolCallBack() {
                                    @Override
                                    public void callback(SyncBySchoolDialog.ISchool iSchool) {
                                        // The chosen school's id is written to the shared Machine
                                        // instance before syncStus starts the sync.
                                        Machine.getInstance().schoolNum = ((School) iSchool).getId();
                                        syncStus();
                                    }
                                });
                            }
                        } else {
                            syncStus();
                        }
                        break;
                    default:
                        syncStus();
                        break;
                }
                break;
            case R.id.button_score:
                // Scoring is done in the presenter; this fragment only starts it.
                dataManagerPresenter.standardEvaluationScore();
                break;

            // 导入学生名单
            case R.id.dbm_import_list:    // 导入学生名单
                // The regex is case-sensitive, so "list.xlsx" is offered while "LIST.XLSX" is not.
                new UsbDialogFrament.Builder(mHomeActivity)
                        .setFilter(".*\\.(xls|xlsx)$")
                        .setSelectCallBack(new CommonSelectCallBack() {
                            @Override
                            public void onSelectSingleCallBack(Object objFile) {
                                dataManagerPresenter.importStudents(objFile);
                            }
                        })
                        .setSelectMode(SelectMode.SelectSingleFile)
                        .setStyleColor(AppStyleUtils.getUsbDiskStyleColor())
                        .show();
                break;
            case R.id.dbm_delete_list:  // 删除名单
                // Deletes only after confirmation, then refreshes the counts, which now drop to
                // zero in the database.
                new ConfirmDeleteDialog(mContext)
                        .setTitle(getString(R.string.dbm_delete_list))
                        .setTag(getString(R.string.tag_delete_list))
                        .show(new ConfirmDeleteDialog.ConfirmDeleteCallBack() {
                            @Override
                            public void onConfirm() {
                                dataManagerPresenter.deleteAllStudents();
                                onHiddenChanged(false);
                            }
                        });
                break;
            case R.id.dbm_delete_temp:
                // Confirmation deletes temporary data and then refreshes, so the temp count and
                // the difference update at once.
                new ConfirmDeleteDialog(mContext)
                        .setTitle(getString(R.string.dbm_delete_temp))
                        .setTip(getString(R.string.ui_tip_delete_temp))
                        .setTag(getString(R.string.tag_delete_temp))
                        .show(new ConfirmDeleteDialog.ConfirmDeleteCallBack() {
                            @Override
                            public void onConfirm() {
                                dataManagerPresenter.deleteTempData();
                                onHiddenChanged(false);
                            }
                        });
                break;


            // 导入头像
            case R.id.dbm_import_head_imgs: // 导入头像
                // Selects a whole directory, with every file name visible, for the presenter to
                // import photos from.
                new UsbDialogFrament.Builder(mHomeActivity)
                        .setFilter(".*") // 筛选全部
                        .setSelectCallBack(new CommonSelectCallBack() {
                            @Override
                            public void onSelectSingleCallBack(Object objFile) {
                                dataManagerPresenter.importPhotos(objFile);
                            }
                        })
                        .setSelectMode(SelectMode.SelectSingleDir)
                        .setStyleColor(AppStyleUtils.getUsbDiskStyleColor())
                        .show();
                break;
            case R.id.dbm_delete_head_imgs:
                // Photo deletion does not refresh the counts, which depend only on student rows.
                new ConfirmDeleteDialog(mContext)
                        .setTitle(getString(R.string.dbm_delete_head_imgs))
                        .setTag(getString(R.string.tag_delete_imgs))
                        .show(new ConfirmDeleteDialog.ConfirmDeleteCallBack() {
                            @Override
                            public void onConfirm() {
                                dataManagerPresenter.deletePhoto();
                            }
                        });
                break;


            // 导入成绩
            case R.id.dbm_lookup_scores:    // 查看成绩
            // Both ids fall through to the same call; the home activity picks the fragment from
            // the button id.
            case R.id.button_smart_group:   // 智能分组
                mHomeActivity.showFragmentById(buttonItem.getId());
                break;
            case R.id.dbm_import_scores:    // 导入成绩
                // Same spreadsheet filter as the student import, but the file goes to the custom
                // grading import.
                new UsbDialogFrament.Builder(mHomeActivity)
                        .setFilter(".*\\.(xls|xlsx)$")
                        .setSelectCallBack(new CommonSelectCallBack() {
                            @Override
                            public void onSelectSingleCallBack(Object objFile) {
                                dataManagerPresenter.importCoustomGradings(objFile);
                            }
                        })
                        .setSelectMode(SelectMode.SelectSingleFile)
                        .setStyleColor(AppStyleUtils.getUsbDiskStyleColor())
                        .show();
                break;
            case R.id.dbm_delete_scores:
                new ConfirmDeleteDialog(mContext)
                        .setTitle(getString(R.string.dbm_delete_scores))
                        .setTag(getString(R.string.tag_delete_scores))
                        .show(new ConfirmDeleteDialog.ConfirmDeleteCallBack() {
                            @Override
                            public void onConfirm() {
                                dataManagerPresenter.clearScores();
                            }
                        });
                break;
            case R.id.dbm_delete_evaluation:
                // This dialog offers two separate deletions: the custom score template or the
                // students' evaluation scores.
                new DeleteScoreDialog(mContext)
                        .setTitle(getString(R.string.dbm_delete_evaluation))
                        .setTag(getString(R.string.tag_delete_evaluation))
                        .show(new DeleteScoreDialog.DeleteScoreCallBack() {
                            @Override
                            public void onDeleteCustomScoreTemplate() {
                                dataManagerPresenter.deleteCustomScore();
                            }

                            @Override
                            public void onDeleteStudentScore() {
                                dataManagerPresenter.deleteEvaluation();
                            }
                        });
                break;

            case R.id.dbm_onekey_backup:
                // Backup and recovery dialogs get the presenter so they can run the work through
                // it.
                new OneKeyBackUpDialog(mHomeActivity, dataManagerPresenter).show();
                break;

            case R.id.dbm_onekey_recovery:
                new OneKeyRecoveryDialog(mHomeActivity, dataManagerPresenter).show();
                break;
        }
    }

    /**
     * Picks a transport from the Machine settings: with neither a socket server nor a URL it only
     * shows a toast; HTTP is used when a URL is set and either web upload is on or no socket
     * server exists; otherwise socket. Example: URL and socket server both set with isUploadToWeb
     * false goes to the socket branch.
     */
    private void syncStus() {
        if (TextUtils.isEmpty(Machine.getInstance().socketServer) && TextUtils.isEmpty(Machine.getInstance().url)) {
            ToastUtils.showShort(R.string.server_not_config);
            return;
        }
        if (!TextUtils.isEmpty(Machine.getInstance().url) && (Machine.getInstance().isUploadToWeb || TextUtils.isEmpty(Machine.getInstance().socketServer))) {
            // use http
            String s = String.format("%s.%s.%s", SyncUtils.P_NAME, Machine.getInstance().platformEnName.toLowerCase(), Machine.getInstance().platformEnName + "Request");
            try {
                Class<?> cla = Class.forName(s);
                // getConstructors returns only public constructors; one taking exactly two Strings
                // signals that the request needs an exam date and an event code.
                Constructor[] constructors = cla.getConstructors();
                boolean needExamDateAndEvent = false;
                for (Constructor constructor : constructors) {
                    Class[] classes = constructor.getParameterTypes();
                    if (classes.length == 2) {  // new Constructor(String examDate,String exameventCode)
                        if (classes[0].getName().equals(String.class.getName())
                                && classes[1].getName().equals(String.class.getName())) {
                            needExamDateAndEvent = true;
                            break;
                        }
                    }
                }
                if (needExamDateAndEvent) {
                    // A URL containing "jkkc-sports" fills the exam data automatically; any other
                    // URL lets the user choose it in a dialog.
                    if (Machine.getInstance().url.contains("jkkc-sports")) {  // 配置了自动同步考试信息
                        autoSync();
                    } else {    // 没有配置自动同步
                        new SelectExamDataAndEventDialog(getContext(), R.style.MDialog, dataManagerPresenter).show();
                    }
                } else
                    dataManagerPresenter.requestSync(null);
            } catch (Exception e) {
                // A missing request class or any reflection failure falls back to the same plain
                // sync as a class without the two-String constructor.
                dataManagerPresenter.requestSync(null);
            }
        } else {
            // use socket
            OutputInfo outputInfo = new OutputInfo();
            outputInfo.projectCode = "1000";
            outputInfo.school = "";
            List<OutputInfo> list = new ArrayList<>();
            list.add(outputInfo);
            String json = new Gson().toJson(list);
            // LK servers answer with comma-separated school names; the user picks one, and a
            // second request with project code "1001" and that name returns the students.
            if (SocketManage.type == SocketManage.LK) {
                SocketManage.getInstance().requestSchoolByRxJava(Machine.getInstance().socketServer, json, new SocketUtil.SocketDataListener() {
                    @Override
                    public void responseData(String content) {
                        // Example: "A,B" becomes the list [Constant.ALL, A, B], so position 0 is
                        // always the all-schools entry.
                        String[] arr = content.split(",");
                        List<String> list = new ArrayList<>();
                        list.add(Constant.ALL);
                        for (String s : arr) {
                            list.add(s);
                        }
                        // Dismissing first keeps a repeated response from stacking dialogs.
                        if (popDialog != null)
                            popDialog.dismiss();
                        popDialog = new PopDialog(mContext, R.style.MDialog);
                        popDialog.show(list, new PopDialog.StringCallBack() {
                            @Override
                            public void callback(String name, int position) {
                                OutputInfo outputInfo = new OutputInfo();
                                outputInfo.projectCode = "1001";
                                List<OutputInfo> list = new ArrayList<>();
                                outputInfo.school = name;
                                list.add(outputInfo);
                                String json = new Gson().toJson(list);
                                if (popDialog != null)
                                    popDialog.dismiss();
                                // The loading view is shown only for the second request; progress
                                // of the first request appears as toasts instead.
                                showLoading();
                                SocketManage.getInstance().requestSchoolByRxJava(Machine.getInstance().socketServer, json, new SocketUtil.SocketDataListener() {
                                    @Override
                                    public void responseData(String content) {
                                        hideLoading();
                                        if (TextUtils.isEmpty(content))
                                            ToastUtils.showShort("无数据");
                                        else {
                                            try {
                                                // A null parse result or any other failure lands in
                                                // the catch below and is shown as a conversion
                                                // error.
                                                SocketListUser socketListUser = new Gson().fromJson(content, SocketListUser.class);
                                                if (socketListUser.students == null || socketListUser.students.size() == 0) {
                                                    ToastUtils.showShort("返回数据为空");
                                                    return;
                                                }
                                                List<Student> studentList = new ArrayList<>();
                                                // Each entry builds its own Student through
                                                // makeStudent, so the field mapping is defined by
                                                // the entry types.
                                                for (IMakeStudent makeStudent : socketListUser.students) {
                                                    Student student = makeStudent.makeStudent();
                                                    studentList.add(student);
                                                }
                                                // 保存新数据
                                                MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(studentList);
                                                onHiddenChanged(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtils.showShort("数据转换异常：" + e.toString());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgress(String msg) {
                                        // Progress messages are passed to refresh while the
                                        // loading view is up.
                                        refresh(msg);
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        hideLoading();
                                        ToastUtils.showShort(error);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onProgress(String msg) {
                        ToastUtils.showShort(msg);
                    }

                    @Override
                    public void onFail(String error) {
                        ToastUtils.showShort(error);
                    }
                });
            } else {
                showLoading();
                // Other socket types skip the school list and take the students from one request.
                SocketManage.getInstance().requestSchoolByRxJava(Machine.getInstance().socketServer, json, new SocketUtil.SocketDataListener() {
                    @Override
                    public void responseData(String content) {
                        hideLoading();
                        if (TextUtils.isEmpty(content))
                            ToastUtils.showShort("无数据");
                        else {
                            try {
                                GetSruResponse response = new Gson().fromJson(content, GetSruResponse.class);
                                // An empty content string is caught above; a null parse result or
                                // an empty student list is reported as empty data.
                                if (response == null || response.getStudents().size() == 0) {
                                    ToastUtils.showShort("返回数据为空");
                                    return;
                                }
                                List<Student> studentList = new ArrayList<>();
                                for (User user : response.getStudents()) {
                                    Student student = new Student();
                                    // The ID number becomes the student number, and grade and
                                    // class get the same fixed label for every student.
                                    student.setStuNum(user.getIDNumber());
                                    student.setName(user.getName());
                                    student.setSex(user.getSex());
                                    student.setGrade("示例单位");
                                    student.setClassName("示例单位");
                                    studentList.add(student);
                                }
                                // Unlike the LK branch, all students are deleted first, so the
                                // roster is replaced by the response as a whole.
                                dataManagerPresenter.deleteAllStudents();
                                // 保存新数据
                                MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(studentList);
                                onHiddenChanged(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort("数据转换异常：" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onProgress(String msg) {
                        refresh(msg);
                    }

                    @Override
                    public void onFail(String error) {
                        hideLoading();
                        ToastUtils.showShort(error);
                    }
                });
            }
        }
    }

    /**
     * Finds the platform's exam-event annotation class, takes from it the event code for the
     * current project and starts a sync with an empty exam date.
     */
    private void autoSync() {
        Class c = null;
        String platformEnName = Machine.getInstance().platformEnName;
        // Example: platform name "Abc" gives the class AbcExamEvent in the package of ExamEvent.
        String fullClassName =
                String.format("%s.%s%s",
                        ExamEvent.class.getPackage().getName(),
                        platformEnName, ExamEvent.class.getSimpleName());
        try {
            c = Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
        }
        // Fallback: an IUploadUser instance built from the configured user class names the
        // annotation class path; any failure here leaves c null.
        if (c == null) {  // 未找到对应平台的注解类
            try {
                Class<?> userClass = Class.forName(Machine.getInstance().userClassPath);
                IUploadUser instance = (IUploadUser) userClass.newInstance();
                String exameventClassPath = instance.getExameventAnnotationClassPath();
                c = Class.forName(exameventClassPath);
            } catch (Exception e1) {
            }
        }
        if (c == null) {
            XLog.i("error:event project annotation class undefined");
            ToastUtils.showShort(R.string.annotation_class_undefined);
            return;
        }
        List<String> names = Constant.getProjectNameListByAnnotationClass(c);
        Collections.sort(names, Collator.getInstance(Locale.CHINA));

        // A null result, meaning no entry for the current project name, gives an empty event code.
        Object obj = Constant.getExamEventCodeByAnnotationClass(Machine.getInstance().projectName, c);
        String examEventCode = null;
        if (obj == null) {
            examEventCode = "";
        } else {
            try {
                boolean success = false;
                Method method = null;
                try {
                    // The declared method is tried first; if that throws, getMethod looks for a
                    // public one, including inherited methods.
                    method = obj.getClass().getDeclaredMethod("examEventCode");
                } catch (Exception e) {
                    if (!success)
                        method = obj.getClass().getMethod("examEventCode");
                }
                examEventCode = method.invoke(obj).toString();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Lookup or invoke failures leave the code null, which is turned into an empty string
            // so requestSync never gets null.
            if (examEventCode == null)
                examEventCode = "";
        }
        dataManagerPresenter.requestSync("", examEventCode);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        // Sets the header title after the base class has set up the head layout.
        head.setTitle(mContext.getString(R.string.home_button_data_manager));
    }

    /**
     * One-shot layout listener: it removes itself at once, so the arc is created and added to
     * rlArc only once.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            // 图标外圆弧view
            arcView = new ArcView(getContext(), rlDiskInfo.getWidth(), rlDiskInfo.getHeight());
            // Draws the percentage stored by the latest onHiddenChanged call, since that may have
            // run before the arc existed.
            arcView.update(percent);
            rlArc.addView(arcView);
        }
    };

    /**
     * Downloads the file at the given URL to a fixed path on external storage and passes it to
     * dealExcel on success.
     */
    public void lepaoDeal(String url) {
        showLoading("请等待");
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lingkangsports/temp";
        File temp = new File(path);
        // An earlier download at the same path is removed first, and setAutoRename(false) keeps
        // the new file at exactly that path.
        if (temp.exists())
            temp.delete();
        RequestParams params = new RequestParams(url);
        params.setAutoRename(false);
        params.setSaveFilePath(path);
        // Connect timeout is 30000 ms and read timeout 120000 ms (1000 * 60 * 2).
        params.setConnectTimeout(1000 * 30);
        params.setReadTimeout(1000 * 60 * 2);
        x.http().post(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                hideLoading();
                dealExcel(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error and cancel both hide the loading view; onFinished does nothing here.
                hideLoading();
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reads the first sheet of the workbook as a background task and writes the rows as students
     * in one transaction; success refreshes the counts.
     */
    public void dealExcel(final File xlsx) {
        showLoading("正在解析");
        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                InputStream fis = new FileInputStream(xlsx);
                Workbook wb = null;
                try {
                    wb = WorkbookFactory.create(fis);
                    Sheet sheet = wb.getSheetAt(0);
                    int row = sheet.getLastRowNum();
                    List<Student> stus = new ArrayList<>();
                    // getLastRowNum is zero-based and inclusive, so i runs from 1, skipping the
                    // header row, through the last row.
                    for (int i = 1; i < row + 1; i++) {
                        if (sheet.getRow(i) == null)
                            continue;
                        Student s = new Student();
                        // Columns 0 to 5 map to card number, student number, name, grade, sex and
                        // ID card number; missing cells are skipped.
                        for (int j = 0; j < 6; j++) {
                            // sheet.getRow(i) returns null for a blank row; such rows are skipped
                            // above.
                            Cell cell = sheet.getRow(i).getCell(j);
                            if (cell != null) {
                                // Forcing string type lets numeric cells such as card numbers be
                                // read with getStringCellValue.
                                cell.setCellType(CellType.STRING);
                                String value = cell.getStringCellValue().trim();
                                switch (j) {
                                    case 0:
                                        StringBuilder buf = new StringBuilder();
                                        // Pads the card number with leading zeros to 10
                                        // characters, for example "12345" becomes "0000012345";
                                        // values of 10 or more characters stay as they are.
                                        for (int l = 0; l < 10 - value.length(); l++)
                                            buf.append("0");
                                        buf.append(value);
                                        s.setCardNum(buf.toString());
                                        break;
                                    case 1:
                                        s.setStuNum(value);
                                        break;
                                    case 2:
                                        s.setName(value);
                                        break;
                                    case 3:
                                        s.setGrade(value);
                                        // Every imported student gets grade from the sheet and the
                                        // fixed class name "1".
                                        s.setClassName("1");
                                        break;
                                    case 4:
                                        s.setSex(value);
                                        // Sex id is "1" only for the exact value 男; any other
                                        // value, blank included, gives "2".
                                        s.setSexId(value.equals("男") ? "1" : "2");
                                        break;
                                    case 5:
                                        s.setIDCardNo(value);
                                        break;
                                }
                                if (!StringUtils.isEmpty(s.getStuNum()))
                                    stus.add(s);
                            }
                        }
                    }

                    // The streams are closed in the finally block, also when an exception occurs.
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(stus);
                } finally {
                    // The workbook is created inside try, so it may be null if
                    // WorkbookFactory.create failed.
                    if (wb != null)
                        wb.close();
                    fis.close();
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                hideLoading();
                ToastUtils.showShort("同步完成");
                // Refreshes the counts so the imported students show up.
                onHiddenChanged(false);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                hideLoading();
                ToastUtils.showShort(ex.getMessage());
            }
        };
        // xUtils runs doBackground off the main thread and calls onSuccess or onError on the main
        // thread, where the loading view and toasts are updated.
        x.task().start(task);

    }

    /**
     * Asks for a plan ID; once one is given, creates a new RosterSyncJob, posts device and plan
     * data as JSON to the channel sync endpoint and forwards the response body or error to the
     * job.
     */
    public void newJKKCRequest() {
        new PlanIDDialog(getContext()).show(new LoginDialog.LoginCallBack() {
            @Override
            public void onLoginSuccess(String planId) {
                final RosterSyncJob job = rosterSync = new RosterSyncJob(DataManagerFragment.this);
                job.show();
                String url = Machine.getInstance().url;
                // Adds the endpoint path with exactly one slash, so "base/" and "base" both end in
                // "base/channel/sync-user-data".
                if (url.endsWith("/"))
                    url = url + "channel/sync-user-data";
                else url = url + "/channel/sync-user-data";
                RequestParams params = new RequestParams(url);
                params.addHeader("content-encoding", "gzip");
                params.addHeader("Content-Type", "application/json;utf-8");
                params.addHeader("Content-Disposition", "form-data");
                JkkcChannelSend user = new JkkcChannelSend();
                user.setAndroidVersion(DeviceUtils.getSDKVersionName());
                user.setAppMac(DeviceUtils.getMacAddress());
                user.setAppVersion(AppUtils.getAppVersionName());
                // The sign code is derived from the plan ID by EncryptionUtil with the two fixed
                // arguments.
                user.setCheckSignCode(EncryptionUtil.encrypt(planId, "ENCRYPTION_PASSWORD_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER"));
                user.setDeviceId(DeviceUtils.getUniqueDeviceId());
                user.setFirmwareVersion(Build.MODEL);
                user.setProjectNumber(Machine.getInstance().getExamEvent());
                // The plan ID is also sent as the partner device id.
                user.setPartnerDeviceId(planId);
                params.setBodyContent(new Gson().toJson(user));
                // Connect and read timeouts are both 150000 ms.
                params.setConnectTimeout(1000 * 150);
                params.setReadTimeout(1000 * 150);
                // The handle from post is given to the job; cancel and finish callbacks are empty,
                // so the job sees only a response body or an error.
                job.attachRequest(x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        job.receive(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        job.networkError(ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }));
            }
        });

    }


}
