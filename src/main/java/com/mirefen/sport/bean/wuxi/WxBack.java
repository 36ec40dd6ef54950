/*
 * Read-only holder of the lookup reply, with the student nested in Data; its fields are
 * package-private and have no setters, so they are filled by deserialization or same-package code.
 */
package com.mirefen.sport.bean.wuxi;

/**
 * Reply of the student lookup by number: code 200 is success, data the student.
 */
public class WxBack {
    int code;
    String message;
    Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        String id;
        String name;
        /**
         * Sex stays a raw integer code; nothing here maps it to the Constant.MAN or FEMALE texts.
         */
        int sex;
        String headImage;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getHeadImage() {
            return headImage;
        }
    }
}
