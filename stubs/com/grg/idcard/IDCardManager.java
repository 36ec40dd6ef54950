// Stand-in for the GRG USB ID-card reader SDK: the reader behind the Sdtapi calls (see Sdtapi: no
// card is ever found here).
package com.grg.idcard;

import android.content.Context;

import com.sdt.Sdtapi;

public class IDCardManager extends Sdtapi {
    public IDCardManager(Context context) {
    }
}
