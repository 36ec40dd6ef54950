/*
 * Collects a date, a morning or afternoon session, an exam room number and an exam event, then
 * asks the presenter to sync data for them. The event list comes from an annotation class found by
 * reflection: first by the platform's English name, then through the configured user class. A
 * chosen name is mapped back to a code object, whose examEventCode method supplies the code sent
 * with the sync. onCreate registers a presenter listener that closes the dialog when a sync
 * succeeds, and dismiss clears that listener again.
 */
package com.mirefen.sport.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.annotation.ExamEvent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.excel.common.CommonProgressListener;
import com.mirefen.sport.presenter.DataManagerPresenter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 选择考试数据和项目的弹窗
 */
public class SelectExamDataAndEventDialog extends FullScreenDialog {
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_pro)
    TextView tvPro;
    @BindView(R.id.et_exam_room_num)
    EditText etExamRoomNum;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.btn_get)
    Button btnGet;
    @BindView(R.id.btn_exit)
    Button btnExit;

    /**
     * Set only by the three-argument constructor. onCreate, the fetch button and dismiss all call
     * it.
     */
    DataManagerPresenter dataManagerPresenter;
    // 考试项目注解类
    private Class examClass;
    // 项目代码，同步时使用
    String examEventCode;
    // 所选时间
    Calendar calendar;

    public SelectExamDataAndEventDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        examClass = null;
    }

    public SelectExamDataAndEventDialog(Context context, int themeResId, DataManagerPresenter dataManagerPresenter) {
        super(context, themeResId);
        examClass = null;
        this.dataManagerPresenter = dataManagerPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_huaian);
        ButterKnife.bind(this);

        // 默认显示当天日期
        calendar = Calendar.getInstance();
        // The shown date is also the date part of the sync key, written as eight digits for year,
        // month and day.
        tvTime.setText(DateFormat.format("yyyyMMdd", calendar));
        etExamRoomNum.setText(Machine.getInstance().schoolNum); // 默认填写当前设置的考场(学校)编号
        dataManagerPresenter.setCommonProgressListener(new CommonProgressListener() {
            @Override
            public void onSuccess() {
                // 同步成功则取消dialog
                dismiss();
            }
        });
    }

    @OnClick({R.id.btn_get, R.id.btn_exit, R.id.tv_pro, R.id.tv_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get: // 获取
                // examEventCode is null until an event is picked, and it becomes empty when its
                // code can't be read. Either case stops the request here.
                if (TextUtils.isEmpty(examEventCode)) {
                    ToastUtils.showShort(R.string.msg_select_project);
                    return;
                }
                String examRoomNum = etExamRoomNum.getText().toString().trim();
                // The room number is saved to Machine before the request is made, so it is kept
                // even if the sync then fails.
                Machine.getInstance().setSchoolNum(examRoomNum);

                String ampm = "";
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.btn_AM: // 上午
                        ampm = "AM";
                        break;
                    case R.id.btn_PM: // 下午
                        ampm = "PM";
                        break;
                    // With neither radio button checked, the session part is MM. The key is
                    // therefore the eight date digits followed by AM, PM or MM.
                    default:
                        ampm = "MM";
                        break;
                }
                dataManagerPresenter.requestSync(tvTime.getText().toString().trim() + ampm, examEventCode);
                break;
            case R.id.btn_exit: // 退出
                dismiss();
                break;
            case R.id.tv_time: // 选择时间
                // The current selection is shown as yyyyMMdd; the picker callback then rewrites it
                // in yyyyMMdd.
                tvTime.setText(DateFormat.format("yyyyMMdd", calendar));
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, as Calendar's are, so the values are
                        // passed in unchanged and the next picker opens on this date.
                        calendar.set(year, month, dayOfMonth);
                        tvTime.setText(DateFormat.format("yyyyMMdd", calendar));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;
            case R.id.tv_pro:
                // 选择的考试项目
                examClass = null;
                // 先按平台英文名查找注解类，找不到再通过用户类获取
                String platfromEnName = Machine.getInstance().platformEnName;
                // 按平台英文名拼出的注解类路径
                String platformExamEventClassPath = ExamEvent.class.getPackage().getName() + "."
                        + platfromEnName + ExamEvent.class.getSimpleName();
                try {
                    examClass = Class.forName(platformExamEventClassPath);
                } catch (ClassNotFoundException e) {
                }
                if (examClass == null) { // 没有的话再通过用户类获取
                    try {
                        // The user class needs a no-argument constructor that can be called from
                        // here. Any failure, including a failed cast, leaves examClass null.
                        IUploadUser iUploadUser = (IUploadUser) Class.forName(Machine.getInstance().userClassPath).newInstance();
                        examClass = Class.forName(iUploadUser.getExameventAnnotationClassPath());
                    } catch (Exception e) {
                    }
                }
                if (examClass == null) {
                    // 若该类为空，则弹出"项目注解类未定义"的toast
                    XLog.i("error:event project annotation class undefined");
                    ToastUtils.showShort(R.string.annotation_class_undefined);
                    return;
                }

                // Collections.sort on the next line sorts in place, so the list returned here must
                // be modifiable.
                List<String> list = Constant.getProjectNameListByAnnotationClass(examClass);
                Collections.sort(list, Collator.getInstance(Locale.CHINA)); // 中文排序

                PopDialog popDialog = new PopDialog(getContext(), R.style.MDialog);
                popDialog.show(list, new PopDialog.StringCallBack() {
                    @Override
                    public void callback(String name, int i) {
                        tvPro.setText(name);

                        Object examEventObj = Constant.getExamEventCodeByAnnotationClass(name, examClass);
                        // Reset first, so a code from an earlier pick never survives a failed
                        // lookup for the new one.
                        examEventCode = null;
                        if (examEventObj == null) {
                            // When no code object exists for the name, the code is set to empty,
                            // and the fetch button rejects it.
                            examEventCode = "";
                        } else {
                            try {
                                // 处理protected,public,default修饰的方法
                                Method m = null;
                                boolean hasError = false;
                                try {
                                    // getDeclaredMethod finds non-public methods declared on the
                                    // object's own class. If it throws, getMethod looks for a
                                    // public method, including inherited ones, and a
                                    // NoSuchMethodException from it lands in the outer catch.
                                    m = examEventObj.getClass().getDeclaredMethod("examEventCode");
                                } catch (Exception e) {
                                    if (!hasError)
                                        m = examEventObj.getClass().getMethod("examEventCode");
                                }
                                examEventCode = m.invoke(examEventObj).toString();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                            // Any reflection failure above leaves the code null. It becomes empty
                            // here, and the fetch button then treats it as not selected.
                            if (examEventCode == null) { // 设置为空
                                examEventCode = "";
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the listener after the close removes the one registered in onCreate, so a later
        // sync result is no longer passed to this dialog.
        dataManagerPresenter.setCommonProgressListener(null);
    }
}
