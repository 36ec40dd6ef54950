/*
 * A full-screen dialog that shows one row per test client. Each row is stamped with the time of
 * that client's latest connect event, and a timer polls a shared power map to refresh the row's
 * power value. onCreate builds the rows and a map from client id to row position, then writes
 * diagnostic lines about the server and the project controllers into a scrolling text view. show
 * registers the dialog as connect listener on every controller and starts the timer. dismiss
 * clears every controller's listener and stops the timer, so the two calls are meant to pair.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.adapter.ItemConnectStatusRecyclerViewAdapter;
import com.mirefen.sport.bean.ConnectStatusItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.project.IPowerAndConnectListener;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.usb.IServer;
import com.mirefen.sport.usb.ServerFactory;
import com.mirefen.sport.utils.DateTimeUtils;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 连线状态
 */
public class ConnectStatusDialog extends FullScreenDialog implements IPowerAndConnectListener {
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_result)
    TextView tvResult;

    ItemConnectStatusRecyclerViewAdapter itemConnectStatusRecyclerViewAdapter;
    List<ConnectStatusItem> connectStatusItemList = new ArrayList<>();
    /**
     * Maps a client id to its index in connectStatusItemList, so onConnect can find the row
     * directly; it is built once, after sorting, and stays valid only while the list is not
     * reordered.
     */
    Map<Integer, Integer> map = new HashMap<>();
    /**
     * Holds the timer subscription; startTimer treats a non-empty container as "already running",
     * and dismiss clears it.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    ScrollingTextViewPresenter scrollingTextViewPresenter;

    public ConnectStatusDialog(@NonNull Context context) {
        super(context);
    }

    public ConnectStatusDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_status);
        ButterKnife.bind(this);
        if (Machine.getInstance().isSingleTest()) {
            ConnectStatusItem connectStatusItem = new ConnectStatusItem(Machine.getInstance().singleTestClientId);
            connectStatusItemList.add(connectStatusItem);
            map.put(Machine.getInstance().singleTestClientId, 0);
        } else {
            int clientId;
            // Ids that are not all digits get no row, so later connect events and power values for
            // them are never shown.
            for (String id : Machine.getInstance().hashSetClientIds) {
                if (MyRegexUtils.checkIsDigit(id)) {
                    clientId = Integer.parseInt(id);
                    ConnectStatusItem connectStatusItem = new ConnectStatusItem(clientId);
                    connectStatusItemList.add(connectStatusItem);
                }
                // Sorting happens after each add, so the list ends in ConnectStatusItem's natural
                // order before positions are assigned.
                Collections.sort(connectStatusItemList);
            }
            // Positions follow the sorted order; for example, if the sorted rows hold nums 3 then
            // 12, the map becomes {3→0, 12→1}.
            int i = 0;
            for (ConnectStatusItem item : connectStatusItemList) {
                map.put(item.num, i++);
            }
        }
        itemConnectStatusRecyclerViewAdapter = new ItemConnectStatusRecyclerViewAdapter(connectStatusItemList);
        recyclerView.setAdapter(itemConnectStatusRecyclerViewAdapter);
        // Next, change animations are turned off so the frequent per-row notifyItemChanged calls
        // redraw in place instead of cross-fading.
        itemConnectStatusRecyclerViewAdapter.notifyDataSetChanged();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvResult);
        scrollingTextViewPresenter.updateResult("server mode:" + ServerFactory.getInstance(MyApplication.getContext()).getMode()
                + ",type:" + ServerFactory.getInstance(MyApplication.getContext()).getClass().getSimpleName() + (Machine.getInstance().isSingleTest ? ",singleTest" : ",multiTest"));
        // The controller key set is printed in red when no controllers exist and in blue
        // otherwise, so an empty setup stands out.
        if (ProjectUtil.getControler().size() == 0) {
            scrollingTextViewPresenter.updateResult("project key set:" + ProjectUtil.getControler().keySet(), Color.RED);
        } else {
            scrollingTextViewPresenter.updateResult("project key set:" + ProjectUtil.getControler().keySet(), Color.BLUE);
        }
        for (int id : ProjectUtil.getControler().keySet()) {
            ProIml proIml = ProjectUtil.getControler().get(id);
            scrollingTextViewPresenter.updateResult("project id:" + id + "," + proIml.toString() + ",status:" + proIml.getTestState());
        }
    }

    @Override
    public void show() {
        super.show();
        // 设置检查连接
        if (Machine.getInstance().deviceType == Constant.DeviceType.StepPro) {
            // Only StepPro devices switch on connection checking in the server.
            ServerFactory.getInstance(mContext).setCheckConnect(true);
        }
        // 注册接收
        for (ProIml proIml : ProjectUtil.getControler().values()) {
            // Each controller now reports connect events to onConnect; dismiss sets every listener
            // back to null.
            proIml.setConnectListener(this);
        }
        // 开始定时刷新
        startTimer();
    }

    @OnClick({R.id.rl_close})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.rl_close) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 取消注册接收
        for (ProIml iml : ProjectUtil.getControler().values()) {
            iml.setConnectListener(null);
        }
        // 取消注册定时器
        disposables.clear();
    }

    @Override
    public void onConnect(int targetId, int powerLevel) {
        // Events for ids that have no row are ignored.
        if (map.containsKey(targetId)) {
            int position = map.get(targetId);
            ConnectStatusItem item = connectStatusItemList.get(position);
            item.connectTime = DateTimeUtils.hmssSdf.format(new Date());
            itemConnectStatusRecyclerViewAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 开始定时
     */
    private void startTimer() {
        // Stops a second subscription from being added if show runs again before dismiss.
        if (disposables.size() > 0) return;
        long period = 1;
        // In multi-test mode with five or more clients, the refresh slows to every 2 seconds; with
        // 6 clients, ticks come at 1 s, 3 s, 5 s and so on, because the first delay stays 1
        // second.
        if (!Machine.getInstance().isSingleTest && Machine.getInstance().hashSetClientIds.size() >= 5) {
            period = 2;
        }
        // The interval runs on the io scheduler but is observed on the main thread, because onNext
        // touches views.
        disposables.add(
                Observable.interval(1, period, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Long>() {
                            @Override
                            public void onNext(Long aLong) {
                                tvTime.setText(DateTimeUtils.hmsSdf.format(new Date()));
                                // 更新功率值
                                for (int i = 0; i < connectStatusItemList.size(); i++) {
                                    ConnectStatusItem item = connectStatusItemList.get(i);
                                    int id = item.getNum();
                                    // Clients with no entry in IServer.powerMap show a power of 0
                                    // rather than keeping a stale value.
                                    if (IServer.powerMap.containsKey(id))
                                        item.setValue(IServer.powerMap.get(id));
                                    else
                                        item.setValue(0);
                                    itemConnectStatusRecyclerViewAdapter.notifyItemChanged(i);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        }));
    }
}
