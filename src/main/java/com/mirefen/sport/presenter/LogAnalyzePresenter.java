/*
 * Builds a text report of the log directory on a background task and shows it in a scrollable text
 * view that is created on the first init. analyze sorts the files newest first and reads each one
 * line by line. For every file it counts lines, warnings and errors, and it keeps only the latest
 * error lines in a bounded queue. Calling init again reruns the scan into the same view, and clear
 * empties the view without scanning.
 */
package com.mirefen.sport.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirefen.sport.frgment.LogAnalyzeFragment;
import com.priralor.XLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

/**
 * Summarises the app's log files (XLogUtils.getLogPath(), newest first): per file the line count,
 * warnings and errors, and the latest error lines. The text view is added to the page's root.
 */
public class LogAnalyzePresenter extends BasePresenter<LogAnalyzeFragment> {
    /** ClassicFlattener lines: "time level/tag: message". */
    static final Pattern LEVEL = Pattern.compile(" ([VDIWE])/");
    /**
     * Cap on error lines kept per file: a file with 25 errors lists errors 6 to 25, because older
     * ones are dropped from the front of the queue.
     */
    static final int LAST_ERRORS = 20;
    private TextView tvResult;

    public LogAnalyzePresenter(LogAnalyzeFragment fragment, View view) {
        super(fragment, view);
    }

    @Override
    public void init() {
        // The views are built only once, so a repeated init reruns the analysis instead of
        // stacking another ScrollView on the root.
        if (tvResult == null) {
            tvResult = new TextView(mContext);
            ScrollView scrollView = new ScrollView(mContext);
            scrollView.addView(tvResult);
            ((ViewGroup) rootView).addView(scrollView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The file scan runs in doBackground so reading large logs does not block the page; the
        // report or the exception message then replaces the view's text.
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                return analyze(new File(XLogUtils.getLogPath()));
            }

            @Override
            protected void onSuccess(String result) {
                tvResult.setText(result);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                tvResult.setText(ex.getMessage());
            }
        });
    }

    public void clear() {
        if (tvResult != null) {
            tvResult.setText("");
        }
    }

    /**
     * Returns the report, or a one-line message when listFiles gives null or no files. A read
     * error on any file propagates and ends the whole analysis.
     */
    static String analyze(File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return "no log in " + dir.getPath();
        }
        // Orders files by last-modified time, reversed, so the most recently written log is
        // reported first.
        Arrays.sort(files, Collections.reverseOrder((a, b) -> Long.compare(a.lastModified(), b.lastModified())));
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            int lines = 0, warns = 0, errors = 0;
            Deque<String> lastErrors = new ArrayDeque<>();
            try (BufferedReader in = new BufferedReader(new FileReader(f))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines++;
                    Matcher m = LEVEL.matcher(line);
                    // Lines without a level marker still count toward lines but not toward warn or
                    // error; find stops at the first marker, so a line counts once.
                    if (m.find()) {
                        if ("W".equals(m.group(1))) {
                            warns++;
                        } else if ("E".equals(m.group(1))) {
                            errors++;
                            // When the queue is full, the oldest line is dropped before adding, so
                            // the newest errors stay in file order.
                            if (lastErrors.size() == LAST_ERRORS) {
                                lastErrors.removeFirst();
                            }
                            lastErrors.addLast(line);
                        }
                    }
                }
            }
            // Size is whole kilobytes rounded down: a 1500-byte file shows 1KB.
            sb.append(f.getName()).append("  ").append(f.length() / 1024).append("KB  lines:").append(lines)
                    .append("  warn:").append(warns).append("  error:").append(errors).append('\n');
            for (String e : lastErrors) {
                sb.append("    ").append(e).append('\n');
            }
        }
        return sb.toString();
    }
}
