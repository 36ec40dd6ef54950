/*
 * Shows a full-screen list of scores to be written to IC cards and tracks progress as the
 * RfidThread singleton reports card events. show must be called to bind a list: it registers the
 * dialog as the thread's listener, maps each student number to its row and resets the counters.
 * Write results are stored in the adapter and the row is refreshed. Once every row has a distinct
 * successful write, the dialog closes itself through the same path as the close button, which
 * reports success or a partial count to the save listener, and dismiss then unregisters the
 * listener.
 */
package com.calbera.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hh.rfidlib.R;
import com.calbera.CallbackListener;
import com.calbera.ISaveListener;
import com.calbera.IWriteScore;
import com.calbera.RfidCmd;
import com.calbera.RfidMsg;
import com.calbera.RfidThread;
import com.mirefen.sport.dialog.FullScreenDialog;
import com.mirefen.sport.presenter.ScrollingTextViewPresenter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将数据写入IC卡的对话框
 */
public class WriteDataToICCardDialog extends FullScreenDialog implements CallbackListener, View.OnClickListener {

    RelativeLayout rlClose;
    RecyclerView recyclerView;
    TextView tvTip;
    TextView tvTitle;

    String unit = "";

    String title = "";

    /**
     * Maps student number to row position. A card number reported by the reader is looked up here,
     * so a row is found only when those two values match.
     */
    Map<String, Integer> map = new HashMap<>();

    ScrollingTextViewPresenter scrollingTextViewPresenter;

    private WriteDataToICCardRecyclerViewAdapter recyclerViewAdapter;

    ISaveListener mSaveScoreListener;
    List<IWriteScore> list;

    /**
     * Number of distinct cards written successfully, compared with the list size to decide
     * completion.
     */
    int count = 0;

    private final Set<String> writtenCards = new HashSet<>();

    /**
     * 设置对话框的配色
     */
    public enum  StyleColor {
        Red, Blue, Green;
    }

    public WriteDataToICCardDialog(@NonNull Context context, StyleColor styleColor) {
        super(context, getStyle(styleColor));
    }

    /**
     * Red shares the default branch, which returns the red style.
     */
    private static int getStyle(StyleColor styleColor) {
        switch (styleColor) {
            case Blue:
                return R.style.RfidStyleBlue;
            case Green:
                return R.style.RfidStyleGreen;
            case Red:
            default:
                return R.style.RfidStyleRed;
        }
    }

    public WriteDataToICCardDialog  show(List<IWriteScore> list) {
        // super.show runs onCreate on first display, so the views used below exist only after this
        // call.
        super.show();
        map.clear();
        writtenCards.clear();
        count = 0;
        tvTip.setText("");
        tvTitle.setText(title);
        this.list = list;
        // If a student number appears twice, the later position wins.
        for (int i = 0; i < list.size(); i++) {
            IWriteScore s = list.get(i);
            map.put(s.getStuNum(), i);
        }

        recyclerViewAdapter = new WriteDataToICCardRecyclerViewAdapter(list, unit);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
        // From here on, the reader thread's callbacks come to this dialog until dismiss clears
        // them.
        RfidThread.getInstance().setListener(this);
        return this;
    }

    public WriteDataToICCardDialog setSaveScoreListener(ISaveListener saveScoreListener) {
        this.mSaveScoreListener = saveScoreListener;
        return this;
    }

    public WriteDataToICCardDialog setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public WriteDataToICCardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_write_to_score);
        tvTitle = findViewById(R.id.tv_title);
        rlClose = findViewById(R.id.rl_close);
        rlClose.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        tvTip = findViewById(R.id.tv_tip);
        scrollingTextViewPresenter = new ScrollingTextViewPresenter(tvTip);
    }

    @Override
    public void onOpenSerialSuccess(String serial) {

    }

    @Override
    public void onOpenSerialFailed(String serial) {

    }

    @Override
    public void onInitFailed(String serial, String msg) {

    }

    @Override
    public void onInitSuccess(String serial) {

    }

    @Override
    public void onInitKeyFailed(String msg) {

    }

    @Override
    public void onInitKeySuccess() {

    }

    @Override
    public void onFindCard(String card) {
        scrollingTextViewPresenter.updateResult(String.format("写入:%s", card));
        if (mSaveScoreListener != null) {
            mSaveScoreListener.soundCard();
        }
        // A row refreshes only when its card is found in the map and the position is still inside
        // the list.
        if (recyclerViewAdapter != null && map.containsKey(card)) {
            int position = map.get(card);
            if (position < list.size()) {
                recyclerViewAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onReadBlockSuccess(RfidMsg msg) {
        // Only a read of sector 1, block 0 plays the sound and shows the card; reads of other
        // blocks are ignored.
        if (msg.sec == 1 && msg.block == 0) {
            if (mSaveScoreListener != null) {
                mSaveScoreListener.soundCard();
            }
            scrollingTextViewPresenter.updateResult(msg.card);
        }
    }

    @Override
    public void onReadBlockFailed(String cardNum, String msg) {

    }

    @Override
    public void onWriteBlock(String cardNum, boolean isSuccess, String msg) {
        // Before show there is no adapter, so write events are dropped.
        if (recyclerViewAdapter == null) {
            return;
        }

        if (isSuccess) {
            if (mSaveScoreListener != null) {
                mSaveScoreListener.soundCard();
            }
            scrollingTextViewPresenter.updateResult(String.format("%s,写入成功", cardNum), Color.GREEN);
            if (map.containsKey(cardNum)) {
                int position = map.get(cardNum);
                if (position < list.size()) {
                    // Counts each card once. A card written twice is counted only the first
                    // time, so count reaches the list size only when every row is done.
                    if (writtenCards.add(cardNum)) {
                        count++;
                    }
                    recyclerViewAdapter.addResult(cardNum, RfidCmd.WRITE_SUCCESS);
                    recyclerViewAdapter.notifyItemChanged(position);
                    // With 3 rows, the first two writes show 1/3 and 2/3; the third triggers the
                    // hint and the close path.
                    if (count == list.size()) {
                        String msgStr = "处理完成";
                        if (mSaveScoreListener != null) {
                            mSaveScoreListener.hint(msgStr);
                        }
                        // Closes through the click handler, so completion reports onSaveSuccess
                        // and dismisses in one path.
                        onClick(rlClose);
                    } else {
                        scrollingTextViewPresenter.updateResult(String.format("已处理%s/%s", count, list.size()));
                    }
                }
            }
        } else {
            // A failure is recorded in the adapter even for cards not in the list, but the row and
            // tip update only for listed cards. A later success for the same card overwrites the
            // failure.
            recyclerViewAdapter.addResult(cardNum, RfidCmd.WRITE_FAILED);
            if (map.containsKey(cardNum)) {
                int position = map.get(cardNum);
                if (position < list.size()) {
                    recyclerViewAdapter.addResult(cardNum, RfidCmd.WRITE_FAILED);
                    recyclerViewAdapter.notifyItemChanged(position);
                    scrollingTextViewPresenter.updateResult(String.format("%s写入失败", cardNum), Color.RED);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_close) {
            if (null != mSaveScoreListener) {
                // Compares distinct successful writes against the row count. Closing early reports
                // how many cards were written.
                if (count == list.size()) {
                    mSaveScoreListener.onSaveSuccess();
                } else {
                    mSaveScoreListener.onWriteCardFailed(String.format("未完成,已写入%s张", count));
                }
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the singleton's listener stops further card events from reaching a closed
        // dialog.
        RfidThread.getInstance().setListener(null);
    }

}
