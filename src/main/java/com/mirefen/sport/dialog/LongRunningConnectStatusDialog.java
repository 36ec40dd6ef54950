/*
 * Shows a live connection-status list of the vest entries held by LongRunningPresenter. show()
 * registers this dialog as the connect listener on every controller from
 * ProjectUtil.getControler() and starts a repeating timer. On each tick the timer redraws the
 * clock label and refreshes the adapter. dismiss() undoes both steps, removing the listeners and
 * stopping the timer, so the two calls must stay paired.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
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

import com.mirefen.sport.R;
import com.mirefen.sport.adapter.LongRunningItemConnectStatusRecyclerViewAdapter;
import com.mirefen.sport.bean.ConnectStatusItem;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.project.IPowerAndConnectListener;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.DateTimeUtils;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LongRunningConnectStatusDialog extends FullScreenDialog implements IPowerAndConnectListener {

    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_time)
    TextView tvTime;
    List<ConnectStatusItem> connectStatusItemList = new ArrayList<>();
    LongRunningItemConnectStatusRecyclerViewAdapter itemConnectStatusRecyclerViewAdapter;
    @BindView(R.id.tv_result)
    TextView tvResult;
    ScrollingTextViewPresenter scrollingTextViewPresenter;

    public LongRunningConnectStatusDialog(@NonNull Context context) {
        super(context);
    }

    public LongRunningConnectStatusDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_status);
        ButterKnife.bind(this);

        // The adapter starts from the presenter's vest list, and each timer tick passes the
        // presenter's current list to refresh.
        itemConnectStatusRecyclerViewAdapter=new LongRunningItemConnectStatusRecyclerViewAdapter(LongRunningPresenter.getInstance().getVestInfos());
        recyclerView.setAdapter(itemConnectStatusRecyclerViewAdapter);
        itemConnectStatusRecyclerViewAdapter.notifyDataSetChanged();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void show() {

        // super.show() runs first so that onCreate has bound tvTime and built the adapter before
        // the timer's first tick touches them.
        super.show();
        // Each controller gets this dialog as its listener, so their connection events reach
        // onConnect while the dialog is open.
        Iterator<ProIml> it = ProjectUtil.getControler().values().iterator();
        while (it.hasNext()) {
            ProIml proIml = it.next();
            proIml.setConnectListener(this);
        }
        startTimer();
    }



    @OnClick({R.id.rl_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_close:
                dismiss();
                break;
        }
    }


    @Override
    public void dismiss() {
        // The listeners are set back to null so controllers stop calling into a closed dialog.
        // clear() disposes the timer and leaves the CompositeDisposable reusable, so its size
        // drops to 0 and the next show() can start a new timer.
        super.dismiss();
        Collection<ProIml> collection = ProjectUtil.getControler().values();
        Iterator<ProIml> iterator = collection.iterator();
        while (iterator.hasNext()) {
            ProIml iml = iterator.next();
            iml.setConnectListener(null);
        }
        disposables.clear();
    }

    /**
     * Maps a target id to its row position in connectStatusItemList; onConnect uses it to find the
     * row to stamp.
     */
    Map<Integer, Integer> map = new HashMap<>();

    @Override
    public void onConnect(int targetId, int powerLevel) {
        // Target ids with no entry in the map are ignored. For a known id, only that row gets the
        // current time in hmssSdf format and is redrawn.
        if (map.containsKey(targetId)) {
            int index = map.get(targetId);
            ConnectStatusItem item = connectStatusItemList.get(index);
            item.connectTime = DateTimeUtils.hmssSdf.format(new Date());
            itemConnectStatusRecyclerViewAdapter.notifyItemChanged(index);
        }
    }

    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A non-empty disposables set means a timer is already running, so calling show() again before
     * dismiss() does not stack a second interval.
     */
    private void startTimer() {

        if (disposables.size() > 0)
            return;

        // The first tick comes after 1 s and later ones every 2 s, so opening at 0 s gives updates
        // at 1, 3, 5 s. Ticks are counted on the io scheduler but delivered on the main thread, so
        // onNext can touch views.
        disposables.add(Observable
                .interval(1, 2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long value) {
                        // The label shows the current time followed by the entry count in
                        // brackets, for example "…    [12]" when the presenter holds 12 vest
                        // entries.
                        tvTime.setText(DateTimeUtils.hmsSdf.format(new Date())+"    ["+LongRunningPresenter.getInstance().getVestInfos().size()+"]");

                        itemConnectStatusRecyclerViewAdapter.refresh(LongRunningPresenter.getInstance().getVestInfos());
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
