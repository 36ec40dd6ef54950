/*
 * Row holder for lists of SyncBySchoolDialog.ISchool items. It uses the same item_popname row as
 * PopHolder but shows the name returned by getSchoolName.
 */
package com.mirefen.sport.dialog;

import android.view.View;
import android.widget.TextView;

import com.mirefen.sport.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_popname)
/**
 * item_popname列表中学校名称项的实现
 */
public class SchoolPopHolder extends ItemViewHolder<SyncBySchoolDialog.ISchool> {
    @ViewId(R.id.tv_name)
    TextView tv_name;

    public SchoolPopHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(SyncBySchoolDialog.ISchool item, PositionInfo positionInfo) {
        // getSchoolName is called on every bound item, so the list must not contain null.
        tv_name.setText(item.getSchoolName());
    }
}
