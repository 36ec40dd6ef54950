/*
 * Runs the data-management screen's long jobs and reports their progress and results to a
 * DataManagerFragment (frg). Students, scores and custom gradings come in from Excel files, photos
 * are copied from a USB or local folder into Constant.PHOTOPATH, the database file is backed up
 * and restored, table data is deleted, and students are synced from a remote platform over HTTP.
 * Copies run on the RxJava io scheduler and emit RxMsg items, which getObserver turns into toasts
 * or loading-dialog text on the main thread. Each job calls frg.showLoading first and
 * frg.hideLoading when it ends. mCommonProgressListener is shared state: when it is set, it is
 * told about the end of the Rx jobs and of a successful sync.
 */
package com.mirefen.sport.presenter;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.NoneRequest;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.bean.SyncUtils;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.excel.common.CommonProgressListener;
import com.mirefen.sport.excel.common.ICustomDeal;
import com.mirefen.sport.excel.common.ProgressListener;
import com.mirefen.sport.frgment.DataManagerFragment;
import com.mirefen.sport.utils.ExcelUtils;
import com.mirefen.sport.utils.ScoreUtils;
import com.mirefen.sport.utils.StudentUtils;
import com.syrozo.lib.CommonSelectCallBack;
import com.syrozo.lib.IOCloseUtils;
import com.syrozo.lib.SelectMode;
import com.syrozo.lib.StyleColor;
import com.syrozo.lib.UsbDialogFrament;
import com.syrozo.lib.UsbHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements ProgressListener so the Excel and score utilities can pass this presenter as their
 * callback; each callback maps to loading, toast and refresh calls on the fragment.
 */
public class DataManagerPresenter extends BasePresenter implements ProgressListener {
    /**
     * Optional extra listener told when the Rx jobs and sync finish; null means only the fragment
     * is updated. recoveryData overwrites it, and it stays set afterwards, so later backups, photo
     * imports and temp-data deletes also notify it.
     */
    private CommonProgressListener mCommonProgressListener;

    public DataManagerPresenter(DataManagerFragment baseFragment) {
        super(baseFragment);
    }


    public CommonProgressListener getCommonProgressListener() {
        return mCommonProgressListener;
    }

    public void setCommonProgressListener(CommonProgressListener mCommonProgressListener) {
        this.mCommonProgressListener = mCommonProgressListener;
    }

    @Override
    public void onProgress(String progress) {
        frg.refresh(progress);
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.showShort(msg);
        frg.hideLoading();
        // Calls the fragment's onHiddenChanged(false) as if it had just been shown again, so
        // whatever it does when shown runs after the data changed.
        frg.onHiddenChanged(false);
    }

    @Override
    public void onSuccess(List datas) {
        // The imported list is not used here; this overload takes the same success path as the
        // no-argument one.
        ToastUtils.showShort(R.string.msg_data_import_success);
        frg.hideLoading();
        frg.onHiddenChanged(false);
    }

    @Override
    public void onSuccess() {
        frg.hideLoading();
        ToastUtils.showShort(R.string.msg_data_import_success);
        frg.onHiddenChanged(false);
    }

    @Override
    public void onSuccess(String path) {
        // Ends the loading state and refreshes the fragment without any toast.
        frg.hideLoading();
        frg.onHiddenChanged(false);
    }


    public void syncSuccess(String msg) {
        frg.hideLoading();
        ToastUtils.showShort(msg);
        frg.onHiddenChanged(false);
    }

    public void refresh(String msg) {
        frg.refresh(msg);
    }

    public void importStudents(Object objFile) {
        // ExcelUtils turns the sheet rows into Student objects and hands them to
        // customDealDataOnSubThread off the main thread. insertOrReplaceInTx writes them in one
        // transaction, and a row whose key already exists replaces the stored student. Progress
        // and the result come back through this presenter's ProgressListener methods.
        frg.showLoading();
        ExcelUtils.importObjFromExcel(Student.class, objFile, this, new ICustomDeal() {
            @Override
            public void customDealDataOnSubThread(List list) {
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(list);
            }
        });
    }

    public void importScores(Object objFile) {
        frg.showLoading();
        // No custom hook here, so storing the parsed scores is left to ExcelUtils; progress and
        // the result arrive through this presenter.
        ExcelUtils.importScores(objFile, this);
    }


    public void standardEvaluationScore() {
        frg.showLoading();
        ScoreUtils.standardEvaluationScore(this);
    }

