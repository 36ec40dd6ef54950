/*
 * Home screen of the app. It shows a grid of buttons whose set depends on the device type, a title
 * that shows a running clock while the screen is visible, and a back button that leaves the app on
 * a double press. The fragment registers itself with Machine as a listener for the platform-type
 * setting and rebuilds the button list whenever that setting changes. Button clicks are routed
 * through HomeActivity. While the database is not initialized, only the exit button works, and
 * every other click retries database setup. Some buttons first require a successful login through
 * LoginDialog, and more of them do when the HIGHLEVEL preference is set.
 */
package com.mirefen.sport.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.AbstractButtonRecyclerViewAdapter;
import com.mirefen.sport.adapter.HomeButtonRecyclerViewAdapter;
import com.mirefen.sport.bean.ButtonItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.dialog.LoginDialog;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.SystemUtils;
import com.mirefen.sport.view.Headlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements Machine.OnSaveValueChangeListener {
    /**
     * Suffix appended to the project name for the header title.
     */
    String name = MyApplication.getContext().getString(R.string.tester);

    /**
     * The clock timer and its task are created together in showTime and cleared together in
     * cancelTime; a null timer means no clock is running.
     */
    Timer timer;
    TimerTask task;
    HomeButtonRecyclerViewAdapter mAdapter;
    List<ButtonItem> list;
    /**
     * Elapsed-realtime stamp of the last back press that only showed the exit hint; it is zero
     * until the first press.
     */
    long clickTime;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_home, container, false);
        ButterKnife.bind(this, view);

        // The adapter starts empty; onValueChange fills it from a string-array resource.
        mAdapter = new HomeButtonRecyclerViewAdapter(
                new ArrayList<>(),
                new AbstractButtonRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ButtonItem buttonItem) {
                        // Navigation only happens once the database is ready. Every branch inside
                        // returns, so the code after this block runs only when the database is not
                        // ready.
                        if (Machine.getInstance().dbInitFlag) {
                            // The multi-test button opens a screen chosen by device kind.
                            // Dual-position devices pick by project name, long-running devices
                            // open the running screen, and all other devices open the button's own
                            // target.
                            if (buttonItem.getId() == R.id.home_button_multi_test) {
                                if (Machine.getInstance().isTowDetectDevice()) {//双机位
                                    // The first two project names open the 50 m screen, the third
                                    // opens the 30 m screen, and any other project opens the round
                                    // variant.
                                    switch (Machine.getInstance().projectName) {
                                        case "60米肩梯跑":
                                        case "50米跑":
                                            showFragmentById(R.id.home_button_multi_test_50m);
                                            break;
                                        case "400米疏散物资救援人":
                                            showFragmentById(R.id.home_button_multi_test_30m);
                                            break;
                                        default:
                                            showFragmentById(R.id.home_button_multi_test_50m_round);
                                            break;
                                    }
                                } else if (Machine.getInstance().isLongRunningDevice()) {
                                    showFragmentById(R.id.home_button_multi_test_running);
                                } else {
                                    mHomeActivity.showFragmentById(buttonItem);
                                }
                                return;
                            }
                            // With HIGHLEVEL set, the settings, tools, query, data and file
                            // buttons open only after a successful login; without it, only the
                            // wifi module setting is guarded.
                            if (SPUtils.getInstance().getBoolean("HIGHLEVEL")) {
                                switch (buttonItem.getId()) {
                                    case R.id.button_wifi_module_setting:
                                    case R.id.button_log_analyze:
                                    case R.id.button_debug_tool:
                                    case R.id.home_button_query:
                                    case R.id.home_button_data_manager:
                                    case R.id.home_button_base_setting:
                                    case R.id.home_button_file_manager:
                                        new LoginDialog(mContext, HomeFragment.this)
                                                .show(new LoginDialog.LoginCallBack() {
                                                    @Override
                                                    public void onLoginSuccess(String phone) {
                                                        mHomeActivity.showFragmentById(buttonItem);
                                                    }
                                                });
                                        return;
                                    default:
                                        mHomeActivity.showFragmentById(buttonItem);
                                        return;
                                }
                            } else {
                                if (buttonItem.getId() == R.id.button_wifi_module_setting) {
                                    new LoginDialog(mContext, HomeFragment.this)
                                            .show(new LoginDialog.LoginCallBack() {
                                                @Override
                                                public void onLoginSuccess(String phone) {
                                                    mHomeActivity.showFragmentById(buttonItem);
                                                }
                                            });
                                    return;
                                } else {
                                    mHomeActivity.showFragmentById(buttonItem);
                                    return;
                                }
                            }
                        }
                        // Without an initialized database the exit button still works. Any other
                        // click shows the failure and asks HomeActivity to try database setup
                        // again.
                        if (buttonItem.getId() == R.id.button_exit) {
                            mHomeActivity.showFragmentById(buttonItem);
                        } else {
                            ToastUtils.showShort(mContext.getString(R.string.msg_db_init_failed));
                            if (mHomeActivity != null)
                                mHomeActivity.initDb();
                        }
                    }
                }
        );

        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Listens for platform-type changes under this class's simple name, then applies the
        // current value once so the buttons appear at creation. That call does nothing while
        // headlayout is still null.
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_type", this.getClass().getSimpleName(), this);
        onValueChange("key_platform_type");
        return view;
    }

    @Override
    public void onGoBackClick(Headlayout v) {
        // Back exits only if pressed twice within 3000 ms. A press at elapsed 10000, with the last
        // stamp at 5000, shows the hint and stores 10000. A second press at 11500, 1500 ms later,
        // finishes HomeActivity and opens the system settings screen.
        if (SystemClock.elapsedRealtime() - clickTime > 3000) {
            ToastUtils.showShort(R.string.msg_click_again_exit);
            clickTime = SystemClock.elapsedRealtime();
            return;
        }
        mHomeActivity.finish();
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void setLayoutOnTouchListener(View view) {

    }

    /**
     * Sets the initial title to the project name plus the tester suffix; once the clock runs, it
     * replaces this title every second.
     */
    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        headlayout.setTitle(Machine.getInstance().projectName + name);
    }

    /**
     * Cancels and clears both objects so showTime can build a new timer; calling it when nothing
     * runs does nothing.
     */
    private void cancelTime() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Starts at most one clock. The task fires at once and then every 1000 ms, adding the stored
     * NETTIME offset (0 when absent) to the device clock and formatting the sum. It sets the title
     * on the UI thread because Timer tasks run on their own thread.
     */
    private void showTime() {
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    long millis = SPUtils.getInstance().getLong("NETTIME", 0);
                    String time = TimeUtils.millis2String(millis + System.currentTimeMillis());
                    ThreadUtils.runOnUiThread(() -> headlayout.setTitle(time));
                }
            };
            timer.scheduleAtFixedRate(task, 0, 1000);
        }
    }

    /**
     * Hiding the fragment stops the clock and showing it restarts it, matching onPause and
     * onResume. Each change also turns connection checking on in ServerFactory.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ServerFactory.getInstance(mContext).setCheckConnect(true);
        if (hidden) {
            cancelTime();
        } else {
            showTime();
        }
    }

    @Override
    public boolean isTitleEnabled() {
        return true;
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_exit);
    }

    /**
     * Tapping the channel area shows this device's local IP address in a dialog without buttons.
     */
    @Override
    public void onChannelClickListener() {
        new CommonDialog(mContext)
                .setTitle(mContext.getString(R.string.ui_ip_address))
                .setTip(SystemUtils.getLocalIpAddress())
                .hideButtons()
                .show();
    }

    /**
     * Only the platform-type key is handled. Branches are tried in order and the first match wins,
     * so a device type listed in two branches, such as RunningAlongPro, gets the jump-long
     * buttons. Long-running devices get the multi-only buttons and an empty channel, and every
     * other branch shows Machine's channel.
     */
    @Override
    public void onValueChange(String key) {
        if (headlayout == null)
            return;
        switch (key) {
            case "key_platform_type":
                if (Machine.getInstance().isLongRunningDevice()) {
                    list = getImgButtons(R.array.home_buttons_only_multi);
                    mAdapter.refresh(list);
                    headlayout.setChannel("");
                } else if (Machine.getInstance().deviceType == Constant.DeviceType.StandingLongJumpPro
                        || Machine.getInstance().deviceType == Constant.DeviceType.Running50RoundPro
                        || Machine.getInstance().deviceType == 24
                        || Machine.getInstance().deviceType == Constant.DeviceType.RunningAlongPro) {
                    list = getImgButtons(R.array.home_buttons_jump_long);
                    mAdapter.refresh(list);
                    headlayout.setChannel(Machine.getInstance().channel);
                } else if (Machine.getInstance().isTowDetectDevice()) {
                    list = getImgButtons(R.array.home_buttons_hide_single_test);
                    mAdapter.refresh(list);
                    headlayout.setChannel(Machine.getInstance().channel);
                } else if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
                    list = getImgButtons(R.array.home_buttons_eyes_test);
                    mAdapter.refresh(list);
                    headlayout.setChannel(Machine.getInstance().channel);
                } else if (Machine.getInstance().deviceType == Constant.DeviceType.DynamometerPro ||
                        Machine.getInstance().deviceType == Constant.DeviceType.RunningAlongPro){
                    list = getImgButtons(R.array.home_buttons_only_single_test);
                    mAdapter.refresh(list);
                    headlayout.setChannel(Machine.getInstance().channel);
                }else {
                    // Device types not matched above fall to this switch: the three walking and
                    // step types hide the single test, and all others get the full button set.
                    switch (Machine.getInstance().deviceType) {
                        case Constant.DeviceType.SixMinuteWalkPro:
                        case Constant.DeviceType.XWCPro:
                        case Constant.DeviceType.StepPro:
                            list = getImgButtons(R.array.home_buttons_hide_single_test);
                            mAdapter.refresh(list);
                            headlayout.setChannel(Machine.getInstance().channel);
                            break;
                        default:
                            list = getImgButtons(R.array.home_buttons);
                            mAdapter.refresh(list);
                            headlayout.setChannel(Machine.getInstance().channel);
                            break;
                    }
                }
        }
    }

    /**
     * The clock runs only between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        showTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTime();
    }
}
