/*
 * Sends test scores either to a web platform uploader picked by Machine.platform or to a socket
 * server, and exports student scores to an Excel file that is then copied to a USB drive. Entry
 * points reject empty input, check the network where needed, build lists of Score or OutputInfo
 * paired with Score, and hand them to saveWeb or to uploadToSocket(list, scoreList). Success paths
 * mostly end in updateOnUploadSuccess, which stamps isUpload, stores the scores on an io thread,
 * hides loading and notifies the listener. Height/weight and eye-check variants split a combined
 * result into per-project sub-scores using Project rows cached in fields.
 */
package com.mirefen.sport.presenter;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.MyDbProperty;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.OutputInfo;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.excel.common.CommonProgressListener;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.upload.UploadCallBack;
import com.mirefen.sport.upload.UploaderFactory;
import com.mirefen.sport.utils.ExcelUtils;
import com.mirefen.sport.utils.SocketManage;
import com.mirefen.sport.utils.SocketUtil;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.mirefen.sport.utils.ThreadPoolUtils;
import com.syrozo.lib.UsbHelper;
import com.syrozo.lib.UsbSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presenter that drives the loading view of the fragment it is built with, through the frg and
 * mContext members inherited from BasePresenter. Callers may attach a scrolling text presenter and
 * a success listener. Every use of either one is guarded by a null check, so both are optional.
 */
public class UploadPresenter extends BasePresenter {
    /**
     * Optional sink for one-line upload results. Calls pass red for failures and blue for
     * successes, and some calls pass no colour at all.
     */
    private ScrollingTextViewPresenter mScrollingTextViewPresenter;
    // matches a signed integer or decimal number
    final Pattern numberPattern = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
    /**
     * Number of scores per web request in uploadOnPage. With this value, 1001 scores become pages
     * of 500, 500 and 1.
     */
    private final int defaultPageSize = 500;
    /**
     * Resolved once from a string resource in the constructor. It is shown whenever a web upload
     * starts.
     */
    private String msgUploading;
    /**
     * Notified from updateOnUploadSuccess after the stamped scores are stored.
     * realTimeUpload(Student) also calls it directly from its own success callback.
     */
    private UploadSuccessListener mUploadSuccessListener;

    /**
     * Project rows looked up by name the first time a height/weight upload needs them. Later calls
     * reuse them. Both are queried again whenever either one is still null, for example because
     * the lookup found no row.
     */
    Project weightProject;
    Project heightProject;

    /**
     * Eye vision projects, cached the same way and filled by either eye-check upload method.
     */
    Project leftEyeVision;
    Project rightEyeVision;

    /**
     * List-mirror check projects, queried together with the vision projects. The student-list eye
     * method refreshes them only when a vision project is missing.
     */
    Project leftEyeListMirrorCheck;
    Project rightEyeListMirrorCheck;

    public void setUploadSuccessListener(UploadSuccessListener uploadSuccessListener) {
        mUploadSuccessListener = uploadSuccessListener;
    }

    /**
     * Looks up the uploading message once here, so later uploads do not have to resolve the
     * resource again.
     */
    public UploadPresenter(BaseFragment baseFragment) {
        super(baseFragment);
        msgUploading = MyApplication.getContext().getString(R.string.msg_is_uploading);
    }

    public void setScrollingTextViewPresenter(ScrollingTextViewPresenter scrollingTextViewPresenter) {
        mScrollingTextViewPresenter = scrollingTextViewPresenter;
    }

    /**
     * Callback for "scores were uploaded and their upload stamp was saved". It takes no arguments,
     * so the listener must re-query anything it needs.
     */
    public interface UploadSuccessListener {
        void uploadSuccess();
    }