    public void deleteAllStudents() {
        // Runs on the caller's thread; only a toast reports the boolean result.
        if (MyDBUtils.deleteAllStudents()) {
            ToastUtils.showShort(R.string.msg_clear_students_success);
        } else {
            ToastUtils.showShort(R.string.msg_clear_students_failed);
        }
    }

    public void clearScores() {
        // detachAll clears the DAO session's cached entities, so deleted scores are not handed
        // back from the cache. Students are detached too, so students loaded afterwards are read
        // fresh from the database instead of from the session cache.
        MyDBUtils.getDaoSession().getScoreDao().deleteAll();
        MyDBUtils.getDaoSession().getScoreDao().detachAll();
        MyDBUtils.getDaoSession().getStudentDao().detachAll();
        ToastUtils.showShort(R.string.msg_clear_scores_success);
    }

    public void deletePhoto() {
        frg.showLoading();
        frg.refresh("正在删除");
        // xUtils runs doBackground off the main thread and onSuccess or onError on the UI thread.
        // deleteAllInDir empties the photo directory but keeps the directory itself.
        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                FileUtils.deleteAllInDir(Constant.PHOTOPATH);
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                frg.hideLoading();
                ToastUtils.showShort(R.string.del_success);
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                frg.hideLoading();
                // The exception message is shown as it is, with no formatting.
                ToastUtils.showShort(throwable.getMessage());
            }
        };
        x.task().start(task);
    }

    public void importPhotos(Object objFile) {
        // A null argument, or one that is neither a UsbFile nor a File, is ignored, and no loading
        // view is shown.
        if (objFile == null)
            return;
        if (objFile instanceof UsbFile)
            importPhotos((UsbFile) objFile);
        else if (objFile instanceof File)
            importPhotos((File) objFile);
    }

    /**
     * Copies every non-directory entry of the USB folder into the photo directory, whatever its
     * extension. Files are copied one by one, and a failed file does not stop the loop.
     */
    public void importPhotos(final UsbFile usbFile) {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                InputStream is = null;
                OutputStream uos = null;
                UsbFile[] files = null;
                String msg;
                try {
                    files = usbFile.listFiles();
                    // An empty folder shows the files_is_empty toast and then completes.
                    // getObserver's onComplete then also shows copy_success and hides the loading
                    // view.
                    if (files == null || files.length == 0) {
                        msg = MyApplication.getContext().getString(R.string.files_is_empty);
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG, msg));
                        emitter.onComplete();
                        return;
                    }

                    // create the photo directory first
                    File dir = new File(Constant.PHOTOPATH);
                    if (!dir.exists())
                        dir.mkdirs();
                    // Counts files whose copy threw; the stream only fails after all entries have
                    // been tried.
                    int nFailed = 0;
                    String fm = MyApplication.getContext().getString(R.string.fm_copying_info);
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isDirectory()) {
                            // copy into phone
                            msg = String.format(fm, files[i].getName(), i + 1, files.length);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                            is = null;
                            uos = null;
                            try {
                                File targetFile = new File(Constant.PHOTOPATH, files[i].getName());
                                // A file of the same name already in the photo directory is
                                // replaced.
                                if (targetFile.exists())
                                    targetFile.delete();

                                is = new UsbFileInputStream(files[i]);
                                // Both streams are reset per file and closed in the finally block.
                                uos = new BufferedOutputStream(new FileOutputStream(targetFile));
                                byte[] bytes = new byte[8192];
                                int len;
                                while ((len = is.read(bytes)) != -1) {
                                    uos.write(bytes, 0, len);
                                }
                                uos.flush();
                            } catch (Exception ex) {
                                nFailed++;
                                ex.printStackTrace();
                            } finally {
                                if (uos != null) {
                                    try {
                                        uos.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                    // Example: a folder with 10 entries where 3 files fail gives the copy_failed
                    // text followed by "3 files". If all 10 fail, only the copy_failed text is
                    // used. Directories count in files.length, so 1 folder and 9 failed files
                    // gives 9 != 10, and the count is appended.
                    if (nFailed > 0) {
                        String failed = MyApplication.getContext().getString(R.string.copy_failed);
                        // The Error reaches getObserver's onError, which shows it through
                        // fm_failed and notifies mCommonProgressListener.
                        emitter.onError(new Error(failed + (nFailed == files.length ? "" : nFailed + " files")));
                    } else {
                        emitter.onComplete();
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    /**
     * Only entries whose name ends in ".jpg", in any letter case, are copied; ".JPG" passes and
     * ".jpeg" does not. Each file is saved under the same name in the photo directory by
     * UsbHelper.saveUsbFileToSdcard.
     */
    public void importPhotos(final File file) {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                try {
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0) {
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG, MyApplication.getContext().getString(R.string.files_is_empty)));
                        emitter.onComplete();
                        return;
                    }
                    // create the photo directory first
                    File dir = new File(Constant.PHOTOPATH);
                    if (!dir.exists())
                        dir.mkdirs();
                    String fm = MyApplication.getContext().getString(R.string.fm_copying_info);
                    // size counts every entry, including directories and non-jpg files. The shown
                    // position is the entry's place in the full listing, not among the photos.
                    int size = files.length;
                    for (int i = 0; i < size; i++) {
                        final String name = files[i].getName();
                        if (!files[i].isDirectory() && files[i].getName().toLowerCase().endsWith(".jpg")) {
                            // The index is copied into a final local so the anonymous listener can
                            // use it.
                            final int temp = i;
                            UsbHelper.saveUsbFileToSdcard(files[i], new File(Constant.PHOTOPATH, name), new UsbHelper.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    // temp is the zero-based index, so one is added to show the
                                    // position from 1 to size.
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, name, temp + 1, size)));
                                }

                                @Override
                                public void onFailed(String msg) {
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
                        }
                    }
                    // 复制成功后的操作
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG, MyApplication.getContext().getString(R.string.copy_success)));
                    emitter.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    /**
     * Shared subscriber for the photo imports, backupDatabase and recoveryData, called on the main
     * thread. TYPE_SEND_MSG becomes a toast and TYPE_SEND_LOADING updates the loading text; other
     * types are ignored.
     */
    public Observer getObserver() {
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg rxMsg) {
                switch (rxMsg.type) {
                    case RxMsg.TYPE_SEND_MSG:
                        ToastUtils.showShort(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_SEND_LOADING:
                        frg.refresh(rxMsg.msg);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                frg.hideLoading();
                // Only an error whose message matches this exact USB write-failure text gets the
                // re-insert prompt. Any other error is shown through the fm_failed format with its
                // message.
                if ("Could not write to device, result == -1 errno 1337 errno-lib could not be loaded!".equals(e.getMessage())) {
                    ToastUtils.showShort(R.string.write_udisk_error_insert_again);
                } else {
                    String fm = MyApplication.getContext().getString(R.string.fm_failed);
                    ToastUtils.showShort(String.format(fm, e.getMessage()));
                }
                if (mCommonProgressListener != null) {
                    mCommonProgressListener.onFailed(e.getMessage());
                }
                // Requests a garbage collection after the large copy buffers are no longer needed;
                // the JVM may ignore it.
                System.gc();
            }

            @Override
            public void onComplete() {
                // The copy_success toast is shown for every job using this observer, backup and
                // recovery included, after their own messages.
                System.gc();
                frg.hideLoading();
                if (mCommonProgressListener != null)
                    mCommonProgressListener.onSuccess();
                frg.onHiddenChanged(false);
                ToastUtils.showShort(R.string.copy_success);
            }
        };
    }


    /**
     * Removes the students whose GradeId equals StudentUtils.TEMP, along with their scores, on the
     * io scheduler.
     */
    public void deleteTempData() {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                List<Student> list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.GradeId.eq(StudentUtils.TEMP)).list();
                XLog.i("delete temp data,student size:" + list.size());
                if (list != null && list.size() > 0) {
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG, MyApplication.getContext().getString(R.string.del_temp_score)));//正在删除临时数据
                    // Scores are deleted first. The subquery finds them by joining Score to
                    // Student on StudentNum, so deleting the students first would leave the
                    // subquery matching nothing and the scores would stay.
                    String sql = String.format("delete from score where StudentNum in " +
                            "(select Score.StudentNum from Score,Student where Student.StudentNum=Score.StudentNum " +
                            "and Student.GradeId='%s');", StudentUtils.TEMP);
                    MyDBUtils.execSQL(sql);//删除分数
                    // Deletes the matched student entities in one transaction.
                    MyDBUtils.getDaoSession().getStudentDao().deleteInTx(list);
                } else {
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG, MyApplication.getContext().getString(R.string.no_temp_data)));//没有临时数据
                }
                // Completes in both branches, so the loading view is always hidden and
                // operation_complete is shown.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg rxMsg) {
                        switch (rxMsg.type) {
                            case RxMsg.TYPE_SEND_MSG:
                                ToastUtils.showShort(rxMsg.msg);
                                break;
                            case RxMsg.TYPE_SEND_LOADING:
                                frg.refresh(rxMsg.msg);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        frg.hideLoading();
                        if (mCommonProgressListener != null) {
                            mCommonProgressListener.onFailed(e.getMessage());
                        }
                        System.gc();
                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                        frg.hideLoading();
                        if (mCommonProgressListener != null)
                            mCommonProgressListener.onSuccess();
                        frg.onHiddenChanged(false);
                        ToastUtils.showShort(R.string.operation_complete);
                    }
                });
    }

    /**
     * Runs on the caller's thread. Each file's delete result is ignored, and the list is cleared
     * even if some deletes failed.
     */
    public void deleteAllBackup(List<File> list) {
        for (File f : list)
            f.delete();
        list.clear();
    }

    /**
     * Copies the live database file to a new file in the database directory, named by the current
     * time.
     */
    public void backupDatabase() {
        frg.showLoading();
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                // The pattern gives a 17-digit name from year down to millisecond, so backups sort
                // by time, and only two backups in the same millisecond would share a name.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                final File srcFile = new File(MyDBUtils.getDataBasePath(mContext, MyDBUtils.DB_NAME));
                String backName = sdf.format(new Date());
                final File targetFile = new File(MyDBUtils.getDataBasePath(mContext, backName + ".db"));
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    // create a new file first
                    if (targetFile.exists())
                        targetFile.delete();
                    // The target is created empty before the streams open.
                    targetFile.createNewFile();
                    fis = new FileInputStream(srcFile);
                    fos = new FileOutputStream(targetFile);
                    // Formatter turns the byte count into a readable size for the fm_backup_info
                    // message.
                    String size = Formatter.formatFileSize(mContext, srcFile.length());
                    String fm = MyApplication.getContext().getString(R.string.fm_backup_info);
                    String totalMsg = String.format(fm, size);
                    // t is the time of the last progress message; it keeps updates to at most
                    // about one per second.
                    long t = SystemClock.elapsedRealtime();
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, totalMsg));
                    Log.i("xxx", "--------targetFile:" + targetFile.getAbsolutePath() + "," + totalMsg);
                    byte[] bytes = new byte[1024];
                    int len;
                    int readLenth = 0;
                    String fmPercent = MyApplication.getContext().getString(R.string.fm_finish_percent);
                    while ((len = fis.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                        readLenth += len;
                        if (SystemClock.elapsedRealtime() - t > 1000) {
                            // Example: with a 4,000,000-byte source and 1,000,000 bytes read, 0.25
                            // * 100 rounds to 25, sent as the float 25.0 into fm_finish_percent.
                            float percent = (float) Math.round((readLenth * 1.0 / srcFile.length()) * 100);
                            t = SystemClock.elapsedRealtime();
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fmPercent, totalMsg, percent)));
                        }
                    }
                    fos.flush();
                    fos.close();
                    // A toast for backup success; getObserver's onComplete then hides the loading
                    // view.
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG, MyApplication.getContext().getString(R.string.backup_success)));

                    Log.i("xxx", "--------back success");
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } finally {
                    // Closes both streams whether or not the copy succeeded; fos is already closed
                    // on the success path.
                    IOCloseUtils.onlyCloseStream(fis, fos);
                }
                // After a copy failure onError has already terminated the stream, so this
                // onComplete is ignored.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }


    // 恢复数据库
    public void recoveryData(final File dbFile, CommonProgressListener progressListener) {
        // Replaces the shared listener, so it is notified for this restore and for later Rx jobs.
        mCommonProgressListener = progressListener;
        frg.showLoading();
        frg.refresh(mContext.getString(R.string.msg_recoverying_data));
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                // The database is closed before its file is overwritten, so no open connection
                // uses the old file. It is obtained again by the getDaoSession call after the
                // copy.
                MyDBUtils.close();
                File targetFile = new File(MyDBUtils.getDataBasePath(mContext, MyDBUtils.DB_NAME));
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    // create a new file first
                    fis = new FileInputStream(dbFile);
                    if (targetFile.exists())
                        targetFile.delete();
                    targetFile.createNewFile();
                    fos = new FileOutputStream(targetFile);
                    String size = Formatter.formatFileSize(mContext, dbFile.length());
                    String fm = MyApplication.getContext().getString(R.string.fm_recovery_info);
                    String totalMsg = String.format(fm, size);
                    long t = SystemClock.elapsedRealtime();
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, totalMsg));
                    Log.i("xxx", "--------targetFile:" + dbFile.getAbsolutePath() + "," + totalMsg);
                    byte[] bytes = new byte[1024];
                    int len;
                    int readLenth = 0;
                    String fmPercent = MyApplication.getContext().getString(R.string.fm_finish_percent);
                    while ((len = fis.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                        readLenth += len;
                        if (SystemClock.elapsedRealtime() - t > 1000) {
                            // Same throttled percentage as in backup, measured against the source
                            // file's length.
                            float percent = (float) Math.round((readLenth * 1.0 / dbFile.length()) * 100);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fmPercent, totalMsg, percent)));
                            t = SystemClock.elapsedRealtime();
                        }
                    }
                    fos.flush();
                    fos.close();
                    // The message goes to the loading text rather than a toast, because the
                    // session is still being obtained.
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.recovery_success_init_data)));//恢复成功!,正在初始化数据库
                    // Called after the file is replaced, so the session is obtained again on the
                    // worker thread against the restored database.
                    MyDBUtils.getDaoSession();
                    Log.i("xxx", "--------recovery success");
                } catch (IOException e) {
                    // Errors here go to getObserver's onError and are not logged in this method.
                    emitter.onError(e);
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    IOCloseUtils.onlyCloseStream(fis, fos);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }


    public void deleteEvaluation() {
        // Runs on the caller's thread; only the success toast is shown.
        MyDBUtils.deleteScores();
        ToastUtils.showShort(R.string.msg_clear_evaluation_success);
    }


    public void deleteCustomScore() {
        // Clears the table, then detaches its cached entities so deleted rows are not served from
        // the session.
        MyDBUtils.getDaoSession().getCustomForEvaluationDao().deleteAll();
        MyDBUtils.getDaoSession().getCustomForEvaluationDao().detachAll();
        ToastUtils.showShort(R.string.msg_clear_custom_score_grade_success);
    }

    /**
     * The request is chosen by the platform name held in the Machine singleton, and the varargs go
     * straight to SyncUtils.getRequest.
     */
    public void requestSync(Object... okRequestClass) {
        String platformEnName = Machine.getInstance().platformEnName;
        ISyncRequest request = SyncUtils.getRequest(platformEnName, okRequestClass);
        // When no request type exists for the platform, a USB file dialog opens instead. Its regex
        // admits names ending in lower-case .xls or .xlsx, and the chosen file goes to
        // importScores.
        if (request == null) {
            new UsbDialogFrament.Builder(frg.getHomeActivity())
                    .setFilter(".*\\.(xls|xlsx)$")
                    .setSelectCallBack(new CommonSelectCallBack() {
                        @Override
                        public void onSelectSingleCallBack(Object objFile) {
                            importScores(objFile);
                        }
                    })
                    .setSelectMode(SelectMode.SelectSingleFile)
                    .setStyleColor(StyleColor.Red)
                    .show();
            return;
        }
        // A NoneRequest carries only an error message, which is shown in place of a request.
        if (request instanceof NoneRequest) {
            ToastUtils.showShort(((NoneRequest) request).getErr());
            return;
        }

        // An unverified device is refused before any network call.
        if (!Machine.getInstance().isVerify) {
            ToastUtils.showShort(R.string.device_unverify);
            return;
        }

        final RequestParams params = request.getRequestParams();
        // Null parameters mean the platform's request is not built, so nothing is sent.
        if (params == null) {
            ToastUtils.showShort(R.string.msg_platform_not_dev);
            return;
        }
        frg.showLoading();
        Log.i("xxx5", "---sync getBodyContent:" + params.getUri() + params.getBodyContent());
        // GET and POST share the same callback, built for this platform name.
        if (request.isPost()) {
            x.http().post(params, getCallback(platformEnName));
        } else {
            x.http().get(params, getCallback(platformEnName));
        }
    }

    @NonNull
    public Callback.CommonCallback<String> getCallback(String platformEnName) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xxx5", "---sync result:" + result);
                try {
                    // SyncUtils maps the platform name to the class the reply is parsed into.
                    Class cla = SyncUtils.getResponseClass(platformEnName);
                    if (cla == null) {
                        frg.hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_but_platform_not_dev);
                        return;
                    }

                    // An optional getDecode(String) on that class is looked up reflectively. When
                    // it exists, its result replaces the raw body before JSON parsing; when it
                    // does not, the body is parsed as received.
                    Method method = null;
                    try {
                        method = cla.getMethod("getDecode", String.class);
                    } catch (NoSuchMethodException e) {
                    }
                    Log.i("xxx5", "---method:" + method);
                    if (method != null) {
                        result = method.invoke(cla, result).toString();
                        Log.i("xxx5", "---method ok:" + result);
                    }

                    // Gson returns null for an empty body, which is handled as a parse failure.
                    Object obj = new Gson().fromJson(result, cla);
                    if (obj == null) {
                        frg.hideLoading();
                        ToastUtils.showShort(R.string.parser_failed);
                        XLog.i("parser data failed, response is null");
                        return;
                    }
                    // The parsed object must implement ISyncResponse to give its success flag,
                    // error text and students.
                    if (!(obj instanceof ISyncResponse)) {
                        frg.hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_response_not_iml);
                        XLog.i("parser data failed,IResponse not impl");
                        return;
                    }
                    ISyncResponse response = (ISyncResponse) obj;
                    if (!response.isSuccess()) {
                        frg.hideLoading();
                        ToastUtils.showShort(response.getErr());
                        XLog.i("req failed:" + response.getErr());
                        return;
                    }
                    List<IMakeStudent> list = response.getIStudents();
                    if (list == null || list.size() == 0) {
                        XLog.i("data is empty");
                        frg.hideLoading();
                        ToastUtils.showShort(R.string.no_data_return);
                        return;
                    }
                    XLog.i("data size:" + list.size());
                    String fm = MyApplication.getContext().getString(R.string.fm_parser_data_info);
                    frg.refresh(String.format(fm, list.size()));
                    List<Student> stus = new ArrayList<>();
                    int count=list.size();
                    // Each returned item builds its own Student through makeStudent.
                    for (int i = 0;i<count;i++) {
                        Student s = list.get(i).makeStudent();
                        // Students without a student number are dropped and not counted as saved.
                        if (!StringUtils.isEmpty(s.getStuNum()))
                            stus.add(s);
                    }
                    frg.refresh(MyApplication.getContext().getString(R.string.saving_data));
                    // Students whose key already exists are replaced, and all are written in one
                    // transaction.
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(stus);

                    String fmSave = MyApplication.getContext().getString(R.string.fm_save_data_info);
                    // Example: 120 items returned, of which 5 have an empty student number, gives
                    // a toast with 115.
                    ToastUtils.showShort(String.format(fmSave, stus.size()));

                    frg.hideLoading();
                    frg.onHiddenChanged(false);
                    if (mCommonProgressListener != null)
                        mCommonProgressListener.onSuccess();
                } catch (Throwable e) {
                    e.printStackTrace();
                    frg.hideLoading();
                    XLog.i("processing data Exception:" + e);
                    ToastUtils.showLong(result + ",数据解释异常:" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are sorted by class name: java.net exceptions such as timeouts or unknown
                // hosts use the fm_network_error format, and other errors show their full
                // toString.
                if (ex.toString().startsWith("java.net.")) {
                    XLog.i("network error:" + ex.toString());
                    ToastUtils.showShort(String.format(MyApplication.getContext().getString(R.string.fm_network_error), ex.getMessage()));
                } else {
                    ToastUtils.showShort(ex.toString());
                }
                frg.hideLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hiding again here covers a cancelled request, since onCancelled does nothing
                // itself.
                frg.hideLoading();
            }
        };
    }


    /**
     * 导入 自定义等级评分
     */
    public void importCoustomGradings(Object objFile) {
        // Uses its own listener instead of this presenter. On success only a toast is shown, and
        // the fragment's onHiddenChanged is not called; on failure the parent onFailed runs before
        // the loading view is hidden.
        frg.showLoading();
        ExcelUtils.importCustomGradings(objFile, new CommonProgressListener() {
            @Override
            public void onProgress(String progress) {
                frg.refresh(progress);
            }

            @Override
            public void onSuccess() {
                frg.hideLoading();
                ToastUtils.showShort(R.string.msg_data_import_success);
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                frg.hideLoading();
                ToastUtils.showShort(msg);
            }
        });
    }
}
