/*
 * Builds the data-manager button list from a string-array resource whose entries are resource
 * names. Each entry is looked up as a string, a view id and a drawable.
 */
package com.mirefen.sport.frgment;

import android.support.annotation.ArrayRes;
import android.text.TextUtils;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.ButtonItem;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class NationalDataManagerFragment extends DataManagerFragment {
    @Override
    public List<ButtonItem> getImgButtons(@ArrayRes int buttonArrayId) {
        List<ButtonItem> buttonItemList = new ArrayList<>();
        String[] arr = MyApplication.getContext().getResources().getStringArray(buttonArrayId);
        for (String item : arr) {

            // An entry is skipped when its label string is empty or its id lookup returns 0.
            int strId = ResourcesUtils.getStringId(mContext, item);
            String name = MyApplication.getContext ().getString(strId);
            if (TextUtils.isEmpty(name)) continue;

            int id = ResourcesUtils.getId(mContext, item);
            if (id == 0) continue;

            String drawableName;
            // When appType is 2, the drawable name gets the suffix _green. For example, an entry
            // "x" looks up the drawable "x_green".
            if (Machine.getInstance().appType != 2) {
                drawableName = item;
            } else {
                drawableName = item + "_green";
            }

            int imgId = ResourcesUtils.getDrawableId(mContext, drawableName);
            // If the drawable is not found (imgId 0 or below), the button falls back to the
            // base-setting normal and pressed images.
            if (imgId > 0)
                buttonItemList.add(new ButtonItem(name, id, imgId));
            else
                buttonItemList.add(new ButtonItem(name, id, R.drawable.home_button_base_setting, R.drawable.home_button_base_setting_pressed));
        }
        return buttonItemList;
    }

}
