/*
 * Runs face recognition from a camera photo and records the recognized student as the one under
 * test. The camera starts in onHiddenChanged(false) once the permission is held, and mCallback is
 * attached only between onResume and onPause. Tapping take_picture shows loading and triggers the
 * shot, and onPictureTaken re-encodes the image as JPEG on an IO thread. On the main thread the
 * JPEG goes into a request that SyncUtils builds for Machine's platformEnName, sent by xUtils.
 * getCallback uses the same platform name to choose the response class, parse the reply, save the
 * student if new and set Machine.testStudent.
 */
package com.mirefen.sport.frgment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IFaceSyncResponse;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.NoneRequest;
import com.mirefen.sport.bean.SyncUtils;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;
import com.mirefen.sport.view.Headlayout;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CameraFragment extends BaseFragment implements AspectRatioFragment.Listener {

    /**
     * Log tag; getCallback logs under TAG + 5, which string concatenation turns into a separate
     * tag.
     */
    private static final String TAG = "xxx";
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.camera)
    CameraView camera;
    @BindView(R.id.root)
    RelativeLayout root;
    @BindView(R.id.take_picture)
    FloatingActionButton takePicture;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created in onCreateView around tvResult; shows the raw server reply, then the student name
     * in blue or a refusal message in red.
     */
    ScrollingTextViewPresenter scrollingTextViewPresenter;

    /**
     * Attached in onResume and detached in onPause, so pictures are handled only while the
     * fragment is resumed; only onPictureTaken does any work.
     */
    private CameraView.Callback mCallback
            = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            refresh("正在处理图片...");
            Log.i(TAG, "onPictureTaken " + data.length);
            ToastUtils.showShort(R.string.picture_taken);
            // Decoding and compressing run on Schedulers.io so the UI thread is not blocked; the
            // result comes back on the main thread because onNext updates views and starts the
            // HTTP call.
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                    // The camera bytes are decoded and re-encoded at JPEG quality 50 to shrink the
                    // upload; the log shows whole KB by integer division, e.g. 150000 bytes logs
                    // 146.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    Log.i(TAG, "bos.toByteArray().length:" + bos.toByteArray().length / 1024);
                    byte[] bytes = bos.toByteArray();
                    // Exactly one array is emitted per picture, so onNext and its single HTTP
                    // request run once per shot.
                    emitter.onNext(bytes);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<byte[]>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(byte[] bytes) {
                    refresh("正在请求数据...");
                    // The compressed image is passed as the only element of the argument array,
                    // and the platform name selects how the request is built.
                    ISyncRequest iSyncRequest = SyncUtils.getFaceRequest(Machine.getInstance().platformEnName, new Object[]{bytes});

                    // A NoneRequest means no request could be built for this platform; its error
                    // is shown, loading is cleared and no HTTP call is made.
                    if (iSyncRequest instanceof NoneRequest) {
                        ToastUtils.showShort(((NoneRequest) iSyncRequest).getErr());
                        hideLoading();
                        return;
                    }
                    RequestParams requestParams = iSyncRequest.getRequestParams();
                    // The request decides its own HTTP verb; both branches use a callback built
                    // from the same platform name, so the reply is parsed with that platform's
                    // response class.
                    if (iSyncRequest.isPost()) {
                        x.http().post(requestParams, getCallback(Machine.getInstance().platformEnName));
                    } else {
                        x.http().get(requestParams, getCallback(Machine.getInstance().platformEnName));
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    Log.i(TAG, "-------onComplete");
                }
            });

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "-------onCreateView");
        View layout = inflater.inflate(R.layout.frg_camera, container, false);
        // 防止穿透点击
        layout.setClickable(true);
        ButterKnife.bind(this, layout);

        // If a plain file sits at the face path it is deleted first, so mkdirs can create the
        // directory and any missing parents.
        File dir = new File(Constant.FACEPATH);
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Must follow ButterKnife.bind, which fills tvResult; the presenter is used by every later
        // step of the recognition flow.
        scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvResult, MyApplication.getCurrActivity());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "-------onResume");
        if (camera != null) {
            // Pairs with removeCallback in onPause, so the callback is attached again on each
            // resume.
            camera.addCallback(mCallback);
        }

        // The fragment's toolbar becomes the activity's support action bar with its title hidden;
        // the header sets the visible title instead.
        mHomeActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = mHomeActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Reuses the visibility handler so every resume rechecks the camera permission and
        // restarts the camera.
        onHiddenChanged(false);
    }

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.hideCamera(true);
        head.setTitle(mContext.getString(R.string.face_recognition));
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_goback);
    }

    @Override
    public void onPause() {
        // Stops the preview and detaches the callback on every pause, undoing what onResume and
        // onHiddenChanged started.
        camera.stop();
        camera.removeCallback(mCallback);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The header's camera control is hidden while this fragment is shown and shown again when
        // it is hidden.
        headlayout.hideCamera(!hidden);
        if (hidden) {
            return;
        }
        // With permission granted, camera.start is reached only on API 21 and up; an empty camera
        // id list hides the preview and returns before start, while a CameraAccessException is
        // only printed and start still runs.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CameraManager camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                try {
                    String[] camerList = camManager.getCameraIdList();

                    if (camerList.length == 0) {
                        ToastUtils.showShort("No camera available.");

                        camera.setVisibility(View.GONE);
                        return;
                    }

                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "--------------camera.start()");
                camera.start();
            }
        } else {
            // Without the permission it is requested; a grant re-enters this method with hidden
            // false, which now takes the granted branch, and a denial returns to the previous
            // fragment.
            new RxPermissions(this)
                    .requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                onHiddenChanged(false);
                            } else {
                                showPreviousFragment();
                            }
                        }
                    });
        }
    }

    @Override
    public void onGoBackClick(Headlayout head) {
        showPreviousFragment();
    }

    @Override
    public void onAspectRatioSelected(@NonNull AspectRatio ratio) {
        // Called by AspectRatioFragment when a ratio is chosen; ignored if the camera view is not
        // bound.
        if (camera != null) {
            ToastUtils.showShort(ratio.toString());
            camera.setAspectRatio(ratio);
        }
    }

    @OnClick({2131296427, 2131296878, 2131296862, 2131296787})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.take_picture:
                showLoading();
                camera.takePicture();
                break;
        }
    }

    @NonNull
    public Callback.CommonCallback<String> getCallback(final String platformEnName) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    refresh("正在解释数据...");
                    // The raw reply is shown before any parsing, so it stays visible even if a
                    // later step fails.
                    scrollingTextViewPresenter.updateResult(result);
                    Log.i(TAG + 5, "---result:" + result);
                    Class cla = SyncUtils.getFaceResponseClass(platformEnName);
                    // A null class means the platform returns data but has no response parser, so
                    // processing stops with a message.
                    if (cla == null) {
                        hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_but_platform_not_dev);
                        return;
                    }
                    // 判断是否是处理
                    Method getDecode = null;
                    try {
                        // getDecode is optional; when the response class declares a public
                        // getDecode(String), its return value replaces the raw reply before JSON
                        // parsing.
                        getDecode = cla.getMethod("getDecode", String.class);
                    } catch (NoSuchMethodException ignore) {
                    }
                    Log.i(TAG + 5, "---method:" + getDecode);
                    if (getDecode != null) {
                        // The Class object is passed as receiver, which invoke ignores only for a
                        // static method; any reflection error falls to the catch below.
                        result = getDecode.invoke(cla, result).toString();
                        Log.i(TAG + 5, "---method ok:" + result);
                    }

                    // 解析数据
                    Object o = new Gson().fromJson(result, cla);
                    // Gson returns null for an empty body, which is reported as a parse failure.
                    if (o == null) {
                        hideLoading();
                        ToastUtils.showShort(R.string.parser_failed);
                        XLog.i("parser data failed, response is null");
                        return;
                    }
                    // The parsed object must implement IFaceSyncResponse to give success, error
                    // text and student data.
                    if (!(o instanceof IFaceSyncResponse)) {
                        hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_response_not_iml);
                        XLog.i("parser data failed,IResponse not impl");
                        return;
                    }
                    IFaceSyncResponse iResponse = (IFaceSyncResponse) o;
                    if (!iResponse.isSuccess()) {
                        hideLoading();
                        ToastUtils.showShort(iResponse.getErr());
                        XLog.i("req failed:" + iResponse.getErr());
                        return;
                    }
                    IMakeStudent iStudent = iResponse.getIStudent();
                    if (iStudent == null) {
                        XLog.i("data is empty");
                        hideLoading();
                        ToastUtils.showShort(R.string.no_data_return);
                        return;
                    }
                    Student student = iStudent.makeStudent();
                    // 更新到界面
                    scrollingTextViewPresenter.updateResult(student.name,Color.BLUE);
                    // 保存人员
                    Student s = MyDBUtils.getDaoSession().getStudentDao().load(student.stuNum);
                    if (s == null) {

                        MyDBUtils.getDaoSession()
                                .getStudentDao()
                                .insertOrReplaceInTx(student);
                    } else if (!(Machine.getInstance().isAllowRetest) && s.hasTest) {
                        String msg = getString(R.string.ui_has_test);
                        ToastUtils.showShort(msg);
                        scrollingTextViewPresenter.updateResult(msg,Color.RED);
                        return;
                    }
                    // Shared state read elsewhere as the student under test; set only when the
                    // student may be tested, and the stored row of an existing student is not
                    // replaced.
                    Machine.testStudent = student;
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("processing data Exception:" + e);
                    ToastUtils.showShort(e.getMessage());
                }
                hideLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP errors are shown both in the result view and as a toast.
                scrollingTextViewPresenter.updateResult(ex.toString());
                ToastUtils.showShort(ex.toString());
                hideLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so loading is cleared again, including
                // after the early return for an already-tested student.
                hideLoading();
            }
        };
    }
}
