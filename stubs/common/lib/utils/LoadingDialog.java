// Stand-in for the company's common.lib.utils module: a small modal dialog showing a spinner and
// a message, built in code (no resources).
package common.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final TextView mMessage;

    private LoadingDialog(Context context, String msg) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        root.addView(mMessage);
        setContentView(root);
        refresh(msg);
    }

    public static LoadingDialog createDialog(Context context) {
        return new LoadingDialog(context, null);
    }

    public static LoadingDialog createDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    /** Replaces the message; an empty message hides the text line. */
    public void refresh(String msg) {
        mMessage.setText(msg);
        mMessage.setVisibility(msg == null || msg.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }
}
