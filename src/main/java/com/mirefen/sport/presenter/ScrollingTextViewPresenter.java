/*
 * Appends timestamped lines to a scrollable TextView as a running log and keeps the newest line in
 * view. Each public method posts its work through runOnUiThread, so it may be called from a
 * background thread. An entry is the current time formatted by LogPresenter.logSdf, then the text
 * with no separator, then CR LF, followed by the same scroll-to-bottom step.
 */
package com.mirefen.sport.presenter;

import android.app.Activity;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Date;

public final class ScrollingTextViewPresenter {
    private TextView tvResult;
    private Activity mActivity;
    /**
     * Divider line written by split to mark off groups of entries.
     */
    final String resultSplit = "---------------------------------------------------------------------------------------------";

    public ScrollingTextViewPresenter(TextView tvResult, Activity activity) {
        this.tvResult = tvResult;
        this.mActivity = activity;
        // Lets the user scroll the log by touch; the methods below also scroll it in code.
        this.tvResult.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /** For callers without an Activity at hand: updates run on the current activity. */
    public ScrollingTextViewPresenter(TextView tvResult) {
        this(tvResult, com.mirefen.sport.MyApplication.getCurrActivity());
    }

    public void updateResult(final String result) {
        //在UI线程中更新TextView显示内容
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //append()添加新内容到TextView末尾
                tvResult.append(LogPresenter.logSdf.format(new Date()) + result);
                tvResult.append("\r\n");

                //如果文本过多，可以通过这个方法让TextView显示到最后一行
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight())
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());


            }
        });

    }

    public void split() {
        //在UI线程中更新TextView显示内容
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //append()添加新内容到TextView末尾
                tvResult.append(LogPresenter.logSdf.format(new Date()) + resultSplit);
                tvResult.append("\r\n");

                //如果文本过多，可以通过这个方法让TextView显示到最后一行
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight())
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());


            }
        });

    }

    /**
     * Variant for text that already carries spans; they are kept because the SpannableString is
     * appended as it is.
     */
    public void updateResult(final SpannableString result) {
        //在UI线程中更新TextView显示内容
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //append()添加新内容到TextView末尾
                tvResult.append(LogPresenter.logSdf.format(new Date()));
                tvResult.append(result);
                tvResult.append("\r\n");

                //如果文本过多，可以通过这个方法让TextView显示到最后一行
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight())
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());
            }
        });
    }

    /**
     * color is an ARGB int, as ForegroundColorSpan expects.
     */
    public void updateResult(final String result, final int color) {
        //在UI线程中更新TextView显示内容
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The span covers the whole message but not the timestamp, which is appended
                // separately before it.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                SpannableString spannableString = new SpannableString(result);
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                //append()添加新内容到TextView末尾
                tvResult.append(LogPresenter.logSdf.format(new Date()));
                tvResult.append(spannableString);
                tvResult.append("\r\n");

                //如果文本过多，可以通过这个方法让TextView显示到最后一行
                int scrollAmount = tvResult.getLineCount() * tvResult.getLineHeight();
                if (scrollAmount > tvResult.getHeight())
                    tvResult.scrollTo(0, scrollAmount - tvResult.getHeight());


            }
        });

    }
}
