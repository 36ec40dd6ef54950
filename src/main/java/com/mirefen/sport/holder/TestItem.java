/*
 * Presents one TestSet setting as a name, a value and a save button in the item_testset layout.
 * Tapping the value opens a MyListDialog keyed by the item's tag, and the chosen string replaces
 * the shown value. The save button then stores whatever the value view holds.
 */
package com.mirefen.sport.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.dialog.MyListDialog;
import com.mirefen.sport.entity.TestSet;

import org.simple.eventbus.EventBus;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_testset)
public class TestItem extends ItemViewHolder<TestSet> {

    @ViewId(R.id.tv_name)
    TextView tv_name;
    @ViewId(R.id.tv_num)
    TextView tv_num;
    @ViewId(R.id.btn_save)
    Button btn_save;


    public TestItem(View view) {
        super(view);
    }

    @Override
    public void onSetValues(final TestSet item, PositionInfo positionInfo) {
        tv_name.setText(item.getName());
        tv_num.setText(item.getNum());

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag key_test_count is applied to the Machine singleton as an integer and
                // broadcast on EventBus under tag_setup_work_mode. Every other tag is saved as a
                // string in SPUtils under its own tag.
                if (item.getTag().equals("key_test_count")) {
                    String num = tv_num.getText().toString();
                    Machine.getInstance().setTestCount(Integer.parseInt(num));
                    EventBus.getDefault().post(num, "tag_setup_work_mode");
                } else
                    SPUtils.getInstance().put(item.getTag(), tv_num.getText().toString());
                ToastUtils.showShort(R.string.msg_is_save);
            }
        });
        tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetting(item.getTag());
            }
        });

    }

    /**
     * The dialog is final so its callback can dismiss it once a value is picked. Choosing a value
     * only updates the display, and nothing is stored until save is pressed.
     */
    private void showSetting(String tag) {
        final MyListDialog dialog = new MyListDialog(getContext(), R.style.Theme_AppCompat_Dialog_Alert);
        dialog.show(tag, new MyListDialog.Callback() {
            @Override
            public void callStr(String value) {
                tv_num.setText(value);
                dialog.dismiss();
            }
        });
    }
}
