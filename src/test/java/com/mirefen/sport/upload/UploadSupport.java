package com.mirefen.sport.upload;

import com.mirefen.sport.AppTest;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.Machine;

import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.utils.StudentUtils;

import java.util.Date;

/** Uploads and roster sync (the platform / PC stand-ins are AppTest.platform and pcServer). */
public abstract class UploadSupport extends AppTest {
    /** Starts the app and leaves the first-run settings for the home screen, which is returned. */
    protected HomeActivity openHome() throws Exception {
        HomeActivity home = startApp();
        home.showPreviousFragment();
        return home;
    }

    /** A roster student with a stored result for the current project, tested now. */
    protected static Score addScored(String stuNum, String res) {
        Student s = new Student();
        s.stuNum = stuNum;
        s.name = "N" + stuNum;
        s.sex = "1";
        s.gradeId = "31";
        s.classNo = "1";
        s.className = "1班";
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
        Score score = StudentUtils.createEmptyScore(s);
        score.res = res;
        score.time = StudentUtils.sdf.format(new Date());
        MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(score);
        return score;
    }

    /** The stored score of stuNum for the current project. */
    protected static Score stored(String stuNum) {
        MyDBUtils.getDaoSession().clear();
        return MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                .where(ScoreDao.Properties.StuNum.eq(stuNum),
                        ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).unique();
    }

    /** Picks the student on the single-test screen, takes the device's result and saves it. */
    protected static Score saveOnSingleTest(HomeActivity home, String stuNum, String res) throws Exception {
        if (!(home.getCurrentFragment() instanceof com.mirefen.sport.frgment.SingleTestFragment)) {
            home.showFragmentById(R.id.home_button_single_test);
            idle(300);
        }
        android.view.View root = home.getCurrentFragment().getView();
        ((android.widget.EditText) root.findViewById(R.id.actv_input_num)).setText(stuNum);
        root.findViewById(R.id.button_confirm).performClick();
        idle(200);
        Machine.testStudent.testScore.res = res;
        new com.mirefen.sport.presenter.SaveScorePresenter((com.mirefen.sport.frgment.BaseFragment) home.getCurrentFragment())
                .saveScore(Machine.testStudent);
        return Machine.testStudent.testScore;
    }
}
