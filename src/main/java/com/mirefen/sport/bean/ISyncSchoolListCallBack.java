/*
 * Callback for loading a school list that reports either an error message or the selected school.
 */
package com.mirefen.sport.bean;

import com.mirefen.sport.dialog.SyncBySchoolDialog;

public interface ISyncSchoolListCallBack {
    void syncSchoolListOnError(String msg);
    void onSelectSchool(SyncBySchoolDialog.ISchool iSchool);
}
