/*
 * Reports item clicks and checkbox changes by list position, with separate callbacks for
 * multi-select and single-select.
 */
package com.syrozo.lib;

import android.view.View;

public interface OnUsbFileItemListener {
    void onItemClick(View view, int position);
    void onCheckedMulti(View view, int position, boolean isCheckedValue);
    void onCheckedSingle(View view, int position, boolean isCheckedValue);
}
