/*
 * Ties the read-card settings screen to Machine. init shows the stored read-card type and USB
 * ID-card flag in the radio buttons and check box, then attaches the listeners that write user
 * changes back. The radio buttons map to type 2 (card number), 1 (card content) and 3 (built-in
 * ID-card reader), the same codes ICCardReaderPresenter.startReadCard switches on.
 */
package com.mirefen.sport.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.frgment.BaseFragment;

/**
 * 读卡设置
 */
public class ICCardReaderSettingPresenter extends BasePresenter
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {


    /**
     * These fields are filled by ButterKnife from the view given to BasePresenter, so they must
     * not be private.
     */
    @BindView(R.id.rg_read_card_type)
    RadioGroup rgReadCardType;
    @BindView(R.id.rb_read_iccard_num)
    RadioButton rbReadIccardNum;
    @BindView(R.id.rb_read_iccard_content)
    RadioButton rbReadIccardContent;
    @BindView(R.id.rb_read_idcard_inside)
    RadioButton rbReadIdcardInside;
    @BindView(R.id.cb_usb_read_idcard)
    CheckBox cbUsbReadIdCard;

    public ICCardReaderSettingPresenter(BaseFragment baseFragment, View view) {
        super(baseFragment, view);
    }

    @Override
    public void init() {
        cbUsbReadIdCard.setChecked(Machine.getInstance().useUsbReadId);
        switch (Machine.getInstance().getReadCardType()) {
            case 2:
                rbReadIccardNum.setChecked(true);
                break;
            case 1:
                rbReadIccardContent.setChecked(true);
                break;
            case 3:
                rbReadIdcardInside.setChecked(true);
                break;
            // Any other stored type shows card-number mode checked but does not write type 2 back
            // to Machine.
            default:
                //默认
                rbReadIccardNum.setChecked(true);
                rbReadIccardContent.setChecked(false);
                rbReadIdcardInside.setChecked(false);

        }
        // Listeners are attached after the stored state is shown, so the setChecked calls above do
        // not write back during the first init.
        cbUsbReadIdCard.setOnCheckedChangeListener(this);
        rgReadCardType.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the USB ID-card check box is handled; any other button using this listener is
        // ignored.
        switch (buttonView.getId()) {
            case R.id.cb_usb_read_idcard: {
                Machine.getInstance().setUseUsbReadId(isChecked);
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_read_card_type: {
                switch (checkedId) {
                    case R.id.rb_read_iccard_num: {
                        Machine.getInstance().setReadCardType(2);
                        break;
                    }
                    case R.id.rb_read_iccard_content: {
                        Machine.getInstance().setReadCardType(1);
                        break;
                    }
                    // Built-in ID-card mode is refused when, without the USB module, it would
                    // share the command serial port. In that case init restores the radio buttons
                    // to the stored type and 3 is not saved.
                    case R.id.rb_read_idcard_inside: {
                        if (!Machine.getInstance().isUsbModule
                                && !TextUtils.isEmpty(Machine.getInstance().cmdSerial)
                                && Machine.getInstance().cmdSerial.equals(Machine.getInstance().insideIdSerial)) {
                            ToastUtils.showShort(R.string.msg_serial_cmd_use);
                            init();
                            return;
                        }
                        Machine.getInstance().setReadCardType(3);
                        break;
                    }
                }
                break;
            }

        }
    }


}
