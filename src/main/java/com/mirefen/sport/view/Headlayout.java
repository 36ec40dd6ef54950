/*
 * Reusable header bar inflated from a layout, holding back text, title, camera icon, channel
 * indicator, multi-control and save checkboxes, and a save button. Taps on these views go to one
 * OnHeadClickListener, which also sets up the bar's texts and enabled states when it is attached.
 * The camera icon follows the machine's face-recognition setting, both at construction and
 * whenever Machine reports a change to that key. Screens switch between save and multi-control
 * modes through the visibility helpers.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

public class Headlayout extends LinearLayout implements Machine.OnSaveValueChangeListener {
    @BindView(R.id.view_camera)
    View viewCamera;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.cb_multi_save)
    CheckBox cbSave;
    @BindView(R.id.cb_multi_control)
    CheckBox cbMultiControl;
    @BindView(R.id.rl_multi_control)
    RelativeLayout rlMultiControl;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.iv_channel)
    ImageView ivChannel;
    @BindView(R.id.tv_channel)
    TextView tvChannel;
    @BindView(R.id.rl_channel)
    RelativeLayout rlChannel;
    /**
     * Stays null until setOnHeadClickListener is called; until then, taps are ignored.
     */
    OnHeadClickListener mOnHeadClickListener;


    public Headlayout(Context context) {
        super(context);
        initView();
    }

    public Headlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Headlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Extends OnLongClickListener so the same object also receives long presses on the channel
     * area.
     */
    public interface OnHeadClickListener extends View.OnLongClickListener {
        void onGoBackClick(Headlayout headlayout);

        void onTitleClick();

        void onSaveClick();

        void onChannelClickListener();

        void onCameraClick();

        String getGoBackString();

        boolean isTitleEnabled();

        /**
         * Called first when the listener is attached, before the bar reads getGoBackString and
         * isTitleEnabled.
         */
        void afterSetOnHeadClickListener(Headlayout headlayout);
    }

    public CheckBox getCbMultiControl() {
        return cbMultiControl;
    }

    public CheckBox getCheckBoxSave() {
        return cbSave;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvChannel() {
        return tvChannel;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_headlayout, this);
        // Binding must run before any @BindView field is used; the visibility line below depends
        // on it.
        ButterKnife.bind(this, view);
        // Subscribes to face-recognition setting changes, which onValueChange handles; the line
        // below applies the current value.
        Machine.getInstance().addOnSaveValueChangeListener("key_is_open_face_recognition", getClass().getName(), this);
        viewCamera.setVisibility(Machine.getInstance().isOpenFaceRecognition ? VISIBLE : GONE);
    }

    @OnClick({R.id.view_camera, R.id.tv_back, R.id.btn_save, R.id.tv_title, R.id.rl_channel})
    public void onViewClicked(View view) {
        // Without a listener, taps on any of the bound views do nothing.
        if (mOnHeadClickListener == null)
            return;
        switch (view.getId()) {
            case R.id.tv_back:
                mOnHeadClickListener.onGoBackClick(this);
                break;
            case R.id.tv_title:
                mOnHeadClickListener.onTitleClick();
                break;
            case R.id.view_camera:
                mOnHeadClickListener.onCameraClick();
                break;
            case R.id.btn_save:
                mOnHeadClickListener.onSaveClick();
                break;
            case R.id.rl_channel:
                mOnHeadClickListener.onChannelClickListener();
                break;
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * true hides the whole multi-control row; false shows it in multi-start mode, with the control
     * box visible and the save box hidden.
     */
    public void hideMultiStart(boolean b) {
        if (b) {
            rlMultiControl.setVisibility(GONE);
        } else {
            rlMultiControl.setVisibility(VISIBLE);
            cbMultiControl.setVisibility(VISIBLE);
            cbSave.setVisibility(GONE);
        }
    }

    /**
     * Final-save mode: the row shows only the save checkbox, and the separate save button is
     * hidden.
     */
    public void showFinalSave() {
        rlMultiControl.setVisibility(VISIBLE);
        cbMultiControl.setVisibility(GONE);
        cbSave.setVisibility(VISIBLE);
        btnSave.setVisibility(GONE);
    }

    public void showSave() {
        btnSave.setVisibility(VISIBLE);
    }

    public void hideSave() {
        btnSave.setVisibility(GONE);
    }

    public boolean btnSaveIsShow() {
        return btnSave.getVisibility() == VISIBLE;
    }


    /**
     * The last image resource applied to the channel icon; 0 means none yet, so the first real id
     * is always applied.
     */
    public int mChannelResId = 0;

    /**
     * Returns true only when the image actually changes, so repeated calls with the same id do not
     * reset the background.
     */
    public boolean setChannelImg(@DrawableRes int imgResId) {
        if (mChannelResId != imgResId) {
            mChannelResId = imgResId;
            ivChannel.setBackgroundResource(imgResId);
            return true;
        }
        return false;
    }

    public void setChannelLost(boolean lost) {
        int imgResId;
        // Chooses the lost or normal channel icon; setChannelImg skips the update when that icon
        // is already shown.
        if (lost) {
            imgResId = R.mipmap.ic_channel_lose;
        } else {
            imgResId = R.mipmap.ic_channel;
        }
        setChannelImg(imgResId);
    }

    public void setChannel(int channel) {
        // Prefixes the number with the channel label, so 3 shows as 信道3.
        tvChannel.setText("信道" + channel);
    }

    public void setChannel(String channel) {
        tvChannel.setText(channel);
    }

    public void setOnHeadClickListener(OnHeadClickListener listener) {
        mOnHeadClickListener = listener;
        if (mOnHeadClickListener != null) {
            mOnHeadClickListener.afterSetOnHeadClickListener(this);
            tvBack.setText(mOnHeadClickListener.getGoBackString());
            // The single isTitleEnabled flag enables or disables both the title and the channel
            // area.
            tvTitle.setEnabled(mOnHeadClickListener.isTitleEnabled());
            rlChannel.setEnabled(mOnHeadClickListener.isTitleEnabled());
            // Long presses on the channel area go to the listener itself, through its
            // OnLongClickListener side.
            rlChannel.setOnLongClickListener(listener);
        }
    }

    public void hideCamera(boolean b) {
        viewCamera.setVisibility(b ? GONE : VISIBLE);
    }


    @Override
    public void onValueChange(String key) {
        // Only the face-recognition key is handled; any other key is ignored.
        switch (key) {
            case "key_is_open_face_recognition":
                viewCamera.setVisibility(Machine.getInstance().isOpenFaceRecognition ? VISIBLE : GONE);
                break;
        }
    }
}
