// Stand-in for the GRG ID-card reader SDK: the data read from one ID card.
package com.grg.idcard;

import android.graphics.Bitmap;

public class IDCardMsg {
    public String name;
    public String sex;
    public String nation;
    /** yyyyMMdd */
    public String birthDate;
    public String address;
    public String idNum;
    public String signOffice;
    /** yyyyMMdd */
    public String validStart;
    /** yyyyMMdd, or a word such as "长期" */
    public String validEnd;
    public Bitmap photo;
}
