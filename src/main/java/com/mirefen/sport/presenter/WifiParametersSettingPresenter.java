/*
 * Presenter for a screen that configures a wireless module. On init it fills the inputs from a
 * JSON Set saved in preferences, or from defaults. The power, baud and device-id fields are
 * pickers filled from dialogs. Pressing the set button validates the inputs, switches the server
 * mode, saves the parameters and sends the bytes built by NetSet. Replies arrive later through the
 * event bus under the tag "tag_update" and are accepted only if their checksum byte matches.
 */
package com.mirefen.sport.presenter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Project;
import com.mirefen.sport.db.gen.ProjectDao;
import com.mirefen.sport.entity.Choose;
import com.mirefen.sport.entity.Set;
import com.mirefen.sport.entity.set.NetSet;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.holder.ChooseHolder;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.MyRegexUtils;
import com.orhanobut.dialogplus.DialogPlus;

import common.lib.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import uk.co.ribot.easyadapter.EasyAdapter;

public class WifiParametersSettingPresenter extends BasePresenter {


    /**
     * Hold the trimmed values that setting() reads from the five inputs; each press of the set
     * button overwrites them, and nothing else in this class reads them.
     */
    private String baudRate;
    private String deviceId;
    private String networkId;
    private String powerDbm;
    private String channel;



    @BindView(R.id.et_netid)
    EditText etNetid;

