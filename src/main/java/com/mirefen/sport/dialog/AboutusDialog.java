/*
 * Full-screen about dialog that fills six text rows from a string-array resource chosen by the
 * machine's platform English name, hides rows whose entry is empty and shows the app version;
 * tapping the close area dismisses it.
 */
package com.mirefen.sport.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.ResourcesUtils;

import java.util.List;

public class AboutusDialog extends FullScreenDialog {

    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.aboutus_tvphone)
    TextView aboutusTvphone;
    @BindView(R.id.aboutus_tvemail)
    TextView aboutusTvemail;
    @BindView(R.id.aboutus_tvczhen)
    TextView aboutusTvczhen;
    @BindView(R.id.aboutus_tvweb)
    TextView aboutusTvweb;
    @BindView(R.id.aboutus_tvaddress)
    TextView aboutusTvaddress;
    @BindView(R.id.aboutus_tvname)
    TextView aboutusTvname;
    /**
     * Entry i of the resource array goes to textViews[i], in the order name, phone, email, czhen,
     * web, address.
     */
    TextView[] textViews;

    public AboutusDialog(Context context) {
        super(context);
    }

    public AboutusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aboutus);
        ButterKnife.bind(this);
        // Built only after ButterKnife.bind so it holds the bound views rather than nulls.
        textViews = new TextView[]{aboutusTvname, aboutusTvphone, aboutusTvemail, aboutusTvczhen, aboutusTvweb, aboutusTvaddress};
        showInfo();
    }

    public void show(List<String> data, PopDialog.StringCallBack callback) {
        super.show();
    }

    private void showInfo() {
        // An id of 0 is treated as no array for the platform name, so the R.array.MireFen entries
        // are used instead.
        int id = ResourcesUtils.getArrayId(MyApplication.getContext(), Machine.getInstance().platformEnName);
        if (id == 0)
            id = R.array.MireFen;
        String[] arr = MyApplication.getContext().getResources().getStringArray(id);
        // For this one platform the sixth entry, which feeds the address row, is replaced with the
        // device's Android ID.
        if (Machine.getInstance().platform.equals("示例平台")) {
            arr[5] = (DeviceUtils.getAndroidID());
        }

        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                // Entries beyond the six rows are ignored; e.g. a seven-entry array stops at i = 6
                // because 7 > 6.
                if (i + 1 > textViews.length)
                    break;
                if (TextUtils.isEmpty(arr[i])) {
                    textViews[i].setVisibility(View.GONE);
                } else {
                    textViews[i].setText(arr[i]);
                }
            }
            // The version text is the ui_ver_name2 string followed directly by the installed app's
            // version name.
            tvVersion.setText(MyApplication.getContext().getString(R.string.ui_ver_name2) + AppUtils.getAppVersionName());
        }
    }

    @OnClick({R.id.rl_close})
    public void onViewClicked() {
        dismiss();
    }
}