    /**
     * Uploads a single student's testScore right after a test, but only when the machine is set to
     * real-time upload. The target is the web uploader when isUploadToWeb is set, and the socket
     * server otherwise.
     */
    public final void realTimeUpload(Student student) {
        XLog.i("----------------realTimeUpload:" + Machine.getInstance().isUploadRealTime());
        if (student == null)
            return;
        // The network check runs before the real-time flag is read. A disconnected device
        // therefore shows the warning and hides loading even when real-time upload is off.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_network_unconnect);
            frg.hideLoading();
            return;
        }
        final Score score = student.testScore;
        // With real-time upload off, the method does nothing beyond the network check above.
        if (Machine.getInstance().isUploadRealTime()) {
            if (Machine.getInstance().isUploadToWeb()) {
                frg.showLoading();
                frg.refresh(msgUploading);
                // The uploader implementation comes from the configured platform. All results come
                // back through the UploadCallBack methods below.
                UploaderFactory.getUploader(Machine.getInstance().platform)
                        .saveWeb(score, new UploadCallBack() {
                            @Override
                            public void onProcess(String msg) {
                                frg.refresh(msg);
                            }

                            @Override
                            public void onFailed(String err) {
                                final String fm = MyApplication.getContext().getString(R.string.fm_upload_failed);
                                String msg = String.format(fm, err);
                                ToastUtils.showShort(msg);
                                SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.upload_failed));
                                frg.hideLoading();
                                if (mScrollingTextViewPresenter != null) {
                                    mScrollingTextViewPresenter.updateResult(msg, Color.RED);
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                final String msg = MyApplication.getContext().getString(R.string.upload_success);
                                ToastUtils.showShort(msg);
                                SpeakUtils.broadcastHint(msg);
                                // Stamps the upload time as text and saves this one score
                                // directly, without going through the batch updateOnUploadSuccess.
                                // For that reason the listener is called here by hand.
                                score.isUpload = StudentUtils.sdf.format(new Date());
                                MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(score);
                                frg.hideLoading();
                                if (mUploadSuccessListener != null) {
                                    mUploadSuccessListener.uploadSuccess();
                                }
                                if (mScrollingTextViewPresenter != null) {
                                    mScrollingTextViewPresenter.updateResult(msg, Color.BLUE);
                                }
                            }

                            // A partial result is ignored for a Student upload. Loading stays
                            // visible unless the uploader also reports success or failure.
                            @Override
                            public void onSuccessAndFailure(String msg, Set<String> failedSet) {

                            }
                        });
            } else {
                // The socket branch runs only when a server address is configured. That overload
                // falls back to getScore() when testScore is null.
                if (!TextUtils.isEmpty(Machine.getInstance().socketServer))
                    uploadToSocket(student);
            }
        }
    }

    /**
     * Score-based twin of the Student overload. It also pushes the offline message to the
     * scrolling text, and on partial success it can store the score.
     */
    public final void realTimeUpload(final Score score) {
        XLog.i("----------------realTimeUpload:" + Machine.getInstance().isUploadRealTime());
        if (score == null)
            return;
        if (!NetworkUtils.isConnected()) {
            final String msg = MyApplication.getContext().getString(R.string.msg_network_unconnect);
            ToastUtils.showShort(msg);
            if (mScrollingTextViewPresenter != null) {
                mScrollingTextViewPresenter.updateResult(msg, Color.RED);
            }
            frg.hideLoading();
            return;
        }
        if (Machine.getInstance().isUploadRealTime()) {
            if (Machine.getInstance().isUploadToWeb()) {
                frg.showLoading();
                frg.refresh(msgUploading);
                UploaderFactory.getUploader(Machine.getInstance().platform)
                        .saveWeb(score, new UploadCallBack() {
                            @Override
                            public void onProcess(String msg) {
                                frg.refresh(msg);
                            }

                            @Override
                            public void onFailed(String err) {
                                final String fm = MyApplication.getContext().getString(R.string.fm_upload_failed);
                                String msg = String.format(fm, err);
                                ToastUtils.showShort(msg);
                                SpeakUtils.broadcastHint(MyApplication.getContext().getString(R.string.upload_failed));
                                frg.hideLoading();
                                if (mScrollingTextViewPresenter != null) {
                                    mScrollingTextViewPresenter.updateResult(msg, Color.RED);
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                // Unlike the Student overload, this one shows and speaks the
                                // server's result text instead of a fixed success string.
                                ToastUtils.showShort(result);
                                SpeakUtils.broadcastHint(result);
                                score.isUpload = StudentUtils.sdf.format(new Date());
                                MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(score);
                                frg.hideLoading();
                                if (mUploadSuccessListener != null) {
                                    mUploadSuccessListener.uploadSuccess();
                                }
                                if (mScrollingTextViewPresenter != null) {
                                    mScrollingTextViewPresenter.updateResult(result);
                                }
                            }

                            // Partial result for a single score. The score is stored as uploaded
                            // only if failedSet is non-null and does not contain its stuNum. For
                            // example, failedSet {"S01"} with score.stuNum "S02" stores it, while
                            // "S01" skips it.
                            @Override
                            public void onSuccessAndFailure(String msg, Set<String> failedSet) {
                                frg.hideLoading();
                                ToastUtils.showShort(msg);
                                if (failedSet != null) {
                                    List<Score> scores = new ArrayList<>();
                                    if (!failedSet.contains(score.stuNum)) {
                                        scores.add(score);
                                        updateOnUploadSuccess(scores);
                                    }
                                }
                                if (mScrollingTextViewPresenter != null) {
                                    mScrollingTextViewPresenter.updateResult(msg, Color.RED);
                                }
                            }
                        });
            } else {
                if (!TextUtils.isEmpty(Machine.getInstance().socketServer))
                    uploadToSocket(score);
            }
        }
    }

    /**
     * Batch entry point with no real-time flag check. It routes the whole list by isUploadToWeb
     * alone.
     */
    public final void realTimeUpload(List<Student> studentList) {
        if (studentList == null || studentList.size() == 0)
            return;
        if (Machine.getInstance().isUploadToWeb()) {
            uploadToWeb(studentList);
        } else {
            uploadToSocket(studentList);
        }
    }

    /**
     * Batch entry point for bare scores. Like the student version, it routes only on
     * isUploadToWeb.
     */
    public final void realTimeUploadScores(List<Score> scoreList) {
        if (scoreList == null || scoreList.size() == 0)
            return;
        if (Machine.getInstance().isUploadToWeb()) {
            uploadScoresToWeb(scoreList);
        } else {
            uploadScoresToSocket(scoreList);
        }
    }

    /**
     * Uploads the saved scores of many students to the web platform. Empty input and a missing
     * network both end with loading hidden and nothing sent.
     */
    public final void uploadToWeb(List<Student> studentList) {
        if (studentList == null || studentList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            frg.hideLoading();
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_network_unconnect);
            if (mScrollingTextViewPresenter != null) {
                mScrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.msg_network_unconnect));
            }
            frg.hideLoading();
            return;
        }
        // Keeps only students whose getScore() has a non-empty res. For three students where one
        // has no score and one has an empty res, one score is sent.
        final List<Score> scoreList = new ArrayList<>();
        for (Student s : studentList) {
            if (s.getScore() != null && !TextUtils.isEmpty(s.getScore().res)) {
                scoreList.add(s.getScore());
            }
        }
        // When every student was filtered out, only a toast is shown. Loading was never shown on
        // this path, so nothing needs hiding.
        if (scoreList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
        } else {
            frg.showLoading();
            frg.refresh(msgUploading);
            UploaderFactory.getUploader(Machine.getInstance().platform)
                    .saveWeb(scoreList, new UploadCallBack() {
                        @Override
                        public void onProcess(String msg) {
                            frg.refresh(msg);
                        }

                        // Loading is not hidden here. updateOnUploadSuccess hides it once the
                        // database write completes.
                        @Override
                        public void onSuccess(String result) {
                            ToastUtils.showShort(result);
                            updateOnUploadSuccess(scoreList);
                        }

                        @Override
                        public void onFailed(String err) {
                            XLog.i(err);
                            frg.hideLoading();
                            ToastUtils.showShort(err);
                        }

                        // Partial result. Loading is hidden first, then every score whose stuNum
                        // is not in failedSet is stored as uploaded. With a null failedSet,
                        // nothing is stored.
                        @Override
                        public void onSuccessAndFailure(String msg, Set<String> failedSet) {
                            frg.hideLoading();
                            ToastUtils.showShort(msg);
                            if (failedSet != null) {
                                List<Score> scores = new ArrayList<>();
                                for (Score score : scoreList) {
                                    if (failedSet.contains(score.stuNum))
                                        continue;
                                    scores.add(score);
                                }
                                updateOnUploadSuccess(scores);//更新数据库状态
                            }
                        }
                    });
        }
    }

    /**
     * Web upload of an already built score list. It mirrors uploadToWeb but skips the per-student
     * filter and also reports every outcome to the scrolling text.
     */
    public final void uploadScoresToWeb(final List<Score> scoreList) {
        if (scoreList == null || scoreList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            frg.hideLoading();
            return;
        }
        if (!NetworkUtils.isConnected()) {
            final String msg = MyApplication.getContext().getString(R.string.msg_network_unconnect);
            ToastUtils.showShort(msg);
            if (mScrollingTextViewPresenter != null) {
                mScrollingTextViewPresenter.updateResult(msg, Color.RED);
            }
            frg.hideLoading();
            return;
        }
        if (scoreList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
        } else {
            frg.showLoading();
            frg.refresh(msgUploading);
            UploaderFactory.getUploader(Machine.getInstance().platform)
                    .saveWeb(scoreList, new UploadCallBack() {
                        @Override
                        public void onProcess(String msg) {
                            frg.refresh(msg);
                        }

                        // The whole list is marked uploaded, and the database write hides loading
                        // when it completes.
                        @Override
                        public void onSuccess(String result) {
                            ToastUtils.showShort(result);
                            updateOnUploadSuccess(scoreList);
                            if (mScrollingTextViewPresenter != null) {
                                mScrollingTextViewPresenter.updateResult(result, Color.BLUE);
                            }
                        }

                        @Override
                        public void onFailed(String err) {
                            XLog.i(err);
                            frg.hideLoading();
                            ToastUtils.showShort(err);
                            if (mScrollingTextViewPresenter != null) {
                                mScrollingTextViewPresenter.updateResult(err, Color.RED);
                            }
                        }

                        // Only scores whose stuNum is absent from failedSet are stamped. The
                        // summary line is always shown in red, even when most scores went through.
                        @Override
                        public void onSuccessAndFailure(String msg, Set<String> failedSet) {
                            frg.hideLoading();
                            ToastUtils.showShort(msg);
                            if (failedSet != null) {
                                List<Score> scores = new ArrayList<>();
                                for (Score score : scoreList) {
                                    if (failedSet.contains(score.stuNum))
                                        continue;
                                    scores.add(score);
                                }
                                updateOnUploadSuccess(scores);//更新数据库状态
                            }
                            if (mScrollingTextViewPresenter != null) {
                                mScrollingTextViewPresenter.updateResult(msg, Color.RED);
                            }
                        }
                    });
        }
    }

    /**
     * Sends one student to the socket server. It prefers testScore and falls back to getScore(),
     * and returns silently when both are null.
     */
    public final void uploadToSocket(Student student) {
        Score score = student.testScore;
        if (student.testScore == null)
            score = student.getScore();
        if (score == null)
            return;

        OutputInfo info = new OutputInfo(score, student);
        ArrayList<OutputInfo> list = new ArrayList<>();
        list.add(info);

        ArrayList<Score> scoreArrayList = new ArrayList<>();
        scoreArrayList.add(score);

        // Both lists carry the same single score: one wrapped in OutputInfo for sending, one kept
        // for stamping after success.
        uploadToSocket(list, scoreArrayList);
    }

    /**
     * Same as the Student overload, but the student attached to the OutputInfo comes from
     * score.getStudent().
     */
    public final void uploadToSocket(final Score score) {
        if (score == null) {
            return;
        }
        OutputInfo info = new OutputInfo(score, score.getStudent());
        ArrayList<OutputInfo> list = new ArrayList<>();
        list.add(info);

        ArrayList<Score> scoreArrayList = new ArrayList<>();
        scoreArrayList.add(score);

        uploadToSocket(list, scoreArrayList);
    }

    /**
     * Builds socket payloads for many students on a pool thread, then starts the upload on the UI
     * thread. This keeps the per-student loop off the UI thread for large classes.
     */
    public final void uploadToSocket(final List<Student> studentList) {
        if (studentList == null || studentList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }
        // Loading is shown first, then its text is set to the "generating data" message.
        frg.showLoading();
        frg.showLoading(R.string.generating_upload_data);
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                long t = SystemClock.elapsedRealtime();
                ArrayList<OutputInfo> list = new ArrayList<>();
                ArrayList<Score> scoreArrayList = new ArrayList<>();
                // Students with neither a testScore nor a saved score are skipped. The two lists
                // stay index-aligned, one OutputInfo per Score.
                for (Student s : studentList) {
                    Score score = s.testScore;
                    if (s.testScore == null)
                        score = s.getScore();
                    if (score == null)
                        continue;
                    OutputInfo info = new OutputInfo(score, s);
                    list.add(info);
                    scoreArrayList.add(score);
                    // Once more than a second has passed since the loop began, each later student
                    // posts a progress update. The timer t is never reset. The message shows
                    // scores built so far against the total number of students.
                    if (SystemClock.elapsedRealtime() - t > 1000) {
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frg.showLoading(String.format(mContext.getString(R.string.fm_deal_info),
                                        scoreArrayList.size(), studentList.size()));
                            }
                        });
                    }
                }

                // If no student had a score, a toast is shown and loading is hidden on the UI
                // thread, because this code runs on a pool thread.
                if (list.size() == 0) {
                    ToastUtils.showShort(R.string.msg_score_data_empty);
                    hideLoadingOnUiThread();
                    return;
                }
                // uploadToSocket touches the fragment, so the hand-off is posted to the UI thread
                // together with the "start upload" count.
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frg.showLoading(String.format(mContext.getString(R.string.start_upload_info), scoreArrayList.size()));
                        uploadToSocket(list, scoreArrayList);
                    }
                });
            }
        });
    }

    /**
     * For combined height/weight results, sends three entries per student: a height sub-score, a
     * weight sub-score and the original combined score.
     */
    public final void uploadHeightWeightToSocketByStudentList(final List<Student> studentList) {
        if (studentList == null || studentList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }
        // Looks up the projects through localized name resources. The score-list variant below
        // uses literal names instead.
        if (heightProject == null || weightProject == null) {
            heightProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.height)))
                    .unique();
            weightProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.weight)))
                    .unique();
        }
        frg.showLoading();
        frg.showLoading(R.string.generating_upload_data);
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<OutputInfo> list = new ArrayList<>();
                ArrayList<Score> scoreArrayList = new ArrayList<>();
                long t = SystemClock.elapsedRealtime();
                for (Student s : studentList) {
                    Score score = s.testScore;
                    if (s.testScore == null)
                        score = s.getScore();
                    // Scores with an empty res are skipped, because the two values are parsed out
                    // of res.
                    if (score == null || TextUtils.isEmpty(score.res))
                        continue;
                    // Collects the first two numeric tokens of res. For "170.5/60.2", string
                    // becomes {"170.5", "60.2"}. A sign right before a digit joins the token, so
                    // "170-60" yields "170" and "-60". Any third number is ignored because of the
                    // break.
                    Matcher m = numberPattern.matcher(score.res);
                    String string[] = new String[2];
                    int i = 0;
                    while (m.find()) {
                        string[i++] = m.group();
                        if (i == string.length)
                            break;
                    }
                    // Fewer than two numbers means the result cannot be split, so the whole
                    // student is skipped. For example, "170" leaves i at 1.
                    if (i != string.length) {
                        continue;
                    }
                    // Each sub-score starts as a clone of the combined score. It keeps the student
                    // and test fields, and setSubScore then replaces the project fields and
                    // result.
                    Score heightScore = score.clone();
                    Score weightScore = score.clone();
                    setSubScore(heightScore, heightProject, string[0].trim());
                    setSubScore(weightScore, weightProject, string[1].trim());

                    list.add(new OutputInfo(heightScore, s));
                    list.add(new OutputInfo(weightScore, s));
                    scoreArrayList.add(heightScore);
                    scoreArrayList.add(weightScore);

                    // The combined score is sent as well and stamped on success. The payload
                    // therefore holds three entries per parsed student, in height, weight,
                    // combined order.
                    OutputInfo info = new OutputInfo(score, s);
                    list.add(info);
                    scoreArrayList.add(score);
                    // The progress count here is in entries, so 10 parsed students show 30 against
                    // the student total.
                    if (SystemClock.elapsedRealtime() - t > 1000) {
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frg.showLoading(String.format(mContext.getString(R.string.fm_deal_info),
                                        scoreArrayList.size(), studentList.size()));
                            }
                        });
                    }
                }
                if (list.size() == 0) {
                    ToastUtils.showShort(R.string.msg_score_data_empty);
                    hideLoadingOnUiThread();
                    return;
                }
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frg.showLoading(String.format(mContext.getString(R.string.start_upload_info),
                                scoreArrayList.size()));
                        uploadToSocket(list, scoreArrayList);
                    }
                });
            }
        });
    }

    /**
     * Eye-check upload for students. res holds the left and right vision values. res2 can add the
     * left and right list-mirror results.
     */
    public void uploadEycCheckToSocketByStudentList(final List<Student> studentList) {
        if (studentList == null || studentList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }

        // Only a missing vision project triggers the reload, and the mirror projects are refreshed
        // in the same step.
        if (leftEyeVision == null || rightEyeVision == null) {
            leftEyeVision = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.left_eye_vision)))
                    .unique();
            rightEyeVision = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.right_eye_vision)))
                    .unique();

            leftEyeListMirrorCheck = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.ui_left_list_mirror)))
                    .unique();
            rightEyeListMirrorCheck = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.ui_right_list_mirror)))
                    .unique();
        }

        frg.showLoading();
        frg.showLoading(R.string.generating_upload_data);
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                long t = SystemClock.elapsedRealtime();
                ArrayList<OutputInfo> list = new ArrayList<>();
                ArrayList<Score> scoreArrayList = new ArrayList<>();
                for (Student s : studentList) {
                    Score score = s.testScore;
                    if (s.testScore == null)
                        score = s.getScore();
                    if (score == null || TextUtils.isEmpty(score.res))
                        continue;
                    // Parsed the same way as height/weight: first number is left, second is right.
                    // For "4.8 5.0", left gets "4.8" and right gets "5.0".
                    Matcher m = numberPattern.matcher(score.res);
                    String string[] = new String[2];
                    int i = 0;
                    while (m.find()) {
                        string[i++] = m.group();
                        if (i == string.length)
                            break;
                    }
                    if (i != string.length) {
                        continue;
                    }
                    Score leftScore = score.clone();
                    Score rightScore = score.clone();
                    setSubScore(leftScore, leftEyeVision, string[0].trim());
                    setSubScore(rightScore, rightEyeVision, string[1].trim());

                    list.add(new OutputInfo(leftScore, s));
                    list.add(new OutputInfo(rightScore, s));
                    scoreArrayList.add(leftScore);
                    scoreArrayList.add(rightScore);

                    // The mirror sub-scores are added only when res2 is non-empty and
                    // StudentUtils.getEyeScore returns exactly two values. Otherwise the student
                    // still sends its vision entries.
                    if (!TextUtils.isEmpty(score.res2)) {
                        String[] arr = StudentUtils.getEyeScore(score.res2);
                        if (arr != null && arr.length == 2) {
                            Score leftListMirrorScore = score.clone();
                            Score rightListMirrorScore = score.clone();
                            setSubScore(leftListMirrorScore, leftEyeListMirrorCheck, arr[0]);
                            setSubScore(rightListMirrorScore, rightEyeListMirrorCheck, arr[1]);

                            list.add(new OutputInfo(leftListMirrorScore, s));
                            list.add(new OutputInfo(rightListMirrorScore, s));
                            scoreArrayList.add(leftListMirrorScore);
                            scoreArrayList.add(rightListMirrorScore);
                        }
                    }

                    // The combined score goes last. Each student thus yields three or five
                    // entries: left, right, optionally the two mirror entries, then the original.
                    OutputInfo info = new OutputInfo(score, s);
                    list.add(info);
                    scoreArrayList.add(score);
                    if (SystemClock.elapsedRealtime() - t > 1000) {
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frg.showLoading(String.format(mContext.getString(R.string.fm_deal_info),
                                        scoreArrayList.size(), studentList.size()));
                            }
                        });
                    }
                }
                if (list.size() == 0) {
                    ToastUtils.showShort(R.string.msg_score_data_empty);
                    hideLoadingOnUiThread();
                    return;
                }
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frg.showLoading(String.format(mContext.getString(R.string.start_upload_info),
                                scoreArrayList.size()));
                        uploadToSocket(list, scoreArrayList);
                    }
                });
            }
        });
    }

    /**
     * Synchronous score-list twin of the student height/weight method. It runs entirely on the
     * calling thread and takes the student from score.getStudent().
     */
    public final void uploadHeightWeightToSocketByScoreList(final List<Score> scores) {
        if (scores == null || scores.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }
        // The project lookup here matches literal project names rather than string resources.
        if (heightProject == null || weightProject == null) {
            heightProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq("身高"))
                    .unique();
            weightProject = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq("体重"))
                    .unique();
        }
        ArrayList<OutputInfo> list = new ArrayList<>();
        ArrayList<Score> scoreArrayList = new ArrayList<>();
        for (Score score : scores) {
            // Null entries are tolerated in this list and skipped along with empty results.
            if (score == null || TextUtils.isEmpty(score.res)) {
                continue;
            }
            Matcher m = numberPattern.matcher(score.res);
            String string[] = new String[2];
            int i = 0;
            while (m.find()) {
                string[i++] = m.group();
                if (i == string.length)
                    break;
            }
            if (i != string.length) {
                continue;
            }
            Score heightScore = score.clone();
            Score weightScore = score.clone();
            setSubScore(heightScore, heightProject, string[0].trim());
            setSubScore(weightScore, weightProject, string[1].trim());

            Student s = score.getStudent();
            list.add(new OutputInfo(heightScore, s));
            list.add(new OutputInfo(weightScore, s));
            scoreArrayList.add(heightScore);
            scoreArrayList.add(weightScore);

            OutputInfo info = new OutputInfo(score, s);
            list.add(info);
            scoreArrayList.add(score);
        }
        if (list.size() == 0) {
            ToastUtils.showShort(R.string.msg_score_data_empty);
            return;
        }
        // Reports the two project codes and the entry count, for example "ProjectCode:A|B,
        // size:30" for 10 parsed scores.
        if (mScrollingTextViewPresenter != null) {
            mScrollingTextViewPresenter.updateResult("ProjectCode:" + heightProject.projectCode
                    + "|" + weightProject.projectCode + ", size:" + list.size());
        }
        uploadToSocket(list, scoreArrayList);
    }

    /**
     * Synchronous score-list eye-check upload, built the same way as the student version.
     */
    public final void uploadEyesCheckToSocketByScoreList(final List<Score> scores) {
        if (scores == null || scores.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }

        // All four projects are reloaded if any one of them is missing.
        if (leftEyeVision == null || rightEyeVision == null || leftEyeListMirrorCheck == null
                || rightEyeListMirrorCheck == null) {
            leftEyeVision = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.left_eye_vision)))
                    .unique();
            rightEyeVision = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.right_eye_vision)))
                    .unique();

            leftEyeListMirrorCheck = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.ui_left_list_mirror)))
                    .unique();
            rightEyeListMirrorCheck = MyDBUtils.getDaoSession().getProjectDao().queryBuilder()
                    .where(ProjectDao.Properties.ProjectName.eq(MyApplication.getContext().getString(R.string.ui_right_list_mirror)))
                    .unique();
        }

        ArrayList<OutputInfo> list = new ArrayList<>();
        ArrayList<Score> scoreArrayList = new ArrayList<>();
        for (Score score : scores) {
            if (score == null || TextUtils.isEmpty(score.res)) {
                continue;
            }
            Matcher m = numberPattern.matcher(score.res);
            String string[] = new String[2];
            int i = 0;
            while (m.find()) {
                string[i++] = m.group();
                if (i == string.length)
                    break;
            }
            if (i != string.length) {
                continue;
            }
            Score leftScore = score.clone();
            Score rightScore = score.clone();
            setSubScore(leftScore, leftEyeVision, string[0].trim());
            setSubScore(rightScore, rightEyeVision, string[1].trim());

            Student s = score.getStudent();
            list.add(new OutputInfo(leftScore, s));
            list.add(new OutputInfo(rightScore, s));
            scoreArrayList.add(leftScore);
            scoreArrayList.add(rightScore);

            // Here the combined score comes before the mirror sub-scores. The entry order
            // therefore differs from the student-list variant.
            OutputInfo info = new OutputInfo(score, s);
            list.add(info);
            scoreArrayList.add(score);

            if (!TextUtils.isEmpty(score.res2)) {
                String[] arr = StudentUtils.getEyeScore(score.res2);
                if (arr != null && arr.length == 2) {
                    Score leftListMirrorScore = score.clone();
                    Score rightListMirrorScore = score.clone();
                    setSubScore(leftListMirrorScore, leftEyeListMirrorCheck, arr[0]);
                    setSubScore(rightListMirrorScore, rightEyeListMirrorCheck, arr[1]);

                    list.add(new OutputInfo(leftListMirrorScore, s));
                    list.add(new OutputInfo(rightListMirrorScore, s));
                    scoreArrayList.add(leftListMirrorScore);
                    scoreArrayList.add(rightListMirrorScore);
                }
            }
        }

        if (list.size() == 0) {
            ToastUtils.showShort(R.string.msg_score_data_empty);
            return;
        }
        // The log line lists only the two vision project codes, although mirror entries may also
        // be in the payload.
        if (mScrollingTextViewPresenter != null) {
            mScrollingTextViewPresenter.updateResult("ProjectCode:" + leftEyeVision.projectCode
                    + "|" + rightEyeVision.projectCode + ", size:" + list.size());
        }
        uploadToSocket(list, scoreArrayList);
    }

    /**
     * Turns a cloned score into a sub-score of another project. It copies the project's name, id,
     * code and unit, and writes the value into both res1 and res. The project must be non-null.
     */
    public void setSubScore(Score score, Project project, String res) {
        score.projectName = project.projectName;
        score.projectId = project.getId();
        score.projectCode = project.projectCode;
        score.unit = project.unit;
        score.res1 = res;
        score.res = res;
    }

    /**
     * Socket upload of scores as they are, with no parsing or filtering. Each score is paired with
     * score.getStudent().
     */
    public final void uploadScoresToSocket(final List<Score> scoreList) {
        if (scoreList == null || scoreList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }

        ArrayList<OutputInfo> list = new ArrayList<>();
        for (Score s : scoreList) {
            OutputInfo info = new OutputInfo(s, s.getStudent());
            list.add(info);
        }
        // This check can only pass for an empty loop, which the guard above already excludes.
        if (list.size() == 0) {
            ToastUtils.showShort(R.string.msg_score_data_empty);
            return;
        }
        if (mScrollingTextViewPresenter != null) {
            // Only the first entry's project code is shown. A mixed-project list still shows a
            // single code.
            mScrollingTextViewPresenter.updateResult("ProjectCode:" + list.get(0).getProjectCode() + ", size:" + list.size());
        }
        uploadToSocket(list, scoreList);
    }

    /**
     * Real-time upload of a test that produced sub-scores. The web branch sends only score, while
     * the socket branch sends only socketScore1 and socketScore2 for the given student. Nothing
     * happens unless real-time upload is on.
     */
    public final void realTimeUploadSubScore(Score score, Score socketScore1, Score socketScore2, final Student student) {
        if (Machine.getInstance().isUploadRealTime()) {
            if (Machine.getInstance().isUploadToWeb()) {
                final ArrayList<Score> list = new ArrayList<>();
                list.add(score);
                frg.showLoading();
                frg.refresh(msgUploading);
                UploaderFactory
                        .getUploader(Machine.getInstance().platform)
                        .saveWeb(list, new UploadCallBack() {
                            @Override
                            public void onProcess(String msg) {
                                frg.refresh(msg);
                            }

                            @Override
                            public void onFailed(String err) {
                                final String msg = MyApplication.getContext().getString(R.string.upload_failed);
                                SpeakUtils.broadcastHint(msg);
                                ToastUtils.showShort(msg + "," + err);
                                frg.hideLoading();
                            }

                            @Override
                            public void onSuccess(String result) {
                                ToastUtils.showShort(MyApplication.getContext().getString(R.string.upload_success));
                                updateOnUploadSuccess(list);
                            }

                            // The loop variable score refers to entries of list, not to the method
                            // parameter. Only non-failed ones are stamped.
                            @Override
                            public void onSuccessAndFailure(String msg, Set<String> failedSet) {
                                frg.hideLoading();
                                ToastUtils.showShort(msg);
                                if (failedSet != null) {
                                    List<Score> scores = new ArrayList<>();
                                    for (Score score : list) {
                                        if (failedSet.contains(score.stuNum))
                                            continue;
                                        scores.add(score);
                                    }
                                    updateOnUploadSuccess(scores);
                                }
                                if (mScrollingTextViewPresenter != null) {
                                    mScrollingTextViewPresenter.updateResult(msg, Color.RED);
                                }
                            }
                        });
            } else {
                // The two socket sub-scores are both sent and both stamped on success. Neither is
                // null-checked here.
                ArrayList<OutputInfo> list = new ArrayList<>();
                list.add(new OutputInfo(socketScore1, student));
                list.add(new OutputInfo(socketScore2, student));
                ArrayList<Score> scoreArrayList = new ArrayList<>();
                scoreArrayList.add(socketScore1);
                scoreArrayList.add(socketScore2);

                uploadToSocket(list, scoreArrayList);
            }
        }
    }

    /**
     * Final socket step shared by every socket path. list is what gets sent, and scoreList is what
     * gets stamped as uploaded when the server answers.
     */
    public final void uploadToSocket(final ArrayList<OutputInfo> list, final List<Score> scoreList) {
        XLog.i("upload to socket,list size:" + list.size());
        frg.showLoading();
        frg.refresh(mContext.getString(R.string.msg_is_uploading));
        // Above 300 entries, the list itself is passed to SocketManage. Up to 300, it is first
        // turned into a single JSON string. For example, 301 entries take the first branch and 300
        // take the second.
        if (list.size() > 300) {
            SocketManage.getInstance().
                    sendResult2PCByRxJava(Machine.getInstance().getSocketServer(), list, scoreList, new SocketUtil.SocketDataListener() {
                        @Override
                        public void onProgress(String msg) {
                            frg.refresh(msg);
                        }

                        @Override
                        public void responseData(String content) {
                            frg.refresh(content);
                            // Any server response counts as success for the whole scoreList. There
                            // is no per-score failure set on the socket path.
                            updateOnUploadSuccess(scoreList);
                            ToastUtils.showShort(MyApplication.getContext().getString(R.string.upload_success));
                            if (mScrollingTextViewPresenter != null) {
                                mScrollingTextViewPresenter.updateResult(content, Color.BLUE);
                            }
                        }

                        // A failure hides loading, speaks the fixed failure hint, and shows the
                        // raw error in the toast and the scrolling text.
                        @Override
                        public void onFail(String error) {
                            frg.hideLoading();
                            final String msg = MyApplication.getContext().getString(R.string.upload_failed);
                            SpeakUtils.broadcastHint(msg);
                            ToastUtils.showShort(error);
                            if (mScrollingTextViewPresenter != null) {
                                mScrollingTextViewPresenter.updateResult(msg + "," + error, Color.RED);
                            }
                            XLog.i("upload to socket failed:" + error);
                        }
                    });
        } else {
            // Gson serialises the OutputInfo list as a JSON array. That string is the whole
            // payload and is also logged in full.
            Gson gson = new Gson();
            final String gsonString = gson.toJson(list);
            Log.i("xxx", "gsonString:" + gsonString);
            SocketManage.getInstance().sendResult2PCByRxJava(Machine.getInstance().getSocketServer(), gsonString, new SocketUtil.SocketDataListener() {
                @Override
                public void onProgress(String msg) {
                    frg.refresh(msg);
                }

                @Override
                public void responseData(String content) {
                    frg.refresh(content);
                    ToastUtils.showShort(MyApplication.getContext().getString(R.string.upload_success));
                    updateOnUploadSuccess(scoreList);
                    if (mScrollingTextViewPresenter != null) {
                        mScrollingTextViewPresenter.updateResult(content, Color.BLUE);
                    }
                }

                @Override
                public void onFail(String error) {
                    frg.hideLoading();
                    final String msg = MyApplication.getContext().getString(R.string.upload_failed);
                    SpeakUtils.broadcastHint(msg);
                    ToastUtils.showShort(error);
                    if (mScrollingTextViewPresenter != null) {
                        mScrollingTextViewPresenter.updateResult(msg + "," + error, Color.RED);
                    }
                    XLog.i("upload to socket failed:" + error);
                }
            });
        }
    }

    /**
     * Splits scores into pages of defaultPageSize and calls upload once per page. Each page's
     * result is handled independently.
     */
    public final void uploadOnPage(List<Score> scoreList) {
        int total = scoreList.size();
        int page;
        // Ceiling division. For 1201 scores, 1201 / 500 = 2 with remainder 201, so page = 3. An
        // empty list gives page 0, and nothing is uploaded.
        if (total % defaultPageSize == 0) {
            page = total / defaultPageSize;
        } else {
            page = total / defaultPageSize + 1;
        }

        // Pages are started one after another without waiting for earlier replies. Several
        // callbacks may refresh and hide the same loading view.
        for (int i = 0; i < page; i++) {
            List<Score> res;
            if (i == page - 1) {
                // The last page ends at total rather than at a full page. For 1201 scores it
                // covers indexes 1000 to 1200.
                res = scoreList.subList(i * defaultPageSize, total);
            } else {
                // subList returns views over scoreList, so the caller must not change scoreList
                // structurally while pages are still being uploaded.
                res = scoreList.subList(i * defaultPageSize, (i + 1) * defaultPageSize);
            }
            upload(res);
        }
    }

    /**
     * Web upload of one batch with no empty or network check of its own. Callers such as
     * uploadOnPage must supply a non-empty list.
     */
    public final void upload(final List<Score> scoreList) {
        frg.showLoading();
        frg.refresh(msgUploading);
        UploaderFactory.getUploader(Machine.getInstance().platform).
                saveWeb(scoreList, new UploadCallBack() {
                    @Override
                    public void onProcess(String msg) {
                        frg.refresh(msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A fixed success text is shown instead of the server's result.
                        ToastUtils.showShort(MyApplication.getContext().getString(R.string.upload_success));
                        updateOnUploadSuccess(scoreList);
                        if (mScrollingTextViewPresenter != null) {
                            mScrollingTextViewPresenter.updateResult(
                                    MyApplication.getContext().getString(R.string.upload_success), Color.BLUE);
                        }
                    }

                    @Override
                    public void onFailed(String err) {
                        frg.hideLoading();
                        final String msg = MyApplication.getContext().getString(R.string.upload_failed);
                        // Two toasts are issued on failure: the combined message, then the raw
                        // error.
                        ToastUtils.showShort(msg + "," + err);
                        SpeakUtils.broadcastHint(msg);
                        ToastUtils.showShort(err);
                        if (mScrollingTextViewPresenter != null) {
                            mScrollingTextViewPresenter.updateResult(msg + "," + err, Color.RED);
                        }
                    }

                    @Override
                    public void onSuccessAndFailure(String msg, Set<String> failedSet) {
                        frg.hideLoading();
                        ToastUtils.showShort(msg);
                        // Scores whose stuNum is in failedSet stay unstamped and can be uploaded
                        // again later.
                        if (failedSet != null) {
                            List<Score> scores = new ArrayList<>();
                            for (Score score : scoreList) {
                                if (failedSet.contains(score.stuNum))
                                    continue;
                                scores.add(score);
                            }
                            updateOnUploadSuccess(scores);
                        }
                        if (mScrollingTextViewPresenter != null) {
                            mScrollingTextViewPresenter.updateResult(msg, Color.RED);
                        }
                    }
                });
    }

    /**
     * Writes the students' scores to an Excel file under Constant.EXPORTPATH, then copies that
     * file to the USB root. Loading stays visible until export or copy fails, or the copy
     * succeeds.
     */
    public void exportToUdisk(List<Student> studentList, final String[] titles, final String sheetName,
                              boolean isCommp) {
        if (studentList == null || studentList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }
        final String path = Constant.EXPORTPATH;
        frg.showLoading();
        final String fm = MyApplication.getContext().getString(R.string.fm_export_total);
        frg.refresh(String.format(fm, studentList.size()));
        // isCommp picks the old-version exporter. Both exporters take the same path, sheet name,
        // titles and students.
        if (isCommp) {
            ExcelUtils.exportStudentScoreToExcelOldVersion(path, sheetName, titles,
                    studentList, new CommonProgressListener() {
                        @Override
                        public void onProgress(String progress) {
                            frg.refresh(progress);
                        }

                        @Override
                        public void onFailed(String msg) {
                            super.onFailed(msg);
                            frg.hideLoading();
                            final String fm = MyApplication.getContext().getString(R.string.fm_export_failed);
                            ToastUtils.showShort(String.format(fm, msg));
                        }

                        @Override
                        public void onSuccess(String path) {
                            XLog.i("export file success:" + path);
                            final String fm = MyApplication.getContext().getString(R.string.fm_copying_to_udisk);
                            frg.refresh(String.format(fm, path));
                            // The copy starts only after export reports the finished file path.
                            // Copy progress is ignored, and only the end result hides loading.
                            UsbSdk.copyLocalFileToUsbRoot(path, new UsbHelper.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFailed(String msg) {
                                    frg.hideLoading();
                                    final String fm = MyApplication.getContext().getString(R.string.fm_copy_failed);
                                    ToastUtils.showShort(String.format(fm, msg));
                                }

                                @Override
                                public void onSuccess() {
                                    frg.hideLoading();
                                    ToastUtils.showShort(R.string.msg_copy_to_usb_success);
                                }
                            });
                        }
                    });
        } else {
            ExcelUtils.exportStudentScoreToExcel(path, sheetName, titles,
                    studentList, new CommonProgressListener() {
                        @Override
                        public void onProgress(String progress) {
                            frg.refresh(progress);
                        }

                        @Override
                        public void onFailed(String msg) {
                            super.onFailed(msg);
                            frg.hideLoading();
                            final String fm = MyApplication.getContext().getString(R.string.fm_export_failed);
                            ToastUtils.showShort(String.format(fm, msg));
                        }

                        @Override
                        public void onSuccess(String path) {
                            XLog.i("export file success:" + path);
                            final String fm = MyApplication.getContext().getString(R.string.fm_copying_to_udisk);
                            frg.refresh(String.format(fm, path));
                            UsbSdk.copyLocalFileToUsbRoot(path, new UsbHelper.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFailed(String msg) {
                                    frg.hideLoading();
                                    final String fm = MyApplication.getContext().getString(R.string.fm_copy_failed);
                                    ToastUtils.showShort(String.format(fm, msg));
                                }

                                @Override
                                public void onSuccess() {
                                    frg.hideLoading();
                                    ToastUtils.showShort(R.string.msg_copy_to_usb_success);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Export variant that passes the chosen property set to the exporter instead of titles and a
     * sheet name, then copies the file to USB the same way.
     */
    public void exportToUdisk(List<Student> studentList, Set<MyDbProperty> propertyList) {
        if (studentList == null || studentList.size() == 0) {
            ToastUtils.showShort(R.string.msg_data_is_empty);
            return;
        }
        final String path = Constant.EXPORTPATH;
        frg.showLoading();
        final String fm = MyApplication.getContext().getString(R.string.fm_export_total_info);
        frg.refresh(String.format(fm, studentList.size()));
        ExcelUtils.exportStudentScoreToExcel(path, propertyList, studentList, new CommonProgressListener() {
            @Override
            public void onProgress(String progress) {
                frg.refresh(progress);
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                frg.hideLoading();
                final String fm = MyApplication.getContext().getString(R.string.fm_export_failed);
                ToastUtils.showShort(String.format(fm, msg));
            }

            @Override
            public void onSuccess(String path) {
                XLog.i("export file success:" + path);
                final String fm = MyApplication.getContext().getString(R.string.fm_copying_to_udisk);
                frg.refresh(String.format(fm, path));
                UsbSdk.copyLocalFileToUsbRoot(path, new UsbHelper.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailed(String msg) {
                        frg.hideLoading();
                        final String fm = MyApplication.getContext().getString(R.string.fm_copy_failed);
                        ToastUtils.showShort(String.format(fm, msg));
                    }

                    @Override
                    public void onSuccess() {
                        frg.hideLoading();
                        ToastUtils.showShort(R.string.msg_copy_to_usb_success);
                    }
                });
            }
        });
    }

    /**
     * Used by pool-thread code, which must not touch the fragment directly. It posts hideLoading
     * to the current activity's UI thread.
     */
    private void hideLoadingOnUiThread() {
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frg.hideLoading();
            }
        });
    }

    /**
     * Marks scores as uploaded. It runs on an io thread, emits a progress message first, then
     * stamps and stores all scores in one transaction. The main thread shows the message, hides
     * loading, and notifies the listener on completion.
     */
    private void updateOnUploadSuccess(List<Score> scoreList) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                emitter.onNext(MyApplication.getContext().getString(R.string.upload_success_flush_data));
                // Iterates over a snapshot, so the stamping loop is not affected by changes made
                // to the caller's list meanwhile.
                CopyOnWriteArrayList<Score> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                copyOnWriteArrayList.addAll(scoreList);
                // One timestamp string is shared by every score in the batch. All scores stored
                // together therefore carry the same upload time.
                String date = StudentUtils.sdf.format(new Date());
                for (Score score : copyOnWriteArrayList) {
                    score.isUpload = date;
                }
                // insertOrReplaceInTx writes the whole batch in one transaction, so either all
                // scores are stored or the error reaches onError.
                MyDBUtils.getDaoSession().getScoreDao().insertOrReplaceInTx(copyOnWriteArrayList);
                // greenDAO's detachAll clears the DAO's identity cache, so later queries read the
                // stored rows instead of cached entities.
                MyDBUtils.getDaoSession().getScoreDao().detachAll();
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        frg.refresh(s);
                    }

                    // A database error hides loading but does not notify the success listener.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        frg.hideLoading();
                    }

                    // Loading is hidden only after the write completes, which is why the upload
                    // success callbacks do not hide it themselves.
                    @Override
                    public void onComplete() {
                        frg.hideLoading();
                        if (mUploadSuccessListener != null) {
                            mUploadSuccessListener.uploadSuccess();
                        }
                    }
                });
    }
}
