/*
 * Student-list reply for one class: each row holds a detail list, and each detail gives the id,
 * name and gender for one Student.
 */
package com.mirefen.sport.bean.taizhouunicom;

import java.util.List;

public class TaiZhouUnicomStudentReponse extends TaiZhouUnicomBaseResponse {
    public int total;
    public List<TaiZhouUnicomStudentRow> rows;
    public Object map;

    public class TaiZhouUnicomStudentRow {
        public List<TaiZhouUnicomStudent> detailList;
    }

    public static class TaiZhouUnicomStudent {
        public int id;
        public String name;
        /**
         * The class is static with a no-arg constructor, so Gson keeps this 1 when the reply omits
         * gender.
         */
        public int gender=1;
        public String region;


    }
}
