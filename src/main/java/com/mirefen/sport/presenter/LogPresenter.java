/*
 * Shows a debug log panel. While visible, it listens on EventBus and shows the latest sent line,
 * the latest received line (each stamped with the time) and an LED text in three TextViews.
 * Visibility follows Machine.isShowLog: the constructor subscribes to changes of key_show_log and
 * applies the current value at once.
 */
package com.mirefen.sport.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class LogPresenter implements Machine.OnSaveValueChangeListener {
    @BindView(R.id.tv_send_log)
    TextView tvSendLog;
    @BindView(R.id.tv_receive_log)
    TextView tvReceiveLog;
    @BindView(R.id.tv_led)
    TextView tvLed;
    View rootView;
    /**
     * The pattern gives hours, minutes, seconds and milliseconds followed by ": ", for example
     * "09:05:03:007: ".
     */
    public static final SimpleDateFormat logSdf = new SimpleDateFormat("HH:mm:ss:SSS: ");

    public LogPresenter(View rootView) {
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);
        Machine.getInstance().addOnSaveValueChangeListener("key_show_log", getClass().getSimpleName(), this);
        onValueChange("key_show_log");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_receive_log")
    public void receiveLog(String msg) {
        msg = logSdf.format(new Date()) + msg;
        // Each message replaces the previous text instead of being appended.
        tvReceiveLog.setText(msg);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_send_log")
    public void sendLog(String msg) {
        msg = logSdf.format(new Date()) + msg;

        tvSendLog.setText(msg);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_led_index_num")
    public void ledErrorNum(String msg) {
        tvLed.setText(msg);
    }

    /**
     * Events are received only while the panel is shown, because hideLog unregisters this
     * presenter.
     */
    public void showLog() {
        EventBus.getDefault().register(this);
        rootView.setVisibility(View.VISIBLE);
    }

    public void hideLog() {
        EventBus.getDefault().unregister(this);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onValueChange(String key) {
        if (Machine.getInstance().isShowLog)
            showLog();
        else
            hideLog();
    }
}
