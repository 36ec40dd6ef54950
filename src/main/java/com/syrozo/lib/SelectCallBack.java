/*
 * Delivers the outcome of a selection, either a single object or a list.
 */
package com.syrozo.lib;

import java.util.List;

public interface SelectCallBack {
    void onSelectSingleCallBack(Object objFile);
    void onSelectMultiCallBack(List fileList);
}
