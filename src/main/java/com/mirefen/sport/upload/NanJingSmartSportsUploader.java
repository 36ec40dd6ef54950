/*
 * Keeps the inherited upload behaviour and changes only the endpoint to upStudentGrade, with a
 * leading slash unless the url already ends in one.
 */
package com.mirefen.sport.upload;

import com.mirefen.sport.bean.Machine;

public class NanJingSmartSportsUploader extends HuBeiUploader {
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "upStudentGrade";
        } else {
            return "/upStudentGrade";
        }
    }
}
