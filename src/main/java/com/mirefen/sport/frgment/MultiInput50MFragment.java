/*
 * Assigns students to running tracks for a multi-device 50 m test, where each connected client id
 * N covers the two tracks 2N-1 and 2N. Students are already in the shared Machine.testStudents
 * list, or they come from a platform sync over HTTP that is parsed with Gson, saved to the
 * database and then filtered into the list. Each pass over the list ends the same way: trailing
 * students without a track are dropped, the list is sorted by serialNum2, the adapter and the
 * counter are refreshed, and a toast names the track pairs of any disconnected clients. Settings
 * changes rebuild targedIds, the client ids in use, and then either reassign tracks or hand off to
 * changeMultiTest.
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
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.dialog.SelectMultiTestClientIDDialog2;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class MultiInput50MFragment extends MultiInputFragment {

    @Override
    public void onTitleClick() {
        // The dialog is created once, on the first click, and the same instance is shown on later
        // clicks.
        if (selectMultiTestClientIDDialog == null) {
            selectMultiTestClientIDDialog = new SelectMultiTestClientIDDialog2(mContext);
        }
        selectMultiTestClientIDDialog.show(this);

    }

    @Override
    public boolean resetStudentSerialNum() {
        // Holds the tracks already taken, parsed from serialNum2; a non-numeric serialNum2 here
        // would throw NumberFormatException.
        Set<Integer> useIDSet = new HashSet<>();
        //收集已分配的跑道号
        for (Student student : Machine.testStudents) {
            if (student.serialNum2 != null)
                useIDSet.add(Integer.parseInt(student.serialNum2));
        }
        List<Integer> newIDlist = new ArrayList<>();
        // Walks targedIds in list order and collects the free tracks of each connected client, for
        // example client 3 gives evenNum 6 and offers tracks 5 and 6 unless they are already used.
        for (int clientId : targedIds) {
            //首先遍历目标，看是否在连接
            if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(clientId)) {
                // A disconnected client contributes no tracks, so its students stay unassigned.
                continue;
            }
            //遍历目标id扩张list
            int evenNum = clientId * 2;
            if (!useIDSet.contains(evenNum - 1)) {
                newIDlist.add(evenNum - 1);
            }
            if (!useIDSet.contains(evenNum)) {
                newIDlist.add(evenNum);
            }
        }
        StringBuffer sb = new StringBuffer();
        int studentIndex = 0;
        // Gives each free track to the next student with a null serialNum2; studentIndex is not
        // advanced after an assignment, but that student now has serialNum2, so the next pass
        // moves past it. Tracks left over once the students run out stay unused.
        for (int newIdIndex = 0; newIdIndex < newIDlist.size(); newIdIndex++) {
            while (studentIndex < Machine.testStudents.size()) {
                Student student = Machine.testStudents.get(studentIndex);
                if (student.serialNum2 == null) {
                    int runNum = newIDlist.get(newIdIndex);
                    student.serialNum2 = String.valueOf(runNum);
                    // serialNum becomes the client id that owns the track: track 6 gives 6/2 = 3,
                    // and track 5 gives 5/2 + 1 = 3.
                    if (runNum % 2 == 0) {
                        student.serialNum = runNum / 2;
                    } else {
                        student.serialNum = runNum / 2 + 1;
                    }
                    sb.append(student.name);
                    sb.append(",");
                    sb.append(runNum);
                    sb.append("号,");
                    // Each assignment is announced on its own, and the buffer is emptied so the
                    // next announcement starts clean.
                    SpeakUtils.broadcastHint(sb.toString());
                    sb.delete(0, sb.length());
                    break;
                } else
                    studentIndex++;
            }

        }
        boolean flag = false;
        // Removes students from the end of the list while they still have no track, and stops at
        // the first one that has a track. An unassigned student ahead of an assigned one is
        // therefore kept, and flag records whether any student was dropped.
        for (int k = Machine.testStudents.size() - 1; k >= 0; k--) {
            Student student = Machine.testStudents.get(k);
            if (student.serialNum2 != null) {
                break;
            }
            Machine.testStudents.remove(k);
            flag = true;
        }
        if (flag) {
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        if (Machine.testStudents.size() > 0) {
            tvTipEntering.setVisibility(View.GONE);
        } else {
            tvTipEntering.setVisibility(View.VISIBLE);
        }
        // Shows entered students against the capacity, for example "6/8".
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
        Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
        Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);
        // Warns about disconnected clients last, after the list is final; the return value tells
        // callers whether students were dropped.
        checkClientConnect();
        return flag;

    }


    @Override
    protected void checkClientConnect() {
        // With no students entered there is nothing to warn about, so no toast is shown.
        if (Machine.testStudents.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        int count = 0;
        for (int i = 0; i < targedIds.size(); i++) {
            int clientId = targedIds.get(i);
            // For a disconnected client 2 this appends "3-4" followed by the track_comma string;
            // count is then filled into the device_not_connect_sum format.
            int evenNum = clientId * 2;
            if (!ServerFactory.getInstance(mContext).isClientConnect(clientId)) {
                sb.append(evenNum - 1);
                sb.append("-");
                sb.append(evenNum);
                sb.append(MyApplication.getContext().getString(R.string.track_comma));
                count++;
            }
        }
        if (sb.length() > 0) {
            sb.append(String.format(MyApplication.getContext().getString(R.string.device_not_connect_sum), count));
            ToastUtils.showLong(sb.toString());
        }
    }

    @Override
    public long getSendPowerCmdInterval() {
        // Returns a fixed interval of 500 that the base class uses for sending power commands.
        return 500;
    }

    @Override
    protected void onEnteringClick() {
        // The request depends on platformEnName; when no request is defined for the platform, the
        // click does nothing.
        ISyncRequest request = SyncUtils.getRunUserRequest(Machine.getInstance().platformEnName);
        if (request == null) return;
        showLoading();
        refresh(getString(R.string.sync_data));
        RequestParams params = request.getRequestParams();
        // POST or GET follows the request's own isPost, and both share the same callback.
        if (request.isPost()) {
            x.http().post(params, getCallback(Machine.getInstance().platformEnName));
        } else {
            x.http().get(params, getCallback(Machine.getInstance().platformEnName));
        }

    }


    @NonNull
    protected org.xutils.common.Callback.CommonCallback<String> getCallback(final String platformEnName) {
        return new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows the error text as a toast and hides the loading view.
                ToastUtils.showShort(ex.toString());
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {

                try {
                    XLog.i("onSuccess:" + result);

                    // A null class means the server returned data but this platform has no
                    // response type to parse it.
                    Class response_class = SyncUtils.getRunUserResponseClass(platformEnName);
                    if (response_class == null) {
                        hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_but_platform_not_dev);
                        return;
                    }
                    // Gson returns null when the result is empty, which is reported as a parse
                    // failure.
                    Object obj = new Gson().fromJson(result, response_class);
                    if (obj == null) {
                        hideLoading();
                        ToastUtils.showShort(R.string.parser_failed);
                        XLog.i("parser data failed, response is null");
                        return;
                    }
                    // The parsed object must implement ISyncResponse, because its success flag and
                    // student list are read through that interface.
                    if (!(obj instanceof ISyncResponse)) {
                        hideLoading();
                        ToastUtils.showShort(R.string.data_is_return_response_not_iml);
                        XLog.i("parser data failed,IResponse not impl");
                        return;
                    }
                    ISyncResponse response = (ISyncResponse) obj;
                    if (!response.isSuccess()) {
                        hideLoading();
                        ToastUtils.showShort(response.getErr());
                        XLog.i("req failed:" + response.getErr());
                        return;
                    }
                    List<IMakeStudent> list = response.getIStudents();
                    if (list == null || list.size() == 0) {
                        XLog.i("data is empty");
                        hideLoading();
                        ToastUtils.showShort(R.string.no_data_return);
                        return;
                    }
                    XLog.i("data size:" + list.size());
                    String fm = MyApplication.getContext().getString(R.string.fm_parser_data_info);
                    refresh(String.format(fm, list.size()));
                    List<Student> studentList = new ArrayList<>();
                    for (int i = 0, size = list.size(); i < size; i++) {
                        // Each IMakeStudent builds its own Student, so the track in serialNum2
                        // comes from the platform data.
                        studentList.add(list.get(i).makeStudent());

                    }
                    refresh(MyApplication.getContext().getString(R.string.saving_data));
                    // Every parsed student is saved in one transaction, including those that later
                    // fail the entry checks below.
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(studentList);
                    String fmSave = MyApplication.getContext().getString(R.string.fm_save_data_info);
                    ToastUtils.showShort(String.format(fmSave, list.size()));
                    // When the test list is already full, the sync only saves to the database and
                    // no one is added.
                    if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                        String msg = MultiInput50MFragment.this.mContext.getString(R.string.msg_larger_max_persons);
                        SpeakUtils.broadcastHint(msg);
                        ToastUtils.showShort(msg);
                        hideLoading();
                        return;
                    }
                    // Tracks already used and student numbers already entered are collected so
                    // dealSyncStudentData can reject duplicates of both.
                    Set<Integer> useIDSet = new HashSet<>();
                    Set<String> enteringStuNumSet = new HashSet<>();
                    //收集已分配的跑道号和已录入的学号
                    for (Student student : Machine.testStudents) {
                        if (student.serialNum2 != null)
                            useIDSet.add(Integer.parseInt(student.serialNum2));
                        enteringStuNumSet.add(student.stuNum);
                    }
                    dealSyncStudentData(studentList, useIDSet, enteringStuNumSet);
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("processing data Exception:" + e);
                    ToastUtils.showShort(e.getMessage());
                }
                hideLoading();
            }

            @Override

            public void onFinished() {
                hideLoading();

            }
        };
    }

    /**
     * Filters the synced students one by one and appends those that pass to Machine.testStudents,
     * keeping the platform-given track and setting serialNum to the client that owns it; it then
     * does the same trim, sort and refresh as resetStudentSerialNum.
     */
    protected void dealSyncStudentData(List<Student> studentList, Set<Integer> useIDSet, Set<String> enteringStuNumSet) {
        StringBuffer sb = new StringBuffer();
        for (Student student : studentList) {


            // Capacity is checked before each student, so the loop stops as soon as the list is
            // full.
            if (Machine.testStudents.size() >= Machine.getInstance().testPersonCount) {
                ToastUtils.showShort(R.string.msg_reach_max_person_count);
                break;
            }
            //过滤已经测完的
            if (!Machine.getInstance().isAllowRetest) {
                // A score already stored for this student number and the current project means the
                // student has finished the test, so they are skipped.
                Score score = MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.StuNum.eq(student.getStuNum())).where(ScoreDao.Properties.ProjectName.eq(Machine.getInstance().projectName)).unique();
                if (score != null) {
                    ToastUtils.showShort("该学生已经测试完毕");
                    refresh(student.stuNum + ",该学生已经测试完毕");
                    continue;
                }

            }
            // A student number that is already entered is skipped with a notice.
            if (enteringStuNumSet.contains(student.stuNum)) {
                refresh(student.stuNum + "学号已录入");
                continue;
            }

            // Synced students must carry their track; an empty one is reported and skipped.
            if (TextUtils.isEmpty(student.serialNum2)) {
                XLog.i("studentId:" + student.stuNum + " runNum is empty");
                refresh("跑道不能为空，学号:" + student.stuNum + "未配置");
                continue;
            }
            //判断是否为数字
            if (MyRegexUtils.checkIsDigit(student.serialNum2)) {
                int runNum = Integer.parseInt(student.serialNum2);
                //判断是否存在
                if (useIDSet.contains(runNum)) {
                    refresh("跑道号已分配:" + runNum);
                    XLog.i("rumNum:" + runNum + " is allocation");
                    continue;
                }
                //检测是否已经连接
                int id = 0;
                // Maps a track back to its client: track 5 gives (5+1)/2 = 3, and track 6 gives
                // 6/2 = 3.
                if (runNum % 2 == 1) {
                    id = (runNum + 1) / 2;
                } else {
                    id = runNum / 2;
                }
                // The owning client must be connected, otherwise the student is skipped and the
                // missing device and track are reported.
                if (!ServerFactory.getInstance(MyApplication.getContext()).isClientConnect(id)) {
                    XLog.i("check id:" + id + ",runNum:" + runNum + ",未连接");
                    refresh("设备未连接 ID:" + id + ",跑道:" + runNum);
                    continue;
                }
                XLog.i("check id:" + id + ",runNum:" + runNum + ",已连接");
                //表示设备已经连接上了，
                student.serialNum = id;
                student.setSelectFlag(true);
                Machine.testStudents.add(student);
                // Marks the track as used, so a later student in the same batch with the same
                // track is rejected.
                useIDSet.add(runNum);
                sb.append(student.name);
                sb.append(",");
                sb.append(runNum);
                sb.append("号,");
                SpeakUtils.broadcastHint(sb.toString());
                sb.delete(0, sb.length());
            }


        }

        boolean flag = false;
        // Only students at the end of the list with a null serialNum2 are removed; students added
        // by this sync always have a track.
        for (int k = Machine.testStudents.size() - 1; k >= 0; k--) {
            Student student = Machine.testStudents.get(k);
            if (student.serialNum2 != null) {
                break;
            }
            Machine.testStudents.remove(k);
            flag = true;
        }
        if (flag) {
            String msg = mContext.getString(R.string.msg_larger_max_persons);
            SpeakUtils.broadcastHint(msg);
            ToastUtils.showShort(msg);
        }
        StudentUtils.sortStudents(Machine.testStudents, StudentUtils.ComparatorFiled.SERIALNUM2, true);
        multiInteringStudentRecyclerViewAdapter.notifyDataSetChanged();
        if (Machine.testStudents.size() > 0) {
            tvTipEntering.setVisibility(View.GONE);
        } else {
            tvTipEntering.setVisibility(View.VISIBLE);
        }
        tvEnteringInfo.setText(String.format("%s/%s", Machine.testStudents.size(), Machine.getInstance().testPersonCount));
        Log.i("xxx", "resetStudentSerialNum targedIds:" + targedIds);
        Log.i("xxx", "Machine hashSetClientIds:" + Machine.getInstance().hashSetClientIds);
        checkClientConnect();
    }

    @Override
    public void onValueChange(String key) {
        // Keys carry a leading run of digits, the deviceType prefix seen in the key_foul_check
        // case. The digits are stripped before matching, so "3key_foul_check" becomes
        // "key_foul_check".
        if (key.matches("^\\d+.*")) {
            String newKey = key.replaceFirst("\\d+", "");
            switch (newKey) {
                case "key_multi_test_client_ids":
                    targedIds.clear();
                    // maxId is testPersonCount divided by two and rounded up, plus one when foul
                    // checking is on; for example 7 persons give 8/2 = 4, or 5 with foul checking.
                    int maxId = Machine.getInstance().testPersonCount % 2 == 0 ? Machine.getInstance().testPersonCount : Machine.getInstance().testPersonCount + 1;
                    maxId = maxId / 2;
                    if (Machine.getInstance().isCheckFoul) {
                        maxId++;
                    }
                    Log.i("xxx56", "testPersonCount:" + Machine.getInstance().testPersonCount + ",maxId:" + maxId);
                    // When the saved client ids are missing or their count differs from maxId,
                    // they are replaced by 1..maxId, saved, and the fragment is passed to
                    // changeMultiTest.
                    if (Machine.getInstance().getHashSetClientIds() == null ||
                            Machine.getInstance().getHashSetClientIds().size() == 0 || Machine.getInstance().getHashSetClientIds().size() != maxId) {
                        Machine.getInstance().hashSetClientIds.clear();
                        Set<String> mSetStr = new HashSet<>();
                        for (int i = 1; i <= maxId; i++) {
                            targedIds.add(i);
                            mSetStr.add(String.valueOf(i));
                        }
                        Machine.getInstance().saveHashSetClientIds(mSetStr);
                        ProjectUtil.getChangeTestMode().changeMultiTest(this);
                    } else {
                        // Otherwise the saved ids are loaded and sorted. With foul checking the
                        // highest id is removed so that client gets no tracks, and then tracks are
                        // reassigned.
                        for (String id : Machine.getInstance().getHashSetClientIds()) {
                            targedIds.add(Integer.parseInt(id));
                        }
                        Collections.sort(targedIds);
                        if (Machine.getInstance().isCheckFoul) {
                            targedIds.remove(targedIds.size() - 1);
                        }
                        resetStudentSerialNum();
                    }
                    break;
                case "key_foul_check":
                    // Toggling foul checking changes maxId, so the client-id case is run again
                    // with the deviceType prefix to rebuild targedIds.
                    onValueChange(Machine.getInstance().deviceType + "key_multi_test_client_ids");
                    break;
                default:
                    // Prefixed keys that match neither case are passed to the base class.
                    super.onValueChange(key);

            }
        } else {
            super.onValueChange(key);
        }


    }
}
