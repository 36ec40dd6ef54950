/*
 * Replaces the parent's entering action with a sync from the platform. It requests the runner
 * list, parses the reply into students and saves every student to the database. It then enrolls as
 * many as fit into the shared Machine.testStudents list for the multi-lane 50 m test. The HTTP
 * callback does all the work on success, and each failed step hides the loading view, shows a
 * toast and stops. Enrollment reads and updates Machine.testStudents against the capacity in
 * Machine.getInstance().testPersonCount. It gives each accepted student a device ID derived from
 * its lane number, then refreshes the adapter and the counters.
 */
package com.mirefen.sport.frgment;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.SyncUtils;
import com.mirefen.sport.bean.guangzhoutelecom.GuangZhouTelecomRunUserRequest;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GuangZhouTelecomMultiInput50MFragment extends MultiInput50MFragment {

    /**
     * Shows the loading view, then sends the request built by GuangZhouTelecomRunUserRequest,
     * using POST or GET as that request object chooses; the callback picked by the platform's
     * English name handles the reply.
     */
    @Override
    protected void onEnteringClick(){
        showLoading();
        refresh(getString(R.string.sync_data));
        ISyncRequest iRequest = new GuangZhouTelecomRunUserRequest();
        RequestParams params = iRequest.getRequestParams();
        if (iRequest.isPost()) {
            x.http().post(params, getCallback(Machine.getInstance().platformEnName));
        } else {
            x.http().get(params, getCallback(Machine.getInstance().platformEnName));
        }
    }

    @NonNull
    @Override
    public Callback.CommonCallback<String> getCallback(String platformEnName) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response class is looked up by platform name; if none is registered, the
                    // reply cannot be parsed and the sync stops here.
                    Class cla = SyncUtils.getResponseClass(platformEnName);
                    if (cla == null) {
                        hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_but_platform_not_dev);
                        return;
                    }
                    // A missing getDecode method is not an error: method stays null and the body
                    // is parsed as JSON unchanged.
                    Method method = null;
                    try {
                        method = cla.getMethod("getDecode", String.class);
                    } catch (NoSuchMethodException e) {

                    }
                    Log.i("xxx5", "---method:" + method);
                    // When the response class declares a public getDecode(String), the raw body is
                    // first passed through it, and its string result replaces the body.
                    if (method != null) {
                        Object object = cla;
                        result = method.invoke(object, result).toString();
                        Log.i("xxx5", "---method ok:" + result);
                    }
                    // Gson maps the body, decoded or not, onto the response class; the result must
                    // implement ISyncResponse to be read.
                    Object response = new Gson().fromJson(result, cla);
                    if (response == null) {
                        hideLoading();
                        ToastUtils.showShort(R.string.parser_failed);
                        XLog.i("parser data failed, response is null");
                        return;
                    }
                    if (!(response instanceof ISyncResponse)) {
                        hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_response_not_iml);
                        XLog.i("parser data failed,IResponse not impl");
                        return;
                    }
                    ISyncResponse iResponse = (ISyncResponse) response;
                    if (!iResponse.isSuccess()) {
                        hideLoading();
                        ToastUtils.showShort(iResponse.getErr());
                        XLog.i("req failed:" + iResponse.getErr());
                        return;
                    }
                    // A null or empty student list ends the sync with a no-data toast before
                    // anything is saved.
                    List<IMakeStudent> list = iResponse.getIStudents();
                    if (list == null || list.size() == 0) {
                        XLog.i("data is empty");
                        hideLoading();
                        ToastUtils.showShort(R.string.no_data_return);
                        return;
                    }
                    XLog.i("data size:" + list.size());
                    String fm = MyApplication.getContext().getString(R.string.fm_parser_data_info);
                    refresh(String.format(fm, list.size()));
                    List<Student> students = new ArrayList<>();
                    // Each returned item builds its own Student. The whole list is then written in
                    // one transaction that replaces rows with the same key. This happens before
                    // any capacity check, so students are stored even when none can be enrolled.
                    for (int i = 0, size = list.size(); i < size; i++) {
                        students.add(list.get(i).makeStudent());
                    }
                    refresh(MyApplication.getContext().getString(R.string.saving_data));
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(students);
                    String fmSave = MyApplication.getContext().getString(R.string.fm_save_data_info);
                    ToastUtils.showShort(String.format(fmSave, list.size()));

                    // If the test list is already full, nothing is enrolled, and the spoken hint
                    // and toast report the limit.
                    if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                        String msg = mContext.getString(R.string.msg_larger_max_persons);
                        SpeakUtils.broadcastHint(msg);
                        ToastUtils.showShort(msg);
                        hideLoading();
                        return;
                    }
                    // Lane numbers and student numbers already in the test list are collected so
                    // the loop below rejects duplicates; an existing entry with a null serialNum2
                    // contributes its student number but no lane.
                    Set<Integer> useIDSet = new HashSet<>();
                    Set<String> enteringStuNumSet = new HashSet<>();
                    for (Student stu : Machine.testStudents) {
                        if (stu.serialNum2 != null)
                            useIDSet.add(Integer.parseInt(stu.serialNum2));
                        enteringStuNumSet.add(stu.stuNum);
                    }
                    StringBuffer sb = new StringBuffer();
                    Score score;
                    // Candidates are checked in order: capacity (which stops the loop), an
                    // existing score when retests are off, a duplicate student number, an empty
                    // lane, a non-numeric lane, a lane already taken, and a device not connected.
                    // Every rejection except a non-numeric lane writes a status line.
                    for (Student stu : students) {
                        if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                            ToastUtils.showShort(R.string.msg_reach_max_person_count);
                            break;
                        }
                        if (!Machine.getInstance().isAllowRetest) {
                            score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder()
                                    .where(ScoreDao.Properties.StuNum.eq(stu.getStuNum()),
                                            ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName))
                                    .unique();
                            if (score != null) {
                                ToastUtils.showShort("该学生已经测试完毕");
                                refresh(stu.stuNum + ",该学生已经测试完毕");
                                continue;
                            }
                        }
                        if (enteringStuNumSet.contains(stu.stuNum)) {
                            refresh(stu.stuNum + "学号已录入");
                            continue;
                        }
                        if (TextUtils.isEmpty(stu.serialNum2)) {
                            XLog.i("studentId:" + stu.stuNum + " runNum is empty");
                            refresh("跑道不能为空，学号:" + stu.stuNum + "未配置");
                            continue;
                        }
                        // A lane that is not all digits is skipped without any message.
                        if (MyRegexUtils.checkIsDigit(stu.serialNum2)) {
                            int runNum = Integer.parseInt(stu.serialNum2);
                            if (useIDSet.contains(runNum)) {
                                refresh("跑道号已分配:" + runNum);
                                XLog.i("rumNum:" + runNum + " is allocation");
                                continue;
                            }
                            // Two lanes share one device: odd lane n maps to (n+1)/2 and even lane
                            // n to n/2. So lanes 3 and 4 both give ID 2, and lane 1 gives ID 1.
                            int id;
                            if (runNum % 2 == 1)
                                id = (runNum + 1) / 2;
                            else
                                id = runNum / 2;
                            // The device ID must have a connected client; otherwise the student is
                            // skipped.
                            if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id)) {
                                refresh("设备未连接 ID:" + id + ",跑道:" + runNum);
                                continue;
                            }
                            // On acceptance the device ID goes into serialNum while serialNum2
                            // keeps the lane. Both sets are updated so later candidates in the
                            // same reply cannot reuse the lane or the student number.
                            stu.serialNum = id;
                            stu.setSelectFlag(true);
                            Machine.testStudents.add(stu);
                            useIDSet.add(runNum);
                            enteringStuNumSet.add(stu.stuNum);
                            // The spoken hint is the name, the lane and the suffix; the buffer is
                            // cleared after each broadcast so hints do not accumulate.
                            sb.append(stu.name);
                            sb.append(",");
                            sb.append(runNum);
                            sb.append("号");
                            sb.append(",");
                            SpeakUtils.broadcastHint(sb.toString());
                            sb.delete(0, sb.length());
                        }
                    }
                    boolean flag = false;
                    // Walks back from the end of the test list and drops entries whose serialNum2
                    // is null, stopping at the first entry that has a lane. If any were dropped,
                    // the over-limit hint is spoken and shown.
                    for (int i = Machine.testStudents.size() - 1; i >= 0; i--) {
                        if (Machine.testStudents.get(i).serialNum2 == null) {
                            Machine.testStudents.remove(i);
                            flag = true;
                        } else {
                            break;
                        }
                    }
                    if (flag) {
                        String msg = mContext.getString(R.string.msg_larger_max_persons);
                        SpeakUtils.broadcastHint(msg);
                        ToastUtils.showShort(msg);
                    }
                    // The list is sorted on the lane field. Then the adapter, the empty-list tip
                    // and the count text are refreshed; for example, 3 students with a capacity of
                    // 8 show "3/8".
                    StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
                    multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
                    if (Machine.testStudents.size() > 0)
                        tvTipEntering.setVisibility(View.GONE);
                    else
                        tvTipEntering.setVisibility(View.VISIBLE);
                    tvEnteringInfo.setText(String.format("%s/%s",
                            Machine.testStudents.size(), Machine.getInstance().testPersonCount));
                    Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
                    Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);
                    checkClientConnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("processing data Exception:" + e);
                    ToastUtils.showShort(e.getMessage());
                }
                hideLoading();
            }

            // Network or HTTP errors are shown as the exception text.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.toString());
                hideLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so the loading view is
            // hidden even for a cancelled request, which has no handler of its own.
            @Override
            public void onFinished() {
                hideLoading();
            }
        };
    }

}
