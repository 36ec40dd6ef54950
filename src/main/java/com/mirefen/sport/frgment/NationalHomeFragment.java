/*
 * Home screen whose layout depends on appType: 2 uses the children layout together with a
 * ChildrenHomeBottomPresenter, and any other value uses the national layout. The fragment
 * registers with Machine for project-name and platform-type changes and applies both once at
 * creation. onValueChange then sets the header channel and shows or hides the multi-test button.
 * Back needs a second press within 3 seconds, which finishes the activity and opens the Android
 * system settings. The bound buttons all navigate through showFragmentById.
 */
package com.mirefen.sport.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.presenter.ChildrenHomeBottomPresenter;
import com.mirefen.sport.utils.SpeakUtils;
import com.mirefen.sport.view.Headlayout;

import common.lib.utils.ScreenUtils;

public class NationalHomeFragment extends BaseFragment implements Machine.OnSaveValueChangeListener {

    @BindView(R.id.home_button_multi_test)
    RelativeLayout homeButtonMultiTest;
    @BindView(R.id.rl_data_manager)
    RelativeLayout rlDataManager;
    @BindView(R.id.rl_query)
    RelativeLayout rlQuery;
    @BindView(R.id.rl_goto_start)
    RelativeLayout rlGotoStart;
    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;
    ChildrenHomeBottomPresenter mChildrenHomeBottomPresenter;
    @BindView(R.id.view_split)
    View viewSplit;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        if(Machine.getInstance().appType!= 2){
            view = inflater.inflate(R.layout.frg_nation_home, container, false);
        }else {
            view = inflater.inflate(R.layout.frg_children_home, container, false);
        }
        ButterKnife.bind(this, view);
        if(Machine.getInstance().appType==2){//如果是儿童大图
            mChildrenHomeBottomPresenter=new ChildrenHomeBottomPresenter(this,view);
        }

        // Both listeners are registered under this class's simple name as the identifying tag.
        Machine.getInstance().addOnSaveValueChangeListener("key_project_name", getClass().getSimpleName(), this);
        Machine.getInstance().addOnSaveValueChangeListener("key_platform_type", getClass().getSimpleName(), this);
        // The current values are applied once right away. If headlayout is still null at this
        // point, onValueChange returns without doing anything.
        onValueChange("key_project_name");
        onValueChange("key_platform_type");
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar is hidden on the current activity as soon as the fragment is created.
        ScreenUtils.hideNavigationBar(MyApplication.getCurrActivity(), false);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the screen becomes visible, the children bottom presenter is re-initialised;
        // it is null for other appTypes.
        if(!hidden) {
            if(mChildrenHomeBottomPresenter!=null)
                mChildrenHomeBottomPresenter.init();
        }
    }

    /**
     * Holds the elapsedRealtime of the last back press that showed the exit hint.
     */
    long clickTime;

    /***********************************************************************************************
     * 点击退出 进入安卓设置界面
     */
    @Override
    public void onGoBackClick(Headlayout head) {
        // Example: a press at 10000 ms shows the hint and stores 10000; a press at 12000 ms (2000
        // ms later) exits; a press at 14000 ms instead (4000 ms later) would show the hint again.
        if (SystemClock.elapsedRealtime() - clickTime > 3000) {
            ToastUtils.showShort(R.string.msg_click_again_exit);
            clickTime = SystemClock.elapsedRealtime();
        } else {
            // The host activity is finished first, then the system settings screen is started with
            // the standard settings action.
            mHomeActivity.finish();
            Intent intent = new Intent("android.settings.SETTINGS"); //系统设置界面
            startActivity(intent);
        }
    }

    @Override
    public void onChannelClickListener() {

    }

    /**
     * Read from the application context when the fragment is constructed; it is appended to the
     * project name in the header title.
     */
    String name = MyApplication.getContext().getString(R.string.tester);

    @Override
    public void afterSetOnHeadClickListener(Headlayout head) {
        super.afterSetOnHeadClickListener(head);
        headlayout.setTitle(Machine.getInstance().projectName +name);
    }

    @Override
    public String getGoBackString() {
        return MyApplication.getContext().getString(R.string.ui_exit);
    }

    @Override
    public void setLayoutOnTouchListener(View layout) {

    }

    @Override
    public boolean isTitleEnabled() {
        // Returning false keeps the header title from acting on clicks for this screen.
        return false;
    }


    @Override
    public void onValueChange(String key) {
        if (headlayout == null) {
            return;
        }
        switch (key) {
            case "key_project_name":
                // Long-running devices show an empty channel; all other devices show Machine's
                // current channel.
                if(Machine.getInstance().isLongRunningDevice()){//如果是长周期 不显示通道
                    headlayout.setChannel("");
                }
                else {
                    headlayout.setChannel(Machine.getInstance().channel);
                }
                break;
            case "key_platform_type": //平台改变，隐藏 或者显示 多功能测试按钮
                int deviceType = Machine.getInstance().deviceType;
                // The multi-test button and its divider are visible only for TimeTypePro and
                // BasketBallDribblingPro.
                if (deviceType == Constant.DeviceType.TimeTypePro || deviceType == Constant.DeviceType.BasketBallDribblingPro) {
                    homeButtonMultiTest.setVisibility(View.VISIBLE);
                    viewSplit.setVisibility(View.VISIBLE);
                } else {
                    homeButtonMultiTest.setVisibility(View.GONE);
                    viewSplit.setVisibility(View.GONE);
                }
                break;
        }
    }

    @OnClick({R.id.rl_data_manager, R.id.rl_goto_start, R.id.rl_setting, R.id.rl_query, R.id.home_button_multi_test})
    public void onViewClicked(View view) {
        // Every bound button opens the fragment matching its view id; the start button also speaks
        // the welcome text.
        showFragmentById(view.getId());

        if (view.getId() == R.id.rl_goto_start) {
            SpeakUtils.broadcastHint(Machine.getInstance().getWelcome());
            Log.e("欢迎", "欢迎3");
        }
    }

}
