/*
 * Exam list reply: a list of items, each carrying an id, an exam number and an exam name.
 */
package com.mirefen.sport.bean.yidongdigital;

import java.util.List;

public class YiDongDigitalExamListReponse extends YiDongDigitalBaseResponse {
    public List<DataItem> data;

    public class DataItem {
        public String id;
        public String examNo;
        public String examName;

    }
}
