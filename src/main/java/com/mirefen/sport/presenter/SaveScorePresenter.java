/*
 * Saves test results after a measurement. It evaluates scores, stores them in the local database
 * and data log, and hands them to an upload presenter. It can also print them, send them over a
 * serial link and queue them for writing to an IC card. One saveScore overload handles a single
 * student and the other handles a whole group. For height/weight and eyesight devices, one
 * combined result string is split into two sub-scores, each tied to its own cached Project row.
 * Outcomes go to a SaveScoreListener. When a card write is queued, the final outcome comes later
 * through this class's ISaveListener callbacks instead of being reported directly.
 */
package com.mirefen.sport.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.suo15.StepSerial;
import com.mirefen.sport.suo15.SuoCmd;
import com.mirefen.sport.utils.CameraUtil;
import com.mirefen.sport.utils.LogUtil;
import com.mirefen.sport.utils.PrintUtil;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.SoundManager;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.calbera.CmdC4;
import com.calbera.ISaveListener;
import com.calbera.IWriteCardID;
import com.calbera.IWriteScore;
import com.calbera.RfidThread;
import com.calbera.ui.WriteDataToICCardDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class SaveScorePresenter extends BasePresenter implements ISaveListener {
    /**
     * Matches signed integers or decimals. It pulls the first two numbers out of a combined
     * result, e.g. "165.2cm 50.1kg" yields "165.2" and then "50.1".
     */
    final Pattern numberPattern = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
    /**
     * Created in init. Both saveScore overloads dereference it, so init must run before any save.
     */
    UploadPresenter uploadPresenter;

    public SaveScorePresenter(BaseFragment homeFragment) {
        super(homeFragment);
    }


    @Override
    public void init() {
        uploadPresenter = new UploadPresenter(frg);
    }

    /**
     * Project rows for the height and weight sub-scores. They are loaded lazily by
     * initHeightWeightProject and reused by later saves.
     */
    Project heightProject;
    Project weightProject;
    public void initHeightWeightProject() {
        // Both rows are queried again whenever either is still null, so a row that was not found
        // is looked up again on the next call.
        if (heightProject == null || weightProject == null) {
            // Matches on the localized name from string resources, so the lookup only succeeds
            // when the stored project name equals that resource text.
            heightProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.height))).unique();
            weightProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.weight))).unique();
        }
    }

    Project leftEyeVision;
    Project rightEyeVision;
    Project leftEyeListMirrorCheck;
    Project rightEyeListMirrorCheck;

    public void initEyeCheckProject() {
        // Only the two vision projects decide whether to reload. The mirror-check projects are
        // loaded in the same pass, but a null mirror project alone does not trigger a new query.
        if (leftEyeVision == null || rightEyeVision == null) {
            leftEyeVision = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.left_eye_vision))).unique();
            rightEyeVision = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.right_eye_vision))).unique();
            leftEyeListMirrorCheck = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.ui_left_list_mirror))).unique();
            rightEyeListMirrorCheck = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.ui_right_list_mirror))).unique();
        }
    }

    /**
     * 先获取体侧体重、在计算bmi
     * 视力表
     *
     * @param student
     */
    public void saveScore(Student student) {
        // Marks the student as tested in the shared set. The set is guarded against null here,
        // while the batch overload adds to it unconditionally.
        if (Machine.testedStuNumSet != null)
            Machine.testedStuNumSet.add(student.stuNum);

        // For the two listed platform names, camera recording is stopped and this student's video
        // is uploaded before the score is processed.
        switch (Machine.getInstance().platform) {
            case "\u5065\u5eb7\u5feb\u8f66":
            case "\u5065\u5eb7\u5feb\u8f66\u6f14\u793a":
                CameraUtil.getInstence().stopRecord();
                CameraUtil.getInstence().upload(student.testScore.getVideoPath());
                break;
        }

        // Height/weight and eyesight devices turn one result into a parent score plus two
        // sub-scores. Every other device type saves the single score.
        switch (Machine.getInstance().deviceType) {
            case Constant.DeviceType.HeightAndWeightPro: {//1 身高 体重
                initHeightWeightProject();
                // A null return means res could not be split into height and weight. The save then
                // ends with onSaveFailed before anything is stored.
                String[] hws = StudentUtils.getHeightAndWeight(student.testScore.res);
                if (hws == null) {
                    XLog.i("save score error, stunum:" + student.stuNum + ",name:" + student.name + ",res1");
                    if (mSaveScoreListener != null)
                        mSaveScoreListener.onSaveFailed(mContext.getString(R.string.msg_save_failed));
                    return;
                }
                // The parent keeps the raw res1 as its result. The two clones inherit every other
                // field and then have their project and result overwritten by setSubScore.
                student.testScore.res = student.testScore.res1;
                Score score_height = student.testScore.clone();
                Score score_weight = student.testScore.clone();
                Score score_bmi = null;
                setSubScore(score_height, heightProject, hws[0]);
                setSubScore(score_weight, weightProject, hws[1]);
                // With scoreType 1 (automatic standard), a BMI score is derived from the two
                // sub-scores and the height and child standards are applied. With any other
                // scoreType, score_bmi stays null.
                if (Machine.getInstance().scoreType == 1) {
                    score_bmi = ScoreUtils.autoStandardEvaluationBMI(student, score_height, score_weight);
                    ScoreUtils.autoChildrenStandardEvaluation(student, score_height, score_weight);
                    ScoreUtils.autoHeightStandardEvaluation(student, score_height);
                }

                LogUtil.writeData(student.testScore);
                // When a BMI score exists, all four rows go into one transaction and no
                // realTimeUploadSubScore call is made. Only the branch without BMI uploads the
                // sub-scores in real time.
                if (score_bmi != null) {
                    LogUtil.writeData(score_bmi);
                    MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(student.testScore, score_height, score_weight, score_bmi);

                } else {
                    LogUtil.writeData(score_height);
                    LogUtil.writeData(score_weight);
                    MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(student.testScore, score_height, score_weight);
                    uploadPresenter.realTimeUploadSubScore(student.testScore, score_height, score_weight, student);
                }

            }
            break;
            case Constant.DeviceType.EyesightCheckPro://30 视力检测
                initEyeCheckProject();
                // Collects up to two numbers from res, left eye first. For example, "4.8 5.0"
                // gives "4.8" for the left eye and "5.0" for the right.
                Matcher matcher = numberPattern.matcher(student.testScore.res);
                String eyeScore[] = new String[2];
                int index = 0;
                // The index bound stops after two matches, so extra numbers in res are ignored.
                while (index < eyeScore.length && matcher.find()) {
                    eyeScore[index++] = matcher.group();
                }
                // Fewer than two numbers leaves index below 2, and the save fails without storing
                // anything.
                if (index != eyeScore.length) {
                    XLog.i("save score error, stunum:" + student.stuNum + ",name:" + student.name + ",res1");
                    if (mSaveScoreListener != null)
                        mSaveScoreListener.onSaveFailed(mContext.getString(R.string.msg_save_failed));
                    return;
                }
                student.testScore.res = student.testScore.res1;
                Score leftEyeScore = student.testScore.clone();
                Score rightEyeScore = student.testScore.clone();

                setSubScore(leftEyeScore, leftEyeVision, eyeScore[0].trim());
                setSubScore(rightEyeScore, rightEyeVision, eyeScore[1].trim());
                LogUtil.writeData(student.testScore);
                LogUtil.writeData(leftEyeScore);
                LogUtil.writeData(rightEyeScore);
                // The parent and both eye scores are stored in one transaction, then uploaded as a
                // parent with two sub-scores.
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(student.testScore, leftEyeScore, rightEyeScore);
                uploadPresenter.realTimeUploadSubScore(student.testScore, leftEyeScore, rightEyeScore, student);
                //镜象检测数据
                if (Machine.getInstance().isUploadRealTime()
                        && !Machine.getInstance().isUploadToWeb
                        && !TextUtils.isEmpty(student.testScore.res2)) {

                    // Mirror-check values from res2 are only uploaded and are not inserted into
                    // the database here. This happens only for a real-time, non-web upload target
                    // and a non-empty res2.
                    String mirrorEyes[] = StudentUtils.getEyeScore(student.testScore.res2);
                    // Needs exactly two values back. Anything else skips the mirror data without
                    // reporting a failure.
                    if (mirrorEyes != null && mirrorEyes.length == 2) {
                        Score leftMirrorScore = student.testScore.clone();
                        Score rightMirrorScore = student.testScore.clone();
                        setSubScore(leftMirrorScore, leftEyeListMirrorCheck, mirrorEyes[0]);
                        setSubScore(rightMirrorScore, rightEyeListMirrorCheck, mirrorEyes[1]);
                        LogUtil.writeData(leftMirrorScore);
                        LogUtil.writeData(rightMirrorScore);
                        uploadPresenter.realTimeUploadSubScore(student.testScore, leftMirrorScore, rightMirrorScore, student);
                    }
                }
                break;
            default:
                // An empty res falls back to the raw res1, so evaluation and upload work from
                // whichever field is filled.
                if (TextUtils.isEmpty(student.testScore.res))
                    student.testScore.res = student.testScore.res1;
                // scoreType 1 evaluates against the built-in standard and 2 against a custom
                // standard entered by the tester. Any other value stores the result unevaluated.
                switch (Machine.getInstance().scoreType) {
                    case 1://1 自动评分标准成绩
                        ScoreUtils.autoStandardEvaluation(student, Machine.getInstance().project);
                        break;
                    case 2:{//测试人录入评分标准,自定义评分标准评分
                        ScoreUtils.customEvaluationScore(student,Machine.getInstance().project);
                    }
                    break;
                }
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(student.testScore);
                LogUtil.writeData(student.testScore);
                uploadPresenter.realTimeUpload(student.testScore);
        }

        // Only the parent score is broadcast. As a one-element list, send433Score encodes it as a
        // single-record frame.
        List<Score> score1s = new ArrayList<>();
        score1s.add(student.testScore);
        send433Score(score1s);

        if (Machine.getInstance().isAutoPrint)//自动打印成绩
            PrintUtil.print(student, student.testScore);

        // Card writing needs both the write option and IC-card reading mode. If no sector/block is
        // configured for this device type, the command is null and the method goes on to report
        // success at once.
        if (Machine.getInstance().isWriteScoreToCard && Machine.getInstance().isReadICCard()) {
            List<IWriteScore> scores = new ArrayList<>();
            scores.add(student.testScore);
            CmdC4 cmdC4 = getWriteToCardRfidCmd(student.testScore);
            if (cmdC4 != null) {
                // The dialog gets this presenter as its ISaveListener, so the final success or
                // card failure comes back through the overrides below.
                WriteDataToICCardDialog dialog = frg.getHomeActivity().getWriteScoreToICCardDialog();
                dialog.setTitle(mContext.getString(R.string.ui_write_score_to_card))
                        .setUnit(Machine.getInstance().project.unit)
                        .setSaveScoreListener(SaveScorePresenter.this)
                        .show(scores);
                // Installs a card-ID extractor on the shared RfidThread instance, replacing any
                // earlier one. Only the variant that takes the read cache ever returns an ID; the
                // other two return null.
                RfidThread.getInstance().setWriteCardIDIml(new IWriteCardID() {
                    @Override
                    public String getWriteCardId(byte[] bytes) {
                        return null;
                    }

                    @Override
                    public String getWriteCardId(int i, int i1, byte[] bytes) {
                        return null;
                    }

                    @Override
                    public String getWriteCardId(Map<Integer, Map<Integer, byte[]>> readCache) {
                        // Takes sector 1 blocks 0 and 1 from the cache and joins them into one
                        // array. It decodes that array with the platform default charset, trims it
                        // and keeps the text before the first '?'. It returns null if either block
                        // is absent.
                        if (readCache.containsKey(1)) {
                            Map<Integer, byte[]> blk_map = readCache.get(1);
                            if (blk_map.containsKey(0) && blk_map.containsKey(1)) {
                                byte datas[] = blk_map.get(0);
                                byte datas2[] = blk_map.get(1);
                                //38 00 00 00 00 00 3F 3F 3F 3F 3F 35 00 00 00 00
                                byte datasC[] = new byte[datas.length + datas2.length];
                                System.arraycopy(datas, 0, datasC, 0, datas.length);
                                System.arraycopy(datas2, 0, datasC, datas.length, datas.length);
                                String cardId = new String(datasC).trim();
                                cardId = cardId.split("\\?")[0];
                                return cardId;
                            }
                        }
                        return null;
                    }
                }).addWriteCmd(cmdC4);
                // Returning here leaves success reporting to the dialog callbacks, so the direct
                // onSaveSuccess below is not also fired.
                return;
            }
        }
        if (mSaveScoreListener != null) {
            mSaveScoreListener.onSaveSuccess(true);
        }
    }

    /**
     * Retargets a cloned score to another project. Both res and res1 become the sub-value, e.g.
     * "165.2" for height, and all other cloned fields stay as they were.
     */
    public void setSubScore(Score score, Project project, String itemScore) {
        score.projectName = project.projectName;
        score.projectId = project.getId();
        score.projectCode = project.projectCode;
        score.unit = project.unit;
        score.res1 = itemScore;
        score.res = itemScore;
    }

    /**
     * 保存数据
     */
    public void saveScore(final List<Student> scoreTempList) {
        // Stores the group size in autoInputGroupCount before anything else runs. The loading
        // indicator stays up until card writing or completion.
        Machine.getInstance().autoInputGroupCount = scoreTempList.size();
        frg.showLoading();
        frg.refresh(mContext.getString(R.string.msg_saveing));
        final List<Score> scores = new ArrayList<>();
        // Iterates Machine.testStudents, not scoreTempList. The argument is used only for the
        // count, printing, height/weight splitting and the video path.
        for (Student stu : Machine.testStudents) {
            // An exception while evaluating one student is logged, and that student's unevaluated
            // score is still saved. One failed evaluation does not stop the batch.
            try {
                switch (Machine.getInstance().scoreType) {
                    case 1:
                        // Long-running tests pick the project by sex: boys use
                        // StudentUtils.boyProject and everyone else uses girlProject.
                        if (Machine.getInstance().isLongRunning) {
                            if (stu.isBoy())
                                ScoreUtils.autoStandardEvaluation(stu, StudentUtils.boyProject);
                            else
                                ScoreUtils.autoStandardEvaluation(stu, StudentUtils.girlProject);
                        } else {
                            ScoreUtils.autoStandardEvaluation(stu, Machine.getInstance().project);
                        }
                        break;
                    case 2://自定义评分标准
                        if (Machine.getInstance().isLongRunning) {
                            if (stu.isBoy())
                                ScoreUtils.customEvaluationScore(stu, StudentUtils.boyProject);
                            else
                                ScoreUtils.customEvaluationScore(stu, StudentUtils.girlProject);
                        } else {
                            ScoreUtils.customEvaluationScore(stu, Machine.getInstance().project);

                        }
                        break;
                }
            } catch (Exception e) {
                XLog.i("-----score failed");
                XLog.i(e);
            }

            // The student's own testScore object is collected, so the evaluation results written
            // into it are what gets stored and sent.
            scores.add(stu.testScore);

            Machine.testedStuNumSet.add(stu.stuNum);
        }
        XLog.i("save score size:" + scores.size());
        LogUtil.writeData(scores);

        // With more than one score this produces a multi-record frame. The broadcast only starts a
        // background task, so the database write below is not delayed.
        send433Score(scores);
        // All parent scores are stored in a single transaction.
        MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scores);

        if (Machine.getInstance().isAutoPrint)//自动打印成绩
            PrintUtil.print(new CopyOnWriteArrayList<Student>(scoreTempList), scores);

        // For height/weight devices, each student's res1 is split again into separate height and
        // weight rows for storage and upload.
        if (Machine.getInstance().isHeightAndWeightDevice()) {
            XLog.i("score list convert to height and weight");
            List<Score> heightAndWeightScoreList = new ArrayList<>();
            List<Score> scoreList_upload_web = new ArrayList<>();
            List<Score> scoreList_bmi = new ArrayList<>();
            initHeightWeightProject();
            for (Student std : scoreTempList) {
                // Students with an empty res1, or with fewer than two numbers in it, are skipped
                // with a log line. Their parent score was already saved above.
                if (TextUtils.isEmpty(std.testScore.res1))
                    continue;
                Matcher matcher = numberPattern.matcher(std.testScore.res1);
                String heightAndWeight[] = new String[2];
                int index = 0;
                while (index < heightAndWeight.length && matcher.find()) {
                    heightAndWeight[index++] = matcher.group();
                }
                if (index != heightAndWeight.length) {
                    XLog.i("score error, stunum:" + std.stuNum + ",name:" + std.name + ",res1");
                    continue;
                }
                std.testScore.res = std.testScore.res1;
                std.testScore.clone();
                Score score_height = std.testScore.clone();
                Score score_weight = std.testScore.clone();
                setSubScore(score_height, heightProject, heightAndWeight[0].trim());
                setSubScore(score_weight, weightProject, heightAndWeight[1].trim());
                heightAndWeightScoreList.add(score_height);
                heightAndWeightScoreList.add(score_weight);
                // Parent scores are kept apart because web upload sends those, while socket upload
                // sends the sub-score pairs.
                scoreList_upload_web.add(std.testScore);
                // BMI is computed only under automatic scoring and is kept only when the
                // evaluation returns a score.
                if (Machine.getInstance().scoreType == 1) {
                    Score score_bmi = ScoreUtils.autoStandardEvaluationBMI(std, score_height, score_weight);
                    if (score_bmi != null)
                        scoreList_bmi.add(score_bmi);
                }
            }

            MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(heightAndWeightScoreList);
            LogUtil.writeData(heightAndWeightScoreList);
            if (scoreList_bmi.size() > 0)
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(scoreList_bmi);
            // BMI rows are stored but not uploaded. Web targets receive the parent scores and
            // other targets receive the height/weight pairs.
            if (Machine.getInstance().isUploadRealTime()) {
                if (Machine.getInstance().isUploadToWeb) {
                    uploadPresenter.uploadScoresToWeb(scoreList_upload_web);
                } else {
                    uploadPresenter.uploadScoresToSocket(heightAndWeightScoreList);
                }
            }
        }

        // Devices other than height/weight upload all parent scores in one call.
        if (Machine.getInstance().isUploadRealTime()) {
            if (!Machine.getInstance().isHeightAndWeightDevice()) {
                uploadPresenter.realTimeUploadScores(scores);
            }
        }

        // The loading indicator is hidden before card writing, so the card dialog is not covered
        // by it.
        frg.hideLoading();

        if (Machine.getInstance().isWriteScoreToCard && Machine.getInstance().isReadICCard()) {
            // One write command is built per score. A null list, meaning no sector/block for this
            // device type, skips card writing entirely.
            List<CmdC4> cmdC4List = getWriteToCardRfidCmdList(scores);
            if (cmdC4List != null) {
                List<IWriteScore> scores1 = new ArrayList<>();
                scores1.addAll(scores);
                WriteDataToICCardDialog dialog = frg.getHomeActivity().getWriteScoreToICCardDialog();
                dialog.setTitle(mContext.getString(R.string.ui_write_score_to_card))
                        .setUnit(Machine.getInstance().project.unit)
                        .setSaveScoreListener(SaveScorePresenter.this)
                        .show(scores1);
                // Same card-ID extractor as in the single-student save: sector 1 blocks 0 and 1,
                // text before the first '?'.
                RfidThread.getInstance().setWriteCardIDIml(new IWriteCardID() {
                    @Override
                    public String getWriteCardId(byte[] bytes) {
                        return null;
                    }

                    @Override
                    public String getWriteCardId(int i, int i1, byte[] bytes) {
                        return null;
                    }

                    @Override
                    public String getWriteCardId(Map<Integer, Map<Integer, byte[]>> readCache) {
                        if (readCache.containsKey(1)) {
                            Map<Integer, byte[]> blk_map = readCache.get(1);
                            if (blk_map.containsKey(0) && blk_map.containsKey(1)) {
                                byte datas[] = blk_map.get(0);
                                byte datas2[] = blk_map.get(1);
                                //38 00 00 00 00 00 3F 3F 3F 3F 3F 35 00 00 00 00
                                byte datasC[] = new byte[datas.length + datas2.length];
                                System.arraycopy(datas, 0, datasC, 0, datas.length);
                                System.arraycopy(datas2, 0, datasC, datas.length, datas.length);
                                String cardId = new String(datasC).trim();
                                cardId = cardId.split("\\?")[0];
                                return cardId;
                            }
                        }
                        return null;
                    }
                }).addWriteCmd(cmdC4List);
                // Returning early also skips the camera stop and video upload below. Success then
                // arrives only through the dialog callbacks.
                return;
            }
        }

        // Only the first student's video path is uploaded for the whole group, and an empty list
        // skips the upload.
        switch (Machine.getInstance().platform) {
            case "\u5065\u5eb7\u5feb\u8f66":
            case "\u5065\u5eb7\u5feb\u8f66\u6f14\u793a":
                CameraUtil.getInstence().stopRecord();
                if (scoreTempList.size() > 0)
                    CameraUtil.getInstence().upload(scoreTempList.get(0).testScore.getVideoPath());
                break;
        }

        if (mSaveScoreListener != null)
            mSaveScoreListener.onSaveSuccess(true);
    }


    /**
     * Every call site checks it for null, so saving works without a listener registered.
     */
    SaveScoreListener mSaveScoreListener;

    public void setSaveScoreListener(SaveScoreListener mScoreListener) {
        this.mSaveScoreListener = mScoreListener;
    }

    public SaveScoreListener getSaveScoreListener() {
        return mSaveScoreListener;
    }

    //监听接口
    public interface SaveScoreListener {
        void onWriteCardFailed(String msg);

        /**
         * Every call in this class passes true.
         */
        void onSaveSuccess(boolean upload);

        void onSaveFailed(String msg);
    }

    /**
     * This presenter registers itself with the card-write dialog as ISaveListener, so card
     * outcomes arrive here and are forwarded with the upload flag true.
     */
    @Override
    public void onSaveSuccess() {
        if (mSaveScoreListener != null)
            mSaveScoreListener.onSaveSuccess(true);
    }

    @Override
    public void onWriteCardFailed(String msg) {
        if (mSaveScoreListener != null)
            mSaveScoreListener.onWriteCardFailed(msg);
    }

    @Override
    public void onSaveFailed(String msg) {
        if (mSaveScoreListener != null)
            mSaveScoreListener.onSaveFailed(msg);
    }

    @Override
    public void soundCard() {
        SoundManager.getSoundPool().pushCard();
    }

    @Override
    public void hint(String msg) {
        ToastUtils.showShort(msg);
        SpeakUtils.broadcastHint(msg);
    }

    /**
     * The sector and block come from the device type's configuration. Without one, a toast is
     * shown and null is returned rather than an empty list. Each command targets the card number
     * when present, else stuNum, and carries res encoded with the default charset.
     */
    public List<CmdC4> getWriteToCardRfidCmdList(List<Score> scores) {
        int secArr[] = Constant.getRfidSecAndBlkByDeviceType(Machine.getInstance().deviceType);
        if (secArr == null) {
            ToastUtils.showShort(R.string.msg_write_card_args_not_define);
            return null;
        }
        List<CmdC4> c4List = new ArrayList<>();
        // Narrowing keeps the low 8 bits, e.g. a configured 200 becomes -56 with the same bit
        // pattern.
        byte sec = (byte) secArr[0];
        byte blk = (byte) secArr[1];
        for (Score score : scores) {
            CmdC4 cmdC4 = new CmdC4(score.getCardNum() != null ? score.getCardNum() : score.stuNum, sec, blk, score.res.getBytes());
            c4List.add(cmdC4);
        }
        return c4List;
    }

    /**
     * Same construction as the list version, for one score wrapped in a one-element list.
     */
    public List<CmdC4> getWriteToCardRfidCmdList(Score score) {
        int secArr[] = Constant.getRfidSecAndBlkByDeviceType(Machine.getInstance().deviceType);
        if (secArr == null) {
            ToastUtils.showShort(R.string.msg_write_card_args_not_define);
            return null;
        }
        List<CmdC4> c4List = new ArrayList<>();
        byte sec = (byte) secArr[0];
        byte blk = (byte) secArr[1];
        CmdC4 cmdC4 = new CmdC4(score.getCardNum() != null ? score.getCardNum() : score.stuNum, sec, blk, score.res.getBytes());
        c4List.add(cmdC4);
        return c4List;
    }

    /**
     * Returns the single command directly; the single-student save uses this one.
     */
    public CmdC4 getWriteToCardRfidCmd(Score score) {
        int secArr[] = Constant.getRfidSecAndBlkByDeviceType(Machine.getInstance().deviceType);
        if (secArr == null) {
            ToastUtils.showShort(R.string.msg_write_card_args_not_define);
            return null;
        }
        byte sec = (byte) secArr[0];
        byte blk = (byte) secArr[1];
        return new CmdC4(score.getCardNum() != null ? score.getCardNum() : score.stuNum, sec, blk, score.res.getBytes());
    }

    /**
     * Does nothing for a null or empty list, or when the boolean preference "433" is not true.
     * Otherwise it encodes the scores into a SuoCmd frame and writes it to StepSerial off the
     * calling thread.
     */
    public void send433Score(final List<Score> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        boolean d433 = SPUtils.getInstance().getBoolean("433", false);

        if (!d433) {
            return;
        }

        // Anything thrown in doBackground, such as a NumberFormatException from parsing the group
        // code or mac, ends in onError and is only logged. The save outcome is unaffected.
        AbsTask task = new AbsTask<Object>() {
            @Override
            protected void onSuccess(Object result) {

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                Log.e("433M", ex.getMessage());
            }

            @Override
            protected Object doBackground() throws Throwable {
                // Single-record layout, in order: group flag, project ID bytes, one mac byte, 16
                // ID bytes, then the score bytes, all in a 22-byte buffer.
                if (list.size() == 1) {
                    Score score = list.get(0);
                    ByteBuffer buffer = ByteBuffer.allocate(22);
                    // The group flag is the group code parsed as a byte when present, e.g. "3"
                    // gives 3. Without one, it is 2 when the "TRAIN" preference is on and 1
                    // otherwise.
                    byte g = 2;
                    if (StringUtils.isEmpty(score.getGroupCode())) {
                        if (SPUtils.getInstance().getBoolean("TRAIN", false)) {
                            g = 2;
                        } else {
                            g = 1;
                        }
                    } else {
                        g = Byte.parseByte(score.getGroupCode());
                    }
                    // 标识
                    buffer.put(g);
                    // 上传成绩，加入项目编号
                    buffer.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));
                    // 判断mac地址位
                    buffer.put(Byte.parseByte(Machine.getInstance().mac));
                    // 判断是否为IC卡，是就传，不是就补零
                    if (score.getStuNum().length() == 32) {
                        // A 32-character stuNum is read as hex and packed into 16 bytes. Any other
                        // length is sent as 16 zero bytes.
                        buffer.put(ConvertUtils.hexString2Bytes(score.getStuNum()));
                    } else {
                        buffer.put(ConvertUtils.hexString2Bytes("00000000000000000000000000000000"));
                    }
                    // For project ID "E016", the result is split and re-joined as "height weight",
                    // e.g. "165.2 50.1". Other projects send res as it is.
                    if (SuoCmd.getProjectID().equals("E016")) {
                        String[] hws = StudentUtils.getHeightAndWeight(score.res);
                        String res = hws[0] + " " + hws[1];
                        buffer.put(SuoCmd.score2Bytes(res));
                    } else {
                        buffer.put(SuoCmd.score2Bytes(score.getRes()));
                    }
                    // 生成数据
                    SuoCmd suoCmd = new SuoCmd(SuoCmd.UPLOAD, buffer.array());
                    Log.e("433", ConvertUtils.bytes2HexString(suoCmd.getBytes()));
                    LogUtil.writeData(ConvertUtils.bytes2HexString(suoCmd.getBytes()));
                    StepSerial.getInstence().write(suoCmd.getBytes());
                    // Holds the background thread for 50 ms after the write.
                    Thread.sleep(50);

                } else {
                    // Batch layout: a 5-byte header (group flag, project ID, mac, count), then 16
                    // ID bytes and the score bytes for each entry. Capacity is 18 bytes per score
                    // plus 5, e.g. 3 scores allocate 59 bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(list.size() * 18 + 5);
                    byte g = 2;
                    // The group flag for the whole frame comes from the first score only.
                    if (StringUtils.isEmpty(list.get(0).getGroupCode())) {
                        if (SPUtils.getInstance().getBoolean("TRAIN", false)) {
                            g = 2;
                        } else {
                            g = 1;
                        }
                    } else {
                        g = Byte.parseByte(list.get(0).getGroupCode());
                    }
                    // 标识
                    buffer.put(g);
                    // 上传成绩，加入项目编号
                    buffer.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));
                    // 判断mac地址位
                    buffer.put(Byte.parseByte(Machine.getInstance().mac));
                    // 批次上传的数据量
                    buffer.put((byte) list.size());
                    for (Score score : list) {
                        if (score.getStuNum().length() == 32) {
                            buffer.put(ConvertUtils.hexString2Bytes(score.getStuNum()));
                        } else {
                            buffer.put(ConvertUtils.hexString2Bytes("00000000000000000000000000000000"));
                        }
                        if (SuoCmd.getProjectID().equals("E016")) {
                            String[] hws = StudentUtils.getHeightAndWeight(score.res);
                            String res = hws[0] + " " + hws[1];
                            buffer.put(SuoCmd.score2Bytes(res));
                        } else {
                            buffer.put(SuoCmd.score2Bytes(score.getRes()));
                        }

                    }

                    // 生成数据
                    SuoCmd suoCmd = new SuoCmd(SuoCmd.UPLOAD_ALL, buffer.array());
                    Log.e("433", ConvertUtils.bytes2HexString(suoCmd.getBytes()));
                    LogUtil.writeData(ConvertUtils.bytes2HexString(suoCmd.getBytes()));
                    StepSerial.getInstence().write(suoCmd.getBytes());
                    // The batch frame is written twice, with a 1000 ms pause between the two
                    // writes.
                    Thread.sleep(1000);
                    Log.e("433", ConvertUtils.bytes2HexString(suoCmd.getBytes()));
                    StepSerial.getInstence().write(suoCmd.getBytes());
                }

                return null;
            }


        };

        // Starts the task on the xUtils task manager, so the caller returns immediately while the
        // encoding, serial writes and sleeps run in the background.
        x.task().start(task);

    }

}
