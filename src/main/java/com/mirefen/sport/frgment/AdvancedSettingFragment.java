/*
 * Runs the advanced settings screen, which lists enrolled fingerprints, enrolls or deletes them,
 * and can fill the score table with generated results for every student. onCreateView binds the
 * views and builds the password and fingerprint presenters, with this fragment as the fingerprint
 * listener. The presenter reports adds, deletes and found items through the listener callbacks.
 * Those callbacks edit the same `list` instance the adapter was built with, so each edit is
 * followed by an adapter notification. Long-pressing the enroll button starts a background task
 * that writes one generated score set per student, shaped by the machine's device type.
 */
package com.mirefen.sport.frgment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.FingerprintRecyclerViewAdapter;
import com.mirefen.sport.bean.FingerprintItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.FingerprintAddDialog;
import com.mirefen.sport.fingerprint.IFingerprintOptListener;
import com.mirefen.sport.presenter.FingerprintPresenter;
import com.mirefen.sport.presenter.PasswordPresenter;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.view.Headlayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

/**
 * Acts as both the presenter's fingerprint listener and the adapter's row-click listener, so both
 * streams of events end in the shared list below.
 */
public class AdvancedSettingFragment extends BaseFragment implements IFingerprintOptListener, FingerprintRecyclerViewAdapter.OnItemClickListener {
    @BindView(R.id.iv_finger)
    ImageView ivFinger;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn_zw_cancel)
    Button btnZwCancel;
    @BindView(R.id.btn_zw_sure)
    Button btnZwSure;
    /**
     * Created in onCreateView with this fragment and the inflated root view, so it is null before
     * the view exists.
     */
    PasswordPresenter passwordPresenter;
    /**
     * All enrolling, cancelling and deleting goes through this presenter, and its results come
     * back through the listener methods of this class.
     */
    FingerprintPresenter fingerprintPresenter;

    private FingerprintRecyclerViewAdapter adapter;
    /**
     * The adapter keeps this exact instance, so the list must be edited in place and never
     * reassigned, or the screen would stop showing its changes.
     */
    List<FingerprintItem> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_advanced_setting, container, false);
        // Binding has to come before any use of recyclerView or btnZwSure below, because those
        // fields stay null until ButterKnife fills them.
        ButterKnife.bind(this, view);

        passwordPresenter = new PasswordPresenter(this, view);
        fingerprintPresenter = new FingerprintPresenter(this, view);
        // Registering this fragment routes onFingerprintAdd, onFingerprintDelete and
        // onFindFingerprintItem here.
        fingerprintPresenter.setFingerprintOptListener(this);
        fingerprintPresenter.setMode(FingerprintPresenter.MODE_LIST);

        // 初始化recyclerview
        adapter = new FingerprintRecyclerViewAdapter(list);
        // Row taps come back to onItemClick with the adapter position, which indexes into `list`.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // 长按生成测试成绩
        btnZwSure.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                creatTestData();
                // Returning true consumes the long press, so Android does not also fire the normal
                // click and open the enroll dialog.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        // 返回基础设置
        showFragmentById(R.id.home_button_base_setting);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        // The base setup runs first, and then only the title is replaced with the advanced
        // settings label.
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_advanced_setting));
    }

    @OnClick({R.id.btn_zw_sure, R.id.btn_zw_cancel})
    public void onViewClicked(View view) {
        // Both buttons are bound through the @OnClick annotation above, and the view id picks
        // which action runs.
        switch (view.getId()) {
            case R.id.btn_zw_sure:
                // 录入
                FingerprintAddDialog dialog = new FingerprintAddDialog(mContext);
                dialog.show(new FingerprintAddDialog.ConfirmCallBack() {
                    @Override
                    public void onConfirm(String name) {
                        // Enrollment only starts after the dialog confirms a name; the new id and
                        // name arrive later through onFingerprintAdd.
                        fingerprintPresenter.enrollFingerprint(name);
                    }
                });
                break;
            case R.id.btn_zw_cancel:
                // Cancelling is passed straight to the presenter, and the list is not changed
                // here.
                fingerprintPresenter.cancelEnrollFingerprint();
                break;
        }
    }

    @Override
    public void onFingerprintAdd(int id, String name) {
        // The list and adapter are changed inside a Runnable posted to the current activity's UI
        // thread, because adapter notifications must run on the main thread.
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FingerprintItem fingerprintItem = new FingerprintItem(name, id);
                list.add(fingerprintItem);
                // Sorting uses FingerprintItem's natural ordering, so the new item may land at any
                // index. For that reason the whole data set is refreshed instead of notifying an
                // insert at one position.
                Collections.sort(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFingerprintDelete(int id) {
        // This is a linear search on id that removes only the first match. If no item has the id,
        // the list stays the same but the adapter is still refreshed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                list.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFindFingerprintItem(FingerprintItem fingerprintItem) {
        // Found items are appended without sorting, and the adapter is told of an insertion at the last position.
        list.add(fingerprintItem);
        // Right after the add, list.size() - 1 is the new item's index; for example, with 3 items
        // already shown the insert is reported at index 3.
        adapter.notifyItemInserted(list.size() - 1);
    }

    @Override
    public void onItemClick(final int position) {
        // This ignores a stale position at or past the end; for example, position 5 on a 5-item
        // list returns without opening a dialog.
        if (position >= list.size()) {
            return;
        }
        // 删除项
        final int id = list.get(position).id;
        CommonDialog dialog = new CommonDialog(mContext);
        // The tip fills the localized format string with the id as text and then the fingerprint's
        // name, both read from the row the user tapped.
        dialog.setTitle(mContext.getString(R.string.ui_delete_fingerprint)).setTip(String.format(mContext.getString(R.string.ui_delete_fingerprint_of_id), String.valueOf(list.get(position).id), list.get(position).name)).show(new CommonDialog.ConfirmCallBack() {
            @Override
            public void onConfirm() {
                // The id is taken when the dialog opens, so the fingerprint shown is the one
                // deleted even if the list changed while the dialog was open.
                fingerprintPresenter.deleteById(id);
            }
        });

    }

    private void creatTestData() {
        // The xUtils task runs doBackground off the main thread, then reports through onSuccess or
        // onError, so the database writes never block the UI.
        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                // Every student gets a score, so with no students the task returns null before
                // writing anything.
                List<Student> list = MyDBUtils.getDaoSession().getStudentDao().loadAll();
                if (list == null || list.size() <= 0) {
                    return null;
                }
                // 身高体重
                if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
                    List<Score> scores1 = new ArrayList<>();
                    Project height = null, weight = null;
                    for (Student student : list) {
                        // Each student starts from an empty score record built by StudentUtils,
                        // and only the result fields are then filled in.
                        Score testscore = StudentUtils.createEmptyScore(student);
                        testscore.setRes("172.1cm 68.8kg");
                        // The two project lookups run only while either one is still null, so
                        // normally they run just once, for the first student.
                        if (height == null || weight == null) {
                            ProjectDao objectDao = MyDBUtils.getDaoSession().getProjectDao();
                            height = objectDao.queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.height))).unique();
                            weight = objectDao.queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.weight))).unique();
                        }
                        // The combined result is split into two parts: hws[0] goes to the height
                        // record and hws[1] to the weight record.
                        String[] hws = StudentUtils.getHeightAndWeight(testscore.getRes());
                        // The clones keep the student fields of the combined score, and
                        // setSubScore then swaps in the sub-project's fields and its own part of
                        // the result.
                        Score heightScore = testscore.clone();
                        Score weightScore = testscore.clone();
                        setSubScore(heightScore, height, hws[0]);
                        setSubScore(weightScore, weight, hws[1]);

                        // Each student's combined, height and weight rows go in one transaction.
                        // Insert-or-replace overwrites any existing rows with the same keys.
                        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(testscore, heightScore, weightScore);
                    }
                } else if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    // 视力
                    List<Score> scores1 = new ArrayList<>();
                    for (Student student : list) {
                        Score testscore = StudentUtils.createEmptyScore(student);
                        String res = "左眼:5.1,右眼:5.0";
                        testscore.setRes(res);
                        testscore.setRes1(res);
                        testscore.setRes2("9 9");
                        scores1.add(testscore);
                    }
                    // All eyesight scores are written in a single transaction after the loop.
                    MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scores1);
                } else {
                    List<Score> scores1 = new ArrayList<>();
                    for (Student student : list) {
                        Score testscore = StudentUtils.createEmptyScore(student);
                        // Math.random() is in [0,1), and an int cast truncates, so each case
                        // yields a bounded value. Every case stores the same text in both res and
                        // res1.
                        switch (Machine.getInstance().deviceType) {
                            case Constant.DeviceType.StandingLongJumpPro:
                                // 180 + r*60 is in [180, 240), so the result is 180 to 239; for
                                // example, r = 0.5 gives "210".
                                String res = (int) (180 + Math.random() * 60) + "";
                                testscore.setRes(res);
                                testscore.setRes1(res);
                                break;
                            case Constant.DeviceType.TimeTypePro:
                                String res2 = (int) (150 + Math.random() * 60) + "";
                                testscore.setRes(res2);
                                testscore.setRes1(res2);
                                break;
                            case 4:
                                // Only the project named "50米跑" gets plain seconds: 6 + r*10
                                // rounded to two decimals, which ranges from 6.00 up to 16.00.
                                if (Machine.getInstance().projectName.equals("50米跑")) {
                                    String res3 = String.format("%.02f", (6 + Math.random() * 10));
                                    testscore.setRes(res3);
                                    testscore.setRes1(res3);
                                } else {
                                    // Minutes 0–2, seconds 0–59 and milliseconds 0–999 are
                                    // zero-padded; for example, m=1, s=5, ms=42 formats as
                                    // "01:05.042".
                                    int m = (int) (Math.random() * 3);
                                    int s = (int) (Math.random() * 60);
                                    int ms = (int) (Math.random() * 1000);
                                    String res4 = String.format("%02d:%02d.%03d", m, s, ms);
                                    testscore.setRes(res4);
                                    testscore.setRes1(res4);
                                }
                                break;
                            case Constant.DeviceType.PulmonaryCapacityPro:
                            case Constant.DeviceType.XWCPro:
                                // Both device types share this branch and get an integer from 10
                                // to 49.
                                String res19 = (int) (10 + Math.random() * 40) + "";
                                testscore.setRes(res19);
                                testscore.setRes1(res19);
                                break;

                            case Constant.DeviceType.SitAndReachPro:
                                // This gives an integer from 1 to 15.
                                String res5 = (int) (1 + Math.random() * 15) + "";
                                testscore.setRes(res5);
                                testscore.setRes1(res5);
                                break;
                            case Constant.DeviceType.PullUpPro:
                                // This gives an integer from 1500 to 4499.
                                String res6 = (int) (1500 + Math.random() * 3000) + "";
                                testscore.setRes(res6);
                                testscore.setRes1(res6);
                                break;
                            case 9:
                                // This gives 25.00 up to 55.00 after two-decimal rounding.
                                String res7 = String.format("%.02f", (25 + Math.random() * 30));
                                testscore.setRes(res7);
                                testscore.setRes1(res7);
                                break;
                            case 10:
                                // The value can be negative, from -20.0 to 20.0; for example, r =
                                // 0.25 gives "-10.0".
                                String res8 = String.format("%.01f", (-20 + Math.random() * 40));
                                testscore.setRes(res8);
                                testscore.setRes1(res8);
                                break;
                            case Constant.DeviceType.DynamometerPro:
                                // The +1 moves the range to 1–60, so zero never appears.
                                String res9 = (int) (Math.random() * 60 + 1) + "";
                                testscore.setRes(res9);
                                testscore.setRes1(res9);
                                break;
                            case Constant.DeviceType.VerticalJumpPro:
                                // This gives an integer from 10 to 19.
                                String res10 = (int) (Math.random() * 10 + 10) + "";
                                testscore.setRes(res10);
                                testscore.setRes1(res10);
                                break;
                            case Constant.DeviceType.CloseEyesSingleFootPro:
                                // This gives one decimal, from 0.0 up to 50.0.
                                String res11 = String.format("%.01f", Math.random() * 50);
                                testscore.setRes(res11);
                                testscore.setRes1(res11);
                                break;
                            case Constant.DeviceType.ReactionTimePro:
                                // This gives an integer from 200 to 399.
                                String res12 = (int) (200 + Math.random() * 200) + "";
                                testscore.setRes(res12);
                                testscore.setRes1(res12);
                                break;

                            case 24:
                                // Cases 24, RunningAlongPro and 29 all use the same range, 8.00 up
                                // to 18.00.
                                String res13 = String.format("%.02f", (8 + Math.random() * 10));
                                testscore.setRes(res13);
                                testscore.setRes1(res13);
                                break;
                            case Constant.DeviceType.RunningAlongPro:
                                String res14 = String.format("%.02f", (8 + Math.random() * 10));
                                testscore.setRes(res14);
                                testscore.setRes1(res14);
                                break;
                            case 29:
                                String res15 = String.format("%.02f", (8 + Math.random() * 10));
                                testscore.setRes(res15);
                                testscore.setRes1(res15);
                                break;
                            case Constant.DeviceType.EyesightCheckPro:
                                String res16 = "5.0 5.1,9 9";
                                testscore.setRes(res16);
                                testscore.setRes1(res16);
                                break;
                            case Constant.DeviceType.Running50RoundPro:
                                // This gives three decimals, from 20.000 up to 40.000.
                                String res17 = String.format("%.03f", 20 + Math.random() * 20);
                                testscore.setRes(res17);
                                testscore.setRes1(res17);
                                break;
                            default:
                                // Any device type not listed gets the fixed result "100".
                                String res18 = 100 + "";
                                testscore.setRes(res18);
                                testscore.setRes1(res18);
                        }
                        scores1.add(testscore);
                    }
                    // Scores for every student are written in one transaction, so a failure during
                    // the write lands in onError.
                    MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scores1);
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                // Shows a short success toast once doBackground finishes without throwing.
                ToastUtils.showShort("创建成功");
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // The toast shows the thrown exception's message, such as a database error raised
                // during the inserts.
                ToastUtils.showShort(ex.getMessage());
            }
        };
        // Starting the task returns at once, and the outcome is reported only through the
        // callbacks above.
        x.task().start(task);
    }

    /**
     * Turns a cloned score into a sub-project row by copying the project's name, id, code and
     * unit, then storing item in both res and res1. subProject must be non-null, since its getters
     * are called directly.
     */
    public void setSubScore(Score score, Project subProject, String item) {
        score.setProjectName(subProject.getProjectName());
        score.setProjectId(subProject.getId());
        score.setProjectCode(subProject.getProjectCode());
        score.setUnit(subProject.getUnit());
        score.setRes1(item);
        score.setRes(item);
    }
}
