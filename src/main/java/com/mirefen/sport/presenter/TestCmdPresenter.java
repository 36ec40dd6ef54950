/*
 * Debug panel with four buttons; each builds one Command and sends its bytes through the
 * ServerFactory connection. Battery-level and score requests go to the machine's single-test
 * client id. Start and end both send Cmd_Measure_State to the fixed target -5, with a one-byte
 * payload of 1 for start and 0 for end.
 */
package com.mirefen.sport.presenter;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.entity.command.CMD;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.usb.ServerFactory;

public class TestCmdPresenter extends BasePresenter {
    @BindView(R.id.btn_req_power)
    Button btnReqPower;
    @BindView(R.id.btn_req_score)
    Button btnReqScore;
    @BindView(R.id.btn_send_start)
    Button btnSendStart;
    @BindView(R.id.btn_send_end)
    Button btnSendEnd;
    /**
     * Holds the most recently built command; each of the four bound ids sets it before it is sent.
     */
    Command cmd;

    public TestCmdPresenter(BaseFragment frg) {
        super(frg);
    }

    public TestCmdPresenter(BaseFragment frg, View view) {
        super(frg, view);
    }

    @OnClick({R.id.btn_req_power, R.id.btn_req_score, R.id.btn_send_end, R.id.btn_send_start})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_req_power:
                // singleTestClientId is cast to byte, so only its low 8 bits reach the command.
                cmd = Command.creatOrder(CMD.Cmd_Request_Battery_level, CMD.DEFAULT_SOURCE_ID, (byte) Machine.getInstance().singleTestClientId, null);
                break;
            case R.id.btn_req_score:
                cmd = Command.creatOrder(CMD.Cmd_Request_Score, CMD.DEFAULT_SOURCE_ID, (byte) Machine.getInstance().singleTestClientId, null);
                break;
            case R.id.btn_send_start:
                cmd = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{1});
                break;
            case R.id.btn_send_end:
                cmd = Command.creatOrder(CMD.Cmd_Measure_State, CMD.DEFAULT_SOURCE_ID, (byte) -5, new byte[]{0});
                break;
        }
        if (cmd != null) {
            ServerFactory.getInstance(MyApplication.getContext()).sendData(cmd.getBytes());
        }
    }
}
