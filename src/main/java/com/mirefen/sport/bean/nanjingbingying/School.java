package com.mirefen.sport.bean.nanjingbingying;

import com.mirefen.sport.dialog.SyncBySchoolDialog;

/**
 * A school to pick before syncing: shown name and school number.
 */
public class School implements SyncBySchoolDialog.ISchool {
    private String schoolName;
    private String id;

    public School(String schoolName, String id) {
        this.schoolName = schoolName;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getSchoolName() {
        return schoolName;
    }
}
