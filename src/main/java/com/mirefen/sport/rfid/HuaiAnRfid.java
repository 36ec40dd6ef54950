/*
 * Returns the hex of the full card payload as the card number, with no further parsing.
 */
package com.mirefen.sport.rfid;

import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;

public class HuaiAnRfid extends NormalRfid {
    @Override
    public String getCardNum(DataEntity dataEntity) {
        byte[] rec = dataEntity.getData();
        return ShopinReader.bytesToHex(rec, 0, rec.length);
    }
}
