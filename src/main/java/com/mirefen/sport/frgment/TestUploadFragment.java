/*
 * Builds a screen for test uploads. It writes ten generated students and scores for the selected
 * project into the local database, then sends those scores either to the configured web server or
 * to the socket server through UploadPresenter. Progress and results are written to a scrolling
 * log in tvResult. The fragment hands that log to the presenter while it is shown and takes it
 * back while it is hidden. A clear button deletes the generated students and scores. The spinner
 * holds only the machine's current project, and a selection there sets the projectName and
 * deviceType that getScores and the socket upload read.
 */
package com.mirefen.sport.frgment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.annotation.ArmyProject;
import com.mirefen.sport.annotation.ChildrenProject;
import com.mirefen.sport.annotation.FireFitnessProject;
import com.mirefen.sport.annotation.NationalProject;
import com.mirefen.sport.annotation.StudentProject;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;
import com.mirefen.sport.presenter.SpinnerPresenterUtils;
import com.mirefen.sport.presenter.UploadPresenter;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.SystemUtils;
import com.mirefen.sport.view.Headlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestUploadFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.btn_upload_server)
    Button btnUploadServer;
    @BindView(R.id.btn_upload_pc)
    Button btnUploadPc;
    @BindView(R.id.btn_clear_test_upload)
    Button btnClearTestUpload;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.sp_select_project)
    AppCompatSpinner spSelectProject;

    /**
     * The scrolling presenter writes coloured lines into tvResult; uploadPresenter gets it while
     * the fragment is visible and null while it is hidden.
     */
    ScrollingTextViewPresenter scrollingTextViewPresenter;
    UploadPresenter uploadPresenter;

    /**
     * These are read from the Machine singleton when the fragment is constructed, and afterwards
     * change only through onItemSelected.
     */
    String projectName = Machine.getInstance().projectName;
    int deviceType = Machine.getInstance().deviceType;
    List<String> projectList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_test_upload, container, false);
        ButterKnife.bind(this, view);
        scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvResult, mHomeActivity);
        onHiddenChanged(false);

        //加载项目列表
        switch (Machine.getInstance().appType) {
            // appType picks the annotation class passed to Constant.getProjectAndTestCountMap, and
            // any value outside 0 to 4 passes null.
            case 0:
                Constant.getProjectAndTestCountMap(StudentProject.class);
                break;
            case 1:
                Constant.getProjectAndTestCountMap(NationalProject.class);
                break;
            case 2:
                Constant.getProjectAndTestCountMap(ChildrenProject.class);
                break;
            case 3:
                Constant.getProjectAndTestCountMap(ArmyProject.class);
                break;
            case 4:
                Constant.getProjectAndTestCountMap(FireFitnessProject.class);
                break;
            default:
                Constant.getProjectAndTestCountMap(null);
                break;
        }
        // The list has exactly one entry, the machine's project name, so a selection can only ever
        // be position 0.
        projectList = new ArrayList<>();
        projectList.add(Machine.getInstance().projectName);
        SpinnerPresenterUtils.setSpinner(mContext, spSelectProject, projectList, Machine.getInstance().projectName);
        spSelectProject.setOnItemSelectedListener(this);


        uploadPresenter = new UploadPresenter(this);
        uploadPresenter.setScrollingTextViewPresenter(scrollingTextViewPresenter);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On each show, the log is cleared and restarted with the local IP, and the spinner is
        // rebuilt in case the machine's project changed while hidden.
        if (!hidden) {
            tvResult.setText("");
            scrollingTextViewPresenter.updateResult("Local ip address:" + SystemUtils.getLocalIpAddress(), Color.BLUE);
            if (uploadPresenter != null)
                uploadPresenter.setScrollingTextViewPresenter(scrollingTextViewPresenter);

            //加载项目列表
            projectList = new ArrayList<>();
            projectList.add(Machine.getInstance().projectName);
            SpinnerPresenterUtils.setSpinner(mContext, spSelectProject, projectList, Machine.getInstance().projectName);
        } else {
            // While hidden, the presenter is detached so its callbacks do not write to the log of
            // a fragment that is not showing.
            if (uploadPresenter != null)
                uploadPresenter.setScrollingTextViewPresenter(null);
        }
    }

    @OnClick({R.id.btn_upload_server, R.id.btn_upload_pc, R.id.btn_clear_test_upload})
    public void onViewClicked(View view) {
        List<Score> scores;
        switch (view.getId()) {
            case R.id.btn_upload_server:
                // A web upload needs a configured URL and a socket upload needs a configured
                // socket server; if either is empty, a toast is shown and nothing is generated or
                // stored.
                if (TextUtils.isEmpty(Machine.getInstance().url)) {
                    ToastUtils.showShort(R.string.msg_config_web_url);
                    return;
                }
                // getScores returns null only when the project has no database row; it has already
                // shown the toast, so this branch just stops.
                scores = getScores();
                if (scores == null)//没有这个项目-项目未开发
                    return;
                scrollingTextViewPresenter.updateResult("Test upload project:" + projectName + ", Local ip address:" + SystemUtils.getLocalIpAddress() + ", Web Server:" + Machine.getInstance().url, Color.BLUE);
                // For long-running projects, two event codes (boy and girl) are logged; otherwise
                // a single examEvent code is logged.
                if (Machine.getInstance().isLongRunning)
                    scrollingTextViewPresenter.updateResult("Event Code, Boy Code:" + Machine.getInstance().examEventBoy + ",Girl Code:" + Machine.getInstance().examEventGirl, Color.GREEN);
                else
                    scrollingTextViewPresenter.updateResult("Event Code:" + Machine.getInstance().examEvent, Color.BLUE);
                scrollingTextViewPresenter.updateResult("data size:" + scores.size());
                uploadPresenter.uploadScoresToWeb(scores);
                break;
            case R.id.btn_upload_pc:
                if (TextUtils.isEmpty(Machine.getInstance().socketServer)) {
                    ToastUtils.showShort(R.string.msg_config_socket_ip);
                    return;
                }
                scores = getScores();
                if (scores == null)//没有这个项目-项目未开发
                    return;
                scrollingTextViewPresenter.updateResult("Test upload project:" + Machine.getInstance().projectName + ", Local ip address:" + SystemUtils.getLocalIpAddress() + ", Socket Server:" + Machine.getInstance().socketServer, Color.BLUE);
                //上传
                switch (deviceType) {
                    case Constant.DeviceType.HeightAndWeightPro:
                        uploadPresenter.uploadHeightWeightToSocketByScoreList(scores);
                        break;
                    case Constant.DeviceType.EyesightCheckPro:
                        uploadPresenter.uploadEyesCheckToSocketByScoreList(scores);
                        break;
                    default:
                        uploadPresenter.uploadScoresToSocket(scores);
                        break;
                }
                break;
            case R.id.btn_clear_test_upload:
                // Students are found by grade id TEST_UPLOAD. Scores are deleted by the StudentNum
                // pattern below, so scores whose students were already removed are cleared too.
                List<Student> gradeStudents = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                        .where(StudentDao.Properties.GradeId.eq("TEST_UPLOAD")).list();
                MyDBUtils.getDaoSession().getStudentDao().deleteInTx(gradeStudents);
                // The pattern becomes "like 'TEST_UPLOAD%'", because "%%" is the format escape for
                // a literal percent. It deletes every score whose StudentNum starts with
                // TEST_UPLOAD, plus the digit numbers 999999999999999990 to 999999999999999999
                // made by getScores.
                String sql = String.format("delete from score where StudentNum like " + " '%s%%'", "TEST_UPLOAD")
                        + " or StudentNum like '99999999999999999_'";
                MyDBUtils.execSQL(sql);
                String msg;
                // The toast depends only on whether any test students were found, not on how many
                // score rows the SQL removed.
                if (gradeStudents.size() == 0) {
                    msg = mHomeActivity.getString(R.string.test_data_is_empty);
                } else {
                    msg = mHomeActivity.getString(R.string.test_data_is_empty_success);
                }
                ToastUtils.showShort(msg);
                tvResult.setText("");
                scrollingTextViewPresenter.updateResult(msg);
                break;
        }
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }

    public List<Score> getScores() {
        // The project row is looked up by the fragment's projectName, which the spinner may have
        // changed, not by Machine's project name.
        Project project = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(projectName)).unique();
        if (project == null) {
            ToastUtils.showShort(R.string.msg_project_not_dev);
            return null;
        }
        showLoading();
        refresh(MyApplication.getContext().getString(R.string.generating_test_data));
        List<Student> students = new ArrayList<>();
        List<Score> scores = new ArrayList<>();
        Student student;
        Random random = new Random();
        // The loop makes ten records. With digit student numbers, they count down from
        // 999999999999999999 to 999999999999999990, which matches the clear button's LIKE pattern.
        // Otherwise they are TEST_UPLOAD_1 to TEST_UPLOAD_10.
        int i = 1;
        long stuNo = 999999999999999999L;
        //生成测试数据
        for (; i <= 10; i++) {
            String stuNum;
            if (Machine.getInstance().isStuNumTypeIsDidit()) {
                stuNum = String.valueOf(stuNo);
                stuNo--;
            } else
                stuNum = "TEST_UPLOAD_" + i;

            // Even i passes "1" and odd i passes "2", so the ten records split five and five.
            if (i % 2 == 0) {
                student = StudentUtils.createTestUplaodStudent(stuNum, "1");
            } else {
                student = StudentUtils.createTestUplaodStudent(stuNum, "2");
            }
            Score score = StudentUtils.createEmptyTestUploadScore(student, project);
            // matches treats each unit string as a regular expression that must match the whole
            // unit. The first matching branch wins, so the order of these checks decides the
            // result format.
            if (project.unit.matches(MyApplication.getContext().getString(R.string.pcs_or_order))) {//000
                score.res = String.valueOf(random.nextInt(300));
            } else if (project.unit.matches(MyApplication.getContext().getString(R.string.unit_min_sec))) {//000-00.00
                int min = random.nextInt(5);
                int sec = random.nextInt(60);
                int mil = random.nextInt(1000);
                // For example, min 3, sec 7, mil 42 gives "03:07.042"; minutes stay within 0 to 4.
                score.res = String.format("%02d:%02d.%03d", min, sec, mil);
            } else if (project.unit.matches(MyApplication.getContext().getString(R.string.unit_height_weight))) {//00.0 00.0
                // Height steps by 10 from 100.0 to 190.0, and weight steps by 5 from 40.0 to 85.0.
                // "%s" prints a float with its decimal, so one result reads like "120.0 55.0".
                float height = (float) (100 + random.nextInt(10) * 10);
                float weight = (float) (40 + random.nextInt(10) * 5);
                score.res = String.format("%s %s", height, weight);
            } else if (project.unit.matches(Constant.SECOND)) {//000
                score.res = String.valueOf(random.nextInt(300));
            } else if (project.unit.matches(MyApplication.getContext().getString(R.string.unit_ms_or_ml))) {//0000
                score.res = String.valueOf(random.nextInt(5000));
            } else if (project.unit.matches(MyApplication.getContext().getString(R.string.unit_kg))) {//00.0
                // The integer and the tenth digit are joined with a dot: kg gives 0.0 to 59.9, cm
                // gives 0.0 to 149.9, and m gives 0.0 to 9.9 (for example 23 and 4 give "23.4").
                score.res = String.format("%s.%s", random.nextInt(60), random.nextInt(10));
            } else if (project.unit.matches(MyApplication.getContext().getString(R.string.unit_cm))) {//000.0
                score.res = String.format("%s.%s", random.nextInt(150), random.nextInt(10));
            } else if (project.unit.matches(MyApplication.getContext().getString(R.string.unit_m))) {//000.0
                score.res = String.format("%s.%s", random.nextInt(10), random.nextInt(10));
            } else if (projectName.equals("视力检测")) {//视力
                float left = random.nextInt(10) * 0.1F + 4.0F;
                float right = random.nextInt(10) * 0.1F + 4.0F;
                score.res = String.format("%s %s", left, right);
            } else {
                // Any other unit falls back to a whole number from 0 to 299.
                score.res = String.valueOf(random.nextInt(300));
            }
            students.add(student);
            scores.add(score);
        }
        // The rows are written in two transactions, students first, with insertOrReplace. Rows
        // with the same key are replaced, so repeated runs can reuse the same student numbers.
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(students);
        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scores);
        return scores;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected name also sets deviceType through Constant, and that value decides the
        // socket upload format in onViewClicked.
        this.projectName = projectList.get(position);
        this.deviceType = Constant.getDeviceTypeByProjectName(projectName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
