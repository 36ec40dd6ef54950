/*
 * School-list reply; each row carries an id and name and exposes the name to the school picker
 * dialog, which sorts and shows the rows.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.mirefen.sport.dialog.SyncBySchoolDialog;

import java.util.List;

public class TaiZhouUnicomSchoolReponse extends TaiZhouUnicomBaseResponse {
    public int total;
    public List<TaiZhouUnicomSchoolRow> rows;
    public Object map;


    public class TaiZhouUnicomSchoolRow implements SyncBySchoolDialog.ISchool {
        public int id;
        public String name;

        @Override
        public String getSchoolName() {
            return name;
        }
    }
}
