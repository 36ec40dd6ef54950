/*
 * Class-list reply: each row is one grade holding its classes, and getStudentList walks rows, then
 * classes, using each class id to fetch students.
 */
package com.mirefen.sport.bean.taizhouunicom;

import java.util.List;

public class TaiZhouUnicomClassesReponse extends TaiZhouUnicomBaseResponse {

    /*
    {"total":2,"rows":[{"grade":1,"gradeName":"一年级","classList":[{"id":228,"name":"1班","grade":1},{"id":229,"name":"2班","grade":1}]},
    {"grade":2,"gradeName":"二年级","classList":[{"id":230,"name":"1班","grade":2},{"id":231,"name":"2班","grade":2}]}],"map":{}}
     */
    public int total;
    public List<TaiZhouUnicomClassesRow> rows;
    public Object map;

    public class TaiZhouUnicomClassesRow {
        public int grade;
        public String gradeName;
        public List<TaiZhouUnicomClasses> classList;
    }

    public class TaiZhouUnicomClasses {
        public int id;
        public String name;
        /**
         * Repeats the grade number and becomes each student's gradeId.
         */
        public int grade;
    }
}
