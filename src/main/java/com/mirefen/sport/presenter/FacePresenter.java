/*
 * Sends a face-sync HTTP request built for the machine's current platform and routes the parsed
 * reply back to the home screen. requestSync asks SyncUtils for a platform-specific request and
 * stops with a toast when the request is an error placeholder or has no parameters. Otherwise it
 * shows the loading indicator and issues a GET or POST through xUtils. The callback from
 * getCallback decodes the body with Gson into that platform's response class. It then reports an
 * error, hands a student id to the current fragment, or stores a built Student and hands that
 * over.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.R;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.bean.IFaceSyncResponse;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.NoneRequest;
import com.mirefen.sport.bean.SyncUtils;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.frgment.IFaceRecognition;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FacePresenter {
    /**
     * Supplies the loading indicator and the current fragment that receives sync results.
     */
    protected HomeActivity mHomeActivity;

    public FacePresenter(HomeActivity homeActivity) {
        mHomeActivity = homeActivity;
    }

    /**
     * 按当前平台发起人脸同步请求
     */
    public void requestSync(Object... msg) {
        // The platform name and the caller's arguments decide the request; null means the call is
        // not a sync call, so it returns silently without showing any loading.
        ISyncRequest request = SyncUtils.getRequest(Machine.getInstance().platformEnName, msg);
        if (request == null) {
            // 不属于同步的接口
            return;
        }
        if (request instanceof NoneRequest) {
            // 错误情况处理
            ToastUtils.showShort(((NoneRequest) request).getErr());
            return;
        }
        // 请求参数的构建
        RequestParams params = request.getRequestParams();
        if (params == null) {
            ToastUtils.showShort(R.string.msg_platform_not_dev);
            return;
        }
        // Loading is shown only after every early-return check has passed, so those returns need
        // no matching hideLoading.
        mHomeActivity.showLoading();
        if (request.isPost()) {
            // The callback gets the same platform name used to build the request, so onSuccess
            // parses the reply with that platform's response class.
            x.http().post(params, getCallback(Machine.getInstance().platformEnName));
        } else {
            x.http().get(params, getCallback(Machine.getInstance().platformEnName));
        }
    }

    @NonNull
    private Callback.CommonCallback<String> getCallback(final String platformEnName) {
        // xUtils calls onSuccess, onError or onCancelled and then onFinished, so hideLoading runs
        // more than once on most paths.
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xxx5", "---sync result:" + result);
                try {
                    // 获取到不同平台的相应体类
                    Class cla = SyncUtils.getFaceResponseClass(platformEnName);
                    // A null class means this platform has no response type, so the body arrived
                    // but cannot be interpreted.
                    if (cla == null) {
                        mHomeActivity.hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_but_platform_not_dev);
                        return;
                    }
                    // Gson returns null for an empty body; malformed JSON throws instead and lands
                    // in the catch block below.
                    Object obj = new Gson().fromJson(result, cla);
                    if (obj == null) {
                        mHomeActivity.hideLoading();
                        ToastUtils.showShort(R.string.parser_failed);
                        XLog.i("parser data failed, response is null");
                        return;
                    }
                    // The parsed object must implement IFaceSyncResponse, because every branch
                    // below reads it through that interface.
                    if (!(obj instanceof IFaceSyncResponse)) {
                        mHomeActivity.hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_response_not_iml);
                        XLog.i("parser data failed,IResponse not impl");
                        return;
                    }
                    mHomeActivity.hideLoading();
                    // 相应结果只有三种情况
                    // 1、请求成功，但返回的是错误信息
                    // 2、请求成功，返回的是学生对象
                    // 3、请求成功，返回的是学生ID,即学生系统中已存在
                    IFaceSyncResponse response = (IFaceSyncResponse) obj;
                    if (!response.isSuccess()) {
                        ToastUtils.showShort(response.getErr());
                        XLog.i("req failed:" + response.getErr());
                    } else {
                        // 是否是检测学生是否注册接口
                        if (response.isCheckExist()) {
                            // A check-exist reply carries only an id; a null id means the student
                            // is not registered.
                            String stuNum = response.getStudentId();
                            if (stuNum == null) {
                                ToastUtils.showShort(R.string.msg_student_not_exist);
                                return;
                            }

                            // If no fragment is current, the id is dropped without notice.
                            IFaceRecognition faceRecognition = mHomeActivity.getCurrentFragment();
                            if (faceRecognition != null) {
                                faceRecognition.onFaceCallBackStudentId(stuNum);
                            }
                        } else {
                            IMakeStudent iMakeStudent = response.getIStudent();
                            if (iMakeStudent == null) {
                                XLog.i("data is empty");
                                ToastUtils.showShort(R.string.no_data_return);
                                return;
                            }
                            Student student = iMakeStudent.makeStudent();
                            // insertOrReplace overwrites a row with the same key, so syncing the
                            // same student twice updates the stored row instead of adding a second
                            // one.
                            MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(student);
                            IFaceRecognition faceRecognition = mHomeActivity.getCurrentFragment();
                            if (faceRecognition != null) {
                                faceRecognition.onFaceCallBackStudent(student);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Parse errors, database failures and callback errors all end here; the
                    // exception message is shown as the toast.
                    e.printStackTrace();
                    mHomeActivity.hideLoading();
                    XLog.i("processing data Exception:" + e);
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures show the throwable's text; onFinished follows and hides
                // the loading again.
                ToastUtils.showShort(ex.toString());
                mHomeActivity.hideLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Also runs after a cancel, which is the only place loading is cleared when
                // onCancelled runs.
                mHomeActivity.hideLoading();
            }
        };
    }
}
