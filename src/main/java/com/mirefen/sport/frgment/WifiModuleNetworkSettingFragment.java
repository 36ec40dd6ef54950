/*
 * Runs the screen that reads and rewrites wifi module network settings: net id high and low,
 * channel, device type and device id. Incoming commands reach onEventClient, where device packets
 * create or feed one WifiModuleSettingPro per source id, kept in ProjectUtil's controller map
 * alongside the id list that backs the device list. The protocol objects report back through the
 * IWifiModelSettingListener callbacks: device info fills the form, and success or timeout removes
 * the device from both the map and the list. Showing the fragment clears that shared state,
 * rebuilds the adapter and starts wifi module initialisation. In single mode a new device is
 * ignored once the id list is non-empty.
 */
package com.mirefen.sport.frgment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.WifiModelDeviceConfigAdapter;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.entity.Choose;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.holder.ChooseHolder;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;
import com.mirefen.sport.project.IWifiModelSettingListener;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.project.WifiModuleSettingPro;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.view.Headlayout;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;

public class WifiModuleNetworkSettingFragment extends BaseFragment implements
        IWifiModelSettingListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.et_netid_h)
    EditText etNetidH;
    @BindView(R.id.et_netid_l)
    EditText etNetidL;
    @BindView(R.id.et_channel)
    EditText etChannel;
    @BindView(R.id.et_devicetype)
    EditText etDevicetype;
    @BindView(R.id.et_deviceid)
    EditText etDeviceid;
    @BindView(R.id.rb_multi_config)
    RadioButton rbMultiConfig;
    @BindView(R.id.rb_single_config)
    RadioButton rbSingleConfig;
    @BindView(R.id.btn_set)
    Button btnSet;
    @BindView(R.id.btn_reset)
    Button btnReset;
    @BindView(R.id.btn_reset_all)
    Button btnResetAll;
    @BindView(R.id.btn_nomal)
    Button btnNomal;
    @BindView(R.id.listview)
    ListView listView;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.ll_wifi_module_network_setting)
    LinearLayout llWifiModuleNetworkSetting;
    @BindView(R.id.tv_target_id)
    TextView tvTargetId;
    /**
     * Kept so showDeviceType can size its dialog to half the width of this layout.
     */
    View layout;
    // 当前设备id，默认-1
    int mTargetId = -1;

    /**
     * Wraps ProjectUtil.getIds() while the fragment is shown, and an empty list while it is
     * hidden; resetAll and the mode switches call it without a null check.
     */
    private WifiModelDeviceConfigAdapter adapder;

    ScrollingTextViewPresenter textViewPresenter;

    private final int SingleMode = 1, MultiMode = 2;
    /**
     * Starts in single mode; onCheckedChanged changes it, and onEventClient reads it when a new
     * device appears.
     */
    private int mode = SingleMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.frg_net, container, false);
        ButterKnife.bind(this, layout);
        setListener();
        rbSingleConfig.setOnCheckedChangeListener(this);
        rbMultiConfig.setOnCheckedChangeListener(this);
        textViewPresenter = new ScrollingTextViewPresenter(tvResult,
                MyApplication.getCurrActivity());

        tvResult.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Runs the same setup as re-showing the fragment. It must come after the bind and after
        // textViewPresenter is created, because it uses the views and checks rbSingleConfig, whose
        // listener writes to the presenter and the adapter.
        onHiddenChanged(false);
        return layout;
    }

    private void setListener() {
        // Not focusable, so tapping it opens the device type chooser instead of the keyboard.
        etDevicetype.setFocusable(false);
        etDevicetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceType();
            }
        });
    }


    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        head.setTitle(mContext.getString(R.string.button_wifi_module_setting));
    }

    @Override
    public void onEventClient(Command cmd) {
        // A cmd value of -128 marks a device packet, which goes only to the protocol object for
        // its source id; every other command goes to all of them.
        if (cmd.getCmd() != -128) {
            // 不是设备包，广播到所有的协议实例
            for (ProIml pro : ProjectUtil.getControler().values()) {
                pro.dealData(cmd);
            }
        } else {
            // 设备包
            ProIml pro = ProjectUtil.getControler().get((int) cmd.getSource_id());
            if (pro == null) {
                // 新建
                if (mode == SingleMode && ProjectUtil.getIds().size() > 0)
                    return;
                // The new protocol object reports to this fragment from the start, before it is
                // put in the map or given its first packet.
                pro = new WifiModuleSettingPro();
                pro.setWifiModelSettingListener(this);
                pro.startTest();

                // The controller map and the id list must stay in step, because list clicks look
                // up the map by the id at the clicked position.
                // The list behind the adapter is changed on the UI thread, together with its
                // notification.
                int id = (int) cmd.getSource_id();
                ProjectUtil.getControler().put(id, pro);
                if (adapder == null || Thread.currentThread().getName().equals("main"))
                    ProjectUtil.getIds().add(id);
                pro.dealData(cmd);
                // 更新设备列表
                if (adapder != null)
                if(!Thread.currentThread().getName().equals("main")){
                    // The adapter is notified on the UI thread, in the same step that changes its
                    // list.
                    MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XLog.i("wifi module network setting, use UI thread on notifyDataSetChanged");
                            ProjectUtil.getIds().add(id);
                            adapder.notifyDataSetChanged();
                        }
                    });
                } else {
                    adapder.notifyDataSetChanged();
                }
            } else {
                pro.dealData(cmd);
            }
        }
    }

    /**
     * 参数hidden：fragment隐藏为true，显示为false
     * 显示时重建设备列表并发起wifi模块初始化，隐藏时清空设备列表
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on both show and hide, so any old timer and device state are dropped either way.
        ProjectUtil.closeTimer();
        ProjectUtil.clear();
        // 显示
        if (!hidden) {
            adapder = new WifiModelDeviceConfigAdapter(
                    mContext, ProjectUtil.getIds());
            listView.setAdapter(adapder);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(this);
            resetAll();
            // Fires onCheckedChanged only if the button was not already checked; in that case it
            // clears ProjectUtil again and logs the mode message.
            rbSingleConfig.setChecked(true);
            // Starts wifi module initialisation with this fragment as the listener.
            ProjectUtil.getChangeTestMode().wifiModelInit(this, 2);

        } else {
            // 更新设备列表
            adapder = new WifiModelDeviceConfigAdapter(
                    mContext, new ArrayList<Integer>());
            // Swaps in an adapter over an empty list, so a hidden fragment no longer displays the
            // shared id list that clear() has emptied.
            listView.setAdapter(adapder);
        }
    }

    @OnClick({R.id.btn_set, R.id.btn_reset_all, R.id.btn_nomal, R.id.btn_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_nomal:
                nomal();
                break;
            case R.id.btn_reset_all:
                resetAll();
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_set:
                set();
                break;
        }
    }

    /**
     * 常规数据
     */
    private void nomal() {
        // Fills all five fields with a fixed set of default values; it sends nothing.
        etNetidH.setText(String.valueOf(32));
        etNetidL.setText(String.valueOf(24));
        etChannel.setText(String.valueOf(66));
        etDeviceid.setText(String.valueOf(1));
        etDevicetype.setText(String.valueOf(1));
    }

    private void resetAll() {
        // -1 means no device is selected, so the next onReceiveInfo fills the form again.
        mTargetId = -1;
        etNetidH.setText("");
        etNetidL.setText("");
        etDevicetype.setText("");
        etDeviceid.setText("");
        etChannel.setText("");
        tvTargetId.setText("");
        // Every protocol object is detached from this fragment before ProjectUtil.clear(), so none
        // of them reports here afterwards.
        for (ProIml iml : ProjectUtil.getControler().values()) {
            iml.setWifiModelSettingListener(null);
        }
        ProjectUtil.clear();
        // Depends on adapder having been set, which onHiddenChanged does before calling this
        // method.
        adapder.notifyDataSetChanged();
        tvResult.setText("");
    }

    /**
     * Empties only the input fields; the selected device, the device list and the log are kept.
     */
    private void reset() {
        etNetidH.setText("");
        etNetidL.setText("");
        etDevicetype.setText("");
        etDeviceid.setText("");
        etChannel.setText("");
    }

    /**
     * Empty fields, then non-digit fields, then out-of-range values each end with their own toast,
     * and nothing is sent in those cases.
     */
    private void set() {
        // 获取输入值
        String idH = etNetidH.getText().toString().trim();
        String idL = etNetidL.getText().toString().trim();
        String xindao = etChannel.getText().toString().trim();
        String deviceTypeStr = etDevicetype.getText().toString().trim();
        String deviceId = etDeviceid.getText().toString().trim();
        // 检查非空
        if (MyRegexUtils.checkParametersHasEmpty(
                idH, idL, xindao, deviceTypeStr, deviceId)) {
            ToastUtils.showShort(R.string.msg_parameters_cannot_empty);
            return;
        }
        // 检查位纯数字
        if (! MyRegexUtils.checkIsDigit(
                idH, idL, xindao, deviceTypeStr, deviceId)) {
            ToastUtils.showShort(R.string.msg_parameters_only_digit);
            return;
        }
        try {
            // Each value must lie in 0-255 and keeps its low 8 bits, so 200 becomes -56. Text
            // outside that range reaches the NumberFormatException branch.
            byte netIdHigh = toUnsignedByte(idH);
            byte netIdLow = toUnsignedByte(idL);
            byte channel = toUnsignedByte(xindao);
            byte deviceType = toUnsignedByte(deviceTypeStr);
            byte newTargetId = toUnsignedByte(deviceId);

            // 获取对应的协议对象
            ProIml pro = ProjectUtil.getControler().get(mTargetId);
            if (pro != null){
                // A protocol object of any other type is skipped without a message.
                if(pro instanceof WifiModuleSettingPro){
                    ((WifiModuleSettingPro) pro).sendOnNewConfig(
                            netIdHigh, netIdLow, deviceType, channel, newTargetId);
                }
            } else {
                ToastUtils.showShort(R.string.msg_curr_no_config_device);
            }
        } catch   (NumberFormatException e) {
            ToastUtils.showShort(R.string.msg_value_out_of_range);
        }
    }

    /**
     * Integer.parseInt also throws NumberFormatException for text too long for an int, such as
     * "99999999999", so that case reaches the same out-of-range toast. "255" passes the check and
     * is stored as the byte -1.
     */
    private static byte toUnsignedByte(String text) {
        int value = Integer.parseInt(text);
        if (value < 0 || value > 255) {
            throw new NumberFormatException(text);
        }
        return (byte) value;
    }

    /**
     * 收到设备信息回调
     * 如果mTargetId<0，则显示到数据栏中
     */
    @Override
    public void onReceiveInfo(int targetId, byte netIdHigh, byte netIdLow,
                              byte deviceType, byte channel, byte deviceId) {
        // Only the first device to report while no device is selected fills the form and becomes
        // the target. Later reports are only logged, until success, timeout, a list click or
        // resetAll sets mTargetId back to -1.
        if(mTargetId < 0){
            mTargetId = targetId;
            // The bytes are read as unsigned, so values above 127 are shown as 128-255.
            etNetidH.setText(Integer.toString(netIdHigh & 0xFF));
            etNetidL.setText(Integer.toString(netIdLow & 0xFF));
            etDevicetype.setText(Integer.toString(deviceType & 0xFF));
            etChannel.setText(Integer.toString(channel & 0xFF));
            // Focus and the caret go to the end of the device id field, the value a user changes
            // to give the device a new id.
            etDeviceid.requestFocus();
            etDeviceid.setText(Integer.toString(deviceId & 0xFF));
            etDeviceid.setSelection(etDeviceid.getText().length());
            tvTargetId.setText(String.valueOf(mTargetId));
        }
        // Logged for every report, whether or not the form was filled.
        textViewPresenter.updateResult(String.format("receive device id:%s", targetId));
    }

    @Override
    public void onConnectChange(int id, boolean isConnect) {

    }

    @Override
    public void onStatusCallBack(int targetId, int status, String statusStr) {
        textViewPresenter.updateResult(
                String.format("device id:%s,%s", targetId, statusStr));
    }

    @Override
    public void onConfigSuccess(int targetId, int newTargetId, String msg) {
        ToastUtils.showShort(R.string.msg_config_success);
        // Removes the device from the map, then removes the last matching entry from the id list,
        // scanning from the end. The Integer from the list is unboxed, so the comparison is by
        // value.
        ProjectUtil.getControler().remove(targetId);
        for(int i=ProjectUtil.getIds().size()-1;i>=0;i--){
            if(ProjectUtil.getIds().get(i) == targetId){
                ProjectUtil.getIds().remove(i);
                break;
            }
        }
        // Posted to the UI thread because this callback may arrive on another thread.
        MyApplication.getCurrActivity().runOnUiThread(adapder::notifyDataSetChanged);
        String text = String.format("device id:%s,%s,new id:%s",
                targetId, msg, newTargetId);
        textViewPresenter.updateResult(text, Color.BLUE);
        textViewPresenter.split();
        // Clears the selection so the next device that reports fills the form.
        mTargetId = -1;
    }

    @Override
    public void onConfigTimeout(int targetId) {
        ToastUtils.showShort(R.string.msg_config_failed_conn_time_out);
        // Same cleanup as onConfigSuccess, with the failure shown in red.
        ProjectUtil.getControler().remove(targetId);
        for(int i=ProjectUtil.getIds().size()-1;i>=0;i--){
            if(ProjectUtil.getIds().get(i) == targetId){
                ProjectUtil.getIds().remove(i);
                break;
            }
        }
        MyApplication.getCurrActivity().runOnUiThread(adapder::notifyDataSetChanged);
        String fm = MyApplication.getContext().getString(R.string.fm_config_failed_conn_time_out);
        textViewPresenter.updateResult(String.format(fm,targetId), Color.RED);
        textViewPresenter.split();
        mTargetId = -1;
    }

    /**
     * 用户选择设备类型
     */
    private void showDeviceType() {
        // Builds one Choose per entry of the project-to-device-type map, ordered by
        // Collections.sort, and writes the chosen entry's id into the device type field.
        final List<Choose> list = new ArrayList<Choose>();
        HashMap<String, Integer> map = Constant.getProjectAndDeviceTypeMap();
        for (String key : map.keySet()) {
            list.add(new Choose(key, String.valueOf(map.get(key))));
        }
        Collections.sort(list);
        final DialogPlus dialogPlus = DialogPlus.newDialog(mContext)
                .setAdapter(new EasyAdapter<Choose>(mContext, ChooseHolder.class, list))
                .setContentWidth(layout.getWidth() / 2)
                .setGravity(Gravity.CENTER)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item,
                                            View view, int position) {
                        etDevicetype.setText(list.get(position).getId());
                        dialog.dismiss();

                    }
                }).create();
        dialogPlus.show();
    }

    /**
     * 用户点击设备，发送初始状态查询包
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the id list, and the id found there is the key into the controller
        // map; both must describe the same devices.
        int targetId = ProjectUtil.getIds().get(position);
        tvTargetId.setText(String.valueOf(targetId));
        ProIml proIml = ProjectUtil.getControler().get(targetId);
        if (proIml != null) {
            textViewPresenter.split();
            // The selection is cleared before sendInfo, so the device's reply fills the form
            // through onReceiveInfo.
            mTargetId = -1;
            ((WifiModuleSettingPro) proIml).sendInfo();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_multi_config:
                if (isChecked) {
                    mode = MultiMode;
                    // Switching mode drops all known devices and refreshes the list, so devices
                    // found in the other mode are not carried over.
                    ProjectUtil.clear();// 清除以前的数据
                    textViewPresenter.updateResult("change to multi config mode");
                    adapder.notifyDataSetChanged();
                }
                break;
            case R.id.rb_single_config:
                if (isChecked) {
                    mode = SingleMode;
                    ProjectUtil.clear();// 清除以前的数据
                    adapder.notifyDataSetChanged();
                    textViewPresenter.updateResult("change to single config mode");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiModelInitFinish() {
        // Once initialisation ends, this fragment is put in wifi module setting mode through the
        // same ProjectUtil controller.
        ProjectUtil.getChangeTestMode().changeWifiModelSetting(this);
    }

    @Override
    public void onWifiInitSuccess() {
        // On success the channel-lost mark is cleared and a hint with the current Machine channel
        // is shown in blue.
        headlayout.setChannelLost(false);
        String fm = MyApplication.getContext().getString(R.string.fm_goto_config_info);
        textViewPresenter.updateResult(String.format(fm, Machine.getInstance().channel), Color.BLUE);
    }

    @Override
    public void onWifiInitFailed(String msg) {
        // On failure the message is shown in red after the base handling, and the header marks the
        // channel as lost.
        super.onWifiInitFailed(msg);
        textViewPresenter.updateResult(msg, Color.RED);
        headlayout.setChannelLost(true);
    }
}
