package com.mirefen.sport.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.FingerprintItem;
import com.mirefen.sport.finger.FinMsg;
import com.mirefen.sport.finger.Finger;
import com.mirefen.sport.finger.FingerUtil;
import com.mirefen.sport.fingerprint.IFingerprintOptListener;
import com.mirefen.sport.frgment.AdvancedSettingFragment;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Fingerprint enrolment on the advanced settings page. Enrolling asks the module for a free
 * template number (263), then enrols the finger there (259); on success the number is stored in
 * FINGER.db with the entered name, which is the student number that identification returns.
 */
public class FingerprintPresenter extends BasePresenter<AdvancedSettingFragment> {
    static final short CMD_ENROLL = 259;
    static final short CMD_GET_EMPTY_ID = 263;
    static final short CMD_CANCEL = 304;
    /** Mode 1: the page lists the stored fingerprints. */
    public static final int MODE_LIST = 1;

    @BindView(R.id.tv_tip)
    TextView tvTip;
    private IFingerprintOptListener listener;
    private String enrollName;
    private int enrollId;

    public FingerprintPresenter(AdvancedSettingFragment fragment, View view) {
        super(fragment, view);
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    public void setFingerprintOptListener(AdvancedSettingFragment listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        if (mode == MODE_LIST && listener != null) {
            try {
                List<Finger> fingers = FingerUtil.getInstence().db.selector(Finger.class).orderBy("f_id").findAll();
                if (fingers != null) {
                    for (Finger f : fingers) {
                        listener.onFindFingerprintItem(new FingerprintItem(f.getStuNum(), f.getFId()));
                    }
                }
            } catch (Exception e) {
                XLog.e("load fingerprints failed:" + e.getMessage());
            }
        }
    }

    public void enrollFingerprint(String name) {
        enrollName = name;
        send(CMD_GET_EMPTY_ID, 0);
    }

    public void cancelEnrollFingerprint() {
        enrollName = null;
        send(CMD_CANCEL, 0);
    }

    /** Removes the stored number, so identification no longer maps that template to a student. */
    public void deleteById(int id) {
        try {
            FingerUtil.getInstence().db.delete(Finger.class, org.xutils.db.sqlite.WhereBuilder.b("f_id", "=", id));
            if (listener != null) {
                listener.onFingerprintDelete(id);
            }
        } catch (Exception e) {
            tvTip.setText(e.getMessage());
        }
    }

    private void send(short cmd, int num) {
        try {
            FingerUtil.getInstence().sendCmd(cmd, num);
        } catch (Exception e) {
            // init() of FingerUtil never ran: no module configured
            tvTip.setText(R.string.msg_not_init);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onFinMsg(FinMsg msg) {
        if (enrollName == null) {
            return;
        }
        tvTip.setText(msg.getMsg());
        if (msg.getCmd() == CMD_GET_EMPTY_ID && msg.getState() == 0) {
            enrollId = msg.getNum();
            send(CMD_ENROLL, enrollId);
        } else if (msg.getCmd() == CMD_ENROLL && msg.getData() != null) {
            // the last reply of an enrolment carries the template buffer
            String name = enrollName;
            enrollName = null;
            if (msg.getState() != 0) {
                return;
            }
            try {
                FingerUtil.getInstence().db.save(new Finger(enrollId, name));
                if (listener != null) {
                    listener.onFingerprintAdd(enrollId, name);
                }
            } catch (Exception e) {
                tvTip.setText(e.getMessage());
            }
        } else if (msg.getState() != 0 && msg.getCmd() != CMD_ENROLL) {
            enrollName = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }
}
