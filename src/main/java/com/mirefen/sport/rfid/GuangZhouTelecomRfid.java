/*
 * Turns a 4-byte payload into its hex string, shown in a toast, and a 10-byte payload into text.
 */
package com.mirefen.sport.rfid;

import com.blankj.utilcode.util.ToastUtils;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;

public class GuangZhouTelecomRfid extends NormalRfid {
    @Override
    public String getCardNum(DataEntity dataEntity) {
        byte[] rec = dataEntity.getData();
        if (rec.length == 4) {
            String carNum = ShopinReader.bytesToHex(rec, 0, rec.length);
            ToastUtils.showShort(carNum);
            return carNum;
        } else if (rec.length == 10) {
            return new String(rec);
        }
        // Payloads of any other length return null and produce no callback.
        return null;
    }
}
