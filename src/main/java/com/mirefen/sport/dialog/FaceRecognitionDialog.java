/*
 * A full-screen dialog that photographs a face with a CameraView, sends the picture to a
 * platform-specific face lookup request and turns the reply into a Student. onCreate prepares the
 * face directory, registers the camera callback and starts the camera, or requests camera
 * permission first through RxPermissions; show() checks for a camera and starts it, and onStop
 * stops it. Pressing the shutter shows the fragment's loading indicator, and onPictureTaken
 * re-encodes the image on an io thread. Back on the main thread it builds a request from SyncUtils
 * for Machine.platformEnName and sends it with xUtils. The callback from getCallback parses the
 * reply, saves a new student to the database and posts it on EventBus under "tag_face_student".
 */
package com.mirefen.sport.dialog;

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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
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
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;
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

import org.simple.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 人脸识别弹框
 */

public class FaceRecognitionDialog extends FullScreenDialog {
    private static final String TAG = "xxx";
    /**
     * The host fragment drives the loading UI through showLoading, hideLoading and refresh, and it
     * hosts the permission request. The HTTP callbacks check it for null before using it.
     */
    protected BaseFragment mBaseFragment;

    @BindView(R.id.camera)
    CameraView camera;
    @BindView(R.id.take_picture)
    FloatingActionButton takePicture;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.root)
    RelativeLayout root;

    public FaceRecognitionDialog(@NonNull Context context, int themeResId, BaseFragment baseFragment) {
        super(context, themeResId);
        mBaseFragment = baseFragment;
    }

    public FaceRecognitionDialog(@NonNull Context context, BaseFragment baseFragment) {
        super(context);
        mBaseFragment = baseFragment;
    }

    /**
     * Created in onCreate; it shows progress and error text in tvResult, optionally in a given
     * color.
     */
    ScrollingTextViewPresenter scrollingTextViewPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_recognition);
        ButterKnife.bind(this);

        // If a plain file occupies FACEPATH, it is deleted so that mkdirs can create a directory
        // at that path.
        File faceDir = new File(Constant.FACEPATH);
        if (faceDir.isFile())
            faceDir.delete();
        if (!faceDir.exists())
            faceDir.mkdirs();

        scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvResult, MyApplication.getCurrActivity());

        // The callback is registered before any start call, so the open, close and picture events
        // all reach mCallback.
        camera.addCallback(mCallback);
        // With permission already granted, the camera starts here. When permission is missing, it
        // is requested: a grant starts the camera, a denial dismisses the dialog.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // With permission granted on API levels below 21, onCreate does not start the camera;
            // show() starts it on every version.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                try {
                    String[] camIds = cameraManager.getCameraIdList();
                    // When there is no camera at all, the dialog hides the preview, dismisses
                    // itself and returns before start is called.
                    if (camIds.length == 0) {
                        ToastUtils.showShort("未检测到摄像头");
                        camera.setVisibility(View.GONE);
                        dismiss();
                        return;
                    }
                } catch (CameraAccessException e) {
                    // A CameraAccessException here is only printed, and the camera is still
                    // started.
                    e.printStackTrace();
                }
                Log.i(TAG, "--------------camera.start()");
                camera.start();
            }
        } else {
            // requestEach emits one Permission for CAMERA. A grant starts the camera and a denial
            // dismisses the dialog.
            new RxPermissions(mBaseFragment)
                    .requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (!permission.granted) {
                                //权限申请失败
                                dismiss();
                            } else {
                                camera.start();
                            }
                        }
                    });
        }

    }


    @Override
    public void show() {
        super.show();

        // onCreate has already run by this point, because super.show() triggers it on the first
        // call, so scrollingTextViewPresenter exists for the error branch below.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] camIds = cameraManager.getCameraIdList();
                if (camIds.length == 0) {
                    ToastUtils.showShort("No camera available.");
                    camera.setVisibility(View.GONE);
                    return;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // When the camera list cannot be read, the error is shown in red and the camera is
                // not started.
                scrollingTextViewPresenter.updateResult(e.toString(), Color.RED);
                return;
            }
        }

        try {
            camera.start();
        }catch (Exception e){
            // Only a failure to reach the camera service closes the dialog. Any other start error
            // is just toasted and the dialog stays open.
            if (e.toString().contains("Fail to connect to camera service")){
                ToastUtils.showShort("打开相机失败，请检查相机是否已连接或被占用");
                dismiss();
            }else {
                ToastUtils.showShort("打开相机失败:"+e.toString());
            }
        }
    }


    @Override
    protected void onStop() {
        Log.i("xxx", "---------onStop");
        // The camera is stopped each time the dialog stops, and show() starts it again the next
        // time.
        camera.stop();
        super.onStop();
    }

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
            mBaseFragment.refresh("正在处理图片...");
            Log.i(TAG, "onPictureTaken " + data.length);
            ToastUtils.showShort(R.string.picture_taken);

            Observable
                    .create(new ObservableOnSubscribe<byte[]>() {
                        @Override
                        public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                            // BitmapFactory.decodeByteArray returns null for undecodable data, so
                            // compress would throw, and the error would reach onError as a
                            // "processing failed" message.
                            Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            //格式、图片质量、输出流
                            source.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                            // Logs the size in KB using integer division; for example, 153600
                            // bytes logs as 150.
                            Log.i("xxx", "bos.toByteArray().length:" + bos.toByteArray().length / 1024);
                            byte[] bytes = bos.toByteArray();

                            emitter.onNext(bytes);
                            emitter.onComplete();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<byte[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(byte[] bytes) {
                            mBaseFragment.refresh("正在请求数据...");
                            ISyncRequest request = SyncUtils.getFaceRequest(Machine.getInstance().platformEnName, bytes);
                            // A NoneRequest means no request could be built for this platform. Its
                            // error is shown and the loading is hidden, because no callback will
                            // run.
                            if (request instanceof NoneRequest) {
                                ToastUtils.showShort(((NoneRequest) request).getErr());
                                mBaseFragment.hideLoading();
                                return;
                            }

                            RequestParams params = request.getRequestParams();
                            // The request decides between POST and GET, and both use a callback
                            // bound to the same platform name.
                            if (request.isPost()) {
                                x.http().post(params, getCallback(Machine.getInstance().platformEnName));
                            } else {
                                x.http().get(params, getCallback(Machine.getInstance().platformEnName));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            mBaseFragment.hideLoading();
                            scrollingTextViewPresenter.updateResult("处理图片失败:" + e.toString());
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "-------onComplete");
                        }
                    });

        }

    };

    @OnClick({R.id.rl_close, R.id.tv_result, R.id.toolbar,R.id.take_picture,R.id.root})
    public void onViewClicked(View view) {
        // Only the close area and the shutter have cases here; the other bound ids do nothing.
        switch (view.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
            // showLoading is paired with hideLoading in the HTTP callback. If takePicture throws,
            // the loading is hidden and the error text is shown.
            case R.id.take_picture:
                mBaseFragment.showLoading();
                try {
                    camera.takePicture();
                } catch (Throwable e) {
                    mBaseFragment.hideLoading();
                    scrollingTextViewPresenter.updateResult("拍照失败:" + e.toString());
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @NonNull
    public Callback.CommonCallback<String> getCallback(final String platformEnName) {

        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The guard keeps a late reply from touching a missing fragment or presenter.
                if (mBaseFragment == null || scrollingTextViewPresenter == null)
                    return;
                try {
                    mBaseFragment.refresh("正在解释数据...");
                    Log.i("xxx5", "---result:" + result);
                    //2 处理数据

                    Class cla = SyncUtils.getFaceResponseClass(platformEnName);
                    // A null class means the platform returned data but has no response type to
                    // parse it.
                    if (cla == null) {
                        mBaseFragment.hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_but_platform_not_dev);
                        return;
                    }

                    // The optional getDecode(String) is looked up by reflection. If present, it
                    // transforms the raw reply before JSON parsing; if absent, the reply is parsed
                    // as it is.
                    Method method = null;
                    try {
                        method = cla.getMethod("getDecode", String.class);
                    } catch (NoSuchMethodException e) {
                    }
                    Log.i("xxx5", "---method:" + method);
                    if (method != null) {
                        // Method.invoke ignores the receiver only for static methods, so getDecode
                        // must be static. Any invoke failure is reported by the outer catch.
                        result = method.invoke(cla, result).toString();
                        Log.i("xxx5", "---method ok:" + result);
                    }

                    //3 将数据转化为设定好的实体类
                    Object data = new Gson().fromJson(result, cla);
                    if (data == null) {
                        mBaseFragment.hideLoading();
                        ToastUtils.showShort(R.string.parser_failed);
                        String s = "parser data failed, response is null";
                        XLog.i(s);
                        scrollingTextViewPresenter.updateResult(result);
                        scrollingTextViewPresenter.updateResult(s);
                        return;
                    }

                    // The parsed object must implement IFaceSyncResponse to expose isSuccess,
                    // getErr and getIStudent.
                    if (!(data instanceof IFaceSyncResponse)) {
                        mBaseFragment.hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_response_not_iml);
                        XLog.i("parser data failed,IResponse not impl");
                        return;
                    }

                    IFaceSyncResponse response = (IFaceSyncResponse) data;

                    //4 判定请求是否成功
                    if (!response.isSuccess()) {
                        mBaseFragment.hideLoading();
                        ToastUtils.showShort(response.getErr());
                        XLog.i("req failed:" + response.getErr());
                        scrollingTextViewPresenter.updateResult(response.getErr());
                        return;
                    }

                    //5 判定数据是否返回
                    IMakeStudent iStudent = response.getIStudent();
                    if (iStudent == null) {
                        String s = "data is empty";
                        XLog.i(s);
                        mBaseFragment.hideLoading();
                        ToastUtils.showShort(R.string.no_data_return);
                        scrollingTextViewPresenter.updateResult(result);
                        scrollingTextViewPresenter.updateResult(s);
                        return;
                    }

                    //6 转换为云体测Student 以供保存数据使用
                    Student student = iStudent.makeStudent();
                    scrollingTextViewPresenter.updateResult(student.name,Color.BLUE);
                    //7 保存数据
                    Student localData = MyDBUtils.getDaoSession().getStudentDao().load(student.stuNum);
                    if (localData == null) {
                        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(student);
                    } else if (!Machine.getInstance().isAllowRetest && localData.hasTest) {
                        String msg = getContext().getString(R.string.ui_has_test);
                        ToastUtils.showShort(msg);
                        scrollingTextViewPresenter.updateResult(msg, Color.RED);
                        return;
                    }

                    // Subscribers registered for the "tag_face_student" tag receive the recognized
                    // student.
                    EventBus.getDefault().post(student, "tag_face_student");

                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("processing data Exception:" + e);
                    ToastUtils.showShort(e.getMessage());
                    scrollingTextViewPresenter.updateResult(result);
                    scrollingTextViewPresenter.updateResult(e.toString());
                }
                mBaseFragment.hideLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mBaseFragment == null || scrollingTextViewPresenter == null)
                    return;
                scrollingTextViewPresenter.updateResult(ex.toString());
                ToastUtils.showShort(ex.toString());
                mBaseFragment.hideLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (mBaseFragment != null) {
                    mBaseFragment.hideLoading();
                }
            }
        };

    }

}
