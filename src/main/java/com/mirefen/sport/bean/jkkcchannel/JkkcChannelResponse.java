/*
 * Models the reply of the channel user sync. BaseResponse supplies the success flag, the message
 * and the data string, and its typed result is a Record holding the list of roster users. Each
 * JkkcChannelUser exposes its values through IUser, so code written against IUser can read it.
 * planId and studentPhoto have getters of their own outside that interface. The fields have no
 * setters; in this code they are only read.
 */
package com.mirefen.sport.bean.jkkcchannel;

import com.mirefen.sport.bean.mianyang.BaseResponse;
import com.mirefen.sport.db.common.IUser;

import java.util.List;

/**
 * Reply of channel/sync-user-data: the result holds the roster records, data the photo base url.
 */
public class JkkcChannelResponse extends BaseResponse<JkkcChannelResponse.Record> {

    public static class Record {
        List<JkkcChannelUser> records;

        public List<JkkcChannelUser> getRecords() {
            return records;
        }
    }

    /**
     * Every value is kept as a string, grade and sex included, and returned without any parsing.
     */
    public static class JkkcChannelUser implements IUser {
        String planId;
        String studentId;
        String cardNum;
        String studentName;
        String schoolName;
        String grade;
        String sex;
        String className;
        String studentPhoto;
        /**
         * The two scores are strings too, returned exactly as they were received.
         */
        String score_1;
        String score_2;

        public String getPlanId() {
            return planId;
        }

        public String getStudentPhoto() {
            return studentPhoto;
        }

        @Override
        public String getStudentId() {
            return studentId;
        }

        @Override
        public String getCardNum() {
            return cardNum;
        }

        @Override
        public String getStudentName() {
            return studentName;
        }

        @Override
        public String getSchoolName() {
            return schoolName;
        }

        @Override
        public String getGrade() {
            return grade;
        }

        @Override
        public String getSex() {
            return sex;
        }

        @Override
        public String getClassName() {
            return className;
        }

        @Override
        public String getScore_1() {
            return score_1;
        }

        @Override
        public String getScore_2() {
            return score_2;
        }
    }
}