    /**
     * Device id, power and baud are TextViews rather than editable fields; setListener makes each
     * one open a picker dialog that writes the chosen option's id into it.
     */
    @BindView(R.id.et_deviceid)
    TextView etDeviceid;
    @BindView(R.id.et_power)
    TextView etPower;
    @BindView(R.id.et_baud)
    TextView etBaud;
    @BindView(R.id.et_channel)
    EditText etChannel;
    @BindView(R.id.btn_set)
    Button btnSet;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_get)
    TextView tvGet;


    public WifiParametersSettingPresenter(BaseFragment fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    public void init() {
        ProjectUtil.clear();

        // The saved parameters are the JSON Set that setting() stores under this key; when nothing
        // is stored, Gson returns null and control goes to the defaults branch.
        String t = PrefUtils.loadStringForKey("key_wifi_parameters_setting");

        Set s = new Gson().fromJson(t, Set.class);
        if (s != null) {
            etBaud.setText(s.getBaud());
            etDeviceid.setText(s.getDeviceid());
            etNetid.setText(s.getNetid());
            etPower.setText(s.getPower());
            etChannel.setText(s.getXindao());
        } else {
            // Defaults are option ids, not labels: baud "4" is the 9600 entry in showBaud and
            // power "0" is the 12dbm entry in showPower, while the device id falls back to the
            // type held by the Machine singleton.
            etBaud.setText("4");
            etDeviceid.setText(String.valueOf(Machine.getInstance().deviceType));
            etNetid.setText("8216");
            etPower.setText("0");
            etChannel.setText("0");
        }

        setListener();
    }

    @OnClick(R.id.btn_set)
    public void onViewClicked() {


        setting();
    }

    private void setting() {
        // Inputs are trimmed before validation, so leading or trailing spaces do not count toward
        // the empty or digits-only checks.
        baudRate = etBaud.getText().toString().trim();
        deviceId = etDeviceid.getText().toString().trim();
        networkId = etNetid.getText().toString().trim();
        powerDbm = etPower.getText().toString().trim();
        channel = etChannel.getText().toString().trim();


        /** 验证参数 **/
        if (MyRegexUtils.checkParametersHasEmpty(baudRate, deviceId
                , networkId, powerDbm, channel)) {
            ToastUtils.showShort(R.string.msg_parameters_cannot_empty);
            return;
        }
        // Both checks return before the mode switch, the save and the send, so invalid input
        // leaves the stored parameters and the module untouched.
        if(MyRegexUtils.checkParametersHasString(baudRate, deviceId
                , networkId, powerDbm, channel)){
            ToastUtils.showShort(R.string.msg_parameters_only_digit);
            return;
        }
        /** 切换到wifi模式 */
        ServerFactory.getInstance(mContext).changeMode(2);
        Set s = new Set();
        s.setBaud(baudRate);
        s.setDeviceid(deviceId);
        s.setNetid(networkId);
        s.setPower(powerDbm);
        s.setXindao(channel);
        // Parameters are stored before sending, so the next init shows them even when the send
        // fails.
        PrefUtils.saveStringForKey("key_wifi_parameters_setting", new Gson().toJson(s));

        // NetSet turns the Set into the frame bytes; the same bytes are shown in hex so they can
        // be compared with the reply that onEventRec displays.
        NetSet n = new NetSet(s);
        byte[] send = n.getBytes();
        tvSend.setText("Send Data:" + ConvertUtils.bytes2HexString(send));
        // Sent as the wireless-module setup frame, so the server matches the module's echo to it.
        boolean flag = ServerFactory.getInstance(mContext).sendSetWifiModuleCmd(send);
        // The failure message appears only when the send returned false and the server is also not
        // connected; a false result while connected shows nothing here, and success is reported
        // later by onEventRec.
        if (!flag&&!ServerFactory.getInstance(mContext).isConnect()){
            ToastUtils.showLong(R.string.msg_config_failed_not_found_wifi_modul);
            tvGet.setText(mContext.getString(R.string.msg_config_failed_not_found_wifi_modul));
            tvGet.setTextColor(Color.RED);
        }
    }

    /**
     * Called on the main thread for byte arrays posted under "tag_update"; on a checksum match the
     * reply is shown in hex and the colour is reset to black in case an earlier failure turned it
     * red.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update")
    public void onEventRec(byte[] data) {
        if(check(data)){
            ToastUtils.showShort(R.string.wifi_config_success);
            tvGet.setText("Receive Data:" + ConvertUtils.bytes2HexString(data));
            tvGet.setTextColor(Color.BLACK);
        }else{
            ToastUtils.showShort(R.string.wifi_config_failed);
        }
    }

    /**
     * 选择功率
     */
    private void showPower(){
        // Each option's id is its list index as a string, so the stored power value is the index
        // (picking "-5dbm" writes "8"), not the dBm figure.
        final List<Choose> list=new ArrayList<>();
        list.add(new Choose("12dbm","0"));
        list.add(new Choose("10dbm","1"));
        list.add(new Choose("9dbm","2"));
        list.add(new Choose("8dbm","3"));
        list.add(new Choose("6dbm","4"));
        list.add(new Choose("3dbm","5"));
        list.add(new Choose("0dbm","6"));
        list.add(new Choose("-2dbm","7"));
        list.add(new Choose("-5dbm","8"));
        list.add(new Choose("-10dbm","9"));
        list.add(new Choose("-15dbm","10"));
        list.add(new Choose("-20dbm","11"));
        list.add(new Choose("-25dbm","12"));
        list.add(new Choose("-30dbm","13"));
        list.add(new Choose("-35dbm","14"));
        DialogPlus dialogPlus = DialogPlus.newDialog(mContext).setAdapter(new EasyAdapter<Choose>(mContext, ChooseHolder.class, list))
                .setContentWidth(rootView.getWidth() / 2).setGravity(Gravity.CENTER)
                .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        etPower.setText(list.get(position).getId());
                        dialog.dismiss();
                    }
                }).create();
        dialogPlus.show();
    }

    private void showBaud(){
        final List<Choose> list=new ArrayList<>();
        // Baud ids follow the same index scheme, so picking 9600 writes "4".
        list.add(new Choose("600","0"));
        list.add(new Choose("1200","1"));
        list.add(new Choose("2400","2"));
        list.add(new Choose("4800","3"));
        list.add(new Choose("9600","4"));
        list.add(new Choose("19200","5"));
        list.add(new Choose("38400","6"));

        DialogPlus dialogPlus = DialogPlus.newDialog(mContext).setAdapter(new EasyAdapter<Choose>(mContext, ChooseHolder.class, list))
                .setContentWidth(rootView.getWidth() / 2).setGravity(Gravity.CENTER)
                .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        etBaud.setText(list.get(position).getId());
                        dialog.dismiss();
                    }
                }).create();
        dialogPlus.show();
    }

    /**
     * Only the three picker fields get click listeners; network id and channel are typed in
     * directly.
     */
    private void setListener(){
        etPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPower();
            }
        });
        etBaud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBaud();
            }
        });
        etDeviceid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDevicetype();
            }
        });
    }

    /**
     * Adds every byte except the last using wrapping byte arithmetic and compares the sum with the
     * last byte. Example: {0x01, 0x02, 0x03} sums to 3 and passes; {0x7F, 0x02, 0x81} sums to 129,
     * which wraps to -127 (0x81) and also passes.
     */
    private boolean check(byte[] data){
        byte che=0;
        boolean flag=false;
        for(int i=0;i<data.length-1;i++){
            che+=data[i];
        }
        if (che == data[data.length-1]) {
            flag = true;
        }
        return flag;
    }


    /**
     * 选择设备型号
     */
    private void showDevicetype() {
        final List<Choose> list = new ArrayList<>();
        // The project-to-device-type map supplies each label and id; HashMap order is unspecified,
        // so the list is sorted by Choose's own ordering before it is shown.
        HashMap<String ,Integer > map=Constant.getProjectAndDeviceTypeMap();
        for(String key:map.keySet()){
            list.add(new Choose(key,String.valueOf(map.get(key))));
        }
        Collections.sort(list);
        DialogPlus dialogPlus = DialogPlus.newDialog(mContext)
                .setAdapter(new EasyAdapter<Choose>(mContext, ChooseHolder.class, list))
                .setContentWidth(rootView.getWidth() / 2).setGravity(Gravity.CENTER)
                .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The field always takes the chosen id, but the Machine singleton's
                        // project name and device type change only when a Project row with that
                        // name exists in the database.
                        etDeviceid.setText(list.get(position).getId());
                        Project project = MyDBUtils.getDaoSession().getProjectDao().queryBuilder().where(ProjectDao.Properties.ProjectName.eq(list.get(position).getName())).unique();
                        if (project != null) {
                            Machine.getInstance().setProjectName(list.get(position).getName());
                            Machine.getInstance().setDeviceType(Integer.parseInt(list.get(position).getId()));
                        }
                        dialog.dismiss();
                    }
                }).create();
        dialogPlus.show();
    }


}
